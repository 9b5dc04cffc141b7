/*
 * Edits an index of a table in a modal form: its name, uniqueness, type and an ordered column
 * list. Columns move from the table's column list on the left into a list model on the right. When
 * apply runs on OK, the order of that model becomes the index column order. Callers read
 * isConfirmed after the dialog closes, and the index is only changed when it returns true.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.dbmodel.Index;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexColumn;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexType;
import br.dordabex.bioinfo.erdesigner.dbmodel.SortOrder;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class IndexEditorDialog extends JDialog {

    private final Index index;
    private final JTextField nameField;
    private final JCheckBox uniqueBox;
    private final JComboBox<IndexType> typeCombo;
    /**
     * The order of elements here is the column order of the index.
     */
    private final DefaultListModel<String> selectedColumnsModel = new DefaultListModel<>();
    private final JList<String> availableColumns;
    /**
     * Becomes true only through OK, after apply has written the changes.
     */
    private boolean confirmed = false;

    public IndexEditorDialog(Window owner, Table table, Index index) {
        super(owner, "Indice", ModalityType.APPLICATION_MODAL);
        this.index = index;
        setLayout(new BorderLayout(8, 8));

        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Nome:"));
        nameField = new JTextField(index.getName());
        form.add(nameField);
        form.add(new JLabel("Unico (UNIQUE):"));
        uniqueBox = new JCheckBox("", index.isUnique());
        form.add(uniqueBox);
        form.add(new JLabel("Tipo:"));
        typeCombo = new JComboBox<>(IndexType.values());
        typeCombo.setSelectedItem(index.getIndexType());
        form.add(typeCombo);
        add(form, BorderLayout.NORTH);

        // Columns: all table columns on left, selected (column order) on right
        String[] allCols = table.getColumns().stream()
                .map(c -> c.getName())
                .toArray(String[]::new);
        // Snapshot of the table's column names at open time; the list allows several rows to be
        // selected at once.
        availableColumns = new JList<>(allCols);
        for (IndexColumn ic : index.getColumns()) {
            selectedColumnsModel.addElement(ic.getColumnName());
        }
        JList<String> selectedList = new JList<>(selectedColumnsModel);

        JButton addCol = new JButton(">>");
        addCol.addActionListener(e -> {
            for (String s : availableColumns.getSelectedValuesList()) {
                // Skips columns already chosen, so a column added here appears at most once;
                // selected columns are appended in list order.
                if (!selectedColumnsModel.contains(s)) selectedColumnsModel.addElement(s);
            }
        });
        JButton removeCol = new JButton("<<");
        removeCol.addActionListener(e -> {
            for (String s : selectedList.getSelectedValuesList()) {
                // Removes by name rather than by position, so removing several rows does not
                // depend on indexes shifting as elements go.
                selectedColumnsModel.removeElement(s);
            }
        });

        JPanel colsPanel = new JPanel(new GridLayout(1, 3, 6, 6));
        colsPanel.add(wrapLabeled("Colunas da tabela", new JScrollPane(availableColumns)));
        JPanel mid = new JPanel(new GridLayout(2, 1, 4, 4));
        mid.add(addCol);
        mid.add(removeCol);
        colsPanel.add(mid);
        colsPanel.add(wrapLabeled("Colunas do indice (ordem)", new JScrollPane(selectedList)));
        add(colsPanel, BorderLayout.CENTER);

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

        setSize(560, 380);
        setLocationRelativeTo(owner);
    }

    /**
     * Puts a caption above a component; used for both column lists.
     */
    private JPanel wrapLabeled(String label, Component c) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(new JLabel(label), BorderLayout.NORTH);
        p.add(c, BorderLayout.CENTER);
        return p;
    }

    private void apply() {
        index.setName(nameField.getText().trim());
        index.setUnique(uniqueBox.isSelected());
        index.setIndexType((IndexType) typeCombo.getSelectedItem());
        // Clears and then rebuilds, so columns taken out of the right-hand list are dropped from
        // the index.
        index.getColumns().clear();
        for (int i = 0; i < selectedColumnsModel.size(); i++) {
            // Positions start at 1, so the third column gets position 3; every column is written
            // in ascending order, replacing any sort order it had before.
            index.addColumn(new IndexColumn(selectedColumnsModel.get(i), i + 1, SortOrder.ASC));
        }
    }

    public boolean isConfirmed() { return confirmed; }
}
