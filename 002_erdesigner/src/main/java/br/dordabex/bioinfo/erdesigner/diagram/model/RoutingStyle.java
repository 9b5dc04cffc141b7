package br.dordabex.bioinfo.erdesigner.diagram.model;

/**
 * The path style used to draw a relationship edge between its two endpoints.
 *
 * <ul>
 *   <li>{@link #DIRECT} - a straight path from source to target</li>
 *   <li>{@link #ORTHOGONAL} - an orthogonal (right-angled) path</li>
 * </ul>
 */
public enum RoutingStyle {
    /**
     * New edges use DIRECT by default.
     */
    DIRECT,
    ORTHOGONAL
}
