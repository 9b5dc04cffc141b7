/*
 * Runs the DataTypeExemploUso program with System.out captured and checks where its output starts
 * and ends and some of its contents. It also checks that the MySQL catalog's VARBINARY entry is
 * binary, takes a length and takes no character set.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel.datatype.exemplo;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCapability;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCatalogFactory;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeCategory;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeDefinition;
import br.dordabex.bioinfo.erdesigner.dbmodel.datatype.DataTypeFamily;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataTypeExemploUsoTest {

    @Test
    void mainPrintsCatalogParametersAndRenderedDecimal() {
        // Keeps the real stream so that it can be restored afterwards.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // UTF-8 here matches the decoding below, and autoflush makes sure that everything printed
        // reaches the buffer.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            DataTypeExemploUso.main(new String[0]);
        } finally {
            // Restoring in finally keeps a failure in main from leaving later tests writing into
            // the buffer.
            System.setOut(old);
        }
        String out = buf.toString(StandardCharsets.UTF_8);
        assertTrue(out.startsWith("SMALLINT"), out);
        assertTrue(out.contains("JSONB"), out);
        assertTrue(out.contains("kind=LENGTH"), out);
        // strip removes the trailing newline before the check that DECIMAL(10,2) is printed last.
        assertTrue(out.strip().endsWith("DECIMAL(10,2)"), out);
    }

    @Test
    void mySqlBinaryTypesAreBinaryWithoutCharacterSet() {
        // find takes a vendor and a type family and returns an Optional; orElseThrow fails the
        // test if MySQL has no VARBINARY.
        DataTypeDefinition varbinary = DataTypeCatalogFactory.create()
                .find(DatabaseVendor.MYSQL, DataTypeFamily.VARBINARY).orElseThrow();
        assertEquals(DataTypeFamily.VARBINARY, varbinary.family());
        assertEquals(DataTypeCategory.BINARY, varbinary.category());
        assertTrue(varbinary.supports(DataTypeCapability.LENGTH));
        assertFalse(varbinary.supports(DataTypeCapability.CHARACTER_SET));
    }
}
