package br.dordabex.bioinfo.erdesigner.tree;

/**
 * Nó de agrupamento de seção ("Tabelas", "Colunas", "Índices"...).
 * Não está bound a um objeto específico — a identidade é calculada
 * pelo par (objeto pai, categoria), para evitar que dois nós de
 * categorias iguais ("Colunas" da Tabela A e "Colunas" da Tabela B)
 * colidam na preservação de estado.
 */
public class CategoryNode extends ModelTreeNode<CategoryNode> {

    /** Categoria deste nó. */
    private final NodeCategory category;

    /** Chave de identidade: par (pai, categoria). */
    private final CategoryKey key;

    /**
     * The item count appears only in the label, not in the key. TABLES for a schema with 3 tables
     * reads "Tabelas (3)" and keeps its expansion when the count changes.
     */
    public CategoryNode(final Object owner, final NodeCategory category, final int itemCount) {
        super(category.getLabel() + " (" + itemCount + ")");
        this.category = category;
        this.key = new CategoryKey(owner, category);
    }

    /** @return a categoria deste nó. */
    public NodeCategory getCategory() {
        return this.category;
    }

    /** {@inheritDoc} CategoryNode não tem objeto do modelo associado. */
    @Override
    public Object getUserObject() {
        // A null user object makes the selection bridge clear the diagram when a section node is
        // selected.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        return this.key;
    }

    /** CategoryNode nunca é folha — sempre representa um grupo de filhos. */
    @Override
    protected boolean isLeafType() {
        return false;
    }

    /** Chave composta que identifica unicamente uma categoria dentro de um objeto pai. */
    private record CategoryKey(Object owner, NodeCategory category) {
    }
}
