package br.dordabex.bioinfo.erdesigner.actions;

import br.dordabex.bioinfo.erdesigner.ERDesignerMainFrame;
import br.dordabex.bioinfo.erdesigner.diagram.DiagramaFrameListener;
import br.dordabex.bioinfo.erdesigner.ui.ProjectInternalFrame;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
 * Closes only the active document (its internal frame), not the whole window:
 * the other open documents stay in the workspace. The close is routed through
 * {@link ERDesignerMainFrame#closeDocument} before the frame is disposed.
 */
public class CloseModelAction extends AbstractAction {

    private final DiagramaFrameListener frame;

    public CloseModelAction(DiagramaFrameListener frame) {
        ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
        putValue(NAME, bundle.getString("ERDesignerMainFrame.closeFileMenuItem.text"));
        putValue(SHORT_DESCRIPTION, bundle.getString("CloseModelAction.SHORT_DESCRIPTION.text"));
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the main frame exposes getCurrentInternalFrame. Any other listener type makes this
        // a no-op.
        if (frame != null && frame instanceof ERDesignerMainFrame mainFrame) {
            JInternalFrame jan = mainFrame.getCurrentInternalFrame();
            if (jan != null) {
                if (jan instanceof ProjectInternalFrame prjframe) {
                    // closeDocument runs while the frame still exists, and only then is the frame
                    // hidden and disposed. Internal frames that are not ProjectInternalFrame are
                    // left open.
                    mainFrame.closeDocument(prjframe, prjframe.getProjectDocument());
                    jan.setVisible(false);
                    jan.dispose();
                }
            }
        }
    }
}
