/*
 * Two-page dialog that adds terrain data to the open project. initFields schedules WizardUiBuilder
 * on the event thread, which fills the page and button fields and wires Back, Next and Browse to
 * goBack, goNext and browseFile. Page 0 takes a name that must not already exist in the terrain
 * store. Page 1 takes a raster file and vertical units; once validateFile accepts them, finish
 * creates or fetches the terrain, sets its units and submits an ElevationProcessTask through
 * EventBus.submitSerial. step tracks the visible card and must stay in step with the CardLayout.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.geo.TaskManager;
import hms.geo.MathUtil;
import app.raster.io2.GdalUtils;
import hms.gui.dsspath.ValueField;
import hms.model.data.ProjectDataRegistry;
import hms.task.ElevationProcessTask;
import hms.util.EventBus;
import hms.util.FileUtil;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Dialog box that serves as a wizard for creating terrain data.
 *
 */
public class TerrainDataWizard extends BaseDialog {

    private static final Logger logger = Logger.getLogger(TerrainDataWizard.class.getName());

    /**
     * The terrain store of the project open when the wizard is made (each project has its own).
     */
    final TaskManager dataStore = ProjectDataRegistry.getTaskManager();

    /**
     * Must equal the two entries WizardUiBuilder puts in unitsCombo, because finish compares the
     * selected text; a selection matching neither leaves the terrain's units unchanged.
     */
    private static final String metersLabel = Messages.getText("TerrainDataWiz_VertUnits_Meters");
    private static final String feetLabel = Messages.getText("TerrainDataWiz_VertUnits_Feet");

    /**
     * Constructs the dialog box with a reference to the parent
     * Frame object.
     * @param parent The parent frame.
     */
    public TerrainDataWizard(Frame parent) {
        super(parent);
    }

    /**
     * Constructs the dialog box with a reference to the parent
     * Dialog object.
     * @param parent The parent dialog.
     */
    public TerrainDataWizard(Dialog parent) {
        super(parent);
    }

    /**
     * Constructs the dialog box.
     */
    public TerrainDataWizard() {
        super();
    }

    /**
     * Notify the dialog manager and release the engine helper.
     */
    @Override
    public void releaseResources() {
        Hms.hmsDialogManager().dialogClosed();
        // Nulled after detaching, so a second call does not detach again.
        if (engineHelper != null) {
            engineHelper.detach();
            engineHelper = null;
        }
    }

    /**
     * Assigned by WizardUiBuilder.run on the event thread and null until it has run; step is the
     * shown card's index, 0 for the name page and 1 for the properties page.
     */
    Container cardPanel;
    CardLayout cardLayout;
    int step;
    JPanel namePage;
    JPanel propertiesPage;
    JButton backButton;
    JButton nextButton;
    JButton cancelButton;
    ValueField nameField;
    JTextField fileField;
    JButton browseButton;
    JComboBox<String> unitsCombo;

    private ProjectController engineHelper = new ProjectController(this, Hms.hmsEngine());

    /**
     * Returns at once; the pages are built and the dialog is shown later on the event thread.
     */
    public void initFields() {
        Runnable onAwtThread = new WizardUiBuilder(this);
        SwingUtilities.invokeLater(onAwtThread);
    }

    /**
     * Going from page 1 back to page 0 disables Back and relabels the button, which reads Finish
     * on page 1, as Next again.
     */
    final void goBack() {
        step--;
        if (step == 0) {
            backButton.setEnabled(false);
        }
        nextButton.setText(Messages.getText("TerrainDataWizNext"));
        nextButton.setToolTipText(Messages.getText("TerrainDataWizNextTT"));
        cardLayout.previous(cardPanel);
    }

    /**
     * On page 0, a rejected name keeps the wizard where it is; an accepted one moves to page 1,
     * relabels Next as Finish and enables Back. On page 1, a rejected file also stays put, and an
     * accepted one runs finish, which closes the dialog.
     */
    final void goNext() {
        boolean approved = true;
        if (step == 0) {
            approved = validateName();
            if (!approved) {
                return;
            }
        }

        if (step == 1) {
            approved = validateFile();
            if (!approved) {
                return;
            }
            finish();
        }
        step++;
        if (step == 1) {
            nextButton.setText(Messages.getText("TerrainDataWizFinish"));
            nextButton.setToolTipText(Messages.getText("TerrainDataWizFinishTT"));
        }
        backButton.setEnabled(true);
        cardLayout.next(cardPanel);
    }

    private void finish() {
        // All three buttons are disabled first, so no further click can start another submission
        // while the dialog is busy.
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        cancelButton.setEnabled(false);
        setBusy(true);
        try {
            String name = nameField.getText();
            String file = fileField.getText();
            String item = String.valueOf(unitsCombo.getSelectedItem());
            // A terrain already stored under this name is reused rather than duplicated.
            MathUtil terrain = dataStore.getOrCreateTerrain(name);

            if (metersLabel.equals(item)) {
                terrain.setMetricUnits();
            } else if (feetLabel.equals(item)) {
                terrain.setImperialUnits();
            }

            ElevationProcessTask processTask = new ElevationProcessTask(Hms.hmsFrame(), terrain.getName(), file);

            EventBus.submitSerial(processTask);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            // The dialog closes whether or not submission succeeded; failures are only logged,
            // with no popup.
            setBusy(false);
            closeWindow();
        }
    }

    /**
     * Opens in the last directory saved in project settings. On approval it writes the chosen path
     * into fileField and saves the file's parent as the new last directory; cancelling changes
     * neither.
     */
    protected void browseFile() {
        String lastDir = ProjectDataRegistry.getSettings().getLastDirectory();
        JFileChooser fileChooser = new JFileChooser(lastDir);
        fileChooser.addChoosableFileFilter(
            new FileNameExtensionFilter("GeoTIFF (*.tif and *.tiff)", "tif", "tiff")
        );
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("ASC (*.asc)", "asc"));
        fileChooser.setDialogTitle(Messages.getText("TerrainDataWiz_FileName_ChooserTitle"));
        Dimension size = new Dimension(600, 400);
        fileChooser.setMinimumSize(size);
        fileChooser.setPreferredSize(size);
        String selectText = Messages.getText("TerrainDataWiz_FileName_ChooserSelect");
        int ret = fileChooser.showDialog(this, selectText);
        if (ret == JFileChooser.APPROVE_OPTION) {
            File selFile = fileChooser.getSelectedFile();
            String filename = selFile.getPath();
            fileField.setText(filename);
            ProjectDataRegistry.getSettings().setLastDirectory(selFile.getParent());
        }
    }

    private boolean validateName() {
        boolean ret = true;
        String name = nameField.getText();

        // A name counts as taken when findTerrain returns a terrain; the popup message receives
        // the typed name as argument 0 and the stored terrain's name as argument 1.
        MathUtil terrain = dataStore.findTerrain(name);
        if (terrain != null) {
            ret = false;
            String msg = MessageFormat.format(Messages.getText("TerrainDataWizNameConflictError"),
                name, terrain.getName());
            ErrorProcessor.notifyError(msg, ErrorLevel.ERROR, ErrorDestination.POPUP);
        }

        return ret;
    }

    /**
     * Checks run in order and stop at the first failure, each with its own popup: the path exists,
     * GDAL can open it, it has a non-empty projection, and finally its size.
     */
    private boolean validateFile() {
        String path = fileField.getText();

        if (Files.notExists(Paths.get(path))) {
            ErrorProcessor.notifyError(
                Messages.getText("TerrainDataWizFileNotFoundError"), ErrorLevel.ERROR, ErrorDestination.POPUP);
            return false;
        }

        if (!GdalUtils.canOpen(path)) {
            ErrorProcessor.notifyError(
                Messages.getText("TerrainDataWizFileNotSupportedError"), ErrorLevel.ERROR, ErrorDestination.POPUP);
            return false;
        }

        String crs = GdalUtils.getProjection(path);
        if (crs == null || crs.isEmpty()) {
            ErrorProcessor.notifyError(
                Messages.getText("TerrainDataWizFileCrsError"), ErrorLevel.ERROR, ErrorDestination.POPUP);
            return false;
        }

        // Above 1.2 billion bytes the user must confirm. A raster reported at 1.5e9 bytes shows a
        // warning with its formatted size, and only Yes returns true; No or closing the prompt
        // rejects the file.
        long highResSize = 1_200_000_000L;

        long fileSize = GdalUtils.getRasterSizeBytes(path);

        if (fileSize > highResSize) {
            String title = Messages.getText("TerrainDataWizFileHighResolutionTitle");

            String sizeString = FileUtil.formatByteCount(fileSize);
            String message = Messages.getText("TerrainDataWizFileHighResolutionWarning");
            String formattedMessage = String.format(message, sizeString);

            int response = JOptionPane.showConfirmDialog(
                this, formattedMessage, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            return (JOptionPane.YES_OPTION == response);
        }

        return true;
    }
}
