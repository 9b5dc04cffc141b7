/*
 * Turns the device-space shapes and strings from RecordingGraphics2D into SVG elements appended to
 * one StringBuilder. Every child made by create shares that builder, so nested painting lands in
 * the same document in call order. toSvgDocument wraps the accumulated body in an svg root whose
 * width, height and viewBox use the same numbers, so one device unit equals one point.
 * toSvgDocument only reads the body, so it can be called more than once.
 */
package br.dordabex.bioinfo.erdesigner.export;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.Locale;

/**
 * Graphics2D que grava o desenho como SVG: um {@code <path>} por forma e um {@code <text>} por
 * texto, em coordenadas de dispositivo (pontos).
 */
public class SvgGraphics2D extends RecordingGraphics2D {

    private final StringBuilder body;

    public SvgGraphics2D() {
        this(new StringBuilder());
    }

    /** Children made by createChild write to the parent's body. */
    private SvgGraphics2D(StringBuilder sharedBody) {
        this.body = sharedBody;
    }

    @Override
    protected RecordingGraphics2D createChild() {
        return new SvgGraphics2D(body);
    }

    /** Documento SVG completo, com a página de {@code widthPt} x {@code heightPt} pontos. */
    public String toSvgDocument(double widthPt, double heightPt) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + fmt(widthPt) + "pt\" height=\""
                + fmt(heightPt) + "pt\" viewBox=\"0 0 " + fmt(widthPt) + ' ' + fmt(heightPt) + "\">\n"
                + body
                + "</svg>\n";
    }

    @Override
    protected void emitShape(Shape deviceShape, boolean fill) {
        StringBuilder d = new StringBuilder();
        // No transform is passed, because the shape is already in device coordinates.
        PathIterator it = deviceShape.getPathIterator(null);
        double[] c = new double[6];
        // Each segment writes its letter followed by absolute coordinates; points reads one, two
        // or three x,y pairs from the six-slot array.
        for (; !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO -> d.append('M').append(points(c, 1));
                case PathIterator.SEG_LINETO -> d.append('L').append(points(c, 1));
                case PathIterator.SEG_QUADTO -> d.append('Q').append(points(c, 2));
                case PathIterator.SEG_CUBICTO -> d.append('C').append(points(c, 3));
                case PathIterator.SEG_CLOSE -> d.append('Z');
                default -> {
                }
            }
        }
        // A shape without segments produces no element, rather than a path with an empty d
        // attribute.
        if (d.length() == 0) {
            return;
        }
        body.append("<path d=\"").append(d).append('"');
        if (fill) {
            body.append(" fill=\"").append(hex(color)).append('"');
            // The winding rule is read from the same iterator after the loop. Nonzero is also
            // SVG's default, so only even-odd needs the attribute.
            if (it.getWindingRule() == PathIterator.WIND_EVEN_ODD) {
                body.append(" fill-rule=\"evenodd\"");
            }
        } else {
            body.append(" fill=\"none\" stroke=\"").append(hex(color)).append('"');
            // Width and dashes are written only for a BasicStroke, and they are already in device
            // units because draw scaled them. Any other stroke gets SVG's default width.
            if (stroke instanceof BasicStroke bs) {
                body.append(" stroke-width=\"").append(fmt(bs.getLineWidth())).append('"');
                float[] dash = bs.getDashArray();
                if (dash != null && dash.length > 0) {
                    body.append(" stroke-dasharray=\"");
                    for (int i = 0; i < dash.length; i++) {
                        body.append(i > 0 ? "," : "").append(fmt(dash[i]));
                    }
                    body.append('"');
                }
            }
        }
        body.append("/>\n");
    }

    @Override
    protected void emitText(String text, float x, float y, float fontSize, boolean bold, boolean italic, String family) {
        // Null or empty text emits no element.
        if (text == null || text.isEmpty()) {
            return;
        }
        body.append("<text x=\"").append(fmt(x)).append("\" y=\"").append(fmt(y))
                .append("\" font-family=\"").append(escape(family)).append(", sans-serif\" font-size=\"")
                .append(fmt(fontSize)).append('"');
        if (bold) {
            body.append(" font-weight=\"bold\"");
        }
        if (italic) {
            body.append(" font-style=\"italic\"");
        }
        // xml:space="preserve" keeps runs of spaces inside labels from collapsing.
        body.append(" fill=\"").append(hex(color)).append("\" xml:space=\"preserve\">")
                .append(escape(text)).append("</text>\n");
    }

    /**
     * With count 2 this writes c[0] to c[3] as "x1 y1 x2 y2", separated by single spaces.
     */
    private static String points(double[] c, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count * 2; i++) {
            sb.append(i > 0 ? " " : "").append(fmt(c[i]));
        }
        return sb.toString();
    }

    private static String hex(Color c) {
        // Only the red, green and blue channels are written, in lower-case hex: (255, 0, 128)
        // gives #ff0080.
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    private static String fmt(double value) {
        // Whole numbers print without decimals, and other values print with two decimals and a dot
        // whatever the default locale: 3.0 gives "3", and 2.456 gives "2.46".
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String escape(String text) {
        // All five XML special characters are replaced, so the same result is valid both inside
        // quoted attributes and as element text.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&apos;");
                default -> sb.append(ch);
            }
        }
        return sb.toString();
    }
}
