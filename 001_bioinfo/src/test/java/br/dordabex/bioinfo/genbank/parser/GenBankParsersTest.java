/*
 * Tests every GenBank parser entry point against one small record, TSTX0002.gb, and a
 * current-format record, NC_000777.gb. assertRecord holds the expected values and is shared with
 * MainTest; entries supplies each entry point as a Parse lambda so one parameterized test drives
 * them all. Further tests edit the record text in memory or in temporary files to cover location
 * syntax, a record without features, PRIMARY and BASE COUNT sections, contig records, malformed
 * input and locale-dependent dates.
 */
package br.dordabex.bioinfo.genbank.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.dordabex.bioinfo.genbank.Entry;
import br.dordabex.bioinfo.genbank.Feature;
import br.dordabex.bioinfo.genbank.FeaturePair;
import br.dordabex.bioinfo.genbank.io.GenBankReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

public class GenBankParsersTest {

    /**
     * Three 60-base lines, 180 bases in all, which matches the length assertRecord expects from
     * the LOCUS line.
     */
    public static final String SEQUENCE = "atgaaaacgctgattgcggcgctgtgcctgggcagcgcgctggcgaccccgctggcgtaa"
            + "gctaaagacaattacataacatacacgtcagcacgaaacttgttggcccagtgtgaatcg"
            + "ttacgatcgatcgatcgtagctagctagctagctagctagctgactgactgactgactga";

    /** key, location, qualifier key, qualifier value of each feature of TSTX0002.gb */
    private static final String[][] FEATURES = {
        {"source", "1..180", "organism", "synthetic construct"},
        {"gene", "1..60", "gene", "abcA"},
        {"CDS", "join(1..30,34..60)", "product", "made-up protein A"},
        {"gene", "complement(90..150)", "note", "second gene on the other strand"},
        {"misc_feature", "160..170", "note", "made-up region"}};

    /**
     * File(URI) accepts only file: URIs, so the resource must lie in a directory on the test
     * classpath, not inside a jar.
     */
    public static File record() throws Exception {
        return new File(GenBankParsersTest.class.getResource("/TSTX0002.gb").toURI());
    }

    /** Checks the values of TSTX0002.gb; features may come in any order. */
    public static void assertRecord(Entry e) {
        assertEquals("TSTX0002", e.getLocus().getName());
        assertEquals(180, e.getLocus().getSequenceLength());
        assertTrue(e.getLocus().isLinearSequence());
        assertEquals("TX000002.3", e.getVersion().getVersion());
        // GI and organism are compared after trim since parsers may keep the padding around them.
        assertEquals("GI:987654321", e.getVersion().getGi().trim());
        assertEquals("synthetic construct", e.getSource().getOrganism().trim());
        assertEquals(1, e.getReference().size());
        assertEquals("Silva,A.B., Souza,C. and Lima,D.E.", e.getReference().get(0).getAuthors().trim());
        assertEquals(FEATURES.length, e.getFeatures().size());
        for (String[] exp : FEATURES) {
            // Features are found by key and printed location together, because the two gene
            // features share a key and differ only in location.
            Feature f = e.getFeatures().stream()
                    .filter(x -> x.getKey().equals(exp[0]) && x.getLocation().toString().equals(exp[1]))
                    .findFirst().orElse(null);
            assertNotNull(f, exp[0] + " " + exp[1]);
            // The lookup is by qualifier value; the key is then compared with any slash removed,
            // as some parsers keep the leading "/".
            FeaturePair q = f.findQualifier(exp[3]);
            assertNotNull(q, exp[3]);
            assertEquals(exp[2], q.getKey().replace("/", ""));
        }
        // getSequence must return the bare bases, without the position numbers and spaces of the
        // ORIGIN lines.
        assertEquals(SEQUENCE, e.getSequence().getSequence());
    }

    /**
     * Lets each entry point take whichever input it needs: the File for file readers, the text for
     * string and line parsers.
     */
    interface Parse {
        Entry run(File f, String text) throws Exception;
    }

    /**
     * Each argument pairs a display name with a lambda that builds a fresh parser on each call.
     */
    static Stream<Arguments> entries() {
        return Stream.of(
                Arguments.of("GenBankParser.process(String)", (Parse) (f, t) -> {
                    GenBankParser p = new GenBankParser();
                    p.process(t);
                    // process(String) keeps its entries in the parser instead of returning one, so
                    // the count is checked before taking the first.
                    assertEquals(1, p.getEntries().size());
                    return p.getEntries().get(0);
                }),
                Arguments.of("GenBankParser.process(List)", (Parse) (f, t) -> new GenBankParser().process(Arrays.asList(t.split("\n")))),
                Arguments.of("GenBankParser.processFile(File)", (Parse) (f, t) -> new GenBankParser().processFile(f)),
                Arguments.of("GenBankParser.processFile2", (Parse) (f, t) -> new GenBankParser().processFile2(f)),
                Arguments.of("GenBankSimpleParser.process(String)", (Parse) (f, t) -> {
                    GenBankSimpleParser p = new GenBankSimpleParser();
                    p.process(t);
                    return p.getGenbank();
                }),
                Arguments.of("GenBankLowMemoryParser.process(String)", (Parse) (f, t) -> new GenBankLowMemoryParser().process(t)),
                Arguments.of("GenBankLowMemoryParser.process(List)", (Parse) (f, t) -> new GenBankLowMemoryParser().process(Arrays.asList(t.split("\n")))),
                Arguments.of("GenBankParserBKP.process(String)", (Parse) (f, t) -> new GenBankParserBKP().process(t)),
                Arguments.of("GenBankParserBKP.process(List)", (Parse) (f, t) -> new GenBankParserBKP().process(Arrays.asList(t.split("\n")))),
                Arguments.of("GenBankParserBKP.processFile(File)", (Parse) (f, t) -> new GenBankParserBKP().processFile(f)),
                Arguments.of("GenBankParserBKP.processFile2", (Parse) (f, t) -> new GenBankParserBKP().processFile2(f)),
                Arguments.of("GenBankParserBKP.processFile(GenBankReader)", (Parse) (f, t) -> {
                    // 32 * 1024 is passed as the reader's second argument; try-with-resources
                    // closes the file before the returned entry is checked.
                    try (GenBankReader in = new GenBankReader(new FileReader(f), 32 * 1024)) {
                        return new GenBankParserBKP().processFile(in);
                    }
                }));
    }

    /** Repeated, as the threaded entries once lost parts of the record now and then. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("entries")
    void givesTheRecordsValues(String name, Parse parse) throws Exception {
        File f = record();
        String text = Files.readString(f.toPath());
        // Ten runs over the same input must all pass, so output that changes from run to run fails
        // the test.
        for (int i = 0; i < 10; i++) {
            assertRecord(parse.run(f, text));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"order(1..5,complement(8..9))",
        "join(complement(10..20),complement(30..40))", "complement(join(1..5,8..9))", "<1..>200"})
    void keepsEachLocationForm(String location) {
        // Builds a bare FEATURES section: the key line starts the location after 21 characters
        // (five spaces, "gene", twelve spaces), and one qualifier line follows.
        String text = "FEATURES             Location/Qualifiers\n     gene            " + location
                + "\n                     /gene=\"x\"\n";
        GenBankSimpleParser simple = new GenBankSimpleParser();
        simple.process(text);
        // Each parser, through its feature-only or whole-text method, must print the location back
        // exactly, nested complement, join, order and the < and > partial markers included.
        for (Entry e : new Entry[]{new GenBankParser().parserFeatures(text), new GenBankParser().process(text.split("\n")),
            new GenBankLowMemoryParser().parserFeatures(text), new GenBankParserBKP().parserFeatures(text), simple.getGenbank()}) {
            assertEquals(location, e.getFeatures().get(0).getLocation().toString());
        }
    }

    /** A record in today's format: VERSION without GI, keys such as 5'UTR, wrapped text, taxa. */
    @Test
    void readsTheCurrentFormat() throws Exception {
        File f = new File(getClass().getResource("/NC_000777.gb").toURI());
        String text = Files.readString(f.toPath());
        try (GenBankReader in = new GenBankReader(new FileReader(f), 32 * 1024)) {
            // The reader path is checked only for the version here; the loop below covers the
            // string-based paths in full.
            assertEquals("NC_000777.1", new GenBankParser().processFile(in).getVersion().getVersion());
        }
        GenBankParser parser = new GenBankParser();
        parser.process(text);
        GenBankSimpleParser simple = new GenBankSimpleParser();
        simple.process(text);
        for (Entry e : new Entry[]{parser.getEntries().get(0), simple.getGenbank(),
            new GenBankLowMemoryParser().process(text), new GenBankParserBKP().process(text)}) {
            assertEquals("NC_000777.1", e.getVersion().getVersion());
            // Keys holding a digit and an apostrophe, such as 5'UTR, must be kept whole and in
            // file order.
            assertEquals(List.of("source", "5'UTR", "CDS", "3'UTR"), e.getFeatures().stream().map(Feature::getKey).toList());
            assertEquals("Eukaryota; Testella cereus group; Testella.", e.getSource().getTaxonomic().trim());
            assertEquals("A leader that spans two lines", e.getReference().get(0).getTitle().trim());
            Feature cds = e.getFeatures().get(2);
            // Qualifiers are looked up by name through value(), so the check holds whether a
            // parser keeps the leading slash or not.
            assertEquals("1", value(cds, "codon_start"));
            assertEquals("tiny protein with a long name", value(cds, "product"));
            assertEquals("MKLVAAGLLALLAAPQ", value(cds, "translation"));
        }
        // The line-based paths join wrapped qualifier text by the same rule.
        List<String> lines = Arrays.asList(text.split("\n"));
        for (Entry e : new Entry[]{new GenBankParser().process(lines), new GenBankLowMemoryParser().process(lines),
            new GenBankParserBKP().process(lines)}) {
            Feature cds = e.getFeatures().get(2);
            assertEquals("tiny protein with a long name", value(cds, "product"));
            assertEquals("MKLVAAGLLALLAAPQ", value(cds, "translation"));
        }
    }

    /** A record with references but no FEATURES before the next LOCUS. */
    @Test
    void recordWithoutFeaturesEndsItsReferences() throws Exception {
        String text = Files.readString(record().toPath());
        // The first record is the real header cut before FEATURES, closed by a four-base ORIGIN
        // and "//"; the full record follows it.
        String first = text.substring(0, text.indexOf("FEATURES")) + "ORIGIN\n        1 acgt\n//\n";
        GenBankParser p = new GenBankParser();
        // The parse runs under a 20-second limit and is abandoned past it, so a parser that never
        // returns fails the test instead of hanging the run.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> p.process(first + text));
        assertEquals(2, p.getEntries().size());
        // The first entry keeps exactly its one reference, so nothing from the second record's
        // header is added to it.
        assertEquals(1, p.getEntries().get(0).getReference().size());
        assertRecord(p.getEntries().get(1));
    }

    /** GenBankReader: a RefSeq PRIMARY section, then BASE COUNT and the sequence in chunks. */
    @Test
    void readerWalksPrimaryBaseCountAndOrigin() throws Exception {
        // A RefSeq PRIMARY table goes in before the FEATURES header and a BASE COUNT line before
        // ORIGIN, sections the plain record lacks.
        String text = Files.readString(record().toPath()).replace("FEATURES ",
                "PRIMARY     TPA_SPAN            PRIMARY_IDENTIFIER PRIMARY_SPAN        COMP\n"
                + "            1-180               TX000001.1         1-180\nFEATURES ")
                .replace("ORIGIN", "BASE COUNT       40 a     45 c     50 g     45 t\nORIGIN");
        try (GenBankReader in = new GenBankReader(new StringReader(text))) {
            assertRecord(new GenBankParser().processFile(in));
        }
        try (GenBankReader in = new GenBankReader(new StringReader(text))) {
            // The section readers are called in file order: header, features, base count, then
            // origin.
            in.readBeforeFeatureSection();
            in.readFeaturesSection();
            assertTrue(in.readBaseCount().startsWith("BASE COUNT       40 a"));
            // Two readOrigin(2) calls together must yield the whole sequence; digits and
            // whitespace are stripped before comparing, as ORIGIN lines carry positions.
            String origin = in.readOrigin(2) + in.readOrigin(2);
            assertEquals(SEQUENCE, origin.replaceAll("[\\s0-9]", ""));
        }
    }

    /** A contig record has no ORIGIN; its CONTIG lines are not glued onto the last feature. */
    @Test
    void fileReadersKeepTheFeaturesOfAContigRecord(@TempDir Path dir) throws Exception {
        String text = Files.readString(record().toPath());
        // The copy keeps everything before ORIGIN and ends with a two-line CONTIG join and "//",
        // so no sequence follows the features.
        File f = Files.writeString(dir.resolve("contig.gb"), text.substring(0, text.indexOf("ORIGIN"))
                + "CONTIG      join(TX000001.1:1..90,\n            TX000001.1:91..180)\n//\n").toFile();
        try (GenBankReader in = new GenBankReader(new FileReader(f), 32 * 1024)) {
            for (Entry e : new Entry[]{new GenBankParser().processFile(f), new GenBankParser().processFile2(f),
                new GenBankParserBKP().processFile(f), new GenBankParserBKP().processFile2(f),
                new GenBankParserBKP().processFile(in)}) {
                // All five features must come through and the last note must equal its text
                // exactly.
                assertEquals(FEATURES.length, e.getFeatures().size());
                assertEquals("made-up region", value(e.getFeatures().get(FEATURES.length - 1), "note"));
            }
        }
    }

    /** A short or blank sequence line or a broken LOCUS line reaches the caller, not a partial entry. */
    @Test
    void fileReadersReportErrors(@TempDir Path dir) throws Exception {
        String text = Files.readString(record().toPath());
        // A lone "x" line is inserted before the sequence line that starts at position 121.
        File bad = Files.writeString(dir.resolve("bad.gb"), text.replace("      121 ", "x\n      121 ")).toFile();
        assertThrows(IOException.class, () -> new GenBankParser().processFile(bad));
        assertThrows(IOException.class, () -> new GenBankParser().processFile2(bad));
        // A blank line is inserted before the sequence line that starts at position 61.
        File blank = Files.writeString(dir.resolve("blank.gb"), text.replace("\n       61 ", "\n\n       61 ")).toFile();
        assertThrows(IOException.class, () -> new GenBankParserBKP().processFile(blank));
        assertThrows(IOException.class, () -> new GenBankParserBKP().processFile2(blank));
        // The LOCUS line is cut down to its name, dropping length, molecule type and date.
        File locus = Files.writeString(dir.resolve("locus.gb"), "LOCUS       TSTX0002\n" + text.substring(text.indexOf('\n') + 1)).toFile();
        assertThrows(IOException.class, () -> new GenBankParserBKP().processFile(locus));
    }

    /** LOCUS month names are English whatever the default locale. */
    @Test
    void readsLocusDatesInAnyLocale() throws Exception {
        Locale before = Locale.getDefault();
        // German month names differ from the English ones in the file, Mai for MAY, so the month
        // must be read with English names.
        Locale.setDefault(Locale.GERMANY);
        try {
            String line = "LOCUS       TSTX0002                 180 bp    DNA     linear   BCT 05-MAY-2014";
            // The expected date is built from numbers alone, so its own parse does not depend on
            // the locale.
            java.util.Date date = new SimpleDateFormat("dd-MM-yyyy").parse("05-05-2014");
            assertEquals(date, new GenBankLowMemoryParser().parseLocus(line).getModificationDate());
            assertEquals(date, new GenBankParserBKP().parseLocus(line).getModificationDate());
            GenBankSimpleParser simple = new GenBankSimpleParser();
            simple.process(Files.readString(record().toPath()));
            // The simple parser is checked on the record's own LOCUS date, formatted with
            // Locale.US for the comparison.
            assertEquals("02-Jun-2014", new SimpleDateFormat("dd-MMM-yyyy", Locale.US)
                    .format(simple.getGenbank().getLocus().getModificationDate()));
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Returns the first qualifier value whose key, with slashes removed, equals the name, or null
     * when none does.
     */
    private static String value(Feature f, String key) {
        return f.getQualifiers().stream().filter(q -> q.getKey().replace("/", "").equals(key))
                .map(FeaturePair::getValue).findFirst().orElse(null);
    }
}
