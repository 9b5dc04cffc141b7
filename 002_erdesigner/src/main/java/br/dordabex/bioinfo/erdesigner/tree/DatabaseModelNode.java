package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;

/**
 * Nó raiz da árvore Database-Explorer-like. Corresponde ao
 * {@link DatabaseModel} único atualmente aberto na tela.
 */
public class DatabaseModelNode extends ModelTreeNode<DatabaseModelNode> {

    /** Modelo de banco associado a este nó. */
    private final DatabaseModel database;

    public DatabaseModelNode(final DatabaseModel database) {
        // The label reads "name (vendor)".
        super(database.getName() + " (" + database.getVendor() + ")");
        this.database = database;
    }

    /** @return o modelo de banco associado. */
    public DatabaseModel getDatabase() {
        return this.database;
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject() {
        return this.database;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        // refresh() rebuilds from the same DatabaseModel object, so the root's key always matches
        // and its expansion survives.
        return this.database;
    }

    /** Nó raiz nunca é folha — representa o conjunto de schemas. */
    @Override
    protected boolean isLeafType() {
        return false;
    }
}
