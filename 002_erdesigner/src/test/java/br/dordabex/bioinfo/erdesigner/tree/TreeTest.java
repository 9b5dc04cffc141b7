/*
 * Checks that DatabaseTreeModel mirrors the sample model as nodes with readable labels and answers
 * the JTree's parent and index queries. It also checks that DiagramTreeSelectionBridge carries
 * selection both ways between a diagram and the tree, including across a tree rebuild.
 */
package br.dordabex.bioinfo.erdesigner.tree;

import br.dordabex.bioinfo.erdesigner.TestModels;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.model.NodeView;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TreeTest {

    @Test
    void treeShowsTheModelHierarchyWithReadableLabels() {
        DatabaseModel db = TestModels.loja(DatabaseVendor.POSTGRESQL);
        DatabaseTreeModel tree = new DatabaseTreeModel(db);

        ModelTreeNode<?> root = (ModelTreeNode<?>) tree.getRoot();
        // The root label joins the model name and the vendor.
        assertEquals("loja_db (POSTGRESQL)", root.toString());
        // Schema children are fixed groups in this order, each labelled with its count.
        ModelTreeNode<?> schema = root.getChildNodes().get(0);
        assertEquals(List.of("Tabelas (2)", "Views (1)", "Sequences (1)", "Procedures (1)", "Functions (1)"),
                labels(schema));
        // Group 0 holds the tables, with pedido at index 1.
        ModelTreeNode<?> pedido = schema.getChildNodes().get(0).getChildNodes().get(1);
        assertEquals(List.of("Colunas (3)", "Índices (2)", "Constraints (2)"), labels(pedido));
        // Column labels carry a PK or FK prefix, the type, and NOT NULL where set.
        assertEquals(List.of("PK id : INTEGER NOT NULL", "total : DECIMAL(10,2)", "FK cliente_id : INTEGER"),
                labels(pedido.getChildNodes().get(0)));
        ModelTreeNode<?> column = pedido.getChildNodes().get(0).getChildNodes().get(0);
        assertTrue(column.isLeaf());
        assertFalse(pedido.isLeaf());
        // The JTree walks up through getParent and finds children by index.
        assertSame(pedido, column.getParent().getParent());
        // getIndexOfChild must agree with the order of getChildNodes.
        assertEquals(1, tree.getIndexOfChild(schema.getChildNodes().get(0), pedido));
        assertEquals("v_pedidos", schema.getChildNodes().get(1).getChildNodes().get(0).toString());
        // Group 3 is Procedures. The second child of the first procedure is its OUT parameter.
        assertEquals("OUT p_qtd : INTEGER",
                schema.getChildNodes().get(3).getChildNodes().get(0).getChildNodes().get(1).toString());
    }

    @Test
    void selectionTravelsBetweenDiagramAndTree() {
        DatabaseModel db = TestModels.loja(DatabaseVendor.POSTGRESQL);
        Schema schema = db.getSchemas().get(0);
        DatabaseTreeModel tree = new DatabaseTreeModel(db);
        DiagramModel diagram = DiagramModel.buildFromSchema(schema);
        // No reference to the bridge is kept; the test relies on its constructor wiring both
        // models.
        new DiagramTreeSelectionBridge(diagram, tree);
        Table pedido = schema.getTable("pedido").orElseThrow();

        diagram.findNodeForTable(pedido).orElseThrow().setSelected(true);
        // Setting the flag alone is not expected to reach the tree; fireSelectionChanged is what
        // notifies it.
        diagram.fireSelectionChanged();
        assertSame(pedido, tree.getSelectedNode().orElseThrow().getUserObject());

        tree.select(tree.findNodeForUserObject(schema.getViews().get(0)).orElseThrow());
        // Selecting the view in the tree selects only node 2 and clears the table nodes.
        assertEquals(List.of(false, false, true), diagram.getNodes().stream().map(NodeView::isSelected).toList());

        tree.select(tree.findNodeForUserObject(pedido.getForeignKeys().get(0)).orElseThrow());
        // A foreign key selects its edge and leaves no node selected.
        assertTrue(diagram.getEdges().get(0).isSelected());
        assertTrue(diagram.getNodes().stream().noneMatch(NodeView::isSelected));

        // After a rebuild the same table stays selected.
        tree.select(tree.findNodeForUserObject(pedido).orElseThrow());
        // refresh rebuilds the nodes, and the selection must be found again by its user object.
        tree.refresh();
        assertSame(pedido, tree.getSelectedNode().orElseThrow().getUserObject());
    }

    private static List<String> labels(ModelTreeNode<?> node) {
        // Returns the labels of the direct children only.
        return node.getChildNodes().stream().map(Object::toString).toList();
    }
}
