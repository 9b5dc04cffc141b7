package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Base de todos os objetos do modelo de banco (tabelas, colunas, schemas, constraints...).
 *
 * <p>Equality is identity: two objects with the same name are still different objects, so maps
 * keyed by a model object (migration decisions, tree nodes) tell them apart.</p>
 *
 * @param <T> tipo concreto (CRTP) devolvido pelos setters fluentes.
 */
public abstract class DatabaseObject<T extends DatabaseObject<T>> {

    private String name;
    private String comment;

    protected DatabaseObject() {
    }

    protected DatabaseObject(String name) {
        this.name = name;
    }

    /**
     * The unchecked cast holds when the subclass passes itself as T, as Table and Constraint do.
     */
    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public String getName() {
        return name;
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public String getComment() {
        return comment;
    }

    public T setComment(String comment) {
        this.comment = comment;
        return self();
    }
}
