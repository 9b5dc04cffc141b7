/*
 * Creates an empty project from the values entered in the new-model dialog. It builds a database
 * model holding one schema, a diagram model over that schema, and a project document with no file,
 * and hands the document to the frame to open. Cancelling the dialog creates nothing.
 */
package br.dordabex.bioinfo.erdesigner.actions;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.diagram.DiagramaFrameListener;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.ui.NewModelDialog;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

public class NewModelAction extends AbstractAction
{
	private final DiagramaFrameListener frame;
	private String shortDescription = "loading...";
	
	public NewModelAction(final DiagramaFrameListener frame )
	{
		// getTitle must run before the next line because it replaces the placeholder
		// shortDescription with the bundle text; swapping the two would leave loading... as the
		// tooltip.
		this.putValue( NAME, this.getTitle() );
		this.putValue( SHORT_DESCRIPTION, this.shortDescription );
		this.frame = frame;
	}
	
	private String getTitle()
	{
		ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
		this.shortDescription = bundle.getString( "NewModelAction.SHORT_DESCRIPTION" );
		return bundle.getString( "ERDesignerMainFrame.newMenuItem.text" );
	}
	
	@Override
	public void actionPerformed( final ActionEvent e )
	{
		// Open the "new model" dialog and get all info
		NewModelDialog dialog = new NewModelDialog( this.frame.getFrame(), true );
		dialog.setVisible( true );
		if( !dialog.isConfirmed() ) {
			// User clicked cancel. Do nothing.
			return;
		}

		/*
		 *  User has provided all needed information.
		 *  Create the hierarchical model database model
		 */
		DatabaseModel database = new DatabaseModel( dialog.getDatabaseName(),
												    dialog.getVendor() );
		Schema schema = new Schema( dialog.getSchemaName() );
		database.addSchema( schema );

		// Create the diagram related model for a single schema.
		DiagramModel diagramModel = new DiagramModel( schema );
		// A null file marks the document as unsaved, so a later plain Save prompts for a
		// destination.
		ProjectDocument document = new ProjectDocument( database, diagramModel, null );
	    this.frame.openDocument( document );
	}
}
