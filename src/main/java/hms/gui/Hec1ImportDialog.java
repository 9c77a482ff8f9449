/*
 * Builds its form lazily on the event dispatch thread when display is called, then runs the import
 * as a two-step background job: first create the project, then import the file into it. The
 * running flag, the worker and the project listener are shared between the buttons, the worker's
 * completion and dismiss. Cancel and the window's close box both go through cancel, which stops a
 * running worker before dismiss detaches the listener and disposes the window. A worker result of
 * 0 is the only outcome that closes the dialog by itself.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.data.DataFormats;
import hms.task.CreateProjectTask;
import hms.task.HecImportTask;
import hms.util.FileUtil;

import java.awt.AWTEvent;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Creates a project from a HEC-1 input file. The project is made in a folder named after the file
 * under the chosen location, with the description and default unit system given here, and the
 * file's cards then become its basin model, meteorologic model and control specifications. The
 * inputs are locked while the import runs; a successful import closes the dialog.
 */
public class Hec1ImportDialog extends JDialog {

    /**
     * Used only to record a failure thrown out of the background import.
     */
    private static final Logger logger = Logger.getLogger(Hec1ImportDialog.class.getName());

    /** The project open when the dialog was opened; the dialog stops listening when it closes. */
    private final Project project;
    /**
     * Created in buildUi only when a project was given; dismiss detaches it and sets it to null,
     * so a second dismiss skips it.
     */
    private ProgressCompletionListener progressListener;
    /**
     * Null until the first import starts, which is why stopRun checks it.
     */
    private SwingWorker<Integer, Void> importWorker;

    /**
     * These controls are null until buildUi has run on the event thread.
     */
    ValueField fileField;
    JButton fileBrowseButton;
    ValueField descField;
    JButton descriptionButton;
    ValueField locationField;
    JButton locationBrowseButton;
    ComboBox<String> unitsCombo;
    JButton importButton;
    JButton cancelButton;

    /** Set while the import runs; EnableControlsTask clears it. */
    volatile boolean running = false;

    /**
     * Nothing is built here; enabling window events is what routes the close box to
     * processWindowEvent.
     */
    public Hec1ImportDialog(Frame owner, Project project) {
        super(owner, false);
        this.project = project;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /** Builds the dialog on the event dispatch thread and shows it. */
    public void display() {
        // Queued rather than run directly, so display returns before the window appears.
        SwingUtilities.invokeLater(this::buildUi);
    }

    public boolean isRunning() {
        return running;
    }

    /** Cancels a running import; the controls are unlocked when the import task ends. */
    public void stopRun() {
        // Cancelling with interruption still lets done run on the event thread; it re-enables the
        // controls and, seeing the worker cancelled, leaves the status at -1.
        if (importWorker != null) {
            importWorker.cancel(true);
        }
        // Cleared at once, even though the worker may still be inside one of its task calls.
        running = false;
    }

    /** Stops listening to the project and closes the dialog. */
    public void dismiss() {
        if (progressListener != null) {
            progressListener.detach();
            progressListener = null;
        }
        setVisible(false);
        dispose();
    }

    private void buildUi() {
        setTitle(Messages.getText("FI_ImportHec1_L"));
        if (project != null) {
            // The listener is given this dialog in two roles together with the project it follows.
            progressListener = new ProgressCompletionListener(this, this, project);
        }

        fileField = new ValueField("", DataFormats.fullBlock.getSize());
        fileBrowseButton = createIconButton(IconStore.getIcon("DIALOG_OpenFile"), fileField);
        fileBrowseButton.setToolTipText(Messages.getText("Hec1Import_File_TT"));
        fileBrowseButton.addActionListener(e -> browseFile());

        descField = new ValueField("", DataFormats.fullBlock.getSize());
        descriptionButton = createIconButton(IconStore.getIcon("DIALOG_OpenEditor"), descField);
        descriptionButton.setToolTipText(Messages.getText("NewPrj_Description_Button_TT"));
        descriptionButton.addActionListener(e -> editDescription());

        // Starts from the location saved in the program settings.
        locationField = new ValueField(Hms.hmsEngine().programSettings().getDefaultProjectLocation(),
                DataFormats.fullBlock.getSize());
        locationBrowseButton = createIconButton(IconStore.getIcon("DIALOG_OpenFile"), locationField);
        locationBrowseButton.setToolTipText(Messages.getText("NewPrj_Browse_TT"));
        locationBrowseButton.addActionListener(e -> browseLocation());

        unitsCombo = new ComboBox<String>();
        // The list holds two items, SI first and US second, compared later by their localized
        // text.
        unitsCombo.setModel(new DefaultComboBoxModel<String>(new String[] {
            Messages.getText("NewPrj_DefaultUnits_SI"), Messages.getText("NewPrj_DefaultUnits_US") }));
        // The default follows the locale, as for a new project.
        unitsCombo.setSelectedItem(Locale.getDefault().equals(Locale.US)
                ? Messages.getText("NewPrj_DefaultUnits_US") : Messages.getText("NewPrj_DefaultUnits_SI"));

        JPanel controlPanel = new JPanel(new GridBagLayout());
        // Rows 0 to 3 of a three-column grid; the units row has no button.
        addRow(controlPanel, 0, "Hec1Import_File_L", "Hec1Import_File_TT", fileField, fileBrowseButton);
        addRow(controlPanel, 1, "NewPrj_Description_L", "NewPrj_Description_TT", descField, descriptionButton);
        addRow(controlPanel, 2, "NewPrj_Location_L", "NewPrj_Location_TT", locationField, locationBrowseButton);
        addRow(controlPanel, 3, "NewPrj_DefaultUnits_L", "NewPrj_DefaultUnits_TT", unitsCombo, null);

        importButton = new JButton(Messages.getText("Hec1Import_Import"));
        importButton.setToolTipText(Messages.getText("Hec1Import_Import_TT"));
        importButton.addActionListener(e -> startImport());
        cancelButton = new JButton(Messages.getText("NewPrj_Cancel"));
        cancelButton.setToolTipText(Messages.getText("NewPrj_Cancel_TT"));
        cancelButton.addActionListener(e -> cancel());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(importButton);
        buttonPanel.add(cancelButton);

        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
        outerPanel.add(controlPanel);
        outerPanel.add(buttonPanel);
        outerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(outerPanel);
        pack();
        // Keeps the packed height but fixes the width at 520 pixels.
        setSize(520, getSize().height);
        // Pressing Enter in the form starts the import.
        getRootPane().setDefaultButton(importButton);
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * Makes a square button as tall as the field's preferred height, so a field 24 pixels high
     * gets a 24 by 24 button.
     */
    private static JButton createIconButton(javax.swing.Icon icon, JComponent field) {
        JButton button = new JButton(icon);
        int height = (int) field.getPreferredSize().getHeight();
        button.setPreferredSize(new java.awt.Dimension(height, height));
        return button;
    }

    /**
     * Puts the right-aligned label in column 0, the field in column 1 taking all spare width, and
     * the optional button in column 2 at its own size.
     */
    private static void addRow(JPanel panel, int row, String labelKey, String tipKey, JComponent field,
            JComponent button) {
        JLabel label = new JLabel(Messages.getText(labelKey));
        label.setToolTipText(Messages.getText(tipKey));
        label.setHorizontalAlignment(SwingConstants.TRAILING);
        label.setLabelFor(field);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = row;
        gbc.insets = new Insets(0, 0, 2, 4);
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(label, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        // Without a button the field is not stretched, so the units combo keeps its preferred
        // width.
        gbc.fill = button == null ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        panel.add(field, gbc);
        if (button != null) {
            gbc.gridx = 2;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            panel.add(button, gbc);
        }
    }

    private void browseFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The chooser opens in the folder of the typed path only if that folder exists; an empty
        // field has no parent, so the chooser's default folder is used.
        File current = new File(fileField.getText().trim());
        if (current.getParentFile() != null && current.getParentFile().exists()) {
            chooser.setCurrentDirectory(current.getParentFile());
        }
        if (chooser.showDialog(this, Messages.getText("NewPrj_Select")) == JFileChooser.APPROVE_OPTION) {
            fileField.setText(chooser.getSelectedFile().getPath());
        }
    }

    private void browseLocation() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Messages.getText("NewPrj_NewPrjLocation"));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Unlike the file chooser, this one opens in the typed folder itself when it exists.
        File current = new File(locationField.getText().trim());
        if (current.exists()) {
            chooser.setCurrentDirectory(current);
        }
        if (chooser.showDialog(this, Messages.getText("NewPrj_Select")) == JFileChooser.APPROVE_OPTION) {
            locationField.setText(chooser.getSelectedFile().getPath());
        }
    }

    private void editDescription() {
        // The description editor gets the HEC-1 file name with its extension removed, and
        // descField itself.
        String name = FileUtil.removeExtension(FileUtil.fileName(fileField.getText().trim()));
        DescriptionDialog descriptionDialog =
                new DescriptionDialog(this, descField, name, Messages.getText("NewPrj_PrjDesc"));
        descriptionDialog.initialize();
        descriptionDialog.display(true);
    }

    /**
     * The project is named after the HEC-1 file; its folder is that name made safe for the file
     * system, under the location. The US units choice gives unit mode 1, the other gives 2.
     */
    private void startImport() {
        final String filePath = fileField.getText().trim();
        final String location = locationField.getText().trim();
        // An empty path or one that is not an existing regular file warns in the message list and
        // starts nothing.
        if (filePath.isEmpty() || !new File(filePath).isFile()) {
            ErrorProcessor.notifyError(Messages.getText("Hec1Import_FileMessage"), ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return;
        }
        // Only emptiness is checked here; whether the location exists is left to the create task.
        if (location.isEmpty()) {
            ErrorProcessor.notifyError(Messages.getText("NewPrj_LocationMessage"), ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return;
        }
        final String name = FileUtil.removeExtension(FileUtil.fileName(filePath));
        // The project folder joins the location with buildSafeFileName applied to the name, so the
        // project name and its folder name can differ.
        final String projectPath = FileUtil.joinPath(location, FileUtil.buildSafeFileName(name, ""));
        final String description = descField.getText().trim();
        // Choosing the US item gives 1; the SI item, or any other selection, gives 2.
        final int unitMode = Messages.getText("NewPrj_DefaultUnits_US").equals(unitsCombo.getSelectedItem()) ? 1 : 2;

        // Set and the controls locked before the worker starts, so a second click cannot start a
        // second job.
        running = true;
        new DisableControlsTask(this).run();
        importWorker = new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() throws Exception {
                // The import runs only if creation returned the Integer 0; any other result, null
                // included, or a cancel in the meantime makes the job return -1.
                Object created = new CreateProjectTask(name, projectPath, description, unitMode).call();
                if (!Integer.valueOf(0).equals(created) || isCancelled()) {
                    return -1;
                }
                // The dates are left to the file's IT card.
                return (Integer) new HecImportTask(filePath, name, "", "", description).call();
            }

            @Override
            protected void done() {
                // Unlocks the controls first, whatever the outcome.
                new EnableControlsTask(Hec1ImportDialog.this).run();
                int status = -1;
                // get is skipped after a cancel because it would throw; the status then stays -1.
                if (!isCancelled()) {
                    try {
                        status = get();
                    } catch (InterruptedException | ExecutionException e) {
                        // A failed job is only logged, and the dialog stays open with its inputs
                        // for another try.
                        logger.log(Level.WARNING, e, e::getMessage);
                    }
                }
                // Any status other than 0 leaves the dialog open.
                if (status == 0) {
                    dismiss();
                }
            }
        };
        importWorker.execute();
    }

    /**
     * Closing always follows, whether or not an import was running.
     */
    private void cancel() {
        if (isRunning()) {
            stopRun();
        }
        dismiss();
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // The closing event is not passed to the superclass, so the default close operation never
        // acts; cancel does all the closing.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        } else {
            super.processWindowEvent(e);
        }
    }
}
