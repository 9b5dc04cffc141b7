/*
 * Builds a modal dialog that edits one Table, with a name field at the top, tabs for columns,
 * indexes and constraints, and OK/Cancel at the bottom. The column tab works through a
 * ColumnTableModel wrapped around the table, and rows can be reordered by drag and drop or from a
 * right-click menu. The index and constraint tabs show list models copied from the table. Their
 * buttons change the table's own collections or open child editor dialogs, then rebuild the lists
 * through the refresh methods, which keep the prior selection. The typed name reaches the table
 * only through OK, while index and constraint buttons change the table at once.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.dbmodel.CheckConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Constraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Index;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.UniqueConstraint;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Dialogo para editar uma tabela: nome, colunas, indices e constraints.
 * O nome da tabela so e gravado no modelo quando o usuario confirma com OK.
 */
public class TableEditorDialog extends JDialog {

    /**
     * Database model of the schema, used only to fill the type combo of the column tab.
     */
    private final DatabaseModel dbModel;
    private final Schema schema;
    private final Table table;

    private final JTextField nameField;
    private final ColumnTableModel columnModel;
    /**
     * These are copies of table.getConstraints() and table.getIndexes(), not live views. The
     * refresh methods rebuild them in full after each change.
     */
    private final DefaultListModel<Constraint<?>> constraintListModel = new DefaultListModel<>();
    private final DefaultListModel<Index> indexListModel = new DefaultListModel<>();

    /**
     * These are assigned when the tab panels are built and are null before that, which is why the
     * refresh methods test them.
     */
    private JList<Index> indexList;
    private JList<Constraint<?>> constraintList;

    public TableEditorDialog(final Window owner, final Schema schema, final Table table) {
        // The title uses the name the table has when the dialog opens and does not follow later
        // renames.
        super(owner, "Editar tabela: " + table.getName(), Dialog.ModalityType.APPLICATION_MODAL);
        this.dbModel = schema.getDatabase();
        this.schema = schema;
        this.table = table;
        this.columnModel = new ColumnTableModel(table);

        setLayout(new BorderLayout(8, 8));

        // Nome da tabela.
        final JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Nome da tabela:"));
        nameField = new JTextField(table.getName(), 24);
        top.add(nameField);
        add(top, BorderLayout.NORTH);

        final JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Colunas", buildColumnsPanel());
        tabs.addTab("Indices", buildIndexesPanel());
        tabs.addTab("Constraints", buildConstraintsPanel());
        add(tabs, BorderLayout.CENTER);

        // Botoes OK / Cancelar.
        final JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JButton ok = new JButton("OK");
        final JButton cancel = new JButton("Cancelar");
        // OK applies the name field. Cancel disposes without touching the name, while index and
        // constraint changes made in the tabs are already on the table.
        ok.addActionListener(e -> applyAndClose());
        cancel.addActionListener(e -> dispose());
        bottom.add(ok);
        bottom.add(cancel);
        add(bottom, BorderLayout.SOUTH);

        // The lists are filled only after the tabs exist, so the refresh methods see non-null
        // lists here.
        refreshConstraintList();
        refreshIndexList();

        setSize(760, 520);
        setLocationRelativeTo(owner);
    }

    /**
     * Aplica o nome e fecha.
     */
    private void applyAndClose() {
        // Surrounding whitespace is trimmed, so a blank field becomes an empty name.
        table.setName(nameField.getText().trim());
        dispose();
    }

    // ------------------------------------------------------------------
    // Aba: colunas
    // ------------------------------------------------------------------

    private JPanel buildColumnsPanel() {
        // Both the JTable and the move popup read and move rows through the shared columnModel.
        final JTable jTable = new JTable(columnModel);
        jTable.setRowHeight(22);
        // Uma linha selecionada por vez.
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Coluna "tipo" com combo editavel de tipos comuns.
        setTypeComboEditor(jTable);

        // Reordenar linhas (colunas da tabela) arrastando-as (drag and drop).
        jTable.setDragEnabled(true);
        // INSERT_ROWS lets a drop land between rows, and ColumnRowTransferHandler performs the
        // actual move.
        jTable.setDropMode(DropMode.INSERT_ROWS);
        jTable.setTransferHandler(new ColumnRowTransferHandler(jTable));

        // Reordenar pelo botao direito: movimentos para o inicio/fim e um passo
        // para cima/baixo, desabilitando as opcoes impossiveis.
        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                maybeShowPopup(e);
            }

            // It is called on both press and release because platforms differ on which event is
            // the popup trigger. A click below the last row gives -1 and opens nothing.
            private void maybeShowPopup(final MouseEvent e) {
                if (!e.isPopupTrigger()) {
                    return;
                }
                final int row = jTable.rowAtPoint(e.getPoint());
                if (row < 0) {
                    return;
                }
                // Clique-direito tambem seleciona a linha sob o cursor.
                jTable.setRowSelectionInterval(row, row);
                // The menu is built anew for each click so that its enabled states match this row
                // and the current row count.
                buildColumnMovePopup(jTable, row).show(jTable, e.getX(), e.getY());
            }
        });

        final JButton add = new JButton("Adicionar coluna");
        final JButton remove = new JButton("Remover coluna");
        add.addActionListener(e -> columnModel.addColumn());
        remove.addActionListener(e -> {
            // With no selection getSelectedRow returns -1, and nothing is removed.
            final int r = jTable.getSelectedRow();
            if (r >= 0) {
                columnModel.removeColumn(r);
            }
        });

        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);
        buttons.add(new JLabel("  (arraste uma linha, ou clique com o botão direito, para reordenar)"));

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(jTable), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Monta o menu de movimentacao da linha {@code row}: primeira/ultima posicao
     * e um passo para cima/baixo. Cada opcao e desabilitada quando impossivel
     * (ex.: ja e a primeira). Apos o movimento, a linha
     * movida fica selecionada em sua nova posicao.
     */
    private JPopupMenu buildColumnMovePopup(final JTable jTable, final int row) {
        // With 4 rows and row 0, first and up are disabled, down targets row 1 and last targets
        // row 3. With row 3, the reverse holds.
        final JPopupMenu popup = new JPopupMenu();

        final JMenuItem first = new JMenuItem("Primeira coluna");
        first.setEnabled(row > 0);
        // Each target row is fixed from the captured row when the menu is built. The last item's
        // target uses getRowCount, which a move does not change.
        first.addActionListener(e -> moveAndReselect(jTable, () -> columnModel.moveToFirst(row), 0));

        final JMenuItem up = new JMenuItem("Coluna acima");
        up.setEnabled(row > 0);
        up.addActionListener(e -> moveAndReselect(jTable, () -> columnModel.moveUp(row), row - 1));

        final JMenuItem down = new JMenuItem("Coluna abaixo");
        down.setEnabled(row < columnModel.getRowCount() - 1);
        down.addActionListener(e -> moveAndReselect(jTable, () -> columnModel.moveDown(row), row + 1));

        final JMenuItem last = new JMenuItem("Última coluna");
        last.setEnabled(row < columnModel.getRowCount() - 1);
        last.addActionListener(e -> moveAndReselect(jTable, () -> columnModel.moveToLast(row),
                columnModel.getRowCount() - 1));

        popup.add(first);
        popup.add(up);
        popup.add(down);
        popup.add(last);
        return popup;
    }

    /** Executa o movimento e mantem a linha movida selecionada em {@code newRow}. */
    private void moveAndReselect(final JTable jTable, final Runnable move, final int newRow) {
        // newRow is an index in the order after the move, so the selection is set only once the
        // move has run.
        move.run();
        jTable.setRowSelectionInterval(newRow, newRow);
    }

    private void setTypeComboEditor(final JTable jTable) {
        // Column index 1 of the column model is taken as the type column. The combo is editable,
        // so names outside the common list can be typed in.
        final TableColumn typeCol = jTable.getColumnModel().getColumn(1);
        final JComboBox<String> combo = new JComboBox<>(DataTypeCatalog.commonTypeNames(dbModel));
        combo.setEditable(true);
        typeCol.setCellEditor(new DefaultCellEditor(combo));
    }

    // ------------------------------------------------------------------
    // Aba: indices
    // ------------------------------------------------------------------

    private JPanel buildIndexesPanel() {
        indexList = new JList<>(indexListModel);
        indexList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The default renderer paints the text with the list's selection colours.
        indexList.setCellRenderer((l, value, index, isSelected, cellHasFocus) -> new DefaultListCellRenderer()
                .getListCellRendererComponent(l, (value.isUnique() ? "[UNIQUE] " : "[INDEX] ") + value.getName()
                        + " " + columnsOf(value), index, isSelected, cellHasFocus));

        final JButton add = new JButton("Novo indice...");
        final JButton edit = new JButton("Editar...");
        final JButton remove = new JButton("Remover");
        edit.setEnabled(false);
        remove.setEnabled(false);

        indexList.addListSelectionListener(e -> {
            // Edit and Remove stay disabled until a row is selected, and their handlers still
            // check for null.
            final boolean hasSelection = indexList.getSelectedIndex() >= 0;
            edit.setEnabled(hasSelection);
            remove.setEnabled(hasSelection);
        });

        add.addActionListener(e -> {
            // The default name counts the existing indexes: table pedido with 2 indexes gives
            // ix_pedido_3.
            final Index idx = new Index("ix_" + table.getName() + "_" + (table.getIndexes().size() + 1));
            final IndexEditorDialog dlg = new IndexEditorDialog(this, table, idx);
            dlg.setVisible(true);
            // The index joins the table only when the child dialog reports confirmation, so a
            // cancelled new index is simply dropped.
            if (dlg.isConfirmed()) {
                table.addIndex(idx);
                refreshIndexList();
                indexList.setSelectedValue(idx, true);
            }
        });

        edit.addActionListener(e -> {
            final Index sel = indexList.getSelectedValue();
            if (sel != null) {
                // The list is rebuilt after the child dialog closes, and the refresh restores the
                // selection when that index is still in the table.
                new IndexEditorDialog(this, table, sel).setVisible(true);
                refreshIndexList();
            }
        });

        remove.addActionListener(e -> {
            final Index sel = indexList.getSelectedValue();
            if (sel != null) {
                // The index is removed straight from the table's collection, which finds sel by
                // equals. The refresh then leaves nothing selected, since the item is gone.
                table.getIndexes().remove(sel);
                refreshIndexList();
            }
        });

        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(edit);
        buttons.add(remove);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(indexList), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Joins the column names in order inside parentheses: columns a and b give (a, b), and an
     * index with no columns gives ().
     */
    private String columnsOf(final Index idx) {
        final StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < idx.getColumns().size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(idx.getColumns().get(i).getColumnName());
        }
        return sb.append(")").toString();
    }

    // ------------------------------------------------------------------
    // Aba: constraints
    // ------------------------------------------------------------------

    private JPanel buildConstraintsPanel() {
        constraintList = new JList<>(constraintListModel);
        constraintList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        constraintList.setCellRenderer((l, value, index, isSelected, cellHasFocus) ->
                new DefaultListCellRenderer().getListCellRendererComponent(l, describeConstraint(value),
                        index, isSelected, cellHasFocus));

        final JButton addCheck = new JButton("Novo CHECK...");
        final JButton addFk = new JButton("Nova FOREIGN KEY...");
        final JButton edit = new JButton("Editar...");
        final JButton remove = new JButton("Remover");
        edit.setEnabled(false);
        remove.setEnabled(false);

        constraintList.addListSelectionListener(e -> {
            final boolean hasSelection = constraintList.getSelectedIndex() >= 0;
            edit.setEnabled(hasSelection);
            remove.setEnabled(hasSelection);
        });

        addCheck.addActionListener(e -> {
            // A new CHECK starts with an empty expression and the name chk_ plus the table name,
            // for example chk_pedido.
            final CheckConstraint chk = new CheckConstraint("chk_" + table.getName(), "");
            final CheckConstraintDialog dlg = new CheckConstraintDialog(this, chk);
            dlg.setVisible(true);
            if (dlg.isConfirmed()) {
                table.addConstraint(chk);
                refreshConstraintList();
                constraintList.setSelectedValue(chk, true);
            }
        });

        addFk.addActionListener(e -> {
            // The default name is fk_ plus the table name. The table is passed on so the editor
            // can offer its columns.
            final ForeignKeyConstraint fk = new ForeignKeyConstraint("fk_" + table.getName());
            final ForeignKeyEditorDialog dlg = new ForeignKeyEditorDialog(this, table, fk);
            dlg.setVisible(true);
            if (dlg.isConfirmed()) {
                table.addConstraint(fk);
                refreshConstraintList();
                constraintList.setSelectedValue(fk, true);
            }
        });

        // Only CHECK and FOREIGN KEY constraints have editors, so with a PK or UNIQUE selected
        // this only refreshes the list.
        edit.addActionListener(e -> {
            final Constraint<?> sel = constraintList.getSelectedValue();
            if (sel instanceof CheckConstraint chk) {
                new CheckConstraintDialog(this, chk).setVisible(true);
            } else if (sel instanceof ForeignKeyConstraint fk) {
                new ForeignKeyEditorDialog(this, table, fk).setVisible(true);
            }
            refreshConstraintList();
        });

        remove.addActionListener(e -> {
            final Constraint<?> sel = constraintList.getSelectedValue();
            if (sel != null) {
                // The constraint is removed directly from the table's collection, as on the index
                // tab.
                table.getConstraints().remove(sel);
                refreshConstraintList();
            }
        });

        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(addCheck);
        buttons.add(addFk);
        buttons.add(edit);
        buttons.add(remove);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(constraintList), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Picks a label by runtime type, testing PK, UNIQUE, CHECK and FK in that order; any other
     * subtype shows only its name. Column lists are appended through their string form. A CHECK
     * named chk_pedido with expression qtd > 0 reads [CHECK] chk_pedido (qtd > 0).
     */
    private String describeConstraint(final Constraint<?> c) {
        if (c instanceof PrimaryKeyConstraint pk) {
            return "[PK] " + pk.getName() + " " + pk.getColumns();
        }
        if (c instanceof UniqueConstraint u) {
            return "[UNIQUE] " + u.getName() + " " + u.getColumns();
        }
        if (c instanceof CheckConstraint chk) {
            return "[CHECK] " + chk.getName() + " (" + chk.getExpression() + ")";
        }
        if (c instanceof ForeignKeyConstraint fk) {
            return "[FK] " + fk.getName() + " " + fk.getColumns() + " -> "
                    + fk.getReferencedTable() + fk.getReferencedColumns();
        }
        return c.getName();
    }

    // ------------------------------------------------------------------
    // Atualizacao das listas
    // ------------------------------------------------------------------

    private void refreshConstraintList() {
        // The selection is read before clear(), because clearing the model empties it. It is
        // reapplied only if an equal constraint is still in the table.
        final Constraint<?> selected = constraintList != null
                ? constraintList.getSelectedValue() : null;
        constraintListModel.clear();
        for (final Constraint<?> c : table.getConstraints()) {
            constraintListModel.addElement(c);
        }
        // setSelectedValue with true also scrolls the list so the reselected row is visible.
        if (constraintList != null && selected != null && constraintListModel.contains(selected)) {
            constraintList.setSelectedValue(selected, true);
        }
    }

    private void refreshIndexList() {
        // Uses the same keep-selection pattern as the constraint list. A null list means the tab
        // has not been built yet, and then only the model is filled.
        final Index selected = indexList != null ? indexList.getSelectedValue() : null;
        indexListModel.clear();
        for (final Index i : table.getIndexes()) {
            indexListModel.addElement(i);
        }
        if (indexList != null && selected != null && indexListModel.contains(selected)) {
            indexList.setSelectedValue(selected, true);
        }
    }
}
