package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.util.FileUtil;
import hms.util.EventBus;
import hms.task.CreateProjectTask;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ValueField;
import hms.model.ProjectManager;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Provides a user interface for creating a new HMS project.
 * The user is able to specify the project name, location, units, and description.
 * The dialog checks that a name and location were given and triggers project creation
 * through a dispatched task.
 */
public class NewProjectDialog extends JDialog implements DocumentListener {

    //region Class Variables
    ProjectManager projectManager;
    /**
     * The fields are filled by NewProjectDialogSetup when display() runs; they stay null until
     * then.
     */
    protected ValueField nameField;
    protected ValueField locationField;
    protected ComboBox<String> unitsCombo;
    protected JButton browseButton;
    protected ValueField descField;
    protected JButton cancelButton;
    protected JButton createButton;
    protected JButton helpButton;
    //endregion Class Variables

    //region Constructor
    public NewProjectDialog(Frame owner, ProjectManager manager) {
        super(owner, false);
        projectManager = manager;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }
    //endregion Constructor

    //region Internal Methods
    public void display() {
        // Deferred to the event dispatch thread; the fields stay null until the setup has run.
        SwingUtilities.invokeLater(new NewProjectDialogBuilder(this, this));
    }

    protected void clearProject() {
        projectManager = null;
    }

    //endregion Internal Methods

    //#region Event Handlers

    protected void browse(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Messages.get("NewPrj_NewPrjLocation"));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // Falls back to the chooser's own start directory if the configured directory does not
        // exist.
        String userHome = projectManager.programSettings().defaultProjectDirectory();
        File defaultDir = new File(userHome);
        if (defaultDir.exists()) {
            chooser.setCurrentDirectory(defaultDir);
        }

        int result = chooser.showDialog(this, Messages.get("NewPrj_Select"));
        if (result == JFileChooser.APPROVE_OPTION) {
            String path = chooser.getSelectedFile().getPath();
            locationField.setText(path);
        }
    }

    protected void onCreate(ActionEvent e) {
        DescriptionDialog descriptionDialog = null;
        // Opens the description editor for descField, titled with the current project name.
        descriptionDialog = new DescriptionDialog(this, descField, nameField.getText(), Messages.get("NewPrj_PrjDesc"));
        try {
            descriptionDialog.initialize();
            descriptionDialog.display(true);
        } catch (NullPointerException ex) {
            ErrorProcessor.notifyError("Unable to open description editor",
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    protected void createProject(ActionEvent e) {
        String newName = nameField.getText().trim();
        String newLoc = locationField.getText().trim();
        String newDesc = descField.getText().trim();
        // The name is sanitized before it becomes the folder name under the chosen location.
        String fullPath = FileUtil.joinPath(newLoc, FileUtil.buildSafeFileName(newName, ""));

        // Unit mode 1 is chosen when the combo shows the US default units text; every other choice
        // gives 2.
        int unitMode = 2;
        if (((String) unitsCombo.getSelectedItem()).compareTo(Messages.get("NewPrj_DefaultUnits_US")) == 0) {
            unitMode = 1;
        }

        // fullPath comes from joinPath, so the trimmed location is also tested on its own here;
        // insertUpdate and removeUpdate keep the create button disabled until both fields hold
        // text.
        if (newName.length() > 0 && newLoc.length() > 0 && fullPath.length() > 0) {
            CreateProjectTask task = new CreateProjectTask(newName, fullPath, newDesc, unitMode);
            EventBus.post(task);

            // Close the dialog once the task is fired.
            closeDialog();
        } else {
            ErrorProcessor.notifyError(Messages.get("NewPrj_LocationMessage"), ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }
    }

    protected void onCancel(ActionEvent e) {
        closeDialog();
    }

    protected void closeDialog() {
        // The project manager is cleared, so browse() cannot be used after the dialog closes.
        setVisible(false);
        clearProject();
        dispose();
    }
    //endregion Event Handlers

    //region Document Listeners

    @Override
    public void changedUpdate(DocumentEvent e) {}

    @Override
    public void insertUpdate(DocumentEvent e) {
        // The create button is enabled only while the name and the location both hold at least one
        // character; whitespace counts here, though createProject trims it.
        if (nameField.getText().length() < 1) {
            createButton.setEnabled(false);
        } else if (locationField.getText().length() < 1) {
            createButton.setEnabled(false);
        } else {
            createButton.setEnabled(true);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        if (nameField.getText().length() < 1) {
            createButton.setEnabled(false);
        } else if (locationField.getText().length() < 1) {
            createButton.setEnabled(false);
        } else {
            createButton.setEnabled(true);
        }
    }


    //endregion Document Listeners

}
