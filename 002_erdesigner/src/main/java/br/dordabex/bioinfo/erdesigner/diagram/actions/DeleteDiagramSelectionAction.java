/*
 * Menu action that deletes the diagram selection through the canvas's deleteSelection. The canvas
 * is either given once or, with a frame listener, looked up from the current document on each run.
 * With no document open, the action does nothing.
 */
package br.dordabex.bioinfo.erdesigner.diagram.actions;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.diagram.DiagramaFrameListener;
import br.dordabex.bioinfo.erdesigner.diagram.canvas.DiagramCanvas;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Ação Excluir do diagrama: remove a entidade ou ligação selecionada no
 * diagrama.
 */
public class DeleteDiagramSelectionAction extends AbstractAction {

    private DiagramCanvas canvas;
    private DiagramaFrameListener frame;

    /**
     * frame keeps its default null here, so actionPerformed goes straight to this fixed canvas.
     */
    public DeleteDiagramSelectionAction(DiagramCanvas canvas) {
        super("Excluir");
        this.canvas = canvas;
        putValue(Action.SHORT_DESCRIPTION,
                "Remove a tabela/view ou a ligação selecionada no diagrama");
    }

    public DeleteDiagramSelectionAction(DiagramaFrameListener frame) {
        ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
        this.putValue(Action.NAME, bundle.getString("ERDesignerMainFrame.deleteMenuItem.text"));
        this.putValue(Action.SHORT_DESCRIPTION, "");
        this.frame = frame;
        this.canvas = null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (frame != null) {
            ProjectDocument doc = frame.getCurrentDocument();
            if (doc == null) {
                return;
            }
            // The stored canvas is replaced each time, so deletion always applies to the document
            // active at the moment of the click.
            canvas = doc.getCanvas();
        }
        canvas.deleteSelection();
    }
}
