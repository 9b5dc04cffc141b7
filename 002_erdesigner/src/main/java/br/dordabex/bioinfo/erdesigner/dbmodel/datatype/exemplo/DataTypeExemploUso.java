/*
 * Runs the datatype catalog from a main method: it builds a catalog through the factory, prints
 * each PostgreSQL type, looks up the MySQL VARCHAR definition and prints its parameters, then
 * builds a DECIMAL type with precision 10 and scale 2 that it validates and renders for
 * PostgreSQL. The same catalog instance feeds the lookup, the validator and the renderer.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype.exemplo;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCatalog;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCatalogFactory;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeDefinition;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeFamily;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.sql.DataTypeValidator;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.sql.DefaultDataTypeValidator;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.sql.DefaultSqlTypeRenderer;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.sql.SqlTypeRenderer;

public class DataTypeExemploUso {

    public static void main(String[] args) {

        DataTypeCatalog catalog = DataTypeCatalogFactory.create();

        catalog.getTypes(DatabaseVendor.POSTGRESQL)
               .forEach(System.out::println);

        System.out.println("\n\nConsultar um tipo:");

        // orElseThrow with no argument throws NoSuchElementException when the catalog has no
        // VARCHAR entry for MySQL, ending main there.
        DataTypeDefinition definition =
                catalog.find(DatabaseVendor.MYSQL, DataTypeFamily.VARCHAR)
                       .orElseThrow();

        definition.parameters().forEach(System.out::println);

        DataType type = new DataType(DataTypeFamily.DECIMAL);
        type.setPrecision(10);
        type.setScale(2);

        DataTypeValidator validator = new DefaultDataTypeValidator();

        // Validation runs before rendering and takes the same vendor and catalog as the render
        // call below.
        validator.validate(type, DatabaseVendor.POSTGRESQL, catalog);

        SqlTypeRenderer renderer = new DefaultSqlTypeRenderer();

        String sqlType = renderer.render(type, DatabaseVendor.POSTGRESQL, catalog);

        System.out.println(sqlType);
    }
}
