package br.dordabex.bioinfo.genbank;

/**
 * Fields of a GenBank SOURCE block: the source text, the organism and its taxonomic lineage.
 */
public class Source {

    private String source;
    private String organism;
    private String taxonomic;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOrganism() {
        return organism;
    }

    public void setOrganism(String organism) {
        this.organism = organism;
    }

    public String getTaxonomic() {
        return taxonomic;
    }

    public void setTaxonomic(String taxonomic) {
        this.taxonomic = taxonomic;
    }
}
