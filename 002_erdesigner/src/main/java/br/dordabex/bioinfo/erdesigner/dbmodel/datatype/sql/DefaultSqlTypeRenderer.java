/*
 * Builds a type's SQL text for a vendor. It starts from the catalog's mapped type name, adds an
 * optional parenthesised size, and appends UNSIGNED only for MySQL.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCatalog;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeMapping;

// Renderizador genérico de tipos SQL
public class DefaultSqlTypeRenderer implements SqlTypeRenderer {
    @Override
    public String render(DataType dataType, DatabaseVendor dialect, DataTypeCatalog catalog) {
        DataTypeMapping mapping = catalog.findMapping(dialect, dataType.getFamily())
                .orElseThrow(() -> new IllegalArgumentException("Tipo não suportado: " + dataType.getFamily()));

        StringBuilder sql = new StringBuilder(mapping.sqlTypeName());

        // Length takes priority over precision: a type with length 10 and precision 5 renders as
        // NAME(10), and its scale is dropped.
        if (dataType.getLength() != null) {
            sql.append("(").append(dataType.getLength()).append(")");
        } else if (dataType.getPrecision() != null) {
            sql.append("(").append(dataType.getPrecision());
            if (dataType.getScale() != null) {
                sql.append(",").append(dataType.getScale());
            }
            sql.append(")");
        }

        // For every other vendor the unsigned flag is left out of the text without any error.
        if (dataType.isUnsigned() && dialect == DatabaseVendor.MYSQL) {
            sql.append(" UNSIGNED");
        }

        return sql.toString();
    }
}
