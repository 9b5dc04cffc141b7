package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;

/**
 * Nó compartilhado por Procedures e Functions. O {@code kind}
 * indica se é uma "PROCEDURE" ou "FUNCTION" para mostrar no label.
 */
public class RoutineNode extends ModelTreeNode<RoutineNode> {

    /** Stored procedure ou function representada por este nó. */
    private final Routine<?> routine;

    /** Tipo lógico da rotina: {@code "PROCEDURE"} ou {@code "FUNCTION"}. */
    private final String kind;

    public RoutineNode(final Routine<?> routine, final String kind) {
        // The number in parentheses is the parameter count, not a list: FUNCTION f with two
        // parameters reads "FUNCTION f(2)". kind is taken as given from buildRoutineNode.
        super(kind + " " + routine.getName() + "(" + routine.getParameters().size() + ")");
        this.routine = routine;
        this.kind = kind;
    }

    /** @return a procedure/function representada por este nó. */
    public Routine<?> getRoutine() {
        return this.routine;
    }

    /** @return {@code "PROCEDURE"} ou {@code "FUNCTION"}. */
    public String getKind() {
        return this.kind;
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject() {
        return this.routine;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        return this.routine;
    }

    /** Rotinas podem ter parâmetros (filhos), então não são folhas. */
    @Override
    protected boolean isLeafType() {
        // The node stays non-leaf even when the routine has zero parameters.
        return false;
    }
}
