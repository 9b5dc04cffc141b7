package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.Index;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexColumn;

/**
 * Nó que representa um índice de uma Table. Label resumido com nome, tipo
 * (UNIQUE/INDEX) e lista de colunas.
 */
public class IndexNode extends ModelTreeNode<IndexNode> {

    /** Índice representado por este nó. */
    private final Index index;

    public IndexNode(final Index index) {
        super(buildLabel(index));
        this.index = index;
    }

    /**
     * Example: a unique index "ux" on columns a and b gives "UNIQUE ux (a, b)". With no columns,
     * the parentheses stay empty.
     */
    private static String buildLabel(final Index index) {
        final StringBuilder sb = new StringBuilder(index.isUnique() ? "UNIQUE " : "INDEX ");
        sb.append(index.getName()).append(" (");

        for (int i = 0; i < index.getColumns().size(); i++) {
            if (i > 0) sb.append(", ");
            final IndexColumn ic = index.getColumns().get(i);
            // Entries without a column name are expression-based, so the expression is shown
            // instead.
            sb.append(ic.getColumnName() != null ? ic.getColumnName() : ic.getExpression());
        }
        return sb.append(')').toString();
    }

    /** @return o índice representado por este nó. */
    public Index getIndex() {
        return this.index;
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject() {
        return this.index;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        return this.index;
    }

    /** Índices são folhas. */
    @Override
    protected boolean isLeafType() {
        return true;
    }
}
