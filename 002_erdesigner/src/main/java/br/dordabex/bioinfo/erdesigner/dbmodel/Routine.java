/*
 * Shared state for stored procedures and functions: owning schema, ordered parameters, body text,
 * language, determinism and security type. The type parameter lets each setter return the concrete
 * subclass for chaining. The schema back-reference is filled in by Schema.addProcedure and
 * Schema.addFunction.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base comum de funções e procedimentos armazenados.
 *
 * @param <T> tipo concreto (CRTP) para encadeamento fluente nas subclasses.
 */
public abstract class Routine<T extends Routine<T>> extends DatabaseObject<T> {

    private Schema schema;
    private final List<Parameter> parameters = new ArrayList<>();
    private String body;
    private String language;
    private boolean deterministic;
    private String securityType;

    protected Routine() {
    }

    protected Routine(String name) {
        super(name);
    }

    public Schema getSchema() {
        return schema;
    }

    /**
     * The unchecked cast in self() holds only when a subclass passes itself as T, as StoredProcedure does.
     */
    public T setSchema(Schema schema) {
        this.schema = schema;
        return self();
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    /**
     * Returns the raw Routine rather than T, so a chain continuing after this call loses the
     * subclass type.
     */
    public Routine addParameter(Parameter parameter) {
        // Positions are 1-based in insertion order: the third parameter added gets 3. Removing one
        // from the list does not renumber the rest.
        parameter.setOrdinalPosition(parameters.size() + 1);
        parameters.add(parameter);
        return this;
    }

    public String getBody() {
        return body;
    }

    public T setBody(String body) {
        this.body = body;
        return self();
    }

    public String getLanguage() {
        return language;
    }

    public T setLanguage(String language) {
        this.language = language;
        return self();
    }

    public boolean isDeterministic() {
        return deterministic;
    }

    public T setDeterministic(boolean deterministic) {
        this.deterministic = deterministic;
        return self();
    }

    public String getSecurityType() {
        return securityType;
    }

    public T setSecurityType(String securityType) {
        this.securityType = securityType;
        return self();
    }
}
