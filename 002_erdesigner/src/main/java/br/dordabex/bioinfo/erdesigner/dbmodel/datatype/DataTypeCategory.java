/*
 * Broad groups used to tag each DataTypeDefinition, such as numeric, character or temporal.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

public enum DataTypeCategory {
    NUMERIC,
    CHARACTER,
    TEMPORAL,
    BOOLEAN,
    BINARY,
    LARGE_OBJECT,
    JSON,
    XML,
    SPATIAL,
    COLLECTION,
    USER_DEFINED,
    OTHER
}
