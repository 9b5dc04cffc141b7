package br.dordabex.bioinfo.genbank;

/**
 * Fields of a GenBank VERSION line: the accession.version and the GI number.
 */
public class Version {

    private String version;
    private String gi;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getGi() {
        return gi;
    }

    public void setGi(String gi) {
        this.gi = gi;
    }
}
