package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;

/**
 * Nó que representa uma coluna de uma Table ou View. Carrega
 * referência ao objeto {@link Column} para permitir seleção no diagrama.
 */
public class ColumnNode extends ModelTreeNode<ColumnNode> {

    /** Coluna representada por este nó. */
    private final Column column;

    /** Indica se a coluna participa da PK. */
    private final boolean primaryKey;

    /** Indica se a coluna participa de alguma FK. */
    private final boolean foreignKey;

    /**
     * Identity is the Column object itself, so the same Column keeps its expansion and selection
     * across a refresh.
     */
    public ColumnNode(final Column column, final boolean primaryKey, final boolean foreignKey) {
        super(buildLabel(column, primaryKey, foreignKey));
        this.column = column;
        this.primaryKey = primaryKey;
        this.foreignKey = foreignKey;
    }

    /**
     * PK takes precedence over FK, so a column in both shows only "PK ". Example: pk true, name
     * "id", type INTEGER, not nullable gives "PK id : INTEGER NOT NULL".
     */
    private static String buildLabel(final Column c, final boolean pk, final boolean fk) {
        final StringBuilder sb = new StringBuilder();

        if (pk) sb.append("PK ");

        else if (fk) sb.append("FK ");
        sb.append(c.getName()).append(" : ").append(c.getDataType());

        if (!c.isNullable()) sb.append(" NOT NULL");

        return sb.toString();
    }

    /** @return a coluna representada por este nó. */
    public Column getColumn() {
        return this.column;
    }

    /** @return true se a coluna participa da PK da tabela. */
    public boolean isPrimaryKey() {
        return this.primaryKey;
    }

    /** @return true se a coluna participa de alguma FK. */
    public boolean isForeignKey() {
        return this.foreignKey;
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject() {
        return this.column;
    }

    /** {@inheritDoc} */
    @Override
    protected Object identityKey() {
        return this.column;
    }

    /** Colunas são sempre folhas na árvore. */
    @Override
    protected boolean isLeafType() {
        return true;
    }
}
