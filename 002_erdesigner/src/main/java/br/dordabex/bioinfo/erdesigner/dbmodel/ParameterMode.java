/*
 * Direction of a routine parameter: input, output, or both.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

public enum ParameterMode {
    IN,
    OUT,
    INOUT
}
