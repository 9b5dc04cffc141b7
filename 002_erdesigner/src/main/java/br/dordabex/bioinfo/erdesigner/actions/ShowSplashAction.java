/*
 * Menu action, labelled in Portuguese, that shows the splash window again for the window given at
 * construction.
 */
package br.dordabex.bioinfo.erdesigner.actions;

import br.dordabex.bioinfo.erdesigner.SplashWindowDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that re-shows the splash/credits window.
 */
public class ShowSplashAction extends AbstractAction
{
    private final Window owner;

    public ShowSplashAction( final Window owner )
    {
        super( "Sobre..." );
        this.owner = owner;
        putValue( SHORT_DESCRIPTION, "Reapresenta a janela de splash" );
    }

    @Override
    public void actionPerformed( final ActionEvent e )
    {
        // Delegates display to SplashWindowDialog.showAndWait with the stored owner window.
        SplashWindowDialog.showAndWait( this.owner );
    }
}
