/*
 * One key entry of an index, identified by a column name or an expression, with a sort order (ASC
 * unless changed) and a position that starts at 1.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Coluna (ou expressao) que compoe um {@link Index}.
 */
public class IndexColumn {

    private String columnName;
    private String expression;
    private SortOrder order = SortOrder.ASC;
    /**
     * Stays 0 when the no-argument constructor is used and no setPosition call follows.
     */
    private int position;

    public IndexColumn() {
    }

    public IndexColumn(String columnName, int position) {
        this.columnName = columnName;
        this.position = position;
    }

    /**
     * Delegates to the two-argument constructor and then replaces the ASC default with the given
     * order.
     */
    public IndexColumn(String columnName, int position, SortOrder order) {
        this(columnName, position);
        this.order = order;
    }

    public String getColumnName() {
        return columnName;
    }

    public IndexColumn setColumnName(String columnName) {
        this.columnName = columnName;
        return this;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * Set alongside columnName rather than replacing it; nothing here clears one field when the
     * other is set.
     */
    public IndexColumn setExpression(String expression) {
        this.expression = expression;
        return this;
    }

    public SortOrder getOrder() {
        return order;
    }

    public IndexColumn setOrder(SortOrder order) {
        this.order = order;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public IndexColumn setPosition(int position) {
        this.position = position;
        return this;
    }
}
