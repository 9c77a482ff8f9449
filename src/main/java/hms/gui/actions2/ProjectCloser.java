/*
 * Tears down the main frame when the project closes. It closes dialogs and hides the frame, then
 * closes and nulls each dialog field that is set, and detaches the controller listener. Next it
 * clears the basin and project views, releases the project session, stops the worker and timer,
 * and drops the remaining references. The saveFiles flag decides only whether the event bus is
 * shut down and the journal is closed; the journal field is nulled either way. The frame is hidden
 * first and disposed only as the last step.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.util.EventBus;

import java.util.Optional;

class ProjectCloser implements Runnable {
    /**
     * When true, EventBus is shut down and the journal is closed; set from the constructor's temp
     * argument.
     */
    final boolean saveFiles;
    final MainFrame frame;

    ProjectCloser(MainFrame mainFrame, boolean temp) {
        frame = mainFrame;
        saveFiles = temp;
    }

    @Override
    public void run() {
        Hms.hmsDialogManager().closeDialogs();
        frame.setVisible(false);

        // Each dialog is closed only when its field is set, and the field is then nulled so the
        // frame keeps no reference to it.
        if (frame.computeDialog != null) {
            frame.computeDialog.close();
            frame.computeDialog = null;
        }
        if (frame.resultsDialog != null) {
            frame.resultsDialog.close();
            frame.resultsDialog = null;
        }
        if (frame.mapDialog != null) {
            frame.mapDialog.close();
            frame.mapDialog = null;
        }
        if (frame.chartDialog != null) {
            frame.chartDialog.close();
            frame.chartDialog = null;
        }
        if (frame.summaryDialog != null) {
            frame.summaryDialog.close();
            frame.summaryDialog = null;
        }
        if (frame.timeSeriesDialog != null) {
            frame.timeSeriesDialog.close();
            frame.timeSeriesDialog = null;
        }
        if (frame.graphDialog != null) {
            frame.graphDialog.close();
            frame.graphDialog = null;
        }
        if (frame.calibrationDialog != null) {
            frame.calibrationDialog.close();
            frame.calibrationDialog = null;
        }
        if (frame.uncertaintyDialog != null) {
            frame.uncertaintyDialog.close();
            frame.uncertaintyDialog = null;
        }
        if (frame.ensembleDialog != null) {
            frame.ensembleDialog.close();
            frame.ensembleDialog = null;
        }
        if (frame.frequencyDialog != null) {
            frame.frequencyDialog.close();
            frame.frequencyDialog = null;
        }
        if (frame.depthAreaDialog != null) {
            frame.depthAreaDialog.close();
            frame.depthAreaDialog = null;
        }
        if (frame.trialDialog != null) {
            frame.trialDialog.close();
            frame.trialDialog = null;
        }
        if (frame.reportDialog != null) {
            frame.reportDialog.close();
            frame.reportDialog = null;
        }
        if (frame.exportDialog != null) {
            frame.exportDialog.close();
            frame.exportDialog = null;
        }
        if (frame.printDialog != null) {
            frame.printDialog.close();
            frame.printDialog = null;
        }
        // Optional.ofNullable skips detach when no controller listener is set; the field itself is
        // not cleared.
        Optional.ofNullable(frame.controllerListener).ifPresent(ControllerListener::detach);
        if (frame.compareDialog != null) {
            frame.compareDialog.close();
            frame.compareDialog = null;
        }

        // The views are cleared before the project session is released.
        frame.clearBasinViews();
        frame.clearProjectViews();

        frame.getProjectSession().release();

        // A null worker throws a NullPointerException, which is caught, and the finally block
        // nulls the field in every case; the timer below is handled the same way.
        try {
            frame.worker.close();
        } catch (NullPointerException ignored) {
        } finally {
            frame.worker = null;
        }
        try {
            frame.timer.stop();
        } catch (NullPointerException ignored) {
        } finally {
            frame.timer = null;
        }

        frame.session = null;
        frame.mapPanel = null;
        frame.analysis = null;

        // When saveFiles is false, the journal reference is dropped without calling close.
        if (saveFiles) {
            EventBus.shutdown();
            frame.journal.close();
        }
        frame.journal = null;

        //Dispose of the frame
        frame.dispose();
    }

}
