package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Funcao/rotina que retorna um valor (ou tabela).
 */
public class Function extends Routine<Function> {

    private DataType returnType;

    /** Indica que a funcao retorna uma tabela (TABLE / SETOF / RETURNS TABLE). */
    private boolean tableFunction;

    public Function() {
    }

    /**
     * The constructor does not set tableFunction, so it stays false until it is set.
     */
    public Function(String name, DataType returnType) {
        super(name);
        this.returnType = returnType;
    }

    public DataType getReturnType() {
        return returnType;
    }

    public Function setReturnType(DataType returnType) {
        this.returnType = returnType;
        return this;
    }

    public boolean isTableFunction() {
        return tableFunction;
    }

    /**
     * Independent of returnType. Nothing here keeps the two consistent.
     */
    public Function setTableFunction(boolean tableFunction) {
        this.tableFunction = tableFunction;
        return this;
    }
}
