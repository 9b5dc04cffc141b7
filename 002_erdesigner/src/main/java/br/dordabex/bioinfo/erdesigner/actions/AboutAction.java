/*
 * A menu action that opens the About dialog, with its label and tooltip read from the application
 * resource bundle.
 */
package br.dordabex.bioinfo.erdesigner.actions;

import br.dordabex.bioinfo.erdesigner.diagram.DiagramaFrameListener;
import br.dordabex.bioinfo.erdesigner.ui.AboutDialog;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

public class AboutAction extends AbstractAction {

    private final DiagramaFrameListener frame;

    public AboutAction(DiagramaFrameListener frame) {
        ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
        // The same bundle key fills both the menu text and the tooltip.
        putValue(NAME, bundle.getString("ERDesignerMainFrame.sobreMenuItem.text"));
        putValue(SHORT_DESCRIPTION, bundle.getString("ERDesignerMainFrame.sobreMenuItem.text"));
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each invocation builds a new dialog owned by the main window.
        new AboutDialog(frame.getFrame()).setVisible(true);
    }
}
