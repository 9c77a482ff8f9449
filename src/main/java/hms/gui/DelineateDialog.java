package hms.gui;

import hms.Hms;
import hms.Messages;
import app.raster.io.AbstractRaster;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.util.EventBus;
import hms.task.BasinRunTask;
import hms.task.DelineateTask;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Brings up a dialog displaying available parameters, and given values from a parameter map on what to do for Delineation
 */
public class DelineateDialog extends JDialog implements ActionListener {
    /**
     * Used only to report a failure to read the grid raster during delineate().
     */
    private static final Logger LOGGER = Logger.getLogger(DelineateDialog.class.getName());

    /**
     * These controls are assigned by DelineateDialogBuilder on the event thread; they stay null
     * until that builder has run.
     */
    ValueField junctionPrefixField, reachPrefixField, subbasinPrefixField;
    ComboBox<String> convertBreakPointsBox, insertJunctionsBox;
    JButton delineateButton, cancelButton;

    /*
    * Constructor
    */
    public DelineateDialog(Frame parent) {
        super(parent);
    }

    /*
    * Displays the main dialog.
    */
    public void scheduleBuild() {
        // Building is deferred to the event thread, so the controls do not exist yet when this
        // method returns.
        Runnable builder = new DelineateDialogBuilder(this, this);
        SwingUtilities.invokeLater(builder);
    }

    /*
    * This routine handles action events from the controls on the dialog.
    * @param event The event to be processed.
    */
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        // Both combo boxes route here; each change re-applies the enable rules for the junction
        // controls.
        if (command.equals("insert_junction")) {
            updateJunctionControls(true);
            return;
        }

        if (command.equals("convert_breakpoints")) {
            updateJunctionControls(true);
            return;
        }
    }

    /*
    * This routine causes the junction-related controls to get redrawn when InsertJunctions is changed
    */
    final void updateJunctionControls(boolean refreshnow) {
        // Junction controls...
        if (refreshnow) {
            // Runs on the calling thread; callers pass true only when already on the event thread.
            String insert = (String) insertJunctionsBox.getSelectedItem();
            // Insert Junctions "No" clears the junction prefix and forces Convert Break Points to
            // "No", so no stale values reach delineate().
            if (insert.equals(Messages.getString("DelineateOptions_InsertJunctions_Yes"))) {
                junctionPrefixField.setEnabled(true);
                convertBreakPointsBox.setEnabled(true);
            }
            else {
                // Force Junction Prefix to be undefined and Convert Break Points to false
                junctionPrefixField.setText("");
                junctionPrefixField.setEnabled(false);
                convertBreakPointsBox.setSelectedItem(Messages.getString("DelineateOptions_ConvertBreakPoints_No"));
                convertBreakPointsBox.setEnabled(false);
            }
        }
        else
            SwingUtilities.invokeLater(new JunctionControlsRefresher(this));
    }
    /*
    * This routine is called when the user clicks on the "delineate" button.
    */
    final void delineate() {
        // Hidden before the confirmation prompts so they appear over the main frame rather than
        // this modal dialog.
        setVisible(false);
        Map<String, Object> parms = new HashMap<>();
        BasinModel3 basinRecord = ProjectDataRegistry.getBasinRecord();
        // The model is acquired here and must be released on every path; the finally block below
        // covers the early returns.
        BasinModel2 model = basinRecord.acquireModel();

        String path = ProjectDataRegistry.getSelection(model.getSpatialProperties().getTerrain())
                .binaryStreamsFilePath(model.getSpatialProperties().getCoordinateSystem());
        byte[] dD = {};
        // A read failure is logged and the dialog is left hidden but not disposed, and no task is
        // posted. Before Identify Streams there is no stream grid: no cell is a stream.
        if (Files.exists(Path.of(path))) {
            try (AbstractRaster raster = AbstractRaster.open(path)){
                dD = raster.readByteData();
            }
            catch (IOException e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
                basinRecord.release();
                return;
            }
        }
        boolean is_delineated = false;
        // Any cell equal to 1 counts as delineated; an empty raster counts as not delineated.
        for (byte d : dD) {
            if (d == 1) {
                is_delineated = true;
                break;
            }
        }

        try {
            // Stop when the raster holds no cell with value 1
            if (!is_delineated) {
                String message = Messages.getString("GS_DelineateElements_Message2");
                String title = Messages.getString("GS_DelineateElements_Title");
                int choice = JOptionPane.showConfirmDialog(Hms.hmsFrame(), message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null);
                // The prompt has a single OK button, so closing it (-1) or pressing OK both stop
                // delineation.
                if (choice == -1 || choice == JOptionPane.OK_OPTION) {
                    dispose();
                    return;
                }
            }

            // Check whether to continue if already delineated
            if (model.getElements().size() > 0) {
                String message = Messages.getString("GS_DelineateElements_Message");
                String title = Messages.getString("GS_DelineateElements_Title");
                Object[] options = {Messages.getString("GS_DelineateElements_Continue"),
                    Messages.getString("GS_DelineateElements_Cancel")};
                // Cancel is the initial selection, so pressing Enter keeps the existing elements.
                int choice = JOptionPane.showOptionDialog(Hms.hmsFrame(), message, title,
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                // if user selects Cancel, or hits Cancel button or closes dialog, simply return
                if (choice == -1 || choice == JOptionPane.NO_OPTION) {
                    dispose();
                    return;
                }
            }

            // Set Subbasin prefix as input parameter, and as a model parameter
            String sValue = (String) subbasinPrefixField.getText();
            // An empty prefix is left out of the parameters and not written to the model, keeping
            // the model's earlier value.
            if (sValue != null && !sValue.isEmpty()) {
                parms.put("subbasin_prefix", sValue);
                model.getSpatialProperties().setProperty("subbasin_prefix", (Object) sValue);
            }

            // Set Reach prefix as input parameter, and as a model parameter
            sValue = (String) reachPrefixField.getText();
            if (sValue != null && !sValue.isEmpty()) {
                parms.put("reach_prefix", sValue);
                model.getSpatialProperties().setProperty("reach_prefix", (Object) sValue);
            }

            // Set Insert Junctions as input parameter, and as a model parameter
            String sItem = (String) insertJunctionsBox.getSelectedItem();
            // Compared against the localized label, so the check still works when the message text
            // changes.
            boolean insertJunctions = Messages.getString("DelineateOptions_InsertJunctions_Yes").equals(sItem);

            // Always written, unlike the prefixes, so a later "No" overrides an earlier "Yes"
            // stored in the model.
            parms.put("junction_insert", insertJunctions);  // Default is no
            model.getSpatialProperties().setProperty("junction_insert", Boolean.valueOf(insertJunctions));          // Default is no

            // Set Junction prefix and break point conversion only if inserting junctions
            if (insertJunctions) {
                // Set Junction prefix as input parameter, and as a model parameter
                sValue = (String) junctionPrefixField.getText();
                if (sValue != null && !sValue.isEmpty()) {
                    parms.put("junction_prefix", sValue);
                    model.getSpatialProperties().setProperty("junction_prefix", (Object) sValue);
                }

                // Set Convert Break Points as input parameter
                sItem = (String) convertBreakPointsBox.getSelectedItem();
                // Break point conversion is only added when true and is never stored as a model
                // parameter.
                if (sItem.equals(Messages.getString("DelineateOptions_ConvertBreakPoints_Yes"))) {
                    parms.put("breakpoint_convert", true);
                }
            }
        } finally {
            // Released before the tasks are posted; the tasks receive the record, not the acquired
            // model.
            basinRecord.release();
        }

        DelineateTask task = new DelineateTask(Hms.hmsFrame(), basinRecord);
        task.setParameters(parms);
        // The delineate task is posted before the basin run task so both are queued in that order.
        EventBus.post(task);
        EventBus.post(new BasinRunTask(basinRecord));

        // Release resources and close the window.
        dispose();
    }

    /*
    * This routine is called when the user clicks on the "cancel" button.
    */
    final void cancel() {
        // Hides and disposes without posting any task or changing the model.
        setVisible(false);
        dispose();
    }
}
