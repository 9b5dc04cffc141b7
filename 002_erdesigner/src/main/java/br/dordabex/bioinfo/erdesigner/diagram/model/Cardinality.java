package br.dordabex.bioinfo.erdesigner.diagram.model;

/**
 * Cardinality end-marks for a relationship edge.
 *
 * <ul>
 *   <li>{@link #ZERO_OR_ONE} - 0..1 (optional, single)</li>
 *   <li>{@link #EXACTLY_ONE} - 1 (mandatory, single)</li>
 *   <li>{@link #ZERO_OR_MANY} - 0..n (optional, many)</li>
 *   <li>{@link #ONE_OR_MANY} - 1..n (mandatory, many)</li>
 * </ul>
 */
public enum Cardinality {
    /**
     * isMany and isOptional compare constants by identity, so any new constant must be added to
     * them explicitly.
     */
    ZERO_OR_ONE("0..1"),
    EXACTLY_ONE("1"),
    ZERO_OR_MANY("0..n"),
    ONE_OR_MANY("1..n");

    private final String label;

    Cardinality(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** True when the end allows more than one related row. */
    public boolean isMany() {
        return this == ZERO_OR_MANY || this == ONE_OR_MANY;
    }

    /** True when the end allows zero related rows (participation is optional). */
    public boolean isOptional() {
        return this == ZERO_OR_ONE || this == ZERO_OR_MANY;
    }
}
