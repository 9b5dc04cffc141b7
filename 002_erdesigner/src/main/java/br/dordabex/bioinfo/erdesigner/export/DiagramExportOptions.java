package br.dordabex.bioinfo.erdesigner.export;

/**
 * Opções completas de exportação: formato, área de impressão e resolução.
 */
public final class DiagramExportOptions {

    private final ExportFormat format;
    private final PrintArea printArea;
    private final int dpi;

    public DiagramExportOptions(ExportFormat format, PrintArea printArea, int dpi) {
        this.format = format;
        this.printArea = printArea;
        // A non-positive DPI falls back to 72. Pixel scaling and the 25.4/dpi metadata conversion
        // therefore never see zero or a negative value.
        this.dpi = dpi > 0 ? dpi : ImageResolution.WEB_72.getDpi();
    }

    /** Exportação simples: ajustada ao conteúdo e 72 DPI (padrão web). */
    public static DiagramExportOptions fitToContent(ExportFormat format) {
        return new DiagramExportOptions(format, PrintArea.fitToContent(), ImageResolution.WEB_72.getDpi());
    }

    public ExportFormat getFormat() {
        return format;
    }

    public PrintArea getPrintArea() {
        return printArea;
    }

    public int getDpi() {
        return dpi;
    }
}
