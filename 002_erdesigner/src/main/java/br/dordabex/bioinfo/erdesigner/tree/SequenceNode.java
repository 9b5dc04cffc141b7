package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.Sequence;

/**
 * Nó que representa uma sequence dentro de um schema.
 */
public class SequenceNode extends ModelTreeNode<SequenceNode> {

    /** Sequence representada por este nó. */
    private final Sequence sequence;

    public SequenceNode(final Sequence sequence) {
        // Example: a sequence "s" starting at 1 with increment 1 reads "s (START 1, INCREMENT 1)".
        super(sequence.getName() + " (START " + sequence.getStartValue() + ", INCREMENT " + sequence.getIncrementBy() + ")");
        this.sequence = sequence;
    }

    /** @return a sequence representada por este nó. */
    public Sequence getSequence() {
        return this.sequence;
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject() {
        return this.sequence;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        return this.sequence;
    }

    /** Sequences são folhas. */
    @Override
    protected boolean isLeafType() {
        return true;
    }
}
