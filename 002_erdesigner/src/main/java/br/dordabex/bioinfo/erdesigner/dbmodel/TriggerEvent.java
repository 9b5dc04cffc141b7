/*
 * Lists the four statement kinds a Trigger can react to.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

public enum TriggerEvent {
    INSERT,
    UPDATE,
    DELETE,
    TRUNCATE
}
