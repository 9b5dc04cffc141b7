/*
 * Swing action that pastes the clipboard contents into a diagram canvas. It is built either with a
 * fixed canvas or with a frame listener. With a frame, the canvas is looked up from the current
 * document each time the action fires, so paste goes to whichever document is active.
 */
package br.dordabex.bioinfo.erdesigner.diagram.actions;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.diagram.DiagramaFrameListener;
import br.dordabex.bioinfo.erdesigner.diagram.canvas.DiagramCanvas;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class PasteDiagramSelectionAction extends AbstractAction{

    /**
     * Each constructor sets exactly one of frame and canvas; a non-null frame means the canvas is
     * found when the action runs.
     */
    private DiagramaFrameListener frame;
    private DiagramCanvas canvas;

    public PasteDiagramSelectionAction(DiagramCanvas canvas) {
        super("Colar");
        this.canvas = canvas;
        this.frame = null;
        putValue(Action.SHORT_DESCRIPTION, "Cola a tabela copiada como uma tabela nova, ou o estilo de uma ligação copiada");
    }

    public PasteDiagramSelectionAction(DiagramaFrameListener frame) {
        ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
        this.putValue(Action.NAME, bundle.getString("ERDesignerMainFrame.pasteMenuItem.text"));
        this.putValue(Action.SHORT_DESCRIPTION, "");   
        this.frame = frame;
        this.canvas = null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (frame != null){
            ProjectDocument doc = frame.getCurrentDocument();
            // With no open document, the action returns without pasting.
            if (doc == null)return;
            // The found canvas is kept in the field until the next trigger replaces it.
            canvas = doc.getCanvas();
        }
        canvas.pasteFromClipboard();
    }
    
}
