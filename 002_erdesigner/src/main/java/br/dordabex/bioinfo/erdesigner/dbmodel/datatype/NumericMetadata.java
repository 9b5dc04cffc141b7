/*
 * Wraps the NumericKind of a numeric definition; non-numeric definitions carry null instead.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

public record NumericMetadata(
        NumericKind kind
) {
}
