/*
 * Declares an empty class that extends nothing and registers no types.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype.provider;

public class Db2DataTypeProvider {
}
