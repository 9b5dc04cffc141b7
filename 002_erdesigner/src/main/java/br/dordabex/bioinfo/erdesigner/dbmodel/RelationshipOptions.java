/*
 * Holds the settings that RelationshipBuilder.createRelationship reads when it builds a foreign
 * key, mirror columns and index. Each setter returns this so calls can be chained. The defaults
 * (NO_ACTION actions, nullable mirror columns, a non-unique index, the "parent_" prefix) apply
 * whenever the no-options overload is used.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opções para {@link RelationshipBuilder#createRelationship(Table, Table, RelationshipOptions)}.
 */
public final class RelationshipOptions {

    /**
     * A null name makes the builder generate "fk_<child>_<parent>", or "fk_<child>_self" for a
     * self relationship, and add a suffix such as "_2" or "_3" while that name already exists
     * among the child's constraints (compared case-insensitively).
     */
    private String foreignKeyName;
    /**
     * Copied as is into the new ForeignKeyConstraint, together with onUpdate.
     */
    private ReferentialAction onDelete = ReferentialAction.NO_ACTION;
    private ReferentialAction onUpdate = ReferentialAction.NO_ACTION;
    /**
     * Applied only to mirror columns the builder creates; a child column that already exists keeps
     * its own nullability and type.
     */
    private boolean nullable = true;
    /**
     * When true, the builder reuses an index whose column list equals the FK columns in the same
     * order, or creates one named "ix_" plus the FK name.
     */
    private boolean createIndex = true;
    /**
     * Takes effect only when a new index is created; a reused index keeps its uniqueness.
     */
    private boolean uniqueIndex = false;
    /**
     * Used only when parent and child are the same table: prefix "parent_" and PK column "id" give
     * "parent_id"; otherwise the name is "<parentTable>_<column>".
     */
    private String selfRelationshipColumnPrefix = "parent_";
    /**
     * Keyed by the parent PK column name, looked up exactly as spelled, so the key's case must
     * match the PK definition. An override wins over both naming rules.
     */
    private final Map<String, String> columnNameOverrides = new LinkedHashMap<>();

    public String getForeignKeyName() {
        return foreignKeyName;
    }

    public RelationshipOptions setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = foreignKeyName;
        return this;
    }

    public ReferentialAction getOnDelete() {
        return onDelete;
    }

    public RelationshipOptions setOnDelete(ReferentialAction onDelete) {
        this.onDelete = onDelete;
        return this;
    }

    public ReferentialAction getOnUpdate() {
        return onUpdate;
    }

    public RelationshipOptions setOnUpdate(ReferentialAction onUpdate) {
        this.onUpdate = onUpdate;
        return this;
    }

    public boolean isNullable() {
        return nullable;
    }

    public RelationshipOptions setNullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    public boolean isCreateIndex() {
        return createIndex;
    }

    public RelationshipOptions setCreateIndex(boolean createIndex) {
        this.createIndex = createIndex;
        return this;
    }

    public boolean isUniqueIndex() {
        return uniqueIndex;
    }

    public RelationshipOptions setUniqueIndex(boolean uniqueIndex) {
        this.uniqueIndex = uniqueIndex;
        return this;
    }

    public String getSelfRelationshipColumnPrefix() {
        return selfRelationshipColumnPrefix;
    }

    public RelationshipOptions setSelfRelationshipColumnPrefix(String selfRelationshipColumnPrefix) {
        this.selfRelationshipColumnPrefix = selfRelationshipColumnPrefix;
        return this;
    }

    /**
     * Substitui o nome da coluna gerada na tabela-filha para uma coluna
     * específica da chave primária da tabela-mãe.
     *
     * @param parentColumnName nome da coluna na PK da mãe.
     * @param childColumnName nome desejado na tabela-filha.
     * @return {@code this}, para encadeamento.
     */
    public RelationshipOptions overrideColumnName(String parentColumnName, String childColumnName) {
        this.columnNameOverrides.put(parentColumnName, childColumnName);
        return this;
    }

    public Map<String, String> getColumnNameOverrides() {
        // Returns the live map, so entries put through it change these options.
        return columnNameOverrides;
    }
}
