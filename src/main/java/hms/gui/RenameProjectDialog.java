package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.model.ProjectManager;
import hms.util.FileUtil;
import hms.task.RenameProjectTask;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Rename project editor.<br><br>
 */
public class RenameProjectDialog extends JDialog implements CaretListener {
    /**
     * Holds on to the logger (self-reference)
     */
    static final Logger LOGGER = Logger.getLogger(RenameProjectDialog.class.getName());

    /** project manager interface */
    ProjectManager projectManager;

    /** current (old) project panel */
    JPanel currentPanel;

    /** current (old) name field */
    JTextField currentNameField;

    /** current (old) description field */
    JTextField currentDescriptionField;

    /** current (old) description editor browser button */
    JButton currentViewerButton;

    /** new (updated) project panel */
    JPanel newPanel;

    /** new (updated) name field */
    JTextField newNameField;

    /** new (updated) description field */
    JTextField newDescriptionField;

    /** new (updated) description editor browser button */
    JButton newViewerButton;

    /** ok (rename) button */
    JButton renameButton;

    /** cancel button */
    JButton cancelButton;


    /**
     * Constructor.<br><br>
     *
     * @param parent parent application frame
     * @param manager project manager interface
     */
    public RenameProjectDialog(final Frame parent,
                               final ProjectManager manager) {

        // Created non-modal. The init task switches it to modal just before showing it.
        super(parent, false);

        projectManager = manager;

        // Required so that processWindowEvent receives window events without a registered
        // listener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    } /* constructor */


    /**
     * Initializer facade.<br><br>
     */
    public void showDialog() {

        // Building is deferred to the event thread, so showDialog returns before the window
        // appears.
        SwingUtilities.invokeLater(new RenameProjectInitTask(this, this));

    } /* showDialog */


    /**
     * Detaches this dialog instance from the project manager.<br><br>
     */
    protected void clearProject() {
        // After this the dialog can no longer reach the project, so it is not reusable once
        // closed.
        projectManager = null;
    } /* clearProject */


    /**
     * Close the window.<br><br>
     */
    protected void close() {
        // Hide, drop the project reference, then dispose. Cancel, window close and a successful
        // rename all end here.
        setVisible(false);
        clearProject();
        dispose();
    } /* close */


    /**
     * Opens a new description editor based on the current description.<br><br>
     */
    protected void openCurrentEditor(final ActionEvent event) {

        final DescriptionDialog creator =
                new DescriptionDialog(this, currentDescriptionField,
                                     currentNameField.getText(), Messages.getText("RenamePrj_PrjDesc"));

        // Any NullPointerException while building the editor is logged and reported, and the
        // dialog stays as it is.
        try {
            creator.create();
            creator.create(false);
        }
        catch (NullPointerException npe) {
            LOGGER.log(Level.WARNING, "Unable to open description editor", npe);
            ErrorProcessor.notifyError("Unable to open description editor",
                                       ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

    } /* openCurrentEditor */


    /**
     * Opens a new description editor based on the updated description.<br><br>
     */
    protected void openNewEditor(final ActionEvent event) {

        final DescriptionDialog creator =
                new DescriptionDialog(this, newDescriptionField,
                                     newNameField.getText(), Messages.getText("RenamePrj_PrjDesc"));

        try {
            creator.create();
            creator.create(true);
        }
        catch (NullPointerException npe) {
            LOGGER.log(Level.WARNING, "Unable to open description editor", npe);
            ErrorProcessor.notifyError("Unable to open description editor",
                                       ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

    } /* openNewEditor */


    /**
     * Close the window and queue a background thread for project rename.<br><br>
     */
    protected void rename() {

        String rawname = newNameField.getText();

        // verify new project name is not empty: notify on error
        if (! rawname.isEmpty()) {
            final String description = newDescriptionField.getText();

            // The project manager is read here, before close() clears it below.
            String currentdir = projectManager.project().projectDirectory();
            // The new directory sits beside the current one. For example, /data/projA with name B
            // gives /data joined with the safe file name built from B.
            currentdir = new File(currentdir).getParent();

            // build the new project directory next to the current one
            final String directory = FileUtil.joinPath(currentdir, FileUtil.buildSafeFileName(rawname, ""));

            final RenameProjectTask renamer =
                                 new RenameProjectTask(rawname, directory, description);

            // Queued behind the current event, so the wait cursor appears only after this handler,
            // including close(), has finished.
            SwingUtilities.invokeLater(() -> {
                // lock user out of interface while processing
                Hms.hmsFrame().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Hms.hmsFrame().getGlassPane().setVisible(true);
            });

            // The task holds the name, directory and description strings taken above, so closing
            // the dialog next does not change them.
            final BackgroundTaskWorker worker = new BackgroundTaskWorker(this, renamer);
            worker.execute();

            // close this window
            close();
        }
        else {
            // With an empty name the dialog stays open and a warning goes to the display list.
            ErrorProcessor.notifyError(Messages.getText("RenamePrj_Message"),
                                       ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

    } /* rename */


    /**
     * Cancel actions and close window.<br><br>
     *
     * @param event generated action event (from cancel button)
     */
    protected void onCancel(final ActionEvent event) {
        // close window w/o performing rename action
        close();
    } /* onCancel */


    // override just the window specific behaviors instead of adding listeners

    /**
     * Event handler method: Process window events occurring on this dialog.<br><br>
     *
     * @param event window event that occurred on this dialog
     */
    @Override
    public void processWindowEvent(final WindowEvent event) {

        // Closing from the window frame takes the same path as cancel, and default close handling
        // is skipped for this event.
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            // window will be closed w/o rename action being performed
            close();
        }
        else {
            // handle the other events
            super.processWindowEvent(event);
        }

    } /* processWindowEvent */


    /**
     * Caret event handler method: Detect changes to text content.<br><br>
     *
     * @param caret caret event that occurred
     */
    @Override
    public void caretUpdate(final CaretEvent caret) {
        // Only the new name field registers this listener, so the source is that field. The
        // listener fires on every caret move as well as on edits.
        JTextField field = (JTextField) caret.getSource();

        // cannot allow empty string for new project name
        if (field.getText().length() == 0) {
            // disable rename button
            renameButton.setEnabled(false);
        }
        else {
            // enable rename button
            renameButton.setEnabled(true);
        }

    } /* caretUpdate */

} /* RenameProjectDialog */
