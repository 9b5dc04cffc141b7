/*
 * Keeps the sequence as one String; subsequences use String.substring, so start is zero-based and
 * end exclusive. Built with the no-argument constructor, length and getSubSequence throw
 * NullPointerException until setSequence runs.
 */
package br.dordabex.bioinfo.genbank;

public class StringSequence extends Sequence {

    private String sequence;

    public StringSequence() {
    }

    public StringSequence(String seq) {
        sequence = seq;
    }

    public String getSequence() {
        return sequence;
    }

    public String getSubSequence(int start, int end) {
        return sequence.substring(start, end);
    }

    public String getSubSequence(int start) {
        return sequence.substring(start);
    }

    public void setSequence(String value) {
        sequence = value;
    }

    @Override
    public int length() {
        return sequence.length();
    }
}
