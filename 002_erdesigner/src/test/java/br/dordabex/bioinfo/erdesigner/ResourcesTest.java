/*
 * Scans the main Java sources for getString calls with a literal key. It checks that each key
 * found exists in the Bundle resource.
 */
package br.dordabex.bioinfo.erdesigner;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ResourcesTest {

    @Test
    void everyKeyTheCodeReadsIsInTheBundle() throws Exception {
        // Captures only a quoted literal key; keys passed through variables are not seen.
        Pattern use = Pattern.compile("getString\\s*\\(\\s*\"([^\"]+)\"");
        Set<String> keys = new TreeSet<>();
        // The path is relative to the working directory, so the test must run from the module
        // root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = use.matcher(Files.readString(p));
                while (m.find()) {
                    keys.add(m.group(1));
                }
            }
        }
        // Stops the test from passing vacuously when the walk finds no keys.
        assertFalse(keys.isEmpty());
        ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
        for (String key : keys) {
            assertTrue(bundle.containsKey(key), "missing key " + key);
            // .msg values are format patterns, and formatting with "ARG" proves that they use the
            // first argument.
            if (key.endsWith(".msg")) {
                assertTrue(String.format(bundle.getString(key), "ARG").contains("ARG"), key);
            }
        }
    }
}
