package br.dordabex.bioinfo.genbank;

/**
 * One feature qualifier: the key without its slash and the value without its quotes.
 */
public class FeaturePair {

    private String key;
    private String value;

    public FeaturePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
