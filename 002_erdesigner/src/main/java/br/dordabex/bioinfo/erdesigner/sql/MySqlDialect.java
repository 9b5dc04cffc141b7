/*
 * Adapts the ANSI base dialect to MySQL. It chooses MySQL type names, sorts MySQL type names into
 * categories, lists index kinds, and allows only the AUTO_INCREMENT column mechanism. It quotes
 * identifiers with backticks, adds the column AUTO_INCREMENT suffix through identityClause,
 * creates schemas as databases, produces no text for sequences, and builds CREATE
 * FUNCTION/PROCEDURE statements. quoteIdentifier is used by both the schema and routine
 * statements, while paramList is inherited. There are no fields, so nothing is shared between
 * calls.
 */
package br.dordabex.bioinfo.erdesigner.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Function;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexType;
import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Sequence;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Dialeto para MySQL. Notas:
 *  - quoting com backticks;
 *  - {@code AUTO_INCREMENT} em coluna;
 *  - {@code CREATE SEQUENCE} não é gerado.
 */
public class MySqlDialect extends AnsiSqlDialect {

    public MySqlDialect() {
        // Identifies this dialect to the base class as DatabaseVendor.MYSQL.
        super(DatabaseVendor.MYSQL);
    }

    // ---- Tipos específicos do MySQL ----
    @Override public DataType integerType()             { return new DataType("INT"); }
    @Override public DataType floatingType()            { return new DataType("DOUBLE"); }
    @Override public DataType charType(int length)      { return DataType.of("CHAR", length); }
    @Override public DataType varcharType(int length)   { return DataType.of("VARCHAR", length); }
    @Override public DataType textType()                { return new DataType("TEXT"); }
    @Override public DataType binaryType(int length)    { return DataType.of("VARBINARY", length); }
    @Override public DataType blobType()                { return new DataType("BLOB"); }
    /**
     * UUIDs become CHAR(36) through charType, so changing charType also changes UUID columns;
     * xmlType likewise follows textType and yields TEXT.
     */
    @Override public DataType uuidType()                { return charType(36); }
    @Override public DataType jsonType()               { return new DataType("JSON"); }
    @Override public DataType xmlType()                { return textType(); }

    // ---- Categorias de tipos do MySQL ----
    @Override
    protected Map<String, DataTypeCategory> declareTypeCategories() {
        Map<String, DataTypeCategory> m = new LinkedHashMap<>();
        // LinkedHashMap keeps the listed order. The four TEXT sizes group under TEXT, and the four
        // BLOB sizes group under LARGE_BINARY.
        m.put("TINYINT",   DataTypeCategory.INTEGER_SMALL);
        m.put("SMALLINT",  DataTypeCategory.INTEGER_SMALL);
        m.put("MEDIUMINT", DataTypeCategory.INTEGER);
        m.put("INT",       DataTypeCategory.INTEGER);
        m.put("BIGINT",    DataTypeCategory.INTEGER_BIG);
        m.put("DECIMAL",   DataTypeCategory.DECIMAL);
        m.put("FLOAT",     DataTypeCategory.FLOATING);
        m.put("DOUBLE",    DataTypeCategory.FLOATING);
        m.put("BOOLEAN",   DataTypeCategory.BOOLEAN);
        m.put("CHAR",      DataTypeCategory.STRING_FIXED);
        m.put("VARCHAR",   DataTypeCategory.STRING_VARIABLE);
        m.put("TINYTEXT",  DataTypeCategory.TEXT);
        m.put("TEXT",      DataTypeCategory.TEXT);
        m.put("MEDIUMTEXT",DataTypeCategory.TEXT);
        m.put("LONGTEXT",  DataTypeCategory.TEXT);
        m.put("BINARY",    DataTypeCategory.BINARY);
        m.put("VARBINARY", DataTypeCategory.BINARY);
        m.put("TINYBLOB",  DataTypeCategory.LARGE_BINARY);
        m.put("BLOB",      DataTypeCategory.LARGE_BINARY);
        m.put("MEDIUMBLOB",DataTypeCategory.LARGE_BINARY);
        m.put("LONGBLOB",  DataTypeCategory.LARGE_BINARY);
        m.put("DATE",      DataTypeCategory.DATE);
        m.put("TIME",      DataTypeCategory.TIME);
        m.put("DATETIME",  DataTypeCategory.TIMESTAMP);
        m.put("TIMESTAMP", DataTypeCategory.TIMESTAMP);
        // YEAR, ENUM and SET have no dedicated category and land in OTHER.
        m.put("YEAR",      DataTypeCategory.OTHER);
        m.put("JSON",      DataTypeCategory.JSON);
        m.put("ENUM",      DataTypeCategory.OTHER);
        m.put("SET",       DataTypeCategory.OTHER);
        return m;
    }

    // ---- Tipos de índice suportados ----
    @Override
    public Set<IndexType> supportedIndexTypes() {
        // FULLTEXT and SPATIAL are offered alongside BTREE and HASH.
        return EnumSet.of(IndexType.BTREE, IndexType.HASH,
                          IndexType.FULLTEXT, IndexType.SPATIAL);
    }

    // ---- AUTO_INCREMENT é o padrão em MySQL ----
    @Override
    public Set<AutoIncrementMechanism> supportedAutoIncrementMechanisms() {
        // A single mechanism is offered; identity columns and sequence objects are absent, in line
        // with sequenceStatement producing nothing.
        return EnumSet.of(AutoIncrementMechanism.AUTO_INCREMENT_COLUMN);
    }

    @Override
    public AutoIncrementMechanism defaultAutoIncrementMechanism() {
        return AutoIncrementMechanism.AUTO_INCREMENT_COLUMN;
    }

    // ---- Identificadores com backticks ----
    @Override
    public String quoteIdentifier(String identifier) {
        // Wraps the name in backticks exactly as given; for example, user becomes `user`.
        return "`" + identifier + "`";
    }

    /**
     * Reports that MySQL accepts IF NOT EXISTS on CREATE TABLE.
     */
    @Override
    public boolean supportsIfNotExistsOnCreateTable() { return true; }

    /**
     * Either the auto-increment or the generated-always flag yields " AUTO_INCREMENT" with a
     * leading space; no seed or increment value is written.
     */
    @Override
    public String identityClause(Column column) {
        // MySQL: AUTO_INCREMENT vem após o tipo.
        return (column.isAutoIncrement() || column.isGeneratedAlways()) ? " AUTO_INCREMENT" : "";
    }

    // ---- CREATE SCHEMA ----
    @Override
    protected Optional<String> schemaCreationStatement(Schema schema) {
        // A schema becomes a MySQL database, guarded with IF NOT EXISTS so that an existing one is
        // left in place.
        return Optional.of("CREATE DATABASE IF NOT EXISTS " + quoteIdentifier(schema.getName()));
    }

    // ---- MySQL NÃO suporta CREATE SEQUENCE — suprimimos ----
    @Override
    protected Optional<String> sequenceStatement(Sequence sq) {
        // Optional.empty means no statement text is produced for any sequence.
        return Optional.empty();
    }

    // ---- CREATE FUNCTION / PROCEDURE ----
    @Override
    protected String createRoutineStatement(Routine<?> r,
                                               boolean isFunction) {
        String kind = isFunction ? "FUNCTION" : "PROCEDURE";
        // MySQL has no VOID, so a function without a declared return type gets the default type
        // of renderType(null). Procedures never use this value.
        String returnType = isFunction && r instanceof Function f && f.getReturnType() != null
                ? renderType(f.getReturnType())
                : renderType(null);
        // Plain CREATE without OR REPLACE; the name is backtick-quoted and the parameters come
        // from the inherited paramList.
        StringBuilder sb = new StringBuilder()
                .append("CREATE ").append(kind).append(' ')
                .append(quoteIdentifier(r.getName()))
                .append(" (").append(paramList(r)).append(')');

        if (isFunction) {
            // Every function is marked DETERMINISTIC whatever its body does; procedures get
            // neither RETURNS nor this keyword.
            sb.append(" RETURNS ").append(returnType)
              .append(" DETERMINISTIC");
        }
        // The body follows on a new line with no AS or IS keyword. A null or blank body is
        // replaced by an empty BEGIN/END block.
        sb.append('\n')
          .append(r.getBody() != null && !r.getBody().isBlank()
                  ? r.getBody()
                  : "BEGIN\n  -- corpo não definido\nEND;");
        return sb.toString();
    }
}
