/*
 * Supplies Db2 choices to the ANSI base dialect it extends. These cover the column type names for
 * the generic type requests, a table sorting Db2 type names into categories, and the index and
 * auto-increment options offered. It also builds the text of CREATE SCHEMA and CREATE OR REPLACE
 * FUNCTION/PROCEDURE statements. The class has no fields, and each override builds a new value on
 * every call, so calls can come in any order. Identifier quoting and parameter lists come from the
 * inherited quoteIdentifier and paramList, so changes there flow into the statements built here.
 */
package br.dordabex.bioinfo.erdesigner.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Function;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexType;
import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Dialeto para IBM Db2.
 */
public class Db2Dialect extends AnsiSqlDialect {

    public Db2Dialect() {
        // Identifies this dialect to the base class as DatabaseVendor.DB2.
        super(DatabaseVendor.DB2);
    }

    // ---- Tipos ----
    @Override public DataType charType(int length)     { return DataType.of("CHAR", length); }
    @Override public DataType varcharType(int length)  { return DataType.of("VARCHAR", length); }
    /**
     * CLOB is built without a length, so text columns carry no size; jsonType reuses this result,
     * which makes JSON columns CLOB as well.
     */
    @Override public DataType textType()               { return new DataType("CLOB"); }
    @Override public DataType binaryType(int length)   { return DataType.of("VARBINARY", length); }
    @Override public DataType blobType()               { return new DataType("BLOB"); }
    /**
     * UUIDs have no native type here and go through charType, so they become CHAR(36), enough for
     * the hyphenated UUID text; changing charType changes UUID columns too.
     */
    @Override public DataType uuidType()               { return charType(36); }
    @Override public DataType jsonType()               { return textType(); }

    @Override
    protected Map<String, DataTypeCategory> declareTypeCategories() {
        // LinkedHashMap keeps insertion order, so anything iterating the table sees names in the
        // order listed. Several names share one category: NUMERIC and DECFLOAT join DECIMAL, and
        // GRAPHIC, VARGRAPHIC and DBCLOB join CHAR, VARCHAR and CLOB. A category therefore does
        // not point back to one Db2 type name.
        Map<String, DataTypeCategory> m = new LinkedHashMap<>();
        m.put("SMALLINT",   DataTypeCategory.INTEGER_SMALL);
        m.put("INTEGER",    DataTypeCategory.INTEGER);
        m.put("BIGINT",     DataTypeCategory.INTEGER_BIG);
        m.put("DECIMAL",    DataTypeCategory.DECIMAL);
        m.put("NUMERIC",    DataTypeCategory.DECIMAL);
        m.put("REAL",       DataTypeCategory.FLOATING);
        m.put("DOUBLE",     DataTypeCategory.FLOATING);
        m.put("DECFLOAT",   DataTypeCategory.DECIMAL);
        m.put("BOOLEAN",    DataTypeCategory.BOOLEAN);
        m.put("CHAR",       DataTypeCategory.STRING_FIXED);
        m.put("VARCHAR",    DataTypeCategory.STRING_VARIABLE);
        m.put("CLOB",       DataTypeCategory.TEXT);
        m.put("GRAPHIC",    DataTypeCategory.STRING_FIXED);
        m.put("VARGRAPHIC", DataTypeCategory.STRING_VARIABLE);
        m.put("DBCLOB",     DataTypeCategory.TEXT);
        m.put("BINARY",     DataTypeCategory.BINARY);
        m.put("VARBINARY",  DataTypeCategory.BINARY);
        m.put("BLOB",       DataTypeCategory.LARGE_BINARY);
        m.put("DATE",       DataTypeCategory.DATE);
        m.put("TIME",       DataTypeCategory.TIME);
        m.put("TIMESTAMP",  DataTypeCategory.TIMESTAMP);
        m.put("XML",        DataTypeCategory.XML);
        // ROWID has no dedicated category and is grouped under OTHER.
        m.put("ROWID",      DataTypeCategory.OTHER);
        return m;
    }

    // ---- Índices ----
    @Override
    public Set<IndexType> supportedIndexTypes() {
        // Only B-tree indexes are offered; EnumSet.of builds a new set on each call, so a caller
        // that modifies it does not affect later answers.
        return EnumSet.of(IndexType.BTREE);
    }

    // ---- AUTO_INCREMENT ----
    @Override
    public Set<AutoIncrementMechanism> supportedAutoIncrementMechanisms() {
        // Identity columns in both the GENERATED ALWAYS and BY DEFAULT forms are offered, plus
        // separate sequence objects; the AUTO_INCREMENT column mechanism is not in the set.
        return EnumSet.of(
                AutoIncrementMechanism.GENERATED_ALWAYS_IDENTITY,
                AutoIncrementMechanism.GENERATED_BY_DEFAULT_IDENTITY,
                AutoIncrementMechanism.SEQUENCE_OBJECT
        );
    }

    // ---- DDL adicional ----
    @Override
    protected Optional<String> schemaCreationStatement(Schema schema) {
        // A statement is produced for every schema, with the name quoted by the inherited
        // quoteIdentifier; the text carries no existence check.
        return Optional.of("CREATE SCHEMA " + quoteIdentifier(schema.getName()));
    }

    @Override
    protected String createRoutineStatement(Routine<?> r, boolean isFunction) {
        String kind       = isFunction ? "FUNCTION" : "PROCEDURE";
        // Db2 has no VOID, so a function without a declared return type gets the default type of
        // renderType(null). For procedures this value is computed but never appended.
        String returnType = isFunction && r instanceof Function f && f.getReturnType() != null
                ? renderType(f.getReturnType())
                : renderType(null);
        // For a function calc, the header reads CREATE OR REPLACE FUNCTION, then the quoted name
        // calc, then the parenthesised paramList output, then RETURNS and the type. With OR
        // REPLACE, the same script can be run again over an existing routine.
        StringBuilder sb = new StringBuilder()
                .append("CREATE OR REPLACE ").append(kind).append(' ')
                .append(quoteIdentifier(r.getName()))
                .append(" (").append(paramList(r)).append(')');
        if (isFunction) sb.append(" RETURNS ").append(returnType);
        // SQL PL takes no IS: the body follows on a new line. A null or blank body gets a
        // placeholder BEGIN/END block, so the statement is never left without a body.
        sb.append('\n')
          .append(r.getBody() != null && !r.getBody().isBlank()
                  ? r.getBody() : "BEGIN\n  -- corpo não definido\nEND;");
        return sb.toString();
    }
}
