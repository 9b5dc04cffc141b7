/*
 * Exports the frame's diagram to a file in three steps. It refuses when the diagram has no nodes,
 * collects options in a dialog, then asks for a destination whose extension follows the chosen
 * format. Cancelling either dialog ends the action silently. DiagramExporter does the writing, and
 * an IOException is shown to the user instead of being propagated.
 */
package br.dordabex.bioinfo.erdesigner.diagram.actions;

import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.ui.DiagramFrame;
import br.dordabex.bioinfo.erdesigner.diagram.ui.ExportDiagramDialog;
import br.dordabex.bioinfo.erdesigner.export.DiagramExportOptions;
import br.dordabex.bioinfo.erdesigner.export.DiagramExporter;
import br.dordabex.bioinfo.erdesigner.export.ExportFormat;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Ação do menu: exporta o diagrama atual como PNG, SVG ou PDF. Pergunta opções
 * numa caixa de diálogo e depois o arquivo de destino num seletor.
 */
public class ExportDiagramAction extends AbstractAction {

    private final DiagramFrame frame;

    public ExportDiagramAction(DiagramFrame frame) {
        super("Exportar diagrama (PNG/SVG/PDF)...");
        this.frame = frame;
        putValue(Action.SHORT_DESCRIPTION, "Exporta o diagrama atual como imagem PNG, SVG ou PDF");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DiagramModel model = frame.getDiagramModel();
        // An empty node list stops the action before any dialog opens.
        if (model.getNodes().isEmpty()) {
            JOptionPane.showMessageDialog(frame, "O diagrama está vazio — não há nada para exportar.",
                    "Exportar diagrama", JOptionPane.WARNING_MESSAGE);
            return;
        }

        ExportDiagramDialog optionsDialog = new ExportDiagramDialog(frame, model);
        // Confirmation is read as soon as setVisible returns, so the dialog is expected to block
        // until the user closes it.
        optionsDialog.setVisible(true);
        if (!optionsDialog.isConfirmed()) {
            return;
        }
        DiagramExportOptions options = optionsDialog.getOptions();

        // The format chosen in the options dialog drives the file filter, the suggested name and
        // the forced extension.
        File file = chooseDestination(options.getFormat());
        if (file == null) {
            return;
        }

        try {
            DiagramExporter.export(model, file, options);
            JOptionPane.showMessageDialog(frame, "Diagrama exportado em:\n" + file.getAbsolutePath(),
                    "Exportar diagrama", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(frame, "Não foi possível exportar o diagrama:\n" + ex.getMessage(),
                    "Erro ao exportar", JOptionPane.ERROR_MESSAGE);
        }
    }

    private File chooseDestination(ExportFormat format) {
        JFileChooser chooser = new JFileChooser();
        // Browsing starts in the process working directory.
        chooser.setCurrentDirectory(new File("."));
        chooser.setDialogTitle("Salvar como (" + format + ")");
        chooser.setFileFilter(new FileNameExtensionFilter(format + " (*." + format.getExtension() + ")", 
                format.getExtension()));
        // The suggested name is the database name when both the schema and its database exist,
        // otherwise diagrama; for database loja it becomes loja plus the format's extension.
        String baseName = frame.getDiagramModel().getSchema() != null
                && frame.getDiagramModel().getSchema().getDatabase() != null
                        ? frame.getDiagramModel().getSchema().getDatabase().getName() : "diagrama";
        chooser.setSelectedFile(new File(baseName + "." + format.getExtension()));
        int result = chooser.showSaveDialog(frame);
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        String suffix = "." + format.getExtension();
        // Only the file name is lower-cased, so with extension pdf, REPORT.PDF is kept and report
        // becomes report.pdf in the same folder.
        if (!file.getName().toLowerCase().endsWith(suffix)) {
            file = new File(file.getParentFile(), file.getName() + suffix);
        }
        return file;
    }
}
