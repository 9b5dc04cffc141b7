/*
 * Chooses when a Trigger runs relative to its event: before, after, or in place of it.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

public enum TriggerTiming {
    BEFORE,
    AFTER,
    INSTEAD_OF
}
