/*
 * Draws one relationship edge on a Graphics2D. computePath turns the two node rectangles, or the
 * edge's waypoints, into a polyline. paint strokes that polyline, then adds end markers,
 * cardinality text and the label according to the notation style. The path takes one of four
 * shapes: a four-point loop off the right side for a self-reference, an automatic orthogonal route
 * with up to two bends, a manual orthogonal route through the waypoints, or a straight segment
 * between border points. paint draws on a copy of the graphics context, so the colors, strokes and
 * fonts it sets never reach the caller.
 */
package br.dordabex.bioinfo.erdesigner.diagram.canvas;

import br.dordabex.bioinfo.erdesigner.diagram.model.Cardinality;
import br.dordabex.bioinfo.erdesigner.diagram.model.EdgeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.NotationStyle;
import br.dordabex.bioinfo.erdesigner.diagram.model.RoutingStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/** Renderiza um EdgeView: polilinha (aresta em si) + terminais + label + cardinalidade. */
public final class EdgeRenderer {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private EdgeRenderer() {}

    public static void paint(Graphics2D g2Orig, EdgeView edge) {
        // Every later exit from this method disposes this copy, including the early return below.
        Graphics2D g2 = (Graphics2D) g2Orig.create();
        List<Point2D.Double> path = computePath(edge);
        // The markers read path.get(1) and path.get(size - 2), so fewer than two points could not
        // be decorated; the copy is released before returning.
        if (path.size() < 2) { g2.dispose(); return; }

        // Only the EER notations dash lines, and only for non-identifying relationships;
        // identifying ones and every other notation stay solid.
        boolean dashed = (edge.getNotationStyle() == NotationStyle.EER
                || edge.getNotationStyle() == NotationStyle.EER_CARDINALITY)
                && !edge.isIdentifying();
        // A selected edge is orange and drawn 2.2 wide instead of 1.3, in both the dashed and the
        // solid variant.
        g2.setColor(edge.isSelected() ? new Color(224, 142, 0) : new Color(85, 85, 85));
        g2.setStroke(dashed
                ? new BasicStroke(edge.isSelected() ? 2.2f : 1.3f, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND, 4f, new float[]{6f, 4f}, 0f)
                : new BasicStroke(edge.isSelected() ? 2.2f : 1.3f));

        // Each consecutive pair of points is one segment, so n points give n - 1 lines.
        for (int i = 0; i < path.size() - 1; i++) {
            g2.draw(new Line2D.Double(path.get(i), path.get(i + 1)));
        }

        // Marcadores gráficos nas extremidades (não o "label").
        if (edge.getNotationStyle() == NotationStyle.CROWS_FOOT
                || edge.getNotationStyle() == NotationStyle.EER
                || edge.getNotationStyle() == NotationStyle.EER_CARDINALITY) {
            // Each marker is oriented by the segment touching its end: the source uses points 0
            // and 1, the target uses the last two, so on bent routes the marker follows the final
            // leg.
            if (edge.isShowSourceCardinality()) {
                drawEndMarker(g2, path.get(0), path.get(1), edge.getSourceCardinality());
            }
            if (edge.isShowTargetCardinality()) {
                drawEndMarker(g2, path.get(path.size() - 1), path.get(path.size() - 2), edge.getTargetCardinality());
            }
        }
        // EER_CARDINALITY appears in both checks, so it gets the graphic markers and the textual
        // cardinality.
        if (edge.getNotationStyle() == NotationStyle.TRADITIONAL
                || edge.getNotationStyle() == NotationStyle.EER_CARDINALITY) {
            if (edge.isShowSourceCardinality()) {
                drawCardinalityText(g2, path.get(0), path.get(1), edge.getSourceCardinality());
            }
            if (edge.isShowTargetCardinality()) {
                drawCardinalityText(g2, path.get(path.size() - 1), path.get(path.size() - 2),
                        edge.getTargetCardinality());
            }
        }

        // Label da aresta, se definido
        if (edge.isShowLabel() && edge.getLabel() != null && !edge.getLabel().isBlank()) {
            // The label sits at the middle of the path: the midpoint of its middle segment (or its
            // middle point when the count is odd), so a straight edge gets it halfway between nodes.
            Point2D.Double a = path.get((path.size() - 1) / 2), b = path.get(path.size() / 2);
            Point2D.Double mid = new Point2D.Double((a.x + b.x) / 2, (a.y + b.y) / 2);
            g2.setColor(Color.DARK_GRAY);
            g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 10f));
            // The text is shifted 4 px right and its baseline 4 px up so it does not sit on the
            // line itself.
            g2.drawString(edge.getLabel(), (float) mid.x + 4, (float) mid.y - 4);
        }
        g2.dispose();
    }

    /** Calcula a polilinha da aresta a partir da geometria dos nós (ou dos waypoints). */
    public static List<Point2D.Double> computePath(EdgeView edge) {
        // The node bounds are converted to an integer Rectangle that encloses them; all anchor
        // math below uses these integer edges.
        Rectangle sb = edge.getSource().getBounds().getBounds();
        Rectangle tb = edge.getTarget().getBounds().getBounds();

        // The identity test sends a self-reference to the loop whatever the routing style.
        if (edge.getSource() == edge.getTarget()) {
            return selfLoopPath(sb);
        }

        if (edge.getRoutingStyle() == RoutingStyle.ORTHOGONAL) {
            // With no waypoints the route is computed automatically; otherwise the user's
            // waypoints are kept and only the two end anchors are computed.
            return edge.getWaypoints().isEmpty() ? orthogonalPath(sb, tb) : manualOrthogonalPath(edge, sb, tb);
        }

        // Each end sits where the line between the two centers leaves its own rectangle.
        Point2D.Double s = borderPoint(sb, tb.getCenterX(), tb.getCenterY());
        Point2D.Double t = borderPoint(tb, sb.getCenterX(), sb.getCenterY());
        List<Point2D.Double> path = new ArrayList<>();
        path.add(s);
        path.add(t);
        return path;
    }

    /**
     * The loop leaves the right side at 32% of the height, runs 46 px out, drops to 68% and comes
     * back. Example: y=100, height=50 gives y1=116, y2=134.
     */
    private static List<Point2D.Double> selfLoopPath(Rectangle bounds) {
        double loopWidth = 46;
        double y1 = bounds.y + bounds.height * 0.32;
        double y2 = bounds.y + bounds.height * 0.68;
        List<Point2D.Double> pts = new ArrayList<>();
        pts.add(new Point2D.Double(bounds.getMaxX(), y1));
        pts.add(new Point2D.Double(bounds.getMaxX() + loopWidth, y1));
        pts.add(new Point2D.Double(bounds.getMaxX() + loopWidth, y2));
        pts.add(new Point2D.Double(bounds.getMaxX(), y2));
        return pts;
    }

    /**
     * The direction vector is scaled until it first touches a side. Example: a 100x50 box centered
     * at (50,25) toward (250,25) gives dx=200, scaleX=0.25, scaleY=MAX, so the point is (100,25).
     * Coincident centers return the center itself.
     */
    private static Point2D.Double borderPoint(Rectangle b, double towardX, double towardY) {
        double cx = b.getCenterX(), cy = b.getCenterY();
        double dx = towardX - cx, dy = towardY - cy;
        if (dx == 0 && dy == 0) return new Point2D.Double(cx, cy);
        double halfW = b.width / 2.0, halfH = b.height / 2.0;
        double scaleX = dx != 0 ? halfW / Math.abs(dx) : Double.MAX_VALUE;
        double scaleY = dy != 0 ? halfH / Math.abs(dy) : Double.MAX_VALUE;
        double scale = Math.min(scaleX, scaleY);
        return new Point2D.Double(cx + dx * scale, cy + dy * scale);
    }

    /**
     * The anchor is the midpoint of the side facing the other rectangle's center; when |dx| equals
     * |dy| a vertical side wins.
     */
    private static Point2D.Double orthogonalAnchor(Rectangle b, Rectangle other) {
        double bcx = b.getCenterX(), bcy = b.getCenterY();
        double ocx = other.getCenterX(), ocy = other.getCenterY();
        double dx = ocx - bcx, dy = ocy - bcy;
        if (Math.abs(dx) >= Math.abs(dy)) {
            double x = dx >= 0 ? b.getMaxX() : b.getMinX();
            return new Point2D.Double(x, bcy);
        }
        double y = dy >= 0 ? b.getMaxY() : b.getMinY();
        return new Point2D.Double(bcx, y);
    }

    /**
     * Both anchors are computed from the same center offset, so they face each other on the same
     * axis.
     */
    private static List<Point2D.Double> orthogonalPath(Rectangle sb, Rectangle tb) {
        Point2D.Double s = orthogonalAnchor(sb, tb);
        Point2D.Double t = orthogonalAnchor(tb, sb);
        List<Point2D.Double> pts = new ArrayList<>();
        pts.add(s);
        // True when both anchors lie on left/right sides, whose y equals the center y.
        boolean sameAxisHoriz = s.y == sb.getCenterY() && t.y == tb.getCenterY();
        // If the anchors are aligned within 0.1 px on either axis, the route is one straight
        // segment. Otherwise it becomes a Z shape. Example: sb=(0,0,100,50) and
        // tb=(200,100,100,50) give s=(100,25) and t=(200,125), which bend at x=150.
        if (Math.abs(s.x - t.x) > 0.1 && Math.abs(s.y - t.y) > 0.1) {
            if (sameAxisHoriz) {
                double midX = (s.x + t.x) / 2.0;
                pts.add(new Point2D.Double(midX, s.y));
                pts.add(new Point2D.Double(midX, t.y));
            } else {
                double midY = (s.y + t.y) / 2.0;
                pts.add(new Point2D.Double(s.x, midY));
                pts.add(new Point2D.Double(t.x, midY));
            }
        }
        pts.add(t);
        return pts;
    }

    /**
     * The caller only comes here with at least one waypoint, because wp.get(0) needs it. The
     * segments between waypoints are used as given; no bends are added.
     */
    private static List<Point2D.Double> manualOrthogonalPath(EdgeView edge, Rectangle sb, Rectangle tb) {
        List<Point2D.Double> wp = edge.getWaypoints();
        Point2D.Double firstWp = wp.get(0);
        Point2D.Double lastWp = wp.get(wp.size() - 1);
        // A 2x2 rectangle whose center is the waypoint truncated to int lets orthogonalAnchor pick
        // the node side that faces the first or last waypoint.
        Rectangle first = new Rectangle((int) firstWp.x - 1, (int) firstWp.y - 1, 2, 2);
        Rectangle last = new Rectangle((int) lastWp.x - 1, (int) lastWp.y - 1, 2, 2);
        Point2D.Double s = orthogonalAnchor(sb, first);
        Point2D.Double t = orthogonalAnchor(tb, last);
        List<Point2D.Double> full = new ArrayList<>();
        full.add(s);
        full.addAll(wp);
        full.add(t);
        return full;
    }

    /** Desenha um marcador de cardinalidade perto de {@code at}, apontando a partir de {@code from}. */
    private static void drawEndMarker(Graphics2D g2, Point2D.Double at, Point2D.Double from, Cardinality card) {
        // (dx,dy) becomes the unit direction pointing into the end, and (px,py) its perpendicular.
        // A zero-length segment is skipped because normalizing would divide by zero.
        double dx = at.x - from.x, dy = at.y - from.y;
        double len = Math.hypot(dx, dy);
        if (len == 0) return;
        dx /= len; dy /= len;
        double px = -dy, py = dx;
        double markLen = 10, spread = 6;
        // A solid stroke is set here, so the markers are not dashed even on dashed edges.
        g2.setStroke(new BasicStroke(1.4f));

        // Example: at=(100,0), from=(0,0) gives back=(90,0), with lines from (90,6) and (90,-6)
        // converging on (100,0).
        if (card.isMany()) {
            // pé de galinha: duas linhas convergindo na extremidade
            Point2D.Double back = new Point2D.Double(at.x - dx * markLen, at.y - dy * markLen);
            g2.draw(new Line2D.Double(back.x + px * spread, back.y + py * spread, at.x, at.y));
            g2.draw(new Line2D.Double(back.x - px * spread, back.y - py * spread, at.x, at.y));
        } else {
            // traço(s) perpendicular(es): 1 normalmente, 2 para EXACTLY_ONE
            Point2D.Double tick = new Point2D.Double(at.x - dx * markLen, at.y - dy * markLen);
            // The tick is 12 px wide and 10 px back from the end; the second tick for EXACTLY_ONE
            // sits 15 px back.
            g2.draw(new Line2D.Double(tick.x + px * spread, tick.y + py * spread,
                    tick.x - px * spread, tick.y - py * spread));
            if (card == Cardinality.EXACTLY_ONE) {
                Point2D.Double tick2 = new Point2D.Double(at.x - dx * (markLen + 5), at.y - dy * (markLen + 5));
                g2.draw(new Line2D.Double(tick2.x + px * spread, tick2.y + py * spread,
                        tick2.x - px * spread, tick2.y - py * spread));
            }
        }

        // The circle, radius 5, is centered 17 px back, so it spans 12 to 22 px from the end and
        // stays clear of the 10 px mark. It combines with either the crow's foot or the tick.
        if (card.isOptional()) {
            // círculo indicando participação opcional
            double r = 5;
            Point2D.Double c = new Point2D.Double(at.x - dx * (markLen + r + 2),
                    at.y - dy * (markLen + r + 2));
            g2.draw(new Ellipse2D.Double(c.x - r, c.y - r, r * 2, r * 2));
        }
    }

    /** Desenha o rótulo textual da cardinalidade perto de {@code at}, apontando a partir de {@code from}. */
    private static void drawCardinalityText(Graphics2D g2, Point2D.Double at, Point2D.Double from, Cardinality card) {
        // The text baseline goes 22 px back along the end segment and 4 px up. The black color
        // stays set on the copy, and the label code later resets it.
        double dx = at.x - from.x, dy = at.y - from.y;
        double len = Math.hypot(dx, dy);
        if (len == 0) return;
        dx /= len; dy /= len;
        double offset = 22;
        double tx = at.x - dx * offset;
        double ty = at.y - dy * offset - 4;
        g2.setColor(Color.BLACK);
        g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 10f));
        g2.drawString(card.getLabel(), (float) tx, (float) ty);
    }
}
