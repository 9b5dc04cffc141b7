/*
 * Converts a ComparisonReport into a tree of LinkedHashMap and List values, with one object per
 * category holding its metrics and findings, and passes the root to Json.write for the final text.
 * The keys are fixed Portuguese names, and the maps keep them in insertion order.
 */
package br.dordabex.bioinfo.erdesigner.comparison.export;

import br.dordabex.bioinfo.erdesigner.comparison.CategoryReport;
import br.dordabex.bioinfo.erdesigner.comparison.ComparisonReport;
import br.dordabex.bioinfo.erdesigner.comparison.Finding;
import br.dordabex.bioinfo.erdesigner.comparison.MetricCounter;
import br.dordabex.bioinfo.erdesigner.diagram.io.Json;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Exporta o relatório de comparação para JSON estruturado. */
public final class JsonReportExporter {

    private JsonReportExporter() {
    }

    public static String toJson(ComparisonReport report) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("referencia", report.getReferenceLabel());
        root.put("solucao", report.getStudentLabel());
        root.put("geradoEm", report.getGeneratedAt().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        // Scores are stored as numbers rounded to two decimals, not as formatted strings as in the
        // HTML and CSV exports.
        root.put("notaGeral", round(report.getOverallScore()));

        List<Object> categories = new ArrayList<>();
        for (CategoryReport category : report.getCategories()) {
            categories.add(toJson(category));
        }
        root.put("categorias", categories);
        return Json.write(root);
    }

    /**
     * This overload handles one category; toJson(Finding) below builds each entry of its findings
     * list.
     */
    private static Map<String, Object> toJson(CategoryReport category) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("categoria", category.getName());

        MetricCounter counter = category.getCounter();
        Map<String, Object> metrics = new LinkedHashMap<>();
        metrics.put("ok", counter.getMatched());
        metrics.put("divergentes", counter.getMismatched());
        metrics.put("ausentes", counter.getMissing());
        metrics.put("extras", counter.getExtra());
        metrics.put("totalEsperado", counter.getTotalExpected());
        metrics.put("nota", round(counter.getScore()));
        obj.put("metricas", metrics);

        List<Object> findings = new ArrayList<>();
        for (Finding finding : category.getFindings()) {
            findings.add(toJson(finding));
        }
        obj.put("verificacoes", findings);
        return obj;
    }

    private static Map<String, Object> toJson(Finding finding) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("caminho", finding.path());
        obj.put("atributo", finding.attribute());
        // The enum constant name, such as MISSING, is written here, not the display label that the
        // HTML and CSV use.
        obj.put("status", finding.status().name());
        obj.put("mensagem", finding.message());
        // Expected and actual may be null when a Finding was built without them; null is stored as
        // it is and left to Json.write.
        obj.put("esperado", finding.expected());
        obj.put("encontrado", finding.actual());
        return obj;
    }

    /**
     * Example: 66.6666 times 100 is 6666.66, Math.round gives 6667, and dividing back yields
     * 66.67.
     */
    private static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
