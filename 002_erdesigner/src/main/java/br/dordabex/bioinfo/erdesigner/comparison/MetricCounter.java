package br.dordabex.bioinfo.erdesigner.comparison;

/** Contadores simples usados para calcular a nota de cada categoria. */
public class MetricCounter {

    private int matched;
    private int mismatched;
    private int missing;
    private int extra;

    /**
     * A null status makes the switch throw NullPointerException.
     */
    public void record(MatchStatus status) {
        switch (status) {
            case MATCH -> matched++;
            case MISMATCH -> mismatched++;
            case MISSING -> missing++;
            case EXTRA -> extra++;
        }
    }

    public int getMatched() {
        return matched;
    }

    public int getMismatched() {
        return mismatched;
    }

    public int getMissing() {
        return missing;
    }

    public int getExtra() {
        return extra;
    }

    /** Total de itens esperados pela referência (excluindo os extras). */
    public int getTotalExpected() {
        return matched + mismatched + missing;
    }

    /** Nota 0..100; categorias nunca exigidas recebem 100. */
    public double getScore() {
        int total = getTotalExpected();
        // Extras never lower the score. Example: 3 matched, 1 mismatched, 1 missing and 2 extra
        // give 3 * 100 / 5 = 60.0.
        return total == 0 ? 100.0 : (matched * 100.0) / total;
    }
}
