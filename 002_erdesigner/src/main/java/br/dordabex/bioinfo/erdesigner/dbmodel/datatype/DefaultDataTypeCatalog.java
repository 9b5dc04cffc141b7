/*
 * Implements the catalog by holding copies of the common and ANSI lists and an EnumMap from
 * dialect to provider. Each dialect-specific method looks up the provider first. When none is
 * registered it returns an empty list or an empty Optional instead of failing; otherwise it passes
 * the call through unchanged.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class DefaultDataTypeCatalog implements DataTypeCatalog {

    private final Map<DatabaseVendor, DataTypeProvider> providers =
            new EnumMap<>(DatabaseVendor.class);

    private final Collection<DataTypeDefinition> commonTypes;
    private final Collection<DataTypeDefinition> ansiTypes;

    public DefaultDataTypeCatalog(
            Collection<DataTypeDefinition> commonTypes,
            Collection<DataTypeDefinition> ansiTypes,
            Collection<DataTypeProvider> providers
    ) {
        // List.copyOf takes an unmodifiable snapshot and throws on a null collection or a null
        // element, so getCommonTypes and getAnsiTypes can hand the lists out directly.
        this.commonTypes = List.copyOf(commonTypes);
        this.ansiTypes = List.copyOf(ansiTypes);

        // A later provider with the same dialect replaces an earlier one, and a provider reporting
        // a null dialect makes EnumMap.put throw NullPointerException.
        for (DataTypeProvider provider : providers) {
            this.providers.put(
                    provider.getDialect(),
                    provider
            );
        }
    }

    @Override
    public Collection<DataTypeDefinition> getCommonTypes() {
        return commonTypes;
    }

    @Override
    public Collection<DataTypeDefinition> getAnsiTypes() {
        return ansiTypes;
    }

    @Override
    public Collection<DataTypeDefinition> getTypes(
            DatabaseVendor dialect
    ) {
        // EnumMap.get returns null for a null key, so a null dialect falls into the empty result
        // here rather than throwing; the three lookup methods below behave the same way.
        DataTypeProvider provider =
                providers.get(dialect);

        if (provider == null) {
            return List.of();
        }

        return provider.getDataTypes();
    }

    @Override
    public Optional<DataTypeDefinition> find(
            DatabaseVendor dialect,
            DataTypeFamily family
    ) {
        DataTypeProvider provider =
                providers.get(dialect);

        if (provider == null) {
            return Optional.empty();
        }

        return provider.find(family);
    }

    @Override
    public Optional<DataTypeDefinition> findByName(
            DatabaseVendor dialect,
            String typeName
    ) {
        DataTypeProvider provider =
                providers.get(dialect);

        if (provider == null) {
            return Optional.empty();
        }

        return provider.findByName(typeName);
    }

    @Override
    public Optional<DataTypeMapping> findMapping(
            DatabaseVendor dialect,
            DataTypeFamily family
    ) {
        DataTypeProvider provider =
                providers.get(dialect);

        if (provider == null) {
            return Optional.empty();
        }

        return provider.findMapping(family);
    }
}
