package br.dordabex.bioinfo.erdesigner.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;

import javax.swing.JDesktopPane;

import org.junit.jupiter.api.Test;

class ProjectInternalFrameTest {

    @Test
    void joinsItsDocumentAndCanvasAndCanBeSelected() throws Exception {
        DatabaseModel db = new DatabaseModel("loja", DatabaseVendor.H2);
        Schema schema = new Schema("public");
        db.addSchema(schema);
        DiagramModel diagram = new DiagramModel(schema);
        ProjectDocument doc = new ProjectDocument(db, diagram, null);

        // As ERDesignerMainFrame.openDocument does.
        JDesktopPane desktop = new JDesktopPane();
        ProjectInternalFrame frame = new ProjectInternalFrame(doc, true, true, true, true);
        desktop.add(frame);
        frame.setSelected(true);

        assertSame(doc, frame.getProjectDocument());
        assertSame(frame, doc.getInternalFrame());
        assertSame(frame.getCanvas(), doc.getCanvas());
        assertSame(diagram, doc.getCanvas().getModel());
        assertEquals("loja (H2)", frame.getTitle());
        assertTrue(frame.getWidth() > 0 && frame.getHeight() > 0);
        // getCurrentDocument of the main frame reads the desktop's selected frame.
        assertSame(frame, desktop.getSelectedFrame());
    }
}
