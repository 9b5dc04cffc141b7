/*
 * Parses the text of a GenBank flat-file record into an Entry. The input is cut into lines, and
 * each top-level section is grouped with the indented lines that follow it into a Secao. The
 * section name is the first 12 columns with whitespace removed. Each Secao goes to a handler that
 * writes into the shared genbank field. Parsing stops at a "//" line. The FEATURES handler splits
 * the block into one feature per key line, joins wrapped locations and quoted qualifier values,
 * and parses each location recursively into points, ranges and nested Locations groups.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenBankSimpleParser {

    private static final Logger log = Logger.getLogger(GenBankSimpleParser.class.getName());
    /**
     * The Entry that every handler writes into. process never resets it, so a second process call
     * without clear() fills the same Entry. Setters replace earlier values, while references and
     * features are appended to what is already there.
     */
    private Entry genbank;

    /**
     * Construtor inicial do processador de arquivos no formato GenBank
     *
     */
    public GenBankSimpleParser() {
        genbank = new Entry();
    }

    public void clear() {
        // The old Entry is only dropped here, so an Entry returned by an earlier process call is
        // not changed by later parsing.
        genbank = new Entry();
    }

    /**
     * Obtem o genbank com os registros do arquivo processado
     *
     * @return
     */
    public Entry getGenbank() {
        return genbank;
    }

    /**
     * Processar um arquivo genbank
     *
     * @param arquivo
     * @return
     */
    public Entry process(String arquivo) {
        // A null text returns null and leaves genbank untouched.
        if (arquivo == null) {
            return null;
        }
        // Lines are split on "\n" only, so a "\r" before it stays at the end of each line. The
        // header test removes it within the first 12 columns, but the value handlers keep whatever
        // they copy.
        List<String> lista = Arrays.asList(arquivo.split("\n"));
        return process(lista);
    }

    /**
     * Processar um arquivo genbank tipo lista
     *
     * @param arquivo
     * @return
     */
    public Entry process(List<String> arquivo) {
        // An empty list returns null instead of the current Entry.
        if (arquivo == null || arquivo.size() < 1) {
            return null;
        }

        // Matched by equality against the header word, so the order of these names does not change
        // the result.
        String[] secoes = {"LOCUS", "DEFINITION", "ACCESSION", "VERSION", "KEYWORDS", "SOURCE", "REFERENCE", "FEATURES", "ORIGIN", "COMMENT", "SEGMENT"};

        int linha = 0;

        while (linha < arquivo.size()) {
            // The header word is the first 12 columns, or the whole line if shorter, with all
            // whitespace removed. For example "LOCUS       AB1 ..." gives "LOCUS" and "  ORGANISM
            // x" gives "ORGANISM". An empty line gives "", which matches no section.
            int max = arquivo.get(linha).length() > 12 ? 12 : arquivo.get(linha).length();
            String termo = arquivo.get(linha).substring(0, max).replaceAll("\\s", "").toUpperCase();

            if (termo.equals("//")) {
                break;
            }
            boolean achou = false;
            // The match ignores case, and termo is replaced by the canonical upper-case name so
            // that the equals tests in processaSecao succeed.
            for (int i = 0; i < secoes.length; i++) {
                if (secoes[i].equalsIgnoreCase(termo)) {
                    achou = true;
                    termo = secoes[i];
                    break;
                }
            }

            if (achou) {
                Secao sec = new Secao();
                sec.nome = termo;
                sec.linhas.add(arquivo.get(linha));
                linha++;
                // A section runs until the first line that does not start with a space. A "//"
                // line or an empty line ends the section, and the outer loop then reads that line
                // again.
                while (linha < arquivo.size() && arquivo.get(linha).startsWith(" ")) {
                    sec.linhas.add(arquivo.get(linha));
                    linha++;
                }

                processaSecao(sec);
            } else {
                // An unknown header and its indented lines are skipped as one block, so their
                // continuation lines are never mistaken for new sections.
                linha++;
                while (linha < arquivo.size() && arquivo.get(linha).startsWith(" ")) {
                    linha++;
                }
                log.warning("Contexto ignorado: " + termo);
            }
        }
        return genbank;
    }

    /**
     * Each canonical section name goes to its own handler, and every handler writes its result
     * into genbank.
     */
    private void processaSecao(Secao sec) {
        if ("LOCUS".equals(sec.nome)) {
            processaSecaoLocus(sec);
        } else if ("DEFINITION".equals(sec.nome)) {
            processaSecaoDefinition(sec);
        } else if ("ACCESSION".equals(sec.nome)) {
            processaSecaoAccession(sec);
        } else if ("VERSION".equals(sec.nome)) {
            processaSecaoVersion(sec);
        } else if ("KEYWORDS".equals(sec.nome)) {
            processaSecaoKeywords(sec);
        } else if ("SOURCE".equals(sec.nome)) {
            processaSecaoSource(sec);
        } else if ("REFERENCE".equals(sec.nome)) {
            processaSecaoReference(sec);
        } else if ("FEATURES".equals(sec.nome)) {
            processaSecaoFeatures(sec);
        } else if ("COMMENT".equals(sec.nome)) {
            processaSecaoComment(sec);
        } else if ("SEGMENT".equals(sec.nome)) {
            processaSecaoSegment(sec);
        } else if ("ORIGIN".equals(sec.nome)) {
            processaSecaoOrigin(sec);
        } else {
            System.out.print(sec);
        }
    }

    /**
     * The name must start right after LOCUS and exactly seven blanks, that is in column 13. The
     * length must be digits followed by " bp". Four whitespace-separated tokens then follow. This
     * pattern always has six groups, so every nested groupCount test below passes and missing
     * tokens come back as empty strings. Example: "LOCUS       AB1     368 bp    mRNA    linear
     * PRI" gives name AB1, length 368, molecule mRNA, linear true and division PRI. Group 6 is
     * empty, so the date parse fails and the current time is stored.
     */
    private Pattern patLocus = Pattern.compile("LOCUS\\s{7}([^\\s]*)\\s*(\\d*)\\sbp\\s*([^\\s]*)\\s*([^\\s]*)\\s*([^\\s]*)\\s*([^\\s]*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Months are parsed as English abbreviations whatever the default locale, for example
     * "21-JUN-1999". A date that fails to parse is replaced by the current time.
     */
    private SimpleDateFormat sdfLocus = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

    private void processaSecaoLocus(Secao sec) {

        // Only the header line is matched. Continuation lines of a LOCUS section are not read.
        Matcher mat = patLocus.matcher(sec.linhas.get(0));
        if (mat.find()) {
            Locus gl = new Locus();
            if (mat.groupCount() > 0) {
                gl.setName(mat.group(1));
                int tam;
                if (mat.groupCount() > 1) {
                    // The length group must hold at least one digit, because parseInt of an empty
                    // string throws NumberFormatException.
                    tam = Integer.parseInt(mat.group(2));
                    gl.setSequenceLength(tam);
                    if (mat.groupCount() > 2) {
                        gl.setMoleculeType(mat.group(3));
                        if (mat.groupCount() > 3) {
                            // Only the exact word "linear", in any case, sets true. Any other
                            // token, such as "circular" or a division code that has moved into
                            // this slot, sets false.
                            gl.setLinearSequence("linear".equalsIgnoreCase(mat.group(4)));
                            if (mat.groupCount() > 4) {
                                gl.setDivision(mat.group(5));
                                if (mat.groupCount() > 5) {
                                    Date date2 = null;
                                    try {
                                        date2 = sdfLocus.parse(mat.group(6));
                                    } catch (ParseException ex) {
                                        date2 = new Date();
                                    }
                                    gl.setModificationDate(date2);
                                }
                            }
                        }
                    }
                }
            }
            // If the pattern does not match, no Locus is stored and any earlier Locus stays.
            genbank.setLocus(gl);
        }
    }

    /**
     * Each line longer than 12 characters adds its text from column 13 plus one space, so the
     * result always ends with a space. Example: "DEFINITION  Foo bar." and "            baz." give
     * "Foo bar. baz. ".
     */
    private void processaSecaoDefinition(Secao sec) {
        StringBuilder sb = new StringBuilder();
        for (String lin : sec.linhas) {
            if (lin.length() > 12) {
                sb.append(lin.substring(12));
                sb.append(" ");
            }
        }
        if (sb.length() > 0) {
            genbank.setDefinition(sb.toString());
        }
    }

    /**
     * Built like the definition. Several accession numbers stay together in one space-separated
     * string.
     */
    private void processaSecaoAccession(Secao sec) {
        StringBuilder sb = new StringBuilder();
        for (String lin : sec.linhas) {
            if (lin.length() > 12) {
                sb.append(lin.substring(12));
                sb.append(" ");
            }
        }
        if (sb.length() > 0) {
            genbank.setAccession(sb.toString());
        }
    }

    /**
     * The version token must start after VERSION and exactly five blanks, in column 13. The rest
     * of the line after the following blanks becomes the gi text. Example: "VERSION     AB1.1
     * GI:12" gives version "AB1.1" and gi "GI:12".
     */
    private Pattern patVersion = Pattern.compile("VERSION\\s{5}([^\\s]*)\\s*(.*)");

    private void processaSecaoVersion(Secao sec) {
        Matcher mat = patVersion.matcher(sec.linhas.get(0));

        // groupCount is fixed at 2 for this pattern, so whenever the line matches, both the
        // version and gi setters run.
        if (mat.find()) {
            Version ver = new Version();
            if (mat.groupCount() > 1) {
                ver.setVersion(mat.group(1));
                if (mat.groupCount() > 1) {
                    ver.setGi(mat.group(2));
                } else {
                    ver.setGi("");
                }
            }
            // Without a match, the Version from any earlier parse stays in genbank.
            genbank.setVersion(ver);
        }
    }

    /**
     * Built like the definition: text from column 13 of each line, with one space after each
     * piece.
     */
    private void processaSecaoKeywords(Secao sec) {
        StringBuilder sb = new StringBuilder();
        for (String lin : sec.linhas) {
            if (lin.length() > 12) {
                sb.append(lin.substring(12));
                sb.append(" ");
            }
        }
        if (sb.length() > 0) {
            genbank.setKeywords(sb.toString());
        }
    }

    /**
     * Reads the segment number from text such as "SEGMENT     2 of 6", which gives group 1 = "2".
     * The total after "of" is matched but not stored.
     */
    private Pattern patSegment = Pattern.compile("SEGMENT\\s*(\\d*)\\sof\\s(\\d*)");

    private void processaSecaoSegment(Secao sec) {

        StringBuilder tmp = new StringBuilder();

        for (String lin : sec.linhas) {
            // Lines are joined with "\n" so the pattern and the stored text keep the original line
            // breaks.
            tmp.append(lin + "\n");
        }

        if (tmp.length() > 0) {

            Matcher mat = patSegment.matcher(tmp);
            if (mat.find()) {
                if (mat.groupCount() >= 1) {
                    String aux = mat.group(1);
                    // The leading "0" lets an empty group parse as 0, and "2" becomes "02", which
                    // parses as 2.
                    int number = Integer.parseInt("0" + aux.trim());

                    genbank.setSegmentNumber(number);
                }
            }
            // The stored text starts at column 13 of the header line and keeps the continuation
            // lines with their indentation and newlines. The joined text must be at least 12
            // characters long, or substring throws.
            genbank.setSegmentText(tmp.substring(12));
        }
    }

    /**
     * Without DOTALL, ".*" stops at the newline, so the source text is the rest of the SOURCE line
     * after exactly six blanks. The organism is the rest of the first line that contains ORGANISM.
     */
    private Pattern patSource = Pattern.compile("(SOURCE)\\s{6}(.*)");
    private Pattern patSourceOrga = Pattern.compile("(ORGANISM)\\s*(.*)");

    private void processaSecaoSource(Secao sec) {

        StringBuilder tmp = new StringBuilder();

        for (String lin : sec.linhas) {
            tmp.append(lin + "\n");
        }

        String source = "";
        String organism = "";
        StringBuilder complement = new StringBuilder();

        Matcher mat = patSource.matcher(tmp);
        if (mat.find()) {
            if (mat.groupCount() >= 2) {
                source = mat.group(2);
            }
        }

        mat = patSourceOrga.matcher(tmp);
        if (mat.find()) {
            if (mat.groupCount() >= 2) {
                organism = mat.group(2);
            }
        }

        // Only lines indented a full 12 blanks are collected, which are the lineage lines under
        // ORGANISM. The "  ORGANISM" line itself has only two leading blanks, so it is not
        // included.
        for (String lin : sec.linhas) {
            if (lin.startsWith("            ")) {
                complement.append(lin.substring(12));
                complement.append(" ");
            }
        }

        // A Source is stored even when neither pattern matches, with empty strings in place of the
        // missing values.
        Source sou = new Source();
        sou.setSource(source);
        sou.setOrganism(organism);
        sou.setTaxonomic(complement.toString());

        genbank.setSource(sou);
    }

    /**
     * Every REFERENCE section becomes one new Reference appended to the Entry. Sub-keywords that
     * are not handled below, such as MEDLINE, are skipped.
     */
    private void processaSecaoReference(Secao sec) {

        Reference ref = new Reference();

        String linha;
        for (int i = 0; i < sec.linhas.size(); i++) {
            linha = sec.linhas.get(i);
            // Sub-keywords sit in column 3, so dropping two columns lets startsWith test them
            // directly. Every line must have at least two characters, or substring throws. PUBMED
            // sits one column further in and is tested on the raw line.
            String linha1 = linha.substring(2);

            if (linha.startsWith("REFERENCE")) {
                // The "0" prefix makes an empty number parse as 0. Group 2 is the text inside the
                // first pair of parentheses, without the parentheses.
                Pattern pad = Pattern.compile("REFERENCE\\s*(\\d*)\\s*\\(([^\\)]*)\\)");
                Matcher mat = pad.matcher(linha);

                if (mat.find()) {
                    // format: REFERENCE   1  (bases 1 to 1350085)
                    Integer ind = Integer.parseInt("0" + mat.group(1));
                    ref.setOrder(ind);
                    ref.setDescription(mat.group(2));
                } else {
                    // format: REFERENCE   free text description
                    if (linha.length() > 12) {
                        // Lines of 12 characters or fewer have no text after the header columns,
                        // so the description becomes empty.
                        ref.setDescription(linha.substring(12));
                    } else {
                        ref.setDescription("");
                    }
                }
            } else if (linha1.startsWith("AUTHORS")
                    || linha1.startsWith("CONSRTM")
                    || linha1.startsWith("TITLE")
                    || linha1.startsWith("JOURNAL")
                    || linha1.startsWith("REMARK")
                    || linha.startsWith("   PUBMED")) {
                // Column 10 of the indent-stripped line is column 12 of the original. Continuation
                // lines are appended from column 12, each after one space.
                StringBuilder sb = new StringBuilder(linha1.substring(10));

                // Continuation lines are consumed here by advancing i, so the outer loop never
                // treats them as sub-keywords. The sub-keyword line itself must be at least 12
                // characters long for substring(10).
                while (((i + 1) < sec.linhas.size())
                        && (sec.linhas.get(i + 1).startsWith("            "))) {
                    i++;
                    sb.append(' ').append(sec.linhas.get(i).substring(12));
                }

                // AUTHORS is tested before the other names, so a line matches only the first
                // keyword it starts with.
                if (linha1.startsWith("AUTHORS")) {
                    ref.setAuthors(sb.toString());
                } else if (linha1.startsWith("TITLE")) {
                    ref.setTitle(sb.toString());
                } else if (linha1.startsWith("JOURNAL")) {
                    ref.setJournal(sb.toString());
                } else if (linha1.startsWith("REMARK")) {
                    ref.setRemark(sb.toString());
                } else if (linha.startsWith("   PUBMED")) {
                    ref.setPubmed(sb.toString());
                } else if (linha1.startsWith("CONSRTM")) {
                    ref.setConsrtm(sb.toString());
                }
            }
        }
        // Even a section with no recognised sub-keyword adds a Reference, holding only whatever
        // order and description were found.
        genbank.addReference(ref);
    }

    private void processaSecaoFeatures(Secao sec) {
        // One list is reused for every feature and cleared before each one is collected. It is
        // passed to processaUmaFeature, which reads it but does not keep it.
        List<String> segmento = new LinkedList<String>();
        Feature ultGene = null;
        Feature fea;

        // Starts at 1 to skip the "FEATURES" header line. A line indented fewer than 21 blanks
        // starts a new feature, and the lines indented 21 blanks after it belong to that feature.
        int i = 1;
        while (i < sec.linhas.size()) {
            String linha = sec.linhas.get(i);
            if (!linha.startsWith("                     ")) {
                fea = new Feature();

                segmento.clear();

                do {
                    segmento.add(sec.linhas.get(i));
                    i++;
                } while ((i < sec.linhas.size())
                        && (sec.linhas.get(i).startsWith("                     ")));

                // ultGene is passed in and taken back on each call, so the most recent "gene"
                // feature is carried from one feature to the next.
                ultGene = processaUmaFeature(segmento, fea, ultGene);
            } else {
                // Indented lines with no key line before them belong to no feature and are skipped
                // one by one.
                log.log(Level.WARNING, "Feature Ignored: {0}", linha);
                i++;
            }
        }
    }

    private Feature processaUmaFeature(List<String> linhas, Feature fea, Feature ultGene) {
        int ind = 0;
        // The key is columns 1 to 21 with blanks removed, for example "     CDS             "
        // gives "CDS". The first line must be at least 21 characters long.
        String tipo = linhas.get(ind).substring(0, 21).replaceAll("\\s", "");
        if ("gene".equals(tipo)) {
            ultGene = fea;
        }
        fea.setKey(tipo);
        String resto = linhas.get(ind).substring(21);

        // buscar ate o fim da location
        String localiza = null;

        // A location with parentheses may wrap. Following lines are appended with all whitespace
        // removed until the counts of "(" and ")" are equal or the lines run out. Example:
        // "join(1..10," plus a next line "20..30)" gives "join(1..10,20..30)".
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

            while ((ind + 1) < linhas.size() && (abriu != fechou)) {
                ind++;
                String prox = linhas.get(ind).replaceAll("\\s", "");
                for (int i = 0; i < prox.length(); i++) {
                    if (prox.charAt(i) == '(') {
                        abriu++;
                    } else if (prox.charAt(i) == ')') {
                        fechou++;
                    }
                }
                sb.append(prox);
            }
            // In both branches ind ends on the first line after the location, which is where the
            // qualifier lines start.
            ind++;

            localiza = sb.toString();
        } else {
            // A location without parentheses is taken from its first line only.
            localiza = resto;
            ind++;
        }
        procFeatureLocalizacao(fea, localiza);
        // Fim da busca do location

        String linha;
        for (int i = ind; i < linhas.size(); i++) {
            linha = linhas.get(i);

            if (linha.contains("\"")) {

                // join continuation lines until the quoted value is closed
                StringBuilder sb = new StringBuilder(linha);
                // Each '"' toggles the open state. While a quoted value is still open, the next
                // line is appended from column 21 after one space, so a value wrapped across
                // lines is rejoined into one string.
                boolean aberto = false;
                int pant = 0;

                do {
                    for (int j = pant; j < sb.length(); j++) {
                        if (sb.charAt(j) == '"') {
                            aberto = !aberto;
                        }
                    }
                    pant = linha.length();

                    // A line break inside an open quoted value is replaced by one blank before the
                    // text from column 22 is appended. The loop stops when the value is closed or
                    // when the feature has no more lines.
                    if (aberto && ((i + 1) < linhas.size())) {
                        i++;
                        sb.append(' ').append(linhas.get(i).substring(21));
                    }
                } while (aberto && (i + 1) < linhas.size());

                linha = sb.toString();
            }

            if (!linha.contains("=")) {
                // A qualifier with no value, such as "/pseudo", is stored with the value
                // "ONLY_KEY".
                linha += "=ONLY_KEY";
            }

            if (linha.contains("=")) {
                int pos = linha.indexOf("=");
                // The key is everything before the first "=" with blanks removed, and the value is
                // everything after it. Any "=" inside the value is kept. Example: "/gene=\"abc\""
                // gives key "/gene" and value "abc" once the quotes are removed below.
                String key = linha.substring(0, pos).replaceAll("\\s", "");
                String value = linha.substring(pos + 1);
                if (value != null && value.length() >= 1) {
                    if ((value.length() > 0) && (value.charAt(value.length() - 1) == '\n')) {
                        value = value.substring(0, value.length() - 1);
                    }
                    // Quotes are removed only when the value both starts and ends with one and has
                    // more than one character.
                    if ((value.length() > 1)
                            && (value.charAt(0) == '"')
                            && (value.charAt(value.length() - 1) == '"')) {
                        // sub key and value without "
                        value = value.substring(1, value.length() - 1);
                    }
                    // A wrapped translation loses the blanks its line breaks left.
                    if (key.startsWith("/translation")) {
                        value = value.replaceAll("\\s", "");
                    }
                    // Qualifiers are kept in file order, and a repeated key is added again.
                    fea.getQualifiers().add(new FeaturePair(key, value));
                } else {
                    log.log(Level.WARNING, "Feature ignored - {0}", linha);
                }
            } else {
                log.log(Level.WARNING, "Feature ignored - qualifiers not equals sign: {0}", linha);
            }
        }

        // The feature is added after all its qualifiers are read. Its location has already been
        // set by procFeatureLocalizacao.
        genbank.getFeatures().add(fea);
        return ultGene;
    }

    /**
     * Parses a location recursively and returns it. Every level also calls fea.setLocation, and
     * inner calls finish before their caller sets its own result. So when the outermost call
     * returns, the feature holds the top-level location.
     */
    private Location procFeatureLocalizacao(Feature fea, String localiza) {
        String buf = localiza.replaceAll("\\s", "");

        char[] buf2 = buf.toCharArray();
        int abertos = 0;
        List<String> lista = new ArrayList<String>();

        int pinicial = 0;
        // Splits only at commas at parenthesis depth 0, so commas inside join(...) are kept for
        // the inner call. Example: "1..5,complement(8..9)" gives "1..5" and "complement(8..9)".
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

        // lista gets entries only when a depth-0 comma was found. The text after the last comma is
        // added here, and each part becomes one unit of a Locations with operator NONE.
        if (lista.size() > 0) {
            lista.add(buf.substring(pinicial));
            Locations um = new Locations();
            um.setOperator(Locations.NONE);
            for (String s : lista) {
                um.getUnits().add(procFeatureLocalizacao(fea, s));
            }
            fea.setLocation(um);
            return um;
        } else if (buf.contains("(")) {
            Locations um = new Locations();

            // The token is the text before the first "(", and the inner text lies between that "("
            // and the last ")". Example: "complement(join(1..3,7..9))" gives a complement
            // Locations that wraps a JOIN Locations. The JOIN's single unit is a NONE Locations
            // holding the two ranges.
            int ini = buf.indexOf("(");
            int fim = buf.lastIndexOf(")");
            String token = buf.substring(0, ini);

            if ("complement".equalsIgnoreCase(token)) {
                String inter = buf.substring(ini + 1, fim);
                Location interno = procFeatureLocalizacao(fea, inter);
                interno.setComplement(true);
                um.setComplement(true);

                um.getUnits().add(interno);
                fea.setLocation(um);
            } else if ("join".equalsIgnoreCase(token)) {
                String inter = buf.substring(ini + 1, fim);
                Location interno = procFeatureLocalizacao(fea, inter);
                um.setOperator(Locations.JOIN);

                um.getUnits().add(interno);
                fea.setLocation(um);
            } else if ("order".equalsIgnoreCase(token)) {
                String inter = buf.substring(ini + 1, fim);
                Location interno = procFeatureLocalizacao(fea, inter);
                um.setOperator(Locations.ORDER);

                um.getUnits().add(interno);
                fea.setLocation(um);
            } else {
                // An unknown operator is logged and its inner location is used directly, without a
                // wrapping Locations.
                log.log(Level.WARNING, "Token desconhecido em location/features - {0}", token);
                String inter = buf.substring(ini + 1, fim);
                fea.setLocation(procFeatureLocalizacao(fea, inter));
            }
            return fea.getLocation();

        } else if (buf.contains(",")) {
            String[] partes = buf.split(",");
            Locations um = new Locations();

            for (String p : partes) {
                um.getUnits().add(procFeatureLocalizacao(fea, p));
            }

            fea.setLocation(um);

            return um;
        } else if (buf.contains("..")) {
            // Example: "<1..>206" gives start point "<1" and end point ">206". A text such as
            // "AB1.1:100..202" first moves "AB1.1" into the range's entry. The casts hold because
            // the parts contain no "(" or ",", so they reach the point branch.
            String[] partes = buf.split("\\.\\.");
            LocationRange range = new LocationRange();

            // Get Entry Information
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
            LocationPoint startPoint = (LocationPoint) procFeatureLocalizacao(fea, partes[0]);
            range.setStart(startPoint);
            LocationPoint endPoint = (LocationPoint) procFeatureLocalizacao(fea, partes[1]);
            range.setEnd(endPoint);

            fea.setLocation(range);
            return range;
        } else {
            // A point is an optional "entry:" prefix, an optional leading "<" or ">", and then
            // digits. Examples: "467" gives min and max 467, "102.110" gives min 102, max 110 and
            // symbol '.', and "123^124" gives symbol '^'.
            LocationPoint gp = new LocationPoint();

            // Get Entry Information
            if (buf.contains(":")) {
                int pos = buf.indexOf(":");
                if (pos > 0) {
                    String entry = buf.substring(0, pos);
                    buf = buf.substring(pos + 1);
                    gp.setEntry(entry);
                }
            }

            int pos = 0;
            if ((buf.charAt(pos) == '<') || (buf.charAt(pos) == '>')) {
                gp.setPrefix(buf.charAt(pos));
                pos++;
            }
            int ini = pos;

            while (pos < buf.length() && ((buf.charAt(pos) >= '0') && (buf.charAt(pos) <= '9'))) {
                pos++;
            }
            // At least one digit must follow the optional prefix, because parseInt of an empty
            // string throws NumberFormatException.
            int num = Integer.parseInt(buf.substring(ini, pos));
            int num2 = num;

            if (pos < buf.length()) {
                if ((buf.charAt(pos) == '<') || (buf.charAt(pos) == '>')) {
                    // A "<" or ">" after the first number is stored as a prefix when a "." or "^"
                    // appears anywhere in the text, and as a suffix otherwise. For example "5>"
                    // gives suffix '>'.
                    if (buf.contains(".") || buf.contains("^")) {
                        gp.setPrefix(buf.charAt(pos));
                    } else {
                        gp.setSufix(buf.charAt(pos));
                    }
                    pos++;
                }
                if (pos < buf.length() && ((buf.charAt(pos) == '.') || (buf.charAt(pos) == '^'))) {
                    gp.setSymbol(buf.charAt(pos));
                    pos++;

                    // A character must follow the symbol, or charAt throws.
                    if (buf.charAt(pos) == '<' || buf.charAt(pos) == '>') {
                        gp.setSufix(buf.charAt(pos));
                        pos++;
                    }

                    ini = pos;
                    while (pos < buf.length() && ((buf.charAt(pos) >= '0') && (buf.charAt(pos) <= '9'))) {
                        pos++;
                    }
                    num2 = Integer.parseInt(buf.substring(ini, pos));

                    if (pos < buf.length() && ((buf.charAt(pos) == '<') || (buf.charAt(pos) == '>'))) {
                        gp.setSufix(buf.charAt(pos));
                        pos++;
                    }
                }
            }

            gp.setMin(num);
            gp.setMax(num2);
            fea.setLocation(gp);

            return gp;
        }
    }

    /**
     * Starts at 1 to skip the "ORIGIN" header line. Blanks and position numbers are removed, so "
     * 1 gatcctccat atacaacggt" adds "gatcctccatatacaacggt" with its case unchanged.
     */
    private void processaSecaoOrigin(Secao sec) {

        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < sec.linhas.size(); i++) {
            String aux = sec.linhas.get(i);
            if (aux != null) {
                aux = aux.replaceAll("[\\s0-9]", "");
                if (aux != null && aux.length() > 0) {
                    sb.append(aux);
                }
            }
        }
        // If no residues were found, any sequence set earlier stays.
        if (sb.length() > 0) {
            genbank.setSequence(sb.toString());
        }
    }

    /**
     * One top-level section: the canonical header name and its raw lines, with the header line
     * first and the indented lines that follow.
     */
    static class Secao {

        public String nome;
        public List<String> linhas = new ArrayList<String>();

        @Override
        public String toString() {
            // Used by the print fallback in processaSecao. It returns the name followed by every
            // raw line, each ending with a newline.
            StringBuilder sb = new StringBuilder("Se\u00c3\u00a7\u00c3\u00a3o: " + nome + "\n");
            for (String lin : linhas) {
                sb.append(lin + "\n");
            }
            return sb.toString();
        }
    }

    /**
     * Built like the definition: text from column 13 of each line longer than 12 characters, with
     * one space after each piece.
     */
    private void processaSecaoComment(Secao sec) {
        StringBuilder sb = new StringBuilder();
        for (String lin : sec.linhas) {
            if (lin.length() > 12) {
                sb.append(lin.substring(12));
                sb.append(" ");
            }
        }
        if (sb.length() > 0) {
            genbank.setComment(sb.toString());
        }
    }
}
