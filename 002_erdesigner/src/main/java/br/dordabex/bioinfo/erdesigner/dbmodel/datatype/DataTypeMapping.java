/*
 * Binds one family, for one dialect, to the SQL type name that dialect uses and to the definition
 * describing it. AbstractDataTypeProvider.register builds these, and its findByName matches on
 * sqlTypeName.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;

import java.util.Objects;

public class DataTypeMapping {

    private final DataTypeFamily family;
    private final DatabaseVendor dialect;

    private final String sqlTypeName;
    private final DataTypeDefinition definition;

    public DataTypeMapping(
            DataTypeFamily family,
            DatabaseVendor dialect,
            String sqlTypeName,
            DataTypeDefinition definition
    ) {
        // All four parts must be non-null; a null fails here with NullPointerException rather than
        // later during a lookup.
        this.family = Objects.requireNonNull(family);
        this.dialect = Objects.requireNonNull(dialect);
        this.sqlTypeName = Objects.requireNonNull(sqlTypeName);
        this.definition = Objects.requireNonNull(definition);
    }

    public DataTypeFamily family() {
        return family;
    }

    public DatabaseVendor dialect() {
        return dialect;
    }

    public String sqlTypeName() {
        return sqlTypeName;
    }

    public DataTypeDefinition definition() {
        return definition;
    }
}
