/*
 * Renders a ComparisonReport as one self-contained HTML page: a summary table of labels and
 * generation time, the overall grade, a per-category metrics table, and one findings table for
 * each category that has findings. Every piece of report text passes through esc before insertion.
 * The class names from statusClass and scoreClass select the colours defined in the embedded CSS
 * string. The result is returned as a String, and writing it out is left to the caller.
 */
package br.dordabex.bioinfo.erdesigner.comparison.export;

import br.dordabex.bioinfo.erdesigner.comparison.CategoryReport;
import br.dordabex.bioinfo.erdesigner.comparison.ComparisonReport;
import br.dordabex.bioinfo.erdesigner.comparison.Finding;
import br.dordabex.bioinfo.erdesigner.comparison.MatchStatus;
import br.dordabex.bioinfo.erdesigner.comparison.MetricCounter;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Exporta o relatório de comparação para um HTML autocontido (com CSS embutido):
 * resumo geral, nota por categoria e, em seguida, todas as verificações de cada
 * categoria.
 */
public final class HtmlReportExporter {

    private HtmlReportExporter() {
    }

    public static String toHtml(ComparisonReport report) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html lang=\"pt-BR\"><head><meta charset=\"UTF-8\">\n");
        // The student label also titles the page, and it is escaped like every other report value.
        html.append("<title>Relatório de comparação — ").append(esc(report.getStudentLabel())).append("</title>\n");
        html.append("<style>").append(CSS).append("</style>\n</head><body>\n");

        html.append("<h1>Relatório de comparação de modelo</h1>\n");
        html.append("<table class=\"summary\">\n");
        htmlRow(html, "Referência (professor)", report.getReferenceLabel());
        htmlRow(html, "Solução avaliada (aluno)", report.getStudentLabel());
        // LocalDateTime carries no zone, so the time appears as it was recorded on the generating
        // machine, in day/month/year order.
        htmlRow(html, "Gerado em", report.getGeneratedAt().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
        html.append("</table>\n");

        // The same score picks both the colour class and the printed text; scoreClass holds the
        // thresholds.
        html.append("<div class=\"score ").append(scoreClass(report.getOverallScore())).append("\">")
                .append("Nota geral: ").append(format(report.getOverallScore())).append("</div>\n");

        // Resumo por categoria.
        html.append("<table class=\"categories\">\n");
        html.append("<tr><th>Categoria</th><th>OK</th><th>Divergentes</th><th>Ausentes</th><th>Extras</th><th>Total esperado</th><th>Nota</th></tr>\n");
        // Every category appears here, including any without findings, and those score 100 because
        // MetricCounter gives 100 when nothing was expected.
        for (CategoryReport category : report.getCategories()) {
            MetricCounter c = category.getCounter();
            html.append("<tr><td>").append(esc(category.getName())).append("</td><td>").append(c.getMatched())
                    .append("</td><td>").append(c.getMismatched()).append("</td><td>").append(c.getMissing())
                    .append("</td><td>").append(c.getExtra()).append("</td><td>").append(c.getTotalExpected())
                    .append("</td><td class=\"").append(scoreClass(c.getScore())).append("\">")
                    .append(format(c.getScore())).append("</td></tr>\n");
        }
        html.append("</table>\n");

        // Detalhe das verificações, agrupado por categoria.
        for (CategoryReport category : report.getCategories()) {
            // A category with no findings gets no heading or table below, though it still appears
            // in the summary above.
            if (category.getFindings().isEmpty()) {
                continue;
            }
            html.append("<h2>").append(esc(category.getName())).append("</h2>\n");
            html.append("<table class=\"findings\">\n");
            html.append("<tr><th>Caminho</th><th>Atributo</th><th>Status</th><th>Mensagem</th><th>Esperado</th><th>Encontrado</th></tr>\n");
            for (Finding finding : category.getFindings()) {
                // The row class drives the CSS rules tr.st-* .badge, which colour only the status
                // badge in that row.
                html.append("<tr class=\"").append(statusClass(finding.status())).append("\">");
                html.append("<td>").append(esc(finding.path())).append("</td>");
                html.append("<td>").append(esc(finding.attribute())).append("</td>");
                html.append("<td><span class=\"badge\">").append(esc(finding.status().getLabel())).append("</span></td>");
                html.append("<td>").append(esc(finding.message())).append("</td>");
                // A null expected or actual value renders as an empty cell, because esc maps null
                // to an empty string.
                html.append("<td>").append(esc(finding.expected())).append("</td>");
                html.append("<td>").append(esc(finding.actual())).append("</td>");
                html.append("</tr>\n");
            }
            html.append("</table>\n");
        }

        html.append("</body></html>\n");
        return html.toString();
    }

    private static void htmlRow(StringBuilder html, String label, String value) {
        html.append("<tr><th>").append(esc(label)).append("</th><td>").append(esc(value)).append("</td></tr>\n");
    }

    private static String statusClass(MatchStatus status) {
        // This switch expression has no default, so adding a MatchStatus constant stops
        // compilation until the constant gets a class here and a matching CSS rule.
        return switch (status) {
            case MATCH -> "st-match";
            case MISMATCH -> "st-mismatch";
            case MISSING -> "st-missing";
            case EXTRA -> "st-extra";
        };
    }

    /**
     * The thresholds include their lower bound: 90 gives sc-high, 89.9 and 60 give sc-mid, and
     * 59.9 gives sc-low.
     */
    private static String scoreClass(double score) {
        if (score >= 90) {
            return "sc-high";
        }
        if (score >= 60) {
            return "sc-mid";
        }
        return "sc-low";
    }

    private static String format(double value) {
        // Locale.ROOT forces a dot as the decimal separator; 66.666 becomes "66.7%", one decimal
        // place fewer than the CSV export.
        return String.format(Locale.ROOT, "%.1f", value) + "%";
    }

    /** Escapa caracteres sensíveis a HTML (texto e atributos). */
    private static String esc(String value) {
        if (value == null) {
            return "";
        }
        // Characters are examined one at a time, so an ampersand produced by an earlier
        // replacement is never escaped again.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '&' -> sb.append("&amp;");
                // Escaping double quotes lets the same helper serve inside double-quoted attribute
                // values; apostrophes pass through unchanged.
                case '"' -> sb.append("&quot;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The class names here must match the strings from statusClass and scoreClass; the text
     * block's common indentation is stripped.
     */
    private static final String CSS = """
        body { font-family: -apple-system, Segoe UI, Arial, sans-serif; margin: 24px; color: #222; }
        h1 { font-size: 20px; } h2 { font-size: 15px; margin-top: 28px; }
        table { border-collapse: collapse; margin-bottom: 12px; }
        table.summary th { text-align: left; padding: 3px 10px 3px 0; color: #555; }
        table.summary td { padding: 3px 0; }
        table.categories, table.findings { width: 100%; }
        table.categories th, table.findings th { background: #2f3b52; color: #fff; text-align: left; padding: 6px 8px; font-size: 12px; }
        table.categories td, table.findings td { border-bottom: 1px solid #e2e2e2; padding: 6px 8px; font-size: 12px; vertical-align: top; }
        .score { display: inline-block; padding: 8px 16px; border-radius: 6px; font-size: 18px; font-weight: bold; margin: 8px 0 16px; }
        .sc-high { background: #e3f6e8; color: #1c7c3c; }
        .sc-mid { background: #fff4da; color: #9a6a00; }
        .sc-low { background: #fde3e3; color: #b3261e; }
        .badge { padding: 2px 8px; border-radius: 10px; font-size: 11px; font-weight: bold; }
        tr.st-match .badge { background: #e3f6e8; color: #1c7c3c; }
        tr.st-mismatch .badge { background: #fff4da; color: #9a6a00; }
        tr.st-missing .badge { background: #fde3e3; color: #b3261e; }
        tr.st-extra .badge { background: #e5eefc; color: #1a56ad; }
        """;
}
