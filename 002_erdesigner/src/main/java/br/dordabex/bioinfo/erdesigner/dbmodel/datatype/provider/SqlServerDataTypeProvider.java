/*
 * Fills the SQL Server entry of the type catalog under DatabaseVendor.MSSQL: the constructor
 * registers sixteen families, each built by one of four private helpers with origin DBMS and a
 * null description. Several families are registered under the server's own names, so the
 * registered name differs from the family constant for INTEGER, BOOLEAN and TIMESTAMP.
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

public class SqlServerDataTypeProvider extends AbstractDataTypeProvider {
    public SqlServerDataTypeProvider() {
        super(DatabaseVendor.MSSQL);

        register(DataTypeFamily.TINYINT, "TINYINT", integer(DataTypeFamily.TINYINT, "TINYINT"));
        register(DataTypeFamily.SMALLINT, "SMALLINT", integer(DataTypeFamily.SMALLINT, "SMALLINT"));
        // INTEGER is registered as INT, in both the register call and the definition name.
        register(DataTypeFamily.INTEGER, "INT", integer(DataTypeFamily.INTEGER, "INT"));
        register(DataTypeFamily.BIGINT, "BIGINT", integer(DataTypeFamily.BIGINT, "BIGINT"));
        register(DataTypeFamily.DECIMAL, "DECIMAL", decimal("DECIMAL"));

        register(DataTypeFamily.CHAR, "CHAR", character(DataTypeFamily.CHAR, "CHAR"));
        register(DataTypeFamily.VARCHAR, "VARCHAR", character(DataTypeFamily.VARCHAR, "VARCHAR"));
        // NVARCHAR goes through character() like CHAR and VARCHAR, so it gets the same LENGTH
        // capability and length parameter.
        register(DataTypeFamily.NVARCHAR, "NVARCHAR", character(DataTypeFamily.NVARCHAR, "NVARCHAR"));
        // TEXT is placed in LARGE_OBJECT rather than CHARACTER, and has no parameters.
        register(DataTypeFamily.TEXT, "TEXT", simple(DataTypeFamily.TEXT, DataTypeCategory.LARGE_OBJECT, "TEXT"));

        // The BOOLEAN family is registered with the name BIT.
        register(DataTypeFamily.BOOLEAN, "BIT", simple(DataTypeFamily.BOOLEAN, DataTypeCategory.BOOLEAN, "BIT"));
        register(DataTypeFamily.DATE, "DATE", simple(DataTypeFamily.DATE, DataTypeCategory.TEMPORAL, "DATE"));
        register(DataTypeFamily.TIME, "TIME", simple(DataTypeFamily.TIME, DataTypeCategory.TEMPORAL, "TIME"));
        register(DataTypeFamily.TIMESTAMP, "DATETIME2", simple(DataTypeFamily.TIMESTAMP, DataTypeCategory.TEMPORAL, "DATETIME2"));

        register(DataTypeFamily.BINARY, "BINARY", character(DataTypeFamily.BINARY, "BINARY"));
        register(DataTypeFamily.VARBINARY, "VARBINARY", character(DataTypeFamily.VARBINARY, "VARBINARY"));
        register(DataTypeFamily.XML, "XML", simple(DataTypeFamily.XML, DataTypeCategory.XML, "XML"));
    }

    /**
     * Integer definitions have no capabilities, not even UNSIGNED, and no parameters.
     */
    private DataTypeDefinition integer(DataTypeFamily family, String name) {
        return new DataTypeDefinition(family, DataTypeCategory.NUMERIC, DataTypeOrigin.DBMS, name, null,
                Set.of(), List.of(), new NumericMetadata(NumericKind.INTEGER));
    }

    /**
     * Precision and scale parameters are built with true and the values 1, 38, 18 and 0, 38, 2.
     */
    private DataTypeDefinition decimal(String name) {
        return new DataTypeDefinition(DataTypeFamily.DECIMAL, DataTypeCategory.NUMERIC, DataTypeOrigin.DBMS,
                name, null, Set.of(DataTypeCapability.PRECISION, DataTypeCapability.SCALE),
                List.of(DataTypeParameter.precision(true, 1, 38, 18), DataTypeParameter.scale(true, 0, 38, 2)),
                new NumericMetadata(NumericKind.EXACT));
    }

    /**
     * Gives the LENGTH capability and one length parameter built with true and 1, 8000, 255; the
     * category is always CHARACTER, whatever family is passed.
     */
    private DataTypeDefinition character(DataTypeFamily family, String name) {
        return new DataTypeDefinition(family, DataTypeCategory.CHARACTER, DataTypeOrigin.DBMS, name, null,
                Set.of(DataTypeCapability.LENGTH),
                List.of(DataTypeParameter.length(true, 1, 8000, 255)), null);
    }

    /**
     * No capabilities, no parameters and null numeric metadata; the caller chooses the category.
     */
    private DataTypeDefinition simple(DataTypeFamily family, DataTypeCategory category, String name) {
        return new DataTypeDefinition(family, category, DataTypeOrigin.DBMS, name, null, Set.of(), List.of(), null);
    }
}
