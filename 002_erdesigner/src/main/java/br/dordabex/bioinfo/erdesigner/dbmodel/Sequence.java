/*
 * Plain holder for a sequence's generation settings and its optional owning column. It performs no
 * checks: start, increment, bounds and cache size are stored exactly as given, and the owner is
 * kept as table and column names rather than object references.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Sequência (gerador de números) de um schema.
 */
public class Sequence extends DatabaseObject<Sequence> {

    private Schema schema;
    /**
     * Defaults describe a BIGINT sequence starting at 1, stepping by 1, caching 1 value and not
     * cycling.
     */
    private String dataType = "BIGINT";
    private long startValue = 1L;
    private long incrementBy = 1L;
    /**
     * Boxed so that null can mean no bound was given, unlike the primitive fields, which always
     * carry a value.
     */
    private Long minValue;
    private Long maxValue;
    private long cacheSize = 1L;
    private boolean cycle;

    /**
     * Stored as names, so renaming the table or column elsewhere in the model does not update
     * them.
     */
    private String ownedByTable;
    private String ownedByColumn;

    public Sequence() {
    }

    public Sequence(String name) {
        super(name);
    }

    public Schema getSchema() {
        return schema;
    }

    public Sequence setSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    public String getDataType() {
        return dataType;
    }

    public Sequence setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }

    public long getStartValue() {
        return startValue;
    }

    /**
     * No relation to minValue or maxValue is enforced here.
     */
    public Sequence setStartValue(long startValue) {
        this.startValue = startValue;
        return this;
    }

    public long getIncrementBy() {
        return incrementBy;
    }

    public Sequence setIncrementBy(long incrementBy) {
        this.incrementBy = incrementBy;
        return this;
    }

    public Long getMinValue() {
        return minValue;
    }

    public Sequence setMinValue(Long minValue) {
        this.minValue = minValue;
        return this;
    }

    public Long getMaxValue() {
        return maxValue;
    }

    public Sequence setMaxValue(Long maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public Sequence setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
        return this;
    }

    public boolean isCycle() {
        return cycle;
    }

    public Sequence setCycle(boolean cycle) {
        this.cycle = cycle;
        return this;
    }

    public String getOwnedByTable() {
        return ownedByTable;
    }

    public Sequence setOwnedByTable(String ownedByTable) {
        this.ownedByTable = ownedByTable;
        return this;
    }

    public String getOwnedByColumn() {
        return ownedByColumn;
    }

    public Sequence setOwnedByColumn(String ownedByColumn) {
        this.ownedByColumn = ownedByColumn;
        return this;
    }
}
