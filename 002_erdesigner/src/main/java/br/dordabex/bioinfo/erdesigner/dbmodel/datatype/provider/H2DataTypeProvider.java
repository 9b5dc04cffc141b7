/*
 * Fills the H2 entry of the type catalog: the constructor hands DatabaseVendor.H2 to the
 * superclass and then registers fifteen families, each with a name and a definition built by one
 * of five private helpers. Every helper fixes origin DBMS and a null description; they differ in
 * category, capabilities, parameter list and numeric metadata.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype.provider;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.AbstractDataTypeProvider;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCapability;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCategory;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeDefinition;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeFamily;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeOrigin;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeParameter;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.NumericKind;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.NumericMetadata;

import java.util.List;
import java.util.Set;

public class H2DataTypeProvider extends AbstractDataTypeProvider {
    public H2DataTypeProvider() {
        super(DatabaseVendor.H2);

        register(DataTypeFamily.TINYINT, "TINYINT", integer(DataTypeFamily.TINYINT, "TINYINT"));
        register(DataTypeFamily.SMALLINT, "SMALLINT", integer(DataTypeFamily.SMALLINT, "SMALLINT"));
        register(DataTypeFamily.INTEGER, "INTEGER", integer(DataTypeFamily.INTEGER, "INTEGER"));
        register(DataTypeFamily.BIGINT, "BIGINT", integer(DataTypeFamily.BIGINT, "BIGINT"));
        // DECIMAL and NUMERIC share decimal(), which always sets the family to DECIMAL, so the
        // NUMERIC entry is registered under NUMERIC while its definition reports DECIMAL with the
        // name NUMERIC.
        register(DataTypeFamily.DECIMAL, "DECIMAL", decimal("DECIMAL"));
        register(DataTypeFamily.NUMERIC, "NUMERIC", decimal("NUMERIC"));
        register(DataTypeFamily.REAL, "REAL", approximate(DataTypeFamily.REAL, "REAL"));
        register(DataTypeFamily.DOUBLE, "DOUBLE", approximate(DataTypeFamily.DOUBLE, "DOUBLE"));
        register(DataTypeFamily.CHAR, "CHAR", character(DataTypeFamily.CHAR, "CHAR"));
        register(DataTypeFamily.VARCHAR, "VARCHAR", character(DataTypeFamily.VARCHAR, "VARCHAR"));
        register(DataTypeFamily.BOOLEAN, "BOOLEAN", simple(DataTypeFamily.BOOLEAN, DataTypeCategory.BOOLEAN, "BOOLEAN"));
        register(DataTypeFamily.DATE, "DATE", simple(DataTypeFamily.DATE, DataTypeCategory.TEMPORAL, "DATE"));
        register(DataTypeFamily.TIME, "TIME", simple(DataTypeFamily.TIME, DataTypeCategory.TEMPORAL, "TIME"));
        register(DataTypeFamily.TIMESTAMP, "TIMESTAMP", simple(DataTypeFamily.TIMESTAMP, DataTypeCategory.TEMPORAL, "TIMESTAMP"));
        register(DataTypeFamily.JSON, "JSON", simple(DataTypeFamily.JSON, DataTypeCategory.JSON, "JSON"));
    }

    /**
     * Integer types take no capabilities and no parameters; only the INTEGER numeric kind tells
     * them apart from approximate().
     */
    private DataTypeDefinition integer(DataTypeFamily family, String name) {
        return new DataTypeDefinition(
                family, DataTypeCategory.NUMERIC, DataTypeOrigin.DBMS,
                name, null, Set.of(), List.of(),
                new NumericMetadata(NumericKind.INTEGER));
    }

    /**
     * Gives PRECISION and SCALE capabilities with one parameter for each, passing false and the
     * values 1, 100000, 10 for precision and 0, 100000, 2 for scale; the MySQL and SQL Server
     * providers call the same factories with true and other values.
     */
    private DataTypeDefinition decimal(String name) {
        return new DataTypeDefinition(
                DataTypeFamily.DECIMAL, DataTypeCategory.NUMERIC, DataTypeOrigin.DBMS,
                name, null,
                Set.of(DataTypeCapability.PRECISION, DataTypeCapability.SCALE),
                List.of(
                		DataTypeParameter.precision(false, 1, 100000, 10),
                		DataTypeParameter.scale(false,0, 100000, 2)
                ),
                new NumericMetadata(NumericKind.EXACT));
    }

    private DataTypeDefinition approximate(DataTypeFamily family, String name) {
        return new DataTypeDefinition(
                family, DataTypeCategory.NUMERIC, DataTypeOrigin.DBMS,
                name, null, Set.of(), List.of(),
                new NumericMetadata(NumericKind.APPROXIMATE));
    }

    /**
     * Character types get the LENGTH capability, one length parameter built with false and 1,
     * 1000000000, 255, and null numeric metadata.
     */
    private DataTypeDefinition character(DataTypeFamily family, String name) {
        return new DataTypeDefinition(
                family, DataTypeCategory.CHARACTER, DataTypeOrigin.DBMS,
                name, null,
                Set.of(DataTypeCapability.LENGTH),
                List.of(DataTypeParameter.length(false,1, 1000000000, 255)),
                null);
    }

    /**
     * Used for BOOLEAN, temporal and JSON families: no capabilities, no parameters and null
     * numeric metadata, with the category passed in by the caller.
     */
    private DataTypeDefinition simple(DataTypeFamily family, DataTypeCategory category, String name) {
        return new DataTypeDefinition(
                family, category, DataTypeOrigin.DBMS, name, null, Set.of(), List.of(), null);
    }

}
