package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;

/**
 * Nó que representa um Schema dentro do {@code DatabaseModel}. Agrupa os
 * filhos (tabelas, views, sequences, procedures, functions) em seções
 * intermediárias para reproduzir a organização visual do Database Explorer.
 */
public class SchemaNode extends ModelTreeNode<SchemaNode> {

    /** Schema representado por este nó. */
    private final Schema schema;

    public SchemaNode(final Schema schema) {
        // The label is just the schema name. The Schema object is also the owner in its section
        // keys, so the sections keep their expansion while the same Schema remains.
        super(schema.getName());
        this.schema = schema;
    }

    /** @return o {@link Schema} representado por este nó. */
    public Schema getSchema() {
        return this.schema;
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject() {
        return this.schema;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        return this.schema;
    }

    /** Schemas nunca são folhas — filhos lógicos de cada schema são sub-nós de seção. */
    @Override
    protected boolean isLeafType() {
        return false;
    }
}
