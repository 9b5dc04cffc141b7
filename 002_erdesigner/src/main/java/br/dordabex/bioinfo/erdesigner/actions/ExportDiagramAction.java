/*
 * Exports the current document's diagram to a file the user picks. actionPerformed stops early
 * when no document is open or the diagram has no nodes. It then shows the options dialog and asks
 * chooseDestination for a target whose extension matches the chosen format. Model, file and
 * options go to DiagramExporter, and a message box reports the outcome; cancelling either dialog
 * writes nothing.
 */
package br.dordabex.bioinfo.erdesigner.actions;

import br.dordabex.bioinfo.erdesigner.ProjectDocument;
import br.dordabex.bioinfo.erdesigner.diagram.DiagramaFrameListener;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.diagram.ui.ExportDiagramDialog;
import br.dordabex.bioinfo.erdesigner.export.DiagramExportOptions;
import br.dordabex.bioinfo.erdesigner.export.DiagramExporter;
import br.dordabex.bioinfo.erdesigner.export.ExportFormat;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Action that exports the current diagram to a file. It opens an options
 * dialog and then asks for the destination file.
 */
public class ExportDiagramAction extends AbstractAction
{
    private final DiagramaFrameListener frame;

    public ExportDiagramAction(DiagramaFrameListener frame )
    {
        this.frame = frame;
        ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle");
        putValue( NAME, bundle.getString( "ERDesignerMainFrame.exportMenuItem.text"));
        putValue( SHORT_DESCRIPTION, bundle.getString( "ERDesignerMainFrame.exportMenuItem.text"));
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        ProjectDocument doc = frame.getCurrentDocument();
        if( doc == null ) {
            return;
        }
        DiagramModel model = doc.getDiagramModel();
        // An empty diagram is rejected before any dialog opens, so the exporter never receives a
        // model without nodes.
        if( model.getNodes().isEmpty() ) {
            JOptionPane.showMessageDialog(frame.getFrame(),
                    "O diagrama está vazio — não há nada para exportar.",
                    "Exportar diagrama",
                    JOptionPane.WARNING_MESSAGE );
            return;
        }

        ExportDiagramDialog optionsDialog = new ExportDiagramDialog( frame.getFrame(), model );
        optionsDialog.setVisible( true );
        // Closing the options dialog without confirming ends the action before any file is chosen.
        if( !optionsDialog.isConfirmed() ) {
            return;
        }
        DiagramExportOptions options = optionsDialog.getOptions();
        // The project file only sets the chooser's starting folder; a null result means the save
        // dialog was cancelled.
        File file = chooseDestination( options.getFormat(), model, doc.getFile() );
        if( file == null ) {
            return;
        }
        try {
            DiagramExporter.export( model, file, options );
            JOptionPane.showMessageDialog(frame.getFrame(),
                    "Diagrama exportado em:\n" + file.getAbsolutePath(),
                    "Exportar diagrama",
                    JOptionPane.INFORMATION_MESSAGE );
        } catch( IOException ex ) {
            JOptionPane.showMessageDialog(frame.getFrame(),
                    "Não foi possível exportar o diagrama:\n" + ex.getMessage(),
                    "Erro ao exportar",
                    JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * Returns the file chosen in a save dialog, filtered and preselected for the format's
     * extension, with that extension appended if missing, or null if the user does not approve.
     */
    private File chooseDestination( ExportFormat format, DiagramModel model, File prjFile )
    {
        JFileChooser chooser = new JFileChooser();
        if( prjFile == null ) {
            prjFile = new File( "." );
        }
        // Given a file rather than a directory, JFileChooser opens in that file's parent folder,
        // so a saved project starts next to its file and an unsaved one starts in the working
        // directory.
        chooser.setCurrentDirectory( prjFile );
        chooser.setDialogTitle( String.format( "Salvar como (%s)", format ) );
        String strFormat = String.format( "%s (*.%s)", format, format.getExtension() );
        chooser.setFileFilter( new FileNameExtensionFilter( strFormat, format.getExtension() ) );

        String baseName = "diagrama";
        // The suggested name falls back to diagrama unless both schema and database exist; a
        // database named shop gives shop plus the format's extension.
        if( model.getSchema() != null && model.getSchema().getDatabase() != null ) {
            baseName = model.getSchema().getDatabase().getName();
        }
        chooser.setSelectedFile( new File( baseName + "." + format.getExtension() ) );

        int result = chooser.showSaveDialog( frame.getFrame() );
        if( result != JFileChooser.APPROVE_OPTION ) {
            return null;
        }
        File file = chooser.getSelectedFile();
        String suffix = "." + format.getExtension();
        // The check ignores case: report gains the suffix, while a name already ending with it in
        // any case is kept.
        if( !file.getName().toLowerCase().endsWith( suffix ) ) {
            file = new File( file.getParentFile(), file.getName() + suffix );
        }
        return file;
    }
}
