package hms.gui;

import hec.heclib.util.HecTime;

import hms.model.project.AnalysisObserverBase;
import hms.model.project.AnalysisRunner;

import java.util.logging.Level;

/**
 * Specifically-typed AnalysisObserverBase to interact with the
 * {@link AnalysisProgressDialog}.  This observer is responsible for
 * updating UI widgets only.
 */
class AnalysisProgressObserver extends AnalysisObserverBase
{
    // the dialog I update
    protected AnalysisProgressDialog dialog;



    /**
     * Sets up the GUI dialog we're updating and attaches
     * to the given progress object.
     *
     * @param progress Analysis progress dispatcher for the active Analysis
     * @param dialog the dialog we're updating
     */
    public AnalysisProgressObserver(AnalysisRunner progress, AnalysisProgressDialog dialog) {
        // The base class attaches to the runner; this class only forwards to the dialog.
        super(progress);
        this.dialog = dialog;
    }



    /**
     * Cut the tie to the {@link AnalysisProgressDialog}.
     * Called when the dialog window is closed.
     */
    @Override
    public void detach() {
        // The base release runs before the dialog link is cut, so callbacks can no longer reach a
        // disposed dialog.
        super.detach();
        this.dialog = null;
    }

//--------------------------------------------------------------------------------
// Progress relays

    /**
     * Relay the overall progress to the associated dialog
     *
     * @param percent overall progress of Analysis
     */
    @Override
    public void onSecondPercent(int percent) {
        // dialog is null after release; each relay catches that and logs instead of failing the
        // analysis thread.
        try {
            this.dialog.setOverallProgress(percent);
        } catch (NullPointerException npe) {
            // ignore, you may have closed the dialog
            AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
        }
    }



    /**
     * Relay the current analysis time to the associated dialog
     *
     * @param currentTime current analysis time
     */
    @Override
    public void onCurrentTime(HecTime currentTime) {
        try {
            this.dialog.setCurrentTime(currentTime);
        } catch (NullPointerException npe) {
            // ignore, you may have closed the dialog
            AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
        }
    }



    /**
     * Relay the start time to the associated dialog
     *
     * @param startTime message Analysis start time
     */
    @Override
    public void onStartTime(HecTime startTime) {
        try {
            this.dialog.setStartTime(startTime);
        } catch (NullPointerException npe) {
            // ignore, you may have closed the dialog
            AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
        }
    }



    /**
     * Relay the end time to the associated dialog
     *
     * @param endTime message Analysis end time
     */
    @Override
    public void onEndTime(HecTime endTime) {
        try {
            this.dialog.setEndTime(endTime);
        } catch (NullPointerException npe) {
            // ignore, you may have closed the dialog
            AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
        }
    }



    /**
     * Relay the status line to the associated dialog
     *
     * @param status human friendly status message
     */
    @Override
    public void onNameChanged(String status) {
        try {
            this.dialog.setStatus(status);
        } catch (NullPointerException npe) {
            // ignore, you may have closed the dialog
            AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
        }
    }



    /**
     * Relay the detail line to the associated dialog
     *
     * @param message human friendly detail message
     */
    @Override
    public void onDescriptionChanged(String message) {
        try {
            this.dialog.setDetail(message);
        } catch (NullPointerException npe) {
            // ignore, you may have closed the dialog
            AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
        }
    }



    /**
     * Relay the step progress to the associated dialog
     *
     * @param percent progress within the current event
     */
    @Override
    public void onPercent(int percent) {
        try {
            this.dialog.setStepProgress(percent);
        } catch (NullPointerException npe) {
            // ignore, you may have closed the dialog
            AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
        }
    }

//--------------------------------------------------------------------------------
// Completion methods

    /**
     * Put the dialog in the failed state when the flag is false.
     *
     * @param errorOccurred when false, the dialog is marked as failed
     */
    @Override
    public void onComplete(boolean errorOccurred) {
        try {
            // The flag is read inverted: false marks the dialog failed, true leaves it unchanged.
            if (!errorOccurred) {
                dialog.onAnalysisFailed();
            }
        } catch (NullPointerException npe) {
            AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
        }
    }



    /**
     * Complete the Analysis in the dialog, marking it as failed
     * first when the flag is false.
     *
     * @param errorOccurred when false, the dialog is marked as failed
     */
    @Override
    public void onSecondComplete(boolean errorOccurred) {
        try {
            // Failure is queued before finish, so onAnalysisFinished sees failed and skips the
            // full bars and auto-close.
            if (!errorOccurred) {
                dialog.onAnalysisFailed();
            }

            // Always called, so the button becomes "close" whether or not the run failed.
            dialog.onAnalysisFinished();
        } catch (NullPointerException npe) {
            AnalysisProgressDialog.LOGGER.log(Level.WARNING, npe, npe::getMessage);
        }
    }

}
