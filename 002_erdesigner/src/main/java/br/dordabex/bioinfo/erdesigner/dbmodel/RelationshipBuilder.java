package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * <p>Materializa um relacionamento N:1 (uma FK referenciando a chave primária
 * de uma tabela-mãe) entre duas tabelas do modelo.</p>
 *
 * <ul>
 *   <li>Cria a {@link ForeignKeyConstraint} referenciando a PK completa da tabela
 *       pai (suportando chaves compostas, ao mapear N colunas da PK para N
 *       colunas na tabela filha).</li>
 *   <li>Cria automaticamente as colunas espelho ausentes na tabela filha,
 *       copiando o tipo de dado da coluna correspondente na PK da tabela pai.</li>
 *   <li>Suporta autorrelacionamento: uma tabela referenciando a própria PK,
 *       mapeando as colunas espelho com um prefixo configurável (ex.:
 *       {@code parent_id}) para não colidir com a PK da tabela.</li>
 *   <li>Cria (opcionalmente) um índice sobre as colunas da FK.</li>
 * </ul>
 */
public final class RelationshipBuilder {

    /**
     * Static utility only; it has no instances.
     */
    private RelationshipBuilder() {
    }

    /**
     * Cria um relacionamento 1:N usando opções padrão.
     *
     * @param parentTable tabela-mãe (a que possui a PK referenciada).
     * @param childTable tabela-filha (que ganhará a FK). Pode ser a mesma tabela
     *        da mãe, caracterizando um autorrelacionamento.
     * @return a {@link ForeignKeyConstraint} recém-criada.
     */
    public static ForeignKeyConstraint createRelationship(Table parentTable, Table childTable) {
        return createRelationship(parentTable, childTable, new RelationshipOptions());
    }

    /**
     * Cria um relacionamento 1:N.
     *
     * @param parentTable tabela-mãe (a que possui a PK referenciada).
     * @param childTable tabela-filha (que ganhará a FK). Pode ser a mesma tabela
     *        da mãe, caracterizando um autorrelacionamento.
     * @param options opções de geração (nome da constraint, ações referenciais,
     *        nulabilidade das colunas espelho, indexação).
     * @return a {@link ForeignKeyConstraint} recém-criada.
     */
    public static ForeignKeyConstraint createRelationship(
            Table parentTable, Table childTable, RelationshipOptions options) {

        // Fails before anything in childTable is changed when the parent has no primary key.
        PrimaryKeyConstraint parentPk = parentTable.getPrimaryKey()
                .orElseThrow(() -> new IllegalStateException(
                        "A tabela \"" + parentTable.getName() + "\" precisa ter uma chave primária definida para poder ser referenciada."));

        List<String> parentPkColumns = parentPk.getColumns();
        // An empty key is rejected, so a foreign key with zero columns is never built.
        if (parentPkColumns.isEmpty()) {
            throw new IllegalStateException(
                    "A chave primária de \"" + parentTable.getName() + "\" não tem colunas.");
        }

        // Compares identity, not names: two distinct Table objects with the same name are not
        // treated as a self relationship.
        boolean selfRelationship = parentTable == childTable;

        // An explicit name is used as given and is not checked against existing names. The default
        // name is made unique, e.g. if "fk_order_customer" exists, "fk_order_customer_2" is used.
        String fkName = options.getForeignKeyName() != null
                ? options.getForeignKeyName()
                : uniqueConstraintName(childTable, defaultForeignKeyNameBase(parentTable, childTable, selfRelationship));

        ForeignKeyConstraint fk = new ForeignKeyConstraint(fkName)
                .setReferencedSchema(parentTable.getSchema() != null ? parentTable.getSchema().getName() : null)
                .setReferencedTable(parentTable.getName())
                .setOnDelete(options.getOnDelete())
                .setOnUpdate(options.getOnUpdate());

        List<String> childColumnNames = new ArrayList<>();

        // Follows the parent key order, so the nth child column pairs with the nth referenced
        // column.
        for (String parentColumnName : parentPkColumns) {
            // If this throws partway, columns added in earlier iterations stay in childTable. The
            // constraint itself is only added after the loop.
            Column parentColumn = parentTable.getColumn(parentColumnName)
                    .orElseThrow(() -> new IllegalStateException(
                            "Coluna de chave primária \"" + parentColumnName
                                    + "\" não encontrada em \"" + parentTable.getName() + "\"."));

            // E.g. parent "customer" with column "id" gives "customer_id"; a self relationship
            // with the default prefix gives "parent_id".
            String childColumnName = resolveChildColumnName(childTable, parentTable, parentColumn, options, selfRelationship);

            // A column already present under this name, matched case-insensitively, is reused with
            // its own type and nullability.
            ensureChildColumn(childTable, childColumnName, parentColumn, options);

            fk.addColumn(childColumnName);
            fk.addReferencedColumn(parentColumnName);
            childColumnNames.add(childColumnName);
        }

        // Added only after every mirror column exists.
        childTable.addConstraint(fk);

        if (options.isCreateIndex()) {
            // If an index with the same column list already exists, it is reused and the unique
            // flag is ignored.
            ensureIndex(childTable, childColumnNames, options.isUniqueIndex(), fkName);
        }

        return fk;
    }

    /**
     * Remove um relacionamento da tabela-filha, junto com o índice cujas
     * colunas coincidem com as da FK, e retira as colunas espelho que não
     * estejam sendo usadas em nenhum outro lugar (outra constraint, índice ou
     * chave primária).
     */
    public static void removeRelationship(Table childTable, ForeignKeyConstraint fk) {
        childTable.getConstraints().remove(fk);

        // Matches the first index whose column list is equal in order and case. That index may not
        // have been created by this class.
        Index fkIndex = findIndexByColumns(childTable, fk.getColumns());
        if (fkIndex != null) {
            childTable.getIndexes().remove(fkIndex);
        }

        for (String columnName : fk.getColumns()) {
            // Runs after the constraint is removed, so the removed constraint's own columns do not
            // count as a use.
            if (!isColumnStillNeeded(childTable, columnName)) {
                childTable.getColumn(columnName).ifPresent(column ->
                        childTable.getColumns().remove(column));
            }
        }
    }

    /**
     * Returns null when no index has exactly these columns in this order. Names are compared
     * case-sensitively.
     */
    private static Index findIndexByColumns(Table table, List<String> columnNames) {
        for (Index idx : table.getIndexes()) {
            List<String> idxColumns = new ArrayList<>();
            for (IndexColumn ic : idx.getColumns()) {
                idxColumns.add(ic.getColumnName());
            }
            if (idxColumns.equals(columnNames)) {
                return idx;
            }
        }
        return null;
    }

    /**
     * Counts the primary key, unique constraints, other foreign keys and any index column. Check
     * constraints are not considered.
     */
    private static boolean isColumnStillNeeded(Table table, String columnName) {
        if (table.getPrimaryKey().map(pk -> pk.getColumns().contains(columnName)).orElse(false)) {
            return true;
        }
        for (Constraint<?> c : table.getConstraints()) {
            if (c instanceof UniqueConstraint u && u.getColumns().contains(columnName)) {
                return true;
            }
            if (c instanceof ForeignKeyConstraint otherFk && otherFk.getColumns().contains(columnName)) {
                return true;
            }
        }
        for (Index idx : table.getIndexes()) {
            for (IndexColumn ic : idx.getColumns()) {
                if (columnName.equals(ic.getColumnName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * E.g. "fk_order_customer", or "fk_employee_self" when a table references itself.
     */
    private static String defaultForeignKeyNameBase(Table parentTable, Table childTable, boolean selfRelationship) {
        return selfRelationship
                ? "fk_" + childTable.getName() + "_self"
                : "fk_" + childTable.getName() + "_" + parentTable.getName();
    }

    private static String resolveChildColumnName(Table childTable, Table parentTable,
                                                 Column parentColumn, RelationshipOptions options,
                                                 boolean selfRelationship) {
        String override = options.getColumnNameOverrides().get(parentColumn.getName());
        if (override != null) {
            return override;
        }
        return selfRelationship
                ? options.getSelfRelationshipColumnPrefix() + parentColumn.getName()
                : parentTable.getName() + "_" + parentColumn.getName();
    }

    /**
     * Compares names case-insensitively with Locale.ROOT and looks only at this table's
     * constraints. Suffixes start at 2: if "fk_a_b" and "fk_a_b_2" exist, the result is
     * "fk_a_b_3".
     */
    private static String uniqueConstraintName(Table table, String base) {
        Set<String> existing = new HashSet<>();
        for (Constraint<?> c : table.getConstraints()) {
            existing.add(c.getName().toLowerCase(Locale.ROOT));
        }
        if (!existing.contains(base.toLowerCase(Locale.ROOT))) {
            return base;
        }
        int suffix = 2;
        String candidate;
        do {
            candidate = base + "_" + suffix++;
        } while (existing.contains(candidate.toLowerCase(Locale.ROOT)));
        return candidate;
    }

    private static void ensureChildColumn(Table childTable, String columnName, Column parentColumn, RelationshipOptions options) {
        if (childTable.getColumn(columnName).isPresent()) {
            // Já existe (ex.: compartilhada entre duas FKs diferentes): não
            // duplicamos nem alteramos o tipo.
            return;
        }
        // Nullability comes from the options, not from the parent column.
        Column newColumn = new Column(columnName, cloneDataType(parentColumn.getDataType()))
                .setNullable(options.isNullable());
        childTable.addColumn(newColumn);
    }

    /**
     * A missing parent type becomes VARCHAR with no length. TableCloner keeps null instead.
     */
    private static DataType cloneDataType(DataType source) {
        if (source == null) {
            return new DataType("VARCHAR");
        }
        return new DataType(source.getTypeName())
                .setLength(source.getLength())
                .setPrecision(source.getPrecision())
                .setScale(source.getScale())
                .setUnsigned(source.isUnsigned())
                .setArray(source.isArray());
    }

    /**
     * Cria (ou reutiliza, se já existir um sobre as mesmas colunas) um índice
     * não-exclusivo sobre as colunas de uma FK.
     *
     * @param childTable tabela que contém a FK.
     * @param fk a constraint de FK a ser indexada.
     * @return o índice existente ou o recém-criado.
     */
    public static Index ensureIndexForForeignKey(Table childTable, ForeignKeyConstraint fk) {
        return ensureIndex(childTable, fk.getColumns(), false, fk.getName());
    }

    /**
     * An existing index on the same ordered column list is returned even if its uniqueness differs
     * from the requested one.
     */
    private static Index ensureIndex(Table childTable, List<String> columnNames, boolean unique, String fkName) {
        for (Index existing : childTable.getIndexes()) {
            List<String> existingColumns = new ArrayList<>();
            for (IndexColumn ic : existing.getColumns()) {
                existingColumns.add(ic.getColumnName());
            }
            if (existingColumns.equals(columnNames)) {
                return existing;
            }
        }

        // E.g. "ix_fk_order_customer". The name is made unique among this table's indexes only.
        Index index = new Index(unusedIndexName(childTable, "ix_" + fkName))
                .setUnique(unique);
        // Index positions are 1-based, in foreign key column order.
        int position = 1;
        for (String columnName : columnNames) {
            index.addColumn(new IndexColumn(columnName, position++, SortOrder.ASC));
        }
        childTable.addIndex(index);
        return index;
    }

    /**
     * Same scheme as uniqueConstraintName, applied to index names.
     */
    private static String unusedIndexName(Table table, String base) {
        Set<String> existing = new HashSet<>();
        for (Index idx : table.getIndexes()) {
            existing.add(idx.getName().toLowerCase(Locale.ROOT));
        }
        if (!existing.contains(base.toLowerCase(Locale.ROOT))) {
            return base;
        }
        int suffix = 2;
        String candidate;
        do {
            candidate = base + "_" + suffix++;
        } while (existing.contains(candidate.toLowerCase(Locale.ROOT)));
        return candidate;
    }
}
