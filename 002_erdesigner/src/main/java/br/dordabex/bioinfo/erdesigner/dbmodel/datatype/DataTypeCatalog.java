/*
 * Read-only entry point to data types: the shared common and ANSI lists, per-dialect lists, and
 * per-dialect lookups by family, by SQL type name, or for the full dialect mapping.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;

import java.util.Collection;
import java.util.Optional;

public interface DataTypeCatalog {

    Collection<DataTypeDefinition> getCommonTypes();

    Collection<DataTypeDefinition> getAnsiTypes();

    Collection<DataTypeDefinition> getTypes(DatabaseVendor dialect);

    Optional<DataTypeDefinition> find(
            DatabaseVendor dialect,
            DataTypeFamily family
    );

    Optional<DataTypeDefinition> findByName(
            DatabaseVendor dialect,
            String typeName
    );

    Optional<DataTypeMapping> findMapping(
            DatabaseVendor dialect,
            DataTypeFamily family
    );
}
