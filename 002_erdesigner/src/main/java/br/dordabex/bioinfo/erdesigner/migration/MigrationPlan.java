package br.dordabex.bioinfo.erdesigner.migration;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;

import java.util.ArrayList;
import java.util.List;

/**
 * Plano de migração: as decisões de tipo e de auto-incremento associadas ao modelo
 * de origem e ao dialeto de destino. A
 * {@link br.dordabex.bioinfo.erdesigner.migration.MigrationEngine} consome um plano
 * totalmente resolvido para transformar o modelo.
 */
public class MigrationPlan {

    private final DatabaseModel sourceDatabase;
    private final DatabaseVendor targetVendor;
    private final List<MigrationDecision> typeDecisions = new ArrayList<>();
    private final List<AutoIncrementDecision> autoIncrementDecisions = new ArrayList<>();

    /**
     * Neither argument is checked or copied; the plan refers to the caller's model.
     */
    public MigrationPlan(DatabaseModel sourceDatabase, DatabaseVendor targetVendor) {
        this.sourceDatabase = sourceDatabase;
        this.targetVendor = targetVendor;
    }

    public DatabaseModel getSourceDatabase() {
        return sourceDatabase;
    }

    public DatabaseVendor getTargetVendor() {
        return targetVendor;
    }

    /**
     * Returns the live list; decisions are added through it, and later changes affect isComplete
     * and apply.
     */
    public List<MigrationDecision> getTypeDecisions() {
        return typeDecisions;
    }

    public List<AutoIncrementDecision> getAutoIncrementDecisions() {
        return autoIncrementDecisions;
    }

    /** {@code true} quando todas as decisões pendentes receberam escolha. */
    public boolean isComplete() {
        // Decisions that need no choice never block, even with nothing chosen; a blank type name
        // counts as unresolved. A plan with no decisions is complete.
        for (MigrationDecision d : typeDecisions) {
            if (d.isNeedsDecision() && (d.getChosenTypeName() == null || d.getChosenTypeName().isBlank())) {
                return false;
            }
        }
        for (AutoIncrementDecision d : autoIncrementDecisions) {
            if (d.isNeedsDecision() && d.getChosenMechanism() == null) {
                return false;
            }
        }
        return true;
    }

    /** Número de decisões ainda não resolvidas. */
    public long countPendingDecisions() {
        // Must keep the same criteria as isComplete, so apply passes exactly when this is 0.
        // Example: two open type decisions plus one without a mechanism give 3.
        long pending = typeDecisions.stream()
                .filter(d -> d.isNeedsDecision() && (d.getChosenTypeName() == null || d.getChosenTypeName().isBlank()))
                .count();
        pending += autoIncrementDecisions.stream()
                .filter(d -> d.isNeedsDecision() && d.getChosenMechanism() == null)
                .count();
        return pending;
    }
}
