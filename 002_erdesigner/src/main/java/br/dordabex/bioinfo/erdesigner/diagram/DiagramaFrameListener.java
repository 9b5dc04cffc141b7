/*
 * Gives actions access to the main window, the opening of a project document, and the active
 * document.
 */
package br.dordabex.bioinfo.erdesigner.diagram;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;

import java.awt.Frame;

public interface DiagramaFrameListener {
    
    public Frame getFrame();
    
    public void openDocument(ProjectDocument doc);
    
    public ProjectDocument getCurrentDocument();
}
