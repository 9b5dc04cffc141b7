package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Acoes referenciais de FKs (ON DELETE / ON UPDATE).
 */
public enum ReferentialAction {
    CASCADE,
    SET_NULL,
    SET_DEFAULT,
    RESTRICT,
    /**
     * Default for both onDelete and onUpdate in ForeignKeyConstraint.
     */
    NO_ACTION
}
