/*
 * Gathers CategoryReport objects under their names, in registration order, and combines their
 * scores into one weighted grade using ComparisonWeights. Comparison code calls
 * getOrCreateCategory to obtain a category and adds findings to it. Exporters then read the
 * labels, the timestamp, the categories and the scores. getAllProblems and getAllFindings flatten
 * the categories in that same order.
 */
package br.dordabex.bioinfo.erdesigner.comparison;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Relatório completo da comparação de duas soluções. */
public class ComparisonReport {

    private final String referenceLabel;
    private final String studentLabel;
    private final LocalDateTime generatedAt;
    private final ComparisonWeights weights;
    private final Map<String, CategoryReport> categories = new LinkedHashMap<>();

    public ComparisonReport(String referenceLabel, String studentLabel, ComparisonWeights weights) {
        this.referenceLabel = referenceLabel;
        this.studentLabel = studentLabel;
        this.weights = weights;
        // The timestamp is taken once, at construction, so it marks when the report was started
        // rather than when it is exported.
        this.generatedAt = LocalDateTime.now();
    }

    public String getReferenceLabel() {
        return referenceLabel;
    }

    public String getStudentLabel() {
        return studentLabel;
    }

    public LocalDateTime getGeneratedAt() {
        return generatedAt;
    }

    public ComparisonWeights getWeights() {
        return weights;
    }

    public CategoryReport getOrCreateCategory(String name) {
        // The map key doubles as the constructor argument, and repeated calls with the same name
        // return the same instance.
        return categories.computeIfAbsent(name, CategoryReport::new);
    }

    public Optional<CategoryReport> getCategory(String name) {
        return Optional.ofNullable(categories.get(name));
    }

    /** Categorias na ordem em que foram registradas. */
    public List<CategoryReport> getCategories() {
        return new ArrayList<>(categories.values());
    }

    /** Nota geral (0..100): média ponderada das notas por categoria. */
    public double getOverallScore() {
        if (categories == null || categories.isEmpty()) {
            return 0;
        }
        double weightedSum = 0;
        double totalWeight = 0;
        for (CategoryReport category : categories.values()) {
            // A name absent from the weights gives 0.0 and, like a zero or negative override,
            // drops the category out of both sums.
            double weight = weights.getWeight(category.getName());
            if (weight <= 0) {
                continue;
            }
            weightedSum += category.getCounter().getScore() * weight;
            totalWeight += weight;
        }
        // Example: Tabelas at 100 with weight 15 and Colunas at 50 with weight 30 give (1500 +
        // 1500) / 45 = 66.67; if every category was skipped, the grade is 100.
        return totalWeight == 0 ? 100 : weightedSum / totalWeight;
    }

    /** Todas as verificações divergentes, em todas as categorias. */
    public List<Finding> getAllProblems() {
        List<Finding> problems = new ArrayList<>();
        for (CategoryReport category : categories.values()) {
            problems.addAll(category.getProblems());
        }
        return problems;
    }

    public List<Finding> getAllFindings() {
        List<Finding> all = new ArrayList<>();
        for (CategoryReport category : categories.values()) {
            all.addAll(category.getFindings());
        }
        return all;
    }
}
