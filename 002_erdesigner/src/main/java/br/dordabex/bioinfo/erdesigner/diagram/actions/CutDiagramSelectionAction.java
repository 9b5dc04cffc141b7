/*
 * Menu action that cuts the diagram selection through the canvas's cutSelection. One constructor
 * fixes the canvas. The other takes a frame listener and fetches the active document's canvas at
 * each invocation, returning quietly when there is none.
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
 * Ação Recortar do diagrama: copia e depois exclui a entidade ou ligação
 * selecionada.
 */
public class CutDiagramSelectionAction extends AbstractAction {

    private DiagramCanvas canvas;
    private DiagramaFrameListener frame;

    public CutDiagramSelectionAction(DiagramCanvas canvas) {
        super("Recortar");
        this.canvas = canvas;
        frame = null;
        putValue(Action.SHORT_DESCRIPTION,
                "Copia e remove a tabela ou a ligação selecionada no diagrama");
    }

    /**
     * The label is read from the cutMenuItem bundle entry and the tooltip is left empty, unlike
     * the canvas constructor.
     */
    public CutDiagramSelectionAction(DiagramaFrameListener frame) {
        ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
        this.putValue(Action.NAME, bundle.getString("ERDesignerMainFrame.cutMenuItem.text"));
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
            // Rebinding here keeps the action on whichever document is current when it fires, not
            // the one open when it was built.
            canvas = doc.getCanvas();
        }
        canvas.cutSelection();
    }
}
