package br.dordabex.bioinfo.erdesigner.diagram.canvas;

import br.dordabex.bioinfo.erdesigner.dbmodel.Column;
import br.dordabex.bioinfo.erdesigner.dbmodel.DataType;
import br.dordabex.bioinfo.erdesigner.dbmodel.ForeignKeyConstraint;
import br.dordabex.bioinfo.erdesigner.dbmodel.RelationshipBuilder;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.dbmodel.TableCloner;
import br.dordabex.bioinfo.erdesigner.diagram.actions.DiagramClipboard;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.model.EdgeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.NodeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.RoutingStyle;
import br.dordabex.bioinfo.erdesigner.diagram.model.TableNodeView;
import br.dordabex.bioinfo.erdesigner.diagram.model.ViewNodeView;
import br.dordabex.bioinfo.erdesigner.diagram.ui.RelationshipPropertiesDialog;
import br.dordabex.bioinfo.erdesigner.diagram.ui.TableEditorDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Optional;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * JPanel que exibe o diagrama. Gerencia interacao com mouse (selecao, mover,
 * criar relacionamentos), menus de contexto (para tabelas e arestas), entre
 * outras funcoes. O desenho real eh delegado aos renderizadores
 * {@link NodeRenderer} e {@link EdgeRenderer}.
 * <p>
 * Esta classe deve ser colocada dentro de um {@link javax.swing.JScrollPane}
 * para aparecer barras de rolagem quando o diagrama for maior que a area
 * visivel.
 */
public class DiagramCanvas extends JPanel {

    private DiagramModel model;
    
    private NodeView draggedNode;
    private double dragDx;
    private double dragDy;
    private EdgeView selectedEdge;

    // origem da ligacao de alguma tabela para alguma tabela
    private boolean connectMode = false;
    private NodeView connectSource;
    
    //Editor de coluna que pode aparecer em cima da linha da tabela para
    //permitir a alteração daquela coluna
    private InlineColumnEditor inlineEditor;
    
    // ultimo ponto de clique (coordenadas do canvas), ponto de insercao de
    // nova tabela via colar
    private Point lastClickPoint = new Point(60, 60);

    private boolean panning = false;
    private Point panScreenOrigin;
    private Point panViewOrigin;

    public DiagramCanvas(DiagramModel model) {
        this.model = model;
        setBackground(Color.WHITE);
        // The null layout lets the inline column editor be placed over a row with setBounds.
        setLayout(null);                          
        setPreferredSize(new Dimension(2000, 1500));     // area de trabalho grande o bastante para rolagem

        MouseAdapter mouse = new MouseAdapter() {
            @Override public void mousePressed(MouseEvent e) { handlePressed(e); }
            @Override public void mouseDragged(MouseEvent e) { handleDragged(e); }
            @Override public void mouseReleased(MouseEvent e) { draggedNode = null; stopPanning(); }
            @Override public void mouseClicked(MouseEvent e) { handleClicked(e); }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public DiagramModel getModel() { return model; }

    public void setModel(DiagramModel model) {
        // The open editor belongs to a node of the old model, so it is closed before the model is
        // replaced and all interaction state is reset.
        closeInlineEditor();
        this.model = model;
        draggedNode = null; selectedEdge = null; connectSource = null;
        connectMode = false;
        setCursor(Cursor.getDefaultCursor());
        revalidate(); repaint();
    }

    public void setConnectMode(boolean connectMode) {
        this.connectMode = connectMode;
        connectSource = null;
        setCursor(connectMode ? Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR) : Cursor.getDefaultCursor());
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Hints are set on a copy, so antialiasing does not leak into the Graphics used to paint
        // child components such as the inline editor.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // desenha as arestas ANTES dos nos para que caixas de tabela cubram linhas
        // que passam por baixo dela
        for (EdgeView edge : model.getEdges()) EdgeRenderer.paint(g2, edge);
        for (NodeView node : model.getNodes()) NodeRenderer.paint(g2, node);
        g2.dispose();
    }

    // gerencia o mouse clicado
    private void handlePressed(MouseEvent e) {
        requestFocusInWindow();
        // Any press closes an open column editor.
        closeInlineEditor();
        // pasteTable places new tables 24 px right of and below this point.
        lastClickPoint = e.getPoint();
        NodeView node = model.findNodeAt(e.getX(), e.getY());
        //gerenciamento do clique com o botão direito
        if (SwingUtilities.isRightMouseButton(e)) {
            // In connect mode, a right-click shows the menu but keeps the current selection.
            if (!connectMode) selectAt(node, e.getX(), e.getY());
            showContextMenu(e, node);
            return;
        }
        if (connectMode) {
            // segundo clique seleciona com qual outra tabela aquela tabela esta ligando
            if (node != null) {
                // The first click on a node picks the source. The next click on any node, the same
                // node included, creates the link and leaves connect mode. Clicks on empty space
                // are ignored.
                if (connectSource == null) connectSource = node;
                else {
                    createRelationship(connectSource, node);
                    setConnectMode(false);
                }
            }
            return;
        }
        //caso não seja nenhum dos outros, deseleciona tudo
        for (NodeView n : model.getNodes()) n.setSelected(false);
        if (selectedEdge != null) selectedEdge.setSelected(false);
        selectAt(node, e.getX(), e.getY());
        if (node != null) {
            draggedNode = node;
            // The grab offset is kept so the node does not jump to put its corner under the
            // cursor.
            dragDx = e.getX() - node.getX();
            dragDy = e.getY() - node.getY();
        } else if (selectedEdge == null) {
            startPanning(e);
        }
    }
    // usado para fazer a atualização visual da seleção de elementos
    private void selectAt(NodeView node, double x, double y) {
        // limpa todas as selecoes existentes
        for (NodeView n : model.getNodes()) n.setSelected(false);
        if (selectedEdge != null) selectedEdge.setSelected(false);
        selectedEdge = null;
        
        if (node != null) node.setSelected(true);
        else {
            selectedEdge = findEdgeNear(x, y);
            if (selectedEdge != null) selectedEdge.setSelected(true);
        }
        model.fireSelectionChanged();
        repaint();
    }
    
    
    //chama a api do node para conseguir mudar a posição x,y do node
    private void handleDragged(MouseEvent e) {
        if (panning) { doPan(e); return; }
        if (draggedNode != null) {
            // Nodes are kept at non-negative coordinates.
            draggedNode.setLocation(Math.max(0, e.getX() - dragDx), Math.max(0, e.getY() - dragDy));
            repaint();
        }
    }
    
    // quando clicado se for com o botão esquerdo e algum nó for selecionado aqui irá abir aa propriedades de algo
    private void handleClicked(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) return;   
        NodeView node = model.findNodeAt(e.getX(), e.getY());
        //caso o clique seja em algum node, aqui gerencia as tabelas
        if (e.getClickCount() == 2 && node instanceof TableNodeView tnv) {
            int row = NodeRenderer.rowIndexAt(node, e.getX(), e.getY());
            // Rows outside the column list, including a negative result, open the full table
            // dialog instead of the inline editor.
            if (row >= 0 && row < tnv.getTable().getColumns().size()) {
                openInlineEditor(tnv, tnv.getTable().getColumns().get(row), row);
            } else {
                // clique com clique duplo
                //clique em uma área da tabela, ou seja não numa coluna
                Schema schema = model.getSchema();
                new TableEditorDialog(SwingUtilities.getWindowAncestor(this), schema, tnv.getTable())
                        .setVisible(true);
                // After the dialog, the height is recomputed because columns may have been added
                // or removed.
                syncNodeHeight(tnv);
                model.fireStructureChanged();
                repaint();
            }
            return;
        }
        // Aqui abre as propriedades de uma ligação entre dois nós
        if (e.getClickCount() == 2 && selectedEdge != null) {
            new RelationshipPropertiesDialog(SwingUtilities.getWindowAncestor(this), selectedEdge, this::repaint).setVisible(true);
        }
    }

    //Sincroniza a altura da tabela com a quantidade de colunas
    private void syncNodeHeight(TableNodeView tnv) {
        // The height is a 30 px header plus 20 px per column, with a minimum of 80. For example, 3
        // columns give 90 and 2 columns give 80.
        tnv.setHeight(Math.max(80, 30 + tnv.getTable().getColumns().size() * 20));
    }

    // inicia o arraste da area visivel do diagrama
    private void startPanning(MouseEvent e) {
        JViewport viewport = currentViewport();
        // Outside a scroll pane there is no viewport, so a press on empty space neither pans nor
        // changes the cursor.
        if (viewport == null) return;   
        panning = true;
        panScreenOrigin = e.getLocationOnScreen();
        panViewOrigin = viewport.getViewPosition();
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }

    private void doPan(MouseEvent e) {
        JViewport viewport = currentViewport();
        if (viewport == null) return;
        // Screen coordinates are used because the canvas itself moves while the view scrolls.
        // Canvas-relative mouse positions would shift with every step of the pan.
        Point nowScreen = e.getLocationOnScreen();
        int dx = nowScreen.x - panScreenOrigin.x;
        int dy = nowScreen.y - panScreenOrigin.y;
        Dimension extent = viewport.getExtentSize();
        // The view may not scroll past the canvas. When the canvas is smaller than the visible
        // area, the limit is 0.
        int maxX = Math.max(0, getWidth() - extent.width);
        int maxY = Math.max(0, getHeight() - extent.height);
        // Dragging right moves the view left. For example, an origin of x=300 and a drag of 50 px
        // gives 250.
        int newX = clamp(panViewOrigin.x - dx, 0, maxX);
        int newY = clamp(panViewOrigin.y - dy, 0, maxY);
        viewport.setViewPosition(new Point(newX, newY));
    }

    // encerra o arraste da area visivel do diagrama
    private void stopPanning() {
        if (!panning) return;
        panning = false;
        setCursor(Cursor.getDefaultCursor());
    }

    private JViewport currentViewport() {
        Container parent = getParent();
        return parent instanceof JViewport viewport ? viewport : null;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    //abre o editor de coluna sobre a linha da tabela
    private void openInlineEditor(TableNodeView node, Column column, int rowIndex) {
        Rectangle rowBounds = NodeRenderer.rowBounds(node, rowIndex);
        // A commit resizes the node and notifies listeners before closing. A cancel only closes.
        inlineEditor = new InlineColumnEditor(node, column, () -> {
            syncNodeHeight(node);
            model.fireStructureChanged();
            closeInlineEditor();
        }, this::closeInlineEditor);
        // The editor is always 480x26, whatever the table width.
        inlineEditor.setBounds(rowBounds.x, rowBounds.y, 480, 26);
        add(inlineEditor);
        revalidate(); repaint();
        inlineEditor.getNameField().requestFocusInWindow();
    }

    //fecha o editor de coluna
    private void closeInlineEditor() {
        if (inlineEditor != null) {
            remove(inlineEditor);
            inlineEditor = null;
            revalidate(); repaint();
        }
    }

    /**
     * Cria o relacionamento entre dois nos. Se ambos forem tabelas, cria a FK
     * na tabela filha; caso contrario cria apenas a ligacao no diagrama.
     */
    private void createRelationship(NodeView parentNode, NodeView childNode) {
        // If either end is not a table, a link is made only in the diagram, with no foreign key.
        if (!(parentNode instanceof TableNodeView parentTnv)
                || !(childNode instanceof TableNodeView childTnv)) {
            // caso algum dos nós não seja tabela, cria uma ligação sem FK
            EdgeView logicalEdge = model.addEdge(parentNode, childNode);
            repaint();
            new RelationshipPropertiesDialog(SwingUtilities.getWindowAncestor(this),
                    logicalEdge, this::repaint).setVisible(true);
            return;
        }

        Table parentTable = parentTnv.getTable();
        Table childTable = childTnv.getTable();
        ForeignKeyConstraint fk;
        try { fk = RelationshipBuilder.createRelationship(parentTable, childTable); }
        catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, 
                "Não foi possível criar o relacionamento:\n" + ex.getMessage(), 
                "Nova ligação", 
                JOptionPane.WARNING_MESSAGE
            );
            return;
        }

        // The edge is added only after the foreign key was created, and it is labelled with the
        // key's name.
        EdgeView edge = model.addEdge(parentNode, childNode);
        edge.setForeignKey(fk);
        edge.setLabel(fk.getName());
        DiagramModel.applyDerivedCardinality(edge, childTable, fk);
        // The foreign key lives on the child table, so only that node is resized.
        syncNodeHeight(childTnv);
        model.fireStructureChanged();
        repaint();

        new RelationshipPropertiesDialog(SwingUtilities.getWindowAncestor(this), edge,
                this::repaint).setVisible(true);
    }

    // Retorna a aresta (edge) mais próxima de um ponto (x, y).
    private EdgeView findEdgeNear(double x, double y) {
        for (EdgeView edge : model.getEdges()) {
            List<Point2D.Double> path = EdgeRenderer.computePath(edge);
            for (int i = 0; i < path.size() - 1; i++) {
                Point2D.Double a = path.get(i), b = path.get(i + 1);
                // This returns the first edge in model order that has any segment within 5 px, not
                // the nearest edge.
                if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, x, y) < 5.0) return edge;
            }
        }
        return null;
    }
    
    //Copiar as seleções selecionadas para o clipboard

    public void copySelection() {
        Optional<NodeView> node = model.getSelectedNode();
        if (node.isPresent() && node.get() instanceof TableNodeView tnv) {
            // The clone keeps the clipboard table apart from later edits to the original. It gets
            // a new name only on paste.
            DiagramClipboard.putTable(TableCloner.clone(tnv.getTable(), tnv.getTable().getName()));
            return;
        }
        Optional<EdgeView> edge = model.getSelectedEdge();
        if (edge.isPresent()) {
            EdgeView e = edge.get();
            DiagramClipboard.putEdgeStyle(new DiagramClipboard.EdgeStyle(
                e.getNotationStyle(), e.getRoutingStyle(), e.getLabel(), e.isShowLabel(), e.getSourceCardinality(), e.getTargetCardinality(), e.isShowSourceCardinality(), e.isShowTargetCardinality(), e.isIdentifying()
            ));
        }
    }

    //cortar a seleção
    public void cutSelection() {
        // The copy must run first because deleteSelection clears the selection.
        copySelection();
        deleteSelection();
    }

    //colar a tabela do clipboard ou o estilo de uma ligação
    public void pasteFromClipboard() {
        // A table on the clipboard takes precedence over a copied edge style.
        Table clipboardTable = DiagramClipboard.peekTable();
        if (clipboardTable != null) { pasteTable(clipboardTable); return; }
        DiagramClipboard.EdgeStyle style = DiagramClipboard.peekEdgeStyle();
        if (style != null) pasteEdgeStyle(style);
    }

    private void pasteTable(Table clipboardTable) {
        Schema schema = model.getSchema();
        // Each paste clones again, so repeated pastes give separate tables.
        Table newTable = TableCloner.clone(clipboardTable, uniqueTableName(schema, clipboardTable.getName()));
        schema.addTable(newTable);
        TableNodeView node = model.addTable(newTable, lastClickPoint.x + 24, lastClickPoint.y + 24);
        for (NodeView n : model.getNodes()) n.setSelected(n == node);
        if (selectedEdge != null) { selectedEdge.setSelected(false); selectedEdge = null; }
        model.fireStructureChanged();
        model.fireSelectionChanged();
        repaint();
    }

    private String uniqueTableName(Schema schema, String baseName) {
        // For example, "cliente" becomes "cliente_copia", then "cliente_copia2" and
        // "cliente_copia3". No suffix 1 is ever produced.
        String base = baseName + "_copia";
        if (schema.getTable(base).isEmpty()) return base;
        int n = 2;
        String candidate;
        do {
            candidate = base + (n++);
        } while (schema.getTable(candidate).isPresent());
        return candidate;
    }

    private void pasteEdgeStyle(DiagramClipboard.EdgeStyle style) {
        // An edge style needs a target edge. With none selected, the user is told and nothing
        // changes.
        if (selectedEdge == null) {
            JOptionPane.showMessageDialog(this,
                    "Selecione uma ligação para colar o estilo copiado.",
                    "Colar", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        selectedEdge.setNotationStyle(style.notationStyle());
        selectedEdge.setRoutingStyle(style.routingStyle());
        // The label is overwritten too, along with the visual settings.
        selectedEdge.setLabel(style.label());
        selectedEdge.setShowLabel(style.showLabel());
        selectedEdge.setSourceCardinality(style.sourceCardinality());
        selectedEdge.setTargetCardinality(style.targetCardinality());
        selectedEdge.setShowSourceCardinality(style.showSourceCardinality());
        selectedEdge.setShowTargetCardinality(style.showTargetCardinality());
        selectedEdge.setIdentifying(style.identifying());
        repaint();
    }

    
    // excluir as seleções que foi feita
    public void deleteSelection() {
        Optional<NodeView> node = model.getSelectedNode();
        if (node.isPresent()) {
            NodeView n = node.get();
            if (n instanceof TableNodeView tnv) model.getSchema().getTables().remove(tnv.getTable());
            else if (n instanceof ViewNodeView vnv) model.getSchema().getViews().remove(vnv.getView());
            model.removeNode(n);
            // The drag is dropped so a removed node cannot keep being moved.
            if (draggedNode == n) draggedNode = null;
            model.fireStructureChanged();
            model.fireSelectionChanged();
            repaint();
            return;
        }
        Optional<EdgeView> edge = model.getSelectedEdge();
        if (edge.isPresent()) {
            EdgeView e = edge.get();
            // A foreign key edge also drops its constraint from the target (child) table, and that
            // table's height is recomputed. Edges without a key, or whose target is not a table,
            // only leave the diagram.
            if (e.getForeignKey() != null && e.getTarget() instanceof TableNodeView childTnv) {
                RelationshipBuilder.removeRelationship(childTnv.getTable(), e.getForeignKey());
                syncNodeHeight(childTnv);
            }
            model.removeEdge(e);
            selectedEdge = null;
            model.fireStructureChanged();
            model.fireSelectionChanged();
            repaint();
        }
    }    
    
    
    private void showContextMenu(MouseEvent e, NodeView node) {
        JPopupMenu menu = new JPopupMenu();
        //caso o clique seja sobre uma tabela
        if (node instanceof TableNodeView tnv) {
            
            JMenuItem editItem = new JMenuItem("Editar tabela...");
            editItem.addActionListener(a -> {
                Schema schema = model.getSchema();
                new TableEditorDialog(SwingUtilities.getWindowAncestor(this), schema, tnv.getTable()).setVisible(true);
                syncNodeHeight(tnv);
                model.fireStructureChanged();
                repaint();
            });
            JMenuItem addColItem = new JMenuItem("Adicionar coluna aqui");
            addColItem.addActionListener(a -> {
                Column c = new Column("nova_coluna", DataType.of("VARCHAR", 50));
                tnv.getTable().addColumn(c);
                syncNodeHeight(tnv);
                model.fireStructureChanged();
                repaint();
                // The new column is the last one, so the editor opens on the last row.
                openInlineEditor(tnv, c, tnv.getTable().getColumns().size() - 1);
            });
            JMenuItem startEdge = new JMenuItem("Iniciar relacionamento a partir daqui");
            // The order matters: setConnectMode always resets connectSource to null, so the source
            // node must be set after it.
            startEdge.addActionListener(a -> { setConnectMode(true); connectSource = node; });
            JMenuItem removeItem = new JMenuItem("Remover do diagrama");
            // This removes only the node from the diagram. The table stays in the schema, unlike
            // deleteSelection, which removes both.
            removeItem.addActionListener(a -> { model.removeNode(node); model.fireStructureChanged(); repaint(); });
            menu.add(editItem);
            menu.add(addColItem);
            menu.add(startEdge);
            menu.addSeparator();
            menu.add(removeItem);
        } else {
            // se não apertou em uma tabela
            JMenuItem newTable = new JMenuItem("Nova tabela aqui");
            newTable.addActionListener(a -> {
                Table t = new Table("nova_tabela");
                model.getSchema().addTable(t);
                // The new table is placed at the right-click point.
                TableNodeView nodeNovo = model.addTable(t, e.getX(), e.getY());
                model.fireStructureChanged();
                nodeNovo.setSelected(true);
                model.fireSelectionChanged();
                repaint();
            });
            menu.add(newTable);

            // caso haja uma ligação selecionada
            if (selectedEdge != null) {
                JMenuItem propsItem = new JMenuItem("Propriedades do relacionamento...");
                propsItem.addActionListener(a -> new RelationshipPropertiesDialog(SwingUtilities.getWindowAncestor(this), selectedEdge, this::repaint).setVisible(true));
                JMenuItem addWaypoint = new JMenuItem("Adicionar ponto de rota aqui");
                // Adding a waypoint always switches the edge to orthogonal routing.
                addWaypoint.addActionListener(a -> {selectedEdge.setRoutingStyle(RoutingStyle.ORTHOGONAL); selectedEdge.getWaypoints().add(new Point2D.Double(e.getX(), e.getY()));repaint();});
                JMenuItem removeEdge = new JMenuItem("Remover relacionamento");
                // This removes only the diagram edge. Any foreign key stays on the child table,
                // unlike deleteSelection, which also removes the constraint.
                removeEdge.addActionListener(a -> { model.removeEdge(selectedEdge); selectedEdge = null; repaint(); });
                menu.addSeparator();
                menu.add(propsItem);
                menu.add(addWaypoint);
                menu.add(removeEdge);
            }
        }
        menu.show(this, e.getX(), e.getY());
    }

    //Busca espaço vazio no canvas, permite desenhar uma tablenodeview ou viewnodeview que não vai ficar dentro da outra tabela
    public Rectangle findFreeArea(int width,int height){
        // An empty diagram always gets the same fixed spot.
        if(model == null || model.getNodes() == null || model.getNodes().size()<1){
            return new Rectangle(30,20,width,height);
        }
        // maxX and maxY store the farthest right and bottom edges plus a 10 px margin. They change
        // only when a node reaches past the current value. Example: a node at x=100 with width 200
        // gives maxX=310.
        double maxX=0,maxY=0;
        for (NodeView no: model.getNodes()){
            //find o maior x entre todas as tabelas
            if (maxX<no.getX()+no.getWidth()){
                maxX=no.getX()+no.getWidth()+10;
            }
            //find o maior y entre todas as tabelas
            if (maxY<no.getY()+no.getHeight()){
                maxY=no.getY()+no.getHeight()+10;
            }
        }
        // definindo o "Rectangle" que irá servir para saber se existe espaço onde queremos botar a tabela
        Rectangle candidato;
        //Puxando e varrendo o existente
        for (double y=0;y<maxY;y+=height){
            for (double x=0;x<maxX;x+=width){
                candidato = new Rectangle((int)x,(int)y,width,height);
                boolean colisao=false;
                //percorre todo os objetos procurando se alguma intersecta
                for (NodeView no: model.getNodes()){
                    Rectangle nodeBounds = new Rectangle((int)no.getX(), (int)no.getY(), (int)no.getWidth(), (int)no.getHeight());
                    if (candidato.intersects(nodeBounds)){
                        colisao = true;
                        break; //há colisão com este objeto
                    }
                }
                if (!colisao){
                    return candidato;
                }
            }
        }
        // No grid cell was free, so the area goes to the right of every node, at the top.
        return new Rectangle((int)maxX,0,width,height);
    }
}
