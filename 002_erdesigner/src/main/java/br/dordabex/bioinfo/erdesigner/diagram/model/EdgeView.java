/*
 * Holds one relationship edge between two diagram nodes, along with its notation, routing and
 * cardinality settings. DiagramModel.addEdge creates it, and buildFromSchema then attaches the
 * foreign key, uses its name as the label and fills in the cardinalities and the identifying flag
 * through applyDerivedCardinality. DiagramModel.removeNode drops any edge whose source or target
 * is the removed node, and getSelectedEdge returns the first edge in list order whose selected
 * flag is set.
 */
package br.dordabex.bioinfo.erdesigner.diagram.model;

import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Visual representation of a relationship. The underlying database model defines the logical
 * constraints (foreign keys), while cardinality, routing and identification are editable view
 * properties.
 */
public class EdgeView {

    /**
     * Fixed at construction. DiagramModel builds it as "e" plus the next value of the counter it
     * shares with node ids, so after nodes n1 and n2 the first edge is e3.
     */
    private final String id;
    /**
     * Mutable endpoints. DiagramModel.removeNode matches edges by reference, so reassigning an
     * endpoint changes which node's removal also deletes this edge. In buildFromSchema the source
     * is the referenced table and the target is the table that declares the key.
     */
    private NodeView source;
    private NodeView target;

    /**
     * Stays null for edges created with addEdge alone, since only buildFromSchema sets it here.
     */
    private ForeignKeyConstraint foreignKey;
    private String label;
    /**
     * The label is switched off by default, even when buildFromSchema has filled it in from the
     * foreign-key name.
     */
    private boolean showLabel = false;

    private NotationStyle notationStyle = NotationStyle.EER;
    private RoutingStyle routingStyle = RoutingStyle.DIRECT;
    /**
     * Final list that getWaypoints hands out directly, so callers add or move points in place.
     */
    private final List<Point2D.Double> waypoints = new ArrayList<>();

    /** Cardinality at the source end (defaults to "1", mandatory single). */
    private Cardinality sourceCardinality = Cardinality.EXACTLY_ONE;
    /** Cardinality at the target end (defaults to "0..n", optional many). */
    private Cardinality targetCardinality = Cardinality.ZERO_OR_MANY;
    private boolean showSourceCardinality = true;
    private boolean showTargetCardinality = true;
    /** Identifying relationship: the FK columns are part of the child's PK. */
    private boolean identifying;

    /**
     * Setting this does not clear other edges; when several are set, getSelectedEdge picks the
     * earliest one in the diagram's list.
     */
    private boolean selected;

    public EdgeView(String id, NodeView source, NodeView target) {
        this.id = id;
        this.source = source;
        this.target = target;
    }

    public String getId() {
        return id;
    }

    public NodeView getSource() {
        return source;
    }

    public void setSource(NodeView source) {
        this.source = source;
    }

    public NodeView getTarget() {
        return target;
    }

    public void setTarget(NodeView target) {
        this.target = target;
    }

    public ForeignKeyConstraint getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(ForeignKeyConstraint foreignKey) {
        this.foreignKey = foreignKey;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public NotationStyle getNotationStyle() {
        return notationStyle;
    }

    public void setNotationStyle(NotationStyle notationStyle) {
        this.notationStyle = notationStyle;
    }

    public RoutingStyle getRoutingStyle() {
        return routingStyle;
    }

    public void setRoutingStyle(RoutingStyle routingStyle) {
        this.routingStyle = routingStyle;
    }

    /**
     * Returns the backing list itself, not a copy, so changes made to it change this edge's route.
     */
    public List<Point2D.Double> getWaypoints() {
        return waypoints;
    }

    public Cardinality getSourceCardinality() {
        return sourceCardinality;
    }

    public void setSourceCardinality(Cardinality sourceCardinality) {
        this.sourceCardinality = sourceCardinality;
    }

    public Cardinality getTargetCardinality() {
        return targetCardinality;
    }

    public void setTargetCardinality(Cardinality targetCardinality) {
        this.targetCardinality = targetCardinality;
    }

    public boolean isShowSourceCardinality() {
        return showSourceCardinality;
    }

    public void setShowSourceCardinality(boolean showSourceCardinality) {
        this.showSourceCardinality = showSourceCardinality;
    }

    public boolean isShowTargetCardinality() {
        return showTargetCardinality;
    }

    public void setShowTargetCardinality(boolean showTargetCardinality) {
        this.showTargetCardinality = showTargetCardinality;
    }

    public boolean isIdentifying() {
        return identifying;
    }

    public void setIdentifying(boolean identifying) {
        this.identifying = identifying;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
