/*
 * Assembles the default catalog from the common definitions, the ANSI definitions and one instance
 * of each of the four vendor providers imported above.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.provider.H2DataTypeProvider;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.provider.MySqlDataTypeProvider;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.provider.PostgreSqlDataTypeProvider;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.provider.SqlServerDataTypeProvider;

import java.util.List;

public final class DataTypeCatalogFactory {

    private DataTypeCatalogFactory() {
    }

    public static DataTypeCatalog create() {

        // Each call builds new provider instances. Because the catalog keys providers by their
        // reported dialect, two providers reporting the same dialect would leave only the later
        // one.
        return new DefaultDataTypeCatalog(
                CommonDataTypeDefinitions.create(),
                AnsiDataTypeDefinitions.create(),
                List.of(
                        new MySqlDataTypeProvider(),
                        new PostgreSqlDataTypeProvider(),
                        new H2DataTypeProvider(),
                        new SqlServerDataTypeProvider()
                )
        );
    }
}
