/*
 * Chooses whether a Trigger fires per affected row or per statement; ROW is the default.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

public enum TriggerLevel {
    ROW,
    STATEMENT
}
