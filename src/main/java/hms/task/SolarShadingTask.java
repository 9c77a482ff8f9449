/*
 * Computes solar shading for a named basin's terrain at the given cell indices. process runs three
 * steps in order: it confirms an overwrite if shading exists, asks for a search radius, then hands
 * the work to a ShadingWorker while a modal progress dialog tracks it. Stopping at either dialog
 * returns -1 without computing. A result of 0 means the dialog closed after the worker was
 * started.
 */
package hms.task;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.geo.MathUtil;
import hms.gui.dsspath.ProgressDialog;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.Callable;

import javax.measure.Quantity;
import javax.measure.quantity.Length;
import javax.swing.JOptionPane;

/**
 * Processes the solar shading in a background thread.
 * Pops up a confirmation dialog box if overwriting the existing solar shading.
 * Provides a dialog to choose the search radius for shading.
 */
public class SolarShadingTask implements Callable {

    private final String basinName;
    /**
     * Package-visible so that ShadingWorker can pass these indices to computeSolarShading.
     */
    final List<Integer> indices;

    public SolarShadingTask(String basinName, List<Integer> indices) {
        this.basinName = basinName;
        this.indices = indices;
    }

    public Integer process() throws Exception {
        MathUtil math = ProjectDataRegistry.getTaskManager().getTerrain(basinName);
        if (math.hasSolarShading()) {
            int result = confirmOverwrite();
            if (result == -1) {
                return result;
            }
        }
        // A null radius means the radius dialog gave no value, which ends the task with -1.
        Quantity<Length> radius = promptRadius();
        if (radius == null) {
            return -1;
        }
        return shadeBasin(math, radius);
    }

    private Integer shadeBasin(MathUtil math, Quantity<Length> radius) {
        try {
            ProgressDialog dialog = new ProgressDialog();
            dialog.setTitle(Messages.getText("Terrain_SolarShadingProcess_Title"));
            dialog.setModal(true);
            dialog.setLocationRelativeTo(Hms.hmsFrame());
            // Forwards "shadingProgress" events, whose new value must be an Integer, to the
            // dialog's progress bar, and ignores all other property names.
            PropertyChangeListener listener = evt -> {
                if ("shadingProgress".equals(evt.getPropertyName())) {
                    int progress = (Integer) evt.getNewValue();
                    dialog.setProgress(progress);
                }
            };
            math.addPropertyChangeListener(listener);
            ShadingWorker worker = new ShadingWorker(this, math, radius, dialog);
            // The worker starts before the modal dialog is shown because setVisible blocks until
            // the worker's done method disposes the dialog. The listener is removed only after
            // that.
            worker.execute();
            dialog.setVisible(true);
            math.removePropertyChangeListener(listener);
            return 0;
        } catch (Exception ex) {
            ErrorProcessor.notifyError(ex.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
            return -1;
        }
    }

    private int confirmOverwrite() {
        String warning = Messages.getText("Terrain_SolarShadingExist_Warning");
        String title = Messages.getText("Terrain_SolarShadingExist_Title");
        String[] options = {Messages.getText("Terrain_SolarShadingExist_Continue"), Messages.getText("Terrain_SolarShadingExist_Cancel")};
        int result = JOptionPane.showOptionDialog(Hms.hmsFrame(),
                warning,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[1]);
        // Index 1 (Cancel) or -1 (dialog closed) gives -1, and Continue gives 0, which process
        // reads as permission to go on.
        if (result == 1 || result == -1) {
            return -1;
        } else {
            return 0;
        }
    }


    private Quantity<Length> promptRadius() {
        Quantity<Length> radius;
        SolarShadingRadiusDialog dialog = new SolarShadingRadiusDialog();
        dialog.setVisible(true);
        radius = dialog.getRadius();
        dialog.dispose();
        return radius;
    }

    @Override
    public Object call() throws Exception {
        return process();
    }
}
