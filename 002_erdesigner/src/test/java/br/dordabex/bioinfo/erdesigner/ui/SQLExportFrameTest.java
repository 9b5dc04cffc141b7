/*
 * Checks SQLExportFrame's static helpers: script builds the vendor script for a model, and save
 * writes it as UTF-8 and picks the .sql file name.
 */
package br.dordabex.bioinfo.erdesigner.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SQLExportFrameTest {

    @Test
    void showsTheVendorScriptAndSavesItAsSql(@TempDir Path dir) throws Exception {
        DatabaseModel db = new DatabaseModel("loja", DatabaseVendor.MYSQL);
        Schema schema = new Schema("vendas");
        db.addSchema(schema);
        // The non-ASCII name must survive script generation and the UTF-8 round trip.
        Table t = new Table("preço");
        schema.addTable(t);
        t.addColumn(new Column("id", DataType.of("INTEGER")));

        String script = SQLExportFrame.script(db);
        assertTrue(script.contains("CREATE TABLE"), script);
        assertTrue(script.contains("preço"), script);

        // A name with no extension gets .sql appended.
        File written = SQLExportFrame.save(script, dir.resolve("loja").toFile());
        assertEquals("loja.sql", written.getName());
        assertEquals(script, Files.readString(written.toPath(), StandardCharsets.UTF_8));
        // An upper-case .SQL is kept as it is and not doubled, so the extension check ignores
        // case.
        assertEquals("LOJA.SQL", SQLExportFrame.save(script, dir.resolve("LOJA.SQL").toFile()).getName());
    }
}
