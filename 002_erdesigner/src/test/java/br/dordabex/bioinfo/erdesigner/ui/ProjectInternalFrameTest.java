package br.dordabex.bioinfo.erdesigner.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;

import org.junit.jupiter.api.Test;

class ProjectInternalFrameTest {

    @Test
    void joinsItsDocumentAndCanvas() {
        DatabaseModel db = new DatabaseModel("loja", DatabaseVendor.H2);
        Schema schema = new Schema("public");
        db.addSchema(schema);
        DiagramModel diagram = new DiagramModel(schema);
        ProjectDocument doc = new ProjectDocument(db, diagram, null);

        ProjectInternalFrame frame = new ProjectInternalFrame(doc, true, true, true, true);

        assertSame(doc, frame.getProjectDocument());
        assertSame(frame, doc.getInternalFrame());
        assertSame(frame.getCanvas(), doc.getCanvas());
        assertSame(diagram, doc.getCanvas().getModel());
        assertEquals("loja (H2)", frame.getTitle());
        // openDocument neither sizes nor shows it, and a hidden frame cannot be selected.
        assertTrue(frame.isVisible() && frame.getWidth() > 0 && frame.getHeight() > 0);
    }
}
