/*
 * Imports a met model file that the user picks into the registry's current project. The chooser
 * starts in the last used directory and offers only .met files. Its accessory supplies the unit
 * system text for the import. Before the import, the file is loaded once to look for data sources.
 * If it has some and the user agrees, a write task for them is submitted to the event bus and
 * awaited. The import task then runs on the event bus while this call blocks until it ends.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.FileChooserAccessory;
import hms.model.data.DataSource2;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.util.EventBus;
import hms.util.FileUtil;
import hms.task.ModelWriteTask;
import hms.task.ProjectImportTask;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ImportMetAction extends AbstractAction {

    public ImportMetAction() {
        super( Messages.get( "FI_ImportMet_L" ) );
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed( final ActionEvent ae ) {
        // ask the user where we should go ...
        final String metDir = Hms.hmsEngine().programSettings().getLastDirectory();
        // A new chooser is built on each trigger, so no earlier filter or selection carries over.
        final JFileChooser fc = new JFileChooser( metDir );
        fc.setAccessory( new FileChooserAccessory( fc ) );
        // Turning off the accept-all filter below leaves .met files as the only choice in the
        // chooser.
        final ExtensionFileFilter filter = new ExtensionFileFilter( "met" );
        filter.setDescription( Messages.get( "MainFrame_MetFiles" ) + " (*.met)" );
        fc.addChoosableFileFilter( filter );
        fc.setApproveButtonText( Messages.get( "MainFrame_MetImport" ) );
        fc.setAcceptAllFileFilterUsed( false );
        // Setting both the minimum and preferred size to 600 by 400 keeps the chooser from opening
        // smaller than that.
        final Dimension d = new Dimension( 600,400 );
        fc.setMinimumSize( d );
        fc.setPreferredSize( d );
        final int returnVal = fc.showDialog( Hms.hmsFrame(), Messages.get( "MainFrame_MetImportSelect" ) );
        if ( returnVal == JFileChooser.APPROVE_OPTION ) {
            // The accessory set above is a FileChooserAccessory, so this cast holds. Its
            // description becomes the unit system handed to the import task.
            final String unitSystem =
                ( (FileChooserAccessory) fc.getAccessory() ).getDescription();
            final String selectedFile = fc.getSelectedFile().getPath();

            // now, check the file for data sources
            final MetModel metModel = MetModel.load( "", selectedFile, ProjectDataRegistry.getProject(), false, false );
            // Stays null unless a data source write was submitted. The wait below relies on this
            // to know whether there is anything to wait for.
            Future<?> metWriteFuture = null;
            try {
                if ( metModel != null ) {
                    final DataSource2 dss = metModel.getDataSources();
                    // With no data sources, the user is asked nothing and the code goes straight
                    // on to the import.
                    if ( dss.size() > 0 ) {
                        // we have data sources ...
                        //ask the user if they care ...
                        final String message = Messages.get( "MainFrame_MetImport_ChoiceMessage" );
                        final String title = Messages.get( "MainFrame_MetImport_ChoiceTitle" );
                        int choice =  JOptionPane.showConfirmDialog( Hms.hmsFrame(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
                        // If the user answers anything but YES, no write task is made and only the
                        // import runs.
                        if ( choice == JOptionPane.YES_OPTION ) {
                            // ask them about localizing
                            final String message2 = Messages.get( "MainFrame_MetImport_LocalizeMessage" );
                            final String title2 = Messages.get( "MainFrame_MetImport_LocalizeTitle" );
                            // The answer to this second question is reused: YES turns on overwrite
                            // for the write task, and any other answer leaves it off.
                            choice =  JOptionPane.showConfirmDialog( Hms.hmsFrame(), message2, title2, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
                            // now, write the met file out ...
                            final boolean localize = ( choice == JOptionPane.YES_OPTION );;
                            // The write task gets the normalized path of the chosen file, together
                            // with the model and its data sources.
                            final File oldFile = new File( FileUtil.normalizePath( selectedFile ) );
                            final ModelWriteTask mwt = new ModelWriteTask( metModel , oldFile, dss );
                            mwt.setOverwrite( localize );
                            metWriteFuture = EventBus.submit( mwt );
                        }
                    }
                }
                if ( metWriteFuture != null ) {
                    // Waiting here keeps the data source write ahead of the project import and the
                    // release of model references. An interrupt or failure skips neither the release
                    // nor the import.
                    metWriteFuture.get();
                }
            } catch (final InterruptedException e ) {
                // allow fall thru
            } catch (final ExecutionException e) {
            } finally {
                // Because this is in the finally block, the model loaded for the check gives up
                // its references before the import starts, whether the wait ended normally or by
                // exception.
                if ( metModel != null ) {
                    metModel.releaseReferences();
                }
            }
            // import the met file
            final ProjectImportTask task = new ProjectImportTask(
                    1, unitSystem, selectedFile);
            // The import attaches to the project the registry holds at this moment.
            task.setProject( ProjectDataRegistry.getProject() );
            final Future<?> import_future = EventBus.submit( task );
            try {
                // This blocks the calling thread until the import ends. Failures are reported here.
                import_future.get();
            } catch (final InterruptedException e) {
                // allow fall thru
            } catch (final ExecutionException e) {
                // Only the failure's cause is shown, as its string form, in an error dialog titled
                // with the import label.
                JOptionPane.showMessageDialog( Hms.hmsFrame(), String.valueOf( e.getCause() ),
                        Messages.get( "MainFrame_MetImport" ), JOptionPane.ERROR_MESSAGE );
            }
        }
        // This runs after a cancel too if the chooser still holds a selected file. The stored
        // value is that file's full path.
        if (fc.getSelectedFile() != null) {
            Hms.hmsEngine().programSettings().setLastDirectory(
                    fc.getSelectedFile().getPath());
        }
    }
}
