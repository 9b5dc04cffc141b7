/*
 * Contract for a per-dialect source of type definitions. It reports its dialect and answers
 * lookups by family, by name and for mappings, which DefaultDataTypeCatalog forwards to after
 * choosing the provider by dialect.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;

import java.util.Collection;
import java.util.Optional;

public interface DataTypeProvider {

    DatabaseVendor getDialect();

    Collection<DataTypeDefinition> getDataTypes();

    Optional<DataTypeDefinition> find(
            DataTypeFamily family
    );

    Optional<DataTypeDefinition> findByName(
            String typeName
    );

    Optional<DataTypeMapping> findMapping(
            DataTypeFamily family
    );
}
