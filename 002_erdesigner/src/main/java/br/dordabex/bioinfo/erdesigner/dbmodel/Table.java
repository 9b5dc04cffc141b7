/*
 * Table in a schema, owning ordered columns, indexes, constraints and triggers. Each add method
 * sets the child's table back-reference before appending, and columns also receive their position.
 * Primary key and foreign keys are not stored separately; they are found by scanning the
 * constraint list. Name lookups ignore case.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Tabela (relação) de um schema.
 *
 * <p>Agrega colunas, índices, constraints (PK, FK, UK, check) e triggers.</p>
 */
public class Table extends DatabaseObject<Table> {

    private Schema schema;

    private final List<Column> columns = new ArrayList<>();
    private final List<Index> indexes = new ArrayList<>();
    private final List<Constraint<?>> constraints = new ArrayList<>();
    private final List<Trigger> triggers = new ArrayList<>();

    private boolean temporary;
    private String storageEngine;
    private String tablespace;
    private String charset;
    private String collation;

    public Table() {
    }

    public Table(String name) {
        super(name);
    }

    public Schema getSchema() {
        return schema;
    }

    public Table setSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public Table addColumn(Column column) {
        column.setTable(this);
        // Position is the list size plus one, so columns number 1, 2, 3 in order of addition.
        // Removing a column through getColumns(), as RelationshipBuilder.removeRelationship does,
        // leaves the remaining positions unchanged, which can leave gaps.
        column.setOrdinalPosition(columns.size() + 1);
        columns.add(column);
        return this;
    }

    public Optional<Column> getColumn(String name) {
        // Case-insensitive and first match wins, so RelationshipBuilder treats "Parent_ID" and
        // "parent_id" as the same existing column.
        return columns.stream().filter(c -> c.getName().equalsIgnoreCase(name)).findFirst();
    }

    public List<Index> getIndexes() {
        return indexes;
    }

    public Table addIndex(Index index) {
        index.setTable(this);
        indexes.add(index);
        return this;
    }

    public List<Constraint<?>> getConstraints() {
        return constraints;
    }

    public Table addConstraint(Constraint constraint) {
        // Takes the raw Constraint type, so any constraint subtype can be appended; duplicates are
        // not checked.
        constraint.setTable(this);
        constraints.add(constraint);
        return this;
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }

    public Table addTrigger(Trigger trigger) {
        trigger.setTable(this);
        triggers.add(trigger);
        return this;
    }

    public Optional<PrimaryKeyConstraint> getPrimaryKey() {
        // Only the first primary key constraint in list order is returned; an empty result makes
        // RelationshipBuilder.createRelationship throw IllegalStateException.
        return constraints.stream()
                .filter(PrimaryKeyConstraint.class::isInstance)
                .map(PrimaryKeyConstraint.class::cast)
                .findFirst();
    }

    public List<ForeignKeyConstraint> getForeignKeys() {
        // A new list is built on each call, so adding to or removing from it does not change the
        // table.
        List<ForeignKeyConstraint> result = new ArrayList<>();
        for (Constraint<?> c : constraints) {
            if (c instanceof ForeignKeyConstraint) {
                result.add((ForeignKeyConstraint) c);
            }
        }
        return result;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public Table setTemporary(boolean temporary) {
        this.temporary = temporary;
        return this;
    }

    public String getStorageEngine() {
        return storageEngine;
    }

    public Table setStorageEngine(String storageEngine) {
        this.storageEngine = storageEngine;
        return this;
    }

    public String getTablespace() {
        return tablespace;
    }

    public Table setTablespace(String tablespace) {
        this.tablespace = tablespace;
        return this;
    }

    public String getCharset() {
        return charset;
    }

    public Table setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public String getCollation() {
        return collation;
    }

    public Table setCollation(String collation) {
        this.collation = collation;
        return this;
    }
}
