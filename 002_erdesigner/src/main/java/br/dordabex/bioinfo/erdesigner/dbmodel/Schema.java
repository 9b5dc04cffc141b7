/*
 * Namespace holding lists of tables, views, sequences, procedures and functions. Each add method
 * first points the object's schema field at this schema and then appends it, so objects added that
 * way can reach their schema. Lookups by name ignore case, and nothing stops two objects with the
 * same name being added.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Schema (namespace lógico) dentro de um {@link DatabaseModel}.
 *
 * <p>Contém todos os objetos de banco (tabelas, visões, sequências, rotinas)
 * que pertencem a este schema.</p>
 */
public class Schema extends DatabaseObject<Schema> {

    private DatabaseModel database;
    private String owner;

    private final List<Table> tables = new ArrayList<>();
    private final List<View> views = new ArrayList<>();
    private final List<Sequence> sequences = new ArrayList<>();
    private final List<StoredProcedure> procedures = new ArrayList<>();
    private final List<Function> functions = new ArrayList<>();

    public Schema() {
    }

    public Schema(String name) {
        super(name);
    }

    public DatabaseModel getDatabase() {
        return database;
    }

    public Schema setDatabase(DatabaseModel database) {
        this.database = database;
        return this;
    }

    public String getOwner() {
        return owner;
    }

    public Schema setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /**
     * Returns the live list; a table added straight to it does not get its schema set.
     */
    public List<Table> getTables() {
        return tables;
    }

    /**
     * Returns the table rather than the schema, unlike the other add methods, so the caller can
     * keep configuring it.
     */
    public Table addTable(Table table) {
        table.setSchema(this);
        tables.add(table);
        return table;
    }

    public Optional<Table> getTable(String name) {
        // Returns the first match in insertion order ignoring case, so "Users" and "users" resolve
        // to whichever was added first.
        return tables.stream().filter(t -> t.getName().equalsIgnoreCase(name)).findFirst();
    }

    public List<View> getViews() {
        return views;
    }

    /**
     * Views, sequences, procedures and functions all follow the same set-schema-then-append order.
     */
    public Schema addView(View view) {
        view.setSchema(this);
        views.add(view);
        return this;
    }

    public List<Sequence> getSequences() {
        return sequences;
    }

    public Schema addSequence(Sequence sequence) {
        sequence.setSchema(this);
        sequences.add(sequence);
        return this;
    }

    public List<StoredProcedure> getProcedures() {
        return procedures;
    }

    public Schema addProcedure(StoredProcedure procedure) {
        procedure.setSchema(this);
        procedures.add(procedure);
        return this;
    }

    public List<Function> getFunctions() {
        return functions;
    }

    public Schema addFunction(Function function) {
        function.setSchema(this);
        functions.add(function);
        return this;
    }
}
