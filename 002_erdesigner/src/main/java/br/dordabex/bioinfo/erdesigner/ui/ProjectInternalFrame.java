package br.dordabex.bioinfo.erdesigner.ui;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.diagram.canvas.DiagramCanvas;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

/**
 * Internal window of one open project in the main frame's desktop: it shows a
 * {@link DiagramCanvas} of the document's diagram and joins itself to the
 * document, so the document can reach its canvas.
 */
public class ProjectInternalFrame extends JInternalFrame {

    private final ProjectDocument document;
    private final DiagramCanvas canvas;

    public ProjectInternalFrame(ProjectDocument document, boolean resizable, boolean closable,
            boolean maximizable, boolean iconifiable) {
        super(document.getTitle(), resizable, closable, maximizable, iconifiable);
        this.document = document;
        this.canvas = new DiagramCanvas(document.getDiagramModel());
        // ProjectDocument.getCanvas, the Edit actions and the toolbar reach the canvas through
        // this link.
        document.setInternalFrame(this);

        JScrollPane scroll = new JScrollPane(canvas);
        scroll.getViewport().setBackground(Color.WHITE);
        scroll.getHorizontalScrollBar().setUnitIncrement(16);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        add(scroll, BorderLayout.CENTER);

        // A selection made in the tree changes the diagram's selection without touching the
        // canvas, so the canvas repaints on every selection change.
        document.getDiagramModel().addSelectionListener(canvas::repaint);

        setSize(640, 480);
        // A hidden internal frame ignores setSelected, so it shows itself before the desktop
        // selects it.
        setVisible(true);
    }

    public ProjectDocument getProjectDocument() {
        return document;
    }

    public DiagramCanvas getCanvas() {
        return canvas;
    }
}
