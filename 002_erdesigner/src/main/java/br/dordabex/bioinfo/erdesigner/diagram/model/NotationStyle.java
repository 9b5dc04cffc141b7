package br.dordabex.bioinfo.erdesigner.diagram.model;

/**
 * The visual notation used to draw a relationship edge.
 */
public enum NotationStyle {
    TRADITIONAL,
    CROWS_FOOT,
    /**
     * New edges use EER by default.
     */
    EER,
    EER_CARDINALITY
}
