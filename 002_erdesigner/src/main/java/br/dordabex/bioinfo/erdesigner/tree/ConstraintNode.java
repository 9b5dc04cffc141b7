package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.CheckConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Constraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.UniqueConstraint;

/**
 * Nó que representa uma constraint de uma Table. Apresenta um label
 * legível baseado no tipo (PK, FK, UNIQUE, CHECK) e nas colunas envolvidas.
 */
public class ConstraintNode extends ModelTreeNode<ConstraintNode> {

    /** Constraint representada por este nó. */
    private final Constraint<?> constraint;

    public ConstraintNode(final Constraint<?> constraint) {
        super(buildLabel(constraint));
        this.constraint = constraint;
    }

    /**
     * Types are checked in this order. Any other Constraint subtype shows only its name.
     */
    private static String buildLabel(final Constraint<?> c) {
        if (c instanceof PrimaryKeyConstraint pk) {
            return "PK " + pk.getName() + " " + pk.getColumns();
        }
        if (c instanceof UniqueConstraint u) {
            return "UNIQUE " + u.getName() + " " + u.getColumns();
        }
        if (c instanceof ForeignKeyConstraint fk) {
            // The referenced table and its column list are concatenated with no separator between
            // them.
            return "FK " + fk.getName() + " " + fk.getColumns() + " -> " + fk.getReferencedTable() + fk.getReferencedColumns();
        }
        if (c instanceof CheckConstraint chk) {
            return "CHECK " + chk.getName() + " (" + chk.getExpression() + ")";
        }
        return c.getName();
    }

    /** @return a constraint representada por este nó. */
    public Constraint<?> getConstraint() {
        return this.constraint;
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject() {
        // The selection bridge compares this object by reference against the foreign key of each
        // diagram edge.
        return this.constraint;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        return this.constraint;
    }

    /** Constraints são folhas na árvore. */
    @Override
    protected boolean isLeafType() {
        return true;
    }
}
