/*
 * Describes one data type with final fields: a required family, category, origin and name, an
 * optional description and numeric metadata, and the capabilities and parameters it accepts. The
 * constructor turns null collections into empty ones and copies the others. supports and parameter
 * answer lookups against those copies.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class DataTypeDefinition {

    private final DataTypeFamily family;
    private final DataTypeCategory category;
    private final DataTypeOrigin origin;

    private final String name;
    private final String description;

    private final Set<DataTypeCapability> capabilities;
    private final List<DataTypeParameter> parameters;

    private final NumericMetadata numericMetadata;

    public DataTypeDefinition(
            DataTypeFamily family,
            DataTypeCategory category,
            DataTypeOrigin origin,
            String name,
            String description,
            Set<DataTypeCapability> capabilities,
            List<DataTypeParameter> parameters,
            NumericMetadata numericMetadata
    ) {
        // Family, category, origin and name must be non-null, or NullPointerException is thrown;
        // description and numericMetadata may be null.
        this.family = Objects.requireNonNull(family);
        this.category = Objects.requireNonNull(category);
        this.origin = Objects.requireNonNull(origin);
        this.name = Objects.requireNonNull(name);

        this.description = description;

        // A null capability or parameter collection becomes an empty one, and any other is copied,
        // so later changes to the caller's collection do not reach this object. Set.copyOf and
        // List.copyOf throw on null elements.
        this.capabilities = capabilities == null
                ? Set.of()
                : Set.copyOf(capabilities);

        this.parameters = parameters == null
                ? List.of()
                : List.copyOf(parameters);

        this.numericMetadata = numericMetadata;
    }

    public DataTypeFamily family() {
        return family;
    }

    public DataTypeCategory category() {
        return category;
    }

    public DataTypeOrigin origin() {
        return origin;
    }

    public String name() {
        return name;
    }

    public String description() {
        return description;
    }

    public Set<DataTypeCapability> capabilities() {
        return Collections.unmodifiableSet(capabilities);
    }

    public List<DataTypeParameter> parameters() {
        return Collections.unmodifiableList(parameters);
    }

    public NumericMetadata numericMetadata() {
        return numericMetadata;
    }

    public boolean supports(DataTypeCapability capability) {
        return capabilities.contains(capability);
    }

    public DataTypeParameter parameter(
            DataTypeParameterKind kind
    ) {

        // Returns the first parameter of the given kind, or null when none matches. For the
        // DECIMAL entries, parameter(SCALE) yields the one ranging 0 to 1000 with default 2, and
        // parameter(LENGTH) yields null.
        return parameters.stream()
                .filter(parameter -> parameter.kind() == kind)
                .findFirst()
                .orElse(null);
    }

    @Override
    public String toString() {
        // String conversion shows only the name, for example VARCHAR.
        return name;
    }
}
