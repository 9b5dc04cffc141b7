package br.dordabex.bioinfo.erdesigner.dbmodel.datatype.sql;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCatalog;

// Geração textual do tipo SQL para um dialeto específico
public interface SqlTypeRenderer {
    /**
     * The catalog is passed on each call, so one renderer serves any dialect and catalog.
     */
    String render(DataType dataType, DatabaseVendor dialect, DataTypeCatalog catalog);
}
