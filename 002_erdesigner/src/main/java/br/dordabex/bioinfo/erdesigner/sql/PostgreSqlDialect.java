/*
 * Maps the designer's generic type requests to PostgreSQL type names and classifies PostgreSQL
 * type names into categories. It renders PostgreSQL-specific DDL: schemas with IF NOT EXISTS,
 * sequence reads through nextval, indexes with a USING access method, DESC columns and a partial
 * WHERE filter, and routines as CREATE OR REPLACE FUNCTION with a dollar-quoted body. Type getters
 * not overridden here, such as integerType, come unchanged from AnsiSqlDialect.
 */
package br.dordabex.bioinfo.erdesigner.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Function;
import br.dordabex.bioinfo.erdesigner.dbmodel.Index;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexColumn;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexType;
import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.SortOrder;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Dialeto PostgreSQL. Suporta IF NOT EXISTS em CREATE TABLE e
 * CREATE SCHEMA, funções com CREATE OR REPLACE e tipos de índice
 * escolhidos pela cláusula USING.
 */
public class PostgreSqlDialect extends AnsiSqlDialect {

    public PostgreSqlDialect() {
        super(DatabaseVendor.POSTGRESQL);
    }

    @Override public DataType decimalType(int p, int s) { return DataType.of("NUMERIC", p, s); }
    @Override public DataType charType(int l)   { return DataType.of("CHAR", l); }
    @Override public DataType varcharType(int l) { return DataType.of("VARCHAR", l); }
    @Override public DataType textType()        { return new DataType("TEXT"); }
    /**
     * The length is ignored because BYTEA takes none, so binaryType(16) and blobType() both yield
     * plain BYTEA.
     */
    @Override public DataType binaryType(int l) { return new DataType("BYTEA"); }
    @Override public DataType blobType()        { return new DataType("BYTEA"); }
    @Override public DataType uuidType()        { return new DataType("UUID"); }
    @Override public DataType jsonType()        { return new DataType("JSONB"); }

    @Override
    protected Map<String, DataTypeCategory> declareTypeCategories() {
        // The serial pseudo-types fall into the same categories as their base integers, for
        // example SERIAL and INTEGER are both INTEGER, and TIMESTAMPTZ shares TIMESTAMP with
        // TIMESTAMP.
        Map<String, DataTypeCategory> m = new LinkedHashMap<>();
        m.put("SMALLINT",         DataTypeCategory.INTEGER_SMALL);
        m.put("INTEGER",          DataTypeCategory.INTEGER);
        m.put("BIGINT",           DataTypeCategory.INTEGER_BIG);
        m.put("NUMERIC",          DataTypeCategory.DECIMAL);
        m.put("DECIMAL",          DataTypeCategory.DECIMAL);
        m.put("REAL",             DataTypeCategory.FLOATING);
        m.put("DOUBLE PRECISION", DataTypeCategory.FLOATING);
        m.put("SMALLSERIAL",      DataTypeCategory.INTEGER_SMALL);
        m.put("SERIAL",           DataTypeCategory.INTEGER);
        m.put("BIGSERIAL",        DataTypeCategory.INTEGER_BIG);
        m.put("MONEY",            DataTypeCategory.DECIMAL);
        m.put("BOOLEAN",          DataTypeCategory.BOOLEAN);
        m.put("CHAR",             DataTypeCategory.STRING_FIXED);
        m.put("VARCHAR",          DataTypeCategory.STRING_VARIABLE);
        m.put("TEXT",             DataTypeCategory.TEXT);
        m.put("BYTEA",            DataTypeCategory.LARGE_BINARY);
        m.put("DATE",             DataTypeCategory.DATE);
        m.put("TIME",             DataTypeCategory.TIME);
        m.put("TIMESTAMP",        DataTypeCategory.TIMESTAMP);
        m.put("TIMESTAMPTZ",      DataTypeCategory.TIMESTAMP);
        m.put("INTERVAL",         DataTypeCategory.OTHER);
        m.put("UUID",             DataTypeCategory.UUID);
        m.put("JSON",             DataTypeCategory.JSON);
        m.put("JSONB",            DataTypeCategory.JSON);
        m.put("XML",              DataTypeCategory.XML);
        m.put("CIDR",             DataTypeCategory.OTHER);
        m.put("INET",             DataTypeCategory.OTHER);
        m.put("MACADDR",          DataTypeCategory.OTHER);
        return m;
    }

    @Override
    public Set<IndexType> supportedIndexTypes() {
        // Every type besides BTREE here is written by createIndexStatement as its lowercase enum
        // name after USING.
        return EnumSet.of(IndexType.BTREE, IndexType.HASH,
                IndexType.GIN, IndexType.GIST, IndexType.SPGIST, IndexType.BRIN);
    }

    @Override
    public Set<AutoIncrementMechanism> supportedAutoIncrementMechanisms() {
        // SEQUENCE_PLUS_TRIGGER is left out, unlike in the Oracle dialect, so only identity
        // columns and standalone sequences are offered.
        return EnumSet.of(
                AutoIncrementMechanism.GENERATED_ALWAYS_IDENTITY,
                AutoIncrementMechanism.GENERATED_BY_DEFAULT_IDENTITY,
                AutoIncrementMechanism.SEQUENCE_OBJECT
        );
    }

    @Override
    protected Optional<String> schemaCreationStatement(Schema schema) {
        // IF NOT EXISTS lets the script run again against a database where the schema already
        // exists.
        return Optional.of(
                "CREATE SCHEMA IF NOT EXISTS " + quoteIdentifier(schema.getName()));
    }

    @Override
    public boolean supportsIfNotExistsOnCreateTable() {
        return true;
    }

    /** O PostgreSQL lê a sequência com {@code nextval('seq')}. */
    @Override
    public String nextValueExpression(String sequenceName) {
        // The name is placed inside a string literal rather than passed through quoteIdentifier,
        // so a sequence named seq_id gives nextval('seq_id').
        return "nextval('" + sequenceName + "')";
    }

    @Override
    protected String createIndexStatement(Table table, Index idx) {
        // The result has the form CREATE [UNIQUE] INDEX name ON table [USING method] (columns)
        // [WHERE filter], and the clauses are appended in that order because PostgreSQL requires
        // it.
        StringBuilder sb = new StringBuilder("CREATE ");
        if (idx.isUnique()) sb.append("UNIQUE ");
        sb.append("INDEX ").append(quoteIdentifier(idx.getName()))
          .append(" ON ").append(qualifiedName(table));
        // PostgreSQL aceita o tipo do índice com cláusula USING
        if (idx.getIndexType() != null
                && idx.getIndexType() != IndexType.BTREE) {
            // A null type and BTREE both skip USING, since btree is PostgreSQL's default; GIST
            // becomes "USING gist" and SPGIST "USING spgist".
            sb.append(" USING ").append(idx.getIndexType().name().toLowerCase());
        }
        sb.append(" (");
        List<String> cols = new ArrayList<>();
        for (IndexColumn ic : idx.getColumns()) {
            // A non-blank expression takes precedence over the column name and is written raw,
            // without quoting. Only DESC is emitted, so ASC and a null order both produce no
            // suffix.
            String expr = (ic.getExpression() != null && !ic.getExpression().isBlank())
                    ? ic.getExpression()  // coluna funcional
                    : quoteIdentifier(ic.getColumnName());
            cols.add(expr + (ic.getOrder() == SortOrder.DESC ? " DESC" : ""));
        }
        sb.append(String.join(", ", cols)).append(")");
        // A non-blank filter makes this a partial index. The expression is appended as given.
        if (idx.getFilterExpression() != null && !idx.getFilterExpression().isBlank()) {
            sb.append(" WHERE ").append(idx.getFilterExpression());
        }
        return sb.toString();
    }

    @Override
    protected String createRoutineStatement(Routine<?> r, boolean isFunction) {
        // CREATE OR REPLACE FUNCTION...RETURNS ... LANGUAGE ... AS $$ ... $$
        String returnType = (isFunction && r instanceof Function f
                && f.getReturnType() != null)
                ? renderType(f.getReturnType()) : "void";
        // Procedures are also emitted as FUNCTION, with RETURNS void; this happens too when a
        // function has no return type. The return type goes through renderType, unlike Oracle's
        // name-only form. The language defaults to plpgsql when it is null.
        StringBuilder sb = new StringBuilder()
                .append("CREATE OR REPLACE ").append("FUNCTION ")
                .append(quoteIdentifier(r.getName()))
                .append(" (").append(paramList(r)).append(')')
                .append(" RETURNS ").append(returnType)
                .append(" LANGUAGE ")
                .append(r.getLanguage() != null ? r.getLanguage() : "plpgsql")
                .append(" AS $$\n");
        // The body sits between $$ delimiters, so quotes inside it need no escaping. A null or
        // blank body becomes a BEGIN/END block holding only a comment.
        sb.append(r.getBody() != null && !r.getBody().isBlank()
                ? r.getBody() : "BEGIN\n  -- corpo não definido\nEND;");
        sb.append("\n$$");
        return sb.toString();
    }
}
