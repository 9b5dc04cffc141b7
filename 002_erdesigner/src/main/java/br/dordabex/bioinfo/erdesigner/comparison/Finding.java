package br.dordabex.bioinfo.erdesigner.comparison;

/**
 * Uma verificação individual do relatório.
 *
 * @param category nome da categoria (Tabelas, Colunas, ...)
 * @param path caminho legível do elemento (ex.: Tabela pessoa.Coluna nome)
 * @param attribute atributo em questão (Existência do objeto, Tipo, Nulo, ...)
 * @param status resultado da comparação
 * @param message texto legível do que ocorreu
 * @param expected valor esperado (referência do professor)
 * @param actual valor encontrado (solução do aluno)
 */
public record Finding(String category, String path, String attribute, MatchStatus status,
        String message, String expected, String actual) {

    /**
     * Leaves expected and actual null, which the CSV and HTML exporters print as empty text.
     * Exporters take the category name from the CategoryReport, not from this field.
     */
    public static Finding of(String category, String path, String attribute, MatchStatus status, String message) {
        return new Finding(category, path, attribute, status, message, null, null);
    }

    public static Finding of(String category, String path, String attribute, MatchStatus status,
            String message, String expected, String actual) {
        return new Finding(category, path, attribute, status, message, expected, actual);
    }
}
