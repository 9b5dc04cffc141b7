package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.View;

/**
 * Nó que representa uma view. Os filhos (colunas) ficam numa seção
 * {@link CategoryNode}, como nas tabelas.
 */
public class ViewNode extends ModelTreeNode<ViewNode> {

    /** View representada por este nó. */
    private final View view;

    public ViewNode(final View view) {
        super(view.getName());
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject() {
        return this.view;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        return this.view;
    }

    /** Views nunca são folhas — o filho é a seção de colunas. */
    @Override
    protected boolean isLeafType() {
        return false;
    }
}
