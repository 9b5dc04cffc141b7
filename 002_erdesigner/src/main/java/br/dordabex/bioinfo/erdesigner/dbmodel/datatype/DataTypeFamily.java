/*
 * Abstract type kinds that providers key their mappings by and that each definition carries; the
 * declaration order sets the iteration order of EnumMaps built on it.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

public enum DataTypeFamily {
    TINYINT,
    SMALLINT,
    INTEGER,
    BIGINT,
    DECIMAL,
    NUMERIC,
    REAL,
    FLOAT,
    DOUBLE,

    CHAR,
    VARCHAR,
    NCHAR,
    NVARCHAR,
    TEXT,

    DATE,
    TIME,
    TIMESTAMP,

    BOOLEAN,

    BINARY,
    VARBINARY,
    BLOB,
    CLOB,

    JSON,
    JSONB,
    XML,
    UUID,

    ARRAY,
    GEOMETRY,
    GEOGRAPHY,
    OTHER
}
