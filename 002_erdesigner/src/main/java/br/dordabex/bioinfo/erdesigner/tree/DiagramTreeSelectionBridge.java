package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.model.EdgeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.NodeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.TableNodeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.ViewNodeView;

import java.util.Optional;

/**
 * Mantém sincronizada a seleção entre o {@link DiagramModel} e a
 * {@link DatabaseTreeModel}. Ambos os lados são notificados
 * ({@code selectionChanged}); esta classe encaminha em duas vias com
 * uma flag de loop para evitar ricochete A→B→A→B.
 *
 * <p>Regras:
 * <ul>
 *   <li>{@link TableNodeView} ↔ {@code TableNode} com o mesmo
 *       {@link br.dordabex.bioinfo.erdesigner.dbmodel.Table}.</li>
 *   <li>{@link EdgeView} (com FK) ↔ {@code ConstraintNode} com a mesma
 *       {@code ForeignKeyConstraint}.</li>
 *   <li>{@link ViewNodeView} ↔ {@code ViewNode} com a mesma
 *       {@link br.dordabex.bioinfo.erdesigner.dbmodel.View}.</li>
 * </ul>
 */
public class DiagramTreeSelectionBridge {

    /** Modelo abstrato do diagrama. */
    private final DiagramModel diagramModel;

    /** Modelo da árvore Database-Explorer-like. */
    private final DatabaseTreeModel treeModel;

    /** Listener do diagrama (registrado para fácil desconexão via {@link #detach()}). */
    private final Runnable diagramListener = this::onDiagramSelectionChanged;
    /**
     * Both listeners are stored once so detach() removes the same instances that were added. A
     * fresh method reference is not guaranteed to be equal to the stored one.
     */
    private final Runnable treeListener = this::onTreeSelectionChanged;

    /** Flag para evitar ricochete de seleção. */
    private boolean syncing = false;

    public DiagramTreeSelectionBridge(final DiagramModel diagramModel, final DatabaseTreeModel treeModel) {
        this.diagramModel = diagramModel;
        this.treeModel = treeModel;
        diagramModel.addSelectionListener(diagramListener);
        treeModel.addSelectionListener(treeListener);
    }

    /** Remove os listeners. Chamar quando o bridge deixa de ser usado. */
    public void detach() {
        this.diagramModel.removeSelectionListener(this.diagramListener);
        this.treeModel.removeSelectionListener(this.treeListener);
    }

    /** Reage a seleção alterada no diagrama. */
    private void onDiagramSelectionChanged() {
        // treeModel.select fires back into onTreeSelectionChanged, and this flag makes that call
        // return at once. It only guards reentrant calls on the same thread.
        if (this.syncing) return;
        this.syncing = true;
        try {
            final Optional<Object> selected = findSelectedDiagramObject();
            // If the selected object has no tree node, the tree selection is cleared rather than
            // left pointing at something else.
            if (selected.isPresent()) this.treeModel.findNodeForUserObject(selected.get()).ifPresentOrElse(this.treeModel::select, this.treeModel::clearSelection);
            else this.treeModel.clearSelection();
        } finally {
            // The flag is reset in finally so an exception does not block every later sync.
            this.syncing = false;
        }
    }

    /** Reage a seleção alterada na árvore. */
    private void onTreeSelectionChanged() {
        if (this.syncing) return;
        this.syncing = true;
        try {
            final Optional<ModelTreeNode<?>> selected = this.treeModel.getSelectedNode();
            // A CategoryNode has a null user object, so selecting a section clears the diagram. A
            // Column, Index or similar object matches nothing in selectInDiagram, so the diagram
            // ends with nothing selected.
            if (selected.isPresent() && selected.get().getUserObject() != null) selectInDiagram(selected.get().getUserObject());
            else clearDiagramSelection();
        } finally {
            this.syncing = false;
        }
    }

    /**
     * Procura o primeiro objeto abstrato selecionado no diagrama, primeiro
     * entre os nós (TableNodeView, ViewNodeView) e depois entre as arestas.
     * Devolve o objeto abstrato correspondente: a
     * {@link br.dordabex.bioinfo.erdesigner.dbmodel.Table} para um nó de tabela, a
     * {@link br.dordabex.bioinfo.erdesigner.dbmodel.View} para um nó de view
     * ou a {@link br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint}
     * para uma aresta de FK, e devolve vazio se nada está selecionado.
     */
    private Optional<Object> findSelectedDiagramObject() {
        // The first selected table or view wins. Edges are checked only when no such node is
        // selected, and edges without a foreign key are ignored.
        for (final NodeView n : this.diagramModel.getNodes()) {
            if (!n.isSelected()) continue;
            if (n instanceof TableNodeView tnv) return Optional.of(tnv.getTable());
            if (n instanceof ViewNodeView vnv) return Optional.of(vnv.getView());
        }
        for (final EdgeView e : this.diagramModel.getEdges()) {
            if (e.isSelected() && e.getForeignKey() != null) return Optional.of(e.getForeignKey());
        }
        return Optional.empty();
    }

    /**
     * Aplica a seleção na árvore também no diagrama, casando por identidade
     * (Table, View ou ForeignKeyConstraint). Limpa seleção anterior.
     */
    private void selectInDiagram(final Object userObject) {
        for (final NodeView n : this.diagramModel.getNodes()) {
            final boolean matches = (n instanceof TableNodeView tnv && tnv.getTable() == userObject) || (n instanceof ViewNodeView vnv && vnv.getView() == userObject);
            // Every node and edge is written here, which deselects anything that does not match by
            // reference.
            n.setSelected(matches);
        }
        for (final EdgeView e : this.diagramModel.getEdges()) {
            final boolean matches = e.getForeignKey() == userObject;
            e.setSelected(matches);
        }
        // Notifica os demais listeners de seleção do diagrama.
        this.diagramModel.fireSelectionChanged();
    }

    private void clearDiagramSelection() {
        for (final NodeView n : this.diagramModel.getNodes()) n.setSelected(false);
        for (final EdgeView e : this.diagramModel.getEdges()) e.setSelected(false);
        this.diagramModel.fireSelectionChanged();
    }
}
