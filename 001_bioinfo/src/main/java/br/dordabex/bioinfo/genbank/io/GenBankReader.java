/*
 * Splits a GenBank flat file into the pieces of each record: header text from LOCUS up to
 * FEATURES, the feature table whole or one feature at a time, the BASE COUNT line and the ORIGIN
 * sequence lines. Every read goes through the overridden readLine, which keeps a line count and a
 * character offset. A one-line lookahead in lastLine carries the line where a read stopped into
 * the next call, and section holds the last recognised header, so each method starts where the
 * previous one left off. Listeners receive the ORIGIN text as it is read.
 */
package br.dordabex.bioinfo.genbank.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GenBankReader extends BufferedReader {

    public static final int releaseCompliant = 193;
    public static final String LOCUS = "LOCUS";
    public static final String DEFINITION = "DEFINITION";
    public static final String ACCESSION = "ACCESSION";
    public static final String VERSION = "VERSION";
    public static final String NID = "NID";
    public static final String PROJECT = "PROJECT";
    public static final String DBLINK = "DBLINK";
    public static final String KEYWORDS = "KEYWORDS";
    public static final String SEGMENT = "SEGMENT";
    public static final String SOURCE = "SOURCE";
    public static final String REFERENCE = "REFERENCE";
    public static final String COMMENT = "COMMENT";
    public static final String FEATURES = "FEATURES";
    public static final String BASECOUNT = "BASE COUNT";
    public static final String CONTIG = "CONTIG";
    public static final String ORIGIN = "ORIGIN";
    public static final String END_LOCUS = "//";
    /**
     * Names that changeSection matches by their first three letters; the first match in this order
     * wins.
     */
    public static final String[] fieldsEntry = {
        LOCUS, DEFINITION, ACCESSION, VERSION, NID, PROJECT, DBLINK, KEYWORDS,
        SEGMENT, SOURCE, REFERENCE, COMMENT, FEATURES, BASECOUNT, CONTIG, ORIGIN, END_LOCUS
    };
    /**
     * Set once a read runs past the end of the stream; nothing in this class sets it back to
     * false.
     */
    private boolean eof = false;
    public static final String EOL = "\n";
    private boolean multiSegments = false;
    private int segmentNumber = 0;
    /**
     * Null until a non-indented line passes through changeSection, and after one whose word
     * matches no entry (PRIMARY, for instance); the methods below compare it null-safely.
     */
    private String section = null;
    /**
     * Lines returned by readLine so far, including a line read ahead and still pending.
     */
    private int linhaNumero = 0;
    /**
     * Characters consumed, counting each line terminator as one character, so it equals the stream
     * offset only for single-character line endings; any pending lookahead line is included.
     */
    private int posicaoStream = 0;
    private List<GenbankReaderLineListener> listeners = new ArrayList<GenbankReaderLineListener>();
    /**
     * Line read ahead by the last call; an empty string means none, so an empty line read ahead is
     * not carried over.
     */
    private String lastLine = "";

    public GenBankReader(Reader in, int sz) {
        super(in, sz);
    }

    public GenBankReader(Reader in) {
        super(in);
    }

    public static String readFile(String file) {
        return readFile(new File(file));
    }

    /**
     * Returns the whole file with every line ending turned into a newline, or null if the file
     * cannot be opened or read; the builder is presized from the file length in bytes.
     */
    public static String readFile(File file) {
        GenBankReader in = null;
        try {
            in = new GenBankReader(new FileReader(file), 32768);
            StringBuilder sb = new StringBuilder((int) file.length());
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
                sb.append(EOL);
            }
            return sb.toString();
        } catch (IOException ex) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public boolean isEOF() {
        return eof;
    }

    public void addLinhaListener(GenbankReaderLineListener listener) {
        listeners.add(listener);
    }

    public void removeLinhaListener(GenbankReaderLineListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run synchronously, in the order they were added, before the read goes on.
     */
    private void notifyLinhaListener(int linha, String conteudo) {
        for (GenbankReaderLineListener l : listeners) {
            l.bufferRead(linha, conteudo);
        }
    }

    @Override
    public String readLine() throws IOException {
        String aux = super.readLine();
        if (aux != null) {
            posicaoStream += aux.length() + EOL.length();
            linhaNumero += 1;
        }
        return aux;
    }

    public String getSection() {
        return section;
    }

    /**
     * Returns true without reading when the wanted name is already the current section. Otherwise
     * it scans from the pending line for a line starting with the name and leaves that line
     * pending, so the next read starts on it; it does not change section.
     */
    private boolean findSection(String section) throws IOException {
        if (section == null) {
            return false;
        }
        String aux;
        if (section.equals(this.section)) {
            return true;
        } else {
            if (lastLine.length() > 0) {
                aux = lastLine;
            } else {
                aux = readLine();
            }
            while (aux != null && !aux.startsWith(section)) {
                aux = readLine();
            }
        }
        if (aux == null) {
            eof = true;
            return false;
        } else {
            lastLine = aux;
            return true;
        }
    }

    private void changeSection(String aux) {
        // A line shorter than three characters (a blank line, "//") is padded and matches no
        // entry. A word that matches no entry leaves section null; "BAS" maps to BASE COUNT.
        String word = (aux + "   ").substring(0, 3).toUpperCase();
        section = null;
        for (int i = 0; i < fieldsEntry.length; i++) {
            if (fieldsEntry[i].startsWith(word)) {
                section = fieldsEntry[i];
                break;
            }
        }
    }

    /**
     * Collects lines from the pending one up to, not including, the first line starting with the
     * name, which stays pending. Each unindented line collected updates section, so afterwards
     * section names the last header before the stop line, such as COMMENT.
     */
    private String readBeforeSection(String section) throws IOException {
        if (section == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        String aux;
        if (lastLine.length() > 0) {
            aux = lastLine;
        } else {
            aux = readLine();
        }
        while (aux != null && !aux.startsWith(section)) {
            buffer.append(aux);
            buffer.append(EOL);
            if (!aux.startsWith(" ")) {
                changeSection(aux);
            }
            aux = readLine();
        }
        if (aux == null) {
            eof = true;
        } else {
            lastLine = aux;
        }
        return buffer.toString();
    }

    /**
     * Returns the pending unindented header line, if any, plus the indented lines after it; the
     * next unindented line stays pending and section is left as it was. From a pending FEATURES
     * line this yields the whole feature table.
     */
    public String readNextSection() throws IOException {
        StringBuilder buffer = new StringBuilder();
        String aux;
        if (lastLine.length() > 0) {
            aux = lastLine;
        } else {
            aux = readLine();
        }
        if (aux != null && !aux.startsWith(" ")) {
            buffer.append(aux);
            buffer.append(EOL);
            lastLine = "";
            if (lastLine.length() > 0) {
                aux = lastLine;
            } else {
                aux = readLine();
            }
        }
        while (aux != null && aux.startsWith(" ")) {
            buffer.append(aux);
            buffer.append(EOL);
            if (!aux.startsWith(" ")) {
                changeSection(aux);
            }
            aux = readLine();
        }
        if (aux == null) {
            eof = true;
        } else {
            lastLine = aux;
        }
        return buffer.toString();
    }

    /**
     * Finds the next LOCUS line, counts it, and returns the header text up to FEATURES, leaving
     * the FEATURES line pending; with no LOCUS left it returns null.
     */
    public String readBeforeFeatureSection() throws IOException {
        if (findSection(LOCUS)) {
            segmentNumber++;
            return readBeforeSection(FEATURES);
        } else {
            eof = true;
            return null;
        }
    }

    public String readFeaturesSection() throws IOException {
        //procura pela seção de features
        if (FEATURES.equals(section) || findSection(FEATURES)) {
            return readNextSection();
        } else {
            return null;
        }
    }

    /**
     * Returns one feature per call: its key line plus the following lines indented by ten or more
     * spaces. On the first call the FEATURES header ends the do-loop at once, because the next
     * line has only five spaces, so the recursion appends the first feature to it.
     */
    public String readNextFeaturesSection() throws IOException {
        if (FEATURES.equals(section)) {
            return null;
        }
        String aux;
        if (lastLine.length() > 0) {
            aux = lastLine;
        } else {
            aux = readLine();
        }
        // An unindented line other than the FEATURES header (ORIGIN, BASE COUNT...) ends the
        // features and stays pending.
        if (aux == null || !aux.startsWith(" ") && !aux.startsWith(FEATURES)) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        do {
            buffer.append(aux);
            buffer.append(EOL);
            aux = readLine();
        } while (aux != null && aux.startsWith("          "));
        // At end of stream the lookahead is cleared, so the next call reads null and returns null.
        lastLine = aux == null ? "" : aux;
        String result = buffer.toString();
        if (result.startsWith(FEATURES)) {
            aux = readNextFeaturesSection();
            if (aux != null) {
                result += aux;
            }
        }
        return result;
    }

    /**
     * Text comes back only while the current section is BASECOUNT or the pending line, where the
     * features stopped, is the BASE COUNT line; otherwise null.
     */
    public String readBaseCount() throws IOException {
        if (BASECOUNT.equals(section) || lastLine.startsWith(BASECOUNT)) {
            return readNextSection();
        }
        if (ORIGIN.equals(section)) {
            return null;
        }
        return null;
    }

    /**
     * Returns the lines after the ORIGIN header up to the closing //, which is consumed and
     * dropped. Each freshly read line reaches the listeners with its 1-based number in the stream.
     */
    public List<String> readOrigin() throws IOException {
        //procura pelo começo da seção ORIGIN
        if (!ORIGIN.equals(section)) {
            if (findSection(ORIGIN)) {
                //descarta a primeira linha
                lastLine = "";
            } else {
                return null;
            }
        }
        List<String> result = new LinkedList<String>();
        String linha;
        if (lastLine.length() > 0) {
            linha = lastLine;
        } else {
            linha = readLine();
        }
        while (linha != null && !linha.startsWith(END_LOCUS)) {
            notifyLinhaListener(linhaNumero, linha);
            result.add(linha);
            linha = readLine();
        }
        return result;
    }

    /**
     * Returns up to numLinhas lines per call, or all lines up to // when numLinhas is zero or
     * less. With lines a, b, c, // and numLinhas 2, the calls return a and b, then c, then empty
     * strings, since // stays pending and section stays ORIGIN.
     */
    public String readOrigin(int numLinhas) throws IOException {
        //procura pelo começo da seção ORIGIN
        if (!ORIGIN.equals(section)) {
            if (findSection(ORIGIN)) {
                //descarta a primeira linha
                lastLine = "";
                // Later calls go on from the pending line instead of searching for ORIGIN again.
                section = ORIGIN;
            } else {
                return null;
            }
        }
        String linha = lastLine.length() > 0 ? lastLine : readLine();
        lastLine = "";
        StringBuilder sb = new StringBuilder();
        if (numLinhas > 0) {
            int lin = 0;
            while (linha != null && !linha.startsWith(END_LOCUS) && lin < numLinhas) {
                sb.append(linha);
                sb.append(EOL);
                lin++;
                linha = lastLine.length() > 0 ? lastLine : readLine();
            }
        } else {
            while (linha != null && !linha.startsWith(END_LOCUS)) {
                sb.append(linha);
                sb.append(EOL);
                linha = lastLine.length() > 0 ? lastLine : readLine();
            }
        }
        if (linha == null) {
            eof = true;
            lastLine = "";
        } else {
            // The line past the limit, or "//", stays pending for the next call.
            lastLine = linha;
        }
        String result = sb.toString();
        // Listeners get the whole chunk at once, with a line count that already includes the line
        // read past the limit.
        notifyLinhaListener(linhaNumero, result);
        return result;
    }

    public boolean isMultiSegments() {
        return multiSegments;
    }

    public int getSegmentNumber() {
        return segmentNumber;
    }

    public int getTell() {
        return this.posicaoStream;
    }
}
