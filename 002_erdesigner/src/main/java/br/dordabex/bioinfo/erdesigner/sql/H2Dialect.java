/*
 * Adapts the ANSI base dialect to the embedded H2 database. It names H2 types for the generic type
 * requests, sorts H2 type names into categories, and lists the index kinds and auto-increment
 * mechanisms H2 accepts. It also enables IF NOT EXISTS both for CREATE TABLE and for schema
 * creation. binaryType and routine creation are not overridden, so they come unchanged from the
 * base class. The class keeps no fields and each override builds its result fresh, so there is no
 * shared state or required call order.
 */
package br.dordabex.bioinfo.erdesigner.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexType;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Dialeto compatível com o banco embutido H2.
 */
public class H2Dialect extends AnsiSqlDialect {

    public H2Dialect() {
        // Identifies this dialect to the base class as DatabaseVendor.H2.
        super(DatabaseVendor.H2);
    }

    // ---- Tipos ----
    @Override public DataType charType(int length)     { return DataType.of("CHAR", length); }
    @Override public DataType varcharType(int length)  { return DataType.of("VARCHAR", length); }
    /**
     * Text maps to CLOB with no length, matching the CLOB entry classified as TEXT below.
     */
    @Override public DataType textType()               { return new DataType("CLOB"); }
    @Override public DataType blobType()               { return new DataType("BLOB"); }
    /**
     * UUID and JSON use H2's own type names rather than being stored in character columns, and
     * both names appear as keys in the category table.
     */
    @Override public DataType uuidType()               { return new DataType("UUID"); }
    @Override public DataType jsonType()               { return new DataType("JSON"); }

    @Override
    protected Map<String, DataTypeCategory> declareTypeCategories() {
        // Insertion order is kept by LinkedHashMap. Several names share a category: TINYINT and
        // SMALLINT both give INTEGER_SMALL, and VARCHAR_IGNORECASE joins VARCHAR under
        // STRING_VARIABLE. A category therefore does not identify a single H2 type.
        Map<String, DataTypeCategory> m = new LinkedHashMap<>();
        m.put("TINYINT",                    DataTypeCategory.INTEGER_SMALL);
        m.put("SMALLINT",                   DataTypeCategory.INTEGER_SMALL);
        m.put("INTEGER",                    DataTypeCategory.INTEGER);
        m.put("BIGINT",                     DataTypeCategory.INTEGER_BIG);
        m.put("DECIMAL",                    DataTypeCategory.DECIMAL);
        m.put("NUMERIC",                    DataTypeCategory.DECIMAL);
        m.put("REAL",                       DataTypeCategory.FLOATING);
        m.put("DOUBLE",                     DataTypeCategory.FLOATING);
        m.put("BOOLEAN",                    DataTypeCategory.BOOLEAN);
        m.put("CHAR",                       DataTypeCategory.STRING_FIXED);
        m.put("VARCHAR",                    DataTypeCategory.STRING_VARIABLE);
        m.put("VARCHAR_IGNORECASE",         DataTypeCategory.STRING_VARIABLE);
        m.put("CLOB",                       DataTypeCategory.TEXT);
        m.put("BINARY",                     DataTypeCategory.BINARY);
        m.put("VARBINARY",                  DataTypeCategory.BINARY);
        m.put("BLOB",                       DataTypeCategory.LARGE_BINARY);
        m.put("DATE",                       DataTypeCategory.DATE);
        m.put("TIME",                       DataTypeCategory.TIME);
        m.put("TIMESTAMP",                  DataTypeCategory.TIMESTAMP);
        // Keys are full type names, including this multi-word one; TIMESTAMP WITH TIME ZONE and
        // plain TIMESTAMP both classify as TIMESTAMP.
        m.put("TIMESTAMP WITH TIME ZONE",   DataTypeCategory.TIMESTAMP);
        m.put("UUID",                       DataTypeCategory.UUID);
        m.put("JSON",                       DataTypeCategory.JSON);
        // ARRAY and ENUM have no dedicated category and are grouped under OTHER.
        m.put("ARRAY",                      DataTypeCategory.OTHER);
        m.put("ENUM",                       DataTypeCategory.OTHER);
        return m;
    }

    // ---- Índices ----
    @Override
    public Set<IndexType> supportedIndexTypes() {
        // B-tree and hash indexes only; any other IndexType is absent from the returned set.
        return EnumSet.of(IndexType.BTREE, IndexType.HASH);
    }

    // ---- AUTO_INCREMENT ----
    @Override
    public Set<AutoIncrementMechanism> supportedAutoIncrementMechanisms() {
        // Both an AUTO_INCREMENT column and the two identity-column forms are offered; sequence
        // objects are not in the set.
        return EnumSet.of(
                AutoIncrementMechanism.AUTO_INCREMENT_COLUMN,
                AutoIncrementMechanism.GENERATED_ALWAYS_IDENTITY,
                AutoIncrementMechanism.GENERATED_BY_DEFAULT_IDENTITY
        );
    }

    // ---- IF NOT EXISTS ----
    @Override
    public boolean supportsIfNotExistsOnCreateTable() { return true; }

    // ---- DDL adicional ----
    @Override
    protected Optional<String> schemaCreationStatement(Schema schema) {
        // The IF NOT EXISTS guard lets the statement run when the schema already exists, matching
        // the table-level setting above.
        return Optional.of("CREATE SCHEMA IF NOT EXISTS " + quoteIdentifier(schema.getName()));
    }
}
