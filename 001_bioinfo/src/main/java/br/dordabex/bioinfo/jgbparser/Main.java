/*
 * Reads the GenBank file named by the first command-line argument, parses it into one entry, and
 * prints how many of its features have the key "gene", followed by the elapsed milliseconds. The
 * reader is closed in a finally block whether parsing succeeds or fails.
 */
package br.dordabex.bioinfo.jgbparser;

import br.dordabex.bioinfo.genbank.Entry;
import br.dordabex.bioinfo.genbank.Feature;
import br.dordabex.bioinfo.genbank.io.GenBankReader;
import br.dordabex.bioinfo.genbank.parser.GenBankParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Main {

    /**
     * Parses the given GenBank file and prints how many gene features it has.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        System.out.println("JGBParser 2.0       2012");
        System.out.println("Author: Alex Sample");
        long t0 = System.currentTimeMillis();
        // Declared outside the try so the finally block can close it; it stays null if opening the
        // file throws.
        GenBankReader in = null;
        try {
            GenBankParser gp = new GenBankParser();
            in = new GenBankReader(new FileReader(new File(args[0])), 32 * 1024);
            Entry entry = gp.processFile(in);
            int contador = 0;
            for (Feature f : entry.getFeatures()) {
                // Null entries in the feature list are skipped rather than counted.
                if (f != null) {
                    // Putting the constant first means a null key simply fails the match; the
                    // comparison is case-sensitive.
                    if ("gene".equals(f.getKey())) {
                        contador++;
                    }
                }
            }
            System.out.println(contador);
            System.out.println("Tempo total " + (System.currentTimeMillis() - t0));
        } catch (IOException ex) {
            // A missing file or parse I/O error is logged without a message, so no count is
            // printed.
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (in != null) {
                    // Any error while closing is ignored so it cannot hide the earlier result.
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
    }
}
