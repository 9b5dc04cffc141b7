package br.dordabex.bioinfo.erdesigner.export;

import java.util.Locale;

/**
 * Formatos de arquivo da exportação do diagrama. O primeiro valor (PNG) é a seleção inicial do
 * diálogo.
 */
public enum ExportFormat {

    PNG,
    SVG,
    PDF;

    /** Extensão do arquivo, sem ponto e em minúsculas (png, svg, pdf). */
    public String getExtension() {
        return name().toLowerCase(Locale.ROOT);
    }
}
