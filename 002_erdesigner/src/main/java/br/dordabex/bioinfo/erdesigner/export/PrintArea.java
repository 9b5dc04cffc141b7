package br.dordabex.bioinfo.erdesigner.export;

/**
 * Descrição da "área de impressão" escolhida pelo usuário no diálogo de exportação.
 *
 * <p>A área pode ser:</p>
 * <ul>
 *   <li>{@link #fitToContent() ajustada ao diagrama} (o desenho define a página);</li>
 *   <li>definida a partir de um {@link PaperFormat formato padronizado} (com orientação);</li>
 *   <li>{@link #custom(double, double, LengthUnit, Orientation, double) personalizada}
 *       em qualquer {@link LengthUnit unidade}, com margens opcionais.</li>
 * </ul>
 *
 * <p>Internamente tudo é entregue ao {@code DiagramExporter} em pontos tipográficos.</p>
 */
public final class PrintArea {

    /** Modo de área: ajustar ao diagrama (quando verdadeiro as demais dimensões são ignoradas). */
    private final boolean fitToContent;

    /** Formato padronizado (ou {@link PaperFormat#CUSTOM} para tamanho livre). */
    private final PaperFormat format;

    private final Orientation orientation;

    /** Tamanho personalizado já convertido em pontos (válido quando {@code format == CUSTOM}). */
    private final double customWidthPt;
    private final double customHeightPt;

    /** Margem uniforme ao redor do conteúdo, já em pontos. */
    private final double marginPt;

    private PrintArea(boolean fitToContent, PaperFormat format, Orientation orientation,
                      double customWidthPt, double customHeightPt, double marginPt) {
        this.fitToContent = fitToContent;
        this.format = format;
        this.orientation = orientation;
        this.customWidthPt = customWidthPt;
        this.customHeightPt = customHeightPt;
        this.marginPt = marginPt;
    }

    /** A página é exatamente do tamanho do diagrama (somada uma pequena margem padrão). */
    public static PrintArea fitToContent() {
        // The format is null here, so the size getters are not meant for this mode;
        // DiagramExporter checks isFitToContent first. The margin is 0 because the exporter adds
        // its own 24 pt around the bounds.
        return new PrintArea(true, null, Orientation.PORTRAIT, 0, 0, 0);
    }

    /** Área baseada em formato padronizado (A4, A3, Carta...) com orientação. */
    public static PrintArea of(PaperFormat format, Orientation orientation, double marginPt) {
        // CUSTOM has no size of its own; custom() covers that case.
        if (format == null || format == PaperFormat.CUSTOM) {
            throw new IllegalArgumentException("Informe um PaperFormat padronizado ou tamanho personalizado.");
        }
        // Negative margins become 0. A null orientation reads as portrait in the size getters.
        return new PrintArea(false, format, orientation, 0, 0, Math.max(0, marginPt));
    }

    /** Área personalizada com dimensões em qualquer unidade de medida. */
    public static PrintArea custom(double width, double height, LengthUnit unit,
                                   Orientation orientation, double marginPt) {
        // Conversion happens once, here. For example, 210 x 297 mm becomes about 595.3 x 841.9 pt.
        double widthPt = unit.toPoints(width);
        double heightPt = unit.toPoints(height);
        return new PrintArea(false, PaperFormat.CUSTOM, orientation, widthPt, heightPt, Math.max(0, marginPt));
    }

    public boolean isFitToContent() {
        return fitToContent;
    }

    public PaperFormat getFormat() {
        return format;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public double getMarginPt() {
        return marginPt;
    }

    /** Largura em pontos considerando a orientação. */
    public double getWidthPt() {
        // Custom sizes are returned as given; orientation does not swap them.
        if (format == PaperFormat.CUSTOM) {
            return customWidthPt;
        }
        // Landscape swaps the stored sides: A4 landscape is 842 x 595 pt.
        return orientation == Orientation.LANDSCAPE ? format.getHeightPt() : format.getWidthPt();
    }

    /** Altura em pontos considerando a orientação. */
    public double getHeightPt() {
        if (format == PaperFormat.CUSTOM) {
            return customHeightPt;
        }
        return orientation == Orientation.LANDSCAPE ? format.getWidthPt() : format.getHeightPt();
    }

    @Override
    public String toString() {
        if (fitToContent) {
            return "Ajustar ao diagrama";
        }
        String size = format == PaperFormat.CUSTOM
                ? String.format("%.0f x %.0f pt", customWidthPt, customHeightPt)
                : format.toString();
        return size + " (" + orientation + ")";
    }
}
