/*
 * Index methods across vendors, with UNKNOWN for a method that matches none of the others.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Tipo/metodo de indice.
 */
public enum IndexType {
    BTREE,
    HASH,
    CLUSTERED,
    NONCLUSTERED,
    BITMAP,
    GIN,
    GIST,
    SPGIST,
    BRIN,
    FULLTEXT,
    SPATIAL,
    XML,
    UNKNOWN
}
