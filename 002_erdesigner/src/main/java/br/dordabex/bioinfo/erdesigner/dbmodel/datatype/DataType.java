package br.dordabex.bioinfo.erdesigner.dbmodel.datatype;

/**
 * Tipo de dado independente de SGBD: uma família do catálogo mais os seus parâmetros. O
 * validador confere os parâmetros contra o catálogo e o renderizador gera o SQL do dialeto.
 *
 * <p>Length, precision and scale are boxed: null means the parameter is not given.</p>
 */
public class DataType {

    private final DataTypeFamily family;
    private Integer length;
    private Integer precision;
    private Integer scale;
    private boolean unsigned;

    public DataType(DataTypeFamily family) {
        this.family = family;
    }

    public DataTypeFamily getFamily() {
        return family;
    }

    public Integer getLength() {
        return length;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public boolean isUnsigned() {
        return unsigned;
    }
}
