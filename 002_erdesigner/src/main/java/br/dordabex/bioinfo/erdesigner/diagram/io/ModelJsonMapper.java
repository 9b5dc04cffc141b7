/*
 * Converts a database model and its diagram layout to and from nested trees of LinkedHashMap and
 * ArrayList holding only strings, numbers, booleans and nulls, which a JSON library can write and
 * read directly. Writing walks the model top-down: database, then schemas, then tables, views,
 * sequences, procedures and functions, then their columns, indexes, constraints, data types and
 * parameters, storing every enum by its name(). Reading rebuilds the same objects in the same
 * order, using the small helpers at the end to fill absent keys with defaults. The diagram is
 * stored in a separate tree that refers to schema objects only by name or node id, so
 * diagramFromJson needs a Schema that has already been rebuilt. All members are static and no
 * state is shared between calls.
 */
package br.dordabex.bioinfo.erdesigner.diagram.io;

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
import br.dordabex.bioinfo.erdesigner.dbmodel.ParameterMode;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.ReferentialAction;
import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Sequence;
import br.dordabex.bioinfo.erdesigner.dbmodel.SortOrder;
import br.dordabex.bioinfo.erdesigner.dbmodel.StoredProcedure;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.UniqueConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.View;
import br.dordabex.bioinfo.erdesigner.diagram.model.Cardinality;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.model.EdgeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.NodeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.NotationStyle;
import br.dordabex.bioinfo.erdesigner.diagram.model.RoutingStyle;
import br.dordabex.bioinfo.erdesigner.diagram.model.TableNodeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.ViewNodeView;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversão entre {@link DatabaseModel}/{@link DiagramModel} e Map/List
 * puros (estruturas JSON-friendly).
 *
 * <p>Referências cruzadas (nós do diagrama, FKs das arestas) são feitas por nome.</p>
 */
public final class ModelJsonMapper {

    /**
     * Private so the class cannot be instantiated; every conversion is a static method.
     */
    private ModelJsonMapper() {
    }

    // ==================== DatabaseModel ====================

    public static Map<String, Object> toJson(DatabaseModel db) {
        // LinkedHashMap keeps keys in insertion order, so the written JSON always lists fields in
        // the order of these put calls.
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("name", db.getName());
        // The vendor is stored by enum name, or null when unset; on reading, null becomes
        // DatabaseVendor.OTHER, so an unset vendor does not round-trip as null.
        obj.put("vendor", db.getVendor() != null ? db.getVendor().name() : null);
        obj.put("productVersion", db.getProductVersion());
        obj.put("catalog", db.getCatalog());
        obj.put("charset", db.getCharset());
        obj.put("collation", db.getCollation());
        List<Object> schemas = new ArrayList<>();
        for (Schema s : db.getSchemas()) schemas.add(toJson(s));
        obj.put("schemas", schemas);
        return obj;
    }

    public static DatabaseModel databaseFromJson(Map<String, Object> obj) {
        DatabaseModel db = new DatabaseModel();
        db.setName(str(obj, "name"));
        String vendor = str(obj, "vendor");
        // DatabaseVendor.valueOf throws IllegalArgumentException for a name that is not one of the
        // enum's constants, and this aborts the whole load.
        db.setVendor(vendor != null ? DatabaseVendor.valueOf(vendor) : DatabaseVendor.OTHER);
        db.setProductVersion(str(obj, "productVersion"));
        db.setCatalog(str(obj, "catalog"));
        db.setCharset(str(obj, "charset"));
        db.setCollation(str(obj, "collation"));
        // list() returns an empty list when "schemas" is missing, so a database with no schemas
        // key loads with none; each element is cast to a map and fails with ClassCastException if
        // it is any other shape.
        for (Object so : list(obj, "schemas")) {
            db.addSchema(schemaFromJson((Map<String, Object>) so));
        }
        return db;
    }

    // ==================== Schema ====================

    private static Map<String, Object> toJson(Schema schema) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("name", schema.getName());
        obj.put("owner", schema.getOwner());
        List<Object> tables = new ArrayList<>();
        for (Table t : schema.getTables()) tables.add(toJson(t));
        obj.put("tables", tables);
        List<Object> views = new ArrayList<>();
        for (View v : schema.getViews()) views.add(toJson(v));
        obj.put("views", views);
        List<Object> sequences = new ArrayList<>();
        for (Sequence sq : schema.getSequences()) sequences.add(toJson(sq));
        obj.put("sequences", sequences);
        List<Object> procs = new ArrayList<>();
        for (StoredProcedure p : schema.getProcedures()) procs.add(routineJson(p));
        obj.put("procedures", procs);
        List<Object> funcs = new ArrayList<>();
        for (Function f : schema.getFunctions()) funcs.add(functionJson(f));
        obj.put("functions", funcs);
        return obj;
    }

    /**
     * Mirrors toJson(Schema), reading tables, views, sequences, procedures and functions in the
     * same order they were written.
     */
    private static Schema schemaFromJson(Map<String, Object> obj) {
        Schema schema = new Schema(str(obj, "name"));
        schema.setOwner(str(obj, "owner"));

        // First pass: every table is added with its name, attributes and columns only, so that all
        // tables of the schema exist before any index or constraint is attached in the second
        // pass.
        for (Object to : list(obj, "tables")) {
            schema.addTable(tableFromJsonBasic((Map<String, Object>) to));
        }
        // Second pass over the same list: each table is looked up again by its stored name and
        // gets its indexes and constraints; orElseThrow throws NoSuchElementException if the
        // lookup by that name finds nothing.
        for (Object to : list(obj, "tables")) {
            Map<String, Object> tobj = (Map<String, Object>) to;
            Table table = schema.getTable(str(tobj, "name")).orElseThrow();
            applyIndexesAndConstraints(table, tobj);
        }
        for (Object vo : list(obj, "views")) {
            schema.addView(viewFromJson((Map<String, Object>) vo));
        }
        for (Object sqo : list(obj, "sequences")) {
            schema.addSequence(sequenceFromJson((Map<String, Object>) sqo));
        }
        for (Object po : list(obj, "procedures")) {
            schema.addProcedure(procedureFromJson((Map<String, Object>) po));
        }
        for (Object fo : list(obj, "functions")) {
            schema.addFunction(functionFromJson((Map<String, Object>) fo));
        }
        return schema;
    }

    // ==================== Table ====================

    private static Map<String, Object> toJson(Table table) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("name", table.getName());
        obj.put("comment", table.getComment());
        obj.put("temporary", table.isTemporary());
        obj.put("storageEngine", table.getStorageEngine());
        obj.put("tablespace", table.getTablespace());
        obj.put("charset", table.getCharset());
        obj.put("collation", table.getCollation());

        List<Object> columns = new ArrayList<>();
        for (Column c : table.getColumns()) columns.add(toJson(c));
        obj.put("columns", columns);

        List<Object> indexes = new ArrayList<>();
        for (Index idx : table.getIndexes()) indexes.add(toJson(idx));
        obj.put("indexes", indexes);

        List<Object> constraints = new ArrayList<>();
        // Constraint<?> covers every constraint kind; constraintJson adds a "kind" tag so the
        // reader can pick the right subclass.
        for (Constraint<?> c : table.getConstraints()) constraints.add(constraintJson(c));
        obj.put("constraints", constraints);

        return obj;
    }

    /**
     * Reads only the scalar table attributes and columns; indexes and constraints in the same
     * object are left for applyIndexesAndConstraints, which schemaFromJson calls after all tables
     * exist.
     */
    private static Table tableFromJsonBasic(Map<String, Object> obj) {
        Table table = new Table(str(obj, "name"));
        table.setComment(str(obj, "comment"));
        // bool() returns the default only when the key is absent or null; a present value must be
        // a Boolean or the cast throws ClassCastException.
        table.setTemporary(bool(obj, "temporary", false));
        table.setStorageEngine(str(obj, "storageEngine"));
        table.setTablespace(str(obj, "tablespace"));
        table.setCharset(str(obj, "charset"));
        table.setCollation(str(obj, "collation"));
        for (Object co : list(obj, "columns")) {
            table.addColumn(columnFromJson((Map<String, Object>) co));
        }
        return table;
    }

    /**
     * Indexes are attached before constraints, following the order in which toJson(Table) wrote
     * them.
     */
    private static void applyIndexesAndConstraints(Table table, Map<String, Object> obj) {
        for (Object io : list(obj, "indexes")) {
            table.addIndex(indexFromJson((Map<String, Object>) io));
        }
        for (Object co : list(obj, "constraints")) {
            table.addConstraint(constraintFromJson((Map<String, Object>) co));
        }
    }

    // ==================== Column ====================

    private static Map<String, Object> toJson(Column c) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("name", c.getName());
        obj.put("comment", c.getComment());
        // The data type is written as a nested object, or null when the column has none; the
        // reader skips setDataType in that case.
        obj.put("dataType", c.getDataType() != null ? toJson(c.getDataType()) : null);
        obj.put("nullable", c.isNullable());
        obj.put("defaultValue", c.getDefaultValue());
        obj.put("autoIncrement", c.isAutoIncrement());
        obj.put("identitySeed", c.getIdentitySeed());
        obj.put("identityIncrement", c.getIdentityIncrement());
        obj.put("generatedAlways", c.isGeneratedAlways());
        obj.put("generationExpression", c.getGenerationExpression());
        obj.put("collation", c.getCollation());
        return obj;
    }

    /**
     * Defaults on reading: nullable true, autoIncrement and generatedAlways false; identitySeed
     * and identityIncrement stay null when absent.
     */
    private static Column columnFromJson(Map<String, Object> obj) {
        Column c = new Column();
        c.setName(str(obj, "name"));
        c.setComment(str(obj, "comment"));
        // Unchecked cast: the value must be a map (as written by toJson(DataType)) or null;
        // anything else throws ClassCastException.
        Map<String, Object> dt = (Map<String, Object>) obj.get("dataType");
        if (dt != null) c.setDataType(dataTypeFromJson(dt));
        c.setNullable(bool(obj, "nullable", true));
        c.setDefaultValue(str(obj, "defaultValue"));
        c.setAutoIncrement(bool(obj, "autoIncrement", false));
        // longVal accepts any Number, so a parser that returns Integer or Double still works; for
        // example 10.0 becomes 10L.
        c.setIdentitySeed(longVal(obj, "identitySeed"));
        c.setIdentityIncrement(longVal(obj, "identityIncrement"));
        c.setGeneratedAlways(bool(obj, "generatedAlways", false));
        c.setGenerationExpression(str(obj, "generationExpression"));
        c.setCollation(str(obj, "collation"));
        return c;
    }

    // ==================== DataType ====================

    private static Map<String, Object> toJson(DataType dt) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("typeName", dt.getTypeName());
        obj.put("length", dt.getLength());
        obj.put("precision", dt.getPrecision());
        obj.put("scale", dt.getScale());
        obj.put("unsigned", dt.isUnsigned());
        obj.put("array", dt.isArray());
        return obj;
    }

    /**
     * length, precision and scale are nullable Integers: absent keys stay null rather than
     * becoming 0, so "not specified" is kept distinct from zero.
     */
    private static DataType dataTypeFromJson(Map<String, Object> obj) {
        DataType dt = new DataType(str(obj, "typeName"));
        dt.setLength(intVal(obj, "length"));
        dt.setPrecision(intVal(obj, "precision"));
        dt.setScale(intVal(obj, "scale"));
        dt.setUnsigned(bool(obj, "unsigned", false));
        dt.setArray(bool(obj, "array", false));
        return dt;
    }

    // ==================== Index ====================

    private static Map<String, Object> toJson(Index idx) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("name", idx.getName());
        obj.put("unique", idx.isUnique());
        obj.put("indexType", idx.getIndexType() != null ? idx.getIndexType().name() : null);
        obj.put("filterExpression", idx.getFilterExpression());
        obj.put("tablespace", idx.getTablespace());

        List<Object> cols = new ArrayList<>();
        for (IndexColumn ic : idx.getColumns()) {
            Map<String, Object> co = new LinkedHashMap<>();
            co.put("columnName", ic.getColumnName());
            co.put("expression", ic.getExpression());
            // Sort order is stored by enum name; position is written as returned by getPosition().
            co.put("order", ic.getOrder() != null ? ic.getOrder().name() : null);
            co.put("position", ic.getPosition());
            cols.add(co);
        }
        obj.put("columns", cols);
        // Copies the included column names into a fresh ArrayList so the tree holds a plain list
        // of strings.
        obj.put("includedColumns", new ArrayList<>(idx.getIncludedColumns()));
        return obj;
    }

    private static Index indexFromJson(Map<String, Object> obj) {
        Index idx = new Index(str(obj, "name"));
        idx.setUnique(bool(obj, "unique", false));
        String type = str(obj, "indexType");
        // An absent index type is read back as IndexType.BTREE, so an index written with a null
        // type does not round-trip as null.
        idx.setIndexType(type != null ? IndexType.valueOf(type) : IndexType.BTREE);
        idx.setFilterExpression(str(obj, "filterExpression"));
        idx.setTablespace(str(obj, "tablespace"));

        for (Object co : list(obj, "columns")) {
            Map<String, Object> cobj = (Map<String, Object>) co;
            String order = str(cobj, "order");
            Integer position = intVal(cobj, "position");
            // Missing fields get defaults here: position 1 and SortOrder.ASC; for example
            // {"columnName":"id"} yields column id at position 1, ascending, with a null
            // expression.
            IndexColumn ic = new IndexColumn(
                    str(cobj, "columnName"),
                    position != null ? position : 1,
                    order != null ? SortOrder.valueOf(order) : SortOrder.ASC);
            ic.setExpression(str(cobj, "expression"));
            idx.addColumn(ic);
        }
        // Each included column must be a String; the cast throws ClassCastException otherwise.
        for (Object inc : list(obj, "includedColumns")) {
            idx.addIncludedColumn((String) inc);
        }
        return idx;
    }

    // ==================== Constraint ====================

    private static Map<String, Object> constraintJson(Constraint<?> c) {
        Map<String, Object> obj = new LinkedHashMap<>();
        if (c instanceof PrimaryKeyConstraint pk) {
            obj.put("kind", "PRIMARY_KEY");
            obj.put("name", pk.getName());
            obj.put("columns", new ArrayList<>(pk.getColumns()));
            obj.put("indexName", pk.getIndexName());
        } else if (c instanceof UniqueConstraint u) {
            obj.put("kind", "UNIQUE");
            obj.put("name", u.getName());
            obj.put("columns", new ArrayList<>(u.getColumns()));
            obj.put("indexName", u.getIndexName());
        } else if (c instanceof ForeignKeyConstraint fk) {
            obj.put("kind", "FOREIGN_KEY");
            obj.put("name", fk.getName());
            // Local and referenced columns are kept as two parallel lists, both in their stored
            // order, matching how the reader adds them back one by one.
            obj.put("columns", new ArrayList<>(fk.getColumns()));
            obj.put("referencedSchema", fk.getReferencedSchema());
            obj.put("referencedTable", fk.getReferencedTable());
            obj.put("referencedColumns", new ArrayList<>(fk.getReferencedColumns()));
            obj.put("onDelete", fk.getOnDelete() != null ? fk.getOnDelete().name() : null);
            obj.put("onUpdate", fk.getOnUpdate() != null ? fk.getOnUpdate().name() : null);
            obj.put("matchType", fk.getMatchType());
        } else if (c instanceof CheckConstraint chk) {
            obj.put("kind", "CHECK");
            obj.put("name", chk.getName());
            obj.put("expression", chk.getExpression());
        }
        // These four flags are written for every constraint after the kind-specific fields, and
        // constraintFromJson applies them to whichever subclass it built.
        obj.put("enabled", c.isEnabled());
        obj.put("validated", c.isValidated());
        obj.put("deferrable", c.isDeferrable());
        obj.put("initiallyDeferred", c.isInitiallyDeferred());
        return obj;
    }

    private static Constraint<?> constraintFromJson(Map<String, Object> obj) {
        String kind = str(obj, "kind");
        // A null kind makes the switch throw NullPointerException, and any unrecognised kind
        // reaches the default branch and throws IllegalArgumentException, so one bad constraint
        // aborts loading of the whole model.
        Constraint<?> constraint = switch (kind) {
            case "PRIMARY_KEY" -> {
                PrimaryKeyConstraint pk = new PrimaryKeyConstraint(str(obj, "name"));
                for (Object col : list(obj, "columns")) pk.addColumn((String) col);
                pk.setIndexName(str(obj, "indexName"));
                yield pk;
            }
            case "UNIQUE" -> {
                UniqueConstraint u = new UniqueConstraint(str(obj, "name"));
                for (Object col : list(obj, "columns")) u.addColumn((String) col);
                u.setIndexName(str(obj, "indexName"));
                yield u;
            }
            case "FOREIGN_KEY" -> {
                ForeignKeyConstraint fk = new ForeignKeyConstraint(str(obj, "name"));
                for (Object col : list(obj, "columns")) fk.addColumn((String) col);
                fk.setReferencedSchema(str(obj, "referencedSchema"));
                fk.setReferencedTable(str(obj, "referencedTable"));
                for (Object col : list(obj, "referencedColumns")) fk.addReferencedColumn((String) col);
                String onDelete = str(obj, "onDelete");
                String onUpdate = str(obj, "onUpdate");
                // Absent referential actions default to ReferentialAction.NO_ACTION; a present
                // name must match an enum constant or valueOf throws.
                fk.setOnDelete(onDelete != null ? ReferentialAction.valueOf(onDelete) : ReferentialAction.NO_ACTION);
                fk.setOnUpdate(onUpdate != null ? ReferentialAction.valueOf(onUpdate) : ReferentialAction.NO_ACTION);
                fk.setMatchType(str(obj, "matchType"));
                yield fk;
            }
            // A check constraint is built directly from its name and expression, so it needs no
            // block or yield.
            case "CHECK" -> new CheckConstraint(str(obj, "name"), str(obj, "expression"));
            default -> throw new IllegalArgumentException("Tipo de constraint desconhecido: " + kind);
        };
        // Defaults for absent flags: enabled and validated true, deferrable and initiallyDeferred
        // false.
        constraint.setEnabled(bool(obj, "enabled", true));
        constraint.setValidated(bool(obj, "validated", true));
        constraint.setDeferrable(bool(obj, "deferrable", false));
        constraint.setInitiallyDeferred(bool(obj, "initiallyDeferred", false));
        return constraint;
    }

    // ==================== View ====================

    private static Map<String, Object> toJson(View v) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("name", v.getName());
        obj.put("comment", v.getComment());
        obj.put("definition", v.getDefinition());
        obj.put("materialized", v.isMaterialized());
        obj.put("updatable", v.isUpdatable());
        obj.put("checkOption", v.getCheckOption());
        List<Object> cols = new ArrayList<>();
        // View columns reuse the column writer, so viewFromJson can read them with columnFromJson.
        for (Column c : v.getColumns()) cols.add(toJson(c));
        obj.put("columns", cols);
        return obj;
    }

    private static View viewFromJson(Map<String, Object> obj) {
        View v = new View(str(obj, "name"));
        v.setComment(str(obj, "comment"));
        v.setDefinition(str(obj, "definition"));
        // Both materialized and updatable default to false when the key is absent.
        v.setMaterialized(bool(obj, "materialized", false));
        v.setUpdatable(bool(obj, "updatable", false));
        v.setCheckOption(str(obj, "checkOption"));
        for (Object co : list(obj, "columns")) {
            v.addColumn(columnFromJson((Map<String, Object>) co));
        }
        return v;
    }

    // ==================== Sequence ====================

    private static Map<String, Object> toJson(Sequence s) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("name", s.getName());
        // For a sequence, dataType is written as a plain string, not as the nested object used for
        // columns, so it is read back with str() rather than dataTypeFromJson.
        obj.put("dataType", s.getDataType());
        obj.put("startValue", s.getStartValue());
        obj.put("incrementBy", s.getIncrementBy());
        obj.put("minValue", s.getMinValue());
        obj.put("maxValue", s.getMaxValue());
        obj.put("cacheSize", s.getCacheSize());
        obj.put("cycle", s.isCycle());
        obj.put("ownedByTable", s.getOwnedByTable());
        obj.put("ownedByColumn", s.getOwnedByColumn());
        return obj;
    }

    private static Sequence sequenceFromJson(Map<String, Object> obj) {
        Sequence s = new Sequence(str(obj, "name"));
        s.setDataType(str(obj, "dataType"));
        Long start = longVal(obj, "startValue");
        Long inc = longVal(obj, "incrementBy");
        Long cache = longVal(obj, "cacheSize");
        // startValue, incrementBy and cacheSize fall back to 1 when absent, while minValue and
        // maxValue stay null; for example {"name":"s"} gives start 1, increment 1, cache 1 and no
        // bounds.
        s.setStartValue(start != null ? start : 1);
        s.setIncrementBy(inc != null ? inc : 1);
        s.setMinValue(longVal(obj, "minValue"));
        s.setMaxValue(longVal(obj, "maxValue"));
        s.setCacheSize(cache != null ? cache : 1);
        s.setCycle(bool(obj, "cycle", false));
        s.setOwnedByTable(str(obj, "ownedByTable"));
        s.setOwnedByColumn(str(obj, "ownedByColumn"));
        return s;
    }

    // ==================== Procedure/Function ====================

    private static Map<String, Object> routineJson(Routine r) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("name", r.getName());
        obj.put("comment", r.getComment());
        obj.put("language", r.getLanguage());
        obj.put("body", r.getBody());
        obj.put("deterministic", r.isDeterministic());
        obj.put("securityType", r.getSecurityType());
        List<Map<String, Object>> params = new ArrayList<>();
        List<Parameter> parameters = r.getParameters();
        for (Parameter p : parameters) params.add(toJson(p));
        obj.put("parameters", params);
        return obj;
    }

    /**
     * Adds returnType as a nested data-type object, or null when there is none, plus the
     * tableFunction flag.
     */
    private static Map<String, Object> functionJson(Function f) {
        Map<String, Object> obj = routineJson(f);
        obj.put("returnType", f.getReturnType() != null ? toJson(f.getReturnType()) : null);
        obj.put("tableFunction", f.isTableFunction());
        return obj;
    }

    /**
     * Fills the attributes common to both routine kinds; the name is set by the caller, through
     * the StoredProcedure constructor or through Function.setName.
     */
    private static void fillRoutine(Routine r, Map<String, Object> obj) {
        r.setComment(str(obj, "comment"));
        r.setLanguage(str(obj, "language"));
        r.setBody(str(obj, "body"));
        r.setDeterministic(bool(obj, "deterministic", false));
        r.setSecurityType(str(obj, "securityType"));
        // Parameters are added in stored order, which preserves their positional order in the
        // routine signature.
        for (Object po : list(obj, "parameters")) {
            r.addParameter(parameterFromJson((Map<String, Object>) po));
        }
    }

    private static StoredProcedure procedureFromJson(Map<String, Object> obj) {
        StoredProcedure p = new StoredProcedure(str(obj, "name"));
        fillRoutine(p, obj);
        return p;
    }

    private static Function functionFromJson(Map<String, Object> obj) {
        // Function is built with the no-argument constructor, so the name must be set before
        // fillRoutine runs and before the object is added to the schema.
        Function f = new Function();
        f.setName(str(obj, "name"));
        fillRoutine(f, obj);
        // The return type is optional: it is only set when the key holds a non-null map.
        Map<String, Object> rt = (Map<String, Object>) obj.get("returnType");
        if (rt != null) f.setReturnType(dataTypeFromJson(rt));
        f.setTableFunction(bool(obj, "tableFunction", false));
        return f;
    }

    private static Map<String, Object> toJson(Parameter p) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("name", p.getName());
        obj.put("dataType", p.getDataType() != null ? toJson(p.getDataType()) : null);
        obj.put("mode", p.getMode() != null ? p.getMode().name() : null);
        obj.put("defaultValue", p.getDefaultValue());
        return obj;
    }

    private static Parameter parameterFromJson(Map<String, Object> obj) {
        Parameter p = new Parameter();
        p.setName(str(obj, "name"));
        Map<String, Object> dt = (Map<String, Object>) obj.get("dataType");
        if (dt != null) p.setDataType(dataTypeFromJson(dt));
        String mode = str(obj, "mode");
        // An absent mode reads back as ParameterMode.IN.
        p.setMode(mode != null ? ParameterMode.valueOf(mode) : ParameterMode.IN);
        p.setDefaultValue(str(obj, "defaultValue"));
        return p;
    }

    // ==================== DiagramModel ====================

    public static Map<String, Object> toJson(DiagramModel diagram) {
        // Only layout is stored here; tables and views are referenced by name and rebuilt from the
        // Schema passed to diagramFromJson.
        Map<String, Object> obj = new LinkedHashMap<>();
        List<Object> nodes = new ArrayList<>();
        for (NodeView n : diagram.getNodes()) nodes.add(nodeToJson(n));
        obj.put("nodes", nodes);
        List<Object> edges = new ArrayList<>();
        for (EdgeView e : diagram.getEdges()) edges.add(edgeToJson(e));
        obj.put("edges", edges);
        return obj;
    }

    private static Map<String, Object> nodeToJson(NodeView n) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("id", n.getId());
        obj.put("x", n.getX());
        obj.put("y", n.getY());
        obj.put("width", n.getWidth());
        obj.put("height", n.getHeight());
        obj.put("collapsed", n.isCollapsed());
        // Only table and view nodes get a "type" and "refName"; a node of any other NodeView
        // subclass is written with geometry only.
        if (n instanceof TableNodeView tnv) {
            obj.put("type", "TABLE");
            obj.put("refName", tnv.getTable().getName());
        } else if (n instanceof ViewNodeView vnv) {
            obj.put("type", "VIEW");
            obj.put("refName", vnv.getView().getName());
        }
        return obj;
    }

    private static Map<String, Object> edgeToJson(EdgeView e) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("id", e.getId());
        obj.put("sourceNodeId", e.getSource().getId());
        obj.put("targetNodeId", e.getTarget().getId());
        // The foreign key is identified by the target table's name plus the constraint name, and
        // is written only when the target is a table node; otherwise both keys are omitted.
        if (e.getForeignKey() != null && e.getTarget() instanceof TableNodeView tnv) {
            obj.put("fkTable", tnv.getTable().getName());
            obj.put("fkName", e.getForeignKey().getName());
        }
        obj.put("label", e.getLabel());
        obj.put("showLabel", e.isShowLabel());
        // notationStyle, routingStyle and both cardinalities are dereferenced without a null
        // check, so the edge must have all four set.
        obj.put("notationStyle", e.getNotationStyle().name());
        obj.put("routingStyle", e.getRoutingStyle().name());
        List<Object> wps = new ArrayList<>();
        // Each waypoint is written as a two-element list [x, y]; the reader expects this exact
        // shape.
        for (Point2D.Double p : e.getWaypoints()) {
            List<Object> pt = new ArrayList<>();
            pt.add(p.x);
            pt.add(p.y);
            wps.add(pt);
        }
        obj.put("waypoints", wps);
        obj.put("sourceCardinality", e.getSourceCardinality().name());
        obj.put("targetCardinality", e.getTargetCardinality().name());
        obj.put("showSourceCardinality", e.isShowSourceCardinality());
        obj.put("showTargetCardinality", e.isShowTargetCardinality());
        obj.put("identifying", e.isIdentifying());
        return obj;
    }

    /**
     * Two passes: nodes are rebuilt first and indexed by their saved id, then edges are resolved
     * through that index.
     */
    public static DiagramModel diagramFromJson(Map<String, Object> obj, Schema schema) {
        DiagramModel diagram = new DiagramModel(schema);
        // Maps saved node ids to the nodes just created; the saved id is never set on the node and
        // is only used to connect edges.
        Map<String, NodeView> nodesById = new LinkedHashMap<>();

        for (Object no : list(obj, "nodes")) {
            Map<String, Object> nobj = (Map<String, Object>) no;
            String type = str(nobj, "type");
            String refName = str(nobj, "refName");
            NodeView node;
            // Any type other than "VIEW", including a missing type, is resolved as a table.
            if ("VIEW".equals(type)) {
                View v = schema.getViews().stream()
                        .filter(x -> x.getName().equals(refName))
                        .findFirst().orElse(null);
                // A node whose view or table no longer exists in the schema is skipped, and so are
                // edges that point at its id.
                if (v == null) continue;
                node = diagram.addView(v, doubleVal(nobj, "x"), doubleVal(nobj, "y"));
            } else {
                Table t = schema.getTable(refName).orElse(null);
                if (t == null) continue;
                // Coordinates fall back to 0 when absent, because doubleVal returns 0 for a
                // missing key.
                node = diagram.addTable(t, doubleVal(nobj, "x"), doubleVal(nobj, "y"));
            }
            // A missing width or height also becomes 0 here rather than keeping whatever size
            // addTable or addView gave the node.
            node.setWidth(doubleVal(nobj, "width"));
            node.setHeight(doubleVal(nobj, "height"));
            node.setCollapsed(bool(nobj, "collapsed", false));
            nodesById.put(str(nobj, "id"), node);
        }

        for (Object eo : list(obj, "edges")) {
            Map<String, Object> eobj = (Map<String, Object>) eo;
            NodeView source = nodesById.get(str(eobj, "sourceNodeId"));
            NodeView target = nodesById.get(str(eobj, "targetNodeId"));
            // Skips edges whose endpoint was not rebuilt; for example, if the node saved as "n3"
            // pointed at a dropped table, every edge with sourceNodeId or targetNodeId "n3" is
            // dropped.
            if (source == null || target == null) continue;
            EdgeView edge = diagram.addEdge(source, target);

            String fkTable = str(eobj, "fkTable");
            String fkName = str(eobj, "fkName");
            // The foreign key is optional: if the table or a constraint with that name is not
            // found, the edge keeps no foreign key and loading carries on.
            if (fkTable != null && fkName != null) {
                schema.getTable(fkTable).ifPresent(t ->
                        t.getForeignKeys().stream()
                                .filter(fk -> fk.getName().equals(fkName))
                                .findFirst()
                                .ifPresent(edge::setForeignKey));
            }

            edge.setLabel(str(eobj, "label"));
            edge.setShowLabel(bool(eobj, "showLabel", false));
            String notation = str(eobj, "notationStyle");
            // Layout defaults for absent keys: NotationStyle.EER and RoutingStyle.DIRECT.
            edge.setNotationStyle(notation != null ? NotationStyle.valueOf(notation) : NotationStyle.EER);
            String routing = str(eobj, "routingStyle");
            edge.setRoutingStyle(routing != null ? RoutingStyle.valueOf(routing) : RoutingStyle.DIRECT);

            // Waypoints are appended to the edge's own list in stored order; each one must be a
            // list with Numbers at index 0 and 1.
            for (Object wp : list(eobj, "waypoints")) {
                List<Object> pt = (List<Object>) wp;
                edge.getWaypoints().add(new Point2D.Double(((Number) pt.get(0)).doubleValue(),
                        ((Number) pt.get(1)).doubleValue()));
            }
            String sc = str(eobj, "sourceCardinality");
            // Absent cardinalities default to EXACTLY_ONE at the source and ZERO_OR_MANY at the
            // target, and both are shown by default.
            edge.setSourceCardinality(sc != null ? Cardinality.valueOf(sc) : Cardinality.EXACTLY_ONE);
            String tc = str(eobj, "targetCardinality");
            edge.setTargetCardinality(tc != null ? Cardinality.valueOf(tc) : Cardinality.ZERO_OR_MANY);
            edge.setShowSourceCardinality(bool(eobj, "showSourceCardinality", true));
            edge.setShowTargetCardinality(bool(eobj, "showTargetCardinality", true));
            edge.setIdentifying(bool(eobj, "identifying", false));
        }
        return diagram;
    }

    // ==================== helpers ====================

    private static String str(Map<String, Object> obj, String key) {
        // Any non-null value is turned into text with String.valueOf, so a number 5 comes back as
        // "5"; absent and null both give null.
        Object v = obj.get(key);
        return v != null ? String.valueOf(v) : null;
    }

    private static boolean bool(Map<String, Object> obj, String key, boolean def) {
        Object v = obj.get(key);
        // The cast unboxes a Boolean; a string such as "true" throws ClassCastException instead of
        // being parsed.
        return v != null ? (boolean) v : def;
    }

    private static Integer intVal(Map<String, Object> obj, String key) {
        Object v = obj.get(key);
        // Accepts any Number and truncates toward zero, so 3.9 becomes 3; a string value throws
        // ClassCastException.
        return v != null ? ((Number) v).intValue() : null;
    }

    private static Long longVal(Map<String, Object> obj, String key) {
        Object v = obj.get(key);
        return v != null ? ((Number) v).longValue() : null;
    }

    private static double doubleVal(Map<String, Object> obj, String key) {
        Object v = obj.get(key);
        // Unlike intVal and longVal, this returns the primitive 0 for a missing key instead of
        // null.
        return v != null ? ((Number) v).doubleValue() : 0;
    }

    private static List<Object> list(Map<String, Object> obj, String key) {
        Object v = obj.get(key);
        // A missing key gives the immutable List.of(), so callers can loop over the result without
        // a null check.
        return v != null ? (List<Object>) v : List.of();
    }
}
