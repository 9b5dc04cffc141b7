package br.dordabex.bioinfo.genbank;

/**
 * One author of a reference, named "Surname, Initials".
 */
public class Author {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
