/*
 * Edits one foreign key of a table in a modal form and writes the choices back into the given
 * constraint only when OK is pressed. Column pairs are kept as display strings of the form "source
 * -> target" in a list model. The model is seeded from the constraint's parallel column lists, and
 * apply parses it back into them. Picking a referenced table reloads the target-column combo
 * through reloadReferencedColumns, so that combo must exist before the listener can fire. Callers
 * show the dialog, which blocks while open, then read isConfirmed to learn whether the constraint
 * was changed.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseObject;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.ReferentialAction;
import br.dordabex.bioinfo.erdesigner.dbmodel.RelationshipBuilder;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ForeignKeyEditorDialog extends JDialog {

    private final ForeignKeyConstraint fk;
    private final Table table;
    private final JTextField nameField;
    private final JComboBox<String> sourceColumnCombo;
    private final JComboBox<Table> referencedTableCombo;
    private final JComboBox<String> referencedColumnCombo;
    /**
     * Holds each column pair as "src -> dst"; its order is the order in which columns are written
     * back to the constraint.
     */
    private final DefaultListModel<String> mappingModel = new DefaultListModel<>();
    private final JComboBox<ReferentialAction> onDeleteCombo;
    private final JComboBox<ReferentialAction> onUpdateCombo;
    /**
     * Set only by OK, after apply has run; Cancel or closing the window leaves it false and the
     * constraint untouched.
     */
    private boolean confirmed = false;

    public ForeignKeyEditorDialog(Window owner, Table table, ForeignKeyConstraint fk) {
        super(owner, "Foreign Key", ModalityType.APPLICATION_MODAL);
        this.fk = fk;
        this.table = table;
        Schema schema = table.getSchema();

        setLayout(new BorderLayout(8, 8));

        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Nome:"));
        nameField = new JTextField(fk.getName());
        form.add(nameField);

        form.add(new JLabel("Coluna de origem (nesta tabela):"));
        // Snapshot of this table's column names taken when the dialog opens.
        sourceColumnCombo = new JComboBox<>(
                table.getColumns().stream().map(DatabaseObject::getName).toArray(String[]::new));
        form.add(sourceColumnCombo);

        form.add(new JLabel("Tabela referenciada:"));
        referencedTableCombo = new JComboBox<>(schema.getTables().toArray(new Table[0]));
        // Shows each table by its name rather than by the Table object's toString.
        referencedTableCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Table t) setText(t.getName());
                return this;
            }
        });
        // Created before the listener below is registered, because reloadReferencedColumns fills
        // this combo as soon as a selection event arrives.
        referencedColumnCombo = new JComboBox<>();
        referencedTableCombo.addActionListener(e -> reloadReferencedColumns());
        form.add(referencedTableCombo);

        form.add(new JLabel("Coluna referenciada:"));
        form.add(referencedColumnCombo);

        form.add(new JLabel("ON DELETE:"));
        onDeleteCombo = new JComboBox<>(ReferentialAction.values());
        onDeleteCombo.setSelectedItem(fk.getOnDelete());
        form.add(onDeleteCombo);

        form.add(new JLabel("ON UPDATE:"));
        onUpdateCombo = new JComboBox<>(ReferentialAction.values());
        onUpdateCombo.setSelectedItem(fk.getOnUpdate());
        form.add(onUpdateCombo);

        add(form, BorderLayout.NORTH);

        // mappings
        JButton addMapping = new JButton("Adicionar par coluna origem/destino");
        addMapping.addActionListener(e -> {
            String src = (String) sourceColumnCombo.getSelectedItem();
            String dst = (String) referencedColumnCombo.getSelectedItem();
            // Nothing is added when either combo is empty, for example when the referenced table
            // has no columns; the same pair can be added more than once.
            if (src != null && dst != null) {
                mappingModel.addElement(src + " -> " + dst);
            }
        });
        JList<String> mappingList = new JList<>(mappingModel);
        JButton removeMapping = new JButton("Remover par selecionado");
        removeMapping.addActionListener(e -> {
            int idx = mappingList.getSelectedIndex();
            if (idx >= 0) mappingModel.remove(idx);
        });

        // Pre-populate from existing FK
        List<String> existingCols = fk.getColumns();
        List<String> existingRefCols = fk.getReferencedColumns();
        // The constraint keeps source and referenced columns as parallel lists, and pairing stops
        // at the shorter one: with 3 source and 2 referenced columns only 2 pairs are shown.
        for (int i = 0; i < existingCols.size() && i < existingRefCols.size(); i++) {
            mappingModel.addElement(existingCols.get(i) + " -> " + existingRefCols.get(i));
        }

        JPanel center = new JPanel(new BorderLayout(4, 4));
        center.add(new JScrollPane(mappingList), BorderLayout.CENTER);
        JPanel mapButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        mapButtons.add(addMapping);
        mapButtons.add(removeMapping);
        center.add(mapButtons, BorderLayout.SOUTH);
        add(center, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancelar");
        ok.addActionListener(e -> {
            apply();
            confirmed = true;
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        bottom.add(ok);
        bottom.add(cancel);
        add(bottom, BorderLayout.SOUTH);

        // Trigger initial population of referenced columns
        if (fk.getReferencedTable() != null) {
            for (int i = 0; i < referencedTableCombo.getItemCount(); i++) {
                if (referencedTableCombo.getItemAt(i).getName().equalsIgnoreCase(fk.getReferencedTable())) {
                    referencedTableCombo.setSelectedIndex(i);
                    break;
                }
            }
        }
        // Called directly because the listener was added after the combo already held its initial
        // selection, and the loop above may not have changed that selection.
        reloadReferencedColumns();

        setSize(560, 420);
        setLocationRelativeTo(owner);
    }

    private void reloadReferencedColumns() {
        referencedColumnCombo.removeAllItems();
        Table ref = (Table) referencedTableCombo.getSelectedItem();
        if (ref != null) {
            for (Column c : ref.getColumns()) {
                referencedColumnCombo.addItem(c.getName());
            }
        }
    }

    /**
     * Overwrites the constraint from the widgets; both column lists are cleared and rebuilt, so
     * pairs removed in the list disappear from the model.
     */
    private void apply() {
        fk.setName(nameField.getText().trim());
        Table ref = (Table) referencedTableCombo.getSelectedItem();
        fk.setReferencedTable(ref != null ? ref.getName() : null);
        // The schema name comes from the chosen table's own schema and is null when that table has
        // none.
        fk.setReferencedSchema(ref != null && ref.getSchema() != null ? ref.getSchema().getName() : null);
        fk.getColumns().clear();
        fk.getReferencedColumns().clear();
        for (int i = 0; i < mappingModel.size(); i++) {
            // Reverses the display format: "cliente_id -> id" splits into "cliente_id" and "id",
            // appended at the same position in both lists; a string that does not give exactly two
            // parts is skipped.
            String[] parts = mappingModel.get(i).split(" -> ");
            if (parts.length == 2) {
                fk.addColumn(parts[0]);
                fk.addReferencedColumn(parts[1]);
            }
        }
        fk.setOnDelete((ReferentialAction) onDeleteCombo.getSelectedItem());
        fk.setOnUpdate((ReferentialAction) onUpdateCombo.getSelectedItem());

        // Ensure a supporting index exists in the source table
        if (!fk.getColumns().isEmpty()) {
            RelationshipBuilder.ensureIndexForForeignKey(table, fk);
        }
    }

    public boolean isConfirmed() { return confirmed; }
}
