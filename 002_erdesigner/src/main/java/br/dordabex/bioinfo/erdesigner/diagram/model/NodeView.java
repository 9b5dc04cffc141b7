package br.dordabex.bioinfo.erdesigner.diagram.model;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A positioned box of the diagram (table or view). Coordinates are in canvas units, with the
 * origin at the top-left corner of the node.
 */
public abstract class NodeView {

    /** Width of a new node; subclasses set the height from their row count. */
    private static final double DEFAULT_WIDTH = 200;

    private final String id;
    private double x;
    private double y;
    private double width = DEFAULT_WIDTH;
    private double height;

    /**
     * The setter does not notify anyone; call DiagramModel.fireSelectionChanged after changing
     * selection.
     */
    private boolean selected;
    private boolean collapsed;

    protected NodeView(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /** A new rectangle on each call, so callers may change it freely. */
    public Rectangle2D getBounds() {
        return new Rectangle2D.Double(x, y, width, height);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /** Title shown in the node header. */
    public abstract String getLabel();

    /** A dependent node (weak entity) is drawn with rounded corners. */
    public abstract boolean isDependent();

    /** The rows listed in the node body, in order. */
    public abstract List<NodeRow> getRows();
}
