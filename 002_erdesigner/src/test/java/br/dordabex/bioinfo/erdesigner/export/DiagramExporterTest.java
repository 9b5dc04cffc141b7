/*
 * Exports one small diagram to PNG, SVG and PDF and checks the page-size text, with every figure
 * traced from the layout built in model(). Each test writes into a fresh JUnit temporary directory
 * through export(), which also asserts that the file is not empty. The expected numbers come from
 * the node bounds, a 24 pt margin when fitting to content, points turned into pixels at the chosen
 * dpi, and scaling into the paper margins.
 */
package br.dordabex.bioinfo.erdesigner.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.PrimaryKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.View;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class DiagramExporterTest {

    /**
     * JUnit injects a new directory for each test method, so the fixed file names in export()
     * never collide.
     */
    @TempDir
    Path dir;

    /** clientes (40,40) and pedidos (420,140), 200 x 80, joined by fk_pedidos_cliente; a view 200 x 70 at (40,240). */
    private static DiagramModel model() {
        Schema schema = new Schema("public");
        Table clientes = schema.addTable(new Table("clientes"));
        clientes.addColumn(new Column("id", DataType.of("BIGINT")));
        clientes.addColumn(new Column("nome", DataType.of("VARCHAR", 120)));
        clientes.addConstraint(new PrimaryKeyConstraint("pk_clientes").addColumn("id"));
        Table pedidos = schema.addTable(new Table("pedidos"));
        pedidos.addColumn(new Column("id", DataType.of("BIGINT")));
        pedidos.addColumn(new Column("cliente_id", DataType.of("BIGINT")));
        pedidos.addConstraint(new PrimaryKeyConstraint("pk_pedidos").addColumn("id"));
        ForeignKeyConstraint fk = new ForeignKeyConstraint("fk_pedidos_cliente").addColumn("cliente_id");
        fk.setReferencedTable("clientes");
        pedidos.addConstraint(fk.addReferencedColumn("id"));
        schema.addView(new View("vw_resumo").addColumn(new Column("nome", DataType.of("VARCHAR", 120))));
        // buildFromSchema is expected to order nodes clientes, pedidos, view and to make the
        // foreign key edge 0. Moving nodes 1 and 2 and showing edge 0's label sets up the bounds
        // and the label that the tests measure.
        DiagramModel model = DiagramModel.buildFromSchema(schema);
        model.getNodes().get(1).setLocation(420, 140);
        model.getNodes().get(2).setLocation(40, 240);
        model.getEdges().get(0).setShowLabel(true);
        return model;
    }

    private File export(ExportFormat format, PrintArea area, int dpi) throws Exception {
        // The file name takes its extension from the format, which the exporter may use.
        File file = dir.resolve("diagrama." + format.getExtension()).toFile();
        DiagramExporter.export(model(), file, new DiagramExportOptions(format, area, dpi));
        assertTrue(file.length() > 0);
        return file;
    }

    @Test
    void pngHasThePageSizeAndDpiOfTheOptions() throws Exception {
        // A4 portrait with a 36 pt margin at 150 dpi.
        File file = export(ExportFormat.PNG, PrintArea.of(PaperFormat.A4, Orientation.PORTRAIT, 36), 150);
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            // 595 x 842 pt at 150/72 pixels per point.
            assertEquals(1240, reader.getWidth(0));
            // 842 × 150/72 is 1754.17, so 1755 shows the size is rounded up; 595 × 150/72 is
            // 1239.58, giving 1240.
            assertEquals(1755, reader.getHeight(0));
            // The standard metadata tree gives HorizontalPixelSize in millimetres per pixel,
            // 25.4/150 ≈ 0.169 at 150 dpi. The tolerance absorbs rounding of the density stored in
            // the file.
            IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_1.0");
            IIOMetadataNode size = (IIOMetadataNode) tree.getElementsByTagName("HorizontalPixelSize").item(0);
            assertEquals(25.4 / 150, Double.parseDouble(size.getAttribute("value")), 1e-3);
        }
    }

    @Test
    void svgIsAStandaloneDocumentWithTheTablesColumnsAndLabel() throws Exception {
        // At 72 dpi one pixel is one point, so the SVG sizes equal the point figures.
        String svg = Files.readString(export(ExportFormat.SVG, PrintArea.fitToContent(), 72).toPath());
        // Fit to content: 580 x 270 of nodes plus 24 pt on each side.
        assertTrue(svg.contains("width=\"628pt\" height=\"318pt\" viewBox=\"0 0 628 318\""), svg);
        // Each string is wrapped in > and <, so it must be the whole content of a text element:
        // the table title, a column row with its FK prefix and type, the view title with its
        // suffix, and the edge label.
        for (String text : new String[] {">clientes<", ">FK cliente_id : BIGINT<", ">vw_resumo (view)<",
                ">fk_pedidos_cliente<"}) {
            assertTrue(svg.contains(text), text);
        }
        // The label sits halfway along the edge, left of pedidos (whose box starts at x 404 here).
        Matcher label = Pattern.compile("<text x=\"([\\d.]+)\"[^>]*>fk_pedidos_cliente<").matcher(svg);
        // 404 is pedidos' x of 420, less the content's left edge of 40, plus the 24 pt margin. The
        // regex reads the x attribute of the text element that holds the constraint name.
        assertTrue(label.find() && Double.parseDouble(label.group(1)) < 404, svg);
    }

    @Test
    void pdfIsOnePageWithTheTablesAndTheChosenMediaBox() throws Exception {
        // A custom 20 × 10 cm page with a 10 pt margin.
        byte[] bytes = Files.readAllBytes(export(ExportFormat.PDF,
                PrintArea.custom(20, 10, LengthUnit.CENTIMETER, Orientation.PORTRAIT, 10), 72).toPath());
        // ISO-8859-1 maps each byte to one char, so string indices equal byte offsets, which the
        // startxref check depends on.
        String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.endsWith("%%EOF\n"));
        // 200 mm / 25.4 × 72 = 566.93 pt and 100 mm gives 283.46 pt. Width stays the longer side
        // even though the orientation is portrait.
        assertTrue(pdf.contains("/MediaBox [0 0 566.93 283.46]"), pdf);
        assertTrue(pdf.contains("(clientes) Tj") && pdf.contains("(FK cliente_id : BIGINT) Tj"), pdf);
        // startxref gives the byte offset of the cross-reference table.
        int startxref = Integer.parseInt(pdf.substring(pdf.lastIndexOf("startxref") + 10, pdf.lastIndexOf("\n%%EOF")));
        // The +10 skips "startxref" and its line break. The number runs up to the final %%EOF
        // line, and the bytes at that offset must begin with the xref keyword.
        assertTrue(pdf.startsWith("xref", startxref));
    }

    static Stream<Arguments> pageSizes() {
        // Figures are rounded to whole millimetres. For fit to content, 628 pt × 25.4/72 = 221.6
        // gives 222 and 318 pt gives 112. Letter is 8.5 × 11 in, giving 216 × 279. 4 × 3 in gives
        // 101.6 → 102 and 76.2 → 76, and 300 × 150 pt gives 105.8 × 52.9 → 106 × 53.
        return Stream.of(
                Arguments.of(PrintArea.fitToContent(), "222 x 112 mm"),
                Arguments.of(PrintArea.of(PaperFormat.A4, Orientation.PORTRAIT, 36), "210 x 297 mm"),
                Arguments.of(PrintArea.of(PaperFormat.A4, Orientation.LANDSCAPE, 36), "297 x 210 mm"),
                Arguments.of(PrintArea.of(PaperFormat.LETTER, Orientation.LANDSCAPE, 0), "279 x 216 mm"),
                // Custom sizes keep their sides whatever the orientation.
                Arguments.of(PrintArea.custom(20, 10, LengthUnit.CENTIMETER, Orientation.LANDSCAPE, 0), "200 x 100 mm"),
                Arguments.of(PrintArea.custom(4, 3, LengthUnit.INCH, Orientation.PORTRAIT, 0), "102 x 76 mm"),
                Arguments.of(PrintArea.custom(300, 150, LengthUnit.POINT, Orientation.PORTRAIT, 0), "106 x 53 mm"));
    }

    @ParameterizedTest
    @MethodSource("pageSizes")
    void pageSizeFollowsTheAreaOrientationAndUnit(PrintArea area, String expected) {
        // The model matters only for fit to content, where its bounds set the page.
        assertEquals(expected, DiagramExporter.describePageSizeMillimeters(area, model()));
    }

    @Test
    void paperPageScalesTheDiagramIntoTheMarginsAndCentresIt() throws Exception {
        // A4 landscape is 842 × 595 pt, and at 72 dpi pixels equal points.
        File file = export(ExportFormat.PNG, PrintArea.of(PaperFormat.A4, Orientation.LANDSCAPE, 100), 72);
        BufferedImage image = ImageIO.read(file);
        // The scan finds the bounding box of every pixel that is not white.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The mask drops the alpha byte so only the colour decides.
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // 642 x 395 pt free; the 628 x 318 content is scaled by 642/628 to fill the width.
        assertTrue(minX >= 100 && maxX < 742 && minY >= 100 && maxY < 495, minX + "," + minY + "," + maxX + "," + maxY);
        // The scale of 642/628 ≈ 1.022 makes the content about 325 pt tall, which leaves roughly
        // 35 pt above and below inside the 395 pt free height. Equal gaps within 2 px on both axes
        // show the content is centred.
        assertEquals(minX, image.getWidth() - 1 - maxX, 2);
        assertEquals(minY, image.getHeight() - 1 - maxY, 2);
        // 580 is the node width before scaling, so a wider drawing proves the content was scaled
        // up rather than drawn at its own size.
        assertTrue(maxX - minX > 580, "the content is scaled up to the free width");
        // CUSTOM has no fixed size, so PrintArea.of rejects it and custom sizes go through
        // PrintArea.custom.
        assertThrows(IllegalArgumentException.class, () -> PrintArea.of(PaperFormat.CUSTOM, Orientation.PORTRAIT, 0));
    }
}
