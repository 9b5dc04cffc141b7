package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.Table;

/**
 * Nó que representa uma tabela. Os filhos (colunas, índices e constraints)
 * são agrupados em sub-seções via {@link CategoryNode}, reproduzindo a
 * organização do Database Explorer.
 */
public class TableNode extends ModelTreeNode<TableNode> {

    /** Tabela representada por este nó. */
    private final Table table;

    public TableNode(final Table table) {
        // The suffix is only in the label. The key is still the Table object, so expansion and
        // selection are unaffected when a table becomes temporary.
        super(table.getName() + (table.isTemporary() ? " (temporária)" : ""));
        this.table = table;
    }

    /** @return a tabela representada por este nó. */
    public Table getTable() {
        return this.table;
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject() {
        return this.table;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        return this.table;
    }

    /** Tabelas nunca são folhas — filhos são categorias (Columns, Indexes, Constraints). */
    @Override
    protected boolean isLeafType() {
        return false;
    }
}
