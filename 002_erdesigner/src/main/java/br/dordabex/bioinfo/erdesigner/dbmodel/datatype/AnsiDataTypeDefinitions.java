/*
 * Supplies the fixed list of standard SQL type definitions, all tagged with the ANSI origin, that
 * DataTypeCatalogFactory passes to DefaultDataTypeCatalog as its ANSI types. Each entry fixes a
 * family, category, display name and description. It also sets the capabilities and parameters the
 * type accepts, with their ranges and defaults, and a numeric kind where one applies.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

import java.util.List;
import java.util.Set;

public final class AnsiDataTypeDefinitions {

    /**
     * The private constructor keeps the class from being instantiated; create is its only entry
     * point.
     */
    private AnsiDataTypeDefinitions() {
    }

    /**
     * Builds a new immutable list on every call, holding nine definitions in this order: INTEGER,
     * SMALLINT, BIGINT, DECIMAL, CHAR, VARCHAR, DATE, TIME and TIMESTAMP. The list cannot be
     * modified, and List.of would throw on a null element.
     */
    public static List<DataTypeDefinition> create() {
        // Only DECIMAL, CHAR and VARCHAR take parameters, and each lists the same kinds among its
        // capabilities. DECIMAL has an optional precision from 1 to 1000 with default 10 and an
        // optional scale from 0 to 1000 with default 2. CHAR requires a length from 1 to 255 with
        // default 1, and VARCHAR a length from 1 to 65535 with default 255. The three integer
        // types carry NumericMetadata of kind INTEGER and DECIMAL carries kind EXACT; the
        // character and temporal entries pass null, which DataTypeDefinition stores as is.
        return List.of(

                new DataTypeDefinition(
                        DataTypeFamily.INTEGER,
                        DataTypeCategory.NUMERIC,
                        DataTypeOrigin.ANSI,
                        "INTEGER",
                        "Tipo inteiro definido pelo padrão SQL.",
                        Set.of(),
                        List.of(),
                        new NumericMetadata(NumericKind.INTEGER)
                ),

                new DataTypeDefinition(
                        DataTypeFamily.SMALLINT,
                        DataTypeCategory.NUMERIC,
                        DataTypeOrigin.ANSI,
                        "SMALLINT",
                        "Inteiro de menor capacidade.",
                        Set.of(),
                        List.of(),
                        new NumericMetadata(NumericKind.INTEGER)
                ),

                new DataTypeDefinition(
                        DataTypeFamily.BIGINT,
                        DataTypeCategory.NUMERIC,
                        DataTypeOrigin.ANSI,
                        "BIGINT",
                        "Inteiro de grande capacidade.",
                        Set.of(),
                        List.of(),
                        new NumericMetadata(NumericKind.INTEGER)
                ),

                new DataTypeDefinition(
                        DataTypeFamily.DECIMAL,
                        DataTypeCategory.NUMERIC,
                        DataTypeOrigin.ANSI,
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
                        DataTypeFamily.CHAR,
                        DataTypeCategory.CHARACTER,
                        DataTypeOrigin.ANSI,
                        "CHAR",
                        "Texto de tamanho fixo.",
                        Set.of(
                                DataTypeCapability.LENGTH
                        ),
                        List.of(
                                DataTypeParameter.length(true, 1, 255, 1)
                        ),
                        null
                ),

                new DataTypeDefinition(
                        DataTypeFamily.VARCHAR,
                        DataTypeCategory.CHARACTER,
                        DataTypeOrigin.ANSI,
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
                        DataTypeOrigin.ANSI,
                        "DATE",
                        "Data.",
                        Set.of(),
                        List.of(),
                        null
                ),

                new DataTypeDefinition(
                        DataTypeFamily.TIME,
                        DataTypeCategory.TEMPORAL,
                        DataTypeOrigin.ANSI,
                        "TIME",
                        "Horário.",
                        Set.of(),
                        List.of(),
                        null
                ),

                new DataTypeDefinition(
                        DataTypeFamily.TIMESTAMP,
                        DataTypeCategory.TEMPORAL,
                        DataTypeOrigin.ANSI,
                        "TIMESTAMP",
                        "Data e hora.",
                        Set.of(),
                        List.of(),
                        null
                )
        );
    }
}
