package br.dordabex.bioinfo.erdesigner.diagram.model;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the visual diagram derived from the database model.
 * The database {@link Schema} stays the source of truth; this model mirrors each table/view as a
 * positioned {@link NodeView} and each database foreign-key as an {@link EdgeView}.
 */
public class DiagramModel {

    private final Schema schema;
    private final List<NodeView> nodes = new ArrayList<>();
    private final List<EdgeView> edges = new ArrayList<>();
    /**
     * One counter serves nodes and edges, so ids such as n1, e2, n3 never repeat across both kinds
     * within a model; the first id is 1.
     */
    private final AtomicInteger sequence = new AtomicInteger();

    private final List<Runnable> selectionListeners = new ArrayList<>();
    private final List<Runnable> structureChangeListeners = new ArrayList<>();

    public DiagramModel(Schema schema) {
        this.schema = schema;
    }

    public Schema getSchema() {
        return schema;
    }

    public List<NodeView> getNodes() {
        return nodes;
    }

    public List<EdgeView> getEdges() {
        return edges;
    }

    /** Registers a listener fired whenever a node or edge selection changes. */
    public void addSelectionListener(Runnable listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(Runnable listener) {
        selectionListeners.remove(listener);
    }

    /** Notifies listeners that the selected node/edge changed. */
    public void fireSelectionChanged() {
        // Iterating over a copy lets a listener add or remove listeners while the event fires.
        for (Runnable r : new ArrayList<>(selectionListeners)) {
            r.run();
        }
    }

    /** Registers a listener fired whenever the diagram structure (add/remove) changes. */
    public void addStructureChangeListener(Runnable listener) {
        structureChangeListeners.add(listener);
    }

    public void removeStructureChangeListener(Runnable listener) {
        structureChangeListeners.remove(listener);
    }

    /** Notifies listeners that nodes/edges were added or removed. */
    public void fireStructureChanged() {
        for (Runnable r : new ArrayList<>(structureChangeListeners)) {
            r.run();
        }
    }

    public TableNodeView addTable(Table table, double x, double y) {
        // Nodes and edges added here do not notify listeners; callers must call
        // fireStructureChanged themselves.
        TableNodeView node = new TableNodeView("n" + sequence.incrementAndGet(), table);
        node.setLocation(x, y);
        nodes.add(node);
        return node;
    }

    public ViewNodeView addView(View view, double x, double y) {
        ViewNodeView node = new ViewNodeView("n" + sequence.incrementAndGet(), view);
        node.setLocation(x, y);
        nodes.add(node);
        return node;
    }

    /** Removes a node from the diagram and every edge attached to it. */
    public void removeNode(NodeView node) {
        // Edges are matched by identity, so no edge keeps pointing at a removed node.
        nodes.remove(node);
        edges.removeIf(e -> e.getSource() == node || e.getTarget() == node);
    }

    public Optional<NodeView> findNodeForTable(Table table) {
        return nodes.stream()
                .filter(TableNodeView.class::isInstance)
                .map(TableNodeView.class::cast)
                .filter(n -> n.getTable() == table)
                .map(NodeView.class::cast)
                .findFirst();
    }

    public EdgeView addEdge(NodeView source, NodeView target) {
        EdgeView edge = new EdgeView("e" + sequence.incrementAndGet(), source, target);
        edges.add(edge);
        return edge;
    }

    public void removeEdge(EdgeView edge) {
        edges.remove(edge);
    }

    /** Returns the top-most node containing the given point, or {@code null}. */
    public NodeView findNodeAt(double x, double y) {
        // Later nodes count as top-most, so the search runs from the end of the list.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            NodeView n = nodes.get(i);
            if (n.getBounds().contains(x, y)) {
                return n;
            }
        }
        return null;
    }

    public Optional<NodeView> getSelectedNode() {
        // If several nodes are selected, only the first in list order is returned.
        return nodes.stream().filter(NodeView::isSelected).findFirst();
    }

    public Optional<EdgeView> getSelectedEdge() {
        return edges.stream().filter(EdgeView::isSelected).findFirst();
    }

    /**
     * Builds an initial diagram from the schema: one {@link TableNodeView} per table and one
     * {@link ViewNodeView} per view, laid out in a grid, with one {@link EdgeView} per
     * {@link ForeignKeyConstraint} whose referenced table is in the schema.
     */
    public static DiagramModel buildFromSchema(Schema schema) {
        DiagramModel diagram = new DiagramModel(schema);

        int col = 0;
        int row = 0;
        // Nodes fill a 4-column grid; the fifth table lands at column 0, row 1, i.e. (40, 260).
        // Views continue the same grid after the tables.
        double marginX = 260;
        double marginY = 220;
        double startX = 40;
        double startY = 40;
        int columnsPerRow = 4;

        for (Table table : schema.getTables()) {
            diagram.addTable(table, startX + col * marginX, startY + row * marginY);
            col++;
            if (col >= columnsPerRow) {
                col = 0;
                row++;
            }
        }
        for (View view : schema.getViews()) {
            diagram.addView(view, startX + col * marginX, startY + row * marginY);
            col++;
            if (col >= columnsPerRow) {
                col = 0;
                row++;
            }
        }

        for (Table table : schema.getTables()) {
            // The table declaring the foreign key is the edge target, and the referenced table is
            // the source.
            NodeView targetNode = diagram.findNodeForTable(table).orElse(null);
            if (targetNode == null) {
                continue;
            }
            for (ForeignKeyConstraint fk : table.getForeignKeys()) {
                // A foreign key referencing a table outside this schema gets no edge.
                Table referenced = schema.getTable(fk.getReferencedTable()).orElse(null);
                if (referenced == null) {
                    continue;
                }
                NodeView sourceNode = diagram.findNodeForTable(referenced).orElse(null);
                if (sourceNode == null) {
                    continue;
                }
                EdgeView edge = diagram.addEdge(sourceNode, targetNode);
                edge.setForeignKey(fk);
                edge.setLabel(fk.getName());
                applyDerivedCardinality(edge, table, fk);
            }
        }
        return diagram;
    }

    /**
     * Derives relationship cardinality from the foreign-key structure and applies it to the edge.
     *
     * <p>The relationship is <em>identifying</em> when <em>all</em> foreign-key columns are part of
     * the declaring table's primary key. The source end is always "1"; the target end is 1..n when
     * any foreign-key column is NOT NULL, otherwise 0..n.</p>
     *
     * @param edge     the edge to update (source = table referenced by the FK, target = FK table)
     * @param fkTable  the table that declares the foreign key (the "many" side)
     * @param fk       the foreign-key constraint
     */
    public static void applyDerivedCardinality(EdgeView edge, Table fkTable, ForeignKeyConstraint fk) {
        Set<String> pkCols = new HashSet<>();
        fkTable.getPrimaryKey().ifPresent(pk -> pkCols.addAll(pk.getColumns()));

        // With no primary key the set is empty, so the relationship is identifying only if the FK
        // lists no columns.
        boolean identifying = pkCols.containsAll(fk.getColumns());
        edge.setIdentifying(identifying);

        edge.setSourceCardinality(Cardinality.EXACTLY_ONE);

        // A foreign-key column not found in the table counts as nullable. For FK (a, b) with a NOT
        // NULL, the target end is 1..n.
        boolean mandatory = fk.getColumns().stream()
                .anyMatch(c -> !fkTable.getColumn(c).map(Column::isNullable).orElse(true));

        edge.setTargetCardinality(mandatory ? Cardinality.ONE_OR_MANY : Cardinality.ZERO_OR_MANY);
    }
}
