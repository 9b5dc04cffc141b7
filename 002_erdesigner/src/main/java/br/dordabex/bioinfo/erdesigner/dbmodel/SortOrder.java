package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Ordem de classificação de uma coluna dentro de um índice.
 */
public enum SortOrder {
    /**
     * Columns of indexes created by RelationshipBuilder always use ASC.
     */
    ASC,
    DESC
}
