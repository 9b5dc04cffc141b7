/*
 * Checks a data type against the catalog definition for its family and vendor, throwing
 * IllegalArgumentException at the first problem. It looks up the definition first. Then it checks
 * length, precision and scale, but only those that are set; each set value needs the definition to
 * declare that parameter and must fall within its bounds. Last, it checks the unsigned flag
 * against the definition's capabilities.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCapability;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCatalog;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeDefinition;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeParameter;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeParameterKind;

// Validação genérica conforme catálogo
public class DefaultDataTypeValidator implements DataTypeValidator {
    @Override
    public void validate(DataType dataType, DatabaseVendor dialect, DataTypeCatalog catalog) {
        // A family the vendor does not support fails here, before any parameter is examined.
        DataTypeDefinition definition = catalog.find(dialect, dataType.getFamily())
                .orElseThrow(() -> new IllegalArgumentException("Tipo não suportado pelo DBMS: " + dataType.getFamily()));

        if (dataType.getLength() != null) {
            DataTypeParameter param = definition.parameter(DataTypeParameterKind.LENGTH);
            if (param == null) throw new IllegalArgumentException("Tipo não suporta LENGTH.");
            validateRange("LENGTH", dataType.getLength(), param);
        }
        if (dataType.getPrecision() != null) {
            DataTypeParameter param = definition.parameter(DataTypeParameterKind.PRECISION);
            if (param == null) throw new IllegalArgumentException("Tipo não suporta PRECISION.");
            validateRange("PRECISION", dataType.getPrecision(), param);
        }
        if (dataType.getScale() != null) {
            DataTypeParameter param = definition.parameter(DataTypeParameterKind.SCALE);
            if (param == null) throw new IllegalArgumentException("Tipo não suporta SCALE.");
            validateRange("SCALE", dataType.getScale(), param);
        }

        // Unsigned is checked after the sizes, so a bad length or scale is reported before a
        // missing UNSIGNED capability.
        if (dataType.isUnsigned() && !definition.supports(DataTypeCapability.UNSIGNED)) {
            throw new IllegalArgumentException("Tipo não suporta UNSIGNED.");
        }
    }

    private void validateRange(String name, Integer value, DataTypeParameter param) {
        // Bounds are inclusive: with min 1 and max 255, the values 1 and 255 pass while 0 and 256
        // throw; callers pass only values already checked for null, so unboxing cannot fail.
        if (value < param.minValue() || value > param.maxValue()) {
            throw new IllegalArgumentException(name + " fora do intervalo permitido.");
        }
    }
}
