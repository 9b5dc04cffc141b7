/*
 * Plain holder for the fields of one REFERENCE block; each setter stores its argument unchecked
 * and each getter returns it, so a field no parser sets stays null.
 */
package br.dordabex.bioinfo.genbank;

/**
 * Fields of a GenBank REFERENCE block.
 */
public class Reference {

    /**
     * Boxed, so an unset order reads as null rather than zero.
     */
    private Integer order;
    private String description;
    /**
     * Kept as the raw author text; AuthorUtil.getAuthors splits such text into Author objects, and
     * the parser tests compare it only after trim, so surrounding whitespace may remain.
     */
    private String authors;
    private String title;
    private String journal;
    private String remark;
    private String pubmed;
    private String consrtm;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJournal() {
        return journal;
    }

    public void setJournal(String journal) {
        this.journal = journal;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPubmed() {
        return pubmed;
    }

    public void setPubmed(String pubmed) {
        this.pubmed = pubmed;
    }

    public String getConsrtm() {
        return consrtm;
    }

    public void setConsrtm(String consrtm) {
        this.consrtm = consrtm;
    }
}
