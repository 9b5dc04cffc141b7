package br.dordabex.bioinfo.erdesigner.export;

/**
 * Unidades de medida suportadas na configuração da área de impressão.
 *
 * <p>Internamente toda a exportação trabalha em <b>pontos tipográficos</b>
 * (unidade usada pelo PDF e pelo Java 2D). Esta enumeração centraliza
 * as conversões para que o usuário possa informar tamanhos em milímetros,
 * centímetros, polegadas ou pontos.</p>
 */
public enum LengthUnit {

    POINT("pt", 1.0),
    /**
     * 72/25.4 ≈ 2.835 points per millimetre, so 210 mm ≈ 595.3 pt.
     */
    MILLIMETER("mm", 72.0 / 25.4),
    CENTIMETER("cm", 72.0 / 2.54),
    INCH("in", 72.0);

    private final String symbol;
    private final double pointsPerUnit;

    LengthUnit(String symbol, double pointsPerUnit) {
        this.symbol = symbol;
        this.pointsPerUnit = pointsPerUnit;
    }

    public String getSymbol() {
        return symbol;
    }

    /** Converte um valor nesta unidade para pontos tipográficos. */
    public double toPoints(double value) {
        return value * pointsPerUnit;
    }

    /** Converte um valor em pontos tipográficos para esta unidade. */
    public double fromPoints(double points) {
        // Division inverts toPoints: converting to points and back returns the value up to
        // rounding. A4 width: 595 pt ≈ 209.9 mm.
        return points / pointsPerUnit;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
