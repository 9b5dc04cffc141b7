/*
 * Holds a CHECK constraint's condition as raw SQL text, which is not parsed or checked here.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Constraint de verificacao (CHECK).
 */
public class CheckConstraint extends Constraint {

    private String expression;

    public CheckConstraint() {
    }

    /**
     * The name goes to the Constraint base class, and the expression is kept exactly as given.
     */
    public CheckConstraint(String name, String expression) {
        super(name);
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    public CheckConstraint setExpression(String expression) {
        this.expression = expression;
        return this;
    }
}
