/*
 * Supplies the general-purpose type definitions, all tagged with the COMMON origin, that
 * DataTypeCatalogFactory passes to DefaultDataTypeCatalog as its common types. Compared with the
 * ANSI list it has no SMALLINT or CHAR but adds BOOLEAN. It uses the same parameter ranges and
 * defaults for DECIMAL and VARCHAR.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

import java.util.List;
import java.util.Set;

public class CommonDataTypeDefinitions {

    /**
     * The private constructor prevents instances; callers use create.
     */
    private CommonDataTypeDefinitions() {
    }

    /**
     * Returns a new immutable list on each call with eight definitions in this order: INTEGER,
     * BIGINT, DECIMAL, VARCHAR, DATE, TIME, TIMESTAMP and BOOLEAN.
     */
    public static List<DataTypeDefinition> create() {
        // DECIMAL accepts an optional precision from 1 to 1000 with default 10 and an optional
        // scale from 0 to 1000 with default 2. VARCHAR requires a length from 1 to 65535 with
        // default 255. The other six take no parameters and list no capabilities. INTEGER and
        // BIGINT carry NumericMetadata of kind INTEGER and DECIMAL carries kind EXACT, while the
        // rest pass null metadata. BOOLEAN is the only entry in the BOOLEAN category.
        return List.of(

                new DataTypeDefinition(
                        DataTypeFamily.INTEGER,
                        DataTypeCategory.NUMERIC,
                        DataTypeOrigin.COMMON,
                        "INTEGER",
                        "Número inteiro.",
                        Set.of(),
                        List.of(),
                        new NumericMetadata(NumericKind.INTEGER)
                ),

                new DataTypeDefinition(
                        DataTypeFamily.BIGINT,
                        DataTypeCategory.NUMERIC,
                        DataTypeOrigin.COMMON,
                        "BIGINT",
                        "Número inteiro de grande capacidade.",
                        Set.of(),
                        List.of(),
                        new NumericMetadata(NumericKind.INTEGER)
                ),

                new DataTypeDefinition(
                        DataTypeFamily.DECIMAL,
                        DataTypeCategory.NUMERIC,
                        DataTypeOrigin.COMMON,
                        "DECIMAL",
                        "Número decimal exato.",
                        Set.of(
                                DataTypeCapability.PRECISION,
                                DataTypeCapability.SCALE
                        ),
                        List.of(
                                DataTypeParameter.precision(false, 1, 1000, 10),
                                DataTypeParameter.scale(false, 0, 1000, 2)
                        ),
                        new NumericMetadata(NumericKind.EXACT)
                ),

                new DataTypeDefinition(
                        DataTypeFamily.VARCHAR,
                        DataTypeCategory.CHARACTER,
                        DataTypeOrigin.COMMON,
                        "VARCHAR",
                        "Texto de tamanho variável.",
                        Set.of(
                                DataTypeCapability.LENGTH
                        ),
                        List.of(
                                DataTypeParameter.length(true, 1, 65535, 255)
                        ),
                        null
                ),

                new DataTypeDefinition(
                        DataTypeFamily.DATE,
                        DataTypeCategory.TEMPORAL,
                        DataTypeOrigin.COMMON,
                        "DATE",
                        "Data sem horário.",
                        Set.of(),
                        List.of(),
                        null
                ),

                new DataTypeDefinition(
                        DataTypeFamily.TIME,
                        DataTypeCategory.TEMPORAL,
                        DataTypeOrigin.COMMON,
                        "TIME",
                        "Horário.",
                        Set.of(),
                        List.of(),
                        null
                ),

                new DataTypeDefinition(
                        DataTypeFamily.TIMESTAMP,
                        DataTypeCategory.TEMPORAL,
                        DataTypeOrigin.COMMON,
                        "TIMESTAMP",
                        "Data e hora.",
                        Set.of(),
                        List.of(),
                        null
                ),

                new DataTypeDefinition(
                        DataTypeFamily.BOOLEAN,
                        DataTypeCategory.BOOLEAN,
                        DataTypeOrigin.COMMON,
                        "BOOLEAN",
                        "Valor lógico.",
                        Set.of(),
                        List.of(),
                        null
                )
        );
    }
}
