package br.dordabex.bioinfo.erdesigner.dbmodel;

/**
 * Tipo de dado de uma coluna, parâmetro ou retorno de função, no nome nativo do SGBD.
 *
 * <p>Length, precision and scale are boxed: null means the type carries no such parameter.</p>
 */
public class DataType {

    private String typeName;
    private Integer length;
    private Integer precision;
    private Integer scale;
    private boolean unsigned;
    private boolean array;

    public DataType() {
    }

    public DataType(String typeName) {
        this.typeName = typeName;
    }

    public static DataType of(String typeName) {
        return new DataType(typeName);
    }

    /** Tipo com tamanho, ex.: {@code VARCHAR(50)}. */
    public static DataType of(String typeName, int length) {
        return new DataType(typeName).setLength(length);
    }

    /** Tipo com precisão e escala, ex.: {@code DECIMAL(10,2)}. */
    public static DataType of(String typeName, int precision, int scale) {
        return new DataType(typeName).setPrecision(precision).setScale(scale);
    }

    public String getTypeName() {
        return typeName;
    }

    public DataType setTypeName(String typeName) {
        this.typeName = typeName;
        return this;
    }

    public Integer getLength() {
        return length;
    }

    public DataType setLength(Integer length) {
        this.length = length;
        return this;
    }

    public Integer getPrecision() {
        return precision;
    }

    public DataType setPrecision(Integer precision) {
        this.precision = precision;
        return this;
    }

    public Integer getScale() {
        return scale;
    }

    public DataType setScale(Integer scale) {
        this.scale = scale;
        return this;
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    public DataType setUnsigned(boolean unsigned) {
        this.unsigned = unsigned;
        return this;
    }

    public boolean isArray() {
        return array;
    }

    public DataType setArray(boolean array) {
        this.array = array;
        return this;
    }

    /**
     * The SQL text of the type as the diagram and the tree show it, in the same form the ANSI
     * dialect renders: precision wins over length, so {@code DECIMAL(10,2)} or {@code VARCHAR(50)},
     * then {@code UNSIGNED} and the array suffix {@code []}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(typeName != null ? typeName : "");
        if (precision != null) {
            sb.append('(').append(precision);
            if (scale != null) sb.append(',').append(scale);
            sb.append(')');
        } else if (length != null) {
            sb.append('(').append(length).append(')');
        }
        if (unsigned) sb.append(" UNSIGNED");
        if (array) sb.append("[]");
        return sb.toString();
    }
}
