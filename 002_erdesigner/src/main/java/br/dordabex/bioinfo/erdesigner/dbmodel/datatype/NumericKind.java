/*
 * Separates whole-number, exact decimal and approximate numeric types for NumericMetadata.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

public enum NumericKind {
    INTEGER,
    EXACT,
    APPROXIMATE
}
