/*
 * Parses GenBank flatfile text into one Entry held in lastEntry, which every process call fills in
 * and returns. process(String) splits a whole buffer at each line that starts with an uppercase
 * letter and routes each chunk by its next three letters. process(String[]) and process(List) walk
 * line by line and join 12-space continuation lines. Both paths pass LOCUS, VERSION, REFERENCE and
 * FEATURES text to the shared parse methods, and parserFeatureLocation turns location strings into
 * a recursive Location tree. Sections, references and features pile up across calls until reset()
 * starts a new Entry, so reset() must run between records.
 */
package br.dordabex.bioinfo.genbank.parser;

import br.dordabex.bioinfo.genbank.Entry;
import br.dordabex.bioinfo.genbank.Feature;
import br.dordabex.bioinfo.genbank.FeaturePair;
import br.dordabex.bioinfo.genbank.Location;
import br.dordabex.bioinfo.genbank.LocationPoint;
import br.dordabex.bioinfo.genbank.LocationRange;
import br.dordabex.bioinfo.genbank.Locations;
import br.dordabex.bioinfo.genbank.Locus;
import br.dordabex.bioinfo.genbank.Reference;
import br.dordabex.bioinfo.genbank.Source;
import br.dordabex.bioinfo.genbank.Version;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenBankLowMemoryParser {

    /**
     * Messages are logged under the name of GenBankParser rather than of this class.
     */
    private static final Logger log = Logger.getLogger(GenBankParser.class.getName());

    /**
     * Entry being filled in. Every section parser writes into it, references and features are
     * appended to its lists, and both process methods return this same object.
     */
    private Entry lastEntry = null;
    private List<Entry> entries = new ArrayList<Entry>();
    public static final int releaseCompliant = 178;
    /**
     * Top-level line types of an entry in file order, ending with the "//" record terminator.
     */
    public static final String[] fieldsEntry = {
        "LOCUS", "DEFINITION", "ACCESSION", "VERSION", "DBLINK",
        "KEYWORDS", "SEGMENT", "SOURCE", "REFERENCE",
        "COMMENT", "FEATURES", "CONTIG", "ORIGIN", "//"};
    private static final String EOL = "\n";
    /**
     * Locale.US lets three-letter English month abbreviations parse whatever the default locale
     * is.
     */
    private SimpleDateFormat sdfLocus = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    /**
     * Groups: 1 locus name, 2 length in bp, 3 strand prefix (three spaces or ss-/ds-/ms-), 4
     * molecule type, 5 eight-character topology field, 6 three-character division, 7 date. find()
     * is used with it, and a failed match falls back to fixed columns in parseLocusOld.
     */
    private static final Pattern patLocus = Pattern.compile("^LOCUS +([a-z|A-Z|0-9|_]+) +([0-9]+) bp ( {3}|ss\\-|ds\\-|ms\\-)([a-z|A-Z|-|\\s]+) ([a-z| ]{8}) ([A-Z| ]{3}) ([0-9]+-[A-Z]+-[0-9]+)");
    /**
     * Accession.version is one letter and five digits, or two letters, an optional underscore and
     * six digits, then a dot and version digits, as in U49845.1, AF123456.2 or NC_000777.1. The
     * alternative is a GI: number.
     */
    private static final Pattern patVersion = Pattern.compile("([a-zA-Z]\\d{5}\\.\\d*|[a-zA-Z]{2}_?\\d{6}\\.\\d*)|(GI:\\d*)");
    /**
     * Group 1 is the segment number and group 2 the total. Both may be empty because they use \d*.
     */
    private static final Pattern patSegment = Pattern.compile("SEGMENT\\s*(\\d*)\\sof\\s(\\d*)");
    /**
     * Group 1 is the reference number (possibly empty) and group 2 the text inside the
     * parentheses, without them.
     */
    private static final Pattern patReference = Pattern.compile("REFERENCE\\s*(\\d*)\\s*\\(([^\\)]*)\\)");
    /**
     * Group 1 is the feature key. The trailing \s+ also takes the padding up to the location text,
     * so split pieces begin at the location.
     */
    private static final Pattern patFeatureKey = Pattern.compile("^\\s{5}(\\S+)\\s+", Pattern.MULTILINE);
    /**
     * Used as a split delimiter, so each qualifier piece loses its 21-column indent and its slash
     * and starts at the key, as in gene="abc".
     */
    private static final Pattern patQualifierLine = Pattern.compile("^\\s{21}\\/", Pattern.MULTILINE);
    /**
     * Used as a split delimiter, so each chunk loses the first letter of its keyword: "LOCUS ..."
     * becomes "OCUS ...". This is why process(String) tests "OCU", "EFI" and so on, and why
     * substring(11) skips the rest of the 12-column keyword field.
     */
    private static final Pattern patSecoes = Pattern.compile("^[A-Z]", Pattern.MULTILINE);
    /**
     * Used with matches(), so only a bare "start..end" with no prefixes or operators qualifies.
     */
    private static final Pattern patLocation = Pattern.compile("(\\d+)\\.\\.(\\d+)");
    /**
     * Whole-string form "complement(start..end)". Group 1 is the word, and groups 2 and 3 are the
     * bounds.
     */
    private static final Pattern patLocationComp = Pattern.compile("(complement)\\((\\d+)\\.\\.(\\d+)\\)");

    public GenBankLowMemoryParser() {
        lastEntry = new Entry();
    }

    /**
     * Drops everything gathered so far. Without it the next record's references and features land
     * in the previous entry's lists.
     */
    public void reset() {
        lastEntry = new Entry();
    }

    /**
     * Continuation lines and sub-keywords such as "  AUTHORS" or "  ORGANISM" start with spaces,
     * so they stay inside their section's chunk, and the "//" line stays in the ORIGIN chunk.
     * Example: "DEFINITION  Foo.\n" becomes the chunk "EFINITION  Foo.\n", and substring(11) gives
     * "Foo.\n".
     */
    public Entry process(String buffer) {
        String[] secoes = patSecoes.split(buffer);

        for (String buf : secoes) {
            // A buffer that starts with an uppercase letter yields an empty leading piece from
            // split, and this test skips it and any blank chunks.
            if (buf.trim().length() >= 1) {

                if (buf.startsWith("OCU")) {
                    // The "L" is put back so the ^LOCUS anchor in patLocus can match.
                    lastEntry.setLocus(parseLocus(String.format("L%s", buf)));
                } else if (buf.startsWith("EFI")) {
                    // Line breaks are removed without adding a separator, so the 12-space indent
                    // of each continuation line stays in the definition.
                    lastEntry.setDefinition(buf.substring(11).replaceAll("\n", "").replaceAll("\r", ""));
                } else if (buf.startsWith("CCE")) {
                    // Each 12-space indent or line break becomes one space, then a single pass
                    // turns each pair of spaces into one.
                    lastEntry.setAccession(buf.substring(11).replaceAll("            |\n|\r", " ").replaceAll("  ", " "));
                } else if (buf.startsWith("ERS")) {
                    // The whole chunk, including the leftover "ERSION", is scanned; patVersion
                    // finds the accession.version and GI wherever they appear.
                    lastEntry.setVersion(parseVersion(buf));
                } else if (buf.startsWith("BLI")) {
                    lastEntry.setDbLink(buf.substring(11));
                } else if (buf.startsWith("EYW")) {
                    lastEntry.setKeywords(buf.substring(11));
                } else if (buf.startsWith("EGM")) {

                    // "S" is restored so the literal "SEGMENT" in patSegment matches.
                    Matcher mat = patSegment.matcher(String.format("S%s", buf));
                    if (mat != null && mat.find() && mat.groupCount() >= 1) {
                        String aux = mat.group(1);
                        if (aux != null) {
                            // The leading "0" lets an empty group parse as 0; "3" becomes "03" and
                            // then 3.
                            int number = Integer.parseInt("0" + aux.trim());
                            lastEntry.setSegmentNumber(number);
                        } else {
                            lastEntry.setSegmentNumber(0);
                        }
                    }
                    lastEntry.setSegmentText(buf.substring(11));

                } else if (buf.startsWith("OUR")) {
                    // The first line is the source text. The ORGANISM sub-keyword is then found by
                    // search and the taxonomy taken from the lines after it.
                    Source sou = new Source();

                    String aux = buf.substring(11);
                    // Lines end at a newline, so a buffer without one has no match here and the
                    // whole text becomes the source.
                    int fim1 = aux.indexOf(EOL);
                    if (fim1 > -1) {
                        sou.setSource(aux.substring(0, fim1));
                        // ini2 + 10 skips the eight letters of ORGANISM and the two padding
                        // spaces, landing on the organism name in the 12-column layout.
                        int ini2 = aux.indexOf("ORGANISM");
                        if (ini2 > -1) {
                            fim1 = aux.indexOf(EOL, ini2 + 10);
                            if (fim1 > -1) {
                                sou.setOrganism(aux.substring(ini2 + 10, fim1));
                                // Taxonomy is everything after the organism line, its lines
                                // joined with one space.
                                sou.setTaxonomic(aux.substring(fim1).trim().replaceAll("\\s*\n\\s*", " "));
                            } else {
                                // When no line break follows the organism text, the organism
                                // becomes the whole remaining chunk, source line included, and no
                                // taxonomy is set.
                                sou.setOrganism(aux);
                            }
                        }
                    } else {
                        sou.setSource(aux);
                    }

                    lastEntry.setSource(sou);
                } else if (buf.startsWith("EFE")) {

                    // The first line gets its "R" back so parseReference sees "REFERENCE".
                    // Sub-keyword lines keep their two leading spaces, which parseReference needs
                    // for its column reads.
                    String[] ref = buf.split(EOL);
                    ref[0] = "R" + ref[0];

                    Reference refer = parseReference(ref);
                    lastEntry.addReference(refer);
                } else if (buf.startsWith("OMM")) {
                    lastEntry.setComment(buf.substring(11));
                } else if (buf.startsWith("EAT")) {
                    parserFeatures(buf);
                } else if (buf.startsWith("ONT")) {
                    lastEntry.setContig(buf.substring(11));
                } else if (buf.startsWith("RIG")) {
                    // linhas[0] is the rest of the ORIGIN line itself, so reading starts at index
                    // 1.
                    String[] linhas = buf.split(EOL);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 1; i < linhas.length; i++) {
                        if (linhas[i].startsWith("//")) {
                            break;
                        }
                        String aux = linhas[i];
                        // Position numbers and blanks are removed, so "        1 acgtacgtac acgt"
                        // adds "acgtacgtacacgt".
                        aux = aux.replaceAll("[\\s0-9]", "");
                        sb.append(aux);
                    }
                    lastEntry.setOrigin(sb.toString());
                } else if (buf.startsWith("ASE")) {
                    // Obsolete line types are only logged. The three tests match the keywords BASE
                    // COUNT, NID and PROJECT after split removed the first letter.
                    log.warning("The BASE COUNT linetype is obsolete and was removed from the GenBank flatfile format in October 2003.");
                } else if (buf.startsWith("ID")) {
                    log.warning("The NID linetype is obsolete and was removed from the GenBank flatfile format in December 1999.");
                } else if (buf.startsWith("ROJ")) {
                    log.warning("The PROJECT linetype is obsolete and was removed from the GenBank flatfile format after Release 171.0 in April 2009.");
                } else {
                    // Any other chunk is logged with its full text and otherwise dropped.
                    log.log(Level.WARNING, "Section ignored: {0}", buf);
                }
            }
        }

        return lastEntry;
    }

    /**
     * Tries a regex split first: every key line found starts a feature, and the text up to the
     * next key holds its location and qualifiers. If no key is found, the counts disagree, or
     * nothing was stored, processoAntigo stays true and the column-based block parse below runs
     * instead. Both ways append to lastEntry's feature list and return lastEntry.
     */
    public Entry parserFeatures(String buf) {
        // A key line has five whitespace characters followed by non-blank ones. Qualifier and
        // continuation lines have whitespace at that position and do not match.
        Matcher mat = patFeatureKey.matcher(buf);
        List<String> featureKeys = new ArrayList<String>(10000);
        boolean processoAntigo = true;
        while (mat != null && mat.find()) {
            String tipo = mat.group(1);
            featureKeys.add(tipo);
        }

        if (featureKeys.size() > 0) {
            // conteudo[0] is the text before the first key (the header line), so a clean split has
            // exactly one more piece than there are keys.
            String[] conteudo = patFeatureKey.split(buf);
            if (conteudo.length - 1 == featureKeys.size()) {
                //agora vamos processar as features
                for (int i = 0; i < featureKeys.size(); i++) {
                    Feature fea = new Feature();
                    fea.setKey(featureKeys.get(i));

                    // Element 0 is the location, possibly wrapped over several lines. Each later
                    // element is one qualifier without its slash.
                    String[] qualis = patQualifierLine.split(conteudo[i + 1]);
                    if (qualis.length > 0) {
                        // Removing every blank joins a wrapped location such as "join(1..10,\n
                        // 20..30)" into "join(1..10,20..30)".
                        String aux = qualis[0].replaceAll("\\s+", "");

                        // Fast path for "a..b" and "complement(a..b)". Anything else returns null
                        // and goes to the recursive parser.
                        Location loc = parserFeatureLocationER(aux);

                        if (loc == null) {
                            loc = parserFeatureLocation(fea, aux);
                        }
                        // parserFeatureLocation also calls fea.setLocation on each nested node
                        // while it recurses. Setting the returned top-level node here leaves the
                        // feature with the outermost location.
                        fea.setLocation(loc);
                        lastEntry.getFeatures().add(fea);
                        processoAntigo = false;

                        for (int j = 1; j < qualis.length; j++) {
                            // Only line breaks are removed. The 21-space indents of continuation
                            // lines stay and are collapsed below.
                            String linha = qualis[j].replaceAll("\n", "").replaceAll("\r", "");

                            // A qualifier with no value, such as pseudo, is stored with the value
                            // ONLY_KEY, so the check that follows always passes.
                            if (!linha.contains("=")) { //multiline enumerated qualifier
                                linha = linha + "=ONLY_KEY";
                            }

                            if (linha.contains("=")) {
                                int pos = linha.indexOf("=");
                                String key = linha.substring(0, pos).replaceAll("\\s", "");
                                String value = linha.substring(pos + 1);
                                // A qualifier written as note= with nothing after it is logged and
                                // not stored.
                                if (value == null || value.length() < 1) {
                                    log.log(Level.WARNING, "Feature ignored - {0}", linha);
                                } else {

                                    // Translations lose all whitespace; other values keep one
                                    // space for each line break plus indent. Every double quote
                                    // is dropped, including any inside the value.
                                    if (key.startsWith("translation")) {
                                        value = value.replaceAll("\\s", "");
                                    } else {
                                        value = value.replaceAll("\\s{2,22}", " ");
                                    }
                                    value = value.replaceAll("\"", "");

                                    // Keys here have no leading slash because the split consumed
                                    // it, whereas parserFeature keeps the slash, as in "/gene".
                                    fea.getQualifiers().add(new FeaturePair(key, value));
                                }
                            } else {
                                log.log(Level.WARNING, "Feature ignored - qualifiers not equals sign: {0}", linha);
                            }
                        }
                    }
                }
            }
        }

        // Column-based path. A line with a key at column 5 starts a feature, and the following
        // lines whose column 5 is blank belong to it.
        if (processoAntigo) { //Manter como estava antes
            String[] linhas = buf.split(EOL);

            // In the buffer path buf begins with "EATURES", so index 0 is the header and is
            // skipped. A buf that starts with a space is taken as already starting at a feature
            // line.
            int i = buf.charAt(0) == ' ' ? 0 : 1;
            while (i < linhas.length && linhas[i].charAt(0) == ' ') {
                // Column 5 blank means a qualifier or continuation line with no key above it in
                // this block, so it is logged and skipped.
                if (linhas[i].charAt(5) == ' ') {
                    log.log(Level.WARNING, "Feature Ignored: {0}", linhas[i]);
                    i++;
                } else {
                    int fim;
                    for (fim = i + 1; fim < linhas.length; fim++) {
                        // Lines of five characters or fewer end the block, as does any line with
                        // text at column 5.
                        if (linhas[fim].length() > 5 && linhas[fim].charAt(5) == ' ') {
                            continue;
                        }
                        break;
                    }
                    String[] linhasAux = Arrays.copyOfRange(linhas, i, fim);
                    Feature fea = parserFeature(linhasAux);
                    lastEntry.getFeatures().add(fea);

                    i = fim;
                }
            }
        }

        return lastEntry;
    }

    /**
     * Returns null for a null list. Otherwise the lines are parsed exactly as the array form
     * parses them.
     */
    public Entry process(List<String> lista) {
        if (lista == null) {
            return null;
        }
        String[] linhas = lista.toArray(new String[0]);
        return process(linhas);
    }

    /**
     * Each branch picks a line by its first letters, consumes the following lines that start with
     * 12 spaces, and moves i onto the last line it used so the for increment reaches the next
     * section. Unlike process(String), most stored values keep the keyword and its column padding,
     * because the builder starts with the keyword line itself.
     */
    public Entry process(String[] linhas) {

        for (int i = 0; i < linhas.length; i++) {

            if (linhas[i].startsWith("LOC")) {
                Locus loc = parseLocus(linhas[i]);
                lastEntry.setLocus(loc);
            } else if (linhas[i].startsWith("DEF")) {
                // The same look-ahead appears in the DEF, ACC, VER, DBL, KEY, SEG, SOU, COM and
                // CON branches. Continuation lines are appended with no separator, their leading
                // spaces included.
                if (i + 1 < linhas.length) {
                    if (linhas[i + 1].startsWith("            ")) {
                        StringBuilder sb = new StringBuilder(linhas[i]);

                        while (i + 1 < linhas.length) {
                            if (!linhas[i + 1].startsWith("            ")) {
                                break;
                            }
                            i++;
                            sb.append(linhas[i]);
                        }

                        lastEntry.setDefinition(sb.toString());
                    } else {
                        lastEntry.setDefinition(linhas[i]);
                    }
                } else {
                    lastEntry.setDefinition(linhas[i]);
                }
            } else if (linhas[i].startsWith("ACC")) {
                if (i + 1 < linhas.length) {
                    if (linhas[i + 1].startsWith("            ")) {
                        StringBuilder sb = new StringBuilder(linhas[i]);

                        while (i + 1 < linhas.length) {
                            if (!linhas[i + 1].startsWith("            ")) {
                                break;
                            }
                            i++;
                            sb.append(linhas[i]);
                        }

                        lastEntry.setAccession(sb.toString());
                    } else {
                        lastEntry.setAccession(linhas[i]);
                    }
                } else {
                    lastEntry.setAccession(linhas[i]);
                }
            } else if (linhas[i].startsWith("VER")) {
                if (i + 1 < linhas.length) {
                    if (linhas[i + 1].startsWith("            ")) {
                        StringBuilder sb = new StringBuilder(linhas[i]);

                        while (i + 1 < linhas.length) {
                            if (!linhas[i + 1].startsWith("            ")) {
                                break;
                            }
                            i++;
                            sb.append(linhas[i]);
                        }
                        // The version is parsed from the joined text, so an accession.version or
                        // GI on a continuation line is still found.
                        lastEntry.setVersion(parseVersion(sb.toString()));
                    } else {
                        lastEntry.setVersion(parseVersion(linhas[i]));
                    }
                } else {
                    lastEntry.setVersion(parseVersion(linhas[i]));
                }
            } else if (linhas[i].startsWith("DBL")) {
                if (i + 1 < linhas.length) {
                    if (linhas[i + 1].startsWith("            ")) {
                        StringBuilder sb = new StringBuilder(linhas[i]);
                        while (i + 1 < linhas.length) {
                            if (!linhas[i + 1].startsWith("            ")) {
                                break;
                            }
                            i++;
                            sb.append(linhas[i]);
                        }
                        lastEntry.setDbLink(sb.toString());
                    } else {
                        lastEntry.setDbLink(linhas[i]);
                    }
                } else {
                    lastEntry.setDbLink(linhas[i]);
                }
            } else if (linhas[i].startsWith("KEY")) {
                if (i + 1 < linhas.length) {
                    if (linhas[i + 1].startsWith("            ")) {
                        StringBuilder sb = new StringBuilder(linhas[i]);
                        while (i + 1 < linhas.length) {
                            if (!linhas[i + 1].startsWith("            ")) {
                                break;
                            }
                            i++;
                            sb.append(linhas[i]);
                        }
                        lastEntry.setKeywords(sb.toString());
                    } else {
                        lastEntry.setKeywords(linhas[i]);
                    }
                } else {
                    lastEntry.setKeywords(linhas[i]);
                }
            } else if (linhas[i].startsWith("SEG")) {
                Matcher mat = null;
                if (i + 1 < linhas.length) {
                    if (linhas[i + 1].startsWith("            ")) {
                        StringBuilder sb = new StringBuilder(linhas[i]);
                        while (i + 1 < linhas.length) {
                            if (!linhas[i + 1].startsWith("            ")) {
                                break;
                            }
                            i++;
                            sb.append(linhas[i]);
                        }
                        mat = patSegment.matcher(sb.toString());
                    } else {
                        mat = patSegment.matcher(linhas[i]);
                    }
                } else {
                    mat = patSegment.matcher(linhas[i]);
                }

                if (mat != null && mat.find() && mat.groupCount() >= 1) {
                    String aux = mat.group(1);
                    if (aux != null) {
                        int number = Integer.parseInt("0" + aux.trim());
                        lastEntry.setSegmentNumber(number);
                    } else {
                        lastEntry.setSegmentNumber(0);
                    }
                }

                // After the look-ahead, i points at the last line consumed. The padding keeps
                // substring(12) from failing on short lines: "SEGMENT     2 of 6" gives "2 of 6"
                // followed by padding spaces.
                lastEntry.setSegmentText((linhas[i] + "              ").substring(12));

            } else if (linhas[i].startsWith("SOU")) {
                Source sou = new Source();
                if (i + 1 < linhas.length) {
                    if (linhas[i + 1].startsWith("            ")) {

                        StringBuilder sb = new StringBuilder(linhas[i]);
                        while (i + 1 < linhas.length) {
                            if (!linhas[i + 1].startsWith("            ")) {
                                break;
                            }
                            i++;
                            sb.append(linhas[i]);
                        }
                        // The joined source text keeps the "SOURCE" keyword and the continuation
                        // indents.
                        sou.setSource(sb.toString());

                    } else {
                        sou.setSource(linhas[i]);
                    }

                    if (i + 1 < linhas.length) {
                        // The ORGANISM line must follow the source text directly. The organism is
                        // its text from column 12, and i then moves to the first taxonomy line.
                        if (linhas[i + 1].startsWith("  ORGANISM")) {
                            i++;
                            sou.setOrganism(linhas[i].substring(12));
                            i++;
                            if (i + 1 < linhas.length) {
                                // The first taxonomy line is itself indented 12 spaces. It starts
                                // the builder, and further 12-space lines are appended to it.
                                if (linhas[i + 1].startsWith("            ")) {
                                    StringBuilder sb = new StringBuilder(linhas[i]);
                                    while (i + 1 < linhas.length) {
                                        if (!linhas[i + 1].startsWith("            ")) {
                                            break;
                                        }
                                        i++;
                                        sb.append(linhas[i]);
                                    }
                                    sou.setTaxonomic(sb.toString());
                                } else {
                                    sou.setTaxonomic(linhas[i]);
                                }
                            } else {
                                sou.setTaxonomic(linhas[i]);
                            }
                        }
                    }
                } else {
                    sou.setSource(linhas[i]);
                }
                lastEntry.setSource(sou);
            } else if (linhas[i].startsWith("REF")) {


                // A reference block runs until the next line that does not start with a space, so
                // its AUTHORS, TITLE and similar lines stay with it.
                int fim;
                for (fim = i + 1; fim < linhas.length; fim++) {
                    if (linhas[fim].startsWith(" ")) {
                        continue;
                    }

                    break;
                }
                String[] ref = Arrays.copyOfRange(linhas, i, fim);
                Reference refer = parseReference(ref);
                lastEntry.addReference(refer);

                // fim is the first line past the block. Setting i to fim - 1 lets the for
                // increment land on it.
                i = fim - 1;

            } else if (linhas[i].startsWith("COM")) {
                if (i + 1 < linhas.length) {
                    if (linhas[i + 1].startsWith("            ")) {
                        StringBuilder sb = new StringBuilder(linhas[i]);
                        while (i + 1 < linhas.length) {
                            if (!linhas[i + 1].startsWith("            ")) {
                                break;
                            }
                            i++;
                            sb.append(linhas[i]);
                        }

                        lastEntry.setComment(sb.toString());
                    } else {
                        lastEntry.setComment(linhas[i]);
                    }
                } else {
                    lastEntry.setComment(linhas[i]);
                }
            } else if (linhas[i].startsWith("FEA")) {
                // Skips the FEATURES header, then groups lines into blocks with the same column-5
                // rule as parserFeatures.
                i++;
                while (i < linhas.length && linhas[i].charAt(0) == ' ') {
                    if (linhas[i].charAt(5) == ' ') {
                        log.log(Level.WARNING, "Feature Ignored: {0}", linhas[i]);
                        i++;
                    } else {
                        int fim;
                        for (fim = i + 1; fim < linhas.length; fim++) {
                            if (linhas[fim].length() > 5 && linhas[fim].charAt(5) == ' ') {
                                continue;
                            }

                            break;
                        }
                        String[] linhasAux = Arrays.copyOfRange(linhas, i, fim);
                        Feature fea = parserFeature(linhasAux);
                        lastEntry.getFeatures().add(fea);

                        i = fim;
                    }
                }
                // The feature loop stops on the first line that does not start with a space, such
                // as ORIGIN. Stepping back one keeps the outer increment from skipping that line.
                i--;
            } else if (linhas[i].startsWith("CON")) {
                if (i + 1 < linhas.length) {
                    if (linhas[i + 1].startsWith("            ")) {
                        StringBuilder sb = new StringBuilder(linhas[i]);
                        while (i + 1 < linhas.length) {
                            if (!linhas[i + 1].startsWith("            ")) {
                                break;
                            }
                            i++;
                            sb.append(linhas[i]);
                        }

                        lastEntry.setContig(sb.toString());
                    } else {

                        lastEntry.setContig(linhas[i]);
                    }
                } else {
                    lastEntry.setContig(linhas[i]);
                }
            } else if (linhas[i].startsWith("ORI")) {
                StringBuilder sb = new StringBuilder();
                // Reading starts after the ORIGIN line and stops at the "//" line, which the outer
                // loop's increment then steps over.
                i++;
                while (i < linhas.length) {
                    if (linhas[i].startsWith("//")) {
                        break;
                    }
                    String aux = linhas[i];
                    // Blanks and position numbers are removed, leaving only sequence letters.
                    aux = aux.replaceAll("[\\s0-9]", "");
                    sb.append(aux);
                    i++;
                }
                lastEntry.setOrigin(sb.toString());
            } else if (linhas[i].startsWith("BAS")) {
                log.warning("The BASE COUNT linetype is obsolete and was removed from the GenBank flatfile format in October 2003.");
            } else if (linhas[i].startsWith("NID")) {
                log.warning("The NID linetype is obsolete and was removed from the GenBank flatfile format in December 1999.");
            } else if (linhas[i].startsWith("PROJ")) {
                log.warning("The PROJECT linetype is obsolete and was removed from the GenBank flatfile format after Release 171.0 in April 2009.");
            } else {
                log.log(Level.WARNING, "Section ignored: {0}", linhas[i]);
            }
        }

        return lastEntry;
    }

    /**
     * Fixed-column fallback for LOCUS lines that patLocus does not match. Fields are name 12-27,
     * length 29-39, strand 44-46, molecule type 47-52, topology 55-62, division 64-66 and date
     * 68-78.
     */
    private Locus parseLocusOld(String line) {
        if (line.length() < 79) {
            // Padding lines shorter than 79 characters lets every substring below stay in range.
            line += "                                                                                ";
        }


        String name = line.substring(12, 28);
        String len = line.substring(29, 40).trim();
        String strand = line.substring(44, 47);
        String mtype = line.substring(47, 53);
        String linear = line.substring(55, 63);
        String division = line.substring(64, 67);
        String date = line.substring(68, 79);

        Date date2 = null;
        try {
            date2 = sdfLocus.parse(date);
        } catch (ParseException ex) {
            // A date that does not parse becomes the current time.
            date2 = new Date();
        }

        Locus locus = new Locus();
        locus.setName(name.trim());
        // The length columns must hold only digits once trimmed, or parseInt throws
        // NumberFormatException.
        locus.setSequenceLength(Integer.parseInt(len));
        locus.setStrand(strand);
        locus.setMoleculeType(mtype.trim());
        locus.setLinearSequence("linear".equals(linear.trim()));
        locus.setDivision(division);
        locus.setModificationDate(date2);

        return locus;
    }

    public Locus parseLocus(String line) {
        Matcher mat = patLocus.matcher(line);
        if (mat.find()) {
            String name = mat.group(1);
            String len = mat.group(2);
            String strand = mat.group(3);
            String mtype = mat.group(4);
            String linear = mat.group(5);
            String division = mat.group(6);
            String date = mat.group(7);

            Date date2 = null;
            try {
                if (date == null) {
                    date2 = new Date();
                } else {
                    date2 = sdfLocus.parse(date);
                }
            } catch (ParseException ex) {
                date2 = new Date();
            }

            Locus locus = new Locus();
            locus.setName(name == null ? "" : name.trim());
            locus.setSequenceLength(len == null ? 0 : Integer.parseInt(len));
            locus.setStrand(strand == null ? "" : strand);
            locus.setMoleculeType(mtype == null ? "" : mtype.trim());
            // Group 5 is eight characters, so "linear  " trims to "linear" and sets true, while
            // "circular" sets false.
            locus.setLinearSequence("linear".equals(linear.trim()));
            locus.setDivision(division == null ? "" : division);
            locus.setModificationDate(date2);

            return locus;

        } else {
            return parseLocusOld(line);
        }


    }

    /**
     * Scans the text for every accession.version and GI token. A later match of the same kind
     * overwrites an earlier one. Example: "VERSION     AF123456.2  GI:1234" gives version
     * "AF123456.2" and gi "GI:1234", and the GI keeps its "GI:" prefix.
     */
    public Version parseVersion(String buffer) {

        Version ver = new Version();

        // Each match is either the version or the GI.
        Matcher mat = patVersion.matcher(buffer);
        while (mat.find()) {
            //group 1: [a-zA-Z]\\d{5}\\.\\d*|[a-zA-Z]{2}_?\\d{6}\\.\\d*
            //group 2: (GI:\\d*)
            for (int i = 1; i <= mat.groupCount(); i++) {
                String aux = mat.group(i);
                if (aux != null) {
                    if (aux.startsWith("GI:")) {
                        ver.setGi(aux);
                    } else {
                        ver.setVersion(aux);
                    }
                }
            }
        }

        return ver;
    }

    /**
     * Each line must have at least 12 characters, since columns 2-11 are read as the sub-keyword.
     * A sub-keyword's text and its 12-space continuation lines are joined from column 12 without
     * separators.
     */
    public Reference parseReference(String[] linhas) {
        Reference ref = new Reference();

        for (int i = 0; i < linhas.length; i++) {
            String linha = linhas[i];
            // Columns 2 to 11 hold the sub-keyword on indented lines. On the REFERENCE line this
            // reads part of the keyword and is not used.
            String tag = linha.substring(2, 12).trim();

            if (linha.startsWith("REFERENCE")) {
                Matcher mat = patReference.matcher(linha);

                if (mat.find()) {
                    String aux;

                    aux = mat.group(1);
                    if (aux != null) {
                        // The "0" prefix makes an empty number parse as 0.
                        Integer ind = Integer.parseInt("0" + aux);
                        ref.setOrder(ind);
                    } else {
                        ref.setOrder(0);
                    }

                    aux = mat.group(2);
                    if (aux != null) {
                        ref.setDescription(aux);
                    } else {
                        ref.setDescription("");
                    }
                } else {
                    // Without parentheses the description is whatever follows column 12, so
                    // "REFERENCE   1" gives "1".
                    if (linha.length() > 12) {
                        ref.setDescription(linha.substring(12));
                    } else {
                        ref.setDescription("");
                    }
                }
            } else if ("AUTHORS".equals(tag) || "TITLE".equals(tag) || "JOURNAL".equals(tag)
                    || "MEDLINE".equals(tag) || "PUBMED".equals(tag) || "REMARK".equals(tag)) {

                // Continuation lines are those starting with 12 spaces. Their text from column 12
                // is added after one space, and i moves past them so the outer loop does not read
                // them again.
                StringBuilder sb = new StringBuilder(linha.substring(12));
                while (i + 1 < linhas.length) {
                    if (!linhas[i + 1].startsWith("            ")) {
                        break;
                    }
                    i++;
                    sb.append(' ').append(linhas[i].substring(12));
                }

                // MEDLINE text is collected here but matches none of these branches.
                if ("AUTHORS".equals(tag)) {
                    ref.setAuthors(sb.toString());
                } else if ("TITLE".equals(tag)) {
                    ref.setTitle(sb.toString());
                } else if ("JOURNAL".equals(tag)) {
                    ref.setJournal(sb.toString());
                } else if ("REMARK".equals(tag)) {
                    ref.setRemark(sb.toString());
                } else if ("PUBMED".equals(tag)) {
                    ref.setPubmed(sb.toString());
                }

            }

        }

        return ref;
    }

    /**
     * Expects a block whose first line has the key in columns 0-20 and the location from column 21
     * on, followed by qualifier lines with their slash at column 21. Returns a new Feature, which
     * is not added to lastEntry here.
     */
    public Feature parserFeature(String[] linhas) {
        int ind = 0;

        Feature fea = new Feature();

        String tipo = linhas[ind].substring(0, 21).replaceAll("\\s", "");
        fea.setKey(tipo);

        String resto = linhas[ind].substring(21);

        String localiza = null;

        // A location with parentheses may wrap. Lines are added with all blanks removed until the
        // counts of '(' and ')' are equal or the block ends. Example: "join(1..10," opens 1 and
        // closes 0, and the next line "20..30)" balances it into "join(1..10,20..30)".
        if (resto.contains("(")) {
            StringBuilder sb = new StringBuilder(resto);
            int abriu = 0;
            int fechou = 0;
            for (int i = 0; i < sb.length(); i++) {
                if (sb.charAt(i) == '(') {
                    abriu++;
                } else if (sb.charAt(i) == ')') {
                    fechou++;
                }
            }

            while (ind + 1 < linhas.length) {
                if (abriu == fechou) {
                    break;
                }
                ind++;

                String prox = linhas[ind].replaceAll("\\s", "");

                for (int i = 0; i < prox.length(); i++) {
                    if (prox.charAt(i) == '(') {
                        abriu++;
                    } else if (prox.charAt(i) == ')') {
                        fechou++;
                    }
                }
                sb.append(prox);
            }
            // Moves ind past the last location line so qualifier parsing starts at the next line.
            ind++;
            localiza = sb.toString();
        } else {
            localiza = resto;
            ind++;
        }

        // The returned value is not needed because parserFeatureLocation stores the location in
        // fea itself.
        parserFeatureLocation(fea, localiza);

        for (int i = ind; i < linhas.length; i++) {

            String linha = linhas[i];
            // A value with an unclosed quote continues on following lines. Their text from column
            // 21 is appended after one space until the quotes balance or the lines run out.
            if (linha.contains("\"")) {
                StringBuilder sb = new StringBuilder(linha);
                boolean aberto = false;
                int pant = 0;
                while (true) {

                    for (int j = pant; j < sb.length(); j++) {
                        if (sb.charAt(j) == '"') {
                            aberto = !aberto;
                        }
                    }
                    pant = linha.length();

                    if (aberto && i + 1 < linhas.length) {
                        i++;
                        sb.append(' ').append(linhas[i].substring(21));
                    }

                    // stop once the quote is closed or there are no more lines to append
                    if (!aberto || i + 1 >= linhas.length) {
                        linha = sb.toString();
                        break;
                    }
                }
            }

            // A qualifier with no value, such as /pseudo, is given the value ONLY_KEY.
            if (!linha.contains("=")) { //multiline enumerated qualifier
                linha = linha + "=ONLY_KEY";
            }

            if (linha.contains("=")) {
                int pos = linha.indexOf("=");
                String key = linha.substring(0, pos).replaceAll("\\s", "");
                String value = linha.substring(pos + 1);
                if (value == null || value.length() < 1) {
                    log.log(Level.WARNING, "Feature ignored - {0}", linha);
                } else {
                    if (value.length() > 0 && value.charAt(value.length() - 1) == '\n') {
                        value = value.substring(0, value.length() - 1);
                    }
                    // Only one pair of outer quotes is removed. Quotes inside the value stay,
                    // unlike the regex path in parserFeatures.
                    if (value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
                        value = value.substring(1, value.length() - 1);
                    }
                    // A wrapped translation loses the blanks its line breaks left.
                    if (key.startsWith("/translation")) {
                        value = value.replaceAll("\\s", "");
                    }
                    fea.getQualifiers().add(new FeaturePair(key, value));
                }
            } else {
                log.log(Level.WARNING, "Feature ignored - qualifiers not equals sign: {0}", linha);
            }
        }
        return fea;
    }

    /**
     * Whole-string match only. "complement(340..565)" gives a Locations holding one range 340..565
     * with its complement flag set and no operator, and "340..565" gives a bare LocationRange. Any
     * other text returns null.
     */
    private Location parserFeatureLocationER(String localiza) {
        Matcher mat = patLocationComp.matcher(localiza);
        if (mat != null && mat.matches() && mat.groupCount() == 3) {
            String termos[] = new String[mat.groupCount() - 1];
            for (int i = 2; i <= mat.groupCount(); i++) {
                termos[i - 2] = mat.group(i);
            }

            Locations ls = new Locations();
            LocationRange loc = new LocationRange();
            loc.setStart(new LocationPoint(Integer.parseInt(termos[0])));
            loc.setEnd(new LocationPoint(Integer.parseInt(termos[1])));
            ls.getUnits().add(loc);
            ls.setComplement(true);

            return ls;
        } else if ((mat = patLocation.matcher(localiza)) != null && mat.matches()) {
            if (mat.groupCount() == 2) {
                String termos[] = new String[mat.groupCount()];
                for (int i = 1; i <= mat.groupCount(); i++) {
                    termos[i - 1] = mat.group(i);
                }

                LocationRange loc = new LocationRange();
                loc.setStart(new LocationPoint(Integer.parseInt(termos[0])));
                loc.setEnd(new LocationPoint(Integer.parseInt(termos[1])));

                return loc;
            }
        }

        return null;
    }

    /**
     * Recursive parser. Blanks are removed, then the text is tried in turn as a top-level comma
     * list, an operator call, a range and finally a single point. Each branch also stores its node
     * in fea, so after the recursion returns fea holds the node built last, and callers set the
     * top-level one themselves.
     */
    private Location parserFeatureLocation(Feature fea, String localiza) {
        String buf = localiza.replaceAll("\\s", "");

        char[] buf2 = buf.toCharArray();

        int abertos = 0;

        List<String> lista = new ArrayList<String>();
        int pinicial = 0;

        // Depth counting finds only the commas outside parentheses. "join(1..5,8..9),12" yields
        // the part "join(1..5,8..9)", and "12" is added after the loop.
        for (int i = 0; i < buf2.length; i++) {
            if (buf2[i] == '(') {
                abertos++;
            } else if (buf2[i] == ')') {
                abertos--;
            } else if (buf2[i] == ',' && abertos == 0) {
                lista.add(buf.substring(pinicial, i));
                pinicial = i + 1;
            }
        }

        // Two or more top-level parts become a Locations with operator NONE, each part parsed
        // recursively.
        if (lista.size() > 0) {
            lista.add(buf.substring(pinicial));

            Locations um = new Locations();

            um.setOperator(Locations.NONE);

            for (String s : lista) {
                um.getUnits().add(parserFeatureLocation(fea, s));
            }

            fea.setLocation(um);
            return um;

        } else if (buf.contains("(")) {
            Locations um = new Locations();
            int ini = buf.indexOf("(");
            int fim = buf.lastIndexOf(")");

            String token = buf.substring(0, ini);
            if ("complement".equalsIgnoreCase(token)) {
                String inter = buf.substring(ini + 1, fim);
                Location interno = parserFeatureLocation(fea, inter);
                // The inner node also carries the complement flag, besides the operator on the
                // wrapper.
                interno.setComplement(true);
                um.setOperator(Locations.COMPLEMENT);
                um.getUnits().add(interno);

                fea.setLocation(um);
            } else if ("join".equalsIgnoreCase(token)) {
                String inter = buf.substring(ini + 1, fim);
                Location interno = parserFeatureLocation(fea, inter);
                um.setOperator(Locations.JOIN);
                um.getUnits().add(interno);

                fea.setLocation(um);
            } else if ("order".equalsIgnoreCase(token)) {
                String inter = buf.substring(ini + 1, fim);
                Location interno = parserFeatureLocation(fea, inter);
                um.setOperator(Locations.ORDER);
                um.getUnits().add(interno);

                fea.setLocation(um);
            } else {
                log.log(Level.WARNING, "Token desconhecido em location/features - {0}", token);
                String inter = buf.substring(ini + 1, fim);
                fea.setLocation(parserFeatureLocation(fea, inter));
            }
            return fea.getLocation();

        } else if (buf.contains(",")) {
            String[] partes = buf.split(",");
            Locations um = new Locations();

            for (String p : partes) {
                um.getUnits().add(parserFeatureLocation(fea, p));
            }

            fea.setLocation(um);
            return um;

        } else if (buf.contains("..")) {

            // An entry name before ':' is cut off and kept on the range, as in "ABC.1:100..202",
            // leaving only numbers to parse.
            String[] partes = buf.split("\\.\\.");

            LocationRange range = new LocationRange();

            if (buf.contains(":")) {
                for (int i = 0; i < partes.length; i++) {
                    int pos = partes[i].indexOf(":");
                    if (pos > 0) {
                        String entry = partes[i].substring(0, pos);
                        partes[i] = partes[i].substring(pos + 1);
                        range.setEntry(entry);
                    }
                }
            }

            // Each half has no "..", so the recursion reaches the point branch and returns a
            // LocationPoint, which makes these casts hold. "<1..>200" gives a start with prefix
            // '<' and an end with prefix '>'.
            LocationPoint startPoint = (LocationPoint) parserFeatureLocation(fea, partes[0]);
            range.setStart(startPoint);

            LocationPoint endPoint = (LocationPoint) parserFeatureLocation(fea, partes[1]);
            range.setEnd(endPoint);

            fea.setLocation(range);

            return range;

        } else {

            // A single position such as "467" gives min = max = 467. "102.110" gives symbol '.',
            // min 102 and max 110, and "123^124" gives symbol '^'.
            LocationPoint gp = new LocationPoint();


            if (buf.contains(":")) {
                int pos = buf.indexOf(":");
                if (pos > 0) {
                    String entry = buf.substring(0, pos);
                    buf = buf.substring(pos + 1);
                    gp.setEntry(entry);
                }
            }

            int ini;
            int pos = 0;

            // A leading '<' or '>' marks a partial bound and is kept as the prefix.
            if (buf.charAt(pos) == '<' || buf.charAt(pos) == '>') {
                gp.setPrefix(buf.charAt(pos));
                pos++;
            }

            ini = pos;
            while (pos < buf.length() && buf.charAt(pos) >= '0' && buf.charAt(pos) <= '9') {
                pos++;
            }
            int num = Integer.parseInt(buf.substring(ini, pos));
            int num2 = num;

            if (pos < buf.length()) {
                if (buf.charAt(pos) == '<' || buf.charAt(pos) == '>') {
                    // A '<' or '>' after the first number counts as a prefix when the text also
                    // holds '.' or '^'; otherwise it is a suffix, as in "5>".
                    if (buf.contains(".") || buf.contains("^")) {
                        gp.setPrefix(buf.charAt(pos));
                    } else {
                        gp.setSufix(buf.charAt(pos));
                    }
                    pos++;
                }

                if (pos < buf.length() && (buf.charAt(pos) == '.' || buf.charAt(pos) == '^')) {
                    gp.setSymbol(buf.charAt(pos));
                    pos++;

                    if (buf.charAt(pos) == '<' || buf.charAt(pos) == '>') {
                        gp.setSufix(buf.charAt(pos));
                        pos++;
                    }

                    ini = pos;
                    while (pos < buf.length() && buf.charAt(pos) >= '0' && buf.charAt(pos) <= '9') {
                        pos++;
                    }
                    num2 = Integer.parseInt(buf.substring(ini, pos));

                    if (pos < buf.length()) {
                        if (buf.charAt(pos) == '<' || buf.charAt(pos) == '>') {
                            gp.setSufix(buf.charAt(pos));
                            pos++;
                        }
                    }
                }
            }

            gp.setMin(num);
            gp.setMax(num2);

            // Nested calls overwrite this, so the feature ends with whatever the outermost caller
            // sets.
            fea.setLocation(gp);

            return gp;
        }
    }
}
