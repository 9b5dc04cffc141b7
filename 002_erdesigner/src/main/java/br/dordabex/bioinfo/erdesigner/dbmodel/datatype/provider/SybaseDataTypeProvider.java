/*
 * Declares an empty class with no fields or methods, so it supplies no data types.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype.provider;

public class SybaseDataTypeProvider {
}
