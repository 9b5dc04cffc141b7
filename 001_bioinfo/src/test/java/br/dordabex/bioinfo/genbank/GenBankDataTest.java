package br.dordabex.bioinfo.genbank;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

public class GenBankDataTest {

    private static List<String> names(String authors) {
        return AuthorUtil.getAuthors(authors).stream().map(Author::getName).collect(Collectors.toList());
    }

    @Test
    void splitsAnAuthorsList() {
        assertEquals(List.of("Silva, A.B.", "Souza, C.", "Lima, D.E."), names("Silva,A.B., Souza,C. and Lima,D.E."));
        assertEquals(List.of("Delmont, J.-F.", "Radley, C.", "Sutter, T."),
                names("Delmont,J.-F.,            Radley,C. and\n            Sutter,T."));
        assertEquals(List.of("Proscience"), names("PROSCIENCE"));
    }

    @Test
    void eachSequenceFactoryGivesTheBasesBack() {
        String bases = "atgaaaacgctgattgcggcgnctgtgcctgg";
        for (Sequence s : new Sequence[]{Sequence.createString(bases), Sequence.createCompress(bases), Sequence.createArray(bases)}) {
            assertEquals(bases, s.getSequence(), s.getClass().getSimpleName());
            assertEquals(bases.length(), s.length());
            assertEquals(bases.substring(5, 23), s.getSubSequence(5, 23));
            assertEquals(bases.substring(21), s.getSubSequence(21));
        }
    }
}
