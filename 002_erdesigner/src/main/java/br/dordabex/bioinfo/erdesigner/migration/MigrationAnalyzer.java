/*
 * Builds a migration plan from a source database model to a target vendor by visiting every column
 * of every table in every schema once. For each column it records a type decision and, when the
 * column auto-increments, an auto-increment decision. Each decision says whether the target
 * dialect supports the source construct and, when it does not, suggests a replacement from the
 * target dialect. Both dialects are looked up once per call and passed down, and the class keeps
 * no state, so calls are independent.
 */
package br.dordabex.bioinfo.erdesigner.migration;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.sql.AnsiSqlDialect;
import br.dordabex.bioinfo.erdesigner.sql.AutoIncrementMechanism;
import br.dordabex.bioinfo.erdesigner.sql.DataTypeCategory;
import br.dordabex.bioinfo.erdesigner.sql.SqlDialectFactory;

/**
 * Walks a source {@link DatabaseModel} once and builds a {@link MigrationPlan} for a target vendor. The
 * vendor-specific knowledge comes from the SQL dialects, so the analyser stays generic.
 */
public final class MigrationAnalyzer {

    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private MigrationAnalyzer() {
    }

    /**
     * Analyse every column of every table in the source model.
     *
     * @param source the loaded source model (its {@code vendor} field is the source vendor)
     * @param targetVendor the vendor to migrate to
     */
    public static MigrationPlan analyze(final DatabaseModel source, final DatabaseVendor targetVendor) {
        // Decisions are appended in schema, table and column order, with the type decision before
        // the auto-increment decision for each column.
        final MigrationPlan plan = new MigrationPlan(source, targetVendor);
        final AnsiSqlDialect sourceDialect = SqlDialectFactory.forVendor(source.getVendor());
        final AnsiSqlDialect targetDialect = SqlDialectFactory.forVendor(targetVendor);
        for (final Schema schema : source.getSchemas()) {
            for (final Table table : schema.getTables()) {
                for (final Column column : table.getColumns()) {
                    analyzeType(plan, sourceDialect, targetDialect, table, column);
                    // The source vendor is taken from the model, the same vendor that selected
                    // sourceDialect.
                    analyzeAutoIncrement(plan, targetDialect, table, column, source.getVendor());
                }
            }
        }
        return plan;
    }

    private static void analyzeType(
            final MigrationPlan plan,
            final AnsiSqlDialect sourceDialect,
            final AnsiSqlDialect targetDialect,
            final Table table,
            final Column column) {
        // A column with no data type or no type name gets no type decision, so the plan can hold
        // fewer type decisions than there are columns.
        if (column.getDataType() == null || column.getDataType().getTypeName() == null) {
            return;
        }
        final String typeName = column.getDataType().getTypeName();
        final boolean directlySupported = targetDialect.supportsTypeName(typeName);
        String suggestion = typeName;
        // When the target lacks the name, the source dialect sorts it into a category and the
        // target's default name for that category is suggested. When the target has it, the
        // suggestion is the unchanged name and no decision is flagged.
        if (!directlySupported) {
            final DataTypeCategory category = sourceDialect.categoryOf(typeName);
            suggestion = targetDialect.defaultTypeNameFor(category);
        }
        plan.getTypeDecisions().add(new MigrationDecision(table, column, typeName, !directlySupported, suggestion));
    }

    private static void analyzeAutoIncrement(
            final MigrationPlan plan,
            final AnsiSqlDialect targetDialect,
            final Table table,
            final Column column,
            final DatabaseVendor sourceVendor) {
        final AutoIncrementMechanism sourceMechanism = detectMechanism(column, sourceVendor);
        // Columns without auto-increment get no decision, so this list is at most as long as the
        // list of columns.
        if (sourceMechanism == AutoIncrementMechanism.NONE) {
            return;
        }
        // Follows the same pattern as types: a supported mechanism is kept, and otherwise the
        // target's default is suggested and the decision is flagged.
        final boolean directlySupported = targetDialect.supportsAutoIncrementMechanism(sourceMechanism);
        final AutoIncrementMechanism suggestion = directlySupported
                ? sourceMechanism
                : targetDialect.defaultAutoIncrementMechanism();
        plan.getAutoIncrementDecisions().add(
                new AutoIncrementDecision(table, column, sourceMechanism, !directlySupported, suggestion));
    }

    /**
     * Maps a {@link Column}'s generated-always and auto-increment flags to an {@link AutoIncrementMechanism},
     * depending on the source vendor.
     */
    public static AutoIncrementMechanism detectMechanism(final Column column, final DatabaseVendor sourceVendor) {
        // The generated-always flag wins over the auto-increment flag and gives the same mechanism
        // for every vendor.
        if (column.isGeneratedAlways()) {
            return AutoIncrementMechanism.GENERATED_ALWAYS_IDENTITY;
        }
        if (column.isAutoIncrement()) {
            // Only the vendor chooses among the auto-increment forms; a MySQL source and any
            // vendor not listed both give AUTO_INCREMENT_COLUMN.
            switch (sourceVendor) {
                case POSTGRESQL:
                case DB2:
                case ORACLE:
                case H2:
                    return AutoIncrementMechanism.GENERATED_BY_DEFAULT_IDENTITY;
                case MSSQL:
                case SYBASE:
                    return AutoIncrementMechanism.IDENTITY_COLUMN;
                case MYSQL:
                    return AutoIncrementMechanism.AUTO_INCREMENT_COLUMN;
                default:
                    return AutoIncrementMechanism.AUTO_INCREMENT_COLUMN;
            }
        }
        return AutoIncrementMechanism.NONE;
    }

}
