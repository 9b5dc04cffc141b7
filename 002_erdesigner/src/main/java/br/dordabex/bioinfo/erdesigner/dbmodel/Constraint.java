/*
 * Generic base for table constraints that adds owner, enabled, validated and deferral flags on top
 * of DatabaseObject. The self-bound type parameter T lets every setter return the concrete
 * subclass through self(), so chains such as new PrimaryKeyConstraint(n).setTable(t).addColumn(c)
 * compile without casts.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Base para as constraints de tabela.
 */
public abstract class Constraint<T extends Constraint<T>> extends DatabaseObject<T> {

    private Table table;
    /**
     * Both enabled and validated start as true, while both deferral flags start as false.
     */
    private boolean enabled = true;
    private boolean validated = true;
    private boolean deferrable;
    /**
     * Set independently of deferrable; no setter here ties the two flags together.
     */
    private boolean initiallyDeferred;

    protected Constraint() {
    }

    protected Constraint(String name) {
        super(name);
    }

    public Table getTable() {
        return table;
    }

    public T setTable(Table table) {
        this.table = table;
        return self();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public T setEnabled(boolean enabled) {
        this.enabled = enabled;
        return self();
    }

    public boolean isValidated() {
        return validated;
    }

    public T setValidated(boolean validated) {
        this.validated = validated;
        return self();
    }

    public boolean isDeferrable() {
        return deferrable;
    }

    public T setDeferrable(boolean deferrable) {
        this.deferrable = deferrable;
        return self();
    }

    public boolean isInitiallyDeferred() {
        return initiallyDeferred;
    }

    public T setInitiallyDeferred(boolean initiallyDeferred) {
        this.initiallyDeferred = initiallyDeferred;
        return self();
    }
}
