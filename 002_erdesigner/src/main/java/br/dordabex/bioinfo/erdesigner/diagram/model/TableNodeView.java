/*
 * Shows one database table as a node. The height is sized once from the column count, while the
 * rows are rebuilt on each call from the table's current primary key and foreign keys.
 */
package br.dordabex.bioinfo.erdesigner.diagram.model;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A table node listing the columns of its {@link Table}, with PK and FK columns flagged.
 */
public class TableNodeView extends NodeView {

    private final Table table;

    public TableNodeView(String id, Table table) {
        super(id);
        this.table = table;
        // The height is fixed at construction: 3 columns give 30 + 3×20 = 90, while 2 columns give
        // 70, which is raised to the minimum of 80. Columns added later do not resize the node.
        setHeight(Math.max(80, 30 + table.getColumns().size() * 20));
    }

    public Table getTable() {
        return table;
    }

    @Override
    public String getLabel() {
        return table.getName();
    }

    @Override
    public boolean isDependent() {
        // A table counts as dependent as soon as it declares at least one foreign key, whether or
        // not that key is identifying.
        return !table.getForeignKeys().isEmpty();
    }

    @Override
    public List<NodeRow> getRows() {
        // Key flags come from matching column names against the primary-key and foreign-key column
        // lists, so a column can be flagged as both.
        Set<String> pkCols = new HashSet<>();
        table.getPrimaryKey().ifPresent(pk -> pkCols.addAll(pk.getColumns()));
        Set<String> fkCols = new HashSet<>();
        for (ForeignKeyConstraint fk : table.getForeignKeys()) {
            fkCols.addAll(fk.getColumns());
        }

        List<NodeRow> rows = new ArrayList<>();
        for (Column c : table.getColumns()) {
            rows.add(new NodeRow(c, pkCols.contains(c.getName()), fkCols.contains(c.getName())));
        }
        return rows;
    }
}
