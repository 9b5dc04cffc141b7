/*
 * Kinds of type argument; the factories in DataTypeParameter build only LENGTH, PRECISION and
 * SCALE.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

public enum DataTypeParameterKind {
    LENGTH,
    PRECISION,
    SCALE,
    ENCODING,
    CHARACTER_SET,
    COLLATION
}
