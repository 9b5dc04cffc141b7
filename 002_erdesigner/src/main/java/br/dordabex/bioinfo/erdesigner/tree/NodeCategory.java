package br.dordabex.bioinfo.erdesigner.tree;

/**
 * Categorias de seções utilizadas como nós intermediários na árvore
 * Database Explorer-like.
 *
 * <p>Cada {@link ModelTreeNode} pai (Schema, Table, View, ...) agrupa
 * seus filhos por uma {@code NodeCategory}: em vez de listar colunas,
 * constraints e índices todos juntos sob a tabela, a árvore
 * os organiza em seções ({@code Colunas} (50) {@code Constraints} (5)...).
 */
public enum NodeCategory {

    /** Seção de tabelas dentro de um schema. */
    TABLES("Tabelas"),

    /** Seção de views dentro de um schema. */
    VIEWS("Views"),

    /** Seção de sequences. */
    SEQUENCES("Sequences"),

    /** Seção de stored procedures. */
    PROCEDURES("Procedures"),

    /** Seção de functions. */
    FUNCTIONS("Functions"),

    /** Seção de colunas de uma Table ou View. */
    COLUMNS("Colunas"),

    /** Seção de índices de uma Table. */
    INDEXES("Índices"),

    /** Seção de constraints de uma Table. */
    CONSTRAINTS("Constraints");

    /** Rótulo amigável mostrado na árvore. */
    private final String label;

    /**
     * The label only feeds CategoryNode's text, and identity uses the enum constant, so changing a
     * label does not affect preserved expansion. COLUMNS is shared by tables and views, and the
     * owner in the key keeps them apart.
     */
    NodeCategory(final String label) {
        this.label = label;
    }

    /** @return rótulo amigável da categoria. */
    public String getLabel() {
        return this.label;
    }
}
