/*
 * Supplies SQL Server (T-SQL) choices to the ANSI base dialect. These cover type names, including
 * the Unicode N-types and (MAX) forms, a category table for T-SQL type names, index kinds,
 * IDENTITY-based auto-increment, bracket quoting, and the text for schema and routine creation.
 * quoteIdentifier feeds both the schema statement and createRoutineStatement, and paramList feeds
 * createRoutineStatement, so a change to either alters every statement built from it.
 * identityClause produces each column's auto-increment suffix from the column's flags and its
 * optional seed and increment. The class holds no fields, so calls may come in any order.
 */
package br.dordabex.bioinfo.erdesigner.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Function;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexType;
import br.dordabex.bioinfo.erdesigner.dbmodel.Parameter;
import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Dialeto para Microsoft SQL Server.
 */
public class MsSqlDialect extends AnsiSqlDialect {

    public MsSqlDialect() {
        // Identifies this dialect to the base class as DatabaseVendor.MSSQL.
        super(DatabaseVendor.MSSQL);
    }

    // ---- Tipos do T-SQL ----
    @Override public DataType integerType()              { return new DataType("INT"); }
    @Override public DataType floatingType()             { return new DataType("FLOAT"); }
    /**
     * T-SQL has no BOOLEAN, so booleans map to BIT, which the category table also lists as
     * BOOLEAN.
     */
    @Override public DataType booleanType()              { return new DataType("BIT"); }
    /**
     * Character columns use the Unicode N-types, so NCHAR and NVARCHAR are produced even though
     * CHAR and VARCHAR are also classified below.
     */
    @Override public DataType charType(int length)       { return DataType.of("NCHAR", length); }
    @Override public DataType varcharType(int length)    { return DataType.of("NVARCHAR", length); }
    /**
     * Text, JSON and BLOB are given as one name string that already contains (MAX), instead of
     * being built with DataType.of and a length.
     */
    @Override public DataType textType()                 { return new DataType("NVARCHAR(MAX)"); }
    @Override public DataType binaryType(int length)     { return DataType.of("VARBINARY", length); }
    @Override public DataType blobType()                 { return new DataType("VARBINARY(MAX)"); }
    @Override public DataType uuidType()                 { return new DataType("UNIQUEIDENTIFIER"); }
    @Override public DataType jsonType()                 { return new DataType("NVARCHAR(MAX)"); }

    @Override
    protected Map<String, DataTypeCategory> declareTypeCategories() {
        // Names map many-to-one onto categories: MONEY, SMALLMONEY, DECIMAL and NUMERIC all give
        // DECIMAL, and four date-time names give TIMESTAMP. The (MAX) strings returned above, such
        // as NVARCHAR(MAX), are not keys here.
        Map<String, DataTypeCategory> m = new LinkedHashMap<>();
        m.put("TINYINT",          DataTypeCategory.INTEGER_SMALL);
        m.put("SMALLINT",         DataTypeCategory.INTEGER_SMALL);
        m.put("INT",              DataTypeCategory.INTEGER);
        m.put("BIGINT",           DataTypeCategory.INTEGER_BIG);
        m.put("DECIMAL",          DataTypeCategory.DECIMAL);
        m.put("NUMERIC",          DataTypeCategory.DECIMAL);
        m.put("FLOAT",            DataTypeCategory.FLOATING);
        m.put("REAL",             DataTypeCategory.FLOATING);
        m.put("MONEY",            DataTypeCategory.DECIMAL);
        m.put("SMALLMONEY",       DataTypeCategory.DECIMAL);
        m.put("BIT",              DataTypeCategory.BOOLEAN);
        m.put("CHAR",             DataTypeCategory.STRING_FIXED);
        m.put("VARCHAR",          DataTypeCategory.STRING_VARIABLE);
        m.put("NCHAR",            DataTypeCategory.STRING_FIXED);
        m.put("NVARCHAR",         DataTypeCategory.STRING_VARIABLE);
        m.put("TEXT",             DataTypeCategory.TEXT);
        m.put("NTEXT",            DataTypeCategory.TEXT);
        m.put("BINARY",           DataTypeCategory.BINARY);
        m.put("VARBINARY",        DataTypeCategory.BINARY);
        m.put("IMAGE",            DataTypeCategory.LARGE_BINARY);
        m.put("DATE",             DataTypeCategory.DATE);
        m.put("TIME",             DataTypeCategory.TIME);
        m.put("DATETIME",         DataTypeCategory.TIMESTAMP);
        m.put("DATETIME2",        DataTypeCategory.TIMESTAMP);
        m.put("SMALLDATETIME",    DataTypeCategory.TIMESTAMP);
        m.put("DATETIMEOFFSET",   DataTypeCategory.TIMESTAMP);
        m.put("UNIQUEIDENTIFIER", DataTypeCategory.UUID);
        m.put("XML",              DataTypeCategory.XML);
        // ROWVERSION has no dedicated category and falls under OTHER.
        m.put("ROWVERSION",       DataTypeCategory.OTHER);
        return m;
    }

    // ---- Índices ----
    @Override
    public Set<IndexType> supportedIndexTypes() {
        // SQL Server's own index kinds are offered; BTREE and HASH are not in this set.
        return EnumSet.of(IndexType.CLUSTERED, IndexType.NONCLUSTERED,
                          IndexType.XML, IndexType.SPATIAL);
    }

    // ---- AutoIncrement ----
    @Override
    public Set<AutoIncrementMechanism> supportedAutoIncrementMechanisms() {
        // IDENTITY columns and sequence objects are offered, and defaultAutoIncrementMechanism
        // below picks IDENTITY_COLUMN.
        return EnumSet.of(
                AutoIncrementMechanism.IDENTITY_COLUMN,
                AutoIncrementMechanism.SEQUENCE_OBJECT
        );
    }

    @Override
    public AutoIncrementMechanism defaultAutoIncrementMechanism() {
        return AutoIncrementMechanism.IDENTITY_COLUMN;
    }

    // ---- Quoting: colchetes ----
    @Override
    public String quoteIdentifier(String identifier) {
        // Wraps the name in square brackets exactly as given; for example, order becomes [order].
        return "[" + identifier + "]";
    }

    // ---- Cláusula IDENTITY ----
    @Override
    public String identityClause(Column column) {
        // Returns an empty string unless the column is auto-increment or generated-always; either
        // flag alone produces an IDENTITY suffix.
        if (!column.isAutoIncrement() && !column.isGeneratedAlways()) return "";
        // A missing seed or increment defaults to 1. Seed 100 with no increment gives "
        // IDENTITY(100, 1)", and neither set gives " IDENTITY(1, 1)". The leading space lets the
        // result follow the type directly.
        long seed = column.getIdentitySeed() != null ? column.getIdentitySeed() : 1;
        long inc  = column.getIdentityIncrement() != null ? column.getIdentityIncrement() : 1;
        return " IDENTITY(" + seed + ", " + inc + ")";
    }

    // ---- DDL adicional ----
    @Override
    protected Optional<String> schemaCreationStatement(Schema schema) {
        // Aspas simples duplicadas para não quebrar os literais de string do T-SQL
        return Optional.of("IF NOT EXISTS (SELECT 1 FROM sys.schemas WHERE name = '"
                + String.valueOf(schema.getName()).replace("'", "''") + "') EXEC('CREATE SCHEMA "
                + quoteIdentifier(schema.getName()).replace("'", "''") + "')");
    }

    @Override
    protected String createRoutineStatement(Routine<?> r, boolean isFunction) {
        String kind       = isFunction ? "FUNCTION" : "PROCEDURE";
        // T-SQL has no VOID, so a function without a declared return type gets the default type
        // of renderType(null). Procedures never append this value.
        String returnType = isFunction && r instanceof Function f && f.getReturnType() != null
                ? renderType(f.getReturnType())
                : renderType(null);
        // The header uses plain CREATE with no OR REPLACE, and the parameters come from the
        // @-prefixed paramList override below.
        StringBuilder sb = new StringBuilder()
                .append("CREATE ").append(kind).append(' ')
                .append(quoteIdentifier(r.getName()))
                .append(" (").append(paramList(r)).append(')');
        if (isFunction) sb.append(" RETURNS ").append(returnType);
        // T-SQL puts AS between the header and the body. A null or blank body is replaced by an
        // empty BEGIN/END block, so the statement still has a body.
        sb.append(" AS\n")
          .append(r.getBody() != null && !r.getBody().isBlank()
                  ? r.getBody() : "BEGIN\n  -- corpo não definido\nEND;");
        return sb.toString();
    }

    /** T-SQL usa @param_name (arroba) ao invés de sem prefixo. */
    @Override
    protected String paramList(Routine<?> r) {
        // Parameters are rendered in the order getParameters returns them; an empty list yields an
        // empty string, which gives "()" in the routine header.
        List<String> parts = new ArrayList<>();
        for (Parameter p : r.getParameters()) {
            // The switch covers IN, OUT and INOUT. IN adds nothing after the type, while OUT and
            // INOUT each add their own keyword.
            String mode = switch (p.getMode()) {
                case IN    -> "";
                case OUT   -> " OUT";
                case INOUT -> " OUTPUT";
            };
            // Names get an "@" prefix and are not quoted; the mode follows the type. For example,
            // IN id and OUT total render as "@id <type>, @total <type> OUT".
            parts.add("@" + p.getName() + " " + renderType(p.getDataType()) + mode);
        }
        return String.join(", ", parts);
    }
}
