/*
 * Compares the current document against a reference model for grading. The open diagram's database
 * is the student solution, and a JSON project picked by the user is the reference; ModelComparator
 * turns the pair into a ComparisonReport. actionPerformed drives the whole sequence: it stops with
 * a message on an invalid model or a load error, and it ends quietly whenever a dialog is
 * cancelled. The report is first shown as a fixed-width text table, then it can be exported in a
 * ReportFormat the user picks. Every dialog is parented to frame.getFrame().
 */
package br.dordabex.bioinfo.erdesigner.actions;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.comparison.CategoryReport;
import br.dordabex.bioinfo.erdesigner.comparison.ComparisonReport;
import br.dordabex.bioinfo.erdesigner.comparison.MetricCounter;
import br.dordabex.bioinfo.erdesigner.comparison.ModelComparator;
import br.dordabex.bioinfo.erdesigner.comparison.export.ReportExporter;
import br.dordabex.bioinfo.erdesigner.comparison.export.ReportFormat;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.diagram.DiagramaFrameListener;
import br.dordabex.bioinfo.erdesigner.diagram.io.ProjectFile;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Compara o modelo atual (solu&ccedil;&atilde;o do aluno) com um modelo de
 * refer&ecirc;ncia (gabarito) escolhido pelo usu&aacute;rio, calculando m&eacute;tricas por
 * categoria e uma nota geral. O resultado
 * &eacute; mostrado numa janela textual e pode ser exportado para um arquivo.
 */
public class CompareModelsAction extends AbstractAction {

    /**
     * Supplies both the current document and the parent window for every dialog.
     */
    private final DiagramaFrameListener frame;

    public CompareModelsAction(DiagramaFrameListener frame) {
        super("Comparar com modelo de referência...");
        this.frame = frame;
        putValue(SHORT_DESCRIPTION,
                "Compara o modelo atual (solução) com um modelo de referência (gabarito) e gera métricas");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ProjectDocument doc = frame.getCurrentDocument();
        DiagramModel studentDiagram = doc.getDiagramModel();
        Schema studentSchema = studentDiagram.getSchema();
        // A diagram whose schema is missing, or whose schema has no database, cannot be compared,
        // so the action warns the user and stops before any file is chosen.
        if ((studentSchema == null) || (studentSchema.getDatabase() == null)) {
            JOptionPane.showMessageDialog(frame.getFrame(),
                    "Não há um modelo válido aberto para comparar.",
                    "Comparar com modelo de referência", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The chooser returns null when the user cancels, which ends the action without a message.
        File referenceFile = chooseJsonFile("Selecionar modelo de referência (gabarito)");
        if (referenceFile == null) {
            return;
        }
        DatabaseModel referenceDb;
        try {
            // RuntimeException is caught alongside IOException, so a failure inside
            // ProjectFile.load or in the getSchema().getDatabase() chain is reported in the same
            // error dialog.
            DiagramModel referenceDiagram = ProjectFile.load(referenceFile.toPath());
            referenceDb = referenceDiagram.getSchema().getDatabase();
        } catch (IOException | RuntimeException ex) {
            JOptionPane.showMessageDialog(frame.getFrame(),
                    "Não foi possível carregar o modelo de referência:\n" + ex.getMessage(),
                    "Erro ao abrir", JOptionPane.ERROR_MESSAGE);
            return;
        }

        DatabaseModel studentDb = studentSchema.getDatabase();
        // The argument order matters: the reference goes first and the student model second.
        ComparisonReport report = ModelComparator.compare(referenceDb, studentDb);

        // The summary dialog is modal, so the export prompt appears only after the user closes it.
        showSummary(report);
        offerExport(report);
    }

    private File chooseJsonFile(String title) {
        JFileChooser chooser = new JFileChooser();
        // Starts browsing in the process's working directory.
        chooser.setCurrentDirectory(new File("."));
        chooser.setDialogTitle(title);
        chooser.setFileFilter(new FileNameExtensionFilter("Arquivo JSON (*.json)", "json"));
        int result = chooser.showOpenDialog(frame.getFrame());
        // Any result other than approval, such as cancel or an error, yields null.
        return (result == JFileChooser.APPROVE_OPTION) ? chooser.getSelectedFile() : null;
    }

    private void showSummary(ComparisonReport report) {
        JTextArea area = new JTextArea(buildSummaryText(report));
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JScrollPane scroll = new JScrollPane(area);
        // The fixed preferred size keeps the dialog bounded, and a long report scrolls inside it.
        scroll.setPreferredSize(new Dimension(560, 360));
        JOptionPane.showMessageDialog(frame.getFrame(), scroll, "Resultado da comparação",
                JOptionPane.PLAIN_MESSAGE);
    }

    private String buildSummaryText(ComparisonReport report) {
        StringBuilder sb = new StringBuilder();
        sb.append("Referência : ").append(report.getReferenceLabel()).append('\n');
        sb.append("Solução    : ").append(report.getStudentLabel()).append('\n');
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale, and %%
        // prints a literal percent sign; a score of 90 prints as "Nota geral : 90.0%" followed by
        // a blank line.
        sb.append(String.format(Locale.ROOT, "Nota geral : %.1f%%%n%n", report.getOverallScore()));
        // The header widths match the row format below: %8s lines up with %7.1f plus the trailing
        // '%', so "Nota" sits over the score column.
        sb.append(String.format(Locale.ROOT, "%-24s %5s %5s %5s %5s %8s%n",
                "Categoria", "OK", "Div.", "Aus.", "Extra", "Nota"));
        sb.append("-".repeat(60)).append('\n');
        // Writes one row per category, in the order the report returns them; a name longer than 24
        // characters is padded to nothing, not cut, so it pushes that row's columns right.
        for (CategoryReport category : report.getCategories()) {
            MetricCounter c = category.getCounter();
            sb.append(String.format(Locale.ROOT, "%-24s %5d %5d %5d %5d %7.1f%%%n",
                    category.getName(), c.getMatched(), c.getMismatched(), c.getMissing(),
                    c.getExtra(), c.getScore()));
        }
        return sb.toString();
    }

    private void offerExport(ComparisonReport report) {
        int choice = JOptionPane.showConfirmDialog(frame.getFrame(),
                "Deseja salvar o relatório completo em um arquivo?",
                "Exportar relatório", JOptionPane.YES_NO_OPTION);
        // No, or closing the dialog, skips the export entirely.
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }

        // Ask for the format first.
        JComboBox<ReportFormat> formatCombo = new JComboBox<>(ReportFormat.values());
        // The combo box is the message of an OK/Cancel dialog, which makes the format choice a
        // single modal step.
        int formatChoice = JOptionPane.showConfirmDialog(frame.getFrame(), formatCombo,
                "Formato do relatório", JOptionPane.OK_CANCEL_OPTION);
        if (formatChoice != JOptionPane.OK_OPTION) {
            return;
        }
        ReportFormat format = (ReportFormat) formatCombo.getSelectedItem();

        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File("."));
        // The format's toString supplies both the title and the filter description.
        chooser.setDialogTitle("Salvar relatório de comparação (" + format + ")");
        chooser.setFileFilter(new FileNameExtensionFilter(
                format + " (*." + format.getExtension() + ")", format.getExtension()));
        chooser.setSelectedFile(new File("relatorio_comparacao." + format.getExtension()));
        if (chooser.showSaveDialog(frame.getFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        String suffix = "." + format.getExtension();
        // The extension is appended only when it is missing, compared case-insensitively; with an
        // extension of "txt", "notas" becomes "notas.txt", while "NOTAS.TXT" is kept as typed.
        if (!file.getName().toLowerCase(Locale.ROOT).endsWith(suffix)) {
            file = new File(file.getParentFile(), file.getName() + suffix);
        }
        try {
            // Only IOException is reported here; on success the user sees the absolute path that
            // was written.
            ReportExporter.export(report, format, file.toPath());
            JOptionPane.showMessageDialog(frame.getFrame(),
                    "Relatório salvo em:\n" + file.getAbsolutePath(),
                    "Exportar relatório", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(frame.getFrame(),
                    "Não foi possível salvar o relatório:\n" + ex.getMessage(),
                    "Erro ao exportar", JOptionPane.ERROR_MESSAGE);
        }
    }
}
