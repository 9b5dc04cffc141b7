/*
 * Models one table column as a mutable bean whose setters return this, so calls can be chained. It
 * holds the type, nullability, default value, identity settings, generation settings and
 * collation. Only isComputed derives a value; every other member reads or writes its field as is.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Coluna de uma {@link Table}.
 */
public class Column extends DatabaseObject {

    /**
     * A back-reference to the owning table; setTable only assigns this field.
     */
    private Table table;
    /**
     * Stored as given; nothing here checks that it is unique or in sequence within the table.
     */
    private int ordinalPosition;
    private DataType dataType;
    /**
     * Defaults to true, so a column counts as nullable until setNullable(false) is called.
     */
    private boolean nullable = true;
    private String defaultValue;

    /** Indicado nativamente (AUTO_INCREMENT, IDENTITY, SERIAL...). */
    private boolean autoIncrement;

    /** Detalhes da coluna de identidade (quando aplicavel). */
    private Long identitySeed;
    private Long identityIncrement;

    /** Coluna gerada/calculada. */
    private boolean generatedAlways;
    /**
     * Kept apart from generatedAlways: the boolean records the flag, and this field holds the SQL
     * that computes the value.
     */
    private String generationExpression;
    private String collation;

    public Column() {
    }

    public Column(String name, DataType dataType) {
        super(name);
        this.dataType = dataType;
    }

    public Table getTable() {
        return table;
    }

    public Column setTable(Table table) {
        this.table = table;
        return this;
    }

    public int getOrdinalPosition() {
        return ordinalPosition;
    }

    public Column setOrdinalPosition(int ordinalPosition) {
        this.ordinalPosition = ordinalPosition;
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Column setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }

    public boolean isNullable() {
        return nullable;
    }

    public Column setNullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public Column setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public Column setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
        return this;
    }

    public Long getIdentitySeed() {
        return identitySeed;
    }

    public Column setIdentitySeed(Long identitySeed) {
        this.identitySeed = identitySeed;
        return this;
    }

    public Long getIdentityIncrement() {
        return identityIncrement;
    }

    public Column setIdentityIncrement(Long identityIncrement) {
        this.identityIncrement = identityIncrement;
        return this;
    }

    public boolean isGeneratedAlways() {
        return generatedAlways;
    }

    public Column setGeneratedAlways(boolean generatedAlways) {
        this.generatedAlways = generatedAlways;
        return this;
    }

    public String getGenerationExpression() {
        return generationExpression;
    }

    public Column setGenerationExpression(String generationExpression) {
        this.generationExpression = generationExpression;
        return this;
    }

    public String getCollation() {
        return collation;
    }

    public Column setCollation(String collation) {
        this.collation = collation;
        return this;
    }

    /**
     * Depends only on the expression, not on generatedAlways: null or "  " gives false, and "preco
     * * qtd" gives true.
     */
    public boolean isComputed() {
        return generationExpression != null && !generationExpression.isBlank();
    }
}
