/*
 * Main Swing window of the diagram designer: a DiagramCanvas sits in a white scroll pane under a
 * menu bar and toolbar, and the frame tracks which file the current diagram belongs to. File and
 * tools actions receive the frame itself, so they can read or replace the document. Edit actions
 * receive only the canvas, since they work on its selection. The title is rebuilt from the model's
 * schema and the current file each time either changes. As a DiagramaFrameListener, the frame
 * loads a ProjectDocument into the canvas and packages the current state back into one.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.actions.CompareModelsAction;
import br.dordabex.bioinfo.erdesigner.actions.ExportDiagramAction;
import br.dordabex.bioinfo.erdesigner.actions.NewModelAction;
import br.dordabex.bioinfo.erdesigner.actions.OpenModelAction;
import br.dordabex.bioinfo.erdesigner.actions.SaveModelAction;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.dbmodel.Table;
import br.dordabex.bioinfo.erdesigner.diagram.DiagramaFrameListener;
import br.dordabex.bioinfo.erdesigner.diagram.actions.CopyDiagramSelectionAction;
import br.dordabex.bioinfo.erdesigner.diagram.actions.CutDiagramSelectionAction;
import br.dordabex.bioinfo.erdesigner.diagram.actions.DeleteDiagramSelectionAction;
import br.dordabex.bioinfo.erdesigner.diagram.actions.ExportSqlAction;
import br.dordabex.bioinfo.erdesigner.diagram.actions.PasteDiagramSelectionAction;
import br.dordabex.bioinfo.erdesigner.diagram.canvas.DiagramCanvas;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.model.NotationStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Janela principal do designer de diagramas, com canvas centralizado, menu e toolbar simples.
 */
public class DiagramFrame extends JFrame implements DiagramaFrameListener {
    /**
     * The canvas owns the current DiagramModel, and getDiagramModel, the title and the toolbar
     * handlers all read it through the canvas, so a model is replaced only via canvas.setModel.
     */
    private final DiagramCanvas canvas;
    /**
     * Null means the diagram has not been saved; the title then shows "nao salvo", and
     * getCurrentDocument passes null on to the ProjectDocument.
     */
    private File currentFile;

    /**
     * The canvas is created first because buildMenuBar and buildToolbar hand it to actions and
     * listeners, and updateTitle runs last because it reads the canvas model.
     */
    public DiagramFrame(DiagramModel model) {
        super("Diagrama do banco de dados");
        this.canvas = new DiagramCanvas(model);

        setJMenuBar(buildMenuBar());
        setLayout(new BorderLayout());
        add(buildToolbar(), BorderLayout.NORTH);

        JScrollPane scroll = new JScrollPane(this.canvas);
        scroll.getViewport().setBackground(Color.WHITE);
        // Each arrow click or wheel step scrolls the canvas 16 pixels in either direction.
        scroll.getHorizontalScrollBar().setUnitIncrement(16);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        add(scroll, BorderLayout.CENTER);

        // Closing disposes only this window, the same effect as the "Sair" menu item.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(1200, 800);
        setLocationRelativeTo(null);
        updateTitle();
    }

    public DiagramModel getDiagramModel() {
        return canvas.getModel();
    }

    /**
     * Only the model changes here, so the title keeps the old file name until setCurrentFile is
     * called.
     */
    public void setDiagramModel(DiagramModel model) {
        canvas.setModel(model);
        updateTitle();
    }

    public void setDiagramModel(DiagramModel model, boolean force) {
        canvas.setModel(model);
        updateTitle();
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
        updateTitle();
    }

    /**
     * Example: schema "public" of database "loja" saved as "model.erd" gives "Diagrama do banco de
     * dados — loja.public [model.erd]"; a null schema or database gives "(sem schema)". The canvas
     * model itself must not be null.
     */
    private void updateTitle() {
        Schema schema      = canvas.getModel().getSchema();
        String schemaName  = (schema != null && schema.getDatabase() != null)
                ? schema.getDatabase().getName() + "." + schema.getName() : "(sem schema)";
        String fileName    = currentFile != null ? currentFile.getName() : "nao salvo";
        setTitle("Diagrama do banco de dados — " + schemaName + " [" + fileName + "]");
    }

    /**
     * Menu items wrap the action objects, so each item takes its text and enabled state from its
     * action; accelerators use Ctrl plus a letter.
     */
    private JMenuBar buildMenuBar() {
        JMenuBar bar = new JMenuBar();

        JMenu fileMenu     = new JMenu("Arquivo");
        JMenuItem newItem  = new JMenuItem(new NewModelAction(this));
        newItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));

        JMenuItem openItem = new JMenuItem(new OpenModelAction(this));
        openItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));

        JMenuItem saveItem = new JMenuItem(new SaveModelAction(this));
        saveItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));

        // Save As comes from a factory on SaveModelAction and is bound to Ctrl+Shift+S, so it is
        // told apart from Save only by Shift.
        JMenuItem saveAsItem = new JMenuItem(SaveModelAction.saveAs(this));
        saveAsItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
                KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

        JMenuItem exitItem = new JMenuItem("Sair");
        exitItem.addActionListener(e -> dispose());

        fileMenu.add(newItem);
        fileMenu.add(openItem);
        fileMenu.addSeparator();
        fileMenu.add(saveItem);
        fileMenu.add(saveAsItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);
        bar.add(fileMenu);

        JMenu editMenu      = new JMenu("Editar");
        JMenuItem copyItem  = new JMenuItem(new CopyDiagramSelectionAction(canvas));
        copyItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));

        JMenuItem cutItem   = new JMenuItem(new CutDiagramSelectionAction(canvas));
        cutItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));

        JMenuItem pasteItem = new JMenuItem(new PasteDiagramSelectionAction(canvas));
        pasteItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));

        JMenuItem deleteItem = new JMenuItem(new DeleteDiagramSelectionAction(canvas));
        // Delete is bound with no modifier, so the bare key removes the canvas selection.
        deleteItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

        editMenu.add(copyItem);
        editMenu.add(cutItem);
        editMenu.add(pasteItem);
        editMenu.addSeparator();
        editMenu.add(deleteItem);
        bar.add(editMenu);

        JMenu toolsMenu = new JMenu("Ferramentas");
        toolsMenu.add(new JMenuItem(new ExportDiagramAction(this)));
        toolsMenu.add(new JMenuItem(new ExportSqlAction(this)));
        // Export, SQL export, migration and comparison all receive the frame, so they work on the
        // whole current document rather than the selection.
        toolsMenu.add(new JMenuItem(new MigrateModelAction(this)));
        toolsMenu.addSeparator();
        toolsMenu.add(new JMenuItem(new CompareModelsAction(this)));
        bar.add(toolsMenu);

        return bar;
    }

    private JToolBar buildToolbar() {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);

        // Botoes de projeto (Arquivo)
        bar.add(new JButton(new NewModelAction(this)));
        // The toolbar builds its own action instances, separate from those in the menu bar.
        bar.add(new JButton(new OpenModelAction(this)));
        bar.add(new JButton(new SaveModelAction(this)));
        bar.addSeparator();

        JButton newTable = new JButton("Nova tabela");
        // The name counts the schema's tables plus one: with 3 tables the new one is
        // "nova_tabela_4". The model must have a schema. The table is added to the schema first,
        // then placed at (60, 60) in the diagram, and only then is a structure change fired and
        // the canvas repainted.
        newTable.addActionListener(e -> {
            Schema schema = canvas.getModel().getSchema();
            Table t = new Table("nova_tabela_" + (schema.getTables().size() + 1));
            schema.addTable(t);
            canvas.getModel().addTable(t, 60.0, 60.0);
            canvas.getModel().fireStructureChanged();
            canvas.repaint();
        });
        JToggleButton connect = new JToggleButton("Nova ligacao");
        // The button's selected state drives the canvas connect mode directly, so deselecting it
        // leaves connect mode.
        connect.addActionListener(e -> canvas.setConnectMode(connect.isSelected()));

        JComboBox<NotationStyle> notationCombo = new JComboBox<>(NotationStyle.values());
        // EER is selected before the listener is attached, so this initial choice does not restyle
        // any edges.
        notationCombo.setSelectedItem(NotationStyle.EER);
        notationCombo.addActionListener(e -> {
            NotationStyle style = (NotationStyle) notationCombo.getSelectedItem();
            // Only edges that exist now are restyled; edges created later are not touched by this
            // handler.
            canvas.getModel().getEdges().forEach(eg -> eg.setNotationStyle(style));
            canvas.repaint();
        });

        bar.add(newTable);
        bar.addSeparator();
        bar.add(connect);
        bar.addSeparator();
        bar.add(new javax.swing.JLabel("Notacao padrao: "));
        bar.add(notationCombo);
        return bar;
    }

    public DiagramCanvas getCanvas() {
        return canvas;
    }

    // ---- DiagramaFrameListener ----

    @Override
    public Frame getFrame() {
        return this;
    }

    @Override
    public void openDocument(ProjectDocument doc) {
        // A document without a file keeps the previous currentFile. The model is set afterwards,
        // so the title ends up showing the new schema.
        if (doc.getFile() != null) {
            this.setCurrentFile(doc.getFile());
        }
        this.setDiagramModel(doc.getDiagramModel());
    }

    @Override
    public ProjectDocument getCurrentDocument() {
        // A new ProjectDocument is built on every call from the schema's database, the diagram and
        // currentFile; if there is no diagram the result is null. A diagram here must have a
        // schema.
        DiagramModel diagram = getDiagramModel();
        if (diagram != null) {
            DatabaseModel database = diagram.getSchema().getDatabase();
            return new ProjectDocument(database, diagram, currentFile);
        }
        return null;
    }
}
