package br.dordabex.bioinfo.erdesigner.diagram.model;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;

/**
 * One immutable row rendered inside a node: a column with its key markers.
 */
public class NodeRow {

    /**
     * The references are final, but getDisplayText reads the column on every call, so it reflects
     * later column edits.
     */
    private final Column column;
    private final boolean primaryKey;
    private final boolean foreignKey;

    public NodeRow(Column column, boolean primaryKey, boolean foreignKey) {
        this.column = column;
        this.primaryKey = primaryKey;
        this.foreignKey = foreignKey;
    }

    public Column getColumn() {
        return column;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isForeignKey() {
        return foreignKey;
    }

    /** Human-readable label shown in the node body, e.g. "ID : INTEGER NOT NULL". */
    public String getDisplayText() {
        StringBuilder sb = new StringBuilder();
        sb.append(column.getName());
        sb.append(" : ").append(column.getDataType());
        // Nullable columns get no suffix, e.g. "NAME : VARCHAR".
        if (!column.isNullable()) {
            sb.append(" NOT NULL");
        }
        return sb.toString();
    }
}
