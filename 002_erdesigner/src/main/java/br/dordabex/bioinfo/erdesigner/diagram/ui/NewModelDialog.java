/*
 * Builds a Swing form that collects a database name, a vendor chosen from the DatabaseVendor
 * values, and a schema name. The OK handler checks the trimmed names before it sets the confirmed
 * flag and disposes the window. Cancel and the close button only dispose. Callers show the dialog,
 * then read isConfirmed and, if it is true, the three getters. The getters read the fields
 * directly, so they still work after the window is gone.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Dialog of Arquivo &gt; Novo: asks the database name, its vendor and the schema name. OK needs
 * both names non-blank; Cancel or closing the window leaves isConfirmed() false.
 */
public class NewModelDialog extends JDialog {

    private boolean confirmed = false;
    private final JTextField databaseField = new JTextField(20);
    private final JComboBox<DatabaseVendor> vendorCombo = new JComboBox<>(DatabaseVendor.values());
    private final JTextField schemaField = new JTextField(20);

    public NewModelDialog(Frame parent, boolean modal) {
        super(parent, "Novo modelo", modal);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout(8, 8));

        // Zero rows with two columns lets the grid grow one row per pair, so the add order below
        // is what pairs each label with the component that follows it.
        JPanel form = new JPanel(new GridLayout(0, 2, 6, 6));
        form.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        form.add(new JLabel("Banco de dados:"));
        form.add(databaseField);
        form.add(new JLabel("SGBD:"));
        form.add(vendorCombo);
        form.add(new JLabel("Schema:"));
        form.add(schemaField);
        add(form, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancelar");
        ok.addActionListener(e -> {
            // Both getters trim, so a name made only of spaces counts as empty; after the warning
            // the dialog stays open with the user's input intact.
            if (getDatabaseName().isEmpty() || getSchemaName().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Informe o nome do banco de dados e do schema.",
                        "Novo modelo", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The flag is set before dispose, so it is already true when a modal setVisible call
            // returns to the caller.
            confirmed = true;
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        bottom.add(ok);
        bottom.add(cancel);
        add(bottom, BorderLayout.SOUTH);
        // Pressing Enter in any field fires OK, which runs the same validation.
        getRootPane().setDefaultButton(ok);

        // pack must run first, because setLocationRelativeTo centres the window using the size
        // that pack computes.
        pack();
        setLocationRelativeTo(parent);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getDatabaseName() {
        return databaseField.getText().trim();
    }

    public DatabaseVendor getVendor() {
        // The combo is not made editable, so the selected item is one of the enum values that the
        // cast expects.
        return (DatabaseVendor) vendorCombo.getSelectedItem();
    }

    public String getSchemaName() {
        return schemaField.getText().trim();
    }
}
