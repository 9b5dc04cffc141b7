/*
 * Builds an independent copy of a table under a new name: table attributes, then columns, indexes
 * and constraints, each rebuilt through its own clone helper so no mutable object is shared with
 * the source. Triggers are not copied, and the copy has no schema until it is added to one. Index
 * and constraint names are copied unchanged, as are the table names stored inside foreign keys.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Utilitário para clonar tabelas, gerando novas instâncias independentes
 * com todos os atributos, índices e restrições da original e um novo nome.
 */
public final class TableCloner {

    private TableCloner() {
    }

    /**
     * Cria uma cópia profunda de uma tabela, renomeando-a.
     *
     * @param source tabela original.
     * @param newName nome da tabela clonada.
     * @return a tabela clonada (não pertence a nenhum schema).
     */
    public static Table clone(Table source, String newName) {
        // Only the comment is copied from the inherited attributes; the name comes from newName.
        Table copy = new Table(newName);
        copy.setComment(source.getComment());
        copy.setTemporary(source.isTemporary());
        copy.setStorageEngine(source.getStorageEngine());
        copy.setTablespace(source.getTablespace());
        copy.setCharset(source.getCharset());
        copy.setCollation(source.getCollation());

        // Columns go through addColumn, so the copy's positions are renumbered 1..n in source list
        // order instead of being copied.
        for (Column c : source.getColumns()) {
            copy.addColumn(cloneColumn(c));
        }
        for (Index idx : source.getIndexes()) {
            copy.addIndex(cloneIndex(idx));
        }
        for (Constraint<?> constraint : source.getConstraints()) {
            copy.addConstraint(cloneConstraint(constraint));
        }

        return copy;
    }

    private static Column cloneColumn(Column c) {
        // The data type is rebuilt field by field so later edits to one table's type do not show
        // up in the other.
        Column copy = new Column(c.getName(), cloneDataType(c.getDataType()));
        copy.setComment(c.getComment());
        copy.setNullable(c.isNullable());
        copy.setDefaultValue(c.getDefaultValue());
        copy.setAutoIncrement(c.isAutoIncrement());
        copy.setIdentitySeed(c.getIdentitySeed());
        copy.setIdentityIncrement(c.getIdentityIncrement());
        copy.setGeneratedAlways(c.isGeneratedAlways());
        copy.setGenerationExpression(c.getGenerationExpression());
        copy.setCollation(c.getCollation());
        return copy;
    }

    private static DataType cloneDataType(DataType source) {
        // A null type stays null here, whereas RelationshipBuilder's own copy substitutes a
        // VARCHAR type.
        if (source == null) {
            return null;
        }
        return new DataType(source.getTypeName())
                .setLength(source.getLength())
                .setPrecision(source.getPrecision())
                .setScale(source.getScale())
                .setUnsigned(source.isUnsigned())
                .setArray(source.isArray());
    }

    private static Index cloneIndex(Index source) {
        // Keeps the source index name, so cloning into the same schema yields two indexes with the
        // same name.
        Index copy = new Index(source.getName())
                .setUnique(source.isUnique())
                .setIndexType(source.getIndexType())
                .setFilterExpression(source.getFilterExpression())
                .setTablespace(source.getTablespace());

        for (IndexColumn ic : source.getColumns()) {
            // Position and order are copied from the source entry; the expression is set
            // separately after construction.
            IndexColumn copyIc = new IndexColumn(ic.getColumnName(), ic.getPosition(), ic.getOrder());
            copyIc.setExpression(ic.getExpression());
            copy.addColumn(copyIc);
        }
        for (String included : source.getIncludedColumns()) {
            copy.addIncludedColumn(included);
        }

        return copy;
    }

    private static Constraint<?> cloneConstraint(Constraint<?> source) {
        if (source instanceof PrimaryKeyConstraint) {
            PrimaryKeyConstraint pk = (PrimaryKeyConstraint) source;
            PrimaryKeyConstraint copy = new PrimaryKeyConstraint(pk.getName());
            pk.getColumns().forEach(copy::addColumn);
            copy.setIndexName(pk.getIndexName());
            copyCommon(pk, copy);
            return copy;
        }
        if (source instanceof UniqueConstraint) {
            UniqueConstraint u = (UniqueConstraint) source;
            UniqueConstraint copy = new UniqueConstraint(u.getName());
            u.getColumns().forEach(copy::addColumn);
            copy.setIndexName(u.getIndexName());
            copyCommon(u, copy);
            return copy;
        }
        if (source instanceof ForeignKeyConstraint) {
            ForeignKeyConstraint fk = (ForeignKeyConstraint) source;
            ForeignKeyConstraint copy = new ForeignKeyConstraint(fk.getName());
            fk.getColumns().forEach(copy::addColumn);
            copy.setReferencedSchema(fk.getReferencedSchema());
            // The referenced table is copied as is, so an FK that referenced the source table
            // itself still names the source table in the copy.
            copy.setReferencedTable(fk.getReferencedTable());
            fk.getReferencedColumns().forEach(copy::addReferencedColumn);
            copy.setOnDelete(fk.getOnDelete());
            copy.setOnUpdate(fk.getOnUpdate());
            copy.setMatchType(fk.getMatchType());
            copyCommon(fk, copy);
            return copy;
        }
        if (source instanceof CheckConstraint) {
            CheckConstraint chk = (CheckConstraint) source;
            CheckConstraint copy = new CheckConstraint(chk.getName(), chk.getExpression());
            copyCommon(chk, copy);
            return copy;
        }
        // An unrecognised constraint subtype aborts the whole clone with IllegalArgumentException,
        // so no partial copy is returned.
        throw new IllegalArgumentException("Tipo de constraint não suportado para cópia: " + source.getClass());
    }

    private static void copyCommon(Constraint<?> source, Constraint<?> copy) {
        // Shared across all four constraint kinds: enabled, validated and the two deferral flags.
        copy.setEnabled(source.isEnabled());
        copy.setValidated(source.isValidated());
        copy.setDeferrable(source.isDeferrable());
        copy.setInitiallyDeferred(source.isInitiallyDeferred());
    }
}
