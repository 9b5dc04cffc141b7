/*
 * Models a database view: its owning schema, the defining query text, its result columns, flags
 * for materialized and updatable views, and a check option string. Columns added through addColumn
 * get 1-based positions from their arrival order.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.ArrayList;
import java.util.List;

public class View extends DatabaseObject<View> {
    private Schema schema;
    private String definition;
    private final List<Column> columns = new ArrayList<>();
    /**
     * Both flags start false until set.
     */
    private boolean materialized;
    private boolean updatable;
    private String checkOption;

    public View() {
    }

    public View(String name) {
        super(name);
    }

    public Schema getSchema() {
        return schema;
    }

    public View setSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    public String getDefinition() {
        return definition;
    }

    public View setDefinition(String definition) {
        this.definition = definition;
        return this;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public View addColumn(Column column) {
        // The position is set before the add, so the first column gets 1, the second 2, and so on;
        // columns put straight into the list returned by getColumns skip this numbering.
        column.setOrdinalPosition(columns.size() + 1);
        columns.add(column);
        return this;
    }

    public boolean isMaterialized() {
        return materialized;
    }

    public View setMaterialized(boolean materialized) {
        this.materialized = materialized;
        return this;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public View setUpdatable(boolean updatable) {
        this.updatable = updatable;
        return this;
    }

    public String getCheckOption() {
        return checkOption;
    }

    public View setCheckOption(String checkOption) {
        this.checkOption = checkOption;
        return this;
    }
}
