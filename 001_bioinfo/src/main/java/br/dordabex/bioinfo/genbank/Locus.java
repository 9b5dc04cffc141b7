/*
 * Holds the fields of a GenBank LOCUS header line and formats them back into that fixed-column
 * line. Values come in through the constructor and setters with no checks, and toString reads
 * every field, so it expects a modification date to have been set.
 */
package br.dordabex.bioinfo.genbank;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Locus {

    private String name;
    private int sequenceLength;
    private String strand;
    private String moleculeType;
    /**
     * Defaults to false, so a Locus whose topology is never set prints as circular.
     */
    private boolean linearSequence;
    private String division;
    private Date modificationDate;

    public Locus() {
    }

    public Locus(String name, int sequenceLength) {
        this.name = name;
        this.sequenceLength = sequenceLength;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSequenceLength() {
        return sequenceLength;
    }

    public void setSequenceLength(int sequenceLength) {
        this.sequenceLength = sequenceLength;
    }

    public String getStrand() {
        return strand;
    }

    public void setStrand(String strand) {
        this.strand = strand;
    }

    public String getMoleculeType() {
        return moleculeType;
    }

    public void setMoleculeType(String moleculeType) {
        this.moleculeType = moleculeType;
    }

    public boolean isLinearSequence() {
        return linearSequence;
    }

    public void setLinearSequence(boolean linearSequence) {
        this.linearSequence = linearSequence;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String toString() {
        //LOCUS       AC130947               57880 bp    DNA     linear   PRI 25-JUN-2002
        SimpleDateFormat sdfLocus = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // Column widths: name left-aligned in 16, length right-aligned in 11 (1200 prints as seven
        // spaces then 1200), strand in 3, molecule type in 6, division in 3; a null string field
        // prints as null.
        return String.format("LOCUS       %-16s %11d bp %3s%6s  %-8s %3s %s", 
                name, sequenceLength, strand, moleculeType,
                (linearSequence ? "linear  " : "circular"),
                division, sdfLocus.format(modificationDate).toUpperCase());
    }
}
