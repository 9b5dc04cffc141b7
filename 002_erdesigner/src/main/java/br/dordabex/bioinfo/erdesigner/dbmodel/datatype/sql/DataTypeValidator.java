/*
 * Declares one check of a data type against a catalog for a database vendor; it returns nothing,
 * so failure must be signalled by throwing.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCatalog;

// Validador de tipos para um dialeto alvo
public interface DataTypeValidator {
    void validate(DataType dataType, DatabaseVendor dialect, DataTypeCatalog catalog);
}
