package br.dordabex.bioinfo.erdesigner;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.diagram.canvas.DiagramCanvas;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.tree.DatabaseTreeModel;
import br.dordabex.bioinfo.erdesigner.tree.DiagramTreeSelectionBridge;
import br.dordabex.bioinfo.erdesigner.ui.ProjectInternalFrame;

import java.io.File;

import javax.swing.JInternalFrame;

/**
 * Everything that makes up one open project, kept together: its model, the
 * diagram of that model, the Database Explorer tree, and the
 * diagram &rarr; tree selection bridge.
 *
 * <p>The canvas of the open project is reached from {@code internalFrame},
 * which the application sets once the project's internal frame exists.
 *
 * <p>The save path of each open document is tracked here.
 */
public class ProjectDocument {

    private final DatabaseModel database;
    private final DiagramModel diagramModel;
    private final DatabaseTreeModel treeModel;
    private final DiagramTreeSelectionBridge bridge;
    private final Runnable structureChangeListener;

    private JInternalFrame internalFrame;

    /** Path this document is saved to, or {@code null} until it has been saved/loaded. */
    private File file;

    public ProjectDocument(DatabaseModel database, DiagramModel diagramModel, File file) {
        this.database = database;
        this.diagramModel = diagramModel;
        this.treeModel = new DatabaseTreeModel(database);
        // The bridge takes the tree model, so the tree has to be built first.
        this.bridge = new DiagramTreeSelectionBridge(diagramModel, treeModel);
        this.file = file;
        // The same Runnable instance is kept in a field so dispose can pass it back to
        // removeStructureChangeListener; writing treeModel::refresh a second time is not
        // guaranteed to give the same object.
        this.structureChangeListener = treeModel::refresh;
        this.diagramModel.addStructureChangeListener(structureChangeListener);
    }

    public DatabaseModel getDatabase() {
        return database;
    }

    public DiagramModel getDiagramModel() {
        return diagramModel;
    }

    /** The canvas of this project, once its internal frame has been created. */
    public DiagramCanvas getCanvas() {
        // This returns null until setInternalFrame has been given a ProjectInternalFrame, and also
        // for any other JInternalFrame type.
        if (internalFrame instanceof ProjectInternalFrame pframe) {
            return pframe.getCanvas();
        }
        return null;
    }

    public DatabaseTreeModel getTreeModel() {
        return treeModel;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public JInternalFrame getInternalFrame() {
        return internalFrame;
    }

    public void setInternalFrame(JInternalFrame internalFrame) {
        this.internalFrame = internalFrame;
    }

    /** The window/tab title for this document: the file name if it has been saved, otherwise the model name, followed by the vendor. */
    public String getTitle() {
        // A saved file named "loja.json" gives "loja.json (" + vendor + ")"; an unsaved document
        // shows the model name in its place.
        return (file != null ? file.getName() : database.getName())
                + " (" + database.getVendor() + ")";
    }

    /** Detaches this document's listeners. Call before discarding it. */
    public void dispose() {
        // Without this, the diagram model would keep refreshing the tree of a discarded document.
        bridge.detach();
        diagramModel.removeStructureChangeListener(structureChangeListener);
    }
}
