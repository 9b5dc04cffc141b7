package br.dordabex.bioinfo.erdesigner.comparison.export;

import br.dordabex.bioinfo.erdesigner.comparison.ComparisonReport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Fachada de exportação do relatório de comparação em JSON, XML, HTML ou CSV.
 *
 * <p>A conversão para texto ({@link #toText(ComparisonReport, ReportFormat)}) e a
 * gravação em arquivo UTF-8 ({@link #export(ComparisonReport, ReportFormat, Path)}).
 */
public final class ReportExporter {

    private ReportExporter() {
    }

    /** Gera o relatório como texto no formato solicitado. */
    public static String toText(ComparisonReport report, ReportFormat format) {
        // No default branch, so a new ReportFormat constant fails to compile until it gets a case.
        return switch (format) {
            case JSON -> JsonReportExporter.toJson(report);
            case XML -> XmlReportExporter.toXml(report);
            case HTML -> HtmlReportExporter.toHtml(report);
            case CSV -> CsvReportExporter.toCsv(report);
        };
    }

    /** Exporta o relatório para um arquivo no formato solicitado. */
    public static void export(ComparisonReport report, ReportFormat format, Path path) throws IOException {
        // The text is fully built before the file is opened, so a failure while building leaves
        // the file untouched; an existing file is overwritten.
        Files.writeString(path, toText(report, format), StandardCharsets.UTF_8);
    }
}
