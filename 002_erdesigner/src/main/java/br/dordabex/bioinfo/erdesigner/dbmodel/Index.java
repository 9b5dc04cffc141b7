/*
 * Models a table index: its unique flag, its method (BTREE unless changed), ordered key columns,
 * INCLUDE columns that sit outside the key, a partial-index filter and a storage location. Key
 * columns are IndexColumn objects carrying position and sort order, while included columns are
 * bare names.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Indice de uma tabela.
 */
public class Index extends DatabaseObject {

    /**
     * A back-reference to the owning table that is only assigned by setTable.
     */
    private Table table;
    private boolean unique;
    private IndexType indexType = IndexType.BTREE;
    /**
     * Getters return the live lists, so callers can change them directly.
     */
    private final List<IndexColumn> columns = new ArrayList<>();

    /** Colunas incluidas (INCLUDE) - PostgreSQL/SQL Server. */
    private final List<String> includedColumns = new ArrayList<>();

    /** Expressao de filtro do indice parcial (WHERE). */
    private String filterExpression;

    /** Nome do tablespace / filegroup (opcional). */
    private String tablespace;

    public Index() {
    }

    public Index(String name) {
        super(name);
    }

    public Table getTable() {
        return table;
    }

    public Index setTable(Table table) {
        this.table = table;
        return this;
    }

    public boolean isUnique() {
        return unique;
    }

    public Index setUnique(boolean unique) {
        this.unique = unique;
        return this;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    public Index setIndexType(IndexType indexType) {
        this.indexType = indexType;
        return this;
    }

    public List<IndexColumn> getColumns() {
        return columns;
    }

    /**
     * Appends the column as given, keeping whatever position it already carries.
     */
    public Index addColumn(IndexColumn column) {
        columns.add(column);
        return this;
    }

    /**
     * The position is the list size plus one, counted from 1: the first call gets 1 and the second
     * gets 2. It is based on the list size, not on positions already in use, so after an
     * IndexColumn at position 5 is added, the next call here still gets 2.
     */
    public Index addColumn(String columnName) {
        return addColumn(new IndexColumn(columnName, columns.size() + 1));
    }

    public List<String> getIncludedColumns() {
        return includedColumns;
    }

    public Index addIncludedColumn(String columnName) {
        includedColumns.add(columnName);
        return this;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public Index setFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
        return this;
    }

    public String getTablespace() {
        return tablespace;
    }

    public Index setTablespace(String tablespace) {
        this.tablespace = tablespace;
        return this;
    }
}
