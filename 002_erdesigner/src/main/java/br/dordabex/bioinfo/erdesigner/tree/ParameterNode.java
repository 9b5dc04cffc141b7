package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.Parameter;

/**
 * Nó que representa um parâmetro de uma Procedure ou Function.
 */
public class ParameterNode extends ModelTreeNode<ParameterNode> {

    /** Parâmetro representado por este nó. */
    private final Parameter parameter;

    public ParameterNode(final Parameter parameter) {
        // The label reads "mode name : type". The node is a leaf keyed by the Parameter object
        // itself, so it can be selected but never expanded.
        super(parameter.getMode() + " " + parameter.getName() + " : " + parameter.getDataType());
        this.parameter = parameter;
    }

    /** @return o parâmetro representado por este nó. */
    public Parameter getParameter() {
        return this.parameter;
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject() {
        return this.parameter;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        return this.parameter;
    }

    /** Parâmetros são folhas. */
    @Override
    protected boolean isLeafType() {
        return true;
    }
}
