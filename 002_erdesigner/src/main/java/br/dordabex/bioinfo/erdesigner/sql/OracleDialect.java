package br.dordabex.bioinfo.erdesigner.sql;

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
 * Dialeto Oracle. Tipos de dados do Oracle (NUMBER, VARCHAR2,
 * CHAR, CLOB, RAW, DATE, TIMESTAMP) e rotinas PL/SQL (CREATE OR REPLACE
 * FUNCTION/PROCEDURE).
 */
public class OracleDialect extends AnsiSqlDialect {

    public OracleDialect() {
        super(DatabaseVendor.ORACLE);
    }

    /**
     * All three integer types share the NUMBER key and differ only in precision, so the category
     * map reads them back as DECIMAL, not as integer categories.
     */
    @Override public DataType integerType()    { return DataType.of("NUMBER", 10, 0); }
    @Override public DataType smallIntType()   { return DataType.of("NUMBER", 5, 0); }
    @Override public DataType bigIntType()     { return DataType.of("NUMBER", 19, 0); }
    @Override public DataType decimalType(int p, int s) { return DataType.of("NUMBER", p, s); }
    @Override public DataType floatingType()   { return new DataType("BINARY_DOUBLE"); }
    /**
     * Booleans are stored as NUMBER(1,0). The category map has no BOOLEAN entry, so such a column
     * reads back as DECIMAL.
     */
    @Override public DataType booleanType()    { return DataType.of("NUMBER", 1, 0); }
    @Override public DataType charType(int l)  { return DataType.of("CHAR", l); }
    @Override public DataType varcharType(int l) { return DataType.of("VARCHAR2", l); }
    @Override public DataType textType()      { return new DataType("CLOB"); }
    @Override public DataType binaryType(int l) { return DataType.of("RAW", l); }
    @Override public DataType blobType()       { return new DataType("BLOB"); }
    /**
     * 36 characters fits the hyphenated text form of a UUID: 32 hex digits plus 4 hyphens.
     */
    @Override public DataType uuidType()       { return DataType.of("VARCHAR2", 36); }
    /**
     * Delegates to textType, so changing the CLOB choice also changes the JSON type.
     */
    @Override public DataType jsonType()       { return textType(); }
    @Override public DataType xmlType()        { return new DataType("XMLTYPE"); }

    @Override
    protected Map<String, DataTypeCategory> declareTypeCategories() {
        // LinkedHashMap keeps the entries in declaration order.
        Map<String, DataTypeCategory> m = new LinkedHashMap<>();
        m.put("NUMBER",            DataTypeCategory.DECIMAL);
        m.put("FLOAT",             DataTypeCategory.FLOATING);
        m.put("BINARY_FLOAT",      DataTypeCategory.FLOATING);
        m.put("BINARY_DOUBLE",     DataTypeCategory.FLOATING);
        m.put("CHAR",              DataTypeCategory.STRING_FIXED);
        m.put("VARCHAR2",          DataTypeCategory.STRING_VARIABLE);
        m.put("NVARCHAR2",         DataTypeCategory.STRING_VARIABLE);
        m.put("CLOB",              DataTypeCategory.TEXT);
        m.put("NCLOB",             DataTypeCategory.TEXT);
        m.put("LONG",              DataTypeCategory.TEXT);
        m.put("RAW",               DataTypeCategory.BINARY);
        m.put("BLOB",              DataTypeCategory.LARGE_BINARY);
        m.put("BFILE",             DataTypeCategory.LARGE_BINARY);
        m.put("DATE",              DataTypeCategory.TIMESTAMP);   // Oracle DATE tem data+hora!
        m.put("TIMESTAMP",         DataTypeCategory.TIMESTAMP);
        m.put("TIMESTAMP WITH TIME ZONE", DataTypeCategory.TIMESTAMP);
        m.put("INTERVAL YEAR TO MONTH",   DataTypeCategory.OTHER);
        m.put("INTERVAL DAY TO SECOND",   DataTypeCategory.OTHER);
        m.put("ROWID",             DataTypeCategory.OTHER);
        m.put("UROWID",            DataTypeCategory.OTHER);
        m.put("XMLTYPE",           DataTypeCategory.XML);
        m.put("JSON",              DataTypeCategory.JSON);
        return m;
    }

    @Override
    public Set<IndexType> supportedIndexTypes() {
        return EnumSet.of(IndexType.BTREE, IndexType.BITMAP);
    }

    @Override
    public Set<AutoIncrementMechanism> supportedAutoIncrementMechanisms() {
        return EnumSet.of(
                AutoIncrementMechanism.GENERATED_ALWAYS_IDENTITY,
                AutoIncrementMechanism.GENERATED_BY_DEFAULT_IDENTITY,
                AutoIncrementMechanism.SEQUENCE_PLUS_TRIGGER,
                AutoIncrementMechanism.SEQUENCE_OBJECT
        );
    }

    /** O Oracle lê a sequência com {@code seq.NEXTVAL}. */
    @Override
    public String nextValueExpression(String sequenceName) {
        return quoteIdentifier(sequenceName) + ".NEXTVAL";
    }

    /**
     * Empty means no statement is produced for a schema.
     */
    @Override
    protected Optional<String> schemaCreationStatement(Schema schema) {
        // No Oracle um schema equivale a um usuário
        return Optional.empty();
    }

    @Override
    protected String createRoutineStatement(Routine<?> r, boolean isFunction) {
        String kind = isFunction ? "FUNCTION" : "PROCEDURE";
        // PL/SQL has no VOID and takes no length or precision in a routine's signature, so only
        // the type name is written; a function without a return type falls back to VARCHAR2.
        String returnType = (isFunction && r instanceof Function f && f.getReturnType() != null)
                ? f.getReturnType().getTypeName() : varcharType(1).getTypeName();

        StringBuilder sb = new StringBuilder()
                .append("CREATE OR REPLACE ").append(kind).append(' ')
                .append(quoteIdentifier(r.getName())).append(" (")
                .append(paramList(r)).append(')');
        // PL/SQL uses RETURN, not RETURNS, and opens the body with IS.
        if (isFunction) sb.append(" RETURN ").append(returnType);
        // A null or blank body becomes a BEGIN/END block holding only NULL, as PL/SQL needs one
        // statement there, so the statement stays complete.
        sb.append(" IS\n")
          .append(r.getBody() != null && !r.getBody().isBlank()
                  ? r.getBody() : "BEGIN\n  NULL; -- corpo não definido\nEND;");
        return sb.toString();
    }

    @Override
    protected String paramList(Routine<?> r) {
        List<String> parts = new ArrayList<>();
        for (Parameter p : r.getParameters()) {
            // This switch expression has no default. Adding a ParameterMode constant requires a
            // new case here.
            String mode = switch (p.getMode()) {
                case IN    -> "IN ";
                case OUT   -> "OUT ";
                case INOUT -> "IN OUT ";
            };
            // Builds "name mode type", for example "p_id IN OUT NUMBER": PL/SQL takes the type
            // name without length or precision. Unlike the routine name, the parameter name is
            // not quoted; a parameter without a type falls back to VARCHAR2.
            parts.add(p.getName() + " " + mode + (p.getDataType() != null
                    ? p.getDataType().getTypeName() : varcharType(1).getTypeName()));
        }
        return String.join(", ", parts);
    }
}
