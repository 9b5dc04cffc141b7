package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.Constraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.Function;
import br.dordabex.bioinfo.erdesigner.dbmodel.Index;
import br.dordabex.bioinfo.erdesigner.dbmodel.Parameter;
import br.dordabex.bioinfo.erdesigner.dbmodel.Routine;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Sequence;
import br.dordabex.bioinfo.erdesigner.dbmodel.StoredProcedure;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * {@link TreeModel} Swing que expõe a hierarquia do {@link DatabaseModel}
 * aberto na tela e mantém a seleção sincronizada com o
 * {@code DiagramModel} via {@link DiagramTreeSelectionBridge}.
 *
 * <p>A fonte de verdade do modelo é o {@code DatabaseModel} (lado modelo).
 * A árvore é recriada sob demanda (chamada a {@link #refresh()}) preservando
 * o estado de expansão por identidade dos nós.
 */
public class DatabaseTreeModel implements TreeModel {

    /** Banco cuja hierarquia está sendo exibida. */
    private final DatabaseModel database;

    /** Listeners do TreeModel Swing. */
    private final List<TreeModelListener> treeModelListeners = new ArrayList<>();

    /** Listeners de seleção da árvore (equivalente do lado abstrato). */
    private final List<Runnable> selectionListeners = new ArrayList<>();

    /** Raiz atual. */
    private ModelTreeNode<?> root;

    /** Nó atualmente selecionado na árvore, ou {@code null}. */
    private ModelTreeNode<?> selectedNode;

    /**
     * The tree is built eagerly. No listeners are registered yet, so no event is fired.
     */
    public DatabaseTreeModel(final DatabaseModel database) {
        this.database = database;
        this.root = buildTree(database);
    }

    /**
     * Constrói a árvore inteira a partir do modelo. A operação é O(n)
     * sobre a quantidade de tabelas + colunas + constraints + índices.
     */
    private static ModelTreeNode<?> buildTree(final DatabaseModel database) {
        final DatabaseModelNode dbNode = new DatabaseModelNode(database);
        for (final Schema schema : database.getSchemas()) dbNode.addChild(buildSchemaNode(schema));
        return dbNode;
    }

    /**
     * All five sections are always added, in this fixed order, even when empty; an empty one shows
     * a count of 0.
     */
    private static SchemaNode buildSchemaNode(final Schema schema) {
        final SchemaNode schemaNode = new SchemaNode(schema);

        final CategoryNode tables = new CategoryNode(schema, NodeCategory.TABLES, schema.getTables().size());
        for (final Table t : schema.getTables()) tables.addChild(buildTableNode(t));
        schemaNode.addChild(tables);

        final CategoryNode views = new CategoryNode(schema, NodeCategory.VIEWS, schema.getViews().size());
        for (final View v : schema.getViews()) views.addChild(buildViewNode(v));
        schemaNode.addChild(views);

        final CategoryNode sequences = new CategoryNode(schema, NodeCategory.SEQUENCES, schema.getSequences().size());
        for (final Sequence s : schema.getSequences()) sequences.addChild(new SequenceNode(s));
        schemaNode.addChild(sequences);

        final CategoryNode procedures = new CategoryNode(schema, NodeCategory.PROCEDURES, schema.getProcedures().size());
        for (final StoredProcedure p : schema.getProcedures()) procedures.addChild(buildRoutineNode(p, "PROCEDURE"));
        schemaNode.addChild(procedures);

        final CategoryNode functions = new CategoryNode(schema, NodeCategory.FUNCTIONS, schema.getFunctions().size());
        for (final Function f : schema.getFunctions()) functions.addChild(buildRoutineNode(f, "FUNCTION"));
        schemaNode.addChild(functions);

        return schemaNode;
    }

    private static TableNode buildTableNode(final Table table) {
        final TableNode tableNode = new TableNode(table);

        // Conjunto de colunas que participam da PK.
        final Set<String> pkColumns = new HashSet<>();
        // Flags match by column name using String equality. A table without a PK leaves this set
        // empty, so no column is flagged PK.
        table.getPrimaryKey().ifPresent(pk -> pkColumns.addAll(pk.getColumns()));
        // Conjunto de colunas que participam de alguma foreign key.
        final Set<String> fkColumns = new HashSet<>();
        for (final ForeignKeyConstraint fk : table.getForeignKeys()) fkColumns.addAll(fk.getColumns());

        final CategoryNode columns = new CategoryNode(table, NodeCategory.COLUMNS, table.getColumns().size());
        for (final Column c : table.getColumns()) {
            columns.addChild(new ColumnNode(c, pkColumns.contains(c.getName()), fkColumns.contains(c.getName())));
        }
        tableNode.addChild(columns);

        final CategoryNode indexes = new CategoryNode(table, NodeCategory.INDEXES, table.getIndexes().size());
        for (final Index i : table.getIndexes()) indexes.addChild(new IndexNode(i));
        tableNode.addChild(indexes);

        final CategoryNode constraints = new CategoryNode(table, NodeCategory.CONSTRAINTS, table.getConstraints().size());
        for (final Constraint<?> c : table.getConstraints()) constraints.addChild(new ConstraintNode(c));
        tableNode.addChild(constraints);

        return tableNode;
    }

    private static ViewNode buildViewNode(final View view) {
        final ViewNode viewNode = new ViewNode(view);
        final CategoryNode columns = new CategoryNode(view, NodeCategory.COLUMNS, view.getColumns().size());
        // View columns are never flagged as PK or FK.
        for (final Column c : view.getColumns()) columns.addChild(new ColumnNode(c, false, false));
        viewNode.addChild(columns);
        return viewNode;
    }

    private static RoutineNode buildRoutineNode(final Routine<?> r, final String kind) {
        final RoutineNode node = new RoutineNode(r, kind);
        for (final Parameter p : r.getParameters()) node.addChild(new ParameterNode(p));
        return node;
    }

    /**
     * Recria a estrutura da árvore preservando o estado de expansão por
     * chave de identidade dos nós. Após o refresh, o nó atualmente
     * selecionado também é relinkado contra a nova árvore para preservar a
     * seleção quando possível.
     */
    public void refresh() {
        // 1) Captura todos os estados de expansão da árvore ANTIGA indexados por chave de identidade.
        final Map<Object, ModelTreeNode<?>> previousByKey = new HashMap<>();
        // This must be captured before the rebuild, because the old root is replaced afterwards.
        // If two nodes share a key, the one indexed later wins.
        indexTree(this.root, previousByKey);
        final Object previousSelectedKey = this.selectedNode != null ? this.selectedNode.identityKey() : null;

        // 2) Constrói a nova árvore.
        final ModelTreeNode<?> newRoot = buildTree(this.database);

        // 3) Restaura expansão.
        applyPreservedExpansion(newRoot, previousByKey);

        // 4) Substitui a raiz e relinka a seleção.
        this.root = newRoot;
        // The selection is relinked by assignment, not through select(), so selection listeners
        // are not notified. A key missing from the new tree leaves nothing selected.
        this.selectedNode = previousSelectedKey != null ? findByKey(newRoot, previousSelectedKey) : null;
        if (this.selectedNode != null) this.selectedNode.setSelected(true);

        fireTreeStructureChanged();
    }

    /**
     * This is a pre-order walk. The map holds every node of the old tree, not only the expanded
     * ones.
     */
    private static void indexTree(final ModelTreeNode<?> node, final Map<Object, ModelTreeNode<?>> out) {
        out.put(node.identityKey(), node);
        for (final ModelTreeNode<?> child : node.getChildNodes()) indexTree(child, out);
    }

    /**
     * Aplica recursivamente o estado de expansão salvo em uma sub-árvore
     * recém-criada, casando por {@code identityKey()}.
     */
    private static void applyPreservedExpansion(final ModelTreeNode<?> node, final Map<Object, ModelTreeNode<?>> previous) {
        // New nodes without a match keep whatever expansion state they were built with.
        final ModelTreeNode<?> old = previous.get(node.identityKey());
        if (old != null) node.setExpanded(old.isExpanded());

        for (final ModelTreeNode<?> child : node.getChildNodes()) applyPreservedExpansion(child, previous);
    }

    /** Procura recursivamente um nó com a chave de identidade indicada. */
    private static ModelTreeNode<?> findByKey(final ModelTreeNode<?> node, final Object key) {
        // This matches by equals, unlike findByUserObject, which requires the very same object.
        // The first match in pre-order wins.
        if (node.identityKey().equals(key)) return node;

        for (final ModelTreeNode<?> child : node.getChildNodes()) {
            final ModelTreeNode<?> found = findByKey(child, key);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Localiza o nó (Table, Column, Constraint, ...) cujo user object é
     * exatamente o objeto fornecido, ou {@link Optional#empty()} se ele
     * não está na árvore.
     */
    public Optional<ModelTreeNode<?>> findNodeForUserObject(final Object userObject) {
        // Without this check, a null argument would match the first CategoryNode, whose user
        // object is null.
        if (userObject == null) return Optional.empty();
        return findByUserObject(this.root, userObject);
    }

    private static Optional<ModelTreeNode<?>> findByUserObject(final ModelTreeNode<?> node, final Object userObject) {
        if (node.getUserObject() == userObject) return Optional.of(node);

        for (final ModelTreeNode<?> child : node.getChildNodes()) {
            final Optional<ModelTreeNode<?>> found = findByUserObject(child, userObject);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }

    /** @return o nó atualmente selecionado na árvore, se houver. */
    public Optional<ModelTreeNode<?>> getSelectedNode() {
        return Optional.ofNullable(this.selectedNode);
    }

    /**
     * Define o nó selecionado na árvore e dispara {@code selectionChanged}.
     *
     * @param node novo selecionado, ou null para limpar
     */
    public void select(final ModelTreeNode<?> node) {
        // Reselecting the same node, including null when nothing is selected, returns without
        // firing, which avoids repeated notifications.
        if (this.selectedNode == node) return;

        if (this.selectedNode != null) this.selectedNode.setSelected(false);
        this.selectedNode = node;
        if (this.selectedNode != null) this.selectedNode.setSelected(true);

        fireSelectionChanged();
    }

    /** Limpa a seleção atual da árvore. */
    public void clearSelection() {
        select(null);
    }

    /** Adiciona listener de seleção da árvore. */
    public void addSelectionListener(final Runnable listener) {
        this.selectionListeners.add(listener);
    }

    /** Remove listener de seleção da árvore. */
    public void removeSelectionListener(final Runnable listener) {
        this.selectionListeners.remove(listener);
    }

    private void fireSelectionChanged() {
        // Listeners are iterated over a copy, so a listener may add or remove listeners while
        // being notified.
        for (final Runnable l : new ArrayList<>(this.selectionListeners)) l.run();
    }

    @Override
    public Object getRoot() {
        return this.root;
    }

    @Override
    public Object getChild(final Object parent, final int index) {
        // Raw casts hold because every object Swing passes back came from getRoot or getChild.
        return ((ModelTreeNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(final Object parent) {
        return ((ModelTreeNode) parent).getChildCount();
    }

    @Override
    public boolean isLeaf(final Object node) {
        return ((ModelTreeNode) node).isLeaf();
    }

    @Override
    public void valueForPathChanged(final TreePath path, final Object newValue) {
        // Não editável.
    }

    @Override
    public int getIndexOfChild(final Object parent, final Object child) {
        // -1 is the TreeModel contract value when the parent or child is missing.
        if (parent == null || child == null) return -1;
        return ((ModelTreeNode) parent).getIndex((TreeNode) child);
    }

    @Override
    public void addTreeModelListener(final TreeModelListener l) {
        this.treeModelListeners.add(l);
    }

    @Override
    public void removeTreeModelListener(final TreeModelListener l) {
        this.treeModelListeners.remove(l);
    }

    private void fireTreeStructureChanged() {
        // A path holding only the root tells listeners that the whole structure under the root
        // changed.
        final TreeModelEvent event = new TreeModelEvent(this, new Object[]{this.root});
        for (final TreeModelListener l : new ArrayList<>(this.treeModelListeners)) l.treeStructureChanged(event);
    }
}
