/*
 * Saves the current document's diagram model to a json project file. The public constructor builds
 * a plain Save that writes straight to the document's file when it has one. saveAs builds an
 * action that always prompts, and an unsaved document prompts in both cases. The prompt appends a
 * missing .json extension and asks before overwriting an existing file. After a successful write
 * the document is rebound to the target, so later plain saves reuse it.
 */
package br.dordabex.bioinfo.erdesigner.actions;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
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

public class SaveModelAction extends AbstractAction
{
	private final DiagramaFrameListener frame;
	/**
	 * When true, the destination chooser is shown even if the document already has a file.
	 */
	private final boolean forcePrompt;

	public SaveModelAction( final DiagramaFrameListener frame )
	{
		this( frame, false, false );
	}

	/**
	 * Creates a "Save As" action: forces prompting for a destination even
	 * when the current document is already associated with a file.
	 */
	public static SaveModelAction saveAs( final DiagramaFrameListener frame )
	{
		return new SaveModelAction( frame, true, true );
	}

	private SaveModelAction( final DiagramaFrameListener frame, final boolean forcePrompt,
			final boolean saveAs )
	{
	    ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
		// saveAs only selects the menu label; prompting is controlled separately by forcePrompt.
		if( saveAs ) {
			this.putValue( NAME, bundle.getString( "ERDesignerMainFrame.saveAsMenuItem.text" ) );
		} else {
			this.putValue( NAME, bundle.getString( "ERDesignerMainFrame.saveMenuItem.text" ) );
		}
		this.putValue( SHORT_DESCRIPTION, bundle.getString( "SaveModelAction.SHORT_DESCRIPTION.text" ) );
		this.frame = frame;
		this.forcePrompt = forcePrompt;
	}
	
	@Override
	public void actionPerformed( final ActionEvent e )
	{
	    ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
		ProjectDocument document = this.frame.getCurrentDocument();
		if( document == null ) {
			return;
		}
		File target = document.getFile();
		if( this.forcePrompt || target == null ) {
			// Prompts user to provide a path (full name + extension) to save the model
			JFileChooser chooser = new JFileChooser();
			if( target != null && target.isFile() ) {
				// For an existing file JFileChooser opens in its parent folder; a missing or
				// non-file target falls back to the working directory.
				chooser.setCurrentDirectory( target );
			} else {
				chooser.setCurrentDirectory( new File( "." ) );
			}
			chooser.setDialogTitle( bundle.getString( "SaveModelAction.JFileChooser.title" ) );
			// TODO: Allow multiple extensions
			chooser.setFileFilter( new FileNameExtensionFilter( bundle.getString( "SaveModelAction.JFileChooser.FileExtension" ), "json" ) );
			if( target != null ) {
				chooser.setSelectedFile( target );
			}
			int result = chooser.showSaveDialog( this.frame.getFrame() );
			if( result != JFileChooser.APPROVE_OPTION ) {
				return;
			}

			target = chooser.getSelectedFile();
			// TODO: Remove the duplicated code:
			if( !target.getName().toLowerCase().endsWith( ".json" ) ) {
				target = new File( target.getParentFile(), target.getName() + ".json" );
			}
			if( target.exists() ) {
				// File exists. We must ask user if he wants to override
				int choice = JOptionPane.showConfirmDialog( this.frame.getFrame(), 
															String.format( bundle.getString( "SaveModelAction.override.msg" ),
																		   target.getName() ),
															bundle.getString( "SaveModelAction.override.title" ), 
															JOptionPane.YES_NO_OPTION );
				// OK_OPTION and YES_OPTION share the value 0, so only Yes proceeds; No or closing
				// the dialog leaves the file untouched.
				if( choice != JOptionPane.OK_OPTION ) {
					// Simply ignore the command and do nothing
					return;
				}
			}
		}

		// TODO: Save asynchronously to improve performance. Remember to block the UI ?
		try {
			DiagramModel model = document.getDiagramModel();
			if( model == null ) {
				JOptionPane.showMessageDialog( this.frame.getFrame(),
											   "Modelo invalido:\n",
											   "Erro ao salvar",
											   JOptionPane.ERROR_MESSAGE);					
			} else {
				ProjectFile.save( document.getDiagramModel(), target.toPath() );
				// The file is rebound only after save returns normally, so a failed write keeps
				// the previous file or the unsaved state.
				document.setFile( target );
			}
		}
		catch( IOException e1 ) {
			JOptionPane.showMessageDialog( this.frame.getFrame(),
										   String.format( bundle.getString( "SaveModelAction.JOptionPane.error.msg" ), e1.getMessage() ),
										   bundle.getString( "SaveModelAction.JOptionPane.error.title" ),
										   JOptionPane.ERROR_MESSAGE);
		}
	}
}
