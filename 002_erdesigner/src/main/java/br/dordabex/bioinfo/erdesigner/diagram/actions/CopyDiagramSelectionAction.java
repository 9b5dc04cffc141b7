/*
 * Menu action that copies the diagram selection by delegating to a canvas. Built with a canvas, it
 * always uses that canvas. Built with a frame listener, it asks for the current document's canvas
 * on each run and does nothing when no document is open.
 */
package br.dordabex.bioinfo.erdesigner.diagram.actions;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.diagram.DiagramaFrameListener;
import br.dordabex.bioinfo.erdesigner.diagram.canvas.DiagramCanvas;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

/** Ação Copiar do diagrama: copia a entidade ou ligação selecionada. */
public class CopyDiagramSelectionAction extends AbstractAction {

    private DiagramaFrameListener frame;
    private DiagramCanvas canvas;

    public CopyDiagramSelectionAction(DiagramCanvas canvas) {
        super("Copiar");
        this.canvas = canvas;
        frame = null;
        putValue(Action.SHORT_DESCRIPTION,
                "Copia a tabela ou a ligação selecionada no diagrama");
    }

    /**
     * The label comes from the copyMenuItem entry of the resource bundle, and the canvas is
     * resolved later on each invocation.
     */
    public CopyDiagramSelectionAction(DiagramaFrameListener frame) {
        ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
        this.putValue(Action.NAME, bundle.getString("ERDesignerMainFrame.copyMenuItem.text"));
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
            // Overwriting the field makes the action follow the document that is active at each
            // click.
            canvas = doc.getCanvas();
        }
        canvas.copySelection();
    }
}
