package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * SGBD de origem/destino do modelo.
 */
public enum DatabaseVendor {
    MYSQL,
    POSTGRESQL,
    H2,
    MSSQL,
    ORACLE,
    SYBASE,
    DB2,
    /**
     * Default vendor of DatabaseModel. It covers any product not listed above.
     */
    OTHER
}
