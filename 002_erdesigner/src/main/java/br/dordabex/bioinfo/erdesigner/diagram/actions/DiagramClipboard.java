package br.dordabex.bioinfo.erdesigner.diagram.actions;

import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.diagram.model.Cardinality;
import br.dordabex.bioinfo.erdesigner.diagram.model.NotationStyle;
import br.dordabex.bioinfo.erdesigner.diagram.model.RoutingStyle;

/**
 * Área de transferência compartilhada (estática) do diagrama. Guarda uma
 * tabela ou o estilo de uma ligação copiada; colocar um descarta o outro.
 */
public class DiagramClipboard {

    /**
     * Atributos visuais de uma ligação copiada: o tipo de notação/roteamento,
     * o rótulo, a visibilidade do rótulo, as cardinalidades dos dois lados e
     * se a ligação é identificadora.
     */
    public record EdgeStyle(NotationStyle notationStyle,
            RoutingStyle routingStyle,
            String label,
            boolean showLabel,
            Cardinality sourceCardinality,
            Cardinality targetCardinality,
            boolean showSourceCardinality,
            boolean showTargetCardinality,
            boolean identifying) {

    }

    /**
     * Static state shared by every diagram and window, and at most one of these two fields is
     * non-null at a time.
     */
    private static Table copiedTable;
    private static EdgeStyle copiedEdgeStyle;

    private DiagramClipboard() {
    }

    /**
     * Coloca a tabela na área de transferência. (A tabela original não é
     * removida neste método.)
     */
    public static void putTable(Table table) {
        // The reference itself is stored, so later edits to this table show up in what is pasted.
        copiedTable = table;
        copiedEdgeStyle = null;
    }

    /**
     * Coloca o atributo visual de uma ligação copiada na área de
     * transferência.
     */
    public static void putEdgeStyle(EdgeStyle style) {
        copiedEdgeStyle = style;
        copiedTable = null;
    }

    /**
     * Retorna a tabela na área de transferência. (Ela não é removida, então
     * pode ser colada em mais de um lugar).
     */
    public static Table peekTable() {
        // May be null when the clipboard holds an edge style or nothing.
        return copiedTable;
    }

    /**
     * Retorna o estilo de ligação na área de transferência.
     */
    public static EdgeStyle peekEdgeStyle() {
        return copiedEdgeStyle;
    }

    /**
     * True after clear() and at start, and never true right after a put with a non-null argument.
     */
    public static boolean isEmpty() {
        return copiedTable == null && copiedEdgeStyle == null;
    }

    public static void clear() {
        copiedTable = null;
        copiedEdgeStyle = null;
    }
}
