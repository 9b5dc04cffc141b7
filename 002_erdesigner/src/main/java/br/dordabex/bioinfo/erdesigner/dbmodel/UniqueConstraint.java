/*
 * Models a unique constraint as column names kept in the order they were added, plus an optional
 * index name; each mutator returns this for chaining.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.ArrayList;
import java.util.List;

public class UniqueConstraint extends Constraint<UniqueConstraint> {
    private final List<String> columns = new ArrayList<>();
    private String indexName;

    public UniqueConstraint() {
    }

    public UniqueConstraint(String name) {
        super(name);
    }

    public List<String> getColumns() {
        return columns;
    }

    /**
     * Duplicate names are kept, and nothing here checks that the column exists on any table.
     */
    public UniqueConstraint addColumn(String columnName) {
        columns.add(columnName);
        return this;
    }

    public String getIndexName() {
        return indexName;
    }

    public UniqueConstraint setIndexName(String indexName) {
        this.indexName = indexName;
        return this;
    }
}
