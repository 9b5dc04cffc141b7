package br.dordabex.bioinfo.erdesigner.comparison.export;

import br.dordabex.bioinfo.erdesigner.comparison.CategoryReport;
import br.dordabex.bioinfo.erdesigner.comparison.ComparisonReport;
import br.dordabex.bioinfo.erdesigner.comparison.Finding;
import br.dordabex.bioinfo.erdesigner.comparison.MetricCounter;

import java.util.Locale;

/**
 * Exporta o relatório de comparação para CSV.
 *
 * <p>O arquivo tem três partes no mesmo formato planilha: um resumo geral
 * (referência, solução e nota geral), um resumo por categoria (OK, divergentes,
 * ausentes, extras, nota) e, em seguida, a tabela detalhada de verificações
 * (categoria, caminho, atributo, status, mensagem e valores esperado/encontrado).
 */
public final class CsvReportExporter {

    private CsvReportExporter() {
    }

    /**
     * Sections are separated by one blank line; every row, headers included, goes through row(),
     * so all fields are escaped.
     */
    public static String toCsv(ComparisonReport report) {
        StringBuilder sb = new StringBuilder();

        // --- Resumo geral
        sb.append("Relatorio de comparacao\n");
        row(sb, "Referencia", report.getReferenceLabel());
        row(sb, "Solucao", report.getStudentLabel());
        row(sb, "Nota geral", format(report.getOverallScore()));
        sb.append('\n');

        // --- Resumo por categoria
        sb.append("RESUMO POR CATEGORIA\n");
        header(sb, "Categoria", "OK", "Divergentes", "Ausentes", "Extras", "Total esperado", "Nota");
        for (CategoryReport category : report.getCategories()) {
            MetricCounter c = category.getCounter();
            row(sb, category.getName(), String.valueOf(c.getMatched()), String.valueOf(c.getMismatched()),
                    String.valueOf(c.getMissing()), String.valueOf(c.getExtra()), String.valueOf(c.getTotalExpected()),
                    format(c.getScore()));
        }
        sb.append('\n');

        // --- Detalhe das verificações
        sb.append("DETALHE DAS VERIFICACOES\n");
        header(sb, "Categoria", "Caminho", "Atributo", "Status", "Mensagem", "Esperado", "Encontrado");
        for (CategoryReport category : report.getCategories()) {
            for (Finding finding : category.getFindings()) {
                // The category column comes from the CategoryReport name, not from
                // finding.category().
                row(sb, category.getName(), finding.path(), finding.attribute(), finding.status().getLabel(),
                        finding.message(), nullToEmpty(finding.expected()), nullToEmpty(finding.actual()));
            }
        }
        return sb.toString();
    }

    /** Cabeçalho (nomes de colunas CSV). */
    private static void header(StringBuilder sb, String... values) {
        row(sb, values);
    }

    /** Escreve uma linha garantindo o escape correto de cada campo. */
    private static void row(StringBuilder sb, String... values) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(escape(values[i]));
        }
        sb.append('\n');
    }

    /**
     * Escapa um campo conforme o padrão (RFC 4180): campos que contêm vírgula, aspas
     * duplas ou quebra de linha são entre aspas, e as aspas internas são duplicadas.
     */
    private static String escape(String value) {
        // Null becomes an empty field, so callers need not check.
        if (value == null) {
            return "";
        }
        boolean needsQuoting = value.contains(",") || value.contains("\"") || value.contains("\n")
                || value.contains("\r");
        // Quotes are always doubled, and any value holding one is also wrapped: say "hi" becomes
        // "say ""hi""", and a,b becomes "a,b".
        String escaped = value.replace("\"", "\"\"");
        return needsQuoting ? "\"" + escaped + "\"" : escaped;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String format(double value) {
        // Locale.ROOT keeps the decimal separator a dot whatever the default locale, e.g. 66.6667
        // becomes 66.67; a comma would split the field.
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
