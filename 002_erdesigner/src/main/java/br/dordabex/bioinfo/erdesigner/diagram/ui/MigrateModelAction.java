/*
 * Menu action that converts the diagram's database to another database system through a wizard and
 * replaces the open diagram with one built from the result.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.migration.ui.MigrationWizardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class MigrateModelAction extends AbstractAction {

    private final DiagramFrame frame;

    public MigrateModelAction(DiagramFrame frame) {
        super("Migrar para outro SGBD...");
        this.frame = frame;
        putValue(SHORT_DESCRIPTION, "Migra o modelo atual para outro SGBD, com escolha de tipos/autoincremento");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Schema schema = frame.getDiagramModel().getSchema();
        // Without a schema tied to a database there is no source model to hand to the wizard, so
        // the user is warned and nothing else happens.
        if (schema == null || schema.getDatabase() == null) {
            JOptionPane.showMessageDialog(frame, "Nao ha um banco de dados valido para migrar.",
                    "Migrar para outro SGBD", JOptionPane.WARNING_MESSAGE);
            return;
        }
        DatabaseModel source = schema.getDatabase();
        MigrationWizardDialog dialog = new MigrationWizardDialog(frame, true, source);
        dialog.setVisible(true);
        // A cancelled wizard leaves the current diagram and file as they were.
        if (!dialog.isConfirmed()) return;

        DatabaseModel migrated = dialog.getMigratedDatabase();
        // Build a new diagram from the first schema of the migrated database
        Schema migratedSchema = migrated.getSchemas().get(0);
        DiagramModel newDiagram = DiagramModel.buildFromSchema(migratedSchema);
        frame.setDiagramModel(newDiagram);
        frame.setCurrentFile(null); // user must save as new file

        JOptionPane.showMessageDialog(frame,
                "Modelo migrado para " + migrated.getVendor() + ". Revise o diagrama e salve em um novo arquivo.",
                "Migracao concluida", JOptionPane.INFORMATION_MESSAGE);
    }
}
