package br.dordabex.bioinfo.erdesigner.export;

/**
 * Formatos de papel padronizados usados na configuração da área de impressão.
 *
 * <p>As dimensões são armazenadas em <b>pontos tipográficos</b> (72 pontos = 1&nbsp;polegada),
 * que é a unidade nativa do PDF e do Java 2D. Os tamanhos A0–A5 seguem a série ISO&nbsp;216.</p>
 */
public enum PaperFormat {

    A0("A0", 2384, 3370),
    A1("A1", 1684, 2384),
    A2("A2", 1191, 1684),
    A3("A3", 842, 1191),
    /**
     * Sizes are in whole points, portrait. A4 595 x 842 pt ≈ 209.9 x 297.0 mm. PrintArea swaps
     * them for landscape.
     */
    A4("A4", 595, 842),
    A5("A5", 420, 595),
    LETTER("Carta (Letter)", 612, 792),
    LEGAL("Ofício (Legal)", 612, 1008),
    TABLOID("Tabloide (11x17)", 792, 1224),
    /**
     * CUSTOM has zero size. PrintArea uses its own custom sizes instead, and of() rejects this
     * value.
     */
    CUSTOM("Personalizado", 0, 0);

    private final String label;
    private final double widthPt;
    private final double heightPt;

    PaperFormat(String label, double widthPt, double heightPt) {
        this.label = label;
        this.widthPt = widthPt;
        this.heightPt = heightPt;
    }

    public double getWidthPt() {
        return widthPt;
    }

    public double getHeightPt() {
        return heightPt;
    }

    @Override
    public String toString() {
        return label;
    }
}
