package br.dordabex.bioinfo.erdesigner.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.CheckConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.Constraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Function;
import br.dordabex.bioinfo.erdesigner.dbmodel.Index;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexColumn;
import br.dordabex.bioinfo.erdesigner.dbmodel.IndexType;
import br.dordabex.bioinfo.erdesigner.dbmodel.Parameter;
import br.dordabex.bioinfo.erdesigner.dbmodel.ReferentialAction;
import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Sequence;
import br.dordabex.bioinfo.erdesigner.dbmodel.SortOrder;
import br.dordabex.bioinfo.erdesigner.dbmodel.StoredProcedure;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.Trigger;
import br.dordabex.bioinfo.erdesigner.dbmodel.TriggerEvent;
import br.dordabex.bioinfo.erdesigner.dbmodel.TriggerLevel;
import br.dordabex.bioinfo.erdesigner.dbmodel.UniqueConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.View;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

/**
 * Dialeto SQL padrão ANSI (ISO SQL), base para os dialetos específicos.
 *
 * <ul>
 *   <li><b>Tipos portáveis</b>: fábricas por categoria via
 *       {@link DataTypeCategory} e {@link #typeForCategory}.</li>
 *   <li><b>Tradução de tipos</b>: o mapa {@link #declareTypeCategories()}
 *       informa a categoria de cada nome nativo, o inverso de
 *       {@code typeForCategory}.</li>
 *   <li><b>Capacidades do SGBD</b>: tipos de índice
 *       ({@link #supportedIndexTypes()}) e mecanismos de auto-incremento
 *       ({@link #supportedAutoIncrementMechanisms()}).</li>
 *   <li><b>Geração SQL</b>: DDL de esquemas, sequências, tabelas,
 *       constraints, índices, views e rotinas; subclasses sobrescrevem os
 *       pontos de divergência.</li>
 * </ul>
 *
 * <p>Este dialeto declara apenas os tipos do SQL padrão ISO.</p>
 */
public class AnsiSqlDialect {

    private final DatabaseVendor vendor;

    /** Cache lazily initialized — {@link #declareTypeCategories()} é chamado uma só vez. */
    private Map<String, DataTypeCategory> typeCategories;

    /**
     * With no vendor given, the dialect reports OTHER, and that value appears in the script
     * header.
     */
    public AnsiSqlDialect() {
        this(DatabaseVendor.OTHER);
    }

    /**
     * Subclasses pass their own vendor here.
     */
    protected AnsiSqlDialect(DatabaseVendor vendor) {
        this.vendor = vendor;
    }

    public DatabaseVendor getVendor() {
        return vendor;
    }

    // -------------------------------------------------------------------------
    // Tipos portáveis (contrato de dados) — uma fábrica por categoria.
    // -------------------------------------------------------------------------

    public DataType integerType()                { return new DataType("INTEGER"); }
    public DataType smallIntType()               { return new DataType("SMALLINT"); }
    public DataType bigIntType()                 { return new DataType("BIGINT"); }
    public DataType decimalType(int precision, int scale) {
        return DataType.of("DECIMAL", precision, scale);
    }
    public DataType floatingType()               { return new DataType("DOUBLE PRECISION"); }
    public DataType booleanType()                { return new DataType("BOOLEAN"); }
    public DataType charType(int length)         { return DataType.of("CHARACTER", length); }
    public DataType varcharType(int length)      { return DataType.of("CHARACTER VARYING", length); }
    public DataType textType()                   { return new DataType("CHARACTER LARGE OBJECT"); }
    public DataType binaryType(int length)       { return DataType.of("BINARY", length); }
    public DataType blobType()                   { return new DataType("BINARY LARGE OBJECT"); }
    public DataType dateType()                   { return new DataType("DATE"); }
    public DataType timeType()                   { return new DataType("TIME"); }
    public DataType timestampType()              { return new DataType("TIMESTAMP"); }
    /**
     * UUID is stored as CHARACTER(36), so categoryOf on the resulting name returns STRING_FIXED,
     * not UUID.
     */
    public DataType uuidType()                   { return charType(36); }
    /**
     * JSON reuses the text type, so categoryOf on its name returns TEXT, not JSON.
     */
    public DataType jsonType()                   { return textType(); }
    public DataType xmlType()                    { return new DataType("XML"); }

    /**
     * Cria o tipo preset de uma categoria agnóstica. Quando {@code length},
     * {@code precision} ou {@code scale} são nulos, usa defaults.
     *
     * <p>{@link DataTypeCategory#OTHER} cai para um VARCHAR genérico.</p>
     */
    public DataType typeForCategory(DataTypeCategory category,
            Integer length, Integer precision, Integer scale) {
        // Switching over the enum makes the cases exhaustive: adding a category without a case
        // here will not compile. A null category throws NullPointerException.
        return switch (category) {
            case INTEGER_SMALL    -> smallIntType();
            case INTEGER          -> integerType();
            case INTEGER_BIG      -> bigIntType();
            // Missing values default separately: both null gives DECIMAL(18,2); only scale 4 given
            // gives DECIMAL(18,4).
            case DECIMAL          -> decimalType(
                    precision != null ? precision : 18,
                    scale     != null ? scale     : 2);
            case FLOATING         -> floatingType();
            case BOOLEAN          -> booleanType();
            case STRING_FIXED     -> charType(length != null ? length : 1);
            case STRING_VARIABLE  -> varcharType(length != null ? length : 255);
            case TEXT             -> textType();
            case BINARY           -> binaryType(length != null ? length : 255);
            case LARGE_BINARY     -> blobType();
            case DATE             -> dateType();
            case TIME             -> timeType();
            case TIMESTAMP        -> timestampType();
            case UUID             -> uuidType();
            case JSON             -> jsonType();
            case XML              -> xmlType();
            case OTHER            -> varcharType(length != null ? length : 255);
        };
    }

    /** Nome nativo canônico de uma categoria — sem parâmetros. */
    public String defaultTypeNameFor(DataTypeCategory category) {
        // Passing nulls keeps only the bare name, so STRING_VARIABLE gives "CHARACTER VARYING",
        // UUID gives "CHARACTER" and JSON gives "CHARACTER LARGE OBJECT".
        return typeForCategory(category, null, null, null).getTypeName();
    }

    /** Tipos de índice que este motor aceita no {@code CREATE INDEX}. */
    public Set<IndexType> supportedIndexTypes() {
        // A new EnumSet is built on every call, so callers may change the returned set without
        // affecting the dialect. Subclasses override this to widen it.
        return EnumSet.of(IndexType.BTREE);
    }

    /** Verifica se um tipo de índice é aceito pelo SGBD deste dialeto. */
    public boolean supportsIndexType(IndexType type) {
        // A null type returns false instead of being looked up.
        return type != null && supportedIndexTypes().contains(type);
    }

    /** Tipo recomendado para um índice novo. */
    public IndexType defaultIndexType() {
        return IndexType.BTREE;
    }

    /**
     * Mecanismos de auto-incremento que este SGBD sabe produzir. Na base,
     * apenas as duas variantes de IDENTITY (que {@link #identityClause}
     * renderiza).
     */
    public Set<AutoIncrementMechanism> supportedAutoIncrementMechanisms() {
        return EnumSet.of(
                AutoIncrementMechanism.GENERATED_ALWAYS_IDENTITY,
                AutoIncrementMechanism.GENERATED_BY_DEFAULT_IDENTITY);
    }

    /** Verifica se um mecanismo de auto-incremento é aceito por este SGBD. */
    public boolean supportsAutoIncrementMechanism(AutoIncrementMechanism mechanism) {
        return mechanism != null && supportedAutoIncrementMechanisms().contains(mechanism);
    }

    /**
     * Mecanismo recomendado para uma PK auto-incremental:
     * {@code GENERATED BY DEFAULT AS IDENTITY}, que aceita valor explícito.
     */
    public AutoIncrementMechanism defaultAutoIncrementMechanism() {
        return AutoIncrementMechanism.GENERATED_BY_DEFAULT_IDENTITY;
    }

    // -------------------------------------------------------------------------
    // Categorização de tipos — "descoberta" dos nomes nativos do dialeto.
    // -------------------------------------------------------------------------

    /**
     * Declara, para cada nome nativo que este motor conhece, a categoria
     * agnóstica correspondente. Subclasses podem sobrescrever para
     * acrescentar os seus tipos.
     *
     * <p>Chaves devem ser <b>UPPERCASE</b>; a normalização de case é
     * responsabilidade desta class em todas as consultas.</p>
     */
    protected Map<String, DataTypeCategory> declareTypeCategories() {
        // Insertion order is kept, but nativeTypeNames sorts anyway. A subclass that calls super
        // and then puts an existing key replaces that key's category.
        Map<String, DataTypeCategory> m = new LinkedHashMap<>();
        // -- Inteiros --
        m.put("SMALLINT",                DataTypeCategory.INTEGER_SMALL);
        m.put("INTEGER",                 DataTypeCategory.INTEGER);
        m.put("BIGINT",                  DataTypeCategory.INTEGER_BIG);
        // -- Decimais e ponto flutuante --
        m.put("DECIMAL",                 DataTypeCategory.DECIMAL);
        m.put("NUMERIC",                 DataTypeCategory.DECIMAL);
        m.put("REAL",                    DataTypeCategory.FLOATING);
        m.put("DOUBLE PRECISION",        DataTypeCategory.FLOATING);
        m.put("FLOAT",                   DataTypeCategory.FLOATING);
        // -- Booleano --
        m.put("BOOLEAN",                 DataTypeCategory.BOOLEAN);
        // -- Strings --
        m.put("CHARACTER",               DataTypeCategory.STRING_FIXED);
        m.put("CHAR",                    DataTypeCategory.STRING_FIXED);
        m.put("CHARACTER VARYING",       DataTypeCategory.STRING_VARIABLE);
        m.put("VARCHAR",                 DataTypeCategory.STRING_VARIABLE);
        m.put("CHARACTER LARGE OBJECT",  DataTypeCategory.TEXT);
        m.put("CLOB",                    DataTypeCategory.TEXT);
        // -- Binários --
        m.put("BINARY",                  DataTypeCategory.BINARY);
        m.put("BINARY LARGE OBJECT",     DataTypeCategory.LARGE_BINARY);
        m.put("BLOB",                    DataTypeCategory.LARGE_BINARY);
        // -- Data/hora --
        m.put("DATE",                    DataTypeCategory.DATE);
        m.put("TIME",                    DataTypeCategory.TIME);
        m.put("TIMESTAMP",               DataTypeCategory.TIMESTAMP);
        // -- XML --
        m.put("XML",                     DataTypeCategory.XML);
        // NOTA: UUID e JSON não têm nome nativo aqui e ficam OTHER.
        return m;
    }

    /** Mapa lazy-initialized — evita o custo de reconstruir o mapa toda chamada. */
    private Map<String, DataTypeCategory> typeCategoryMap() {
        // The map is built once per instance and kept as returned. Overrides of
        // declareTypeCategories only take effect through here, and the map must not be changed
        // afterwards.
        if (typeCategories == null) {
            typeCategories = declareTypeCategories();
        }
        return typeCategories;
    }

    /**
     * Indica se o nome informado é um tipo nativo reconhecido por este
     * dialeto. Comparação case-insensitive. Retorna {@code false} para
     * {@code null}, string vazia ou nome desconhecido.
     */
    public boolean supportsTypeName(String typeName) {
        if (typeName == null) return false;
        // The empty string and unknown names return false, because no key matches them.
        return typeCategoryMap().containsKey(typeName.toUpperCase());
    }

    /**
     * Classifica um nome nativo (case-insensitive) na categoria agnóstica
     * correspondente.
     *
     * @param typeName nome do tipo; o case é normalizado.
     * @return       categoria agnóstica ou OTHER se desconhecida ou nula.
     */
    public DataTypeCategory categoryOf(String typeName) {
        if (typeName == null) return DataTypeCategory.OTHER;
        return typeCategoryMap().getOrDefault(
                typeName.toUpperCase(), DataTypeCategory.OTHER);
    }

    /** Lista em ordem alfabética de todos os nomes nativos que este motor conhece. */
    public List<String> nativeTypeNames() {
        // Keys are uppercase, so the natural String order is alphabetical. A new list is returned
        // on every call.
        return new ArrayList<>(new TreeSet<>(typeCategoryMap().keySet()));
    }

    // -------------------------------------------------------------------------
    // Pontos de diferenciação — cada dialeto sobrescreve os que precisar.
    // -------------------------------------------------------------------------

    /** Aspas duplas na base; cada motor sobrescreve conforme a quoting convention. */
    public String quoteIdentifier(String identifier) {
        // Every schema, table, column, constraint, index, view and routine name in the generated
        // DDL goes through here.
        return "\"" + identifier + "\"";
    }

    /** Padrão ANSI: sem {@code IF NOT EXISTS} no CREATE TABLE. */
    public boolean supportsIfNotExistsOnCreateTable() {
        return false;
    }

    /**
     * Cláusula de identidade/auto-incremento da coluna, na sintaxe SQL
     * padrão {@code GENERATED ... AS IDENTITY}. Vazia quando a coluna não
     * é gerada pelo banco.
     */
    public String identityClause(Column column) {
        // GENERATED ALWAYS wins when both flags are set. The leading space is there because the
        // clause is appended right after the type.
        if (!column.isAutoIncrement() && !column.isGeneratedAlways()) return "";
        return column.isGeneratedAlways()
                ? " GENERATED ALWAYS AS IDENTITY"
                : " GENERATED BY DEFAULT AS IDENTITY";
    }

    /**
     * Expressão que lê o próximo valor de uma sequência, na forma SQL padrão
     * {@code NEXT VALUE FOR}; os motores de outra sintaxe sobrescrevem.
     */
    public String nextValueExpression(String sequenceName) {
        return "NEXT VALUE FOR " + quoteIdentifier(sequenceName);
    }

    // -------------------------------------------------------------------------
    // Geração de DDL
    // -------------------------------------------------------------------------

    /** Gera o script SQL inteiro (concatenando as instruções). */
    public String generateScript(DatabaseModel db) {
        StringBuilder sb = new StringBuilder();
        for (String stmt : generateStatements(db)) {
            // Every element, including the header comment, gets ";" plus a blank line after it.
            sb.append(stmt).append(";\n\n");
        }
        return sb.toString();
    }

    /** Gera a lista de instruções DDL na ordem de criação. */
    public List<String> generateStatements(DatabaseModel db) {
        List<String> statements = new ArrayList<>();
        // The first element is a SQL comment, not DDL. Anyone who runs the list one statement at a
        // time also receives this line.
        statements.add("-- Script gerado para " + vendor
                + " a partir do modelo \"" + db.getName() + "\"");

        // Per schema, the order is: schema, sequences, tables, constraints, indexes, triggers,
        // views, procedures, then functions. Sequences come before tables so column defaults can
        // use them. Constraints come after every table, so a foreign key may point at any table in
        // the schema regardless of table order.
        for (Schema schema : db.getSchemas()) {
            schemaCreationStatement(schema).ifPresent(statements::add);
            for (Sequence sq : schema.getSequences()) {
                sequenceStatement(sq).ifPresent(statements::add);
            }
            for (Table t : schema.getTables()) {
                statements.add(createTableStatement(t));
            }
            // Constraints adicionadas depois de todas as tabelas, via ALTER.
            for (Table t : schema.getTables()) {
                statements.addAll(alterConstraintStatements(t));
            }
            // Indexes come after the constraints and before the views.
            for (Table t : schema.getTables()) {
                for (Index idx : t.getIndexes()) {
                    statements.add(createIndexStatement(t, idx));
                }
            }
            for (Table t : schema.getTables()) {
                for (Trigger tr : t.getTriggers()) {
                    statements.add(createTriggerStatement(tr));
                }
            }
            for (View v : schema.getViews()) {
                statements.add(createViewStatement(v));
            }
            for (StoredProcedure p : schema.getProcedures()) {
                statements.add(createRoutineStatement(p, false));
            }
            for (Function f : schema.getFunctions()) {
                statements.add(createRoutineStatement(f, true));
            }
        }
        return statements;
    }

    /**
     * This returns Optional so a subclass can return empty and the statement is skipped.
     */
    protected Optional<String> schemaCreationStatement(Schema schema) {
        return Optional.of("CREATE SCHEMA " + quoteIdentifier(schema.getName()));
    }

    protected Optional<String> sequenceStatement(Sequence sq) {
        StringBuilder sb = new StringBuilder("CREATE SEQUENCE ")
                .append(quoteIdentifier(sq.getName()));
        // START WITH and INCREMENT BY are always written. MINVALUE and MAXVALUE appear only when
        // set. Example: start 1, increment 1, no bounds, no cycle gives START WITH 1 INCREMENT BY
        // 1 NO CYCLE.
        sb.append(" START WITH ").append(sq.getStartValue());
        sb.append(" INCREMENT BY ").append(sq.getIncrementBy());
        if (sq.getMinValue() != null) {
            sb.append(" MINVALUE ").append(sq.getMinValue());
        }
        if (sq.getMaxValue() != null) {
            sb.append(" MAXVALUE ").append(sq.getMaxValue());
        }
        sb.append(sq.isCycle() ? " CYCLE" : " NO CYCLE");
        return Optional.of(sb.toString());
    }

    protected String createTableStatement(Table table) {
        StringBuilder sb = new StringBuilder("CREATE TABLE ");
        if (supportsIfNotExistsOnCreateTable()) {
            sb.append("IF NOT EXISTS ");
        }
        sb.append(qualifiedName(table)).append(" (\n");

        // Columns come first, then the primary key, then checks. Joining with ",\n" avoids a
        // trailing comma.
        List<String> lines = new ArrayList<>();
        for (Column c : table.getColumns()) {
            lines.add("  " + columnDefinition(c));
        }
        // Constraint de PK definida inline na tabela; a key left without columns (every key column
        // unticked in the table editor) is not written.
        table.getPrimaryKey().filter(pk -> !pk.getColumns().isEmpty()).ifPresent(pk ->
            lines.add("  CONSTRAINT " + quoteIdentifier(pk.getName())
                    + " PRIMARY KEY (" + quotedList(pk.getColumns()) + ")"));
        // Check constraints vão inline.
        for (Constraint<?> c : table.getConstraints()) {
            // A check with a null or blank expression is left out without any message.
            if (c instanceof CheckConstraint chk
                    && chk.getExpression() != null && !chk.getExpression().isBlank()) {
                lines.add("  CONSTRAINT " + quoteIdentifier(chk.getName())
                        + " CHECK (" + chk.getExpression() + ")");
            }
        }
        sb.append(String.join(",\n", lines)).append("\n)");
        return sb.toString();
    }

    /** Gera a definição de uma coluna dentro do CREATE TABLE. */
    protected String columnDefinition(Column col) {
        StringBuilder sb = new StringBuilder();
        sb.append(quoteIdentifier(col.getName())).append(' ')
                .append(renderType(col.getDataType()));
        sb.append(identityClause(col));
        // Nullability is always written explicitly. The order is: name, type, identity, default,
        // nullability, as SQL puts the default before the column constraints. A blank default is
        // left out.
        if (col.getDefaultValue() != null && !col.getDefaultValue().isBlank()) {
            sb.append(" DEFAULT ").append(col.getDefaultValue());
        }
        sb.append(col.isNullable() ? " NULL" : " NOT NULL");
        return sb.toString();
    }

    /** Renderiza o tipo de dado, considerando length/precision/scale. */
    protected String renderType(DataType dt) {
        // A null type or type name becomes CHARACTER VARYING(255).
        if (dt == null || dt.getTypeName() == null) return varcharType(255).getTypeName() + "(255)";
        StringBuilder sb = new StringBuilder(dt.getTypeName());
        // Precision wins over length: with both set, length is ignored. Scale is written only
        // together with precision, so precision 10 and scale 2 give DECIMAL(10,2).
        if (dt.getPrecision() != null) {
            sb.append('(').append(dt.getPrecision());
            if (dt.getScale() != null) sb.append(',').append(dt.getScale());
            sb.append(')');
        } else if (dt.getLength() != null) {
            sb.append('(').append(dt.getLength()).append(')');
        }
        // UNSIGNED comes before the array suffix, for example INTEGER UNSIGNED[].
        if (dt.isUnsigned()) sb.append(" UNSIGNED");
        if (dt.isArray())    sb.append("[]");
        return sb.toString();
    }

    /**
     * Gera ALTER TABLE ... ADD CONSTRAINT para as constraints UNIQUE e
     * FOREIGN KEY de uma tabela (PK e CHECK já vão no CREATE TABLE).
     */
    protected List<String> alterConstraintStatements(Table table) {
        // Only UNIQUE and FOREIGN KEY constraints are emitted here. Other constraint kinds produce
        // nothing in this method.
        List<String> stmts = new ArrayList<>();
        for (Constraint<?> c : table.getConstraints()) {
            if (c instanceof UniqueConstraint u) {
                stmts.add("ALTER TABLE " + qualifiedName(table) + " ADD CONSTRAINT "
                        + quoteIdentifier(u.getName()) + " UNIQUE ("
                        + quotedList(u.getColumns()) + ")");
            } else if (c instanceof ForeignKeyConstraint fk) {
                StringBuilder sb = new StringBuilder();
                sb.append("ALTER TABLE ").append(qualifiedName(table)).append(" ADD CONSTRAINT ")
                  .append(quoteIdentifier(fk.getName()))
                  .append(" FOREIGN KEY (").append(quotedList(fk.getColumns())).append(") REFERENCES ")
                  .append(fk.getReferencedSchema() != null
                          ? quoteIdentifier(fk.getReferencedSchema()) + "." + quoteIdentifier(fk.getReferencedTable())
                          : quoteIdentifier(fk.getReferencedTable()))
                  .append(" (").append(quotedList(fk.getReferencedColumns())).append(")");
                // A null action or NO_ACTION writes no clause, so the database's default action
                // applies.
                if (fk.getOnDelete() != null && fk.getOnDelete() != ReferentialAction.NO_ACTION) {
                    sb.append(" ON DELETE ").append(sqlAction(fk.getOnDelete()));
                }
                if (fk.getOnUpdate() != null && fk.getOnUpdate() != ReferentialAction.NO_ACTION) {
                    sb.append(" ON UPDATE ").append(sqlAction(fk.getOnUpdate()));
                }
                stmts.add(sb.toString());
            }
        }
        return stmts;
    }

    /**
     * NO_ACTION is mapped only to keep the switch exhaustive, because both callers filter it out
     * first.
     */
    private String sqlAction(ReferentialAction action) {
        return switch (action) {
            case CASCADE     -> "CASCADE";
            case SET_NULL    -> "SET NULL";
            case SET_DEFAULT -> "SET DEFAULT";
            case RESTRICT    -> "RESTRICT";
            case NO_ACTION   -> "NO ACTION";
        };
    }

    protected String createIndexStatement(Table table, Index idx) {
        StringBuilder sb = new StringBuilder("CREATE ");
        if (idx.isUnique()) sb.append("UNIQUE ");
        sb.append("INDEX ").append(quoteIdentifier(idx.getName()))
                .append(" ON ").append(qualifiedName(table));
        sb.append(" (");
        List<String> cols = new ArrayList<>();
        for (IndexColumn ic : idx.getColumns()) {
            // A non-blank expression is written verbatim without quoting and takes the place of
            // the column name.
            String expr = (ic.getExpression() != null && !ic.getExpression().isBlank())
                    ? ic.getExpression() : quoteIdentifier(ic.getColumnName());
            // Only DESC is written. Ascending order uses the default.
            cols.add(expr + (ic.getOrder() == SortOrder.DESC ? " DESC" : ""));
        }
        sb.append(String.join(", ", cols)).append(")");
        // A non-blank filter makes a partial index, and its expression is appended verbatim.
        if (idx.getFilterExpression() != null && !idx.getFilterExpression().isBlank()) {
            sb.append(" WHERE ").append(idx.getFilterExpression());
        }
        return sb.toString();
    }

    protected String createTriggerStatement(Trigger tr) {
        // For example: CREATE TRIGGER "trg" BEFORE INSERT ON "s"."t" FOR EACH ROW, then the body
        // on a new line. Several events are joined with OR.
        List<String> events = new ArrayList<>();
        for (TriggerEvent e : tr.getEvents()) events.add(e.name());
        return "CREATE TRIGGER " + quoteIdentifier(tr.getName()) + " "
                + tr.getTiming().name().replace('_', ' ') + " " + String.join(" OR ", events)
                + " ON " + qualifiedName(tr.getTable())
                + (tr.getLevel() == TriggerLevel.ROW ? " FOR EACH ROW" : "") + "\n" + tr.getBody();
    }

    protected String createViewStatement(View v) {
        StringBuilder sb = new StringBuilder("CREATE VIEW ")
                .append(quoteIdentifier(v.getName())).append(" AS\n")
                .append(v.getDefinition() != null ? v.getDefinition() : "-- definição não informada");
        if (v.getCheckOption() != null && !v.getCheckOption().isBlank()) {
            sb.append("\nWITH ").append(v.getCheckOption()).append(" CHECK OPTION");
        }
        return sb.toString();
    }

    protected String createRoutineStatement(Routine<?> r, boolean isFunction) {
        String kind = isFunction ? "FUNCTION" : "PROCEDURE";
        // The return type is used only for functions. SQL has no VOID, so a function without a
        // return type renders the default type of renderType(null).
        String returnType = (isFunction && r instanceof Function f && f.getReturnType() != null)
                ? renderType(f.getReturnType()) : renderType(null);
        StringBuilder sb = new StringBuilder("CREATE ").append(kind).append(' ')
                .append(quoteIdentifier(r.getName())).append(" (")
                .append(paramList(r)).append(')');
        if (isFunction) sb.append(" RETURNS ").append(returnType);
        sb.append('\n')
          .append(r.getBody() != null && !r.getBody().isBlank()
                  ? r.getBody() : "BEGIN\n  -- corpo não definido\nEND;");
        return sb.toString();
    }

    protected String paramList(Routine<?> r) {
        List<String> parts = new ArrayList<>();
        for (Parameter p : r.getParameters()) {
            // A null mode makes this switch throw NullPointerException.
            String mode = switch (p.getMode()) {
                case IN    -> "IN ";
                case OUT   -> "OUT ";
                case INOUT -> "INOUT ";
            };
            parts.add(mode + p.getName() + " " + renderType(p.getDataType()));
        }
        return String.join(", ", parts);
    }

    // -------------------------------------------------------------------------
    // Utilitários
    // -------------------------------------------------------------------------

    protected String qualifiedName(Table table) {
        // The name is left unqualified when the table has no schema or the schema has no name.
        if (table.getSchema() != null && table.getSchema().getName() != null) {
            return quoteIdentifier(table.getSchema().getName()) + "." + quoteIdentifier(table.getName());
        }
        return quoteIdentifier(table.getName());
    }

    protected String quotedList(List<String> names) {
        List<String> quoted = new ArrayList<>();
        for (String n : names) quoted.add(quoteIdentifier(n));
        return String.join(", ", quoted);
    }
}
