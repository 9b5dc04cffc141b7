package br.dordabex.bioinfo.erdesigner.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Base dos nós da árvore do modelo ({@link DatabaseTreeModel}). Cada nó tem um rótulo fixo, o
 * objeto do modelo que representa ({@link #getUserObject()}) e uma chave de identidade usada para
 * preservar expansão e seleção quando a árvore é reconstruída.
 *
 * @param <T> tipo concreto do nó.
 */
public abstract class ModelTreeNode<T extends ModelTreeNode<T>> implements TreeNode {

    private final String label;
    private ModelTreeNode<?> parent;
    private final List<ModelTreeNode<?>> children = new ArrayList<>();
    private boolean expanded;
    private boolean selected;

    protected ModelTreeNode(final String label) {
        this.label = label;
    }

    /** Objeto do modelo representado (Table, Column...), ou null para nós de seção. */
    public abstract Object getUserObject();

    /** Chave que identifica o nó entre reconstruções da árvore. */
    protected abstract Object identityKey();

    /** Indica se o tipo do nó é folha, tenha ou não filhos. */
    protected abstract boolean isLeafType();

    /** Acrescenta um filho no fim da lista e o liga a este nó. */
    public void addChild(final ModelTreeNode<?> child) {
        child.parent = this;
        this.children.add(child);
    }

    /** @return os filhos, na ordem em que foram acrescentados (somente leitura). */
    public List<ModelTreeNode<?>> getChildNodes() {
        return Collections.unmodifiableList(this.children);
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public TreeNode getChildAt(final int childIndex) {
        return this.children.get(childIndex);
    }

    @Override
    public int getChildCount() {
        return this.children.size();
    }

    @Override
    public TreeNode getParent() {
        return this.parent;
    }

    @Override
    public int getIndex(final TreeNode node) {
        // Matched by identity, as JTree hands back the very node objects of this tree.
        for (int i = 0; i < this.children.size(); i++) {
            if (this.children.get(i) == node) return i;
        }
        return -1;
    }

    @Override
    public boolean getAllowsChildren() {
        return !isLeafType();
    }

    @Override
    public boolean isLeaf() {
        return isLeafType();
    }

    @Override
    public Enumeration<? extends TreeNode> children() {
        return Collections.enumeration(this.children);
    }

    /** O rótulo mostrado pelo JTree. */
    @Override
    public String toString() {
        return this.label;
    }
}
