package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Procedimento armazenado (procedure) de um schema.
 */
public class StoredProcedure extends Routine<StoredProcedure> {

    /**
     * All behaviour comes from Routine; binding T here makes its fluent setters return
     * StoredProcedure.
     */
    public StoredProcedure() {
    }

    public StoredProcedure(String name) {
        super(name);
    }
}
