/*
 * Holds one column's auto-increment outcome: the mechanism found in the source, whether the target
 * lacks it, the mechanism suggested for the target, and the one finally chosen. MigrationAnalyzer
 * creates it and adds it to the plan only for columns whose mechanism is not NONE. The chosen
 * mechanism starts as the suggestion and is the only field that can change afterwards.
 */
package br.dordabex.bioinfo.erdesigner.migration;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.sql.AutoIncrementMechanism;

/**
 * The decision for one column's auto-increment construct, counterpart of {@link MigrationDecision} for data types.
 */
public class AutoIncrementDecision {

    private final Table sourceTable;
    private final Column sourceColumn;
    private final AutoIncrementMechanism sourceMechanism;
    /**
     * True when the target dialect does not support sourceMechanism; in that case the suggestion
     * is the target's default mechanism rather than the source one.
     */
    private final boolean needsDecision;
    private final AutoIncrementMechanism suggestedMechanism;
    private AutoIncrementMechanism chosenMechanism;

    public AutoIncrementDecision(
            final Table sourceTable,
            final Column sourceColumn,
            final AutoIncrementMechanism sourceMechanism,
            final boolean needsDecision,
            final AutoIncrementMechanism suggestedMechanism) {
        this.sourceTable = sourceTable;
        this.sourceColumn = sourceColumn;
        this.sourceMechanism = sourceMechanism;
        this.needsDecision = needsDecision;
        this.suggestedMechanism = suggestedMechanism;
        this.chosenMechanism = suggestedMechanism;
    }

    public Table getSourceTable() {
        return sourceTable;
    }

    public Column getSourceColumn() {
        return sourceColumn;
    }

    public AutoIncrementMechanism getSourceMechanism() {
        return sourceMechanism;
    }

    public boolean isNeedsDecision() {
        return needsDecision;
    }

    public AutoIncrementMechanism getSuggestedMechanism() {
        return suggestedMechanism;
    }

    public AutoIncrementMechanism getChosenMechanism() {
        return chosenMechanism;
    }

    /**
     * No check is made, so any value, null included, replaces the current choice.
     */
    public void setChosenMechanism(AutoIncrementMechanism chosenMechanism) {
        this.chosenMechanism = chosenMechanism;
    }

}
