/*
 * Describes one size-like argument a type accepts: its kind, whether it must be given, its allowed
 * range and a default. The factory methods fix the kind and box their int arguments, so the values
 * they build never hold null bounds or defaults.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

public record DataTypeParameter(
        DataTypeParameterKind kind,
        boolean required,
        Integer minValue,
        Integer maxValue,
        Integer defaultValue
) {

    /**
     * For example, length(true, 1, 255, 1) describes a mandatory length between 1 and 255 with
     * default 1; the range is stored as given, with no check that min is at most max.
     */
    public static DataTypeParameter length(
            boolean required,
            int min,
            int max,
            int defaultValue
    ) {
        return new DataTypeParameter(
                DataTypeParameterKind.LENGTH,
                required,
                min,
                max,
                defaultValue
        );
    }

    public static DataTypeParameter precision(
            boolean required,
            int min,
            int max,
            int defaultValue
    ) {
        return new DataTypeParameter(
                DataTypeParameterKind.PRECISION,
                required,
                min,
                max,
                defaultValue
        );
    }

    public static DataTypeParameter scale(
            boolean required,
            int min,
            int max,
            int defaultValue
    ) {
        return new DataTypeParameter(
                DataTypeParameterKind.SCALE,
                required,
                min,
                max,
                defaultValue
        );
    }
}
