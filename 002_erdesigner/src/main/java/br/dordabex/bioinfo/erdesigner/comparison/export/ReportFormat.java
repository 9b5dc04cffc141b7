package br.dordabex.bioinfo.erdesigner.comparison.export;

/** Formatos de exportação do relatório de comparação. */
public enum ReportFormat {
    JSON("json"),
    XML("xml"),
    HTML("html"),
    CSV("csv");

    /** File extension in lower case, without the dot. */
    private final String extension;

    ReportFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
