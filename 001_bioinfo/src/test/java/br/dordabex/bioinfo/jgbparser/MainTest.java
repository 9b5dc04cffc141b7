/*
 * Parses the shared record twenty times through GenBankReader, checking two gene features and the
 * full assertRecord values each time, then runs Main.main on the file with standard output
 * captured and checks the lines it prints.
 */
package br.dordabex.bioinfo.jgbparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.dordabex.bioinfo.genbank.Entry;
import br.dordabex.bioinfo.genbank.io.GenBankReader;
import br.dordabex.bioinfo.genbank.parser.GenBankParser;
import br.dordabex.bioinfo.genbank.parser.GenBankParsersTest;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

public class MainTest {

    @Test
    void countsTheGenesOfAFile() throws Exception {
        File f = GenBankParsersTest.record();
        for (int i = 0; i < 20; i++) {
            try (GenBankReader in = new GenBankReader(new FileReader(f), 32 * 1024)) {
                Entry e = new GenBankParser().processFile(in);
                assertEquals(2, e.getFeatures().stream().filter(x -> "gene".equals(x.getKey())).count());
                GenBankParsersTest.assertRecord(e);
            }
        }
        // System.out is swapped for a buffer and restored in finally, so later output still
        // reaches the console.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Main.main(new String[]{f.getPath()});
        } finally {
            System.setOut(out);
        }
        // \R splits on any line break; the third line must be the gene count, 2, and the fourth
        // the total time.
        String[] lines = buf.toString().split("\\R");
        assertEquals(4, lines.length);
        assertEquals("2", lines[2]);
        assertTrue(lines[3].matches("Tempo total \\d+"), lines[3]);
    }
}
