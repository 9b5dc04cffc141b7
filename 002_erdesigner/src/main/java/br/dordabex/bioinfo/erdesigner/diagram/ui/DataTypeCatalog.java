/*
 * Supplies sorted arrays of SQL type names, one generic list plus a hand-written list per database
 * vendor. Every call returns a freshly built or cloned array, so callers may sort, edit or keep
 * the result without affecting later calls. Vendors without a case of their own fall back to the
 * generic list. Some names in these lists, such as VARCHAR2, NVARCHAR2 and RAW, are in
 * ColumnTableModel's LENGTH_CAPABLE_TYPES, while others such as TEXT or UNIVARCHAR are not, which
 * decides whether picking them keeps a column's length.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;

import java.util.Arrays;

/**
 * Catálogo de nomes de tipos de dados SQL: uma lista comum e listas
 * específicas por fornecedor de banco de dados.
 */
public final class DataTypeCatalog {

    private DataTypeCatalog() {}

    /**
     * Kept in grouped order and never handed out directly; commonTypeNames returns a sorted clone.
     */
    private static final String[] COMMON_TYPES = {
        // Numéricos
        "INTEGER", "BIGINT", "SMALLINT", "TINYINT",
        "NUMERIC", "DECIMAL", "FLOAT", "REAL", "DOUBLE",
        // Strings
        "VARCHAR", "CHAR", "TEXT", "CLOB", "NVARCHAR", "NCHAR",
        // Datas
        "DATE", "TIME", "TIMESTAMP", "DATETIME", "DATETIME2",
        // Booleano
        "BOOLEAN", "BIT",
        // Binários
        "BLOB", "BYTEA", "VARBINARY", "IMAGE",
        // Outros comuns
        "UUID", "UNIQUEIDENTIFIER", "JSON", "JSONB", "XML",
        "SERIAL", "BIGSERIAL"
    };

    /** Retorna uma cópia ordenada do catálogo. */
    public static String[] commonTypeNames() {
        // The clone shields the shared static array from both the sort and callers.
        String[] sorted = COMMON_TYPES.clone();
        Arrays.sort(sorted);
        return sorted;
    }

    /**
     * Takes the vendor from the model. A null model, or a null vendor in the switch, throws
     * NullPointerException.
     */
    public static String[] commonTypeNames(DatabaseModel dbModel)
    {
        // Each case declares a local array that is created anew on every call, so sorting it in
        // place and returning it gives the caller its own copy.
        switch (dbModel.getVendor())
        {
            case H2:
                // Multi-word names such as "TIMESTAMP WITH TIME ZONE" are single entries, stored
                // exactly as a type name would be.
                final String[] H2_TYPES = {
                        // Caractere
                        "CHARACTER", "CHAR", "CHARACTER VARYING", "NATIONAL CHARACTER",
                        "NATIONAL CHAR", "NCHAR", "CHARACTER LARGE OBJECT", "VARCHAR",
                        "VARCHAR_IGNORECASE", "CLOB", "NCLOB",
                        // Binário
                        "BINARY", "BINARY VARYING", "BINARY LARGE OBJECT",
                        // Numéricos
                        "TINYINT", "SMALLINT", "INTEGER", "BIGINT", "NUMERIC", "REAL",
                        "DOUBLE PRECISION", "DECFLOAT",
                        // Booleano
                        "BOOLEAN",
                        // Datas/Horas
                        "DATE", "TIME", "TIMESTAMP", "TIME WITH TIME ZONE",
                        "TIMESTAMP WITH TIME ZONE", "INTERVAL",
                        // Outros
                        "JAVA_OBJECT", "ENUM", "GEOMETRY", "JSON", "UUID", "ARRAY", "ROW"
                };

                // Strings sort by character code, so a shorter prefix comes first and a space
                // sorts before letters: CHAR, then CHARACTER, then CHARACTER LARGE OBJECT. VARCHAR
                // also precedes VARCHAR_IGNORECASE.
                Arrays.sort(H2_TYPES);
                return H2_TYPES;

            case MSSQL:
                // Lists INT but not INTEGER. CHAR, VARCHAR, NCHAR, NVARCHAR, BINARY and VARBINARY
                // keep their length when chosen in the column table.
                final String[] MSSQL_TYPES = {
                        // Numéricos
                        "BIGINT", "INT", "SMALLINT", "TINYINT", "BIT",
                        "DECIMAL", "NUMERIC", "MONEY", "SMALLMONEY", "FLOAT", "REAL",
                        // Datas/Horas
                        "DATETIME2", "DATETIMEOFFSET", "DATE", "TIME",
                        "SMALLDATETIME", "DATETIME",
                        // Texto/Binário
                        "CHAR", "VARCHAR", "NCHAR", "NVARCHAR",
                        "BINARY", "VARBINARY", "UNIQUEIDENTIFIER", "XML", "HIERARCHYID", "GEOMETRY",
                        // Legados
                        "TIMESTAMP"
                };

                Arrays.sort(MSSQL_TYPES);
                return MSSQL_TYPES;

            case ORACLE:
                // Has VARCHAR2 and NVARCHAR2 but no plain VARCHAR; both are length-capable in
                // ColumnTableModel, as is RAW.
                final String[] Oracle_TYPES = {
                    "NUMBER", "BINARY_FLOAT", "BINARY_DOUBLE", "INT", "INTEGER", "FLOAT",
                        // Datas
                        "DATE", "TIMESTAMP",
                        "TIMESTAMP WITH TIME ZONE",
                        // String
                        "VARCHAR2", "CHAR", "CLOB",
                    // Unicode
                    "NCHAR", "NVARCHAR2",
                    // Binário
                    "RAW", "BLOB"
                };

                Arrays.sort(Oracle_TYPES);
                return Oracle_TYPES;

            case MYSQL:

                // Choosing TEXT, TINYTEXT, MEDIUMTEXT or LONGTEXT clears a column's length, while
                // CHAR, VARCHAR, BINARY and VARBINARY keep it.
                final String[] MySQL_TYPES = {
                        "INT", "TINYINT", "SMALLINT", "MEDIUMINT", "BIGINT",
                        "DECIMAL", "FLOAT", "DOUBLE", "BIT",
                        // Datas
                        "DATE", "TIME", "DATETIME", "TIMESTAMP", "YEAR",
                        // String
                        "CHAR",
                        "VARCHAR", "TEXT", "TINYTEXT", "MEDIUMTEXT", "LONGTEXT",
                        // Binário / enum / set
                        "BINARY", "VARBINARY", "BLOB", "ENUM", "SET",
                        // Geométricos (Spatial)
                        "GEOMETRY", "POINT", "LINESTRING", "POLYGON",
                        // JSON
                        "JSON"
                };

                Arrays.sort(MySQL_TYPES);
                return MySQL_TYPES;

            case SYBASE:
                // UNICHAR and UNIVARCHAR are not in LENGTH_CAPABLE_TYPES, so switching a column to
                // them clears its length.
                final String[] SYBASE_TYPES = {
                        // Inteiros
                        "BIGINT", "INT", "SMALLINT", "TINYINT",
                        "UNSIGNED BIGINT", "UNSIGNED INT", "UNSIGNED SMALLINT", "UNSIGNED TINYINT",
                        // Numéricos com precisão
                        "DECIMAL", "NUMERIC", "IDENTITY",
                        // Aproximados
                        "FLOAT", "REAL", "MONEY", "SMALLMONEY",
                        // Binário
                        "BINARY", "VARBINARY",
                        // Datas
                        "DATETIME", "SMALLDATETIME", "DATE", "TIME", "TIMESTAMP",
                        "BIGDATETIME", "BIGTIME",
                        // Texto
                        "CHAR", "VARCHAR", "TEXT", "UNICHAR", "UNIVARCHAR", "UNITEXT"
                };

                Arrays.sort(SYBASE_TYPES);
                return SYBASE_TYPES;

            case POSTGRESQL:

                // Lists aliases side by side, such as INT and INTEGER or BOOL and BOOLEAN; after
                // sorting they stay next to each other, as in INT, INTEGER, INTERVAL.
                final String [] Postgres_TYPES = {
                        // Inteiros
                        "INTEGER", "INT", "BIGINT",
                        "SMALLINT",
                        // Decimais
                        "NUMERIC", "DECIMAL", "REAL", "FLOAT", "DOUBLE",
                        // Seriais
                        "SMALLSERIAL", "SERIAL", "BIGSERIAL",
                        // Datas/Horas
                        "DATE", "TIME", "TIMETZ", "TIMESTAMP", "TIMESTAMPTZ", "INTERVAL",
                        // Booleano
                        "BOOLEAN", "BOOL",
                        // String / Binário / JSON / Outros
                        "CHAR", "VARCHAR", "TEXT", "BYTEA",
                        "JSONB", "JSON", "XML", "UUID"
                };

                Arrays.sort(Postgres_TYPES);
                return Postgres_TYPES;

            case DB2:

                // GRAPHIC and VARGRAPHIC are not length-capable in ColumnTableModel, so choosing
                // them clears a column's length.
                final String [] DB2_TYPES = {
                        // Numéricos / decimal
                        "SMALLINT", "INTEGER", "BIGINT", "DECIMAL", "REAL", "DECFLOAT", "DOUBLE",
                        // Data/hora
                        "DATE", "TIME", "TIMESTAMP",
                        // Booleano
                        "BOOLEAN",
                        // Caractere
                        "CHAR", "VARCHAR",
                        // Large objects
                        "CLOB", "GRAPHIC", "VARGRAPHIC", "DBCLOB",
                        // Binário
                        "BINARY", "VARBINARY", "BLOB",
                        // Outros
                        "XML", "ROWID"
                };

                Arrays.sort(DB2_TYPES);
                return DB2_TYPES;

            default:
                // Any vendor not handled above gets the sorted generic list.
                return commonTypeNames();
        }

    }
}
