/*
 * Tags where a definition comes from: the common list, the ANSI list, or a specific database
 * system's own set.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

public enum DataTypeOrigin {
    COMMON,
    ANSI,
    DBMS
}
