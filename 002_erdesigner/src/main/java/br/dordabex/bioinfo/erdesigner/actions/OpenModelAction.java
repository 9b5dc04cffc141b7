/*
 * Loads a saved project file picked by the user and opens it in the frame. The chooser starts in
 * the working directory and filters for json files. After approval, ProjectFile.load builds the
 * diagram model, and the database is reached through the model's schema. Both go into a new
 * ProjectDocument bound to the loaded file. I/O failures and unchecked exceptions are reported in
 * separate error dialogs showing the exception message, and nothing is opened in either case.
 */
package br.dordabex.bioinfo.erdesigner.actions;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.diagram.DiagramaFrameListener;
import br.dordabex.bioinfo.erdesigner.diagram.io.ProjectFile;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class OpenModelAction extends AbstractAction
{
	private final DiagramaFrameListener frame; 

	public OpenModelAction(final DiagramaFrameListener frame )
	{
		ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
		this.putValue( NAME, bundle.getString( "ERDesignerMainFrame.openFileMenuItem.text" ) );
		this.putValue( SHORT_DESCRIPTION, bundle.getString( "OpenModelAction.SHORT_DESCRIPTION.text" ) );
		this.frame = frame;
	}

	@Override
	public void actionPerformed( final ActionEvent e )
	{
	    ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory( new File( "." ) );
		chooser.setDialogTitle( bundle.getString( "OpenModelAction.JOptionPane2.title" ) );
		// TODO: Allow multiple extensions
		chooser.setFileFilter( new FileNameExtensionFilter( bundle.getString( "SaveModelAction.JFileChooser.FileExtension" ),"json" ) );
		int result = chooser.showOpenDialog(this.frame.getFrame() );
		if( result != JFileChooser.APPROVE_OPTION ) {
			return;
		}
		File file = chooser.getSelectedFile();

		try {
			/*
			 *  Load file contents to a diagram model and
			 *  add a new diagram editor to the main window.
			 */
			DiagramModel diagramModel = ProjectFile.load( file.toPath() );
			// The database is taken from the loaded schema, so a model whose schema is null throws
			// a NullPointerException here, which the RuntimeException handler below reports.
			DatabaseModel database = diagramModel.getSchema().getDatabase();
			
			// Keeping the source file lets a plain Save write back to it without prompting.
			ProjectDocument pd = new ProjectDocument( database, diagramModel, file );
			this.frame.openDocument( pd );
		}
		catch( IOException e1 ) {
			JOptionPane.showMessageDialog( this.frame.getFrame(),
										   String.format( bundle.getString( "OpenModelAction.JOptionPaneEr1.msg" ), e1.getMessage() ),
										   bundle.getString( "OpenModelAction.JOptionPaneEr1.title" ),
										   JOptionPane.ERROR_MESSAGE );
		}
		catch( RuntimeException e1 ) {
			JOptionPane.showMessageDialog( this.frame.getFrame(),
										   String.format( bundle.getString( "OpenModelAction.JOptionPaneEr2.msg" ), e1.getMessage() ),
										   bundle.getString( "OpenModelAction.JOptionPaneEr2.title" ),
										   JOptionPane.ERROR_MESSAGE );
		}		
	}
}
