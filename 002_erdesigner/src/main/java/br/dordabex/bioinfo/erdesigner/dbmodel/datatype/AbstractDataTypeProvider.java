/*
 * Gives dialect-specific type providers a shared lookup table. Subclasses call register to map
 * each family to a SQL type name and definition for the dialect passed to the constructor, and the
 * query methods read from that map. The EnumMap holds at most one mapping per family, so
 * registering a family again replaces the earlier entry.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

public abstract class AbstractDataTypeProvider implements DataTypeProvider {

    private final DatabaseVendor dialect;
    protected final Map<DataTypeFamily, DataTypeMapping> mappings = new EnumMap<>(DataTypeFamily.class);

    protected AbstractDataTypeProvider(DatabaseVendor dialect) {
        this.dialect = dialect;
    }

    @Override
    public DatabaseVendor getDialect() {
        return dialect;
    }

    @Override
    public Collection<DataTypeDefinition> getDataTypes() {
        // Values come out in DataTypeFamily declaration order, the EnumMap's iteration order;
        // toList returns an unmodifiable list.
        return mappings.values()
                .stream()
                .map(DataTypeMapping::definition)
                .toList();
    }

    @Override
    public Optional<DataTypeDefinition> find(DataTypeFamily family) {
        return Optional.ofNullable(mappings.get(family))
                .map(DataTypeMapping::definition);
    }

    @Override
    public Optional<DataTypeDefinition> findByName(String typeName) {
        // Matches the SQL type name, not the definition name, ignoring case; when several match,
        // the first in family order wins.
        return mappings.values()
                .stream()
                .filter(mapping -> mapping.sqlTypeName().equalsIgnoreCase(typeName))
                .map(DataTypeMapping::definition)
                .findFirst();
    }

    @Override
    public Optional<DataTypeMapping> findMapping(DataTypeFamily family) {
        return Optional.ofNullable(mappings.get(family));
    }

    protected void register(DataTypeFamily family, String sqlTypeName, DataTypeDefinition definition) {
        mappings.put(
                family,
                new DataTypeMapping(family, dialect, sqlTypeName, definition)
        );
    }
}
