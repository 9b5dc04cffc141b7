/*
 * Writes a DDL script for the database behind the frame's diagram. It needs a schema linked to a
 * database and asks for a .sql target named after that database. SqlDialectFactory picks a
 * generator for the database's vendor, and the script is written as UTF-8. Success or an
 * IOException is reported in a message box.
 */
package br.dordabex.bioinfo.erdesigner.diagram.actions;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.diagram.ui.DiagramFrame;
import br.dordabex.bioinfo.erdesigner.sql.SqlDialectFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Ação do menu: gera o script DDL do modelo do diagrama atual, no dialeto do
 * SGBD configurado no banco de dados, e salva em um arquivo .sql.
 */
public class ExportSqlAction extends AbstractAction {

    private final DiagramFrame frame;

    public ExportSqlAction(DiagramFrame frame) {
        super("Exportar SQL...");
        this.frame = frame;
        putValue(Action.SHORT_DESCRIPTION,
                "Gera o script DDL do modelo atual, no dialeto do SGBD configurado");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Schema schema = frame.getDiagramModel().getSchema();
        // Without a database there is no vendor or name to use, so the user is warned and nothing
        // is written.
        if (schema == null || schema.getDatabase() == null) {
            JOptionPane.showMessageDialog(frame,
                    "Nao ha um banco de dados valido para exportar.",
                    "Exportar SQL", JOptionPane.WARNING_MESSAGE);
            return;
        }
        DatabaseModel db = schema.getDatabase();

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Exportar script SQL (" + db.getVendor() + ")");
        chooser.setFileFilter(new FileNameExtensionFilter("Script SQL (*.sql)", "sql"));
        chooser.setSelectedFile(new File(db.getName() + ".sql"));
        int result = chooser.showSaveDialog(frame);
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File target = chooser.getSelectedFile();
        // Adds .sql only when it is missing, ignoring case: loja becomes loja.sql, while DUMP.SQL
        // stays as it is.
        if (!target.getName().toLowerCase().endsWith(".sql")) {
            target = new File(target.getParentFile(), target.getName() + ".sql");
        }

        try {
            // The script is fully generated before writing, and Files.writeString replaces any
            // existing file at the target.
            String script = SqlDialectFactory.forVendor(db.getVendor()).generateScript(db);
            Files.writeString(target.toPath(), script, StandardCharsets.UTF_8);
            JOptionPane.showMessageDialog(frame, "Script SQL gerado em:\n" + target.getAbsolutePath(),
                    "Exportar SQL", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(frame, "Nao foi possivel gravar o arquivo:\n" + ex.getMessage(),
                    "Erro ao exportar", JOptionPane.ERROR_MESSAGE);
        }
    }
}
