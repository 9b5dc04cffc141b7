package br.dordabex.bioinfo.erdesigner.ui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Minimal SVG → Java2D renderer.
 *
 * <p>What IS supported:</p>
 * <ul>
 *   <li>{@code <svg viewBox="...">} — sets the user-coordinate system.</li>
 *   <li>{@code <linearGradient id x1 y1 x2 y2>} + {@code <stop offset stop-color stop-opacity>}
 *       — multi-stop linear gradients; {@code url(#id)} fills resolve to a
 *       {@link java.awt.LinearGradientPaint} mapped onto the shape's bounding box.</li>
 *   <li>Shapes: {@code <rect> <circle> <ellipse> <polygon> <polyline>}
 *       {@code <path>} (M, L, H, V, C, Q, Z — uppercase + lowercase) {@code <line>}.</li>
 *   <li>Attributes: {@code fill} (hex, named color, {@code none},
 *       {@code url(#gradientId)}), {@code fill-opacity}, {@code stroke},
 *       {@code stroke-width}, {@code stroke-opacity}, {@code stroke-dasharray}
 *       (numeric list), {@code stroke-linecap}
 *       ({@code round/square/butt}), {@code stroke-linejoin} ({@code round/bevel/miter}),
 *       {@code opacity}, {@code transform} ({@code translate}, {@code scale}, {@code rotate}).</li>
 *   <li>{@code <g>} groups inherit style attributes from the parent.</li>
 *   <li>{@code <text>} / {@code <tspan>} rendered with the system sans-serif font at
 *       the declared {@code font-size}, using {@code fill} for colour, {@code
 *       font-weight} (numeric or "bold"), {@code text-anchor} ({@code start/
 *       middle/end}), and {@code letter-spacing}. Per-{@code <tspan>} attribute
 *       overrides supported. All runs share the baseline at {@code y}.</li>
 * </ul>
 *
 * <p>What is NOT supported (intentionally):</p>
 * <ul>
 *   <li>{@code <text>} with multiple {@code y=} positions, {@code dx/dy} offsets.</li>
 *   <li>CSS classes and {@code <style>}.</li>
 *   <li>Radial gradients, filters, masks, blend modes.</li>
 * </ul>
 */
public final class MiniSvgRenderer {

    /** A linear gradient definition: its stops and its gradient vector. */
    private record GradientDef(float[] fractions, Color[] colors,
                               double x1, double y1, double x2, double y2) {}

    /**
     * Needs no separators and accepts no leading '+': "10-5" yields 10 and -5, and ".5.5" yields
     * .5 and .5. This pattern is shared by points, transform arguments, dash arrays and rgb()
     * components.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?");

    private final Element root;
    private final double viewBoxX;
    private final double viewBoxY;
    private final double viewBoxWidth;
    private final double viewBoxHeight;

    /**
     * Linear gradients declared anywhere in the document, keyed by id.
     * Resolved at lookup time via {@code url(#id)} fills.
     */
    private final Map<String, GradientDef> gradientsById = new HashMap<>();

    private MiniSvgRenderer(Element root, double viewBoxX, double viewBoxY,
                            double viewBoxWidth, double viewBoxHeight) {
        this.root = root;
        this.viewBoxX = viewBoxX;
        this.viewBoxY = viewBoxY;
        this.viewBoxWidth = viewBoxWidth;
        this.viewBoxHeight = viewBoxHeight;
        collectGradients(root);
    }

    /** Factory: parses {@code in} into an SVG document and returns a renderer. */
    public static MiniSvgRenderer load(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With namespace awareness off, tag and attribute names are matched as written,
            // prefixes included.
            factory.setNamespaceAware(false);
            // Disallow external entities for safety.
            trySetFeature(factory, "http://apache.org/xml/features/disallow-doctype-decl", true);
            trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
            trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Parse errors arrive as SAXException and are rethrown below as IOException, so
            // callers handle one exception type.
            Document doc = builder.parse(in);
            Element svgRoot = doc.getDocumentElement();
            double[] viewBox = parseViewBox(svgRoot);
            return new MiniSvgRenderer(svgRoot, viewBox[0], viewBox[1], viewBox[2], viewBox[3]);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Não foi possível interpretar o SVG.", e);
        }
    }

    /**
     * A parser that does not recognise a feature throws ParserConfigurationException. That
     * exception is ignored so the remaining features are still applied.
     */
    private static void trySetFeature(DocumentBuilderFactory factory, String feature, boolean value) {
        try { factory.setFeature(feature, value); } catch (ParserConfigurationException ignored) {}
    }

    /**
     * Returns the origin, width and height of a four-number viewBox. Any other viewBox falls back
     * to origin (0,0) and the width/height attributes, and then to 300×150.
     */
    private static double[] parseViewBox(Element root) {
        String viewBox = root.getAttribute("viewBox");
        if (viewBox != null && !viewBox.isBlank()) {
            String[] parts = viewBox.trim().split("[\\s,]+");
            if (parts.length == 4) {
                // A non-numeric entry falls back per axis, so "0 0 abc 40" gives 300×40.
                return new double[] {parseDouble(parts[0], 0), parseDouble(parts[1], 0),
                    parseDouble(parts[2], 300), parseDouble(parts[3], 150)};
            }
        }
        return new double[] {0, 0,
            parseLength(root.getAttribute("width"), 300),
            parseLength(root.getAttribute("height"), 150)
        };
    }

    /**
     * Renders the SVG into {@code targetWidth × targetHeight} pixels using isotropic
     * scaling, centring whatever axis has spare room. Visible background is left
     * untouched (the caller decides what to fill beneath).
     */
    public void paint(Graphics2D g2, int targetWidth, int targetHeight) {
        // A zero or negative size would make the scale zero, infinite or negative, so nothing is
        // drawn.
        if (viewBoxWidth <= 0 || viewBoxHeight <= 0) return;

        // Works on a copy so the caller's transform, hints, paint and stroke are unchanged after
        // painting.
        Graphics2D g = (Graphics2D) g2.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Isotropic fit: with a 100×50 viewBox in a 200×200 target, scale = min(2, 4) = 2. The
        // drawing becomes 200×100, and offsetY = (200 − 100) / 2 = 50 centres it vertically.
        double scale = Math.min(targetWidth / viewBoxWidth, targetHeight / viewBoxHeight);
        double offsetX = (targetWidth  - viewBoxWidth  * scale) / 2.0;
        double offsetY = (targetHeight - viewBoxHeight * scale) / 2.0;
        // Translates before scaling so the offset is in target pixels, not in user units.
        g.translate(offsetX, offsetY);
        g.scale(scale, scale);
        // The viewBox origin lands on the top-left corner of the fitted drawing.
        g.translate(-viewBoxX, -viewBoxY);

        try {
            renderChildren(root, g, Style.defaults());
        } finally {
            g.dispose();
        }
    }

    /**
     * Registers every {@code <linearGradient id="...">} found anywhere below
     * the root. Gradients without an id or without stops are skipped.
     */
    private void collectGradients(Element root) {
        // Collected once at construction from the whole tree, so url(#id) can point to a gradient
        // declared after the shape that uses it. A later gradient with a repeated id replaces the
        // earlier one.
        NodeList gradients = root.getElementsByTagName("linearGradient");
        for (int i = 0; i < gradients.getLength(); i++) {
            Element el = (Element) gradients.item(i);
            String id = el.getAttribute("id");
            if (id.isBlank()) continue;
            GradientDef def = buildGradientDef(el);
            if (def != null) gradientsById.put(id, def);
        }
    }

    private GradientDef buildGradientDef(Element gradEl) {
        // getElementsByTagName also returns stops nested deeper than direct children.
        NodeList stopNodes = gradEl.getElementsByTagName("stop");
        if (stopNodes.getLength() == 0) return null;
        float[] fractions = new float[stopNodes.getLength()];
        Color[] colors    = new Color[stopNodes.getLength()];
        for (int i = 0; i < stopNodes.getLength(); i++) {
            Element stop = (Element) stopNodes.item(i);
            fractions[i] = (float) clamp01(parsePercentOrFraction(stop.getAttribute("offset"), 0));
            // A missing or "none" stop-color gives null here and becomes black.
            Color base = SvgColors.parse(stop.getAttribute("stop-color"));
            if (base == null) base = Color.BLACK;
            double stopOpacity = stop.hasAttribute("stop-opacity")
                ? attr(stop, "stop-opacity", 1.0) : 1.0;
            colors[i] = withAlpha(base, stopOpacity);
        }
        // LinearGradientPaint requires strictly-increasing fractions in [0,1].
        // Bump duplicates so the constructor does not reject them.
        fixFractions(fractions);
        // The defaults give a horizontal left-to-right vector across the bounding box.
        double x1 = parsePercentOrFraction(gradEl.getAttribute("x1"), 0);
        double y1 = parsePercentOrFraction(gradEl.getAttribute("y1"), 0);
        double x2 = parsePercentOrFraction(gradEl.getAttribute("x2"), 1);
        double y2 = parsePercentOrFraction(gradEl.getAttribute("y2"), 0);
        return new GradientDef(fractions, colors, x1, y1, x2, y2);
    }

    /**
     * Forces the fractions to be strictly increasing while keeping them in [0,1]. For example, [0,
     * 0.5, 0.5, 1] becomes [0, 0.5, 0.5001, 1], and [0, 1, 1] stays [0, 1, 1] after the forward
     * pass and becomes [0, 0.9999, 1] after the backward pass.
     */
    private static void fixFractions(float[] fractions) {
        if (fractions.length == 0) return;
        if (fractions[0] < 0f) fractions[0] = 0f;
        for (int i = 1; i < fractions.length; i++) {
            if (fractions[i] <= fractions[i - 1]) {
                fractions[i] = Math.min(1f, fractions[i - 1] + 1e-4f);
            }
        }
        // Stops piled up at 1 cannot move upward; push the earlier ones down instead.
        for (int i = fractions.length - 2; i >= 0; i--) {
            // Walks right to left so each stop is pushed below its already corrected successor.
            if (fractions[i] >= fractions[i + 1]) {
                fractions[i] = fractions[i + 1] - 1e-4f;
            }
        }
    }

    // ────────────────────────────── Render plumbing ──────────────────────────────

    private void renderChildren(Element parent, Graphics2D g, Style inherited) {
        // Children paint in document order, so later siblings cover earlier ones. Text, comment
        // and other non-element nodes are skipped.
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            renderElement((Element) node, g, inherited);
        }
    }

    private void renderElement(Element el, Graphics2D g, Style inherited) {
        Style style = inherited.mergedWith(el);
        AffineTransform transform = parseTransform(el.getAttribute("transform"));
        // Each element gets its own graphics copy, so its transform reaches its descendants but
        // not its later siblings.
        Graphics2D local = (Graphics2D) g.create();
        if (transform != null) local.transform(transform);
        // opacity applies to the element and all it holds, multiplying the alpha already in effect
        // from enclosing groups.
        if (el.hasAttribute("opacity") && local.getComposite() instanceof AlphaComposite ac) {
            local.setComposite(ac.derive(ac.getAlpha() * (float) clamp01(attr(el, "opacity", 1.0))));
        }

        // Tag names are compared as written because the parser is not namespace-aware, so
        // "svg:rect" falls to the default branch. Skipping <defs> does not lose gradients, since
        // they were collected from the whole tree at construction.
        try {
            switch (el.getTagName()) {
                case "g":        renderChildren(el, local, style); break;
                case "rect":     paintShape(local, style, buildRect(el));            break;
                case "circle":   paintShape(local, style, buildCircle(el));          break;
                case "ellipse":  paintShape(local, style, buildEllipse(el));         break;
                case "line":     paintShape(local, style, buildLine(el));            break;
                case "polygon":  paintShape(local, style, buildPoly(el, true));      break;
                case "polyline": paintShape(local, style, buildPoly(el, false));     break;
                // A blank d yields null, so nothing is drawn.
                case "path":     paintShape(local, style, SvgPath.parse(el.getAttribute("d"))); break;
                case "text":     renderText(el, local, style);                        break;
                default: /* ignore <defs>, <title>, <desc>, etc. */ break;
            }
        } finally {
            local.dispose();
        }
    }

    /**
     * Fill is painted before stroke, so the stroke sits on top of the fill's edge.
     */
    private void paintShape(Graphics2D g, Style style, Shape shape) {
        if (shape == null) return;
        Paint fill = resolvePaint(style.fillSpec, style.fillOpacity, shape);
        // A fill on a line paints nothing because a Line2D encloses no area. A <line> shows only
        // when it has a stroke, and the stroke defaults to none.
        if (fill != null) {
            g.setPaint(fill);
            g.fill(shape);
        }
        Paint stroke = resolvePaint(style.strokeSpec, style.strokeOpacity, shape);
        // A zero or negative stroke-width turns the stroke off before it reaches BasicStroke.
        if (stroke != null && style.strokeWidth > 0) {
            g.setPaint(stroke);
            g.setStroke(buildStroke(style));
            g.draw(shape);
        }
    }

    private static BasicStroke buildStroke(Style style) {
        float width = (float) style.strokeWidth;
        if (style.dashArray != null && style.dashArray.length > 0) {
            // 10 is the miter limit, the same value the three-argument constructor uses. Dash
            // phase 0 starts the pattern at the path's first point.
            return new BasicStroke(width, style.cap, style.join, 10f,
                style.dashArray, 0f);
        }
        return new BasicStroke(width, style.cap, style.join);
    }

    /**
     * Resolves an SVG paint spec ({@code #rrggbb}, named color, {@code none},
     * or {@code url(#gradientId)}) to a concrete {@link Paint}. Gradient fills
     * are mapped onto the <em>shape-local</em> bounding box (SVG's
     * {@code gradientUnits=objectBoundingBox} default).
     */
    private Paint resolvePaint(String spec, double opacity, Shape shapeForBounds) {
        // Null means "do not paint"; paintShape relies on that to skip the fill or stroke.
        if (spec == null) return null;
        String v = spec.trim();
        if (v.isEmpty() || "none".equalsIgnoreCase(v)) return null;
        if (v.startsWith("url(")) {
            String id = extractUrlId(v);
            // An unknown id yields no paint at all, so that fill or stroke is skipped rather than
            // drawn black. The opacity argument is not applied to gradients; only stop-opacity
            // sets their alpha.
            GradientDef def = gradientsById.get(id);
            return def != null ? toLinearGradientPaint(def, shapeForBounds) : null;
        }
        Color c = SvgColors.parse(v);
        // Unknown colour names come back black from SvgColors, not null.
        return c == null ? null : withAlpha(c, opacity);
    }

    /**
     * Maps the gradient vector from 0..1 bounding-box units into user space. With bounds x=10,
     * y=20, w=100, h=40 and the default vector (0,0)→(1,0), p1 = (10,20) and p2 = (110,20).
     */
    private Paint toLinearGradientPaint(GradientDef def, Shape shape) {
        // A single stop paints its colour solid, as in SVG; LinearGradientPaint needs two.
        if (def.colors().length == 1) return def.colors()[0];
        Rectangle2D bounds = shape != null ? shape.getBounds2D() : null;
        // A shape with zero width or height, such as a horizontal line, cannot serve as a box, so
        // the whole viewBox is used instead.
        if (bounds == null || bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            bounds = new Rectangle2D.Double(viewBoxX, viewBoxY, viewBoxWidth, viewBoxHeight);
        }
        Point2D p1 = new Point2D.Double(
            bounds.getX() + def.x1() * bounds.getWidth(),
            bounds.getY() + def.y1() * bounds.getHeight());
        Point2D p2 = new Point2D.Double(
            bounds.getX() + def.x2() * bounds.getWidth(),
            bounds.getY() + def.y2() * bounds.getHeight());
        // LinearGradientPaint demands p1 ≠ p2; if the gradient vector
        // collapses, stretch p2 by one unit so it doesn't blow up.
        if (p1.distance(p2) < 0.001) p2 = new Point2D.Double(p1.getX() + 1, p1.getY());
        return new LinearGradientPaint(p1, p2,
            def.fractions(), def.colors(), MultipleGradientPaint.CycleMethod.NO_CYCLE);
    }

    /** Parses the id out of a {@code url(#my-id)} reference. Returns the inner id without {@code #}. */
    private static String extractUrlId(String v) {
        // "url(#grad1)" gives "grad1". The search for ')' starts at the '#', so a ')' before it is
        // not used.
        int start = v.indexOf('#');
        int end = v.indexOf(')', Math.max(start, 0));
        // An empty result never matches, because collectGradients skips blank ids.
        if (start < 0 || end < 0) return "";
        return v.substring(start + 1, end).trim();
    }

    private static Color withAlpha(Color c, double opacity) {
        // An opacity of 0.5 gives round(127.5) = 128. Out-of-range opacities clamp to 0 or 255.
        int alpha = (int) Math.round(clamp01(opacity) * 255);
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }

    // ────────────────────────────── <text> rendering ──────────────────────────────

    /**
     * Renders a {@code <text>} element made of direct text and one or more
     * contiguous {@code <tspan>} children.
     *
     * <p>Layout model: the runs are drawn on a single baseline at {@code (x, y)}.
     * Horizontal advances use {@link FontMetrics#stringWidth}. {@code text-anchor}
     * is applied to the total width.</p>
     */
    private void renderText(Element textEl, Graphics2D g, Style inherited) {
        // Text colour comes from SvgColors, not resolvePaint, so a url(...) fill reads as an
        // unknown name and draws black. Fill opacity is not applied to text.
        TextStyle base = TextStyle.from(textEl, inherited);

        double x = attr(textEl, "x", 0);
        double y = attr(textEl, "y", 0);

        List<TextRun> runs = collectRuns(textEl, base);
        if (runs.isEmpty()) return;

        // Measure each run + total width.
        double totalWidth = 0;
        // The total width is needed before drawing, because text-anchor shifts where the first run
        // starts.
        for (TextRun run : runs) totalWidth += measure(g, run);

        // Apply text-anchor: starting xs along the baseline.
        double startX = switch (base.anchor) {
            // For x=100 and a total width of 60, "middle" starts at 70 and "end" at 40.
            case "middle" -> x - totalWidth / 2.0;
            case "end"    -> x - totalWidth;
            default       -> x;
        };

        // Draw at y (treated as the baseline).
        double cursor = startX;
        // Runs are laid end to end on one baseline, each advancing the cursor by its measured
        // width.
        for (TextRun run : runs) {
            drawRun(g, run, cursor, y);
            cursor += measure(g, run);
        }
    }

    /**
     * Decomposes the {@code <text>} children into a list of styled runs.
     * Direct text node children use the base style; {@code <tspan>} children
     * inherit from base and override known attributes ({@code fill},
     * {@code font-weight}, {@code letter-spacing}).
     */
    private List<TextRun> collectRuns(Element textEl, TextStyle base) {
        List<TextRun> runs = new ArrayList<>();
        NodeList children = textEl.getChildNodes();
        // Only the first non-empty run strips leading whitespace, so the space in "Hello " before
        // a following <tspan>World</tspan> is kept.
        boolean firstSeen = false;
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // Element children other than <tspan> are skipped along with their text. A <tspan>'s
            // text includes the text of any nested elements.
            if (node.getNodeType() == Node.TEXT_NODE) {
                String text = normalizeRun(node.getTextContent(), !firstSeen);
                if (!text.isEmpty()) {
                    runs.add(new TextRun(text, base.font, base.color, base.letterSpacing));
                    firstSeen = true;
                }
            } else if (node.getNodeType() == Node.ELEMENT_NODE
                    && "tspan".equals(((Element) node).getTagName())) {
                Element tspan = (Element) node;
                TextStyle merged = base.mergedWithTspan(tspan);
                String text = normalizeRun(tspan.getTextContent(), !firstSeen);
                if (!text.isEmpty()) {
                    runs.add(new TextRun(text, merged.font, merged.color, merged.letterSpacing));
                    firstSeen = true;
                }
            }
        }
        return runs;
    }

    /** Collapses runs of whitespace (incl. newlines from source formatting) into single spaces. */
    private static String normalizeRun(String raw, boolean isFirstRun) {
        // Tabs and newlines from source indentation become single spaces.
        String collapsed = raw.replaceAll("\\s+", " ");
        return isFirstRun ? collapsed.stripLeading() : collapsed;
    }

    private double measure(Graphics2D g, TextRun run) {
        if (run.text.isEmpty()) return 0;
        FontMetrics fm = g.getFontMetrics(run.font);
        double width = fm.stringWidth(run.text);
        // Each character adds one letterSpacing, including after the last one: "abc" 20 wide with
        // spacing 2 measures 26. drawRun advances by charWidth plus the spacing for each
        // character.
        if (run.letterSpacing != 0) {
            // Letter-spacing pads each character — drawn char-by-char at draw time.
            width += run.letterSpacing * run.text.length();
        }
        return width;
    }

    private void drawRun(Graphics2D g, TextRun run, double x, double y) {
        if (run.text.isEmpty()) return;
        g.setFont(run.font);
        g.setColor(run.color);
        if (run.letterSpacing == 0) {
            g.drawString(run.text, (float) x, (float) y);
            return;
        }
        FontMetrics fm = g.getFontMetrics(run.font);
        double cx = x;
        for (int i = 0; i < run.text.length(); i++) {
            char ch = run.text.charAt(i);
            g.drawString(String.valueOf(ch), (float) cx, (float) y);
            cx += fm.charWidth(ch) + run.letterSpacing;
        }
    }

    private record TextRun(String text, Font font, Color color, double letterSpacing) {}

    /** Bundle of text-related attributes inherited by every {@code <tspan>} in a {@code <text>}. */
    private static final class TextStyle {
        final Font font;
        final Color color;
        final double letterSpacing;
        final String anchor;

        private TextStyle(Font font, Color color, double letterSpacing, String anchor) {
            this.font = font;
            this.color = color;
            this.letterSpacing = letterSpacing;
            this.anchor = anchor;
        }

        static TextStyle from(Element el, Style inherited) {
            int weight = parseFontWeight(el.getAttribute("font-weight"));
            double size = attr(el, "font-size", 14);
            // Weights of 600 and above draw bold. font-size must be a bare number; "12px" does not
            // parse and falls back to 14.
            Font font = new Font("SansSerif", weight >= 600 ? Font.BOLD : Font.PLAIN, 12)
                .deriveFont((float) size);

            // fill="none" parses to null both here and in the inherited spec, which already holds
            // this element's own fill, so it ends up black.
            Color fill = el.hasAttribute("fill")
                ? SvgColors.parse(el.getAttribute("fill")) : null;
            if (fill == null && inherited.fillSpec != null) {
                fill = SvgColors.parse(inherited.fillSpec);
            }
            if (fill == null) fill = Color.BLACK;

            // letter-spacing must be a bare number; a unit suffix makes it fall back to 0.
            double letterSpacing = attr(el, "letter-spacing", 0);
            String anchor = el.hasAttribute("text-anchor")
                ? el.getAttribute("text-anchor").trim() : "start";

            return new TextStyle(font, fill, letterSpacing, anchor);
        }

        TextStyle mergedWithTspan(Element tspan) {
            Color newColor = tspan.hasAttribute("fill")
                ? SvgColors.parse(tspan.getAttribute("fill")) : color;
            if (newColor == null) newColor = color;
            int weight = tspan.hasAttribute("font-weight")
                ? parseFontWeight(tspan.getAttribute("font-weight"))
                : (font.isBold() ? 700 : 400);
            // A <tspan> may change colour, weight and letter-spacing. Size, family and anchor
            // always come from the <text>.
            Font newFont = new Font(font.getFamily(), weight >= 600 ? Font.BOLD : Font.PLAIN, 12)
                .deriveFont(font.getSize2D());
            double newLetterSpacing = tspan.hasAttribute("letter-spacing")
                ? attr(tspan, "letter-spacing", letterSpacing) : letterSpacing;
            return new TextStyle(newFont, newColor, newLetterSpacing, anchor);
        }
    }

    /** Parses an SVG {@code font-weight} to a numeric weight; "bold" is 700, other non-numbers 400. */
    private static int parseFontWeight(String value) {
        if (value == null || value.isBlank()) return 400;
        String v = value.trim();
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException ignored) {
            // Keywords other than "bold", such as "bolder", count as 400.
            return "bold".equalsIgnoreCase(v) ? 700 : 400;
        }
    }

    // ────────────────────────────── Shape builders ──────────────────────────────

    private static Shape buildRect(Element el) {
        double x = attr(el, "x", 0);
        double y = attr(el, "y", 0);
        double w = attr(el, "width", 0);
        double h = attr(el, "height", 0);
        // rx falls back to ry, and the same radius is used on both axes. RoundRectangle2D takes
        // arc diameters, hence rx * 2.
        double rx = attr(el, "rx", attr(el, "ry", 0));
        // Zero or negative width or height returns null, which paintShape treats as nothing to
        // draw.
        if (w <= 0 || h <= 0) return null;
        return rx > 0
            ? new RoundRectangle2D.Double(x, y, w, h, rx * 2, rx * 2)
            : new Rectangle2D.Double(x, y, w, h);
    }

    private static Shape buildCircle(Element el) {
        double cx = attr(el, "cx", 0);
        double cy = attr(el, "cy", 0);
        double r  = attr(el, "r", 0);
        if (r <= 0) return null;
        return new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2);
    }

    private static Shape buildEllipse(Element el) {
        double cx = attr(el, "cx", 0);
        double cy = attr(el, "cy", 0);
        double rx = attr(el, "rx", 0);
        double ry = attr(el, "ry", 0);
        if (rx <= 0 || ry <= 0) return null;
        return new Ellipse2D.Double(cx - rx, cy - ry, rx * 2, ry * 2);
    }

    private static Shape buildLine(Element el) {
        return new Line2D.Double(
            attr(el, "x1", 0), attr(el, "y1", 0),
            attr(el, "x2", 0), attr(el, "y2", 0));
    }

    private static Shape buildPoly(Element el, boolean close) {
        // Numbers are paired as x,y in order: "0,0 10,0 10,10" gives three points. An odd trailing
        // number is dropped.
        Matcher m = NUMBER.matcher(el.getAttribute("points"));
        GeneralPath path = new GeneralPath();
        boolean first = true;
        double px = 0, py;
        boolean havePendingX = false;
        while (m.find()) {
            double value = Double.parseDouble(m.group());
            if (!havePendingX) { px = value; havePendingX = true; continue; }
            py = value;
            if (first) { path.moveTo(px, py); first = false; }
            else        path.lineTo(px, py);
            havePendingX = false;
        }
        // Without one complete pair there is no moveTo, so null is returned.
        if (first) return null;
        if (close) path.closePath();
        return path;
    }

    /** Matches {@code translate}, {@code scale} and {@code rotate} functions in a transform attribute. */
    private static final Pattern TRANSFORM_FUNC =
        Pattern.compile("(translate|scale|rotate)\\s*\\(([^)]*)\\)");

    /**
     * Functions are concatenated left to right onto one transform, which matches SVG's rule that
     * the rightmost function acts on the coordinates first. For example, "translate(10,0)
     * scale(2)" maps x=5 to 10 + 2*5 = 20, and reordering the calls would change that result.
     */
    private static AffineTransform parseTransform(String value) {
        if (value == null || value.isBlank()) return null;
        AffineTransform t = new AffineTransform();
        Matcher m = TRANSFORM_FUNC.matcher(value);
        boolean any = false;
        while (m.find()) {
            double[] args = parseNumberList(m.group(2));
            switch (m.group(1)) {
                case "translate" -> t.translate(arg(args, 0, 0), arg(args, 1, 0));
                case "scale"     -> {
                    double sx = arg(args, 0, 1);
                    // A single argument scales uniformly.
                    t.scale(sx, args.length > 1 ? args[1] : sx);
                }
                case "rotate"    -> {
                    // Angles are in degrees, as in SVG. With three arguments the rotation is about
                    // (cx, cy).
                    double angle = Math.toRadians(arg(args, 0, 0));
                    if (args.length >= 3) t.rotate(angle, args[1], args[2]);
                    else                  t.rotate(angle);
                }
                default -> { /* ignore unsupported functions */ }
            }
            any = true;
        }
        // Returns null rather than an identity transform when nothing matched, so renderElement
        // skips the transform step for inputs such as "matrix(...)".
        return any ? t : null;
    }

    private static double arg(double[] args, int index, double fallback) {
        return index < args.length ? args[index] : fallback;
    }

    private static double[] parseNumberList(String text) {
        List<Double> values = new ArrayList<>();
        Matcher m = NUMBER.matcher(text);
        while (m.find()) values.add(Double.parseDouble(m.group()));
        double[] arr = new double[values.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = values.get(i);
        return arr;
    }

    private static float[] parseDashArray(String value) {
        if (value == null || value.isBlank() || "none".equalsIgnoreCase(value.trim())) return null;
        Matcher m = NUMBER.matcher(value);
        List<Float> list = new ArrayList<>();
        while (m.find()) list.add(Float.parseFloat(m.group()));
        if (list.isEmpty()) return null;
        float[] arr = new float[list.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = list.get(i);
        return arr;
    }

    private static int parseCap(String v) {
        if (v == null) return BasicStroke.CAP_BUTT;
        return switch (v.trim().toLowerCase(Locale.ROOT)) {
            case "round"  -> BasicStroke.CAP_ROUND;
            case "square" -> BasicStroke.CAP_SQUARE;
            default       -> BasicStroke.CAP_BUTT;
        };
    }

    private static int parseJoin(String v) {
        if (v == null) return BasicStroke.JOIN_MITER;
        return switch (v.trim().toLowerCase(Locale.ROOT)) {
            case "round" -> BasicStroke.JOIN_ROUND;
            case "bevel" -> BasicStroke.JOIN_BEVEL;
            default      -> BasicStroke.JOIN_MITER;
        };
    }

    private static double attr(Element el, String name, double fallback) {
        String value = el.getAttribute(name);
        // The trimmed value must be a plain number; anything else, including a unit suffix, yields
        // the fallback.
        return value == null || value.isBlank() ? fallback : parseDouble(value.trim(), fallback);
    }

    private static double parseDouble(String value, double fallback) {
        try { return Double.parseDouble(value); }
        catch (NumberFormatException e) { return fallback; }
    }

    /** Parses an SVG length, optionally with a px/em/% suffix. Returns the numeric prefix. */
    private static double parseLength(String value, double fallback) {
        if (value == null || value.isBlank()) return fallback;
        // Strips one trailing run of letters or percent signs: "24px" reads as 24, and "50%" also
        // reads as 50.
        String digits = value.trim().replaceAll("[a-zA-Z%]+$", "");
        return parseDouble(digits, fallback);
    }

    /**
     * Parses an SVG fraction or percentage value. Accepts a plain number
     * ({@code "0.5"}) or a percent-suffixed string ({@code "50%"} —
     * normalized to 0.5). Returns {@code fallback} for blanks or unparseable
     * input. Used by {@code <linearGradient>} {@code x1/y1/x2/y2} and
     * {@code <stop offset>}.
     */
    private static double parsePercentOrFraction(String value, double fallback) {
        if (value == null || value.isBlank()) return fallback;
        String v = value.trim();
        if (v.endsWith("%")) {
            // The fallback is multiplied by 100 so that the division hands it back unchanged:
            // "abc%" with fallback 1 yields 100 / 100 = 1. "50%" yields 0.5, and values outside
            // [0,1] are not clamped here.
            return parseDouble(v.substring(0, v.length() - 1), fallback * 100.0) / 100.0;
        }
        return parseDouble(v, fallback);
    }

    private static double clamp01(double v) { return Math.max(0.0, Math.min(1.0, v)); }

    // ────────────────────────────── Style (cascading attributes) ──────────────────────────────

    /**
     * Captures the cascading style attributes used by {@link #renderElement}.
     *
     * <p>Fill/stroke are stored as raw SVG spec strings
     * ({@code "#fff"}, {@code "none"}, {@code "url(#my-grad)"}) and are
     * resolved at paint time.</p>
     */
    private static final class Style {
        final String fillSpec;
        final String strokeSpec;
        final double strokeWidth;
        final double fillOpacity;
        final double strokeOpacity;
        /** Stroke dash pattern, or {@code null} for solid. */
        final float[] dashArray;
        /** {@link BasicStroke} cap style constant. */
        final int cap;
        /** {@link BasicStroke} join style constant. */
        final int join;

        private Style(String fillSpec, String strokeSpec, double strokeWidth,
                      double fillOpacity, double strokeOpacity,
                      float[] dashArray, int cap, int join) {
            this.fillSpec = fillSpec;
            this.strokeSpec = strokeSpec;
            this.strokeWidth = strokeWidth;
            this.fillOpacity = fillOpacity;
            this.strokeOpacity = strokeOpacity;
            this.dashArray = dashArray;
            this.cap = cap;
            this.join = join;
        }

        static Style defaults() {
            // SVG defaults: fill is black; strokes default to none.
            return new Style("#000000", "none", 1.0, 1.0, 1.0,
                null, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        }

        Style mergedWith(Element el) {
            // Fill, stroke, width, dash, cap and join are inherited when the element does not set
            // them. Raw strings are kept so "url(#id)" resolves against each shape's own bounds.
            String newFill = el.hasAttribute("fill") ? el.getAttribute("fill") : fillSpec;
            String newStroke = el.hasAttribute("stroke") ? el.getAttribute("stroke") : strokeSpec;
            double newStrokeWidth = el.hasAttribute("stroke-width")
                ? attr(el, "stroke-width", strokeWidth) : strokeWidth;
            // fill-opacity and stroke-opacity are inherited; opacity is applied by renderElement
            // to the element's graphics, so it reaches the descendants of a group as well.
            double fillOp = el.hasAttribute("fill-opacity")
                ? attr(el, "fill-opacity", 1.0) : fillOpacity;
            double strokeOp = el.hasAttribute("stroke-opacity")
                ? attr(el, "stroke-opacity", 1.0) : strokeOpacity;
            // "none", or a list with no numbers, resets the stroke to solid instead of inheriting
            // the parent's dash.
            float[] newDash = el.hasAttribute("stroke-dasharray")
                ? parseDashArray(el.getAttribute("stroke-dasharray")) : dashArray;
            int newCap = el.hasAttribute("stroke-linecap")
                ? parseCap(el.getAttribute("stroke-linecap")) : cap;
            int newJoin = el.hasAttribute("stroke-linejoin")
                ? parseJoin(el.getAttribute("stroke-linejoin")) : join;
            return new Style(newFill, newStroke, newStrokeWidth, fillOp, strokeOp,
                newDash, newCap, newJoin);
        }
    }

    // ────────────────────────────── SVG path parser ──────────────────────────────

    /**
     * Minimal SVG path {@code d=} parser. Handles M, L, H, V, C, Q, Z (and
     * lowercase relative variants). Arcs (A/a) are not supported.
     */
    private static final class SvgPath {
        private static final Pattern TOKEN =
            Pattern.compile("[MmLlHhVvCcQqZz]|-?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?");

        static Shape parse(String d) {
            if (d == null || d.isBlank()) return null;
            Path2D.Double path = new Path2D.Double();
            Matcher m = TOKEN.matcher(d);
            List<String> tokens = new ArrayList<>();
            while (m.find()) tokens.add(m.group());

            double curX = 0, curY = 0;
            double startX = 0, startY = 0;
            int i = 0;
            char command = 0;

            while (i < tokens.size()) {
                String tok = tokens.get(i);
                // A number in command position repeats the previous command, so "L 1 2 3 4" draws
                // two segments.
                if (tok.length() == 1 && Character.isLetter(tok.charAt(0))) {
                    command = tok.charAt(0);
                    i++;
                }
                // Uppercase selects the handler, while the original case decides whether
                // coordinates are offset by the current point.
                switch (Character.toUpperCase(command)) {
                    case 'M' -> {
                        double x = num(tokens, i++), y = num(tokens, i++);
                        if (Character.isLowerCase(command)) { x += curX; y += curY; }
                        // A leading "m" is relative to the current point, which starts at (0,0),
                        // so "m5 5" equals "M5 5". The subpath start is remembered for Z.
                        path.moveTo(x, y); startX = curX = x; startY = curY = y;
                        // SVG implicit L command follows successive coordinate pairs.
                        command = Character.isLowerCase(command) ? 'l' : 'L';
                    }
                    case 'L' -> {
                        double x = num(tokens, i++), y = num(tokens, i++);
                        if (Character.isLowerCase(command)) { x += curX; y += curY; }
                        path.lineTo(x, y); curX = x; curY = y;
                    }
                    case 'H' -> {
                        double x = num(tokens, i++);
                        if (Character.isLowerCase(command)) x += curX;
                        path.lineTo(x, curY); curX = x;
                    }
                    case 'V' -> {
                        double y = num(tokens, i++);
                        if (Character.isLowerCase(command)) y += curY;
                        path.lineTo(curX, y); curY = y;
                    }
                    case 'C' -> {
                        double x1 = num(tokens, i++), y1 = num(tokens, i++);
                        double x2 = num(tokens, i++), y2 = num(tokens, i++);
                        double x  = num(tokens, i++), y  = num(tokens, i++);
                        if (Character.isLowerCase(command)) {
                            x1 += curX; y1 += curY; x2 += curX; y2 += curY; x += curX; y += curY;
                        }
                        path.curveTo(x1, y1, x2, y2, x, y);
                        curX = x; curY = y;
                    }
                    case 'Q' -> {
                        double x1 = num(tokens, i++), y1 = num(tokens, i++);
                        double x  = num(tokens, i++), y  = num(tokens, i++);
                        if (Character.isLowerCase(command)) {
                            x1 += curX; y1 += curY; x += curX; y += curY;
                        }
                        path.quadTo(x1, y1, x, y);
                        curX = x; curY = y;
                    }
                    // Closing returns the current point to the subpath start, so a following
                    // relative command is measured from there.
                    // Z takes no numbers, so the command is cleared and a number after it ends the
                    // path below.
                    case 'Z' -> { path.closePath(); curX = startX; curY = startY; command = 0; }
                    // Reached for numbers before any command letter or right after Z (command is
                    // 0); the path built so far is returned as it is.
                    default  -> { return path; }
                }
            }
            return path;
        }

        /** Parses the token at {@code index} as a coordinate; missing tokens read as {@code 0}. */
        private static double num(List<String> tokens, int index) {
            // Missing trailing numbers read as 0, so "M10 10 L5" draws to (5,0).
            return index < tokens.size() ? Double.parseDouble(tokens.get(index)) : 0.0;
        }
    }

    // ────────────────────────────── Color parsing ──────────────────────────────

    private static final class SvgColors {
        private static final Map<String, Color> NAMES = new HashMap<>();
        static {
            NAMES.put("black",   Color.BLACK);
            NAMES.put("white",   Color.WHITE);
            NAMES.put("red",     Color.RED);
            NAMES.put("green",   new Color(0, 128, 0));
            NAMES.put("blue",    Color.BLUE);
            NAMES.put("gray",    Color.GRAY);
            NAMES.put("grey",    Color.GRAY);
            NAMES.put("silver",  new Color(192, 192, 192));
            NAMES.put("navy",    new Color(0, 0, 128));
            NAMES.put("teal",    new Color(0, 128, 128));
            NAMES.put("orange",  Color.ORANGE);
            NAMES.put("yellow",  Color.YELLOW);
            NAMES.put("purple",  new Color(128, 0, 128));
            NAMES.put("transparent", new Color(0, 0, 0, 0));
        }

        static Color parse(String value) {
            if (value == null) return null;
            // The value is lowercased first, so "#FFF", "Red" and "RGB(...)" all match.
            String v = value.trim().toLowerCase(Locale.ROOT);
            if (v.isEmpty() || v.equals("none")) return null;
            if (v.startsWith("#")) return parseHex(v);
            if (v.startsWith("rgb(")) return parseRgbFunction(v);
            // Names not in the table fall back to black rather than null.
            return NAMES.getOrDefault(v, Color.BLACK);
        }

        private static Color parseHex(String hex) {
            String h = hex.substring(1);
            try {
                // Three digits are doubled: "#f80" reads as ff8800.
                if (h.length() == 3) {
                    int r = Integer.parseInt(String.valueOf(h.charAt(0)).repeat(2), 16);
                    int g = Integer.parseInt(String.valueOf(h.charAt(1)).repeat(2), 16);
                    int b = Integer.parseInt(String.valueOf(h.charAt(2)).repeat(2), 16);
                    return new Color(r, g, b);
                }
                // Six or more digits use only the first six, so the last pair of an eight-digit
                // value is ignored. Other lengths and bad digits give black.
                if (h.length() >= 6) {
                    return new Color(
                        Integer.parseInt(h.substring(0, 2), 16),
                        Integer.parseInt(h.substring(2, 4), 16),
                        Integer.parseInt(h.substring(4, 6), 16));
                }
            } catch (NumberFormatException ignored) {}
            return Color.BLACK;
        }

        private static Color parseRgbFunction(String v) {
            Matcher m = NUMBER.matcher(v);
            int[] rgb = new int[3];
            int i = 0;
            while (m.find() && i < 3) rgb[i++] = (int) Double.parseDouble(m.group());
            return new Color(clampByte(rgb[0]), clampByte(rgb[1]), clampByte(rgb[2]));
        }

        private static int clampByte(int v) { return Math.max(0, Math.min(255, v)); }
    }
}
