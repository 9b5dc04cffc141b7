/*
 * Holds one category's findings plus a MetricCounter that add updates alongside the list, so the
 * counts and the score follow the findings; getProblems filters that same list down to the entries
 * that are not MATCH.
 */
package br.dordabex.bioinfo.erdesigner.comparison;

import java.util.ArrayList;
import java.util.List;

/** Resultado da comparação de uma categoria (Tabelas, Colunas, etc). */
public class CategoryReport {

    private final String name;
    private final MetricCounter counter = new MetricCounter();
    private final List<Finding> findings = new ArrayList<>();

    public CategoryReport(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MetricCounter getCounter() {
        return counter;
    }

    /**
     * Returns the live list, and adding to it directly skips the counter, so the score no longer
     * follows the findings.
     */
    public List<Finding> getFindings() {
        return findings;
    }

    public void add(Finding finding) {
        findings.add(finding);
        counter.record(finding.status());
    }

    /** Apenas as verificações que não coincidem perfeitamente. */
    public List<Finding> getProblems() {
        return findings.stream().filter(f -> f.status() != MatchStatus.MATCH).toList();
    }
}
