package br.dordabex.bioinfo.erdesigner.ui;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.sql.SqlDialectFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Window of Ferramentas &gt; Script SQL: shows, read-only, the DDL script of the document's
 * database in the dialect of its vendor, and saves it as a .sql file.
 */
public class SQLExportFrame extends JDialog {

    private final DatabaseModel db;
    private final String script;

    public SQLExportFrame(ProjectDocument document, Frame owner) {
        super(owner, ModalityType.MODELESS);
        this.db = document.getDatabase();
        this.script = script(db);
        setTitle("Script SQL (" + db.getVendor() + ") — " + db.getName());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout(8, 8));

        JTextArea area = new JTextArea(script);
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        area.setCaretPosition(0);
        add(new JScrollPane(area), BorderLayout.CENTER);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton save = new JButton("Salvar...");
        JButton close = new JButton("Fechar");
        save.addActionListener(e -> chooseAndSave());
        close.addActionListener(e -> dispose());
        bottom.add(save);
        bottom.add(close);
        add(bottom, BorderLayout.SOUTH);

        setSize(720, 520);
        setLocationRelativeTo(owner);
    }

    /** The dialect follows the database vendor, as in the diagram's own SQL export. */
    static String script(DatabaseModel db) {
        return SqlDialectFactory.forVendor(db.getVendor()).generateScript(db);
    }

    /**
     * Writes the script as UTF-8, replacing any file there, and returns the file written: the
     * suffix is added unless the name already ends with .sql in any case.
     */
    static File save(String script, File target) throws IOException {
        if (!target.getName().toLowerCase().endsWith(".sql")) {
            target = new File(target.getParentFile(), target.getName() + ".sql");
        }
        Files.writeString(target.toPath(), script, StandardCharsets.UTF_8);
        return target;
    }

    private void chooseAndSave() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Exportar script SQL (" + db.getVendor() + ")");
        chooser.setFileFilter(new FileNameExtensionFilter("Script SQL (*.sql)", "sql"));
        chooser.setSelectedFile(new File(db.getName() + ".sql"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            File written = save(script, chooser.getSelectedFile());
            JOptionPane.showMessageDialog(this, "Script SQL gerado em:\n" + written.getAbsolutePath(),
                    "Exportar SQL", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Nao foi possivel gravar o arquivo:\n" + ex.getMessage(),
                    "Erro ao exportar", JOptionPane.ERROR_MESSAGE);
        }
    }
}
