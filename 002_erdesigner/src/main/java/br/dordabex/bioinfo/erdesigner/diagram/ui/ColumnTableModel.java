/*
 * Presents a Table's columns to a JTable as one row per column with eight fixed fields. Reads and
 * writes go straight to the Column objects and to the table's primary key, so edits here are seen
 * by the rest of the model at once. The not-null cell is the inverse of nullable, and the PK cell
 * is derived from the key's column names rather than stored on the column. Removing or moving a
 * column edits the live list in place, renumbers ordinal positions from 1, and fires the matching
 * table event.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class ColumnTableModel extends AbstractTableModel {

    /**
     * The order of these headers fixes the column indices used by getColumnClass, getValueAt and
     * setValueAt, so all four must change together.
     */
    private static final String[] COLS =
            {"Nome", "Tipo", "Tamanho", "Precisao", "Escala", "Não Nulo?", "PK?", "Default"};


    /** Tipos que aceitam o atributo "tamanho" (length). */
    private static final Set<String> LENGTH_CAPABLE_TYPES = Set.of(
            "CHAR", "VARCHAR", "NCHAR", "NVARCHAR",
            "VARCHAR2", "NVARCHAR2", "BINARY", "VARBINARY", "RAW"
    );

    private final Table table;

    public ColumnTableModel(Table table) { this.table = table; }

    private List<Column> columns() { return table.getColumns(); }

    @Override public int getRowCount()    { return columns().size(); }
    @Override public int getColumnCount() { return COLS.length; }
    @Override public String getColumnName(int col) { return COLS[col]; }

    @Override
    public Class<?> getColumnClass(int c) {

        // Integer cells get a numeric editor in the JTable; they show null when the column has no
        // data type.
        if (c == 2 || c == 3 || c == 4 )
            return Integer.class;
        if (c == 5 || c == 6)
            return Boolean.class;

        else return String.class;
    }

    @Override
    public boolean isCellEditable(int r, int c) { return true; }

    // ============ GET ============
    @Override
    public Object getValueAt(int row, int col) {
        Column c = columns().get(row);
        DataType dt = c.getDataType();
        return switch (col) {
            case 0 -> c.getName();
            // A column without a data type shows an empty type name and empty size cells instead
            // of failing.
            case 1 -> dt != null ? dt.getTypeName() : "";
            case 2 -> dt != null ? dt.getLength() : null;
            case 3 -> dt != null ? dt.getPrecision() : null;
            case 4 -> dt != null ? dt.getScale() : null;
            // Shown negated: true here means the column is not nullable.
            case 5 -> !c.isNullable();
            case 6 -> isPrimaryKey(c);
            case 7 -> c.getDefaultValue();
            default -> null;
        };
    }

    private boolean isPrimaryKey(Column c) {
        // Membership is by name, so a column counts as a key column whenever the key lists its
        // current name.
        return table.getPrimaryKey()
                .map(pk -> pk.getColumns().contains(c.getName()))
                .orElse(false);
    }

    // ============ SET ============
    @Override
    public void setValueAt(Object value, int row, int col) {
        Column c = columns().get(row);
        DataType dt = c.getDataType();
        // Editing any cell of a column that lacks a data type first attaches an empty DataType, so
        // the size and type setters below always have a target.
        if (dt == null) { dt = new DataType(); c.setDataType(dt); }

        switch (col) {
            case 0 -> renameColumn(table, c, (String) value);
            case 1 -> {
                dt.setTypeName((String) value);
                // Se o novo tipo não aceita length, limpa o valor antigo
                if (!isLengthCapable(dt.getTypeName()))
                    dt.setLength(null);
            }
            // Length is stored as entered for any type; it is cleared only when the type itself
            // changes to one outside LENGTH_CAPABLE_TYPES.
            case 2 -> dt.setLength((Integer) value);
            case 3 -> dt.setPrecision((Integer) value);
            case 4 -> dt.setScale((Integer) value);
            // A null value is treated like false, so it marks the column nullable.
            case 5 -> c.setNullable(!Boolean.TRUE.equals(value));
            case 6 -> togglePrimaryKey(c, Boolean.TRUE.equals(value));
            case 7 -> c.setDefaultValue((String) value);
            default -> { /* no-op */ }
        }
        // A single row event is enough, because togglePrimaryKey changes only this row's nullable
        // flag and the key.
        fireTableRowsUpdated(row, row);
    }


    private static boolean isLengthCapable(String typeName) {
        // Case-insensitive, so "varchar2" matches VARCHAR2; a null type name never counts as
        // length-capable.
        return typeName != null && LENGTH_CAPABLE_TYPES.contains(typeName.toUpperCase(Locale.ROOT));
    }

    /**
     * The key holds column names, so a key column's entry follows the rename, unless another
     * column still carries the old name. The canvas' inline editor renames through here too.
     */
    public static void renameColumn(Table table, Column c, String name) {
        // For example, if two columns are both named id and one is renamed to code, the count is
        // 2, so the key keeps id for the other column.
        if (table.getColumns().stream().filter(o -> o.getName().equals(c.getName())).count() == 1)
            table.getPrimaryKey().ifPresent(pk -> pk.getColumns()
                    .replaceAll(n -> n.equals(c.getName()) ? name : n));
        c.setName(name);
    }

    private void togglePrimaryKey(Column c, boolean pk) {
        // Every toggle, unchecking included, first makes sure a key exists, creating one named
        // "pk_" plus the table name when there is none.
        PrimaryKeyConstraint pkc = table.getPrimaryKey().orElseGet(() -> {
            PrimaryKeyConstraint nc = new PrimaryKeyConstraint("pk_" + table.getName());
            table.addConstraint(nc);
            return nc;
        });
        if (pk) {
            // The contains check keeps a name from being listed twice in the key.
            if (!pkc.getColumns().contains(c.getName())) pkc.addColumn(c.getName());
            // Key columns are forced to not null; unchecking PK does not make the column nullable
            // again.
            c.setNullable(false);
        } else {
            pkc.getColumns().remove(c.getName());
        }
    }

    // ============ ROW OPERATIONS ============

    public void addColumn() {
        boolean firstColumn = columns().isEmpty();

        // The first column of an empty table defaults to INT, and later ones default to
        // VARCHAR(50); each gets the same placeholder name.
        Column col = firstColumn ?
                new Column("nova_coluna", DataType.of("INT")) :
                new Column("nova_coluna", DataType.of("VARCHAR", 50));

        table.addColumn(col);
        int idx = columns().size() - 1;
        fireTableRowsInserted(idx, idx);
    }

    public void removeColumn(int row) {
        // Removes from the list returned by table.getColumns, so the table itself loses the
        // column.
        Column removed = columns().remove(row);
        // The removed column also leaves the primary key, so a later column of that name is not
        // taken for a key column. A column still carrying that name keeps the entry.
        if (columns().stream().noneMatch(o -> o.getName().equals(removed.getName())))
            table.getPrimaryKey().ifPresent(pk -> pk.getColumns().remove(removed.getName()));
        renumberOrdinalPositions();
        fireTableRowsDeleted(row, row);
    }

    public void moveColumn(int fromIndex, int targetIndex) {
        List<Column> cols = columns();
        int size = cols.size();
        if (fromIndex < 0 || fromIndex >= size) return;
        // Clamps the slot into 0..size, where size means after the last row.
        int target = Math.max(0, Math.min(targetIndex, size));
        // Slots fromIndex and fromIndex + 1 both leave the row where it is, so nothing changes and
        // no event fires.
        if (target == fromIndex || target == fromIndex + 1) return;

        Column moved = cols.remove(fromIndex);
        // With 4 rows, moving from 0 to slot 4 removes the row and then inserts it at 3, the end
        // of the list.
        int insertAt = target > fromIndex ? target - 1 : target;
        cols.add(insertAt, moved);
        renumberOrdinalPositions();
        fireTableDataChanged();
    }

    public void moveToFirst(int index) {
        moveColumn(index, 0);
    }

    public void moveUp(int index) {
        if (index > 0) moveColumn(index, index - 1);
    }

    public void moveDown(int index) {
        // Uses slot index + 2 because slot index + 1 is a no-op. For example, index 1 goes to slot
        // 3, which lands it at index 2.
        if (index < columns().size() - 1) moveColumn(index, index + 2);
    }

    public void moveToLast(int index) {
        // Slot size means after the last row, so the column ends at size - 1.
        moveColumn(index, columns().size());
    }

    private void renumberOrdinalPositions() {
        List<Column> cols = columns();
        for (int i = 0; i < cols.size(); i++) {
            // Positions are 1-based, following list order.
            cols.get(i).setOrdinalPosition(i + 1);
        }
    }

}
