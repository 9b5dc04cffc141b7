/*
 * Describes a foreign key as names only: the local column names, plus the referenced schema, table
 * and column names as plain strings, not as links to model objects. It also holds ON DELETE and ON
 * UPDATE actions and an optional match type, and setters return this for chaining.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Constraint de chave estrangeira.
 */
public class ForeignKeyConstraint extends Constraint<ForeignKeyConstraint> {

    /**
     * Keeps insertion order; each addColumn call appends, and duplicates are kept.
     */
    private final List<String> columns = new ArrayList<>();

    /**
     * Left null unless set, for example when the referenced table's schema is not given.
     */
    private String referencedSchema;
    private String referencedTable;
    /**
     * Filled separately through addReferencedColumn; its length is not compared with that of
     * columns here.
     */
    private final List<String> referencedColumns = new ArrayList<>();

    /**
     * Both actions default to NO_ACTION, so a key built without setting them still reports a
     * defined action.
     */
    private ReferentialAction onDelete = ReferentialAction.NO_ACTION;
    private ReferentialAction onUpdate = ReferentialAction.NO_ACTION;

    /** Tipo de casamento (MATCH FULL, MATCH SIMPLE...) - opcional. */
    private String matchType;

    public ForeignKeyConstraint() {
    }

    public ForeignKeyConstraint(String name) {
        super(name);
    }

    public List<String> getColumns() {
        return columns;
    }

    public ForeignKeyConstraint addColumn(String columnName) {
        columns.add(columnName);
        return this;
    }

    public String getReferencedSchema() {
        return referencedSchema;
    }

    public ForeignKeyConstraint setReferencedSchema(String referencedSchema) {
        this.referencedSchema = referencedSchema;
        return this;
    }

    public String getReferencedTable() {
        return referencedTable;
    }

    public ForeignKeyConstraint setReferencedTable(String referencedTable) {
        this.referencedTable = referencedTable;
        return this;
    }

    public List<String> getReferencedColumns() {
        return referencedColumns;
    }

    public ForeignKeyConstraint addReferencedColumn(String columnName) {
        referencedColumns.add(columnName);
        return this;
    }

    public ReferentialAction getOnDelete() {
        return onDelete;
    }

    public ForeignKeyConstraint setOnDelete(ReferentialAction onDelete) {
        this.onDelete = onDelete;
        return this;
    }

    public ReferentialAction getOnUpdate() {
        return onUpdate;
    }

    public ForeignKeyConstraint setOnUpdate(ReferentialAction onUpdate) {
        this.onUpdate = onUpdate;
        return this;
    }

    public String getMatchType() {
        return matchType;
    }

    /**
     * Stored as free text, not as an enum, so any vendor keyword passes through unchanged.
     */
    public ForeignKeyConstraint setMatchType(String matchType) {
        this.matchType = matchType;
        return this;
    }
}
