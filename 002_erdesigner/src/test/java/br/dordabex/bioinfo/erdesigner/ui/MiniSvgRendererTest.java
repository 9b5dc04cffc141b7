/*
 * Paints tiny SVG documents with MiniSvgRenderer into a transparent 10×10 image. Each test reads
 * the centre pixel to check gradients, path parsing, viewBox mapping and group opacity.
 */
package br.dordabex.bioinfo.erdesigner.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class MiniSvgRendererTest {

    private static final String SVG = "<svg xmlns='http://www.w3.org/2000/svg' ";
    private static final String HEAD = SVG + "viewBox='0 0 10 10'>";

    /** Paints the SVG into a transparent 10×10 image and returns the ARGB pixel at (5,5). */
    private static int centre(String svg) throws Exception {
        MiniSvgRenderer renderer = MiniSvgRenderer.load(
            new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));
        BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // The 10×10 viewBox maps one to one onto the 10×10 image.
        renderer.paint(g, 10, 10);
        g.dispose();
        return img.getRGB(5, 5);
    }

    @Test
    void singleStopGradientFillsSolid() throws Exception {
        // 0xFFFF0000 is opaque red, so a gradient with a single stop must paint that colour
        // everywhere.
        assertEquals(0xFFFF0000, centre(HEAD + "<linearGradient id='g'><stop stop-color='#f00'/>"
            + "</linearGradient><rect width='10' height='10' fill='url(#g)'/></svg>"));
    }

    @Test
    void numberAfterCloseEndsThePath() {
        // The timeout ends the test if the numbers after Z keep the path parser from finishing.
        int argb = assertTimeoutPreemptively(Duration.ofSeconds(5),
            () -> centre(HEAD + "<path d='M0 0 H10 V10 H0 Z 5 5' fill='#f00'/></svg>"));
        assertEquals(0xFFFF0000, argb);
    }

    @Test
    void viewBoxOriginIsTheTopLeftCorner() throws Exception {
        // The viewBox starts at 100,100, so a rect there must land at the image's top-left and
        // cover the centre.
        assertEquals(0xFFFF0000, centre(SVG + "viewBox='100 100 10 10'>"
            + "<rect x='100' y='100' width='10' height='10' fill='#f00'/></svg>"));
    }

    @Test
    void groupOpacityReachesItsChildren() throws Exception {
        String rect = "<rect width='10' height='10' fill='#f00'/>";
        // 0.5 × 255 rounds to 0x80 in the top byte. Both opacity and fill-opacity on the group
        // must reach the rect.
        assertEquals(0x80, centre(HEAD + "<g opacity='0.5'>" + rect + "</g></svg>") >>> 24);
        assertEquals(0x80, centre(HEAD + "<g fill-opacity='0.5'>" + rect + "</g></svg>") >>> 24);
    }
}
