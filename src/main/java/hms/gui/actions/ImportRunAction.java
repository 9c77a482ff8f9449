/*
 * Lets the user pick an .hms project file, reads the run map stored in it, and opens a run
 * selection dialog over those runs. The chooser starts in the last used directory, shows only .hms
 * files and has the same accessory as the other file choosers. If the chooser is cancelled, the
 * action does nothing. This action never updates the last used directory.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.SimRunSelectDialog;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.FileChooserAccessory;
import hms.util.FileUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class ImportRunAction extends AbstractAction {

    /**
     * C'tor
     */
    public ImportRunAction() {
        // The label comes from the message bundle, and no icon is given.
        super( Messages.get( "FI_ImportRun_L" ) );
    }

    // handle actions
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed( final ActionEvent ae ) {
        // ask the user where we should go ...
        final String projDir = Hms.hmsEngine().programSettings().getLastDirectory();
        // A new chooser is built on each trigger, starting from the last used directory kept in
        // the program settings.
        final JFileChooser fc = new JFileChooser( projDir );
        fc.setAccessory( new FileChooserAccessory( fc ) );
        // Because the accept-all filter is turned off below, .hms files are the only choice.
        final ExtensionFileFilter filter = new ExtensionFileFilter( "hms" );
        filter.setDescription(  Messages.get( "MainFrame_ProjectFiles" ) + " (*.hms)" );
        fc.addChoosableFileFilter( filter );
        fc.setApproveButtonText( Messages.get( "MainFrame_RunImport" ) );
        fc.setAcceptAllFileFilterUsed( false );
        // Setting both the minimum and preferred size to 600 by 400 keeps the chooser from opening
        // smaller than that.
        final Dimension d = new Dimension( 600,400 );
        fc.setMinimumSize( d );
        fc.setPreferredSize( d );
        final int returnVal = fc.showDialog( Hms.hmsFrame(), Messages.get( "MainFrame_RunImportSelect" ) );
        // Any answer other than approve, such as cancel or an error, skips the run import.
        if ( returnVal == JFileChooser.APPROVE_OPTION ) {
            // get the file name
            final String selectedFile = fc.getSelectedFile().getPath();
            //read the run map from the file
            final Map<String,Object> tempRunMap = FileUtil.readRunMap( selectedFile );
            // now import the run(s) in the tempRunMap
            final SimRunSelectDialog simRunSelectDialog =  new SimRunSelectDialog( Hms.hmsFrame(), Hms.hmsEngine() );
            // The project path and run map are given to the dialog before display is called, so it
            // has both when it opens.
            simRunSelectDialog.setProjectPath( selectedFile );
            simRunSelectDialog.setRunMap( tempRunMap );
            simRunSelectDialog.display();
        }
    }
}
