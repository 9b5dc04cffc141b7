/*
 * Fills the MySQL entry of the type catalog: the constructor hands DatabaseVendor.MYSQL to the
 * superclass and registers eighteen families, grouped as integers, exact and approximate numbers,
 * characters, temporal and boolean, then binary, large object and JSON. Private helpers build each
 * definition with origin DBMS, and only integer() sets a description. Unlike the other providers
 * here, the integer and decimal helpers take an unsigned flag, and every call passes true, so all
 * four integer types and DECIMAL carry the UNSIGNED capability.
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

public class MySqlDataTypeProvider extends AbstractDataTypeProvider {
    public MySqlDataTypeProvider() {
        super(DatabaseVendor.MYSQL);

        // Numéricos inteiros.
        register(DataTypeFamily.TINYINT, "TINYINT",
                integer(DataTypeFamily.TINYINT, "TINYINT", "Inteiro de pequena capacidade.", true));
        register(DataTypeFamily.SMALLINT, "SMALLINT",
                integer(DataTypeFamily.SMALLINT, "SMALLINT", "Inteiro de 16 bits.", true));
        // The INTEGER family is registered under the name INT, so the name used for MySQL differs
        // from the family constant.
        register(DataTypeFamily.INTEGER, "INT",
                integer(DataTypeFamily.INTEGER, "INT", "Inteiro de 32 bits.", true));
        register(DataTypeFamily.BIGINT, "BIGINT",
                integer(DataTypeFamily.BIGINT, "BIGINT", "Inteiro de 64 bits.", true));

        // Numéricos exatos e aproximados.
        register(DataTypeFamily.DECIMAL, "DECIMAL",
                decimal("DECIMAL", true));
        register(DataTypeFamily.FLOAT, "FLOAT",
                approximate(DataTypeFamily.FLOAT, "FLOAT"));
        register(DataTypeFamily.DOUBLE, "DOUBLE",
                approximate(DataTypeFamily.DOUBLE, "DOUBLE"));

        // Caracteres.
        register(DataTypeFamily.CHAR, "CHAR",
                character("CHAR", true));
        // character() picks the family from the name, so this call yields VARCHAR because the name
        // is not CHAR.
        register(DataTypeFamily.VARCHAR, "VARCHAR",
                character("VARCHAR", true));
        // TEXT goes through simple(), so unlike CHAR and VARCHAR it carries no LENGTH, character
        // set or collation capability and no parameters.
        register(DataTypeFamily.TEXT, "TEXT",
                simple(DataTypeFamily.TEXT, DataTypeCategory.CHARACTER, "TEXT"));

        // Temporais e lógico.
        register(DataTypeFamily.DATE, "DATE",
                simple(DataTypeFamily.DATE, DataTypeCategory.TEMPORAL, "DATE"));
        register(DataTypeFamily.TIME, "TIME",
                simple(DataTypeFamily.TIME, DataTypeCategory.TEMPORAL, "TIME"));
        register(DataTypeFamily.TIMESTAMP, "TIMESTAMP",
                simple(DataTypeFamily.TIMESTAMP, DataTypeCategory.TEMPORAL, "TIMESTAMP"));
        register(DataTypeFamily.BOOLEAN, "BOOLEAN",
                simple(DataTypeFamily.BOOLEAN, DataTypeCategory.BOOLEAN, "BOOLEAN"));

        // Binários, LOB e JSON.
        register(DataTypeFamily.BINARY, "BINARY",
                binary(DataTypeFamily.BINARY, "BINARY"));
        register(DataTypeFamily.VARBINARY, "VARBINARY",
                binary(DataTypeFamily.VARBINARY, "VARBINARY"));
        // BLOB uses the LARGE_OBJECT category with no parameters, whereas BINARY and VARBINARY
        // above use binary() with a length parameter.
        register(DataTypeFamily.BLOB, "BLOB",
                simple(DataTypeFamily.BLOB, DataTypeCategory.LARGE_OBJECT, "BLOB"));
        register(DataTypeFamily.JSON, "JSON",
                simple(DataTypeFamily.JSON, DataTypeCategory.JSON, "JSON"));
    }

    /**
     * Builds an INTEGER-kind numeric definition with no parameters; the capability set is
     * {UNSIGNED} when unsigned is true and empty otherwise, e.g. TINYINT here gets {UNSIGNED}
     * because the constructor passes true.
     */
    private DataTypeDefinition integer(DataTypeFamily family, String name, String description,
            boolean unsigned) {
        Set<DataTypeCapability> capabilities = unsigned
                ? Set.of(DataTypeCapability.UNSIGNED)
                : Set.of();

        return new DataTypeDefinition(
                family,
                DataTypeCategory.NUMERIC,
                DataTypeOrigin.DBMS,
                name,
                description,
                capabilities,
                List.of(),
                new NumericMetadata(NumericKind.INTEGER));
    }

    /**
     * Always includes PRECISION and SCALE and adds UNSIGNED when the flag is true; the two
     * parameters come from the precision and scale factories with true and the values 1, 65, 10
     * and 0, 30, 2.
     */
    private DataTypeDefinition decimal(String name, boolean unsigned) {
        Set<DataTypeCapability> capabilities = unsigned
                ? Set.of(DataTypeCapability.PRECISION, DataTypeCapability.SCALE, DataTypeCapability.UNSIGNED)
                : Set.of(DataTypeCapability.PRECISION, DataTypeCapability.SCALE);

        return new DataTypeDefinition(
                DataTypeFamily.DECIMAL,
                DataTypeCategory.NUMERIC,
                DataTypeOrigin.DBMS,
                name,
                null,
                capabilities,
                List.of(
                        DataTypeParameter.precision(true, 1, 65, 10),
                        DataTypeParameter.scale(true, 0, 30, 2)),
                new NumericMetadata(NumericKind.EXACT));
    }

    /**
     * Approximate types such as FLOAT and DOUBLE get no capabilities or parameters, only
     * APPROXIMATE numeric metadata.
     */
    private DataTypeDefinition approximate(DataTypeFamily family, String name) {
        return new DataTypeDefinition(
                family,
                DataTypeCategory.NUMERIC,
                DataTypeOrigin.DBMS,
                name,
                null,
                Set.of(),
                List.of(),
                new NumericMetadata(NumericKind.APPROXIMATE));
    }

    /**
     * The family is CHAR only when name equals "CHAR" exactly; any other name, including lowercase
     * "char", yields VARCHAR. Besides LENGTH the set names CHARACTER_SET and COLLATION, and the
     * single length parameter gets true with 1, 65535, 255.
     */
    private DataTypeDefinition character(String name, boolean length) {
        return new DataTypeDefinition(
                name.equals("CHAR") ? DataTypeFamily.CHAR : DataTypeFamily.VARCHAR,
                DataTypeCategory.CHARACTER,
                DataTypeOrigin.DBMS,
                name,
                null,
                Set.of(
                        DataTypeCapability.LENGTH,
                        DataTypeCapability.CHARACTER_SET,
                        DataTypeCapability.COLLATION),
                List.of(DataTypeParameter.length(true, 1, 65535, 255)),
                null);
    }

    /**
     * Binary strings take the same length as the character ones but no character set or
     * collation.
     */
    private DataTypeDefinition binary(DataTypeFamily family, String name) {
        return new DataTypeDefinition(
                family,
                DataTypeCategory.BINARY,
                DataTypeOrigin.DBMS,
                name,
                null,
                Set.of(DataTypeCapability.LENGTH),
                List.of(DataTypeParameter.length(true, 1, 65535, 255)),
                null);
    }

    /**
     * Definitions with no capabilities, no parameters and null numeric metadata; the caller picks
     * the category, e.g. TEXT is CHARACTER and BLOB is LARGE_OBJECT.
     */
    private DataTypeDefinition simple(DataTypeFamily family, DataTypeCategory category, String name) {
        return new DataTypeDefinition(
                family,
                category,
                DataTypeOrigin.DBMS,
                name,
                null,
                Set.of(),
                List.of(),
                null);
    }
}
