package br.dordabex.bioinfo.erdesigner.export;

/**
 * Resoluções (densidade em pontos por polegada – DPI) para a exportação em imagem (PNG).
 *
 * <p>Recomendação DPI x uso:</p>
 * <ul>
 *   <li><b>72–96&nbsp;DPI</b> – web/celular e telas (padrão, arquivo leve);</li>
 *   <li><b>150&nbsp;DPI</b> – boa qualidade para apresentações e leitura em tela;</li>
 *   <li><b>300&nbsp;DPI</b> – qualidade mínima indicada para impressão (gráficos nítidos);</li>
 *   <li><b>600&nbsp;DPI</b> – alta qualidade, para impressão detalhada (arquivo grande).</li>
 * </ul>
 *
 * <p>O DPI é gravado nos metadados do PNG.</p>
 */
public enum ImageResolution {

    /**
     * The dpi sets the pixel scale (dpi/72 pixels per point) and is also the value written to the
     * PNG. WEB_72 gives one pixel per point and is the fallback for invalid DPI.
     */
    WEB_72(72, "72 DPI - Web/celular (padrão de tela)"),
    WEB_HD_96(96, "96 DPI - Web em telas HD/Windows"),
    SCREEN_150(150, "150 DPI - Boa qualidade para tela e apresentações"),
    PRINT_300(300, "300 DPI - Impressão (qualidade mínima recomendada)"),
    PRINT_600(600, "600 DPI - Impressão em alta qualidade");

    private final int dpi;
    private final String label;

    ImageResolution(int dpi, String label) {
        this.dpi = dpi;
        this.label = label;
    }

    public int getDpi() {
        return dpi;
    }

    /**
     * The label, not the constant name, is the text shown wherever the value is printed.
     */
    @Override
    public String toString() {
        return label;
    }
}
