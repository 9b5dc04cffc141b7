package br.dordabex.bioinfo.erdesigner.comparison;

/** Resultado de uma verificação: confere, diverge, falta na solução ou sobra nela. */
public enum MatchStatus {
    MATCH("OK"),
    MISMATCH("Divergente"),
    MISSING("Ausente"),
    EXTRA("Extra");

    /** Rótulo mostrado nos relatórios CSV e HTML (o JSON e o XML usam o nome da constante). */
    private final String label;

    MatchStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
