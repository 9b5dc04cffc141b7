/*
 * Holds one routine parameter: name, type, mode, default text and position, with setters that
 * return this so calls chain.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Parâmetro de uma {@link Routine} (procedure ou function).
 */
public class Parameter {

    private String name;
    private DataType dataType;
    /**
     * IN unless set; the dialects switch on it, so it must not be null.
     */
    private ParameterMode mode = ParameterMode.IN;
    private String defaultValue;
    /**
     * Set by Routine.addParameter, 1-based.
     */
    private int ordinalPosition;

    /**
     * Leaves every field null except mode, which stays IN, and ordinalPosition, which stays 0
     * until set.
     */
    public Parameter() {
    }

    /**
     * The mode argument replaces the IN default, so a null passed here leaves the field null.
     */
    public Parameter(String name, DataType dataType, ParameterMode mode) {
        this.name = name;
        this.dataType = dataType;
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public Parameter setName(String name) {
        this.name = name;
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Parameter setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }

    public ParameterMode getMode() {
        return mode;
    }

    /**
     * Stores the argument as given, null included, replacing IN.
     */
    public Parameter setMode(ParameterMode mode) {
        this.mode = mode;
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public Parameter setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public Parameter setOrdinalPosition(int ordinalPosition) {
        this.ordinalPosition = ordinalPosition;
        return this;
    }
}
