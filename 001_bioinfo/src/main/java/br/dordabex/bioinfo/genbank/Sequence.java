/*
 * Abstract holder of sequence text, with static factories that pick the storage (a plain String, a
 * compressed form or a byte array), each built from the given text.
 */
package br.dordabex.bioinfo.genbank;

public abstract class Sequence {

    public abstract String getSequence();

    public abstract String getSubSequence(int start, int end);

    public abstract String getSubSequence(int start);

    public abstract void setSequence(String value);

    public abstract int length();

    public static Sequence createString(String seq) {
        return new StringSequence(seq);
    }

    public static Sequence createCompress(String seq) {
        return new CompressedSequence(seq);
    }

    public static Sequence createArray(String seq) {
        return new ByteArraySequence(seq);
    }
}
