package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.data.ProjectDataRegistry;
import hms.util.EventBus;
import hms.task.CreateDataTask;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A window for creating Basin, Met, Control, or Terrain Components.
 *  
 */
public class NewComponentDialog extends JDialog implements DocumentListener {
    /*
    * Field for entering the new Component's name.
    */
    protected NameField nameField;
    /*
    * Field for entering the new Component's description.
    */
    protected ValueField descriptionField;
    /*
    * Button for displaying another window for editing the new Component's description.
    */
    protected JButton viewerButton;
    /*
    * Button for confirming the creation of the new Component.
    */
    protected JButton createButton;
    /*
    * Button for cancelling the creation of the new Component, and dismissing the window.
    */
    protected JButton cancelButton;
    /*
    * The new Component's type.
    */
    private NodeType componentType;

    /**
    * Constructor.
    *
    * @param parent The top-level Frame of the application.
    * @param type The new Component's type.
    */
    public NewComponentDialog(Frame parent, NodeType type) {
        super(parent, false);
        // Overwritten right away by type; componentType ends up null if type is null, and then the
        // equals checks below throw.
        componentType = NodeType.UNDEFINED;
        componentType = type;
        // Mask 64 turns on window events, so processWindowEvent receives the closing event.
        enableEvents(64L);
    }

    /**
    * Constructor.
    *
    * @param parent The owning Dialog.
    * @param type The new Component's type.
    */
    public NewComponentDialog(Dialog parent, NodeType type) {
        super(parent, false);
        componentType = NodeType.UNDEFINED;
        componentType = type;
        enableEvents(64L);
    }

    public void close() {
        setVisible(false);
        // Subclasses clean up through beforeClose() after the dialog is hidden but before it is
        // disposed.
        beforeClose();
        dispose();
    }

    protected void beforeClose() {}

    public void display() {
        // Building is deferred to the event thread; the fields are null until that builder runs.
        Runnable displayRunner = new NewComponentDialogBuilder(this, this);
        SwingUtilities.invokeLater(displayRunner);
    }

    /*
    * This method is called from the <code>cancelButton</code>'s action listener.
    * When called, the dialog is dismissed, and nothing happens.
    */
    protected void onCancel(ActionEvent e) {
        close();
    }

    /*
    * This method is called from the <code>createButton</code>'s action listener. When called
    * with a non-empty name, the new Component's creation is queued and the dialog is dismissed.
    */
    protected void onCreate(ActionEvent e) {
        String name = nameField.getText();
        String description = descriptionField.getText();
        // An empty name posts no task and leaves the dialog open, sending a warning to the error
        // list instead.
        if (name.length() > 0) {
            EventBus.post(new CreateDataTask(this.componentType, name, description));
            close();
        }
 else {
            // Print a message in the ErrorListWindow, but don't display the actual window
            ErrorProcessor.notifyError(Messages.getString("NewComp_Message"), ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

    }

    /*
    * This method is called from the <code>viewerButton</code>'s action listener. When called
    * a window is displayed that allows the user to type a larger amount of data than can
    * conviniently be viewed in the <code>descriptionField</code> widget.
    */
    protected void onOpenViewer(ActionEvent e) {
        // The helper edits descriptionField directly, using the current name as its heading.
        DescriptionDialog descUI = new DescriptionDialog(this, this.descriptionField, this.nameField.getText(), Messages.getString("NewComp_CompDesc"));
        try {
            descUI.initialize();
            descUI.setDisplayed(true);
        }
 catch (NullPointerException err) {
            return;
        }
    }

    /*
    * This method determines the title of the dialog from the
    * <code>componentType</code> variable.
    */
    final String getDialogTitle() {
        // An unlisted component type gives an empty title.
        String response = "";
        if (componentType.equals(NodeType.BASIN)) {
            response = Messages.getString("NewComp_Title_Basin");
        }
 else if (componentType.equals(NodeType.MET)) {
            response = Messages.getString("NewComp_Title_Met");
        }
 else if (componentType.equals(NodeType.CONTROL)) {
            response = Messages.getString("NewComp_Title_Control");
        }
 else if (componentType.equals(NodeType.TERRAIN)) {
            response = Messages.getString("NewComp_Title_Terrain");
        }
        return response;
    }

    /*
    * This method determines the default name to be used when the dialog is displayed,
    * based on the <code>componentType</code> variable.
    */
    final String getDefaultName() {
        // An unlisted type gives an empty default name. Terrain names come from the met store, not
        // the project.
        String response = "";
        if (componentType.equals(NodeType.BASIN)) {
            response = ProjectDataRegistry.getProject().defaultBasinName("");
        }
 else if (componentType.equals(NodeType.MET)) {
            response = ProjectDataRegistry.getProject().defaultMetName("");
        }
 else if (componentType.equals(NodeType.CONTROL)) {
            response = ProjectDataRegistry.getProject().defaultControlName("");
        }
 else if (componentType.equals(NodeType.TERRAIN)) {
            response = ProjectDataRegistry.getTaskManager().generateUniqueName("");
        }
        return response;
    }

    /**
    * Closes the dialog on a window-closing event; other window events are passed to the
    * superclass' <code>processWindowEvent()</code> method.
    */
    public void processWindowEvent(WindowEvent event) {
        // Event ID 201 is WINDOW_CLOSING, so closing the window runs close() and beforeClose()
        // instead of the default handling.
        if (event.getID() == 201) {
            close();
        }
 else
            super.processWindowEvent(event);
    }

    public void changedUpdate(DocumentEvent event) {}

    /*
    * Enables the create button only for a non-empty name that is not already in use.
    */
    public void insertUpdate(DocumentEvent event) {
        // Create is enabled only for a non-empty name that is not already in use; this runs on
        // every edit.
        if (nameField.getText().length() < 1)
            createButton.setEnabled(false);
        else if (nameExists(nameField.getText()))
            createButton.setEnabled(false);
        else {
            createButton.setEnabled(true);
        }
    }

    public void removeUpdate(DocumentEvent event) {
        if (nameField.getText().length() < 1)
            createButton.setEnabled(false);
        else if (nameExists(nameField.getText()))
            createButton.setEnabled(false);
        else {
            createButton.setEnabled(true);
        }
    }

    /**
     * Looks the name up in the list for the current type; an unlisted type never counts as a
     * duplicate.
     */
    private boolean nameExists(String name) {
        boolean test = false;
        if (componentType.equals(NodeType.BASIN)) {
            if (ProjectDataRegistry.getProject().isBasinInList(name))
                test = true;
        }
        else if (componentType.equals(NodeType.MET)) {
            if (ProjectDataRegistry.getProject().isMetInList(name))
                test = true;
        }
        else if (componentType.equals(NodeType.CONTROL)) {
            if (ProjectDataRegistry.getProject().isControlInList(name))
                test = true;
        }
        else if (componentType.equals(NodeType.TERRAIN)) {
            if (ProjectDataRegistry.getTaskManager().findTerrain(name) != null)
                test = true;
        }
        return test;
    }
}
