/*
 * Fills the PostgreSQL entry of the type catalog: the constructor hands DatabaseVendor.POSTGRESQL
 * to the superclass and registers nineteen families through five private helpers, each fixing
 * origin DBMS and a null description. Besides the common numeric, character, boolean and temporal
 * families it adds JSON, JSONB, UUID, ARRAY and XML, and it registers no TINYINT.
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

public class PostgreSqlDataTypeProvider extends AbstractDataTypeProvider {
    public PostgreSqlDataTypeProvider() {
        super(DatabaseVendor.POSTGRESQL);

        register(DataTypeFamily.SMALLINT, "SMALLINT", numeric(DataTypeFamily.SMALLINT, "SMALLINT", NumericKind.INTEGER));
        register(DataTypeFamily.INTEGER, "INTEGER", numeric(DataTypeFamily.INTEGER, "INTEGER", NumericKind.INTEGER));
        register(DataTypeFamily.BIGINT, "BIGINT", numeric(DataTypeFamily.BIGINT, "BIGINT", NumericKind.INTEGER));
        register(DataTypeFamily.DECIMAL, "DECIMAL", decimal("DECIMAL"));
        // NUMERIC reuses decimal(), which always sets the DECIMAL family, so the NUMERIC entry
        // holds a DECIMAL definition named NUMERIC.
        register(DataTypeFamily.NUMERIC, "NUMERIC", decimal("NUMERIC"));
        register(DataTypeFamily.REAL, "REAL", approximate(DataTypeFamily.REAL, "REAL"));
        // The name here is the two-word DOUBLE PRECISION, kept the same in the register call and
        // in the definition.
        register(DataTypeFamily.DOUBLE, "DOUBLE PRECISION", approximate(DataTypeFamily.DOUBLE, "DOUBLE PRECISION"));

        register(DataTypeFamily.CHAR, "CHAR", character(DataTypeFamily.CHAR, "CHAR"));
        register(DataTypeFamily.VARCHAR, "VARCHAR", character(DataTypeFamily.VARCHAR, "VARCHAR"));
        register(DataTypeFamily.TEXT, "TEXT", simple(DataTypeFamily.TEXT, DataTypeCategory.CHARACTER, "TEXT"));

        register(DataTypeFamily.BOOLEAN, "BOOLEAN", simple(DataTypeFamily.BOOLEAN, DataTypeCategory.BOOLEAN, "BOOLEAN"));
        register(DataTypeFamily.DATE, "DATE", simple(DataTypeFamily.DATE, DataTypeCategory.TEMPORAL, "DATE"));
        register(DataTypeFamily.TIME, "TIME", simple(DataTypeFamily.TIME, DataTypeCategory.TEMPORAL, "TIME"));
        register(DataTypeFamily.TIMESTAMP, "TIMESTAMP", simple(DataTypeFamily.TIMESTAMP, DataTypeCategory.TEMPORAL, "TIMESTAMP"));

        register(DataTypeFamily.JSON, "JSON", simple(DataTypeFamily.JSON, DataTypeCategory.JSON, "JSON"));
        // JSON and JSONB are separate families that share the JSON category.
        register(DataTypeFamily.JSONB, "JSONB", simple(DataTypeFamily.JSONB, DataTypeCategory.JSON, "JSONB"));
        // UUID falls under OTHER and ARRAY under COLLECTION; none of these last five has
        // capabilities or parameters.
        register(DataTypeFamily.UUID, "UUID", simple(DataTypeFamily.UUID, DataTypeCategory.OTHER, "UUID"));
        register(DataTypeFamily.ARRAY, "ARRAY", simple(DataTypeFamily.ARRAY, DataTypeCategory.COLLECTION, "ARRAY"));
        register(DataTypeFamily.XML, "XML", simple(DataTypeFamily.XML, DataTypeCategory.XML, "XML"));
    }

    /**
     * Takes the numeric kind as an argument, though every call in this class passes INTEGER;
     * capabilities and parameters stay empty.
     */
    private DataTypeDefinition numeric(DataTypeFamily family, String name, NumericKind kind) {
        return new DataTypeDefinition(family, DataTypeCategory.NUMERIC, DataTypeOrigin.DBMS, name,
                null, Set.of(), List.of(), new NumericMetadata(kind));
    }

    /**
     * PRECISION and SCALE with one parameter each, built with false and the values 1, 1000, 10 for
     * precision and 0, 1000, 2 for scale.
     */
    private DataTypeDefinition decimal(String name) {
        return new DataTypeDefinition(DataTypeFamily.DECIMAL, DataTypeCategory.NUMERIC, DataTypeOrigin.DBMS,
                name, null, Set.of(DataTypeCapability.PRECISION, DataTypeCapability.SCALE),
                List.of(DataTypeParameter.precision(false, 1, 1000, 10), DataTypeParameter.scale(false, 0, 1000, 2)),
                new NumericMetadata(NumericKind.EXACT));
    }

    private DataTypeDefinition approximate(DataTypeFamily family, String name) {
        return new DataTypeDefinition(family, DataTypeCategory.NUMERIC, DataTypeOrigin.DBMS,
                name, null, Set.of(), List.of(), new NumericMetadata(NumericKind.APPROXIMATE));
    }

    /**
     * Only the LENGTH capability here, with no character set or collation entries; the length
     * parameter gets false with 1, 10485760, 255.
     */
    private DataTypeDefinition character(DataTypeFamily family, String name) {
        return new DataTypeDefinition(family, DataTypeCategory.CHARACTER, DataTypeOrigin.DBMS, name,
                null, Set.of(DataTypeCapability.LENGTH),
                List.of(DataTypeParameter.length(false, 1, 10485760, 255)), null);
    }

    /**
     * Used for TEXT, boolean, temporal, JSON, UUID, ARRAY and XML: no capabilities, no parameters,
     * null numeric metadata.
     */
    private DataTypeDefinition simple(DataTypeFamily family, DataTypeCategory category, String name) {
        return new DataTypeDefinition(family, category, DataTypeOrigin.DBMS, name, null,
                Set.of(), List.of(), null);
    }

}
