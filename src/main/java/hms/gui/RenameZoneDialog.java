/*
 * Collects a new name and description for a zone and queues an update task for it. The constructor
 * only stores references; showDialog posts the builder to the event thread, which creates the
 * fields and buttons and registers this dialog for name-field edits. Rename, cancel and viewer
 * presses reach the protected handlers through small listener classes. Every close path clears the
 * zone references and disposes the window.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.util.EventBus;
import hms.task.BasinElementUpdateTask;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RenameZoneDialog
extends  JDialog
implements DocumentListener {

    /*
    * INSTANCE FIELDS
    */

    // Visible components
    protected NameField     nameField;
    protected ValueField    descriptionField;
    protected JButton       viewerButton;

    // Associated GUI elements
    private BasinModel3 zone;
    private ZoneConfiguration zoneModel;

    /**
     * Seeds the name field and the title, and is passed as the first argument to the update task.
     */
    private String originalName;

    // GUI components
    JButton renameButton;
    JButton cancelButton;

    /*
    * CONSTRUCTORS
    */
    public RenameZoneDialog(Dialog parent, BasinModel3 zone_, ZoneConfiguration zoneModel_, String suggestedName) {
        super(parent, false);

        this.zone = zone_;
        this.zoneModel = zoneModel_;
        this.originalName = suggestedName;

        // Lets processWindowEvent receive the closing event, which it turns into closeDialog.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /*
    * INSTANCE METHODS
    */
    protected void clearReferences() {
        this.zone = null;
        this.zoneModel = null;
    }

    public void closeDialog() {
        this.setVisible(false);
        clearReferences();
        this.dispose();
    }

    public void showDialog() {
        // Build and display the dialog box on the event-dispatching thread
        SwingUtilities.invokeLater(
                new RenameZoneDialogBuilder(this, this));
    } // end showDialog

    protected void openViewer(ActionEvent event) {
        Object viewer = null;

        DescriptionDialog viewerLauncher =
                new DescriptionDialog(
                        this,
                    descriptionField,
                        nameField.getText(),
                        Messages.getString("RenameZoneComp_CompDesc"));

        try {
            viewerLauncher.initialize();
            viewerLauncher.display(true);
        } catch (NullPointerException npe) {
            // ignored
        }
    } // end openViewer

    protected void renameZone(ActionEvent event) {
        String zoneName = nameField.getText();
        String description = descriptionField.getText();

        // An empty name keeps the dialog open and posts a warning instead of queuing the task.
        if (zoneName.length() > 0) {
            BasinElementUpdateTask task = new BasinElementUpdateTask(originalName, zoneName, description);
            // The basin and element names are read before closeDialog clears zone and zoneModel.
            task.setBasinName(this.zone.getNameSync());
            task.setElementName(this.zoneModel.getName());

            EventBus.execute(task);

            this.closeDialog();

        } else {
            ErrorProcessor.notifyError(
                Messages.getString("RenameZoneComp_Message"),
                ErrorLevel.WARNING,
                ErrorDestination.DISPLAYLIST);
        } // end if-else zone name length check
    } // end renameZone

    protected void cancel(ActionEvent event) {
        this.closeDialog();
    }

    /**
     * If the message lookup gives an empty title, no name is appended; otherwise the original name
     * follows in quotes.
     */
    final String buildTitle() {
        String title = "";
        title = Messages.getString("RenameZoneComp_Title");

        if (title.length() > 0) {
            title = title.concat(" \"" + originalName + "\"");
        }

        return title;
    }

    final String initialName() {
        String init = "";
        init = originalName;

        return init;
    }

    @Override
    public void processWindowEvent(WindowEvent we) {
        // Closing is routed through closeDialog so the references are cleared before disposal;
        // other events take the default path.
        if (we.getID() == WindowEvent.WINDOW_CLOSING) {
            closeDialog();
        } else {
            super.processWindowEvent(we);
        }
    } // end processWindowEvent

    @Override
    public void changedUpdate(DocumentEvent docEvent) {
    }

    @Override
    public void insertUpdate(DocumentEvent docEvent) {
        // Insert and remove events enable the rename button only while the name field holds text.
        // changedUpdate covers attribute changes and does nothing.
        if (nameField.getText().length() > 0) {
            renameButton.setEnabled(true);
        } else {
            renameButton.setEnabled(false);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent docEvent) {
        if (nameField.getText().length() > 0) {
            renameButton.setEnabled(true);
        } else {
            renameButton.setEnabled(false);
        }
    }

} // end RenameZoneDialog
