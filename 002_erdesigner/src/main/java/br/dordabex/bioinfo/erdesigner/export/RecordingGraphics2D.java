/*
 * Implements the Graphics2D API without a raster. Every state change is kept in fields, and every
 * draw, fill and string call is mapped through the current transform into device coordinates
 * before it is passed to the subclass's emitShape or emitText. create copies the whole state into
 * a fresh object from createChild, so nested painting code can change the transform, clip or
 * colour without affecting its parent, while still writing to the same output. The clip is stored
 * in device space and is applied only by fill; draw and string calls are emitted without it. Font
 * metrics and the device configuration are borrowed from a shared 1x1 image graphics.
 */
package br.dordabex.bioinfo.erdesigner.export;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Graphics2D que não desenha pixels: mantém o estado gráfico (transformação, cor, traço, fonte,
 * recorte, dicas, fundo) e entrega cada forma e cada texto, já em coordenadas de dispositivo, às
 * subclasses (SVG, PDF). Imagens não são desenhadas.
 */
public abstract class RecordingGraphics2D extends Graphics2D {

    /** Scratch graphics used only for font metrics and the device configuration. */
    private static final Graphics2D SCRATCH =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    /** Current colour; read by subclasses when a shape or text is emitted. */
    protected Color color = Color.BLACK;
    /** Current stroke; during {@link #emitShape} of a drawn shape it is in device units. */
    protected Stroke stroke = new BasicStroke(1f);

    /**
     * A non-Color paint, such as a gradient, is kept only here for getPaint; emitted shapes use
     * color, which keeps the last Color that was set.
     */
    private Paint paint = Color.BLACK;
    private Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
    /**
     * Maps user space to device space. setTransform, getTransform and create always copy it, so no
     * caller ever holds this instance.
     */
    private AffineTransform transform = new AffineTransform();
    /** Clip in device space, or null for none. */
    private Area clip;
    /**
     * Hints are only stored and returned; nothing in this class reads them when it emits output.
     */
    private RenderingHints hints = new RenderingHints(null);
    private Color background = Color.WHITE;
    private Composite composite = AlphaComposite.SrcOver;

    protected RecordingGraphics2D() {
    }

    /** A new, empty instance of the subclass that writes to the same output. */
    protected abstract RecordingGraphics2D createChild();

    /** A shape in device space, filled or stroked with {@link #color} and {@link #stroke}. */
    protected abstract void emitShape(Shape deviceShape, boolean fill);

    /** A string whose baseline starts at the device point (x, y). */
    protected abstract void emitText(String text, float x, float y, float fontSize, boolean bold, boolean italic,
                                     String family);

    /**
     * Transform, clip and hints are mutable, so they are copied; otherwise a child's translate or
     * clip would change its parent. Colours, stroke, paint and font are shared by reference.
     */
    @Override
    public Graphics create() {
        RecordingGraphics2D child = createChild();
        child.color = color;
        child.stroke = stroke;
        child.paint = paint;
        child.font = font;
        child.transform = new AffineTransform(transform);
        child.clip = clip == null ? null : new Area(clip);
        child.hints = (RenderingHints) hints.clone();
        child.background = background;
        child.composite = composite;
        return child;
    }

    /**
     * A child owns nothing of its own to release, because everything it drew has already gone to
     * the shared output through emitShape and emitText.
     */
    @Override
    public void dispose() {
    }

    /** Uniform scale of the transform: 2 for scale(2, 2). */
    private double scaleFactor() {
        // For a non-uniform scale this is the geometric mean: scale(2, 3) has determinant 6, which
        // gives about 2.45. A pure rotation gives 1, and the absolute value keeps a flip such as
        // scale(-1, 1) at 1.
        return Math.sqrt(Math.abs(transform.getDeterminant()));
    }

    // ------------------------------------------------------------------ shapes

    @Override
    public void draw(Shape s) {
        // The stroke is given in user units, but the shape is emitted in device units, so a
        // BasicStroke is rebuilt with its width, dash lengths and phase multiplied by the scale.
        // For example, width 1.5 under scale(2, 2) becomes 3. Any other Stroke type is passed on
        // unscaled.
        Stroke userStroke = stroke;
        if (userStroke instanceof BasicStroke bs) {
            float f = (float) scaleFactor();
            float[] dash = bs.getDashArray();
            if (dash != null) {
                // Working on a copy keeps the multiplication off the array that the user's stroke
                // returned.
                dash = dash.clone();
                for (int i = 0; i < dash.length; i++) {
                    dash[i] *= f;
                }
            }
            stroke = new BasicStroke(bs.getLineWidth() * f, bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(),
                    dash, bs.getDashPhase() * f);
        }
        // finally restores the user-space stroke even if emitShape throws, so getStroke and later
        // draws never see the scaled one.
        try {
            emitShape(transform.createTransformedShape(s), false);
        } finally {
            stroke = userStroke;
        }
    }

    @Override
    public void fill(Shape s) {
        // The clip is applied by intersecting areas in device space. A shape that lies wholly
        // outside the clip is dropped, and nothing is emitted for it.
        Shape device = transform.createTransformedShape(s);
        if (clip != null) {
            Area area = new Area(device);
            area.intersect(clip);
            if (area.isEmpty()) {
                return;
            }
            device = area;
        }
        emitShape(device, true);
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        // The rectangle is in device space, so the shape, or its stroked outline built in user
        // space, is transformed before the test; the clip plays no part here.
        Shape shape = onStroke ? stroke.createStrokedShape(s) : s;
        return transform.createTransformedShape(shape).intersects(rect);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        draw(new Line2D.Double(x1, y1, x2, y2));
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        fill(new Rectangle(x, y, width, height));
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        // Only color is swapped to the background for this one fill, then restored; paint is left
        // alone, and the clipping in fill still applies.
        Color saved = color;
        color = background;
        fill(new Rectangle(x, y, width, height));
        color = saved;
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        draw(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fill(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        draw(new Ellipse2D.Double(x, y, width, height));
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        fill(new Ellipse2D.Double(x, y, width, height));
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        // Zero points draws nothing; a single point still produces a path containing only a
        // moveTo.
        if (nPoints < 1) {
            return;
        }
        Path2D.Double path = new Path2D.Double();
        path.moveTo(xPoints[0], yPoints[0]);
        for (int i = 1; i < nPoints; i++) {
            path.lineTo(xPoints[i], yPoints[i]);
        }
        draw(path);
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        draw(new Polygon(xPoints, yPoints, nPoints));
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        fill(new Polygon(xPoints, yPoints, nPoints));
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    }

    // ------------------------------------------------------------------ text

    @Override
    public void drawString(String str, int x, int y) {
        drawString(str, (float) x, (float) y);
    }

    @Override
    public void drawString(String str, float x, float y) {
        // Only the baseline point passes through the transform, and the font size is multiplied by
        // scaleFactor: 12 at scale(1.5, 1.5) becomes 18.
        Point2D p = transform.transform(new Point2D.Float(x, y), null);
        emitText(str, (float) p.getX(), (float) p.getY(), (float) (font.getSize2D() * scaleFactor()),
                font.isBold(), font.isItalic(), font.getFamily());
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        drawString(iterator, (float) x, (float) y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        // The characters are joined into a plain string and drawn with the current font; per-run
        // attributes in the iterator are dropped.
        StringBuilder sb = new StringBuilder();
        for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
            sb.append(c);
        }
        drawString(sb.toString(), x, y);
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        // A glyph vector is emitted as filled outlines rather than as text, so it goes through
        // fill and is clipped.
        fill(g.getOutline(x, y));
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        // Metrics come from a raster graphics, so layout code measures text as it would on screen,
        // without regard to the current transform.
        return SCRATCH.getFontMetrics(f);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        // Antialiasing and fractional metrics are reported as on, and the transform is copied so
        // the context cannot alter it.
        return new FontRenderContext(new AffineTransform(transform), true, true);
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void setFont(Font font) {
        // A null font is ignored and the previous one is kept.
        if (font != null) {
            this.font = font;
        }
    }

    // ------------------------------------------------------------------ images (not drawn)

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        // Returning true tells callers that the image needs no further loading, so they do not
        // wait for observer callbacks.
        return true;
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        return true;
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
                             ImageObserver observer) {
        return true;
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
                             Color bgcolor, ImageObserver observer) {
        return true;
    }

    // ------------------------------------------------------------------ state

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return SCRATCH.getDeviceConfiguration();
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color c) {
        // color and paint are always set together, so getPaint agrees with what shapes are emitted
        // with. null leaves both unchanged.
        if (c != null) {
            color = c;
            paint = c;
        }
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setPaint(Paint paint) {
        // A Color is routed through setColor so that emitted shapes follow it. Any other non-null
        // paint is only stored.
        if (paint instanceof Color c) {
            setColor(c);
        } else if (paint != null) {
            this.paint = paint;
        }
    }

    @Override
    public void setPaintMode() {
    }

    @Override
    public void setXORMode(Color c1) {
    }

    @Override
    public Composite getComposite() {
        return composite;
    }

    @Override
    public void setComposite(Composite comp) {
        composite = comp;
    }

    @Override
    public Stroke getStroke() {
        return stroke;
    }

    @Override
    public void setStroke(Stroke s) {
        // The stroke is stored in user units; draw scales it only for the duration of each emit.
        stroke = s;
    }

    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public void setBackground(Color color) {
        background = color;
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        hints.put(hintKey, hintValue);
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return hints.get(hintKey);
    }

    @Override
    public void setRenderingHints(Map<?, ?> hints) {
        // Replaces every hint, whereas addRenderingHints merges into the existing ones.
        this.hints.clear();
        this.hints.putAll(hints);
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints) {
        this.hints.putAll(hints);
    }

    @Override
    public RenderingHints getRenderingHints() {
        // A clone, so a caller changing the returned hints cannot alter the ones held here.
        return (RenderingHints) hints.clone();
    }

    // ------------------------------------------------------------------ transform

    @Override
    public void translate(int x, int y) {
        // Each of these operations concatenates onto the current transform, so it acts in the
        // current user space: after scale(2, 2), translate(10, 0) moves 20 device units.
        transform.translate(x, y);
    }

    @Override
    public void translate(double tx, double ty) {
        transform.translate(tx, ty);
    }

    @Override
    public void rotate(double theta) {
        transform.rotate(theta);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        transform.rotate(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy) {
        transform.scale(sx, sy);
    }

    @Override
    public void shear(double shx, double shy) {
        transform.shear(shx, shy);
    }

    @Override
    public void transform(AffineTransform tx) {
        transform.concatenate(tx);
    }

    @Override
    public void setTransform(AffineTransform tx) {
        // Copied, so later changes to the caller's object do not move this graphics.
        transform = new AffineTransform(tx);
    }

    @Override
    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    // ------------------------------------------------------------------ clip

    @Override
    public Shape getClip() {
        // The device-space clip is mapped back through the inverse of the current transform, so a
        // clip set before a later scale(2, 2) reads back at half size.
        if (clip == null) {
            return null;
        }
        try {
            return transform.createInverse().createTransformedShape(clip);
        } catch (NoninvertibleTransformException e) {
            // A non-invertible transform, such as scale(0, 0), reports no clip.
            return null;
        }
    }

    @Override
    public Rectangle getClipBounds() {
        Shape userClip = getClip();
        return userClip == null ? null : userClip.getBounds();
    }

    @Override
    public void setClip(Shape s) {
        // Fixed in device space using the transform in force at this call, so later transform
        // changes do not move the clip.
        clip = s == null ? null : new Area(transform.createTransformedShape(s));
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
    }

    @Override
    public void clip(Shape s) {
        // The new shape is intersected with any existing clip; the first call simply sets it.
        Area area = new Area(transform.createTransformedShape(s));
        if (clip != null) {
            area.intersect(clip);
        }
        clip = area;
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        clip(new Rectangle(x, y, width, height));
    }
}
