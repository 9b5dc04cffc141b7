/*
 * Maps category names to their share of the overall grade. The eight name constants are the keys
 * ComparisonReport looks up when it weights each CategoryReport, so a category counts only if it
 * was created under one of these exact strings or given a weight with setWeight.
 */
package br.dordabex.bioinfo.erdesigner.comparison;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pesos de cada categoria na nota geral (por padrão somando 100).
 */
public class ComparisonWeights {

    public static final String TABLES = "Tabelas";
    public static final String COLUMNS = "Colunas";
    public static final String INDEXES = "Índices";
    public static final String KEYS_AND_CONSTRAINTS = "Chaves e Restrições";
    public static final String RELATIONSHIPS = "Relacionamentos";
    public static final String VIEWS = "Views";
    public static final String SEQUENCES = "Sequences";
    public static final String ROUTINES = "Rotinas";

    private final Map<String, Double> weights = new LinkedHashMap<>();

    /**
     * The defaults add up to 15+30+15+15+15+4+3+3 = 100, but getOverallScore divides by the
     * weights it actually used, so overrides need not keep that sum.
     */
    public ComparisonWeights() {
        weights.put(TABLES, 15.0);
        weights.put(COLUMNS, 30.0);
        weights.put(INDEXES, 15.0);
        weights.put(KEYS_AND_CONSTRAINTS, 15.0);
        weights.put(RELATIONSHIPS, 15.0);
        weights.put(VIEWS, 4.0);
        weights.put(SEQUENCES, 3.0);
        weights.put(ROUTINES, 3.0);
    }

    public ComparisonWeights setWeight(String category, double weight) {
        weights.put(category, weight);
        return this;
    }

    public double getWeight(String category) {
        return weights.getOrDefault(category, 0.0);
    }
}
