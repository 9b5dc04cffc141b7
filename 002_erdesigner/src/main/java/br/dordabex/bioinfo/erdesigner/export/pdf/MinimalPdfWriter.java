/*
 * Builds a complete one-page PDF in memory around a given content stream. Six objects are written
 * in array order: catalog, page tree, page, content stream and two Type1 fonts. The byte offset of
 * each object is recorded as it is written. These offsets then feed the xref table, and the
 * trailer's startxref points at that table. Cross-references such as "2 0 R" are object numbers,
 * so the array order must stay as it is.
 */
package br.dordabex.bioinfo.erdesigner.export.pdf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Monta um PDF completo de uma única página a partir de um content stream (como o de
 * {@link PdfGraphics2D}), com as fontes {@code /F1} (Helvetica) e {@code /FB} (Helvetica-Bold).
 */
public final class MinimalPdfWriter {

    private MinimalPdfWriter() {
    }

    /** PDF de uma página com MediaBox {@code 0 0 widthPt heightPt}. */
    public static byte[] singlePage(double widthPt, double heightPt, String contentStream) {
        // ISO-8859-1 writes one byte per char, so the byte count used for /Length equals the
        // stream's char count.
        byte[] content = contentStream.getBytes(StandardCharsets.ISO_8859_1);
        // Index i holds object i+1: the null slot at index 3 is object 4, the one named by
        // /Contents 4 0 R.
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PdfGraphics2D.fmt(widthPt) + " " + PdfGraphics2D.fmt(heightPt) + "]"
                    + " /Resources << /Font << /F1 5 0 R /FB 6 0 R >> >> /Contents 4 0 R >>",
            null, // content stream, written below
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>",
        };

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            // Each offset is taken before "n 0 obj" is written, because an xref entry must point
            // at the start of that line.
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n");
            if (objects[i] == null) {
                // /Length counts only the content bytes, not the newlines around them.
                write(out, "<< /Length " + content.length + " >>\nstream\n");
                out.writeBytes(content);
                write(out, "\nendstream\n");
            } else {
                write(out, objects[i] + "\n");
            }
            write(out, "endobj\n");
        }
        // startxref must give the byte offset of the "xref" keyword itself.
        int xref = out.size();
        StringBuilder sb = new StringBuilder();
        // Seven entries for six objects, because entry 0 is the head of the free list.
        sb.append("xref\n0 ").append(objects.length + 1).append('\n');
        sb.append("0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is 20 bytes, for example offset 15 gives "0000000015 00000 n \n";
            // Locale.ROOT keeps the digits ASCII.
            sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\n");
        sb.append("startxref\n").append(xref).append("\n%%EOF\n");
        write(out, sb.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

}
