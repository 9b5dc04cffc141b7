/*
 * Paints a table or view node as a box: a colored header with its label, then one text line per
 * row. The same HEADER_HEIGHT and ROW_HEIGHT layout drives rowIndexAt and rowBounds, so
 * hit-testing lines up with what paint draws. Unlike the edge painter, paint sets color, font and
 * stroke on the caller's Graphics2D directly.
 */
package br.dordabex.bioinfo.erdesigner.diagram.canvas;

import br.dordabex.bioinfo.erdesigner.diagram.model.NodeRow;
import br.dordabex.bioinfo.erdesigner.diagram.model.NodeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.TableNodeView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

/** Renderiza um NodeView (tabela ou view) no próprio estilo visual do app. */
public final class NodeRenderer {

    /**
     * Shared by painting and hit-testing; changing one value moves both at once.
     */
    public static final int HEADER_HEIGHT = 24;
    public static final int ROW_HEIGHT = 18;
    public static final int ARC = 14;

    private static final Color HEADER_BG_TABLE = new Color(0x3F, 0x72, 0xAF);
    private static final Color HEADER_BG_VIEW = new Color(0x6B, 0x8E, 0x4E);
    private static final Color HEADER_FG = Color.WHITE;
    private static final Color BODY_BG = new Color(0xFB, 0xFB, 0xFB);
    private static final Color PK_COLOR = new Color(0xB8, 0x86, 0x0B);   // ouro escuro
    private static final Color FK_COLOR = new Color(0x2E, 0x5C, 0x8A);   // azul escuro
    private static final Color BORDER = new Color(0x33, 0x33, 0x33);
    private static final Color SELECTED_BORDER = new Color(0xE0, 0x8E, 0x00);

    private NodeRenderer() {}

    public static void paint(Graphics2D g2, NodeView node) {
        Rectangle bounds = node.getBounds().getBounds();
        // Dependent nodes get corners rounded with arc 14; others use the plain rectangle.
        Shape shape = node.isDependent()
                ? new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, ARC, ARC)
                : bounds;

        g2.setColor(BODY_BG);
        g2.fill(shape);

        // Header
        Graphics2D headerG = (Graphics2D) g2.create();
        // Clipping to the shape keeps the square header fill inside the rounded top corners; the
        // separate copy keeps the clip away from the caller's context.
        headerG.clip(shape);
        // Any node that is not a TableNodeView gets the green view header.
        headerG.setColor(node instanceof TableNodeView ? HEADER_BG_TABLE : HEADER_BG_VIEW);
        headerG.fillRect(bounds.x, bounds.y, bounds.width, HEADER_HEIGHT);
        headerG.dispose();

        g2.setColor(HEADER_FG);
        g2.setFont(g2.getFont().deriveFont(Font.BOLD, 12f));
        g2.drawString(node.getLabel(), bounds.x + 8, bounds.y + HEADER_HEIGHT - 7);

        // Linhas
        List<NodeRow> rows = node.getRows();
        g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 11f));
        int y = bounds.y + HEADER_HEIGHT;
        for (NodeRow row : rows) {
            // Rows that would not fit entirely are not drawn. Example: height 80 holds 24 + 3*18 =
            // 78, and a fourth row would reach 96, so only three rows appear.
            if (y + ROW_HEIGHT > bounds.y + bounds.height) break;
            // A row flagged as both PK and FK is shown as PK.
            if (row.isPrimaryKey()) g2.setColor(PK_COLOR);
            else if (row.isForeignKey()) g2.setColor(FK_COLOR);
            else g2.setColor(Color.DARK_GRAY);
            String prefix = row.isPrimaryKey() ? "PK " : row.isForeignKey() ? "FK " : "";
            g2.drawString(prefix + row.getDisplayText(), bounds.x + 6, y + ROW_HEIGHT - 4);
            y += ROW_HEIGHT;
        }

        // Borda
        g2.setColor(node.isSelected() ? SELECTED_BORDER : BORDER);
        g2.setStroke(new BasicStroke(node.isSelected() ? 2.2f : 1.2f));
        g2.draw(shape);
    }

    /** Retorna o índice da linha sob o ponto (x,y) na coordenada do canvas, ou -1. */
    public static int rowIndexAt(NodeView node, double px, double py) {
        Rectangle bounds = node.getBounds().getBounds();
        // Only the vertical position is tested. Example: y=100, py=150 gives (150-124)/18 = 1.44,
        // which is row 1. A row cut off by paint still counts if its index is below
        // getRows().size().
        if (py < bounds.y + HEADER_HEIGHT) return -1;
        int idx = (int) ((py - (bounds.y + HEADER_HEIGHT)) / ROW_HEIGHT);
        return (idx >= 0 && idx < node.getRows().size()) ? idx : -1;
    }

    /**
     * rowIndex is not range-checked; the rectangle spans the full node width at the row's slot.
     */
    public static Rectangle rowBounds(NodeView node, int rowIndex) {
        Rectangle bounds = node.getBounds().getBounds();
        int y = bounds.y + HEADER_HEIGHT + rowIndex * ROW_HEIGHT;
        return new Rectangle(bounds.x, y, bounds.width, ROW_HEIGHT);
    }
}
