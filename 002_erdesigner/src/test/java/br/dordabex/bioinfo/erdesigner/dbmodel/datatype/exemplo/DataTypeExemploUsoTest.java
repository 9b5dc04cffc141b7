package br.dordabex.bioinfo.erdesigner.dbmodel.datatype.exemplo;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertTrue;

class DataTypeExemploUsoTest {

    @Test
    void mainPrintsCatalogParametersAndRenderedDecimal() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            DataTypeExemploUso.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String out = buf.toString(StandardCharsets.UTF_8);
        assertTrue(out.startsWith("SMALLINT"), out);
        assertTrue(out.contains("JSONB"), out);
        assertTrue(out.contains("kind=LENGTH"), out);
        assertTrue(out.strip().endsWith("DECIMAL(10,2)"), out);
    }
}
