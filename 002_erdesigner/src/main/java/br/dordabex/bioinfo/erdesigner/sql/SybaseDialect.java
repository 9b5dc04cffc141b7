/*
 * Sybase ASE dialect: it maps generic type requests to Sybase names and classifies Sybase type
 * names into categories. Identifiers are quoted with brackets, and auto-increment is available
 * only through the IDENTITY keyword. The schema and sequence hooks return empty Optionals, so
 * neither kind of statement is generated. Routines are rendered with @-prefixed parameters, OUTPUT
 * markers and an AS body.
 */
package br.dordabex.bioinfo.erdesigner.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Function;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexType;
import br.dordabex.bioinfo.erdesigner.dbmodel.Parameter;
import br.dordabex.bioinfo.erdesigner.dbmodel.ParameterMode;
import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Sequence;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Dialeto do Sybase ASE (Adaptive Server Enterprise). Os detalhes
 * partilham muito com o SQL Server: identificadores entre colchetes,
 * colunas IDENTITY e o tipo IMAGE.
 */
public class SybaseDialect extends AnsiSqlDialect {

    public SybaseDialect() {
        super(DatabaseVendor.SYBASE);
    }

    /**
     * INT and FLOAT carry no length or precision here, unlike the sized types below.
     */
    @Override public DataType integerType()    { return new DataType("INT"); }
    @Override public DataType floatingType()   { return new DataType("FLOAT"); }
    @Override public DataType booleanType()    { return new DataType("BIT"); }
    @Override public DataType charType(int l)  { return DataType.of("CHAR", l); }
    @Override public DataType varcharType(int l) { return DataType.of("VARCHAR", l); }
    @Override public DataType textType()       { return new DataType("TEXT"); }
    @Override public DataType binaryType(int l) { return DataType.of("VARBINARY", l); }
    @Override public DataType blobType()       { return new DataType("IMAGE"); }  // Sybase/SQL Server
    /**
     * UUIDs are stored as 36-character fixed strings built through charType, so this follows any
     * change to charType.
     */
    @Override public DataType uuidType()       { return charType(36); }
    @Override public DataType jsonType()       { return textType(); }  // sem tipo nativo
    /**
     * With no native JSON or XML type, both are stored as TEXT and fall into the TEXT category on
     * reverse lookup.
     */
    @Override public DataType xmlType()        { return textType(); }

    @Override
    protected Map<String, DataTypeCategory> declareTypeCategories() {
        Map<String, DataTypeCategory> m = new LinkedHashMap<>();
        // TINYINT and SMALLINT share INTEGER_SMALL, and MONEY and SMALLMONEY are classed as
        // DECIMAL.
        m.put("TINYINT",       DataTypeCategory.INTEGER_SMALL);
        m.put("SMALLINT",      DataTypeCategory.INTEGER_SMALL);
        m.put("INT",           DataTypeCategory.INTEGER);
        m.put("BIGINT",        DataTypeCategory.INTEGER_BIG);
        m.put("DECIMAL",       DataTypeCategory.DECIMAL);
        m.put("NUMERIC",       DataTypeCategory.DECIMAL);
        m.put("FLOAT",         DataTypeCategory.FLOATING);
        m.put("REAL",          DataTypeCategory.FLOATING);
        m.put("MONEY",         DataTypeCategory.DECIMAL);
        m.put("SMALLMONEY",    DataTypeCategory.DECIMAL);
        m.put("BIT",           DataTypeCategory.BOOLEAN);
        m.put("CHAR",          DataTypeCategory.STRING_FIXED);
        m.put("VARCHAR",       DataTypeCategory.STRING_VARIABLE);
        m.put("NCHAR",         DataTypeCategory.STRING_FIXED);
        m.put("NVARCHAR",      DataTypeCategory.STRING_VARIABLE);
        m.put("TEXT",          DataTypeCategory.TEXT);
        m.put("UNITEXT",       DataTypeCategory.TEXT);
        m.put("BINARY",        DataTypeCategory.BINARY);
        m.put("VARBINARY",     DataTypeCategory.BINARY);
        m.put("IMAGE",         DataTypeCategory.LARGE_BINARY);
        m.put("DATE",          DataTypeCategory.DATE);
        m.put("TIME",          DataTypeCategory.TIME);
        m.put("DATETIME",      DataTypeCategory.TIMESTAMP);
        m.put("SMALLDATETIME", DataTypeCategory.TIMESTAMP);
        m.put("TIMESTAMP",     DataTypeCategory.OTHER);  // em Sybase, é binário de versão!
        return m;
    }

    @Override
    public Set<IndexType> supportedIndexTypes() {
        // Only the clustered and nonclustered distinction is offered; BTREE, HASH and the other
        // methods are absent.
        return EnumSet.of(IndexType.CLUSTERED, IndexType.NONCLUSTERED);
    }

    @Override
    public Set<AutoIncrementMechanism> supportedAutoIncrementMechanisms() {
        return EnumSet.of(AutoIncrementMechanism.IDENTITY_COLUMN);
    }

    @Override
    public AutoIncrementMechanism defaultAutoIncrementMechanism() {
        // The default is the single supported mechanism, so it is always a member of
        // supportedAutoIncrementMechanisms().
        return AutoIncrementMechanism.IDENTITY_COLUMN;
    }

    @Override
    public String quoteIdentifier(String identifier) {
        // The identifier is wrapped as given, so order becomes [order]; this is used for routine
        // names and every other quoted identifier.
        return "[" + identifier + "]";
    }

    @Override
    public String identityClause(Column column) {
        // Either flag yields " IDENTITY" with a leading space, so it can be appended straight
        // after the preceding text; otherwise it yields an empty string.
        return (column.isAutoIncrement() || column.isGeneratedAlways())
                ? " IDENTITY" : "";
    }

    @Override
    protected Optional<String> schemaCreationStatement(Schema schema) {
        return Optional.empty();
    }

    @Override
    protected Optional<String> sequenceStatement(Sequence sq) {
        // Because sequences are skipped, SEQUENCE_OBJECT is also absent from the supported
        // mechanisms.
        return Optional.empty();  // Sybase não tem CREATE SEQUENCE, só IDENTITY
    }

    @Override
    protected String createRoutineStatement(Routine<?> r, boolean isFunction) {
        // Unlike the Oracle and PostgreSQL dialects, there is no OR REPLACE. A procedure comes out
        // as CREATE PROCEDURE [name] (@x type OUTPUT) AS followed by the body.
        String kind = isFunction ? "FUNCTION" : "PROCEDURE";
        // Sybase has no VOID, so a function without a return type gets the default type of
        // renderType(null); RETURNS is appended only for functions.
        String returnType = (isFunction && r instanceof Function f && f.getReturnType() != null)
                ? renderType(f.getReturnType()) : renderType(null);

        StringBuilder sb = new StringBuilder("CREATE ").append(kind).append(' ')
                .append(quoteIdentifier(r.getName())).append(" (")
                .append(paramList(r)).append(')');
        if (isFunction) sb.append(" RETURNS ").append(returnType);
        // A null or blank body is replaced by a BEGIN/END block containing only a comment, so the
        // statement still has a body after AS.
        sb.append(" AS\n")
          .append(r.getBody() != null && !r.getBody().isBlank()
                  ? r.getBody() : "BEGIN\n  -- corpo não definido\nEND;");
        return sb.toString();
    }

    @Override
    protected String paramList(Routine<?> r) {
        List<String> parts = new ArrayList<>();
        // A parameter list with no parameters joins to an empty string, which gives "()".
        for (Parameter p : r.getParameters()) {
            // Sybase: parâmetros são todos IN implícito; OUTPUT é explícito
            String mode = (p.getMode() == ParameterMode.OUT
                    || p.getMode() == ParameterMode.INOUT) ? " OUTPUT" : "";
            // Names are prefixed with @ and types go through renderType. An INOUT parameter called
            // total therefore becomes "@total", its rendered type, then " OUTPUT". An IN or null
            // mode adds nothing.
            parts.add("@" + p.getName() + " " + renderType(p.getDataType()) + mode);
        }
        return String.join(", ", parts);
    }
}
