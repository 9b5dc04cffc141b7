/*
 * Exports a diagram model to a PNG, SVG or PDF file, and also produces the page size text shown in
 * the export dialog. Every path first builds a Layout from the diagram's bounds and the chosen
 * print area. It then maps world coordinates onto the page with an offset and a scale, paints
 * edges and then nodes through one shared routine, and writes the output. PNG also converts points
 * to pixels using the DPI and stores that DPI in the file's pHYs chunk. The dialog text reuses the
 * same layout, so it matches the exported page.
 */
package br.dordabex.bioinfo.erdesigner.export;

import br.dordabex.bioinfo.erdesigner.diagram.canvas.EdgeRenderer;
import br.dordabex.bioinfo.erdesigner.diagram.canvas.NodeRenderer;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.model.EdgeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.NodeView;
import br.dordabex.bioinfo.erdesigner.export.pdf.MinimalPdfWriter;
import br.dordabex.bioinfo.erdesigner.export.pdf.PdfGraphics2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Exporta o {@link DiagramModel} para PNG, SVG ou PDF.
 *
 * <p>Modos de área de impressão:</p>
 * <ul>
 *   <li>Ajustar ao diagrama: a página recorta exatamente o desenho (com margem);</li>
 *   <li>Padronizado/personalizado: conteúdo centralizado e escalado para caber
 *       dentro da área imprimível, proporção preservada.</li>
 * </ul>
 */
public final class DiagramExporter {

    /** Margem extra (em pontos tipográficos) ao redor dos limites do diagrama. */
    private static final double CONTENT_MARGIN_PT = 24;

    /**
     * Only static methods are used, so the class is never instantiated.
     */
    private DiagramExporter() {
    }

    /** Exporta o diagrama para o arquivo indicado nas opções. */
    public static void export(DiagramModel model, File file, DiagramExportOptions options) throws IOException {
        // A format with no matching case falls into the empty default and writes no file.
        switch (options.getFormat()) {
            case PNG -> exportPng(model, file, options);
            case SVG -> exportSvg(model, file, options);
            case PDF -> exportPdf(model, file, options);
            default -> {
            }
        }
    }

    // =====================================================================
    // PNG
    // =====================================================================

    private static void exportPng(DiagramModel model, File file, DiagramExportOptions options) throws IOException {
        // The layout is in points, and pixelScale converts it to pixels. For A4 portrait (595 x
        // 842 pt) at 300 DPI the scale is 4.1667, giving ceil(2479.2) = 2480 by ceil(3508.3) =
        // 3509 pixels.
        Layout layout = computeLayout(model, options.getPrintArea());
        double pixelScale = options.getDpi() / 72.0; // pontos tipográficos -> pixels
        // Math.max keeps each side at least 1, because BufferedImage rejects a zero size.
        int imageWidth = Math.max(1, (int) Math.ceil(layout.pageWidthPt * pixelScale));
        int imageHeight = Math.max(1, (int) Math.ceil(layout.pageHeightPt * pixelScale));

        // TYPE_INT_RGB has no alpha channel, so the white fill below supplies the background.
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, imageWidth, imageHeight);
            // Each call composes onto the right, so a world point is content-scaled first, then
            // shifted by the offset in points, then scaled to pixels. This means the offsets stay
            // in page points regardless of DPI.
            AffineTransform t = new AffineTransform();
            t.scale(pixelScale, pixelScale);
            t.translate(layout.offsetXPt, layout.offsetYPt);
            t.scale(layout.contentScale, layout.contentScale);
            g2.setTransform(t);
            paintAll(g2, model);
        } finally {
            g2.dispose();
        }
        // The graphics context is disposed before the image is written.
        writePngWithDpi(image, file, options.getDpi());
    }

    /** Grava o PNG embutindo o DPI nos metadados. */
    private static void writePngWithDpi(BufferedImage image, File file, int dpi) throws IOException {
        // If no PNG writer is registered, the image is still written, but without DPI metadata.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("png");
        if (!writers.hasNext()) {
            ImageIO.write(image, "png", file);
            return;
        }
        ImageWriter writer = writers.next();
        try {
            ImageWriteParam writeParam = writer.getDefaultWriteParam();
            ImageTypeSpecifier typeSpecifier =
                    ImageTypeSpecifier.createFromBufferedImageType(image.getType());
            IIOMetadata metadata = writer.getDefaultImageMetadata(typeSpecifier, writeParam);
            // The merge is skipped when the metadata cannot be changed; the image is then written
            // with the default metadata.
            if (!metadata.isReadOnly() && metadata.isStandardMetadataFormatSupported()) {
                setDpiMetadata(metadata, dpi);
            }
            if (file.exists() && !file.delete()) {
                // será sobrescrito de qualquer forma
            }
            // The stream is closed by try-with-resources before the outer finally disposes the
            // writer.
            try (ImageOutputStream stream = ImageIO.createImageOutputStream(file)) {
                writer.setOutput(stream);
                // The same metadata object serves as both the stream and image metadata, so the
                // pHYs values reach the file.
                writer.write(metadata, new IIOImage(image, null, metadata), writeParam);
            }
        } finally {
            writer.dispose();
        }
    }

    /** Grava o DPI no bloco pHYs do PNG, em pixels por metro. */
    private static void setDpiMetadata(IIOMetadata metadata, int dpi) throws IIOInvalidTreeException {
        // The JDK PNG writer reads the standard tree's pixel size (mm per pixel) as pixels per
        // millimetre, so 150 DPI came out as 169 px/m; the PNG's own pHYs node is exact. 72 DPI
        // gives 72/0.0254 ≈ 2835 pixels per metre; 300 DPI gives ≈ 11811.
        String pixelsPerMeter = Long.toString(Math.round(dpi / 0.0254));
        IIOMetadataNode phys = new IIOMetadataNode("pHYs");
        phys.setAttribute("pixelsPerUnitXAxis", pixelsPerMeter);
        phys.setAttribute("pixelsPerUnitYAxis", pixelsPerMeter);
        phys.setAttribute("unitSpecifier", "meter");
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
        root.appendChild(phys);
        // Only the pHYs node is merged into the native tree, so the other default chunks are kept.
        // IIOInvalidTreeException is an IOException, so a rejected tree propagates out of export.
        metadata.mergeTree("javax_imageio_png_1.0", root);
    }

    // =====================================================================
    // SVG
    // =====================================================================

    private static void exportSvg(DiagramModel model, File file, DiagramExportOptions options) throws IOException {
        Layout layout = computeLayout(model, options.getPrintArea());
        // SVG ignores DPI; the page size and drawing stay in points, with the same
        // offset-then-scale order as PNG.
        SvgGraphics2D svg = new SvgGraphics2D();
        svg.translate(layout.offsetXPt, layout.offsetYPt);
        svg.scale(layout.contentScale, layout.contentScale);
        paintAll(svg, model);
        String document = svg.toSvgDocument(layout.pageWidthPt, layout.pageHeightPt);
        Files.writeString(file.toPath(), document, StandardCharsets.UTF_8);
    }

    // =====================================================================
    // PDF
    // =====================================================================

    private static void exportPdf(DiagramModel model, File file, DiagramExportOptions options) throws IOException {
        Layout layout = computeLayout(model, options.getPrintArea());
        // The page height given here must be the same layout height later passed to singlePage.
        PdfGraphics2D pdf = new PdfGraphics2D(layout.pageHeightPt);
        pdf.translate(layout.offsetXPt, layout.offsetYPt);
        pdf.scale(layout.contentScale, layout.contentScale);
        paintAll(pdf, model);
        byte[] bytes = MinimalPdfWriter.singlePage(layout.pageWidthPt, layout.pageHeightPt, pdf.getContentStream());
        Files.write(file.toPath(), bytes);
    }

    // =====================================================================
    // Renderização compartilhada
    // =====================================================================

    /** Pinta todo o conteúdo do diagrama (relações + quadros) no gráfico informado. */
    private static void paintAll(Graphics2D g2, DiagramModel model) {
        // Edges are painted before nodes, so nodes are drawn over any lines that cross them.
        for (EdgeView edge : model.getEdges()) {
            EdgeRenderer.paint(g2, edge);
        }
        for (NodeView node : model.getNodes()) {
            NodeRenderer.paint(g2, node);
        }
    }

    /**
     * A world point (x, y) lands on the page at (offsetXPt + x * contentScale, offsetYPt + y *
     * contentScale), all in points.
     */
    private record Layout(double pageWidthPt, double pageHeightPt, double contentScale,
                          double offsetXPt, double offsetYPt) {
    }

    /**
     * Calcula dimensões da página e a transformação (escala + offset) do conteúdo.
     */
    private static Layout computeLayout(DiagramModel model, PrintArea area) {
        Rectangle2D bounds = computeContentBounds(model);
        // A null area is treated like fit-to-content. The page is exactly the padded bounds at
        // scale 1, and the negated origin moves the bounds' top-left corner to (0, 0).
        if (area == null || area.isFitToContent()) {
            double w = bounds.getWidth();
            double h = bounds.getHeight();
            return new Layout(w, h, 1.0, -bounds.getX(), -bounds.getY());
        }

        double pageW = area.getWidthPt();
        double pageH = area.getHeightPt();
        double margin = area.getMarginPt();
        // Clamping to 1 keeps the available area positive when the margins exceed the page.
        double availW = Math.max(1.0, pageW - 2 * margin);
        double availH = Math.max(1.0, pageH - 2 * margin);

        // Taking the smaller ratio preserves the aspect ratio and can enlarge small diagrams. For
        // example, bounds of 1000 x 500 on A4 landscape (842 x 595) with a margin of 36 give an
        // available area of 770 x 523. The scale is min(0.77, 1.046) = 0.77, so the drawing is 770
        // x 385.
        double scale = Math.min(availW / bounds.getWidth(), availH / bounds.getHeight());
        double drawnW = bounds.getWidth() * scale;
        double drawnH = bounds.getHeight() * scale;
        // The leftover space is split evenly on both sides. In that example, offsetY = 36 + (523 -
        // 385) / 2 = 105, minus the scaled bounds origin.
        double offsetX = margin + (availW - drawnW) / 2.0 - bounds.getX() * scale;
        double offsetY = margin + (availH - drawnH) / 2.0 - bounds.getY() * scale;
        return new Layout(pageW, pageH, scale, offsetX, offsetY);
    }

    /** Limites (world) de todos os nós e arestas, com pequena margem. */
    private static Rectangle2D computeContentBounds(DiagramModel model) {
        // The minimums start at MAX_VALUE and the maximums at -MAX_VALUE, so the first node or
        // path point replaces them.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (NodeView node : model.getNodes()) {
            minX = Math.min(minX, node.getX());
            minY = Math.min(minY, node.getY());
            maxX = Math.max(maxX, node.getX() + node.getWidth());
            maxY = Math.max(maxY, node.getY() + node.getHeight());
        }
        for (EdgeView edge : model.getEdges()) {
            // The points of each edge's computed path also extend the bounds, so routed lines that
            // leave the nodes stay on the page.
            for (Point2D.Double point : EdgeRenderer.computePath(edge)) {
                minX = Math.min(minX, point.x);
                minY = Math.min(minY, point.y);
                maxX = Math.max(maxX, point.x);
                maxY = Math.max(maxY, point.y);
            }
        }
        // Min can exceed max only when there were no nodes and no path points. In that case a
        // 0..200 box stands in, giving -24, -24, 248 x 248 after padding.
        if (minX > maxX) { // diagrama vazio
            minX = minY = 0;
            maxX = maxY = 200;
        }
        // Padding on both sides makes width and height at least 48, so the divisions in
        // computeLayout never divide by zero.
        return new Rectangle2D.Double(minX - CONTENT_MARGIN_PT, minY - CONTENT_MARGIN_PT,
                (maxX - minX) + 2 * CONTENT_MARGIN_PT, (maxY - minY) + 2 * CONTENT_MARGIN_PT);
    }

    /** Descrição legível do tamanho da página final em milímetros (para o diálogo). */
    public static String describePageSizeMillimeters(PrintArea area, DiagramModel model) {
        // The layout is computed exactly as for export, so fit-to-content sizes depend on the
        // current diagram.
        Layout layout = computeLayout(model, area);
        double wMm = LengthUnit.MILLIMETER.fromPoints(layout.pageWidthPt);
        double hMm = LengthUnit.MILLIMETER.fromPoints(layout.pageHeightPt);
        // Locale.ROOT keeps the output format independent of the user's locale. For example, A4
        // portrait gives 595 / 2.8346 ≈ 209.9 and 842 / 2.8346 ≈ 297.0, printed as "210 x 297 mm".
        return String.format(Locale.ROOT, "%.0f x %.0f mm", wMm, hMm);
    }
}
