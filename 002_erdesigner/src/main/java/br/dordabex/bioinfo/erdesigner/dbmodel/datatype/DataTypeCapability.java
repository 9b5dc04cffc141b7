/*
 * Options a definition can declare it accepts; DataTypeDefinition.supports tests membership in
 * that set.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

public enum DataTypeCapability {
    LENGTH,
    PRECISION,
    SCALE,
    UNSIGNED,
    ARRAY,
    ENCODING,
    CHARACTER_SET,
    COLLATION,
    TIME_ZONE,
    AUTO_INCREMENT,
    IDENTITY,
    NULLABLE,
    DEFAULT_VALUE
}
