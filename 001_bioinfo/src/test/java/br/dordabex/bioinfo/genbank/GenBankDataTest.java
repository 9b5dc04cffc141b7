/*
 * Checks the GenBank model classes without a parser: how AuthorUtil splits an author list, that
 * the three Sequence factories give back the same bases and slices, how Entry searches features
 * after a given one, that Locus prints an English month, and how a range with only an end prints.
 */
package br.dordabex.bioinfo.genbank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

public class GenBankDataTest {

    /**
     * Reduces the Author objects to their names so a whole split compares with one List equality.
     */
    private static List<String> names(String authors) {
        return AuthorUtil.getAuthors(authors).stream().map(Author::getName).collect(Collectors.toList());
    }

    @Test
    void splitsAnAuthorsList() {
        // Each "Surname,Initials" gains a space after the comma, commas and the final "and" both
        // separate names, and whitespace runs or a newline between names are dropped.
        assertEquals(List.of("Silva, A.B.", "Souza, C.", "Lima, D.E."), names("Silva,A.B., Souza,C. and Lima,D.E."));
        assertEquals(List.of("Delmont, J.-F.", "Radley, C.", "Sutter, T."),
                names("Delmont,J.-F.,            Radley,C. and\n            Sutter,T."));
        // A single name with no comma comes back with only its first letter upper case, while a
        // trailing "Consortium" keeps its own case.
        assertEquals(List.of("Proscience"), names("PROSCIENCE"));
        assertEquals(List.of("Silva, A.B.", "Souza, C.", "Consortium"), names("Silva,A.B., Souza,C. and Consortium"));
    }

    @Test
    void eachSequenceFactoryGivesTheBasesBack() {
        String bases = "atgaaaacgctgattgcggcgnctgtgcctgg";
        // The simple class name is the failure message, so a broken factory names itself.
        for (Sequence s : new Sequence[]{Sequence.createString(bases), Sequence.createCompress(bases), Sequence.createArray(bases)}) {
            assertEquals(bases, s.getSequence(), s.getClass().getSimpleName());
            assertEquals(bases.length(), s.length());
            assertEquals(bases.substring(5, 23), s.getSubSequence(5, 23));
            assertEquals(bases.substring(21), s.getSubSequence(21));
            // An empty range and a start equal to the length both give "" rather than an
            // exception.
            assertEquals("", s.getSubSequence(7, 7));
            assertEquals("", s.getSubSequence(bases.length()));
        }
        assertEquals("", Sequence.createCompress("").getSequence());
    }

    @Test
    void findNextFeatureMovesPastTheGivenMatch() {
        Entry e = new Entry();
        for (String gene : new String[]{"abcA", "abcB", "abcA"}) {
            Feature f = new Feature();
            f.getQualifiers().add(new FeaturePair("gene", gene));
            e.getFeatures().add(f);
        }
        List<Feature> fs = e.getFeatures();
        // The search starts after the given feature, so from index 0 the match is index 2 although
        // index 0 matches too; the Contains form matches a substring and stops at index 1.
        assertSame(fs.get(2), e.findNextFeature(fs.get(0), "abcA"));
        assertSame(fs.get(2), e.findNextFeature(fs.get(0), "gene", "abcA"));
        assertSame(fs.get(1), e.findNextFeatureContains(fs.get(0), "gene", "abc"));
        assertNull(e.findNextFeature(fs.get(2), "gene", "abcA"));
    }

    @Test
    void locusDateIsEnglishUnderAnyDefaultLocale() throws Exception {
        Locale saved = Locale.getDefault();
        try {
            // The default locale is switched to pt-BR and put back in finally, so later tests keep
            // their own.
            Locale.setDefault(new Locale("pt", "BR"));
            Locus l = new Locus("AC130947", 57880);
            l.setModificationDate(new SimpleDateFormat("dd-MM-yyyy").parse("25-06-2002"));
            assertTrue(l.toString().endsWith(" 25-JUN-2002"), l.toString());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    void rangeWithOnlyAnEndPrintsIt() {
        LocationRange r = new LocationRange();
        r.setEnd(new LocationPoint(20));
        // With no start set, the range prints just ".." followed by the end.
        assertEquals("..20", r.toString());
    }
}
