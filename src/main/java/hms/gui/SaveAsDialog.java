/*
 * Runs the Save As form for the open project and hands the copy to a background task. display()
 * builds every widget from the open project, so updateSaveButton, browse and save rely on display
 * having run first. The listener on the name field keeps Save enabled only while the name is
 * non-blank. save() checks the name, reads all the form values into a CopyProjectTask and disposes
 * the form. A SwingWorker then waits for the task and restores the main window's cursor.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.task.CopyProjectTask;
import hms.util.EventBus;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Save As for the open project: copies it under a new name into a folder of that name in the
 * chosen location, and adds the copy to the projects list. The copy runs on the serial executor
 * while the main window shows the busy cursor.
 */
public class SaveAsDialog extends JDialog {
    private static final Logger LOGGER = Logger.getLogger(SaveAsDialog.class.getName());

    /**
     * Supplies the open project that display reads and the uniqueness check that save applies to
     * the new name.
     */
    private final ProjectManager projectManager;
    private JTextField nameField;
    private JTextField descriptionField;
    private JTextField locationField;
    private JCheckBox copyDataBox;
    private JButton saveButton;

    public SaveAsDialog(Frame parent, ProjectManager manager) {
        // The dialog is modal, so the setVisible(true) call at the end of display blocks its
        // caller until the dialog is disposed.
        super(parent, true);
        projectManager = manager;
        // Closing the window with its frame button disposes it without copying anything, just as
        // Cancel does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Builds the dialog from the open project and shows it; nothing is shown without an open
     * project.
     */
    public void display() {
        final Project project = projectManager.project();
        // Returns without building any widget, so the fields stay null and nothing is shown.
        if (project == null) {
            return;
        }
        setTitle(Messages.getText("SaveAsPrj_Title"));

        // The name starts empty so the user must type a new one, and Save stays disabled until
        // they do.
        nameField = new ValueField("", DataFormats.pageBlock.getSize());
        descriptionField = new ValueField(project.description(), DataFormats.fullBlock.getSize());
        // The default location is the parent folder of the current project, so the copy lands
        // beside the original; a project at /work/basins/Alpha gives /work/basins.
        locationField = new ValueField(new File(project.projectDirectory()).getParent(), DataFormats.fullBlock.getSize());
        copyDataBox = new JCheckBox(Messages.getText("SaveAsPrj_CopyData_L"));
        copyDataBox.setToolTipText(Messages.getText("SaveAsPrj_CopyData_TT"));

        final JButton descriptionButton = new JButton("...");
        descriptionButton.setToolTipText(Messages.getText("SaveAsPrj_Viewer"));
        descriptionButton.addActionListener(event -> {
            // Edits descriptionField in place and uses the name as typed when the button is
            // clicked.
            final DescriptionDialog editor = new DescriptionDialog(this, descriptionField, nameField.getText(),
                    Messages.getText("SaveAsPrj_PrjDesc"));
            editor.setEditable(true);
        });
        final JButton browseButton = new JButton("...");
        browseButton.setToolTipText(Messages.getText("SaveAsPrj_Browse_TT"));
        browseButton.addActionListener(event -> browse());

        final JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        addRow(fields, 0, "SaveAsPrj_Name", nameField, null);
        addRow(fields, 1, "SaveAsPrj_Description", descriptionField, descriptionButton);
        addRow(fields, 2, "SaveAsPrj_Location", locationField, browseButton);
        // Column 1 lines the check box up under the text fields rather than under the labels.
        final GridBagConstraints boxConstraints = new GridBagConstraints();
        boxConstraints.gridx = 1;
        boxConstraints.gridy = 3;
        boxConstraints.anchor = GridBagConstraints.LINE_START;
        fields.add(copyDataBox, boxConstraints);

        saveButton = new JButton(Messages.getText("SaveAsPrj_Save"));
        saveButton.setToolTipText(Messages.getText("SaveAsPrj_Save_TT"));
        // Starts disabled to match the empty name; the document listener below enables it.
        saveButton.setEnabled(false);
        saveButton.addActionListener(event -> save());
        final JButton cancelButton = new JButton(Messages.getText("SaveAsPrj_Cancel"));
        cancelButton.setToolTipText(Messages.getText("SaveAsPrj_Cancel_TT"));
        cancelButton.addActionListener(event -> dispose());
        // Every insert, removal or attribute change in the name re-evaluates whether Save is
        // allowed.
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSaveButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSaveButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSaveButton();
            }
        });

        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(saveButton);
        buttons.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        // Pressing Enter triggers Save, but only while the button is enabled.
        getRootPane().setDefaultButton(saveButton);
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * Lays out one row: the label in column 0, aligned to the end, and the field in column 1,
     * which takes all extra width. An optional button goes in column 2 at its natural size. Texts
     * come from key + "_L" and key + "_TT", so "SaveAsPrj_Name" reads "SaveAsPrj_Name_L" and
     * "SaveAsPrj_Name_TT".
     */
    private static void addRow(JPanel panel, int row, String key, JTextField field, JButton button) {
        final JLabel label = new JLabel(Messages.getText(key + "_L") + " :");
        label.setToolTipText(Messages.getText(key + "_TT"));
        label.setLabelFor(field);
        final GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(label, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(field, c);
        if (button != null) {
            c.gridx = 2;
            // The constraints object is reused, so fill and weight are reset here or the button
            // would stretch like the field.
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0;
            panel.add(button, c);
        }
    }

    private void updateSaveButton() {
        // A name of only spaces, such as "   ", trims to empty and keeps Save disabled.
        saveButton.setEnabled(!nameField.getText().trim().isEmpty());
    }

    private void browse() {
        // The chooser opens at whatever the location field holds; only folders can be picked.
        final JFileChooser chooser = new JFileChooser(locationField.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            locationField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Checks the name, then closes the dialog and copies the project in the background.
     */
    private void save() {
        final String name = nameField.getText().trim();
        // Checks the trimmed name. An empty name and a name already in use give the same warning,
        // and the dialog stays open for a correction.
        if (name.isEmpty() || !projectManager.isUniqueProjectName(name)) {
            ErrorProcessor.notifyError(Messages.getText("SaveAsPrj_Message"), ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return;
        }
        // The target folder is the trimmed location joined with a file-safe form of the name; the
        // description is passed untrimmed.
        final String directory = FileUtil.joinPath(locationField.getText().trim(), FileUtil.buildSafeFileName(name, ""));
        final CopyProjectTask task = new CopyProjectTask(name, directory, descriptionField.getText());
        task.setCopyData(copyDataBox.isSelected());
        // Every form value has already been read into the task, so the dialog can be disposed
        // before the copy starts.
        dispose();

        // The visible glass pane shows the wait cursor over the whole main window until done()
        // hides it.
        Hms.hmsFrame().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Hms.hmsFrame().getGlassPane().setVisible(true);
        new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() throws Exception {
                // Blocks the worker thread, not the event thread, until the serial task finishes,
                // and rethrows any failure of the task.
                return EventBus.submitSerial(task).get();
            }

            @Override
            protected void done() {
                // Runs on the event thread; a failed copy is only logged and nothing more is shown
                // to the user.
                try {
                    get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    LOGGER.log(Level.SEVERE, e, e::getMessage);
                }
                // Reached after either caught outcome, so the busy cursor is cleared whether the
                // copy succeeded or failed.
                Hms.hmsFrame().getGlassPane().setCursor(Cursor.getDefaultCursor());
                Hms.hmsFrame().getGlassPane().setVisible(false);
            }
        }.execute();
    }
}
