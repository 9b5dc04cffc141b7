/*
 * Turns GenBank flat-file text into an Entry that holds the locus, header fields, references,
 * features and sequence. The processFile methods read the header, the feature table and the ORIGIN
 * lines in turn. They hand header text to process(String) and feature text to parserFeatures on
 * background threads, then join those threads before returning, so every writer to lastEntry has
 * finished when the Entry comes back. process(String) cuts text into sections at capital letters
 * in column 1 and dispatches on the letters after the dropped one, while process(String[]) walks
 * the same sections line by line. Feature locations get a quick regular-expression parse first
 * and, when that gives null, a recursive parse of join, order and complement. The parser's state
 * lives in lastEntry and entries, which the worker threads share and which reset replaces at the
 * start of each processFile call.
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
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An instance keeps the entry under construction between calls. Two calls running at once on one
 * instance would both write into the same lastEntry, since the worker threads read it through
 * their parser field.
 */
public class GenBankParser {

    private static final Logger log = Logger.getLogger(GenBankParser.class.getName());
    /**
     * The entry being filled. process(String) swaps in a new Entry when a LOCUS section arrives
     * and the current one already has a locus, and the worker threads of that call write into
     * whatever object this field holds when they run.
     */
    private Entry lastEntry = null;
    /**
     * Filled only by process(String), one element per LOCUS section, in the order the sections
     * appear. process(String[]) and the sequence readers only fill lastEntry.
     */
    private List<Entry> entries;
    public static final int releaseCompliant = 193;
    /**
     * The section keywords in record order, ending with the record terminator.
     */
    public static final String[] fieldsEntry = {
        "LOCUS", "DEFINITION", "ACCESSION", "VERSION", "DBLINK", "KEYWORDS",
        "SEGMENT", "SOURCE", "REFERENCE", "COMMENT", "FEATURES", "CONTIG",
        "ORIGIN", "//"
    };
    /**
     * Locale.US makes English month abbreviations parse whatever the default locale is. Each
     * parser has its own instance, as SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat sdfLocus = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    /**
     * Groups: 1 name, 2 length in bp, 3 strand prefix (three blanks or ss-, ds-, ms-), 4 molecule
     * type, 5 an eight-character topology field such as "linear" padded with blanks, 6 a
     * three-letter division, 7 the date. find is used, so the line may carry more text after the
     * date; a line that does not match goes to the fixed-column parse.
     */
    private static final Pattern patLocus = Pattern.compile("^LOCUS +([a-z|A-Z|0-9|_]+) +([0-9]+) bp ( {3}|ss\\-|ds\\-|ms\\-)([a-z|A-Z|-|\\s]+) ([a-z| ]{8}) ([A-Z| ]{3}) ([0-9]+-[A-Z]+-[0-9]+)");
    private static final Pattern patVersion = Pattern.compile("([a-zA-Z]\\d{5}\\.\\d*|[a-zA-Z]{2}[\\_|]\\d{6}\\.\\d*)|(GI:\\d*)", Pattern.MULTILINE);
    /**
     * For "SEGMENT     2 of 6", group 1 is "2" and group 2 is "6".
     */
    private static final Pattern patSegment = Pattern.compile("SEGMENT\\s*(\\d*)\\sof\\s(\\d*)");
    /**
     * For "REFERENCE   1  (bases 1 to 5028)", group 1 is "1" and group 2 is "bases 1 to 5028".
     */
    private static final Pattern patReference = Pattern.compile("REFERENCE\\s*(\\d*)\\s*\\(([^\\)]*)\\)");

    /**
     * Matches a feature key line: five blanks, then a key such as "gene" at index 5, plus the
     * blanks up to the location. Qualifier and continuation lines have a blank at index 5, so they
     * do not match. Splitting on it leaves, for each key, the text from its location up to the
     * next key line.
     */
    private static final Pattern patFeatureKey = Pattern.compile("^\\s{5}(\\S+)\\s+", Pattern.MULTILINE);
    /**
     * Matches the 21 blanks and slash that open a qualifier line, so a split removes the slash and
     * keeps "gene=..." pieces.
     */
    private static final Pattern patQualifierLine = Pattern.compile("^\\s{21}\\/", Pattern.MULTILINE);
    /**
     * Section starts are capital letters in column 1; indented continuation lines and "//" lines
     * stay inside the section before them.
     */
    private static final Pattern patSecoes = Pattern.compile("^[A-Z]", Pattern.MULTILINE);
    /**
     * Used with matches(), so the whole text must be "a..b"; "3631..3913" gives 3631 and 3913.
     */
    private static final Pattern patLocation = Pattern.compile("(\\d+)\\.\\.(\\d+)");
    /**
     * Also used with matches(): "complement(3300..4037)" gives groups "complement", "3300" and
     * "4037".
     */
    private static final Pattern patLocationComp = Pattern.compile("(complement)\\((\\d+)\\.\\.(\\d+)\\)");
    /**
     * Digits and blanks fall between matches, so appending every match joins the bases and drops
     * the position numbers and grouping blanks.
     */
    private static final Pattern patOrigin = Pattern.compile("([a-zA-z\\_]+)", Pattern.MULTILINE);
    /**
     * Sequence lines carry a nine-column, right-aligned position number and a blank, so the bases
     * begin at index 10, e.g. "        1 gatcctccat" gives "gatcctccat". It is static and not
     * final, so a change affects every parser in the process.
     */
    public static int SEQUENCE_COLUMN = 10;

    public GenBankParser() {
        lastEntry = new Entry();
        entries = new ArrayList<Entry>();
    }

    /**
     * New objects replace the old ones, so a list obtained earlier from getEntries keeps its
     * contents.
     */
    public void reset() {
        lastEntry = new Entry();
        entries = new ArrayList<Entry>();
    }

    /**
     * The reader's pre-feature text is read once. It goes to the reference worker when it starts
     * with "REFER" and to the preface worker otherwise, and the preface worker runs
     * process(String), which may start and join its own workers. The feature strings, base count
     * and sequence lines follow in that order.
     */
    public Entry processFile(GenBankReader reader) throws IOException {
        reset();
        // entry is the fresh lastEntry made by reset; a fresh entry has no locus, so a LOCUS
        // section read by the preface worker fills this object instead of replacing it.
        Entry entry = lastEntry;
        String linha = null;

        // Both workers poll their queues every 10 ms until terminado is called and the queue is
        // empty, so they can start before any text is queued.
        ThreadReference threadReference = new ThreadReference(this);
        ThreadPreface threadPreface = new ThreadPreface(this);
        threadReference.setPriority(6);
        threadPreface.setPriority(6);
        threadReference.start();
        threadPreface.start();

        if ((linha = reader.readBeforeFeatureSection()) != null) {
            if (linha.startsWith("REFER")) {
                threadReference.add(linha);
            } else {
                threadPreface.add(linha);
            }
        }
        // terminado lets each worker drain what is already queued and then leave its loop.
        threadReference.terminado();
        threadPreface.terminado();

        ThreadFeature threadFeature = new ThreadFeature(this);
        threadFeature.start();
        // Each string from the reader is one queue item; parserFeatures needs each item to start
        // at a feature key line or before the first one, so a feature is never cut in two.
        while ((linha = reader.readNextFeaturesSection()) != null) {
            threadFeature.add(linha);
        }
        threadFeature.terminado();

        String baseCount = reader.readBaseCount();
        if (baseCount != null) {
            entry.setBaseCount(baseCount);
        }


        // The sequence lines are joined on a ThreadOrigin in list mode while this thread works on
        // the feature queue.
        List<String> origin = reader.readOrigin();
        ThreadOrigin threadOrigin = null;
        if (origin != null) {
            threadOrigin = new ThreadOrigin(this, origin);
            threadOrigin.start();
        }

        // While the worker is alive, this thread also takes items from the same queue. remove(0)
        // on the synchronized list hands each item to one caller only, and getFeatures gives null
        // once the queue is empty. Features from different items can therefore reach the entry in
        // either order, but the synchronized block in parserFeatures keeps each item's features
        // together.
        if (threadFeature != null && threadFeature.isAlive()) {
            String aux = threadFeature.getFeatures();
            while (aux != null) {
                parserFeatures(aux);
                aux = threadFeature.getFeatures();
            }
            if (threadFeature != null && threadFeature.isAlive()) {
                try {
                    // Interruption while waiting is ignored; the method goes on to the next join.
                    threadFeature.join();
                } catch (InterruptedException ex) {
                }
            }
        }

        // These joins make sure that no worker still writes into entry once it is returned.
        if (threadPreface.isAlive()) {
            try {
                threadPreface.join();
            } catch (InterruptedException ex) {
            }
        }

        if (threadReference.isAlive()) {
            try {
                threadReference.join();
            } catch (InterruptedException ex) {
            }
        }

        if (threadOrigin != null && threadOrigin.isAlive()) {
            try {
                threadOrigin.join();
            } catch (InterruptedException ex) {
            }
        }


        return entry;
    }

    /**
     * Returns lastEntry, filled by the header thread, the feature worker and this thread's
     * sequence loop.
     */
    public Entry processFile(File file) throws IOException {
        // Any exception below, including interruption, reaches the caller as an IOException.
        // A fresh lastEntry has no locus, so the header worker fills it instead of replacing it.
        reset();
        BufferedReader in = null;

        try {
            in = new BufferedReader(new FileReader(file), 32768);
            String linha = null;
            StringBuilder buf = new StringBuilder();
            // The FEATURES line itself is consumed here and kept out of buf, so the header thread
            // sees no features section.
            while ((linha = in.readLine()) != null && !linha.startsWith("FEATURES")) {
                buf.append(linha);
                buf.append("\n");
            }
            // The header is parsed by process(String) on its own thread while this thread goes on
            // reading the feature table.
            ThreadSection threadSection = new ThreadSection(buf.toString(), this);
            threadSection.start();

            ThreadFeature threadFeature = new ThreadFeature(this);
            // Priority is only a scheduling hint; results do not depend on it.
            threadFeature.setPriority(Thread.MAX_PRIORITY);
            threadFeature.start();
            // chunk collects feature lines for one queue item; conta counts the key lines already
            // in it.
            StringBuilder chunk = new StringBuilder();
            int conta = 0;
            while ((linha = in.readLine()) != null) {
                // The last partial chunk is queued here, at the first line that is not indented:
                // ORIGIN or, in a record without ORIGIN, BASE COUNT, CONTIG or "//".
                if (!linha.startsWith(" ")) {
                    threadFeature.add(chunk.toString());
                    chunk = new StringBuilder();
                    // A line such as BASE COUNT or CONTIG holds no features or sequence, so the
                    // lines up to ORIGIN or "//" are passed over.
                    while (linha != null && !linha.startsWith("ORIG") && !linha.startsWith("//")) {
                        linha = in.readLine();
                    }
                    break;
                } else {
                    // A key line has a blank in column 1 and a non-blank at index 6, the key's
                    // second letter; qualifier and location continuation lines have blanks there,
                    // and a key of one letter is not counted. With the test conta > 100, the chunk
                    // is flushed just before the 102nd key line, so each queued chunk holds 101
                    // features and starts at a key line. For 250 features the items hold features
                    // 1-101 and 102-202, and the remaining 48 go out at the first unindented line.
                    if (linha.length() > 6 && linha.charAt(0) == ' ' && linha.charAt(6) != ' ') {
                        if (conta > 100) {
                            conta = 0;
                            threadFeature.add(chunk.toString());
                            chunk = new StringBuilder();
                        }
                        conta++;
                    }
                    chunk.append(linha);
                    chunk.append("\n");
                }
            }
            // The worker drains the chunks already queued and then stops.
            threadFeature.terminado();
            // The capacity is an estimate from the file size, made to spare the builder from
            // growing while the sequence is appended.
            buf = new StringBuilder((int) (file.length() * 0.8));
            // After a "//" the record has no sequence lines, and nothing more is read.
            while (linha != null && !linha.startsWith("//") && (linha = in.readLine()) != null && !linha.startsWith("//")) {
                // A sequence line shorter than SEQUENCE_COLUMN makes substring throw, and the
                // catch below reports it as an IOException.
                Matcher mat = patOrigin.matcher(linha.substring(SEQUENCE_COLUMN));
                while (mat != null && mat.find()) {
                    buf.append(mat.group(1));
                }
            }
            // The sequence is set directly, before the joins, while the feature worker may still
            // be adding features to the same entry.
            lastEntry.setOrigin(buf.toString());
            // Both joins run before the return, so the header and feature threads have finished
            // writing into lastEntry.
            if (threadFeature.isAlive()) {
                threadFeature.join();
            }
            if (threadSection.isAlive()) {
                threadSection.join();
            }
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return lastEntry;
    }

    /**
     * Runs process(String) over one block of header text on its own thread.
     */
    class ThreadSection extends Thread {

        String text;
        GenBankParser parser;

        public ThreadSection(String s, GenBankParser g) {
            this.text = s;
            this.parser = g;
        }

        public void run() {
            parser.process(text);
        }
    }

    /**
     * Queue worker for header strings handed over by processFile(GenBankReader): add queues,
     * terminado ends the intake, and run handles each string with process(String).
     */
    class ThreadPreface extends Thread {

        boolean done = false;
        GenBankParser parser;
        /**
         * A synchronized list, so add from the reading thread and remove(0) from this worker are
         * each atomic.
         */
        List<String> tags = Collections.synchronizedList(new LinkedList<String>());

        public ThreadPreface(GenBankParser g) {
            this.parser = g;
        }

        public void add(String s) {
            tags.add(s);
        }

        /**
         * Signals that no more strings will come; run still empties the queue before it ends.
         */
        public synchronized void terminado() {
            this.done = true;
        }

        public synchronized boolean isTerminado() {
            return done;
        }

        /**
         * remove(0) on an empty list throws IndexOutOfBoundsException, which is caught, so null
         * means the queue was empty at that moment.
         */
        public String getTags() {
            try {
                return tags.remove(0);
            } catch (Exception e) {
                return null;
            }
        }

        public void run() {
            String f;
            // Keeps running while more input may come or items remain, so items queued before
            // terminado are still handled.
            while (!done || tags.size() > 0) {
                f = null;
                try {
                    f = getTags();
                } catch (Exception e) {
                    f = null;
                }
                if (f != null) {
                    parser.process(f);
                } else {
                    try {
                        // An empty poll waits 10 ms, so an idle worker does not spin on the list.
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }
    }

    /**
     * Same queue protocol as the preface worker, but each item goes to parserFeatures. In
     * processFile(GenBankReader) the calling thread also takes items through getFeatures.
     */
    class ThreadFeature extends Thread {

        boolean done = false;
        GenBankParser parser;
        List<String> features = Collections.synchronizedList(new LinkedList<String>());

        public ThreadFeature(GenBankParser g) {
            this.parser = g;
        }

        public void add(String s) {
            features.add(s);
        }

        public synchronized void terminado() {
            this.done = true;
        }

        public synchronized boolean isTerminado() {
            return done;
        }

        public String getFeatures() {
            try {
                return features.remove(0);
            } catch (Exception e) {
                return null;
            }
        }

        public void run() {
            String f;
            while (!done || features.size() > 0) {
                f = null;
                try {
                    f = getFeatures();
                } catch (Exception e) {
                    f = null;
                }
                if (f != null) {
                    parser.parserFeatures(f);
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }
    }

    /**
     * Same queue protocol; each item is one reference block that is split into lines and parsed
     * with parseReference. A single worker takes the items in turn, so references are added in the
     * order they were queued.
     */
    class ThreadReference extends Thread {

        boolean done = false;
        GenBankParser parser;
        List<String> references = Collections.synchronizedList(new LinkedList<String>());

        public ThreadReference(GenBankParser g) {
            this.parser = g;
        }

        public void add(String s) {
            references.add(s);
        }

        public synchronized void terminado() {
            this.done = true;
        }

        public synchronized boolean isTerminado() {
            return done;
        }

        public String getReference() {
            try {
                return references.remove(0);
            } catch (Exception e) {
                return null;
            }
        }

        public void run() {
            String f;
            while (!done || references.size() > 0) {
                f = null;
                try {
                    f = getReference();
                } catch (Exception e) {
                    f = null;
                }
                if (f != null) {
                    String[] ref = f.split("\n");
                    // Text from process(String) has lost its leading 'R', so "EFERENCE   1 ..."
                    // becomes "REFERENCE   1 ..." again and parseReference can read the number and
                    // description. Text from processFile(GenBankReader) already starts with
                    // "REFER" and is left alone.
                    if (ref[0].length() > 0 && ref[0].charAt(0) == 'E') {
                        ref[0] = "R" + ref[0];
                    }
                    Reference refer = parseReference(ref);
                    // Writes into whatever entry the parser holds when the block is parsed;
                    // process(String) joins this worker before it swaps in the next record's
                    // entry.
                    this.parser.lastEntry.addReference(refer);
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }
    }

    /**
     * Joins sequence text into the entry's origin on its own thread. Mode 1 takes one ORIGIN
     * section string from process(String); mode 2 takes the sequence lines from a reader.
     */
    class ThreadOrigin extends Thread {

        boolean done = false;
        GenBankParser parser;
        String buffer;
        int mode = 1;
        List<String> lista = null;

        public ThreadOrigin(GenBankParser g, String buf) {
            this.parser = g;
            this.buffer = buf;
            mode = 1;
        }

        public ThreadOrigin(GenBankParser g, List<String> buf) {
            this.parser = g;
            mode = 2;
            lista = buf;
        }

        public synchronized void terminado() {
            this.done = true;
        }

        public synchronized boolean isTerminado() {
            return done;
        }

        public void run() {
            if (mode == 1) {
                // A section from process(String) starts with "RIGIN" because its first letter was
                // dropped; the header line up to the first newline is removed. indexOf gives -1
                // when there is no newline, so proxLinha is 0 and the whole text stays.
                if (this.buffer.startsWith("ORIGIN") || this.buffer.startsWith("RIGIN")) {
                    int proxLinha = this.buffer.indexOf("\n") + 1;
                    if (proxLinha < 0) {
                        parser.lastEntry.setOrigin("");
                        return;
                    }
                    this.buffer = this.buffer.substring(proxLinha);
                }
                // Text shorter than the position column holds no bases, so the origin is set empty
                // and the thread ends without calling terminado.
                if (this.buffer.length() < SEQUENCE_COLUMN) {
                    parser.lastEntry.setOrigin("");
                    return;
                }
                // Only the first line's position number is cut off by the substring; the numbers
                // on later lines are digits, which patOrigin does not match, so they drop out as
                // well.
                Matcher mat = patOrigin.matcher(this.buffer.substring(SEQUENCE_COLUMN));
                StringBuilder sb = new StringBuilder();
                while (mat != null && mat.find()) {
                    sb.append(mat.group(1));
                }
                parser.lastEntry.setOrigin(sb.toString());
                this.terminado();
            } else {
                StringBuilder sb = new StringBuilder();
                for (String lin : this.lista) {
                    // Each line is cut at SEQUENCE_COLUMN. A line shorter than that throws inside
                    // this thread, which then ends without setting the origin.
                    Matcher mat = patOrigin.matcher(lin.substring(SEQUENCE_COLUMN));
                    while (mat != null && mat.find()) {
                        sb.append(mat.group(1));
                    }
                }
                parser.lastEntry.setOrigin(sb.toString());
                this.terminado();
            }
        }
    }

    /**
     * Does the same three steps as processFile(File) but in order on the calling thread: header
     * through process(String), the feature lines as one parserFeatures call, then the sequence. No
     * reset is done, so a parser that already holds an entry with a locus gets a new Entry from
     * process(String) for this file.
     */
    public Entry processFile2(File file) throws IOException {
        BufferedReader in = null;

        try {
            in = new BufferedReader(new FileReader(file), 32768);
            String linha = null;
            // The capacities of 0.3, 0.5 and 0.8 times the file size are estimates for the header,
            // the feature table and the sequence.
            StringBuilder buf = new StringBuilder((int) (file.length() * 0.3));
            // The "FEATURES" line is consumed and dropped, like any line starting with "FEA".
            while ((linha = in.readLine()) != null && !linha.startsWith("FEA")) {
                buf.append(linha);
                buf.append("\n");
            }
            process(buf.toString());
            buf = new StringBuilder((int) (file.length() * 0.5));
            // The feature table is every indented line after FEATURES; the first unindented line
            // ends it and stays in linha for the skip loop below.
            while ((linha = in.readLine()) != null && linha.startsWith(" ")) {
                buf.append(linha);
                buf.append("\n");
            }
            // A line such as BASE COUNT or CONTIG holds no features or sequence, so the
            // lines up to ORIGIN or "//" are passed over.
            while (linha != null && !linha.startsWith("ORIG") && !linha.startsWith("//")) {
                linha = in.readLine();
            }
            // The whole table is one string, so parserFeatures handles every feature in one call.
            parserFeatures(buf.toString());
            buf = new StringBuilder((int) (file.length() * 0.8));
            // After a "//" the record has no sequence lines, and nothing more is read.
            while (linha != null && !linha.startsWith("//") && (linha = in.readLine()) != null && !linha.startsWith("//")) {
                Matcher mat = patOrigin.matcher(linha.substring(SEQUENCE_COLUMN));
                while (mat != null && mat.find()) {
                    buf.append(mat.group(1));
                }
            }
            lastEntry.setOrigin(buf.toString());
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return lastEntry;
    }

    public Entry processFile(String file) throws IOException {
        return processFile(new File(file));
    }

    /**
     * Returns null for null input, otherwise lastEntry after every worker this call started has
     * been joined. Each element of the split is one section without its first letter, and its next
     * three letters choose the branch.
     */
    public Entry process(String buffer) {
        if (buffer == null) {
            return null;
        }
        // splitting on the leading capital drops the first letter of each section name
        String[] secoes = patSecoes.split(buffer);

        // The workers are local to this call and made only when their first section appears; the
        // record loop below ends them before a new record's entry is made.
        ThreadFeature threadFeature = null;
        ThreadReference threadReference = null;
        ThreadOrigin threadOrigin = null;

        // The prefixes are the section names without their first letter: "OCU" is LOCUS, "EFI"
        // DEFINITION, "CCE" ACCESSION, "ERS" VERSION, "BLI" DBLINK, "EYW" KEYWORDS, "EGM" SEGMENT,
        // "OUR" SOURCE, "EFE" REFERENCE, "OMM" COMMENT, "EAT" FEATURES, "ONT" CONTIG, "RIG"
        // ORIGIN, "ASE" BASE COUNT, "ID" NID and "ROJ" PROJECT.
        for (String buf : secoes) {
            // Text that starts with a capital gives an empty first element from the split, which
            // is skipped here.
            if (buf.trim().length() < 1) {
                continue;
            }
            if (buf.startsWith("OCU")) {
                // A second LOCUS starts a new record: the workers of the previous record are told
                // to finish and joined first, so their writes land in the old entry before
                // lastEntry is replaced.
                if (lastEntry.getLocus() != null) {
                    if (threadOrigin != null && threadOrigin.isAlive()) {
                        threadOrigin.terminado();
                        try {
                            threadOrigin.join();
                        } catch (InterruptedException ex) {
                        }
                    }

                    if (threadFeature != null && threadFeature.isAlive()) {
                        threadFeature.terminado();
                        try {
                            threadFeature.join();
                        } catch (InterruptedException ex) {
                        }
                    }

                    if (threadReference != null && threadReference.isAlive()) {
                        threadReference.terminado();
                        try {
                            threadReference.join();
                        } catch (InterruptedException ex) {
                        }
                    }
                    threadFeature = null;
                    threadReference = null;
                    threadOrigin = null;
                    lastEntry = new Entry();
                }
                // The 'L' is put back so patLocus, which is anchored on "LOCUS", can match.
                lastEntry.setLocus(parseLocus(String.format("L%s", buf)));
                entries.add(lastEntry);
            }
 else if (buf.startsWith("EFI")) {
                // Without its first letter the section's values start at index 11, the same column
                // as index 12 of the full line; "EFINITION" plus two blanks is 11 characters. Line
                // breaks are removed without adding a blank, and the 12-blank indent of a
                // continuation line stays in the text.
                lastEntry.setDefinition(buf.substring(11).replaceAll("\n", "").replaceAll("\r", ""));
            }
 else if (buf.startsWith("CCE")) {
                // Each newline, carriage return or 12-blank indent becomes one blank, and each
                // pair of blanks then becomes one. "U49845\n            X12345" turns into "U49845
                // X12345" and then "U49845 X12345".
                lastEntry.setAccession(buf.substring(11).replaceAll("            |\n|\r", " ").replaceAll("  ", " "));
            }
 else if (buf.startsWith("ERS")) {
                lastEntry.setVersion(parseVersion(buf));
            }
 else if (buf.startsWith("BLI")) {
                // DBLINK, KEYWORDS, COMMENT and CONTIG keep their raw text from the value column,
                // newlines and continuation indents included.
                lastEntry.setDbLink(buf.substring(11));
            }
            else if (buf.startsWith("EYW")) {
                lastEntry.setKeywords(buf.substring(11));
            }
 else if (buf.startsWith("EGM")) {
                // The 'S' is put back so patSegment matches; "EGMENT     2 of 6" yields segment
                // number 2. The "0" prefix makes an empty digit group parse as 0.
                Matcher mat = patSegment.matcher(String.format("S%s", buf));
                if (mat != null && mat.find() && mat.groupCount() >= 1) {
                    String aux = mat.group(1);
                    if (aux != null) {
                        int number = Integer.parseInt("0" + aux.trim());
                        lastEntry.setSegmentNumber(number);
                    } else {
                        lastEntry.setSegmentNumber(0);
                    }
                }
                lastEntry.setSegmentText(buf.substring(11));
            }
 else if (buf.startsWith("OUR")) {
                Source sou = new Source();
                // aux starts at the source value, and its first line is the source name.
                // "ORGANISM" plus two blanks is 10 characters, so ini2 + 10 is where the organism
                // starts. Later lines are the taxonomy, joined with one space. With no line
                // break after ORGANISM, the whole text is stored as the organism.
                String aux = buf.substring(11);
                int fim1 = aux.indexOf("\n");
                if (fim1 > -1) {
                    sou.setSource(aux.substring(0, fim1));
                    int ini2 = aux.indexOf("ORGANISM");
                    if (ini2 > -1) {
                        fim1 = aux.indexOf("\n", ini2 + 10);
                        if (fim1 > -1) {
                            sou.setOrganism(aux.substring(ini2 + 10, fim1));
                            sou.setTaxonomic(aux.substring(fim1).trim().replaceAll("\\s*\n\\s*", " "));
                        } else {
                            sou.setOrganism(aux);
                        }
                    }
                } else {
                    // With no line break the section is a single line, so it is all source and no
                    // organism is set.
                    sou.setSource(aux);
                }
                lastEntry.setSource(sou);
            }
 else if (buf.startsWith("EFE")) {
                // One reference worker serves the whole record; each REFERENCE section is queued
                // as one item.
                if (threadReference == null) {
                    threadReference = new ThreadReference(this);
                    threadReference.setPriority(6);
                    threadReference.start();
                }
                threadReference.add(buf);
            }
 else if (buf.startsWith("OMM")) {
                lastEntry.setComment(buf.substring(11));
            }
 else if (buf.startsWith("EAT")) {
                // The reference worker is told to finish and drains its queue; the feature section
                // is queued whole. Its "EATURES ... Location/Qualifiers" header falls before the
                // first key line, so parserFeatures drops it.
                if (threadReference != null && threadReference.isAlive()) {
                    threadReference.terminado();
                }
                if (threadFeature == null) {
                    threadFeature = new ThreadFeature(this);
                    threadFeature.setPriority(6);
                    threadFeature.start();
                }
                threadFeature.add(buf);
            }
 else if (buf.startsWith("ONT")) {
                lastEntry.setContig(buf.substring(11));
            }
 else if (buf.startsWith("RIG")) {
                // The feature worker is told to finish, and the sequence is joined on a
                // ThreadOrigin in string mode.
                if (threadFeature != null && threadFeature.isAlive()) {
                    threadFeature.terminado();
                }
                threadOrigin = new ThreadOrigin(this, buf);
                threadOrigin.start();
            }
 else if (buf.startsWith("ASE")) {
                // These obsolete sections are stored as split, still missing their first letter,
                // and a warning is logged.
                lastEntry.setBaseCount(buf);
                log.warning("The BASE COUNT linetype is obsolete and was removed from the GenBank flatfile format in October 2003.");
            } else if (buf.startsWith("ID")) {
                lastEntry.setNid(buf);
                log.warning("The NID linetype is obsolete and was removed from the GenBank flatfile format in December 1999.");
            } else if (buf.startsWith("ROJ")) {
                lastEntry.setProject(buf);
                log.warning("The PROJECT linetype is obsolete and was removed from the GenBank flatfile format after Release 171.0 in April 2009.");
            }
            else {
                // Any other section is logged and skipped.
                log.log(Level.WARNING, "Section ignored: {0}", buf);
            }
        }

        // After the last section every worker still open is told to finish and joined, so
        // lastEntry has all its references, features and sequence before it is returned. Earlier
        // records of the same text are reached through getEntries.
        if (threadReference != null) {
            threadReference.terminado();
            try {
                if (threadReference.isAlive()) {
                    threadReference.join();
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(GenBankParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (threadFeature != null) {
            threadFeature.terminado();
            try {
                if (threadFeature.isAlive()) {
                    threadFeature.join();
                }

                if (threadOrigin != null && threadOrigin.isAlive()) {
                    threadOrigin.join();
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(GenBankParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (threadOrigin != null && threadOrigin.isAlive()) {
            try {
                threadOrigin.join();
            } catch (InterruptedException ex) {
                Logger.getLogger(GenBankParser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return lastEntry;
    }

    /**
     * A null text sets an empty origin. Otherwise the header line is dropped when present, and the
     * letters of the rest are joined: "ORIGIN\n        1 gatcctccat atacaacggt\n" gives
     * "gatcctccatatacaacggt".
     */
    public Entry parseOrigin(String buf) {
        if (buf == null) {
            lastEntry.setOrigin("");
            return lastEntry;
        }
        if (buf.startsWith("ORIGIN") || buf.startsWith("RIGIN")) {
            int proxLinha = buf.indexOf("\n") + 1;
            if (proxLinha < 0) {
                return null;
            }
            buf = buf.substring(proxLinha);
        }
        StringBuilder buffs = new StringBuilder(buf.length());
        Matcher mat = patOrigin.matcher(buf);
        while (mat != null && mat.find()) {
            buffs.append(mat.group(1));
        }
        lastEntry.setOrigin(buffs.toString());
        return lastEntry;
    }

    /**
     * Appends the bases of one line to the caller's builder and skips position numbers and blanks;
     * "       61 ttgcaaacct" adds "ttgcaaacct".
     */
    public void parseOriginAppendBuffer(String linha, StringBuilder buf) {
        Matcher mat = patOrigin.matcher(linha);
        while (mat != null && mat.find()) {
            buf.append(mat.group(1));
        }
    }

    /**
     * Prints the current date in the dd-MMM-yyyy US format, then parses the sample date with the
     * same format and prints it; a parse failure is logged and the current date printed instead.
     */
    public static void main(String[] args) {
        String s = "07-MAY-2009";
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        Date data = new Date();
        System.out.println(sdf.format(data));

        try {
            data = sdf.parse(s);
        } catch (ParseException ex) {
            Logger.getLogger(GenBankParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println(data);
        String buffer = "FEATURES             Location/Qualifiers \n"
                + "     mRNA            join(3631..3913,3996..4276,4486..4605,4706..5095,                     5174..5326,5439..5899)                     /gene=\"T25K16.1\"                     /product=\"No apical meristem (NAM) protein family\"     source          1..5513887\n"
                + "                     /organism=\"Herbaspirillum seropedicae SmR1\"\n"
                + "     gene            2012..3118\n"
                + "                     /gene=\"dnaN\"\n"
                + "                     /locus_tag=\"Hsero_0002\"\n"
                + "                     /db_xref=\"GeneID:9400603\"\n"
                + "                     /function=\"Phosphatidylserine/phosphatidylglycerophosphate                     / cardiolipin synthases and related enzymes\"                     /note=\"Family membership\"     CDS             2012..3118\n"
                + "                     /gene=\"dnaN\"\n"
                + "                     /product=\"response regulator for cobalt/zinc/cadmium\n"
                + "                     resistance transcription regulator protein     gene            1..1398\n"
                + "                     /gene=\"dnaA\"\n"
                + "     CDS             1..1398\n"
                + "                     /db_xref=\"GeneID:9405406\"\n"
                + "                     /translation=\"MENFWQACSQKLEQELTPQQYSAWIKPLVPLDYEDGLLRVAAPN\n"
                + "                     RFKLDWVKTQFANRITALACEYWDAPTEVQFVLDPRGNQGRRPAAAAAAGNGASGLGL\n"
                + "                     YSKKRPANIARPRQIAMYLAKELTQKSLPEIGDLFGGRDHTTVLHAVRKIAADRAKSP\n"
                + "                     ECNHELHVLEQTLKG\n"
                + "     gene            3255..5753\n"
                + "                     /locus_tag=\"Hsero_0003\"\n"
                + "                     CDS             3255..5753\n"
                + "                     /gene=\"gyrB\" ";
    }

    /**
     * Takes feature-table text that holds whole features and adds them to lastEntry. The text is
     * split at key lines, so conteudo[k] is the body of the k-th key, and each body is split at 21
     * blanks and a slash into the location text and one piece per qualifier.
     */
    public Entry parserFeatures(String buf) {
        // Becomes false as soon as one key line is found, so the line-by-line path below runs only
        // when the text holds no key line.
        boolean processoAntigo = true;
        String[] conteudo = patFeatureKey.split(buf);
        Matcher mat = patFeatureKey.matcher(buf);

        // conteudo[0] is the text before the first key, such as the FEATURES header line, so
        // bodies start at index 1.
        int ind = 1;
        List<Feature> auxFeatures = new LinkedList<Feature>();
        int posmat = 0;
        // find(posmat) resets the matcher and searches from the end of the previous key, pairing
        // each key with the next body.
        while (mat != null && mat.find(posmat)) {
            posmat = mat.end();
            String feakey = mat.group(1);
            Feature fea = new Feature();
            fea.setKey(feakey);
            // The slash is removed with the split, so a piece reads "gene=\"dnaN\"". For
            // "2012..3118\n                     /gene=\"dnaN\"\n" the pieces are "2012..3118\n"
            // and "gene=\"dnaN\"\n".
            String[] qualisText = conteudo[ind].split("\\s{21}\\/");
            if (qualisText.length > 0) {
                // All whitespace goes, so a location wrapped over lines such as
                // "join(3631..3913,\n   3996..4276)" becomes one string.
                String loca = qualisText[0].replaceAll("\\s+", "");
                Location loc = null;
                // The quick parse handles a plain range or complement of one range; any other form
                // gives null and goes to the recursive parse.
                loc = parserFeatureLocationER(loca);
                if (loc == null) {
                    loc = parserFeatureLocation(fea, loca);
                }
                fea.setLocation(loc);
                processoAntigo = false;
                for (int j = 1; j < qualisText.length; j++) {
                    String linha = qualisText[j].replaceAll("\n|\r", "");
                    // A qualifier with no value, such as "/pseudo", is stored with the value
                    // "ONLY_KEY".
                    if (!linha.contains("=")) {
                        String key = linha.replaceAll("\\s", "");
                        fea.getQualifiers().add(new FeaturePair(key, "ONLY_KEY"));
                    } else {

                        // The key ends at the first '=', so in note="a=b" the value keeps its own
                        // '='.
                        int pos = linha.indexOf("=");
                        String key = linha.substring(0, pos).replaceAll("\\s", "");
                        String value = linha.substring(pos + 1);

                        // A wrapped translation loses all blanks. In other values, runs of 2 to 22
                        // whitespace characters, mostly the 21-blank indent left where a newline
                        // was removed, become one blank.
                        if (key.startsWith("translation")) {
                            value = value.replaceAll("\\s", "");
                        } else {
                            value = value.replaceAll("\\s{2,22}", " ");
                        }

                        int tamAnt = value.length();
                        value = value.replaceAll("\"", "");
                        // If exactly one quote was removed, the closing quote lies in a later
                        // piece: the value itself held a line starting with a slash, which the
                        // split cut off. For
                        // function="Phosphatidylserine/phosphatidylglycerophosphate followed by a
                        // line "/ cardiolipin synthases and related enzymes\"", the next piece is
                        // joined back with its slash and the value reads
                        // "Phosphatidylserine/phosphatidylglycerophosphate/ cardiolipin synthases
                        // and related enzymes".
                        if (tamAnt != value.length() && tamAnt - value.length() < 2) {
                            j++;
                            // Pieces are consumed until one holds the closing quote; without one,
                            // every remaining piece joins this value. The outer loop's j++ then
                            // steps past the last consumed piece.
                            for (; j < qualisText.length; j++) {
                                String aaux = qualisText[j].replaceAll("\n|\r", "");
                                aaux = aaux.replaceAll("\\s{2,22}", " ");
                                if (aaux.contains("\"")) {
                                    value += "/" + aaux.replaceAll("\"", "");
                                    break;
                                } else {
                                    value += "/" + aaux;
                                }
                            }
                        }
                        fea.getQualifiers().add(new FeaturePair(key, value));
                    }
                }
            }
            auxFeatures.add(fea);
            ind++;
        }

        if (!processoAntigo) {
            if (auxFeatures.size() > 0) {
                // processFile(GenBankReader) runs this method on two threads at once, so the
                // features of one call are added in a single step under the parser's monitor and
                // stay together.
                synchronized (this) {
                    lastEntry.getFeatures().addAll(auxFeatures);
                }
            }
        } else {
            // Line-by-line path: the first line is skipped unless it starts with a blank. Each
            // line with a non-blank at index 5 starts a feature, and the lines after it with a
            // blank there belong to it and go to parserFeature. An indented line with a blank at
            // index 5 and no feature open is logged and skipped.
            String[] linhas = buf.split("\n");
            int i = buf.charAt(0) == ' ' ? 0 : 1;
            while (i < linhas.length && linhas[i].charAt(0) == ' ') {
                if (linhas[i].charAt(5) != ' ') {
                    int fim;
                    for (fim = i + 1; fim < linhas.length && linhas[fim].length() > 5 && linhas[fim].charAt(5) == ' '; fim++) {
                    }
                    String[] linhasAux = Arrays.copyOfRange(linhas, i, fim);
                    Feature fea = parserFeature(linhasAux);
                    lastEntry.getFeatures().add(fea);
                    i = fim;
                } else {
                    log.log(Level.WARNING, "Feature Ignored: {0}", linhas[i]);
                    i++;
                }
            }
        }
        return lastEntry;
    }

    /**
     * Another feature parse: the keys are collected first, and the bodies are used only when the
     * split gives exactly one more element than there are keys. Each feature is added to lastEntry
     * before its qualifiers are filled in. Qualifiers are split at the anchored qualifier-line
     * pattern, and a value that spans a line starting with a slash is not joined back.
     */
    public Entry parserFeatures2(String buf) {
        Matcher mat = patFeatureKey.matcher(buf);
        List<String> featureKeys = new LinkedList<String>();
        while (mat != null && mat.find()) {
            featureKeys.add(mat.group(1));
        }
        if (featureKeys.size() > 0) {
            String[] conteudo = patFeatureKey.split(buf);
            // A count mismatch would pair keys with the wrong bodies, so nothing is added in that
            // case.
            if (conteudo.length - 1 == featureKeys.size()) {
                int i = 0;
                for (String featureKey : featureKeys) {
                    Feature fea = new Feature();
                    fea.setKey(featureKey);

                    String[] qualis = patQualifierLine.split(conteudo[i + 1]);
                    if (qualis.length > 0) {
                        String aux = qualis[0].replaceAll("\\s+", "");
                        Location loc = parserFeatureLocationER(aux);
                        if (loc == null) {
                            loc = parserFeatureLocation(fea, aux);
                        }
                        fea.setLocation(loc);
                        lastEntry.getFeatures().add(fea);
                        for (int j = 1; j < qualis.length; j++) {
                            String linha = qualis[j].replaceAll("\n|\r", "");
                            if (!linha.contains("=")) {
                                linha += "=ONLY_KEY";
                            }
                            if (linha.contains("=")) {
                                int pos = linha.indexOf("=");
                                String key = linha.substring(0, pos).replaceAll("\\s", "");
                                String value = linha.substring(pos + 1);

                                // A key with "=" and nothing after it is logged instead of stored.
                                if (value == null || value.length() < 1) {
                                    log.log(Level.WARNING, "Feature ignored - {0}", linha);
                                } else {
                                    if (key.startsWith("translation")) {
                                        value = value.replaceAll("\\s", "");
                                    } else {
                                        value = value.replaceAll("\\s{2,22}", " ");
                                    }
                                    value = value.replaceAll("\"", "");
                                    fea.getQualifiers().add(new FeaturePair(key, value));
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
     * Copies the list into an array for the line-based parse; a null list gives null.
     */
    public Entry process(List<String> lista) {
        if (lista == null) {
            return null;
        }
        String[] linhas = lista.toArray(new String[0]);
        return process(linhas);
    }

    /**
     * Walks the lines of one record and dispatches on the first three letters, four for PROJ. A
     * following line that starts with 12 blanks continues a field and is appended as is. Most
     * stored values therefore include the keyword and the continuation indents, e.g. setDefinition
     * gets "DEFINITION  ..." whole. This path neither replaces lastEntry on a second LOCUS nor
     * adds to entries.
     */
    public Entry process(String[] linhas) {
        for (int i = 0; i < linhas.length; i++) {
            if (linhas[i].startsWith("LOC")) {
                Locus loc = parseLocus(linhas[i]);
                lastEntry.setLocus(loc);
            }
            else if (linhas[i].startsWith("DEF")) {
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setDefinition(sb.toString());
                } else {
                    lastEntry.setDefinition(linhas[i]);
                }
            }
 else if (linhas[i].startsWith("ACC")) {
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setAccession(sb.toString());
                } else {
                    lastEntry.setAccession(linhas[i]);
                }
            }
 else if (linhas[i].startsWith("VER")) {
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setVersion(parseVersion(sb.toString()));
                } else {
                    lastEntry.setVersion(parseVersion(linhas[i]));
                }
            }
 else if (linhas[i].startsWith("DBL")) {
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setDbLink(sb.toString());
                } else {
                    lastEntry.setDbLink(linhas[i]);
                }
            }
 else if (linhas[i].startsWith("KEY")) {
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setKeywords(sb.toString());
                } else {
                    lastEntry.setKeywords(linhas[i]);
                }
            }
 else if (linhas[i].startsWith("SEG")) {
                Matcher mat = null;
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    mat = patSegment.matcher(sb.toString());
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
                // linhas[i] is the last line of the field once continuation lines were taken. The
                // blank padding keeps substring(12) from throwing on a short line, so a bare
                // "SEGMENT" gives an empty text.
                lastEntry.setSegmentText((linhas[i] + "              ").substring(12));
            }
 else if (linhas[i].startsWith("SOU")) {
                Source sou = new Source();
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    sou.setSource(sb.toString());
                } else {
                    sou.setSource(linhas[i]);
                }
                // The line after the source is read as ORGANISM only when it starts with "
                // ORGANISM". Its text from column 13 is the organism, and the line after it plus
                // its continuations is the taxonomy. If ORGANISM is the last line, reading the
                // taxonomy line throws ArrayIndexOutOfBoundsException.
                if (((i + 1) < linhas.length && linhas[i + 1].startsWith("  ORGANISM"))) {
                    ++i;
                    sou.setOrganism(linhas[i].substring(12));
                    ++i;
                    if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        StringBuilder sb = new StringBuilder(linhas[i]);
                        while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                            i++;
                            sb.append(linhas[i]);
                        }
                        sou.setTaxonomic(sb.toString());
                    } else {
                        sou.setTaxonomic(linhas[i]);
                    }
                }
                lastEntry.setSource(sou);
            }
 else if (linhas[i].startsWith("REF")) {
                int fim;
                // The block is the REFERENCE line plus every following line that starts with a
                // blank; i = fim - 1 lets the loop's i++ land on the next unindented line.
                for (fim = i + 1; fim < linhas.length && linhas[fim].startsWith(" "); fim++) {
                }
                String[] ref = Arrays.copyOfRange(linhas, i, fim);
                Reference refer = parseReference(ref);
                lastEntry.addReference(refer);
                i = fim - 1;

            }
 else if (linhas[i].startsWith("COM")) {
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setComment(sb.toString());
                } else {
                    lastEntry.setComment(linhas[i]);
                }
            }
 else if (linhas[i].startsWith("FEA")) {
                i = i + 1;
                // The feature lines are grouped as in the line-by-line path of parserFeatures. An
                // empty line here makes charAt(0) throw, and the final i-- offsets the loop's i++
                // so the unindented line after the table is dispatched.
                while (i < linhas.length && linhas[i].charAt(0) == ' ') {
                    if (linhas[i].charAt(5) != ' ') {
                        int fim;
                        for (fim = i + 1; fim < linhas.length && linhas[fim].length() > 5 && linhas[fim].charAt(5) == ' '; fim++) {
                        }
                        String[] linhasAux = Arrays.copyOfRange(linhas, i, fim);
                        Feature fea = parserFeature(linhasAux);
                        lastEntry.getFeatures().add(fea);
                        i = fim;
                    } else {
                        log.log(Level.WARNING, "Feature Ignored: {0}", linhas[i]);
                        i++;
                    }
                }
                i--;
            }
 else if (linhas[i].startsWith("CON")) {
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setContig(sb.toString());
                } else {
                    lastEntry.setContig(linhas[i]);
                }
            } else if (linhas[i].startsWith("ORI")) {
                StringBuilder sb = new StringBuilder();
                // The lines after ORIGIN are appended with whitespace and digits removed, up to but
                // not including "//". The outer i++ then steps past the "//" line.
                i++;
                while (i < linhas.length && !linhas[i].startsWith("//")) {
                    String aux = linhas[i];
                    aux = aux.replaceAll("[\\s0-9]", "");
                    sb.append(aux);
                    i++;
                }
                lastEntry.setOrigin(sb.toString());
            }
 else if (linhas[i].startsWith("BAS")) {
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setBaseCount(sb.toString());
                } else {
                    lastEntry.setBaseCount(linhas[i]);
                }
                log.warning("The BASE COUNT linetype is obsolete and was removed from the GenBank flatfile format in October 2003.");
            } else if (linhas[i].startsWith("NID")) {
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setNid(sb.toString());
                } else {
                    lastEntry.setNid(linhas[i]);
                }
                log.warning("The NID linetype is obsolete and was removed from the GenBank flatfile format in December 1999.");
            } else if (linhas[i].startsWith("PROJ")) {
                if ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                    StringBuilder sb = new StringBuilder(linhas[i]);
                    while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
                        i++;
                        sb.append(linhas[i]);
                    }
                    lastEntry.setProject(sb.toString());
                } else {
                    lastEntry.setProject(linhas[i]);
                }
                log.warning("The PROJECT linetype is obsolete and was removed from the GenBank flatfile format after Release 171.0 in April 2009.");
            }
 else {
                log.log(Level.WARNING, "Section ignored: {0}", linhas[i]);
            }
        }
        return lastEntry;
    }

    /**
     * Fixed-column parse of the LOCUS line, used when patLocus does not match. A line shorter than
     * 79 characters is padded with blanks, so every substring below is in range. The name is in
     * columns 13-28, the length in 30-40, strand 45-47, molecule type 48-53, topology 56-63,
     * division 65-67 and the date in 69-79. An unreadable date becomes the current date, and a
     * blank length makes Integer.parseInt throw NumberFormatException.
     */
    private Locus parseLocusOld(String line) {
        if (line.length() < 79) {
            line = line + "                                                                                ";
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
            date2 = new Date();
        }
        Locus locus = new Locus();
        locus.setName(name.trim());
        locus.setSequenceLength(Integer.parseInt(len));
        locus.setStrand(strand);
        locus.setMoleculeType(mtype.trim());
        // Any topology text other than "linear", including "circular" or blanks, sets linear to
        // false.
        locus.setLinearSequence("linear".equals(linear.trim()));
        locus.setDivision(division);
        locus.setModificationDate(date2);
        return locus;
    }

    /**
     * Uses the pattern first and falls back to fixed columns. Each missing group becomes an empty
     * string or 0. An unparsable date becomes the current time, so a Locus always gets a date.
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
            locus.setLinearSequence("linear".equals(linear.trim()));
            locus.setDivision(division == null ? "" : division);
            locus.setModificationDate(date2);
            return locus;
        } else {
            return parseLocusOld(line);
        }
    }

    /**
     * Index 11 works both for a full "VERSION     " line (the leading blank is trimmed) and for
     * the split-off "ERSION" text. The version ends at the first blank after it or at the line's
     * end, e.g. "VERSION     U49845.1  GI:..." gives "U49845.1". The GI part is kept from "GI:" to
     * the end.
     */
    public Version parseVersion(String buffer) {
        Version ver = new Version();
        String versao = buffer.substring(11).trim().split("\\s+")[0];
        ver.setVersion(versao);
        // The search starts at index 11 plus the version's length, a point not past the start of
        // the GI part, so the version text itself is not searched.
        int posgi = buffer.indexOf("GI:", (11 + versao.length()));
        if (posgi > -1) {
            ver.setGi(buffer.substring(posgi));
        }
        return ver;
    }

    /**
     * Fills one Reference from a REFERENCE line and its tagged lines. The tag is read from columns
     * 3-12 and trimmed: "  AUTHORS   Roemer,T." gives "AUTHORS". Each line must be at least 12
     * characters long or substring throws StringIndexOutOfBoundsException. Lines with other tags,
     * and stray continuation lines, are passed over.
     */
    public Reference parseReference(String[] linhas) {
        Reference ref = new Reference();
        for (int i = 0; i < linhas.length; i++) {
            String linha = linhas[i];
            String tag = linha.substring(2, 12).trim();
            if (linha.startsWith("REFERENCE")) {
                Matcher mat = patReference.matcher(linha);
                if (mat.find()) {
                    String aux = mat.group(1);
                    if (aux != null) {
                        // The "0" prefix makes an empty number parse as 0, e.g. "REFERENCE
                        // (sites)" gets order 0 and the description "sites".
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
                    // Without the parenthesised range, the description is the text from column 13,
                    // or empty for a shorter line.
                    if (linha.length() > 12) {
                        ref.setDescription(linha.substring(12));
                    } else {
                        ref.setDescription("");
                    }
                }
            } else if ("AUTHORS".equals(tag) || "TITLE".equals(tag)
                    || "JOURNAL".equals(tag) || "MEDLINE".equals(tag)
                    || "PUBMED".equals(tag) || "CONSRTM".equals(tag) || "REMARK".equals(tag)) {
                // Index 10 keeps the two blanks before the value, so "  AUTHORS   Roemer,T."
                // starts "  Roemer,T.". Each continuation line adds its text from column 13 plus
                // one blank. The joined text goes to the setter for its tag, AUTHORS, TITLE,
                // JOURNAL, REMARK, PUBMED or CONSRTM.
                StringBuilder sb = new StringBuilder(linha.substring(10));
                sb.append(" ");
                while ((i + 1) < linhas.length && linhas[i + 1].startsWith("            ")) {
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
     * Parses one feature from its own lines: the key from the first 21 columns, the location from
     * column 22, and the qualifiers from the lines after it. Keys are not split on the slash, so
     * stored keys keep it, e.g. "/gene" where parserFeatures stores "gene".
     */
    public Feature parserFeature(String[] linhas) {
        int ind = 0;
        Feature fea = new Feature();
        String tipo = linhas[ind].substring(0, 21).replaceAll("\\s", "");
        fea.setKey(tipo);
        String resto = linhas[ind].substring(21);
        int iresto2 = resto.indexOf("/");
        // The location text ends at the first slash after index 0 of the rest of the line.
        String resto2 = iresto2 > 0 ? resto.substring(0, iresto2) : resto;
        String localiza = null;
        // A location with parentheses takes more lines, whitespace stripped, until the opening and
        // closing counts match or the lines run out; "join(3631..3913," followed by "3996..4276)"
        // ends with both counts at 1.
        if (resto2.contains("(")) {
            StringBuilder sb = new StringBuilder(resto2);
            int abriu = 0;
            int fechou = 0;
            for (int i = 0; i < sb.length(); i++) {
                if (sb.charAt(i) == '(') {
                    abriu++;
                } else if (sb.charAt(i) == ')') {
                    fechou++;
                }
            }

            while ((ind + 1) < linhas.length && abriu != fechou) {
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
            // ind now points at the first qualifier line, the one after the last location line.
            ind++;
            localiza = sb.toString();
        } else {
            localiza = resto2;
            ind++;
        }

        // The recursive parse sets the feature's location itself, which is why its result is not
        // stored here.
        Location loc = null;
        loc = parserFeatureLocationER(localiza);
        if (loc == null) {
            parserFeatureLocation(fea, localiza);
        } else {
            fea.setLocation(loc);
        }
        for (int i = ind; i < linhas.length; i++) {
            String linha = linhas[i];
            // While a quote stays open, the next lines are appended from column 22 onward after one
            // space, until the quote closes or the lines run out.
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
                    if (aberto && (i + 1) < linhas.length) {
                        i++;
                        sb.append(' ').append(linhas[i].substring(21));
                    }
                    if (!aberto || (i + 1) >= linhas.length) {
                        linha = sb.toString();
                        break;
                    }
                }
            }
            // A line with no '=' gets "=ONLY_KEY", so the branch below always finds one.
            if (!linha.contains("=")) {
                linha += "=ONLY_KEY";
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
                    value = value.replaceAll("\"", "");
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
     * Quick location parse. complement(a..b) gives a complemented Locations holding one range.
     * Other text with '(' or ',' returns null, so the caller uses parserFeatureLocation. Otherwise
     * a text that is exactly a..b becomes a LocationRange. A single position such as "467" also
     * returns null.
     */
    private Location parserFeatureLocationER(String localiza) {
        Matcher mat = patLocationComp.matcher(localiza);
        if (mat != null && mat.matches() && mat.groupCount() == 3) {
            // termos gets groups 2 and 3, the two numbers; group 1 is the word complement.
            // "complement(3300..4037)" gives a range from 3300 to 4037 inside a complemented
            // Locations.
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
        } else if (localiza.contains("(") || localiza.contains(",")) {
            return null;
        } else {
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
                return null;

            }
        }
    }

    /**
     * Recursive location parse that returns the result and also stores it on the feature. Inner
     * calls store their own results first, and the outer call's store runs last, so the feature
     * ends up holding the outermost location. Whitespace is removed, commas at depth 0 are tried
     * first, then an operator word before the first parenthesis, then a range, then a single
     * point.
     */
    private Location parserFeatureLocation(Feature fea, String localiza) {
        String buf = localiza.replaceAll("\\s", "");
        char[] buf2 = buf.toCharArray();
        int abertos = 0;
        List<String> lista = new ArrayList<String>();
        int pinicial = 0;
        // abertos counts open parentheses, so a comma inside join(...) does not split:
        // "join(1..5,8..9),12..20" splits only before "12..20".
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
        // Parts joined by top-level commas become one Locations with the NONE operator, each part
        // parsed again.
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
            // The operator word is the text before the first "(", and its argument runs to the
            // last ")". "join(3631..3913,3996..4276)" gives a JOIN Locations whose single unit is
            // the NONE Locations of the two ranges.
            Locations um = new Locations();
            int ini = buf.indexOf("(");
            int fim = buf.lastIndexOf(")");
            String token = buf.substring(0, ini);
            if ("complement".equalsIgnoreCase(token)) {
                String inter = buf.substring(ini + 1, fim);
                Location interno = null;
                interno = parserFeatureLocation(fea, inter);
                // complement marks the inner location itself as complemented and also wraps it
                // with the COMPLEMENT operator.
                interno.setComplement(true);
                um.setOperator(Locations.COMPLEMENT);
                um.getUnits().add(interno);
                fea.setLocation(um);
            } else if ("join".equalsIgnoreCase(token)) {
                String inter = buf.substring(ini + 1, fim);
                Location interno = null;
                interno = parserFeatureLocation(fea, inter);
                um.setOperator(Locations.JOIN);
                um.getUnits().add(interno);
                fea.setLocation(um);
            } else if ("order".equalsIgnoreCase(token)) {
                String inter = buf.substring(ini + 1, fim);
                Location interno = null;
                interno = parserFeatureLocation(fea, inter);
                um.setOperator(Locations.ORDER);
                um.getUnits().add(interno);
                fea.setLocation(um);
            } else {
                // An unknown word is logged, and the argument is parsed and returned without a
                // wrapper.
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
            // Each side of ".." is parsed as a point; a side with an accession such as
            // "J00194:100" has the prefix stored as the range's entry. "J00194:100..202" gives
            // entry "J00194", start 100 and end 202, and "<1..>888" gives start 1 with prefix '<'
            // and end 888 with prefix '>'.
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

            // The cast holds because a side with no parenthesis, comma or ".." reaches the point
            // branch.
            LocationPoint startPoint = (LocationPoint) parserFeatureLocation(fea, partes[0]);
            range.setStart(startPoint);
            LocationPoint endPoint = (LocationPoint) parserFeatureLocation(fea, partes[1]);
            range.setEnd(endPoint);
            fea.setLocation(range);
            return range;
        } else {
            // Point forms: "<345" sets prefix '<' with min and max 345; "102.110" sets symbol '.',
            // min 102 and max 110; "123^124" sets symbol '^'; "500>" sets suffix '>'. An accession
            // prefix before ':' is stored as the point's entry.
            LocationPoint gp = new LocationPoint();

            if (buf.contains(":")) {
                int pos = buf.indexOf(":");
                if (pos > 0) {
                    String entry = buf.substring(0, pos);
                    buf = buf.substring(pos + 1);
                    gp.setEntry(entry);
                }
            }

            int pos = 0;
            if (buf.charAt(pos) == '<' || buf.charAt(pos) == '>') {
                gp.setPrefix(buf.charAt(pos));
                pos++;
            }
            int ini = pos;
            while (pos < buf.length() && buf.charAt(pos) >= '0' && buf.charAt(pos) <= '9') {
                pos++;
            }
            // With no digits at this position the original location text is printed to standard
            // output, and Integer.parseInt of the empty text then throws NumberFormatException.
            if (buf.subSequence(ini, pos).length() < 1) {
                System.out.println(localiza);
            }
            int num = Integer.parseInt(buf.substring(ini, pos));
            int num2 = num;
            if (pos < buf.length()) {
                // A '<' or '>' right after the first number counts as a prefix when the text has
                // '.' or '^' and as a suffix otherwise.
                if (buf.charAt(pos) == '<' || buf.charAt(pos) == '>') {
                    if (buf.contains(".") || buf.contains("^")) {
                        gp.setPrefix(buf.charAt(pos));
                    } else {
                        gp.setSufix(buf.charAt(pos));
                    }
                    pos++;
                }
                if (pos < buf.length()) {
                    if (buf.charAt(pos) == '.' || buf.charAt(pos) == '^') {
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
                        if (pos < buf.length() && (buf.charAt(pos) == '<' || buf.charAt(pos) == '>')) {
                            gp.setSufix(buf.charAt(pos));
                            pos++;
                        }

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
     * Returns the live list that process(String) appends to; reset puts a new list in its place
     * instead of clearing this one.
     */
    public List<Entry> getEntries() {
        return entries;
    }
}
