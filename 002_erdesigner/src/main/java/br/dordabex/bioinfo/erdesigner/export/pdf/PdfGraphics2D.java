/*
 * Turns Java2D drawing calls into PDF content-stream operators and appends them as text to one
 * StringBuilder. The superclass hands shapes and text to emitShape and emitText. Shapes are walked
 * segment by segment into path operators, and text becomes a BT/ET block. Every coordinate passes
 * through flipY and every number through fmt, so the output is compact and does not depend on
 * locale. Children made by createChild share the parent's builder, so getContentStream returns
 * everything drawn through the parent and all its children, in call order.
 */
package br.dordabex.bioinfo.erdesigner.export.pdf;

import br.dordabex.bioinfo.erdesigner.export.RecordingGraphics2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.Locale;

/**
 * A minimal {@link java.awt.Graphics2D} that writes a PDF content stream instead of drawing pixels. It handles
 * shapes (filled or stroked, with colour, line width and dashes) and text. Coordinates are flipped so that they match
 * PDF's bottom-left origin.
 */
public class PdfGraphics2D extends RecordingGraphics2D {

    /**
     * Shared by this instance and every child made by createChild; nothing here ever clears it.
     */
    private final StringBuilder content;
    private final double pageHeight;

    public PdfGraphics2D(double pageHeight) {
        super();
        this.content = new StringBuilder();
        this.pageHeight = pageHeight;
    }

    /**
     * Used by createChild so that a child appends to the same stream as its parent instead of a
     * fresh one.
     */
    private PdfGraphics2D(StringBuilder sharedContent, double pageHeight) {
        super();
        this.content = sharedContent;
        this.pageHeight = pageHeight;
    }

    @Override
    protected RecordingGraphics2D createChild() {
        return new PdfGraphics2D(content, pageHeight);
    }

    public String getContentStream() {
        return content.toString();
    }

    /**
     * Java2D measures y downward from the top and PDF measures it upward from the bottom; with
     * pageHeight 842, y 100 becomes 742.
     */
    private double flipY(double y) {
        return pageHeight - y;
    }

    @Override
    protected void emitShape(Shape deviceShape, boolean fill) {
        // The shape's coordinates are used as given, because the path iterator is requested with
        // no transform.
        String path = toPdfPath(deviceShape);
        // A shape with no segments would leave an empty q/Q block, so nothing is written for it.
        if (path.isEmpty()) {
            return;
        }
        // q and Q save and restore the graphics state, so this shape's colour, line width and dash
        // pattern do not carry over to the next shape.
        content.append("q\n");
        content.append(path);
        if (fill) {
            // rg sets the fill colour and f fills the path with the nonzero winding rule; in the
            // stroke branch, RG sets the stroke colour instead.
            content.append(rgb(color)).append(" rg\n");
            content.append("f\n");
        } else {
            content.append(rgb(color)).append(" RG\n");
            content.append(fmt(strokeWidth())).append(" w\n");
            String dash = dashArray();
            if (dash != null) {
                // The dash phase is always 0, so each stroke starts at the beginning of the
                // pattern.
                content.append('[').append(dash).append("] 0 d\n");
            }
            content.append("S\n");
        }
        content.append("Q\n");
    }

    @Override
    protected void emitText(String text, float x, float y, float fontSize, boolean bold, boolean italic, String family) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // Only the bold flag picks the font. These names must match font resources declared for
        // the page, because Tf looks the name up there.
        String fontResource = bold ? "/FB" : "/F1";
        content.append("q\n");
        content.append(rgb(color)).append(" rg\n");
        content.append("BT\n");
        content.append(fontResource).append(' ').append(fmt(fontSize)).append(" Tf\n");
        // Td places the text origin, which is the start of the baseline, at x and the flipped y.
        content.append(fmt(x)).append(' ').append(fmt(flipY(y))).append(" Td\n");
        content.append('(').append(escapePdfString(text)).append(") Tj\n");
        content.append("ET\n");
        content.append("Q\n");
    }

    private double strokeWidth() {
        // Any stroke that is not a BasicStroke is drawn 1 unit wide and solid, since dashArray
        // also returns null for it.
        return stroke instanceof BasicStroke bs ? bs.getLineWidth() : 1.0;
    }

    /**
     * Returns the dash lengths joined by spaces, so {4, 2.5} gives "4 2.50". Returns null when
     * there is no pattern, and then emitShape writes no d operator.
     */
    private String dashArray() {
        if (stroke instanceof BasicStroke bs) {
            float[] dash = bs.getDashArray();
            if (dash == null || dash.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < dash.length; i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(fmt(dash[i]));
            }
            return sb.toString();
        }
        return null;
    }

    private String toPdfPath(Shape shape) {
        StringBuilder sb = new StringBuilder();
        PathIterator it = shape.getPathIterator(null);
        double[] c = new double[6];
        // lastX and lastY follow the current point, which the quadratic conversion needs; startX
        // and startY keep the subpath start for SEG_CLOSE.
        double lastX = 0;
        double lastY = 0;
        double startX = 0;
        double startY = 0;
        while (!it.isDone()) {
            int type = it.currentSegment(c);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    lastX = startX = c[0];
                    lastY = startY = c[1];
                    sb.append(fmt(lastX)).append(' ').append(fmt(flipY(lastY))).append(" m\n");
                    break;
                case PathIterator.SEG_LINETO:
                    lastX = c[0];
                    lastY = c[1];
                    sb.append(fmt(lastX)).append(' ').append(fmt(flipY(lastY))).append(" l\n");
                    break;
                case PathIterator.SEG_QUADTO: {
                    // PDF has no quadratic curve operator, so the quad is raised to a cubic. Each
                    // control point lies two thirds of the way from an end point toward the quad
                    // control point, so (0,0) with control (3,3) to (6,0) gives controls (2,2) and
                    // (4,2).
                    double c1x = lastX + (2d / 3d) * (c[0] - lastX);
                    double c1y = lastY + (2d / 3d) * (c[1] - lastY);
                    double c2x = c[2] + (2d / 3d) * (c[0] - c[2]);
                    double c2y = c[3] + (2d / 3d) * (c[1] - c[3]);
                    sb.append(fmt(c1x)).append(' ').append(fmt(flipY(c1y))).append(' ')
                            .append(fmt(c2x)).append(' ').append(fmt(flipY(c2y))).append(' ')
                            .append(fmt(c[2])).append(' ').append(fmt(flipY(c[3]))).append(" c\n");
                    lastX = c[2];
                    lastY = c[3];
                    break;
                }
                case PathIterator.SEG_CUBICTO:
                    sb.append(fmt(c[0])).append(' ').append(fmt(flipY(c[1]))).append(' ')
                            .append(fmt(c[2])).append(' ').append(fmt(flipY(c[3]))).append(' ')
                            .append(fmt(c[4])).append(' ').append(fmt(flipY(c[5]))).append(" c\n");
                    lastX = c[4];
                    lastY = c[5];
                    break;
                case PathIterator.SEG_CLOSE:
                    sb.append("h\n");
                    // After h, the current point is back at the subpath start, so a following quad
                    // is converted from there.
                    lastX = startX;
                    lastY = startY;
                    break;
                // Segment types not listed above are skipped.
                default:
                    break;
            }
            it.next();
        }
        return sb.toString();
    }

    private static String rgb(Color c) {
        // Components from 0 to 255 are scaled to 0 to 1, so 255 gives "1" and 128 gives "0.50".
        return fmt(c.getRed() / 255.0) + " " + fmt(c.getGreen() / 255.0) + " " + fmt(c.getBlue() / 255.0);
    }

    static String fmt(double value) {
        // Whole numbers print without decimals, so 3.0 gives "3"; other values get two places, so
        // 1.5 gives "1.50". Infinite values skip the long cast. Locale.ROOT keeps the decimal
        // separator a dot whatever the default locale is.
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String escapePdfString(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Backslash and parentheses delimit and escape PDF literal strings, so they are
            // escaped. Characters above 0xFF cannot be written as one byte and become '?'.
            switch (ch) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '(':
                    sb.append("\\(");
                    break;
                case ')':
                    sb.append("\\)");
                    break;
                default:
                    sb.append(ch <= 0xFF ? ch : '?');
                    break;
            }
        }
        return sb.toString();
    }

}
