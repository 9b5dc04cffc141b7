/*
 * Turns GenBank flat-file text into an Entry holding the LOCUS data, the other header sections,
 * the feature table with its locations and qualifiers, and the sequence letters from ORIGIN. Every
 * parse method writes into the shared lastEntry field and returns it, so successive calls on one
 * instance add to the same Entry until reset() replaces it. processFile(File) hands the header
 * lines to a ThreadSection worker and feeds feature lines in batches to a ThreadFeature worker. It
 * extracts the sequence on the calling thread and then joins both workers, while processFile2 runs
 * the same stages on one thread. process(String) splits a header at every line that starts with a
 * capital letter and dispatches each piece by its next letters: REFERENCE and FEATURES pieces are
 * queued to worker threads and ORIGIN is read on a ThreadOrigin. Locations go first through a
 * regular-expression fast path and otherwise through a recursive parser that builds Locations,
 * LocationRange and LocationPoint trees.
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
import br.dordabex.bioinfo.genbank.io.GenBankReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Because its methods share lastEntry and entries, two parses on one instance write into the same
 * Entry; the inner worker classes reach that state through the parser instance they are given.
 */
public class GenBankParserBKP {

    /**
     * Logs under the GenBankParser class name, so warnings from this class appear with that
     * logger's name and settings.
     */
    private final static Logger log = Logger.getLogger(GenBankParser.class.getName());
    /**
     * The Entry that every parse method fills and returns; reset() and a second LOCUS in
     * process(String) replace it, and the worker threads write to whichever Entry it refers to
     * when they run.
     */
    private Entry lastEntry = null;
    /**
     * Receives each Entry that process(String) finishes when a later LOCUS piece starts a new one
     * in the same buffer.
     */
    private List<Entry> entries;    
    public final static int releaseCompliant = 178;
    /**
     * The top-level GenBank keywords in record order, ending with the "//" terminator line.
     */
    public final static String[] fieldsEntry = new String[]{"LOCUS", "DEFINITION", "ACCESSION", "VERSION", "DBLINK", "KEYWORDS", "SEGMENT", "SOURCE", "REFERENCE", "COMMENT", "FEATURES", "CONTIG", "ORIGIN", "//"};
    /**
     * Line separator used when the line-based feature fallback splits its buffer.
     */
    private static final String EOL = "\n";
    /**
     * LOCUS dates look like "21-JUN-1999". Month names are read in English.
     */
    private SimpleDateFormat sdfLocus = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    /**
     * Groups: 1 locus name, 2 length in bp, 3 strand prefix (three spaces or ss-, ds-, ms-), 4
     * molecule type, 5 an eight-character topology field, 6 a three-character division, 7 the
     * date. For "LOCUS       AB000001     1234 bp    DNA     linear   BCT 21-JUN-1999", group 3 is
     * three spaces, group 4 is "DNA" plus trailing blanks, group 5 is "linear  " and group 6
     * "BCT"; parseLocus trims groups 4 and 5.
     */
    private static final Pattern patLocus = Pattern.compile("^LOCUS +([a-z|A-Z|0-9|_]+) +([0-9]+) bp ( {3}|ss\\-|ds\\-|ms\\-)([a-z|A-Z|-|\\s]+) ([a-z| ]{8}) ([A-Z| ]{3}) ([0-9]+-[A-Z]+-[0-9]+)");
    /**
     * Matches an accession.version made of one letter and five digits, or two letters, an
     * underscore or "|" and six digits, each followed by a dot and optional digits, or else a
     * "GI:" number.
     */
    private static final Pattern patVersion = Pattern.compile("([a-zA-Z]\\d{5}\\.\\d*|[a-zA-Z]{2}[\\_|]\\d{6}\\.\\d*)|(GI:\\d*)", Pattern.MULTILINE);
    /**
     * Group 1 is the segment number and group 2 the total, as in "SEGMENT     2 of 6"; both may be
     * empty because they use \d*.
     */
    private static final Pattern patSegment = Pattern.compile("SEGMENT\\s*(\\d*)\\sof\\s(\\d*)");
    /**
     * For "REFERENCE   1  (bases 1 to 5028)" group 1 is "1" and group 2 "bases 1 to 5028"; a
     * REFERENCE line without parentheses does not match.
     */
    private static final Pattern patReference = Pattern.compile("REFERENCE\\s*(\\d*)\\s*\\(([^\\)]*)\\)");
    /**
     * A feature-key line: exactly five whitespace characters at a line start, the key, then
     * whitespace. Qualifier and location continuation lines have a blank at index 5 and so do not
     * match.
     */
    private static final Pattern patFeatureKey = Pattern.compile("^\\s{5}(\\S+)\\s+", Pattern.MULTILINE);
    /**
     * A qualifier line: 21 whitespace characters at a line start followed by "/".
     */
    private static final Pattern patQualifierLine = Pattern.compile("^\\s{21}\\/", Pattern.MULTILINE);
    /**
     * Matches the first character of each line that begins with a capital, so splitting on it
     * leaves every section keyword without its first letter, e.g. "OCUS" and "EFINITION".
     */
    private static final Pattern patSecoes = Pattern.compile("^[A-Z]", Pattern.MULTILINE);
    /**
     * A whole "start..end" range with plain numbers; it is used with matches(), so "<1..200" does
     * not fit.
     */
    private static final Pattern patLocation = Pattern.compile("(\\d+)\\.\\.(\\d+)");
    /**
     * "complement(start..end)" with plain numbers; group 1 is the word, groups 2 and 3 the two
     * ends.
     */
    private static final Pattern patLocationComp = Pattern.compile("(complement)\\((\\d+)\\.\\.(\\d+)\\)");
    /**
     * Matches runs of letters (the A-z range also takes the six ASCII signs between Z and a,
     * underscore among them); digits, blanks and "/" are not matched, so "       61 gatcctccat
     * atacaacggt" yields "gatcctccat" and "atacaacggt".
     */
    private static final Pattern patOrigin = Pattern.compile("([a-zA-z\\_]+)", Pattern.MULTILINE);

    /**
     * Starts with an empty Entry, so parse methods can write to lastEntry without a null check.
     */
    public GenBankParserBKP() {
        lastEntry = new Entry();
        entries = new ArrayList<Entry>();
    }

    /**
     * Later parse calls fill a fresh Entry; an Entry already returned is no longer written by this
     * parser.
     */
    public void reset() {
        lastEntry = new Entry();
        entries = new ArrayList<Entry>();
    }

    /**
     * Header chunks go through process and feature chunks through parserFeatures, then the
     * sequence is read through parseOrigin. A record without an ORIGIN section keeps no sequence.
     */
    public Entry processFile(GenBankReader reader) throws IOException {
        // Each stage returns lastEntry, so entry ends as the shared Entry if any stage ran and
        // stays null only when the reader returns null for all three.
        Entry entry = null;
        String linha = null;
        // process(String) starts and joins its own reference and feature workers, so the header
        // fields are complete when it returns.
        if ((linha = reader.readBeforeFeatureSection()) != null) {
            entry = process(linha);
        }
        // The features are added to those lastEntry already holds; nothing is cleared first.
        if ((linha = reader.readFeaturesSection()) != null) {
            entry = parserFeatures(linha);
        }
        // parseOrigin keeps only the letter runs of the whole text and replaces any sequence
        // stored before.
        if ((linha = reader.readOrigin(0)) != null) {
            entry = parseOrigin(linha);
        }
        return entry;
    }

    /**
     * Reads one entry in three stages. Header lines up to FEATURES are parsed on ThreadSection, feature
     * lines are passed to ThreadFeature in batches, and the sequence is read here while both run. Any
     * exception, here or on a worker, ends reading and reaches the caller as an IOException.
     */
    public Entry processFile(File file) throws IOException {
        BufferedReader in = null;
        ThreadFeature tf = null;
        // A one-slot array lets the lambdas below record a worker's uncaught throwable; a later
        // failure overwrites an earlier one. It is read only after both workers were seen to end
        // through join or isAlive, which makes their writes visible to this thread.
        Throwable[] erro = new Throwable[1];
        try {
            in = new BufferedReader(new FileReader(file), 32768);
            String linha = null;
            // Collects every line before the FEATURES line; that line is read and dropped, so the
            // next loop begins at the first feature row.
            StringBuilder buf = new StringBuilder();
            //acha feature
            while ((linha = in.readLine()) != null && !linha.startsWith("FEATURES")) {
                buf.append(linha);
                buf.append("\n");
            }
            // A reused parser starts a new entry here, before the workers start, so that process on
            // ThreadSection does not replace lastEntry while they write to it.
            reset();
            // The header text goes through process(String) on the ThreadSection thread, and that
            // call starts and joins its own worker threads.
            ThreadSection threadSection = new ThreadSection(buf.toString(), this);
            // Runs on the worker's thread when run() ends by an exception; the error becomes an
            // IOException after the joins.
            threadSection.setUncaughtExceptionHandler((t, e) -> erro[0] = e);
            threadSection.start();
            tf = new ThreadFeature(this);
            tf.setPriority(Thread.MAX_PRIORITY);
            tf.setUncaughtExceptionHandler((t, e) -> erro[0] = e);
            tf.start();
            // Holds the current batch of feature lines, while conta counts the feature-key lines
            // it has received.
            StringBuilder sb2 = new StringBuilder();
            int conta = 0;
            while ((linha = in.readLine()) != null) {
                // The first line that is not indented (ORIGIN or, in a record without one, BASE
                // COUNT, CONTIG or "//") ends the feature lines, and the partial batch is flushed
                // before the loop is left.
                if (!linha.startsWith(" ")) {
                    tf.add(sb2.toString());
                    sb2 = new StringBuilder();
                    // A line such as BASE COUNT or CONTIG holds no features or sequence, so the
                    // lines up to ORIGIN or "//" are passed over.
                    while (linha != null && !linha.startsWith("ORIG") && !linha.startsWith("//")) {
                        linha = in.readLine();
                    }
                    break;
                }
                // Treats a row as a feature key when index 6 is not blank: a key starts at index
                // 5, so "     gene            1..1398" has 'e' there, while rows indented by 21
                // blanks are blank at index 6.
                if(linha.length() > 6 && linha.charAt(0) == ' ' && linha.charAt(6) != ' '){
                    // A batch is cut only just before a key row, so no feature is split across
                    // batches and every batch starts with a key. conta is checked before it is
                    // raised: the first batch ends after the 101st key, and the 102nd key resets
                    // conta to 0 and then 1, so every full batch holds 101 features.
                    if(conta > 100){
                        conta = 0;
                        tf.add(sb2.toString());
                        sb2 = new StringBuilder();
                                               
                    }
                    conta++;
                }
                sb2.append(linha);
                sb2.append("\n");
            }
            // Called after the last add, so ThreadFeature drains every batch before it stops.
            tf.terminado();
            // Pre-sizes the sequence buffer from the file length; the figure only avoids regrowth.
            buf = new StringBuilder((int)(file.length() * 0.8));
            // After a "//" the record has no sequence lines, and nothing more is read.
            while (linha != null && !linha.startsWith("//") && (linha = in.readLine()) != null && !linha.startsWith("//")) {
                // Each sequence line must be at least 10 characters long for substring(10).
                Matcher mat = patOrigin.matcher(linha.substring(10));
                while (mat != null && mat.find()) {
                    buf.append(mat.group(1));
                }
            }
            // Stored while the workers may still be writing header fields and features into the
            // same Entry; the joins below wait for them before the Entry is returned.
            lastEntry.setOrigin(buf.toString());
            if(tf.isAlive()){
                tf.join();
            }
            if(threadSection.isAlive()){
                threadSection.join();
            }
            // A worker failure is reported only after both joins, wrapped with the worker's
            // throwable as its cause.
            if (erro[0] != null) {
                throw new IOException(erro[0]);
            }
        } catch (InterruptedException | RuntimeException e) {
            throw new IOException(e);
        } finally {
            // A failure before the last batch must still let ThreadFeature stop.
            if (tf != null) {
                tf.terminado();
            }
            // Closed after the feature worker has been told to stop, whether reading ended
            // normally or by an exception.
            if (in != null) {
                in.close();
            }
        }
        // Reached only when no error was recorded or thrown.
        return lastEntry;
    }

    /**
     * Runs process(String) for the header text on its own thread and prints the elapsed
     * milliseconds to standard output.
     */
    class ThreadSection extends Thread {

        String text;
        GenBankParserBKP gp;

        public ThreadSection(String s, GenBankParserBKP g) {
            text = s;
            gp = g;
        }

        @Override
        public void run() {
            long t0 = System.currentTimeMillis();
            gp.process(text);
            System.out.println("Secao 1 - " + (System.currentTimeMillis() - t0));
        }
    }

    /**
     * Consumes feature batches: it polls its queue, parses each batch into the parser's lastEntry
     * with parserFeatures, sleeps 10 ms when the queue is empty, and leaves its loop once
     * terminado() was called and the queue is empty.
     */
    class ThreadFeature extends Thread {

        /**
         * Written by the producing thread and read by the run loop; volatile makes the write
         * visible without a lock.
         */
        volatile boolean done = false;
        GenBankParserBKP gp;
        /**
         * Lets the producer add while the worker polls; with one consumer, batches are parsed in
         * the order they were added, so features reach lastEntry in file order.
         */
        Queue<String> features = new ConcurrentLinkedQueue<String>();

        public ThreadFeature(GenBankParserBKP g) {
            gp = g;
        }

        /**
         * Prints a line to standard output for each batch added.
         */
        public void add(String s) {
            System.out.println("features in...");
            features.add(s);
        }

        public synchronized void terminado() {
            done = true;
        }

        @Override
        public void run() {
            long t0 = System.currentTimeMillis();
            // A batch added after the worker has seen done set and the queue empty is never
            // parsed, so every add must come before terminado().
            while (!done || features.size() > 0) {
                String f = null;
                try {
                    // poll returns null when the queue is empty, which sends the loop to the sleep
                    // branch.
                    f = features.poll();
                } catch (Exception e) {
                    f = null;
                }
                if (f != null) {
                    gp.parserFeatures(f);
                } else {
                    try {
                        System.out.println("tentando dormir...");
                        // An interrupt is dropped and the loop checks its condition again.
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                    }
                }
            }
            System.out.println("Secao F - " + (System.currentTimeMillis() - t0));

        }
    }

    /**
     * Consumes REFERENCE sections queued with add() and adds one Reference per section to
     * lastEntry. Stops under the same rule as ThreadFeature.
     */
    class ThreadReference extends Thread {

        volatile boolean done = false;
        GenBankParserBKP gp;
        Queue<String> references = new ConcurrentLinkedQueue<String>();

        public ThreadReference(GenBankParserBKP g) {
            gp = g;
        }

        public void add(String s) {
            references.add(s);
        }

        public synchronized void terminado() {
            done = true;
        }

        @Override
        public void run() {
            long t0 = System.currentTimeMillis();
            while (!done || references.size() > 0) {
                String f = null;
                try {
                    f = references.poll();
                } catch (Exception e) {
                    f = null;
                }
                if (f != null) {
                    // split drops the trailing empty part after the final newline, so each element
                    // is one line of the reference block.
                    String[] ref = f.split("\n");
                    // The section split removed the first letter, so "EFERENCE   1 ..." becomes
                    // "REFERENCE   1 ..." again and parseReference recognises the line by its
                    // prefix.
                    ref[0] = "R" + ref[0];
                    // parseReference runs on the enclosing parser while the result goes to the
                    // parser passed in; process(String) passes the enclosing parser, so both are
                    // the same object there.
                    Reference refer = parseReference(ref);
                    gp.lastEntry.addReference(refer);
                } else {
                    try {
                        System.out.println("tentando dormir...");
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                    }
                }
            }
            System.out.println("Secao REF - " + (System.currentTimeMillis() - t0));
        }
    }

    /**
     * Extracts the sequence letters of one ORIGIN piece on its own thread and stores them in the
     * parser's lastEntry at the end of run().
     */
    class ThreadOrigin extends Thread {

        /**
         * Read and written only through the synchronized methods below, which make the value
         * visible across threads.
         */
        boolean done = false;
        GenBankParserBKP gp;
        String buffer;

        public ThreadOrigin(GenBankParserBKP g, String buf) {
            gp = g;
            buffer = buf;
        }

        public synchronized void terminado() {
            done = true;
        }

        public synchronized boolean isTerminado() {
            return done;
        }

        @Override
        public void run() {
            long t0 = System.currentTimeMillis();
            // Drops the first 11 characters, which begin with what is left of the ORIGIN keyword;
            // every letter run after that is taken as sequence. The "//" terminator stays in the
            // piece, since it does not start with a capital, but "/" is not matched. A piece
            // shorter than 11 characters throws here.
            Matcher mat = patOrigin.matcher(buffer.substring(11));
            StringBuilder sb = new StringBuilder();
            while (mat != null && mat.find()) {
                sb.append(mat.group(1));
            }
            // process(String) joins this thread before it replaces lastEntry for a new LOCUS, so
            // the sequence stays with its own entry.
            gp.lastEntry.setOrigin(sb.toString());
            System.out.println("Secao O - " + (System.currentTimeMillis() - t0));
            // The flag is set last, after the sequence is stored.
            terminado();
        }
    }

    /**
     * Single-threaded form of the same three stages: header, then features, then sequence. As
     * above, an exception ends reading and reaches the caller as an IOException.
     */
    public Entry processFile2(File file) throws IOException {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file), 32768);
            String linha = null;
            // Pre-sizes the header buffer from the file length; the figure only avoids regrowth.
            StringBuilder buf = new StringBuilder((int)(file.length() * 0.3));
            // Any line starting with "FEA" ends the header; it is read and dropped.
            while ((linha = in.readLine()) != null && !linha.startsWith("FEA")) {
                buf.append(linha);
                buf.append("\n");
            }
            // Runs on this thread, but process(String) still starts its own worker threads and
            // joins them before returning.
            process(buf.toString());
            buf = new StringBuilder((int)(file.length() * 0.5));
            // Stops at the first line that is not indented, so an entry without ORIGIN still ends
            // its feature text here.
            while ((linha = in.readLine()) != null && linha.startsWith(" ")) {
                buf.append(linha);
                buf.append("\n");
            }
            // A line such as BASE COUNT or CONTIG holds no features or sequence, so the
            // lines up to ORIGIN or "//" are passed over.
            while (linha != null && !linha.startsWith("ORIG") && !linha.startsWith("//")) {
                linha = in.readLine();
            }
            // The whole feature table goes to parserFeatures in one call, after the lines up to
            // ORIGIN were passed over.
            parserFeatures(buf.toString());
            buf = new StringBuilder((int)(file.length() * 0.8));
            // After a "//" the record has no sequence lines, and nothing more is read.
            while (linha != null && !linha.startsWith("//") && (linha = in.readLine()) != null && !linha.startsWith("//")) {
                // Sequence lines carry the position right-aligned in the first nine columns and
                // then a blank, so "        1 gatcctccat atacaacggt" gives "gatcctccat atacaacggt"
                // here.
                Matcher mat = patOrigin.matcher(linha.substring(10));
                while (mat != null && mat.find()) {
                    buf.append(mat.group(1));
                }
            }
            // Overwrites the stored sequence with the letters read here.
            lastEntry.setOrigin(buf.toString());
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return lastEntry;
    }

    /**
     * Convenience form; a relative path is resolved like any relative File.
     */
    public Entry processFile(String file) throws IOException {
        return processFile(new File(file));
    }

    /**
     * Dispatches each header piece by its first three letters after the removed capital, filling
     * lastEntry directly or through workers: REFERENCE pieces go to a ThreadReference, FEATURES
     * pieces to a ThreadFeature and an ORIGIN piece to a ThreadOrigin. It returns null for a null
     * buffer and otherwise lastEntry after all workers have been joined.
     */
    public Entry process(String buffer) {
        if (buffer == null) {
            return null;
        }
        // A capital at index 0 gives a leading empty piece: "LOCUS ...\nDEFINITION  X.\n" splits
        // into "", "OCUS ...\n" and "EFINITION  X.\n". Each piece keeps its trailing newline and
        // any indented continuation lines that follow it.
        String[] secoes = patSecoes.split(buffer);
        // Priority 6 is a scheduling hint only.
        ThreadFeature threadFeature = new ThreadFeature(this);
        threadFeature.setPriority(6);
        ThreadReference threadReference = new ThreadReference(this);
        threadReference.setPriority(6);
        ThreadOrigin threadOrigin = null;
        threadFeature.start();
        threadReference.start();

        try {
            for (String buf : secoes) {
                // Skips blank pieces, such as the leading empty one.
                if (buf.trim().length() >= 1) {
                    if (buf.startsWith("OCU")) {
                        // A second LOCUS in the same buffer starts a new entry. The finished one is
                        // kept in entries, and only the last entry is returned. The workers write
                        // to lastEntry, so they finish the sections of the finished entry first,
                        // and new ones serve the next entry.
                        if (lastEntry.getLocus() != null) {
                            threadFeature.terminado();
                            threadReference.terminado();
                            try {
                                threadFeature.join();
                                threadReference.join();
                                if (threadOrigin != null) {
                                    threadOrigin.join();
                                }
                            } catch (InterruptedException ex) {
                                throw new RuntimeException(ex);
                            }
                            entries.add(lastEntry);
                            lastEntry = new Entry();
                            threadFeature = new ThreadFeature(this);
                            threadFeature.start();
                            threadReference = new ThreadReference(this);
                            threadReference.start();
                        }
                        // Restores the "L" the split removed, since patLocus requires the line to
                        // start with "LOCUS".
                        lastEntry.setLocus(parseLocus(String.format("L%s", buf)));
                    } else if (buf.startsWith("EFI")) {
                        // In a piece, index 11 is column 12 of the line, where GenBank values
                        // start. Line breaks are removed without a space, so "EFINITION  Foo\n
                        // bar.\n" gives "Foo            bar." with the continuation indent kept.
                        lastEntry.setDefinition(buf.substring(11).replaceAll("\n", "").replaceAll("\r", ""));
                    } else if (buf.startsWith("CCE")) {
                        // Each run of 12 blanks, each "\n" and each "\r" becomes one space, then
                        // doubled spaces are halved in one pass: "CCESSION   A1 A2\n
                        // A3\n" gives "A1 A2  A3 " and then "A1 A2 A3 ".
                        lastEntry.setAccession(buf.substring(11).replaceAll("            |\n|\r", " ").replaceAll("  ", " "));
                    } else if (buf.startsWith("ERS")) {
                        // parseVersion reads from index 11, which lines up with the value in this
                        // piece.
                        lastEntry.setVersion(parseVersion(buf));
                    } else if (buf.startsWith("BLI")) {
                        // DBLINK and KEYWORDS keep their line breaks and continuation indents.
                        lastEntry.setDbLink(buf.substring(11));
                    } else if (buf.startsWith("EYW")) {
                        lastEntry.setKeywords(buf.substring(11));
                    } else if (buf.startsWith("EGM")) {
                        // Puts back the "S" so the literal "SEGMENT" in patSegment can match.
                        Matcher mat = patSegment.matcher(String.format("S%s", buf));
                        if (mat != null && mat.find()) {
                            if (mat.groupCount() >= 1) {
                                String aux = mat.group(1);
                                if (aux != null) {
                                    // The "0" prefix turns an empty group into 0 instead of a
                                    // NumberFormatException; "2" becomes "02", which parses as 2.
                                    int number = Integer.parseInt("0" + aux.trim());
                                    lastEntry.setSegmentNumber(number);
                                } else {
                                    lastEntry.setSegmentNumber(0);
                                }
                            }
                        }
                        // The raw text from column 12, line breaks included.
                        lastEntry.setSegmentText(buf.substring(11));
                    } else if (buf.startsWith("OUR")) {
                        // For "OURCE      Baker's yeast.\n  ORGANISM  Saccharomyces cerevisiae\n
                        // Eukaryota; Fungi.\n", source is "Baker's yeast.", organism
                        // "Saccharomyces cerevisiae" and taxonomy "Eukaryota; Fungi.".
                        Source sou = new Source();
                        String aux = buf.substring(11);
                        int fim1 = aux.indexOf("\n");
                        if (fim1 > -1) {
                            sou.setSource(aux.substring(0, fim1));
                            int ini2 = aux.indexOf("ORGANISM");
                            if (ini2 > -1) {
                                // ini2 + 10 skips "ORGANISM" and the two spaces after it. The text
                                // after the organism line is the taxonomy, its lines joined with one
                                // space.
                                fim1 = aux.indexOf("\n", ini2 + 10);
                                if (fim1 > -1) {
                                    sou.setOrganism(aux.substring(ini2 + 10, fim1));
                                    sou.setTaxonomic(aux.substring(fim1).trim().replaceAll("\\s*\n\\s*", " "));
                                } else {
                                    // Without a line break after the ORGANISM line, the whole text
                                    // after the keyword, source line included, is stored as the
                                    // organism.
                                    sou.setOrganism(aux);
                                }
                            }
                        } else {
                            // With no line break at all, the text is taken as the source alone and
                            // no organism is read.
                            sou.setSource(aux);
                        }
                        lastEntry.setSource(sou);
                    } else if (buf.startsWith("EFE")) {
                        // The whole piece, with its AUTHORS, TITLE and other indented lines, is
                        // parsed later on the reference worker.
                        threadReference.add(buf);
                    } else if (buf.startsWith("OMM")) {
                        lastEntry.setComment(buf.substring(11));
                    } else if (buf.startsWith("EAT")) {
                        // The piece starts with the rest of the FEATURES line; parserFeatures
                        // ignores the text before the first key.
                        threadFeature.add(buf);
                    } else if (buf.startsWith("ONT")) {
                        lastEntry.setContig(buf.substring(11));
                    } else if (buf.startsWith("RIG")) {
                        // The sequence is extracted concurrently; the join at a new LOCUS or at
                        // the end waits for it.
                        threadOrigin = new ThreadOrigin(this, buf);
                        threadOrigin.start();
                    } else if (buf.startsWith("ASE")) {
                        // These obsolete sections store the whole piece, keyword remainder and
                        // line breaks included.
                        lastEntry.setBaseCount(buf);
                        log.warning("The BASE COUNT linetype is obsolete and was removed from the GenBank flatfile format in October 2003.");
                    } else if (buf.startsWith("ID")) {
                        lastEntry.setNid(buf);
                        log.warning("The NID linetype is obsolete and was removed from the GenBank flatfile format in December 1999.");
                    } else if (buf.startsWith("ROJ")) {
                        lastEntry.setProject(buf);
                        log.warning("The PROJECT linetype is obsolete and was removed from the GenBank flatfile format after Release 171.0 in April 2009.");
                    } else {
                        // Any other keyword is logged with its text and dropped.
                        log.log(Level.WARNING, "Section ignored: {0}", buf);
                    }
                }
            }
        } finally {
            // The workers exit only after terminado() has been called and their queue is empty. So
            // the flag is set after the last add, and also when a section fails to parse.
            threadFeature.terminado();
            threadReference.terminado();
        }
        // The joins must finish before returning so lastEntry holds references, features and
        // sequence.
        try {
            if (threadReference.isAlive()) {
                threadReference.join();
            }
            if (threadFeature.isAlive()) {
                threadFeature.join();
            }
            if (threadOrigin != null && threadOrigin.isAlive()) {
                threadOrigin.join();
            }
        } catch (InterruptedException ex) {
            // Logged under the GenBankParser logger name and rethrown unchecked.
            Logger.getLogger(GenBankParser.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
        // This is the entry of the last LOCUS in the buffer; earlier ones were moved to entries.
        return lastEntry;
    }

    /**
     * buf should hold only sequence lines, since every letter run in it is kept and a keyword left
     * in the text would become part of the sequence. The stored sequence is replaced and lastEntry
     * returned.
     */
    public Entry parseOrigin(String buf) {
        StringBuilder buffs = new StringBuilder(buf.length());
        Matcher mat = patOrigin.matcher(buf);
        while (mat != null && mat.find()) {
            buffs.append(mat.group(1));
        }
        lastEntry.setOrigin(buffs.toString());
        return lastEntry;
    }

    /**
     * Same extraction as parseOrigin but appended to the caller's builder; lastEntry is not
     * touched, so several lines can be collected before one setOrigin.
     */
    public void parseOriginAppendBuffer(String linha, StringBuilder buf) {
        Matcher mat = patOrigin.matcher(linha);
        while (mat != null && mat.find()) {
            buf.append(mat.group(1));
        }
    }

    /**
     * Demonstration entry point: parses an inline feature table with a GenBankParser and prints
     * each feature's location followed by its qualifiers, one per line after a tab.
     */
    public static void main(String[] args) {
        String buffer = "FEATURES             Location/Qualifiers \n     mRNA            join(3631..3913,3996..4276,4486..4605,4706..5095,                     5174..5326,5439..5899)                     /gene=\"T25K16.1\"                     /product=\"No apical meristem (NAM) protein family\"     source          1..5513887\n                     /organism=\"Herbaspirillum seropedicae SmR1\"\n     gene            2012..3118\n                     /gene=\"dnaN\"\n                     /locus_tag=\"Hsero_0002\"\n                     /db_xref=\"GeneID:9400603\"\n                     /function=\"Phosphatidylserine/phosphatidylglycerophosphate                     / cardiolipin synthases and related enzymes\"                     /note=\"Family membership\"     CDS             2012..3118\n                     /gene=\"dnaN\"\n                     /product=\"response regulator for cobalt/zinc/cadmium\n                     resistance transcription regulator protein     gene            1..1398\n                     /gene=\"dnaA\"\n     CDS             1..1398\n                     /db_xref=\"GeneID:9405406\"\n                     /translation=\"MENFWQACSQKLEQELTPQQYSAWIKPLVPLDYEDGLLRVAAPN\n                     RFKLDWVKTQFANRITALACEYWDAPTEVQFVLDPRGNQGRRPAAAAAAGNGASGLGL\n                     YSKKRPANIARPRQIAMYLAKELTQKSLPEIGDLFGGRDHTTVLHAVRKIAADRAKSP\n                     ECNHELHVLEQTLKG\n     gene            3255..5753\n                     /locus_tag=\"Hsero_0003\"\n                     CDS             3255..5753\n                     /gene=\"gyrB\" ";
        GenBankParser gp = new GenBankParser();
        Entry ent = gp.parserFeatures(buffer);
        for (Feature f : ent.getFeatures()) {
            System.out.println(f.getLocation());
            for (FeaturePair fp : f.getQualifiers()) {
                System.out.println(String.format("\t%s=%s", fp.getKey(), fp.getValue()));
            }

        }

    }

    /**
     * Splits the text at feature-key lines, then each feature's text at qualifier starts; the
     * first part is the location and the others are qualifiers. Features collected here are added
     * to lastEntry together at the end, and when no key line is found the line-based fallback with
     * parserFeature runs instead.
     */
    public Entry parserFeatures(String buf) {
        boolean processoAntigo = true;
        // conteudo[0] is the text before the first key, such as the FEATURES header; conteudo[n]
        // is the text after the n-th key, which is why ind starts at 1.
        String[] conteudo = patFeatureKey.split(buf);
        Matcher mat = patFeatureKey.matcher(buf);
        int ind = 1;
        List<Feature> auxFeatures = new LinkedList<Feature>();
        int posmat = 0;

        // find(posmat) walks the same matches split used, in order, so the n-th key pairs with
        // conteudo[n].
        while (mat != null && mat.find(posmat)) {
            posmat = mat.end();
            String feakey = mat.group(1);
            Feature fea = new Feature();
            fea.setKey(feakey);
            // Removes the 21 blanks and "/" of each qualifier start, so qualisText[0] is the
            // location text and later parts begin with the qualifier name.
            String[] qualisText = conteudo[ind].split("\\s{21}\\/");
            if (qualisText.length > 0) {
                // Removing all whitespace joins a wrapped location: "join(3631..3913,\n
                // 3996..4276)" becomes "join(3631..3913,3996..4276)".
                String loca = qualisText[0].replaceAll("\\s+", "");
                // The fast path handles only "a..b" and "complement(a..b)"; anything else returns
                // null and goes to the recursive parser, which also sets the feature's location
                // itself.
                Location loc = parserFeatureLocationER(loca);
                if (loc == null) {
                    loc = parserFeatureLocation(fea, loca);
                }
                fea.setLocation(loc);
                // Once a key has been parsed here, the line-based fallback below is skipped.
                processoAntigo = false;
                for (int j = 1; j < qualisText.length; j++) {
                    //substitui os terminadores de linhas
                    String linha = qualisText[j].replaceAll("\n|\r", "");
                    // A flag qualifier such as "pseudo" gets the value "ONLY_KEY".
                    if (!linha.contains("=")) {
                        String key = linha.replaceAll("\\s", "");
                        fea.getQualifiers().add(new FeaturePair(key, "ONLY_KEY"));
                    } else {
                        // Split at the first "=", so any later "=" stays in the value.
                        int pos = linha.indexOf("=");
                        String key = linha.substring(0, pos).replaceAll("\\s", "");
                        String value = linha.substring(pos + 1);
                        // A translation's protein is wrapped over lines, so all blanks are
                        // removed; other values turn each run of 2 to 22 blanks into one space,
                        // which covers the 21-blank indent left where a line break was removed.
                        if (key.startsWith("translation")) {
                            value = value.replaceAll("\\s", "");
                        } else {
                            value = value.replaceAll("\\s{2,22}", " ");
                        }
                        int tamAnt = value.length();
                        value = value.replaceAll("\"", "");
                        // A quoted value that ends in the same piece loses two quote characters.
                        // Exactly one means the value continues into the following pieces, which
                        // happens when a wrapped line starts with "/" and the split cut it. Those
                        // pieces are appended with the "/" put back, up to and including one that
                        // contains a quote. An unquoted value loses none and is not rejoined.
                        if (tamAnt != value.length() && tamAnt - value.length() < 2) {
                            //multiplas linhas para o valor
                            j++;
                            while (j < qualisText.length) {
                                String aaux = qualisText[j].replaceAll("\n|\r", "");
                                aaux = aaux.replaceAll("\\s{2,22}", " ");
                                if (aaux.contains("\"")) {
                                    value = value + "/" + aaux.replaceAll("\"", "");
                                    break;
                                } else {
                                    value = value + "/" + aaux;
                                }
                                j++;
                            }
                        }
                        fea.getQualifiers().add(new FeaturePair(key, value));
                    }
                }
            }
            // The feature is kept even when it has no qualifiers.
            auxFeatures.add(fea);
            ind++;
        }
        // Fallback when no key line matched. Lines are scanned from index 0 when the buffer starts
        // with a blank, otherwise from 1, which skips a header line such as FEATURES.
        if (!processoAntigo) {
            lastEntry.getFeatures().addAll(auxFeatures);
        } else {
            System.out.println("Usando o antigo...");
            String[] linhas = buf.split(EOL);
            int i = buf.charAt(0) == ' ' ? 0 : 1;
            while (i < linhas.length && linhas[i].charAt(0) == ' ') {
                // A row blank at index 5 starts no feature and is skipped with a warning. Lines
                // reached here must be non-empty and, when blank-led, at least 6 characters long,
                // since charAt(0) and charAt(5) are read.
                if (linhas[i].charAt(5) == ' ') {
                    log.log(Level.WARNING, "Feature Ignored: {0}", linhas[i]);
                    i++;
                    continue;
                }
                int fim;
                // A feature runs over the following rows longer than 5 characters that are blank
                // at index 5; the first other row starts the next feature or ends the table.
                for (fim = i + 1; fim < linhas.length && linhas[fim].length() > 5 && linhas[fim].charAt(5) == ' '; fim++);
                String[] linhasAux = Arrays.copyOfRange(linhas, i, fim);
                Feature fea = parserFeature(linhasAux);
                lastEntry.getFeatures().add(fea);
                i = fim;
            }
        }
        return lastEntry;
    }

    /**
     * Alternative feature parser: keys are collected first and the text is parsed only when the
     * split gives exactly one part more than there are keys. Qualifier parts are not rejoined
     * across quotes, and each feature is added to lastEntry before its qualifiers are filled in.
     */
    public Entry parserFeatures2(String buf) {
        Matcher mat = patFeatureKey.matcher(buf);
        List<String> featureKeys = new LinkedList<String>();
        boolean processoAntigo = true;
        while (mat != null && mat.find()) {
            featureKeys.add(mat.group(1));
        }
        if (featureKeys.size() > 0) {
            String[] conteudo = patFeatureKey.split(buf);
            // split drops trailing empty parts, so a buffer ending right after a key gives fewer
            // parts and nothing is added.
            if (conteudo.length - 1 == featureKeys.size()) {
                int i = 0;
                for (String featureKey : featureKeys) {
                    Feature fea = new Feature();
                    fea.setKey(featureKey);
                    // Splits at 21 blanks plus "/" at a line start; the slash is consumed, so keys
                    // come without it.
                    String[] qualis = patQualifierLine.split(conteudo[i + 1]);
                    if (qualis.length > 0) {
                        String aux = qualis[0].replaceAll("\\s+", "");
                        Location loc = parserFeatureLocationER(aux);
                        if (loc == null) {
                            loc = parserFeatureLocation(fea, aux);
                        }
                        fea.setLocation(loc);
                        lastEntry.getFeatures().add(fea);
                        processoAntigo = false;
                        for (int j = 1; j < qualis.length; j++) {
                            //substitui os terminadores de linhas
                            String linha = qualis[j].replaceAll("\n|\r", "");
                            if (!linha.contains("=")) {
                                linha = linha + "=ONLY_KEY";
                            }
                            if (linha.contains("=")) {
                                int pos = linha.indexOf("=");
                                String key = linha.substring(0, pos).replaceAll("\\s", "");
                                String value = linha.substring(pos + 1);
                                // A value left empty, as in "note=", is logged and dropped.
                                if (value != null && value.length() >= 1) {
                                    if (key.startsWith("translation")) {
                                        value = value.replaceAll("\\s", "");
                                    } else {
                                        value = value.replaceAll("\\s{2,22}", " ");
                                    }
                                    value = value.replaceAll("\"", "");
                                    fea.getQualifiers().add(new FeaturePair(key, value));
                                } else {
                                    log.log(Level.WARNING, "Feature ignored - {0}", linha);
                                }

                            } else {
                                log.log(Level.WARNING, "Feature ignored - qualifiers not equals sign: {0}", linha);
                            }
                        }
                    }
                    i++;
                }
            }
        }

        return lastEntry;
    }

    /**
     * Null gives null; otherwise the list is handled as an array of lines.
     */
    public Entry process(List<String> lista) {
        if (lista == null) {
            return null;
        }
        String[] linhas = lista.toArray(new String[0]);
        return process(linhas);
    }

    /**
     * Line-based header parser: each line is chosen by its first three letters (four for PROJ),
     * and lines starting with 12 blanks are appended as continuations with no separator, keyword
     * included, so ["DEFINITION  Foo", "            bar."] stores "DEFINITION  Foo
     * bar.". REFERENCE, FEATURES and ORIGIN consume their own blocks and leave i where the loop's
     * i++ reaches the next unread line.
     */
    public Entry process(String[] linhas) {
        for (int i = 0; i < linhas.length; i++) {
            if (linhas[i].startsWith("LOC")) {
                Locus loc = parseLocus(linhas[i]);
                lastEntry.setLocus(loc);
            } else if (linhas[i].startsWith("DEF")) {
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setDefinition(sb.toString());
                } else {
                    lastEntry.setDefinition(linhas[i]);
                }
            } else if (linhas[i].startsWith("ACC")) {
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setAccession(sb.toString());
                } else {
                    lastEntry.setAccession(linhas[i]);
                }
            } else if (linhas[i].startsWith("VER")) {
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setVersion(parseVersion(sb.toString()));
                } else {
                    lastEntry.setVersion(parseVersion(linhas[i]));
                }
            } else if (linhas[i].startsWith("DBL")) {
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setDbLink(sb.toString());
                } else {
                    lastEntry.setDbLink(linhas[i]);
                }
            } else if (linhas[i].startsWith("KEY")) {
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setKeywords(sb.toString());
                } else {
                    lastEntry.setKeywords(linhas[i]);
                }
            } else if (linhas[i].startsWith("SEG")) {
                Matcher mat = null;
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    mat = patSegment.matcher(sb.toString());
                } else {
                    mat = patSegment.matcher(linhas[i]);
                }
                if (mat != null && mat.find()) {
                    if (mat.groupCount() >= 1) {
                        String aux = mat.group(1);
                        if (aux != null) {
                            int number = Integer.parseInt("0" + aux.trim());
                            lastEntry.setSegmentNumber(number);
                        } else {
                            lastEntry.setSegmentNumber(0);
                        }
                    }
                }
                // Pads with 14 blanks so substring(12) cannot fail on a short line; "SEGMENT     2
                // of 6" gives "2 of 6" followed by the padding.
                lastEntry.setSegmentText((linhas[i] + "              ").substring(12));
            } else if (linhas[i].startsWith("SOU")) {
                Source sou = new Source();
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    sou.setSource(sb.toString());
                } else {
                    sou.setSource(linhas[i]);
                }
                //assumindo organism por ser o rotulo padrao
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("  ORGANISM")) {
                    i++;
                    sou.setOrganism(linhas[i].substring(12));
                    // The line after ORGANISM is always taken as the first taxonomy line, so one
                    // must follow it in the array.
                    i++;
                    if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        StringBuilder sb = new StringBuilder(linhas[i]);
                        while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                            i++;
                            sb.append(linhas[i]);
                        }
                        sou.setTaxonomic(sb.toString());
                    } else {
                        sou.setTaxonomic(linhas[i]);
                    }

                }
                lastEntry.setSource(sou);
            } else if (linhas[i].startsWith("REF")) {
                int fim;
                // The block is the REFERENCE line plus every following line that starts with a
                // blank.
                for (fim = i + 1; fim < linhas.length && linhas[fim].startsWith(" "); fim++);

                String[] ref = Arrays.copyOfRange(linhas, i, fim);
                Reference refer = parseReference(ref);
                lastEntry.addReference(refer);
                // Leaves i on the block's last line, so the loop's i++ reaches the next section.
                i = fim - 1;
            } else if (linhas[i].startsWith("COM")) {
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setComment(sb.toString());
                } else {
                    lastEntry.setComment(linhas[i]);
                }
            } else if (linhas[i].startsWith("FEA")) {
                // Skips the FEATURES line; the table ends at the first line not starting with a
                // blank.
                i++;
                while (i < linhas.length && linhas[i].charAt(0) == ' ') {

                    // A blank at index 5 means no feature key starts here; the row is logged and
                    // skipped. Each table row must be at least 6 characters long for this read.
                    if (linhas[i].charAt(5) == ' ') {
                        log.log(Level.WARNING, "Feature Ignored: {0}", linhas[i]);
                        i++;
                        continue;
                    }
                    int fim;
                    // Same grouping as the fallback in parserFeatures: the feature ends at the
                    // first row that is 5 characters or shorter or not blank at index 5.
                    for (fim = i + 1; fim < linhas.length && linhas[fim].length() > 5 && linhas[fim].charAt(5) == ' '; fim++);
                    String[] linhasAux = Arrays.copyOfRange(linhas, i, fim);
                    Feature fea = parserFeature(linhasAux);
                    lastEntry.getFeatures().add(fea);
                    i = fim;
                }
                // Steps back so the loop's i++ lands on the first line after the table.
                i--;
            } else if (linhas[i].startsWith("CON")) {
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setContig(sb.toString());
                } else {
                    lastEntry.setContig(linhas[i]);
                }
            } else if (linhas[i].startsWith("ORI")) {
                StringBuilder sb = new StringBuilder();
                // Starts after the ORIGIN line and stops with i on the "//" line, which the loop's
                // i++ then skips. Digits and whitespace are removed, so only the bases are kept.
                for (i++; i < linhas.length && !linhas[i].startsWith("//"); i++) {
                    String aux = linhas[i];
                    aux = aux.replaceAll("[\\s0-9]", "");
                    sb.append(aux);
                }
                lastEntry.setOrigin(sb.toString());
            } else if (linhas[i].startsWith("BAS")) {
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setBaseCount(sb.toString());
                } else {
                    lastEntry.setBaseCount(linhas[i]);
                }
                log.warning("The BASE COUNT linetype is obsolete and was removed from the GenBank flatfile format in October 2003.");
            } else if (linhas[i].startsWith("NID")) {
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setNid(sb.toString());
                } else {
                    lastEntry.setNid(linhas[i]);
                }
                log.warning("The NID linetype is obsolete and was removed from the GenBank flatfile format in December 1999.");
            } else if (linhas[i].startsWith("PROJ")) {
                if (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setProject(sb.toString());
                } else {
                    lastEntry.setProject(linhas[i]);
                }
                log.warning("The PROJECT linetype is obsolete and was removed from the GenBank flatfile format after Release 171.0 in April 2009.");
            } else {
                log.log(Level.WARNING, "Section ignored: {0}", linhas[i]);
            }
        }
        return lastEntry;
    }

    /**
     * Fixed-column LOCUS reading used when patLocus does not match. Lines shorter than 79
     * characters are padded with blanks so every substring below stays in range.
     */
    private Locus parseLocusOld(String line) {
        if (line.length() < 79) {
            line = line + "                                                                                ";
        }
        // Zero-based, end-exclusive ranges: name 12..28, length 29..40, strand 44..47, molecule
        // type 47..53, topology 55..63, division 64..67, date 68..79. The length must be digits
        // after trim, or parseInt throws.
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
            // An unparsable date falls back to the current time, so the modification date is
            // always set here.
            date2 = new Date();
        }
        Locus locus = new Locus();
        locus.setName(name.trim());
        locus.setSequenceLength(Integer.parseInt(len));
        locus.setStrand(strand);
        locus.setMoleculeType(mtype.trim());
        // True only when the topology field trims to exactly "linear".
        locus.setLinearSequence("linear".equals(linear.trim()) ? true : false);
        locus.setDivision(division);
        locus.setModificationDate(date2);
        return locus;
    }

    /**
     * Reads the line with patLocus and falls back to the fixed-column reader when the pattern does
     * not match.
     */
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
                if(date == null){
                    date2 = new Date();
                }else{
                    // SimpleDateFormat matches month text without regard to case, so "21-JUN-1999"
                    // parses with the US locale.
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
            // Group 5 is padded to eight characters, so it is trimmed before the comparison.
            locus.setLinearSequence("linear".equals(linear.trim()) ? true : false);
            locus.setDivision(division == null ? "" : division);
            locus.setModificationDate(date2);
            return locus;
        } else {
            return parseLocusOld(line);
        }
    }

    /**
     * The version runs from index 11 up to the first blank after it or the line's end. This fits
     * both "ERSION     X.1 ..." from the section split and, after trim, a full "VERSION" line.
     * Everything from "GI:" to the end is kept as the GI.
     */
    public Version parseVersion(String buffer) {
        Version ver = new Version();
        //melhorar
        String versao = buffer.substring(11).trim().split("\\s+")[0];
        ver.setVersion(versao);
        int posgi = buffer.indexOf("GI:", 11 + versao.length());
        if (posgi > -1) {
            ver.setGi(buffer.substring(posgi));
        }
        return ver;
    }

    /**
     * Reads one reference block line by line: the REFERENCE line gives the order number and the
     * parenthesised text, and each tagged line, together with its continuation lines, fills one
     * field.
     */
    public Reference parseReference(String[] linhas) {
        Reference ref = new Reference();
        for (int i = 0; i < linhas.length; i++) {
            String linha = linhas[i];
            // Every line must be at least 12 characters long, or substring(2, 12) throws;
            // continuation lines give an empty tag and are passed over unless a tagged line above
            // consumed them.
            String tag = linha.substring(2, 12).trim();
            if (linha.startsWith("REFERENCE")) {
                Matcher mat = patReference.matcher(linha);
                if (mat.find()) {
                    String aux = mat.group(1);
                    if (aux != null) {
                        // The "0" prefix makes an empty number read as 0.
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
                    // Without parentheses the text from column 12 is the description: "REFERENCE
                    // 2" gives "2" and a shorter line gives "".
                    if (linha.length() > 12) {
                        ref.setDescription(linha.substring(12));
                    } else {
                        ref.setDescription("");
                    }
                }
            } else if ("AUTHORS".equals(tag) || "TITLE".equals(tag) || "JOURNAL".equals(tag) || "MEDLINE".equals(tag)
                    || "PUBMED".equals(tag) || "CONSRTM".equals(tag) || "REMARK".equals(tag)) {
                // The value starts at column 10, so it keeps the two spaces before the column-12
                // text, then one space. Each continuation line adds its text from column 12 plus a
                // trailing space.
                StringBuilder sb = new StringBuilder(linha.substring(10));
                sb.append(" ");
                while (i + 1 < linhas.length && linhas[i + 1].startsWith("            ")) {
                    i++;
                    sb.append(linhas[i].substring(12));
                    sb.append(" ");
                }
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
                } else if ("CONSRTM".equals(tag)) {
                    ref.setConsrtm(sb.toString());
                }
            }
        }
        return ref;
    }

    /**
     * Line-based parser for one feature: the key comes from the first 21 columns, the location
     * from the rest of the first line and, while parentheses are unbalanced, from following lines,
     * and the remaining lines are qualifiers. Quoted values are joined across lines before each is
     * split at "=".
     */
    public Feature parserFeature(String[] linhas) {
        int ind = 0;
        Feature fea = new Feature();
        // The first line must be at least 21 characters long.
        String tipo = linhas[ind].substring(0, 21).replaceAll("\\s", "");
        fea.setKey(tipo);
        String resto = linhas[ind].substring(21);
        String localiza = null;
        if (resto.contains("(")) {
            StringBuilder sb = new StringBuilder(resto);
            int abriu = 0;
            int fechou = 0;
            //conta qnts parenteses
            for (int i = 0; i < sb.length(); i++) {
                if (sb.charAt(i) == '(') {
                    abriu++;
                } else if (sb.charAt(i) == ')') {
                    fechou++;
                }
            }
            // For "     mRNA            join(3631..3913," and "                     3996..4276)",
            // one "(" and no ")" are counted, so the second line is appended without blanks and
            // the location becomes "join(3631..3913,3996..4276)".
            while (ind + 1 < linhas.length && abriu != fechou) {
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
            // Moves past the last location line, so the qualifier loop starts at the line after
            // it.
            ind++;
            localiza = sb.toString();
        } else {
            localiza = resto;
            ind++;
        }
        // The parsed location is set on fea inside the call; the return value is not needed.
        parserFeatureLocation(fea, localiza);
        for (int i = ind; i < linhas.length; i++) {
            String linha = linhas[i];
            // Tracks open quotes, and while a quote is still open the next line is appended from
            // column 21 after one space.
            if (linha.contains("\"")) {
                StringBuilder sb = new StringBuilder(linha);
                boolean aberto = false;
                int pant = 0;
                do {
                    for (int j = pant; j < sb.length(); j++) {
                        if (sb.charAt(j) == '\"') {
                            aberto = !aberto;
                        }
                    }
                    pant = linha.length();
                    if (aberto && i + 1 < linhas.length) {
                        i++;
                        sb.append(' ').append(linhas[i].substring(21));
                    }
                } while (aberto && i + 1 < linhas.length);
                linha = sb.toString();
            }
            // Keys keep their leading "/" here, e.g. "/gene", unlike in parserFeatures.
            if (!linha.contains("=")) {
                linha = linha + "=ONLY_KEY";
            }
            if (linha.contains("=")) {
                int pos = linha.indexOf("=");
                // Split at the first "=", with all blanks removed from the key.
                String key = linha.substring(0, pos).replaceAll("\\s", "");
                String value = linha.substring(pos + 1);
                if (value != null && value.length() >= 1) {
                    if (value.length() > 0 && value.charAt(value.length() - 1) == '\n') {
                        value = value.substring(0, value.length() - 1);
                    }
                    // Quotes are stripped only when both ends are quotes: "\"dnaN\"" becomes dnaN.
                    if (value.length() > 1 && value.charAt(0) == '\"' && value.charAt(value.length() - 1) == '\"') {
                        value = value.substring(1, value.length() - 1);
                    }
                    // A wrapped translation loses the blanks its line breaks left.
                    if (key.startsWith("/translation")) {
                        value = value.replaceAll("\\s", "");
                    }
                    fea.getQualifiers().add(new FeaturePair(key, value));
                } else {
                    log.log(Level.WARNING, "Feature ignored - {0}", linha);
                }

            } else {
                log.log(Level.WARNING, "Feature ignored - qualifiers not equals sign: {0}", linha);
            }
        }
        return fea;
    }

    /**
     * Returns a location for "complement(a..b)" or a plain "a..b" and null for anything else,
     * which callers take as the sign to use parserFeatureLocation. "complement(10..20)" gives a
     * complemented Locations holding the range 10..20; "5..90" gives a LocationRange from 5 to 90.
     */
    private Location parserFeatureLocationER(String localiza) {
        // fast path: complement(a..b) or a plain a..b range
        Matcher mat = patLocationComp.matcher(localiza);
        // matches() needs the whole text, so "complement(<1..20)" does not match here and, since
        // it holds "(", returns null.
        if (mat != null && mat.matches() && mat.groupCount() == 3) {
            String[] termos = new String[mat.groupCount() - 1];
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
        } else if (!localiza.contains("(") && !localiza.contains(",")) {
            //single range
            mat = patLocation.matcher(localiza);
            if (mat != null && mat.matches() && mat.groupCount() == 2) {
                String[] termos = new String[mat.groupCount()];
                for (int i = 1; i <= mat.groupCount(); i++) {
                    termos[i - 1] = mat.group(i);
                }
                LocationRange loc = new LocationRange();
                loc.setStart(new LocationPoint(Integer.parseInt(termos[0])));
                loc.setEnd(new LocationPoint(Integer.parseInt(termos[1])));
                return loc;
            } else {
                // A text without "(" or "," that is not a plain "a..b", e.g. "<1..200" or "42",
                // returns null.
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Recursive location parser. Inner calls also set fea's location, but each call sets it after
     * its own recursive calls, so the outermost result is the one left on fea.
     * "complement(join(10..20,30..40))" gives a COMPLEMENT Locations holding a JOIN Locations,
     * marked as complement, that holds a NONE Locations with the two ranges.
     */
    private Location parserFeatureLocation(Feature fea, String localiza) {
        String buf = localiza.replaceAll("\\s", "");
        char[] buf2 = buf.toCharArray();
        int abertos = 0;
        List<String> lista = new ArrayList<String>();
        int pinicial = 0;
        // Splits only at commas outside parentheses: "12..20,complement(30..40)" becomes "12..20"
        // and "complement(30..40)".
        for(int i = 0; i < buf2.length; i++){
            if(buf2[i] == '('){
                abertos++;
            }else if(buf2[i] == ')'){
                abertos--;
            }else if(buf2[i] == ',' && abertos == 0){                
                lista.add(buf.substring(pinicial, i));
                pinicial = i+1;
            }
        }
        // The last part is added after the loop, since no comma follows it.
        if(lista.size()>0){
            lista.add(buf.substring(pinicial));
            Locations um = new Locations();
            um.setOperator(Locations.NONE);
            for(String s : lista){
                um.getUnits().add(parserFeatureLocation(fea, s));
            }
            fea.setLocation(um);
            return um;
        }
        // The operator name is the text before the first "(", and its argument runs to the last
        // ")".
        if (buf.contains("(")) {
            Locations um = new Locations();            
            int ini = buf.indexOf("(");
            int fim = buf.lastIndexOf(")");
            String token = buf.substring(0, ini);
            // Operator names are compared ignoring case.
            if ("complement".equalsIgnoreCase(token)) {
                String inter = buf.substring(ini + 1, fim);
                Location interno = parserFeatureLocation(fea, inter);                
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
                // An unknown operator is logged and its argument parsed as if the operator were
                // absent.
                log.log(Level.WARNING, "Token desconhecido em location/features - {0}", token);
                String inter = buf.substring(ini + 1, fim);
                fea.setLocation(parserFeatureLocation(fea, inter));
            }
            return fea.getLocation();
        } else if(buf.contains(",")){
            String[] partes = buf.split(",");
            Locations um = new Locations();
            for(String p : partes){
                um.getUnits().add(parserFeatureLocation(fea, p));
            }
            fea.setLocation(um);            
            return um;
        }else if (buf.contains("..")) {
            // "100..200" gives "100" and "200", each read as a point; in "AB000001.1:100..202" the
            // entry name is removed from the part and set on the range.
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
            // After the split a part holds no "(", "," or "..", so the call takes the single-point
            // branch and the cast holds; both sides of ".." must be present.
            LocationPoint startPoint = (LocationPoint) parserFeatureLocation(fea, partes[0]);
            range.setStart(startPoint);
                LocationPoint endPoint = (LocationPoint) parserFeatureLocation(fea, partes[1]);
           range.setEnd(endPoint);    
            fea.setLocation(range); 
            return range;
        } else {
            //single
            LocationPoint gp = new LocationPoint();
            // An "entry:" prefix is set on the point and removed before the number is read.
            if (buf.contains(":")) {
                int pos = buf.indexOf(":");
                if (pos > 0) {
                    String entry = buf.substring(0, pos);
                    buf = buf.substring(pos + 1);
                    gp.setEntry(entry);
                }
            }
            int pos = 0;
            // buf must be non-empty here. A leading "<" or ">" becomes the prefix, so "<1" gives
            // prefix '<' and min = max = 1.
            if (buf.charAt(pos) == '<' || buf.charAt(pos) == '>') {
                gp.setPrefix(buf.charAt(pos));
                pos++;
            }
            //pegando primeiro numero
            int ini = pos;
            // Digits must follow any prefix, or parseInt throws.
            for (; pos < buf.length() && buf.charAt(pos) >= '0' && buf.charAt(pos) <= '9'; pos++);
            int num = Integer.parseInt(buf.substring(ini, pos));
            int num2 = num;
            if (pos < buf.length()) {
                // A "<" or ">" right after the first number is a prefix when the text holds "." or
                // "^" and a suffix otherwise: "5>" gives suffix '>'.
                if (buf.charAt(pos) == '<' || buf.charAt(pos) == '>') {
                    if (buf.contains(".") || buf.contains("^")) {
                        gp.setPrefix(buf.charAt(pos));
                    } else {
                        gp.setSufix(buf.charAt(pos));
                    }
                    pos++;
                }
                // "102.110" sets symbol '.' with min 102 and max 110, and "123^124" sets '^' with
                // min 123 and max 124. The symbol must be followed by at least one character.
                if (pos < buf.length() && (buf.charAt(pos) == '.' || buf.charAt(pos) == '^')) {
                    gp.setSymbol(buf.charAt(pos));
                    pos++;
                    if (buf.charAt(pos) == '<' || buf.charAt(pos) == '>') {
                        gp.setSufix(buf.charAt(pos));
                        pos++;
                    }
                    ini = pos;
                    for (; pos < buf.length() && buf.charAt(pos) >= '0' && buf.charAt(pos) <= '9'; pos++);
                    num2 = Integer.parseInt(buf.substring(ini, pos));
                    if (pos < buf.length() && (buf.charAt(pos) == '<' || buf.charAt(pos) == '>')) {
                        gp.setSufix(buf.charAt(pos));
                        pos++;
                    }
                }
            }
            // A single position has min equal to max.
            gp.setMin(num);
            gp.setMax(num2);
            fea.setLocation(gp);
            return gp;
        }

    }
}
