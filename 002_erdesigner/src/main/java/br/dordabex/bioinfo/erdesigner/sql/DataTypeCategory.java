package br.dordabex.bioinfo.erdesigner.sql;

/**
 * Categoria agnóstica de tipo de dado.
 *
 * <p>É o contrato <em>portável</em> entre SGBDs: o nome nativo muda de um
 * motor para outro, mas a categoria é a mesma.</p>
 */
public enum DataTypeCategory {
    INTEGER_SMALL,
    INTEGER,
    INTEGER_BIG,
    DECIMAL,
    FLOATING,
    BOOLEAN,
    STRING_FIXED,
    STRING_VARIABLE,
    TEXT,
    BINARY,
    LARGE_BINARY,
    DATE,
    TIME,
    TIMESTAMP,
    UUID,
    JSON,
    XML,
    /**
     * categoryOf returns this for unknown or null names, and typeForCategory renders it as
     * VARCHAR.
     */
    OTHER
}
