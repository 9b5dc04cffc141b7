/*
 * Holds one column's data-type outcome: the source type name, whether the target dialect lacks it,
 * and the suggested and chosen target names. MigrationAnalyzer creates one for each column that
 * has a type name, and when the target supports that name the suggestion equals it. Only the
 * chosen name can change after construction.
 */
package br.dordabex.bioinfo.erdesigner.migration;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;

/**
 * The decision for one column's data-type. {@link #chosenTypeName} starts as {@link #suggestedTypeName} and can be
 * overridden.
 */
public class MigrationDecision {

    private final Table sourceTable;
    private final Column sourceColumn;
    private final String sourceTypeName;
    /** True when the target dialect does not support the source type name directly. */
    private final boolean needsDecision;
    /**
     * Either the source name itself or the target dialect's default name for the category of the
     * source type.
     */
    private final String suggestedTypeName;
    private String chosenTypeName;

    public MigrationDecision(
            final Table sourceTable,
            final Column sourceColumn,
            final String sourceTypeName,
            final boolean needsDecision,
            final String suggestedTypeName) {
        this.sourceTable = sourceTable;
        this.sourceColumn = sourceColumn;
        this.sourceTypeName = sourceTypeName;
        this.needsDecision = needsDecision;
        this.suggestedTypeName = suggestedTypeName;
        this.chosenTypeName = suggestedTypeName;
    }

    public Table getSourceTable() {
        return sourceTable;
    }

    public Column getSourceColumn() {
        return sourceColumn;
    }

    public String getSourceTypeName() {
        return sourceTypeName;
    }

    public boolean isNeedsDecision() {
        return needsDecision;
    }

    public String getSuggestedTypeName() {
        return suggestedTypeName;
    }

    public String getChosenTypeName() {
        return chosenTypeName;
    }

    /**
     * No check is made, so null or any text replaces the current choice.
     */
    public void setChosenTypeName(String chosenTypeName) {
        this.chosenTypeName = chosenTypeName;
    }

}
