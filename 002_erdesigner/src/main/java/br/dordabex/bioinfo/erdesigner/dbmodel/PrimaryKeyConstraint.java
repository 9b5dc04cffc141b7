/*
 * Primary key made of ordered column names and, when known, the name of the physical index behind
 * it. Setters return this for chaining, in line with the other constraint types.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Constraint de chave primaria.
 */
public class PrimaryKeyConstraint extends Constraint<PrimaryKeyConstraint> {

    /**
     * The order of the columns is the key's column order; addColumn appends and does not drop
     * duplicates.
     */
    private final List<String> columns = new ArrayList<>();

    /** Nome do indice fisico que implementa a PK (quando conhecido). */
    private String indexName;

    public PrimaryKeyConstraint() {
    }

    public PrimaryKeyConstraint(String name) {
        super(name);
    }

    public List<String> getColumns() {
        return columns;
    }

    public PrimaryKeyConstraint addColumn(String columnName) {
        columns.add(columnName);
        return this;
    }

    public String getIndexName() {
        return indexName;
    }

    /**
     * Stays null when the implementing index is not known.
     */
    public PrimaryKeyConstraint setIndexName(String indexName) {
        this.indexName = indexName;
        return this;
    }
}
