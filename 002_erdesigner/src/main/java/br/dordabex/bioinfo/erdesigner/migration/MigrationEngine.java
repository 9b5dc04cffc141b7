/*
 * Converts a source database model into a new model for another vendor by walking it schema by
 * schema and rebuilding each object as a fresh copy. The public entry point first refuses plans
 * that still have open choices. It then turns the plan's per-column type names and auto-increment
 * mechanisms into lookup maps, which are consulted while each column is copied. Within a schema,
 * tables and columns are built first, then indexes and constraints, then views, sequences and
 * routines. The target dialect is resolved once from the plan's vendor and decides which index
 * types survive and how sequence reads and trigger identifiers are written.
 */
package br.dordabex.bioinfo.erdesigner.migration;

import br.dordabex.bioinfo.erdesigner.dbmodel.CheckConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.Constraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Function;
import br.dordabex.bioinfo.erdesigner.dbmodel.Index;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexColumn;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexType;
import br.dordabex.bioinfo.erdesigner.dbmodel.Parameter;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Sequence;
import br.dordabex.bioinfo.erdesigner.dbmodel.StoredProcedure;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.Trigger;
import br.dordabex.bioinfo.erdesigner.dbmodel.TriggerEvent;
import br.dordabex.bioinfo.erdesigner.dbmodel.TriggerTiming;
import br.dordabex.bioinfo.erdesigner.dbmodel.UniqueConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.View;
import br.dordabex.bioinfo.erdesigner.sql.AnsiSqlDialect;
import br.dordabex.bioinfo.erdesigner.sql.AutoIncrementMechanism;
import br.dordabex.bioinfo.erdesigner.sql.SqlDialectFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Aplica um {@link MigrationPlan} já resolvido (todas as decisões tomadas) sobre o
 * modelo de origem, produzindo um {@link DatabaseModel} novo no dialeto de destino.
 *
 * <p>O modelo de origem nunca é alterado.</p>
 */
public final class MigrationEngine {

    /**
     * Only static methods exist here; the private constructor keeps the class from being
     * instantiated.
     */
    private MigrationEngine() {
    }

    /**
     * Produz o modelo convertido. Lança {@link IllegalStateException} se ainda houver
     * decisões não resolvidas.
     */
    public static DatabaseModel apply(MigrationPlan plan) {
        // The check runs before anything is built, so an incomplete plan yields no partial target
        // model. Only decisions flagged as needing a choice are counted, so a decision without
        // that flag may still carry an empty choice.
        if (!plan.isComplete()) {
            throw new IllegalStateException("Existem " + plan.countPendingDecisions()
                    + " decisao(oes) de migracao pendente(s).");
        }

        DatabaseModel source = plan.getSourceDatabase();
        DatabaseVendor targetVendor = plan.getTargetVendor();
        // One dialect instance serves the whole run: index type support, sequence next-value
        // expressions and identifier quoting all come from it.
        AnsiSqlDialect targetDialect = SqlDialectFactory.forVendor(targetVendor);

        // indexa as decisões por coluna de origem para aplicar rapidamente
        Map<Column, String> typeChoice = new HashMap<>();
        for (MigrationDecision d : plan.getTypeDecisions()) {
            // Keyed by the source column object, so lookups in migrateColumn must use the same
            // instances the source model returns. If two decisions name the same column, the later
            // one in the list wins.
            typeChoice.put(d.getSourceColumn(), d.getChosenTypeName());
        }
        Map<Column, AutoIncrementMechanism> mechanismChoice = new HashMap<>();
        for (AutoIncrementDecision d : plan.getAutoIncrementDecisions()) {
            mechanismChoice.put(d.getSourceColumn(), d.getChosenMechanism());
        }

        // The new model keeps the source name and charset settings but carries the target vendor.
        DatabaseModel target = new DatabaseModel(source.getName(), targetVendor);
        target.setCharset(source.getCharset());
        target.setCollation(source.getCollation());

        // Each source schema becomes a new schema with the same name and owner. Table names are
        // resolved only within the current schema.
        for (Schema srcSchema : source.getSchemas()) {
            Schema tgtSchema = new Schema(srcSchema.getName());
            tgtSchema.setOwner(srcSchema.getOwner());
            target.addSchema(tgtSchema);

            // 1) tabelas + colunas (tipagem e mecanismo de auto-incremento)
            Map<String, Table> tableByName = new HashMap<>();
            for (Table srcTable : srcSchema.getTables()) {
                Table tgtTable = new Table(srcTable.getName());
                tgtTable.setComment(srcTable.getComment());
                // The table is attached to its schema before its columns are migrated. The
                // sequence-plus-trigger mechanism looks the table up by name in the target schema
                // to add its trigger, so attaching it later would leave no trigger.
                tgtSchema.addTable(tgtTable);
                // Maps source table names to their new copies, so the second pass can find them
                // without searching the schema.
                tableByName.put(srcTable.getName(), tgtTable);

                for (Column srcCol : srcTable.getColumns()) {
                    tgtTable.addColumn(migrateColumn(srcCol, typeChoice, mechanismChoice,
                            tgtSchema, srcTable.getName(), targetDialect));
                }
            }

            // 2) índices e constraints (após todas as colunas existirem)
            for (Table srcTable : srcSchema.getTables()) {
                // This is a second pass over the same tables, so every table of the schema already
                // has all its columns before any index or constraint copy is added.
                Table tgtTable = tableByName.get(srcTable.getName());
                for (Index srcIdx : srcTable.getIndexes()) {
                    tgtTable.addIndex(migrateIndex(srcIdx, targetDialect));
                }
                for (Constraint<?> srcConstraint : srcTable.getConstraints()) {
                    // A constraint of an unhandled subtype throws here, which aborts the whole
                    // apply call and returns no model.
                    tgtTable.addConstraint(migrateConstraint(srcConstraint));
                }
            }

            // 3) views, sequências, rotinas
            for (View srcView : srcSchema.getViews()) {
                tgtSchema.addView(migrateView(srcView));
            }
            // Source sequences are added after any sequences that step 1 created implicitly for
            // auto-increment columns.
            for (Sequence srcSeq : srcSchema.getSequences()) {
                tgtSchema.addSequence(migrateSequence(srcSeq));
            }
            for (StoredProcedure srcProc : srcSchema.getProcedures()) {
                StoredProcedure tgtProc = new StoredProcedure(srcProc.getName());
                copyRoutine(srcProc, tgtProc);
                tgtSchema.addProcedure(tgtProc);
            }
            for (Function srcFunc : srcSchema.getFunctions()) {
                // The return type is cloned, or left null when the source function has none.
                Function tgtFunc = new Function(srcFunc.getName(),
                        srcFunc.getReturnType() != null ? cloneDataType(srcFunc.getReturnType()) : null);
                copyRoutine(srcFunc, tgtFunc);
                tgtFunc.setTableFunction(srcFunc.isTableFunction());
                tgtSchema.addFunction(tgtFunc);
            }
        }

        return target;
    }

    // ---------------------------------------------------------------------
    // Enriquecimento de colunas
    // ---------------------------------------------------------------------

    private static Column migrateColumn(Column src,
                                        Map<Column, String> typeChoice,
                                        Map<Column, AutoIncrementMechanism> mechanismChoice,
                                        Schema targetSchema,
                                        String tableName,
                                        AnsiSqlDialect targetDialect) {
        // The new column copies nullability, default, collation and generation expression from the
        // source. The auto-increment step below may still replace or clear that default.
        Column tgt = new Column();
        tgt.setName(src.getName());
        tgt.setComment(src.getComment());
        tgt.setNullable(src.isNullable());
        tgt.setDefaultValue(src.getDefaultValue());
        tgt.setCollation(src.getCollation());
        tgt.setGenerationExpression(src.getGenerationExpression());

        // tipagem: aplica a escolha do usuário, se houver
        DataType tgtType = src.getDataType() != null ? cloneDataType(src.getDataType()) : new DataType("VARCHAR");
        // A missing, null or blank choice keeps the source type name. A column with no data type
        // starts as a bare VARCHAR with no length, precision or scale.
        String chosenTypeName = typeChoice.get(src);
        // Example: a source INT with length 11 and the chosen name BIGINT becomes BIGINT with
        // length 11. Only the name is replaced; length, precision, scale, unsigned and array come
        // from the clone.
        if (chosenTypeName != null && !chosenTypeName.isBlank()) {
            tgtType.setTypeName(chosenTypeName);
        }
        tgt.setDataType(tgtType);

        // auto-incremento: aplica o mecanismo escolhido (ou deixa as flags limpas)
        AutoIncrementMechanism mechanism = mechanismChoice.getOrDefault(src, AutoIncrementMechanism.NONE);
        // A column with no entry in the map gets NONE, which reaches the empty default branch and
        // leaves all four flags cleared.
        applyAutoIncrementMechanism(tgt, mechanism, targetSchema, tableName, targetDialect);
        return tgt;
    }

    /**
     * Configura as flags de auto-incremento da coluna-alvo conforme o mecanismo
     * escolhido. {@link AutoIncrementMechanism#SEQUENCE_OBJECT} e
     * {@link AutoIncrementMechanism#SEQUENCE_PLUS_TRIGGER} criam uma
     * {@link Sequence} implícita no schema-alvo; a primeira a referencia no DEFAULT,
     * a segunda num {@link Trigger} BEFORE INSERT da tabela.
     */
    private static void applyAutoIncrementMechanism(Column column,
                                                    AutoIncrementMechanism mechanism,
                                                    Schema targetSchema,
                                                    String tableName,
                                                    AnsiSqlDialect targetDialect) {
        // sempre começa limpo
        column.setAutoIncrement(false);
        // The target column never copies these flags from the source, so after this reset only the
        // chosen mechanism decides them.
        column.setGeneratedAlways(false);
        column.setIdentitySeed(null);
        column.setIdentityIncrement(null);

        switch (mechanism) {
            case AUTO_INCREMENT_COLUMN -> column.setAutoIncrement(true);
            // Identity columns get a fixed seed of 1 and increment of 1, whatever identity
            // settings the source column had.
            case IDENTITY_COLUMN -> {
                column.setAutoIncrement(true);
                column.setIdentitySeed(1L);
                column.setIdentityIncrement(1L);
            }
            // This is the only case that sets generatedAlways. The by-default identity below
            // differs from it only by leaving that flag false.
            case GENERATED_ALWAYS_IDENTITY -> {
                column.setAutoIncrement(true);
                column.setGeneratedAlways(true);
            }
            case GENERATED_BY_DEFAULT_IDENTITY -> column.setAutoIncrement(true);
            // Both sequence mechanisms set no flag, only a sequence read in the target's syntax:
            // by a DEFAULT, or by a BEFORE INSERT trigger that fills the column.
            case SEQUENCE_OBJECT, SEQUENCE_PLUS_TRIGGER -> {
                // With a null schema, neither a sequence nor a new default is created, so the
                // column keeps the default copied in migrateColumn. apply always passes the
                // current schema.
                if (targetSchema != null) {
                    // Example: table "Orders", column "Id" give "seq_orders_id" and, on
                    // PostgreSQL, DEFAULT nextval('seq_orders_id'), replacing any default copied
                    // from the source; the name carries no schema.
                    Sequence seq = new Sequence(("seq_" + tableName + "_" + column.getName()).toLowerCase());
                    // The owner fields record the table and column names exactly as given, while
                    // the sequence name itself is lower-cased.
                    seq.setOwnedByTable(tableName);
                    seq.setOwnedByColumn(column.getName());
                    targetSchema.addSequence(seq);
                    // Built once here, so the trigger body and the DEFAULT use the same
                    // expression.
                    String nextValue = targetDialect.nextValueExpression(seq.getName());
                    if (mechanism == AutoIncrementMechanism.SEQUENCE_PLUS_TRIGGER) {
                        // The trigger (PL/SQL, as only Oracle offers this mechanism) replaces the
                        // DEFAULT.
                        column.setDefaultValue(null);
                        // If the table were not yet in the schema, no trigger would be added and
                        // the column would keep neither default nor trigger. Example: table
                        // "Orders", column "Id" yield trigger "trg_orders_id", which selects the
                        // next value into the dialect-quoted :NEW column from dual.
                        targetSchema.getTable(tableName).ifPresent(t -> t.addTrigger(
                                new Trigger(("trg_" + tableName + "_" + column.getName()).toLowerCase())
                                        .setTiming(TriggerTiming.BEFORE).addEvent(TriggerEvent.INSERT)
                                        .setBody("BEGIN\n  SELECT " + nextValue + " INTO :NEW."
                                                + targetDialect.quoteIdentifier(column.getName())
                                                + " FROM dual;\nEND")));
                    } else {
                        column.setDefaultValue(nextValue);
                    }
                }
            }
            // NONE, and any mechanism not listed above, leaves the column with the cleared flags.
            default -> { }
        }
    }

    /** Cópia profunda de um tipo de dados (para não compartilhar a instância entre modelos). */
    private static DataType cloneDataType(DataType src) {
        // Every field is set on a new object, so changing the result, as migrateColumn does with
        // setTypeName, leaves the source type untouched.
        DataType dt = new DataType(src.getTypeName());
        dt.setLength(src.getLength());
        dt.setPrecision(src.getPrecision());
        dt.setScale(src.getScale());
        dt.setUnsigned(src.isUnsigned());
        dt.setArray(src.isArray());
        return dt;
    }

    // ---------------------------------------------------------------------
    // Cópia de objetos
    // ---------------------------------------------------------------------

    private static Index migrateIndex(Index src, AnsiSqlDialect targetDialect) {
        // Example: a source index whose type the target dialect rejects, or which has no type at
        // all, comes out as BTREE with the same name, uniqueness, columns and filter.
        Index tgt = new Index(src.getName());
        tgt.setUnique(src.isUnique());
        // mantém o tipo de índice se o dialeto-alvo o suporta; senão cai para BTREE
        tgt.setIndexType(src.getIndexType() != null && targetDialect.supportsIndexType(src.getIndexType())
                ? src.getIndexType() : IndexType.BTREE);
        tgt.setFilterExpression(src.getFilterExpression());
        for (IndexColumn ic : src.getColumns()) {
            // Each index column is rebuilt with its name, position and order, plus any expression,
            // so expression-based entries survive the copy.
            IndexColumn copy = new IndexColumn(ic.getColumnName(), ic.getPosition(), ic.getOrder());
            copy.setExpression(ic.getExpression());
            tgt.addColumn(copy);
        }
        // Included columns are copied by name only and are not checked against the target table's
        // columns.
        for (String inc : src.getIncludedColumns()) {
            tgt.addIncludedColumn(inc);
        }
        return tgt;
    }

    /**
     * Subtypes are tested in this order, and the first match decides how the copy is built. Each
     * copy keeps its constraint name and column list.
     */
    private static Constraint<?> migrateConstraint(Constraint<?> src) {
        if (src instanceof PrimaryKeyConstraint pk) {
            PrimaryKeyConstraint copy = new PrimaryKeyConstraint(pk.getName());
            pk.getColumns().forEach(copy::addColumn);
            return copy;
        }
        if (src instanceof UniqueConstraint u) {
            UniqueConstraint copy = new UniqueConstraint(u.getName());
            u.getColumns().forEach(copy::addColumn);
            return copy;
        }
        // The referenced schema, table and columns are copied as names from the source and are not
        // looked up in the target model.
        if (src instanceof ForeignKeyConstraint fk) {
            ForeignKeyConstraint copy = new ForeignKeyConstraint(fk.getName());
            fk.getColumns().forEach(copy::addColumn);
            copy.setReferencedSchema(fk.getReferencedSchema());
            copy.setReferencedTable(fk.getReferencedTable());
            fk.getReferencedColumns().forEach(copy::addReferencedColumn);
            copy.setOnDelete(fk.getOnDelete());
            copy.setOnUpdate(fk.getOnUpdate());
            return copy;
        }
        // The check expression text is copied verbatim, with no translation to the target dialect.
        if (src instanceof CheckConstraint chk) {
            return new CheckConstraint(chk.getName(), chk.getExpression());
        }
        // Reached only for a constraint that is none of the four handled subtypes; the class name
        // is included to identify it.
        throw new IllegalArgumentException("Tipo de constraint nao suportado: " + src.getClass());
    }

    /**
     * View columns keep only their name, cloned type and nullability. Type decisions from the plan
     * are not applied to them, and the definition text is copied verbatim.
     */
    private static View migrateView(View src) {
        View tgt = new View(src.getName());
        tgt.setComment(src.getComment());
        tgt.setDefinition(src.getDefinition());
        tgt.setMaterialized(src.isMaterialized());
        tgt.setUpdatable(src.isUpdatable());
        tgt.setCheckOption(src.getCheckOption());
        for (Column c : src.getColumns()) {
            Column copy = new Column(c.getName(), c.getDataType() != null ? cloneDataType(c.getDataType()) : null);
            copy.setNullable(c.isNullable());
            tgt.addColumn(copy);
        }
        return tgt;
    }

    /**
     * Copies every sequence setting field by field. The ownership fields keep the source table and
     * column names, which the target reuses for its own tables and columns.
     */
    private static Sequence migrateSequence(Sequence src) {
        Sequence tgt = new Sequence(src.getName());
        tgt.setDataType(src.getDataType());
        tgt.setStartValue(src.getStartValue());
        tgt.setIncrementBy(src.getIncrementBy());
        tgt.setMinValue(src.getMinValue());
        tgt.setMaxValue(src.getMaxValue());
        tgt.setCacheSize(src.getCacheSize());
        tgt.setCycle(src.isCycle());
        tgt.setOwnedByTable(src.getOwnedByTable());
        tgt.setOwnedByColumn(src.getOwnedByColumn());
        return tgt;
    }

    /**
     * Shared by procedures and functions: copies the common routine fields and rebuilds every
     * parameter. The body and language text are copied verbatim, with no translation to the target
     * dialect.
     */
    private static void copyRoutine(Routine<?> src, Routine<?> tgt) {
        tgt.setComment(src.getComment());
        tgt.setLanguage(src.getLanguage());
        tgt.setBody(src.getBody());
        tgt.setDeterministic(src.isDeterministic());
        tgt.setSecurityType(src.getSecurityType());
        for (Parameter p : src.getParameters()) {
            Parameter copy =
                    new Parameter(p.getName(),
                            p.getDataType() != null ? cloneDataType(p.getDataType()) : null, p.getMode());
            // Parameter defaults are copied as given, along with name and mode; the parameter type
            // is cloned so the two models share no DataType.
            copy.setDefaultValue(p.getDefaultValue());
            tgt.addParameter(copy);
        }
    }
}
