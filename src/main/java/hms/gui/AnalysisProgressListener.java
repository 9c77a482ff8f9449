/*
 * Adapts progress-monitor callbacks to the progress dialog. Overall percent drives the main bar,
 * the second percent drives the lower bar, name and description fill the two status lines, and the
 * three times fill the time labels. A failed first completion only marks the dialog failed; the
 * second completion ends it through finishAnalysis. Each call logs a NullPointerException as a
 * warning instead of passing it to the caller.
 */
package hms.gui;

import hec.heclib.util.HecTime;

import hms.model.project.AnalysisObserverBase;
import hms.model.project.AnalysisRunner;

import java.util.logging.Level;

class AnalysisProgressListener extends AnalysisObserverBase {

    final AnalysisProgressDialog2 dialog;

    /**
     * super(progressMonitor) binds this listener to the runner; the dialog detaches it again in
     * releaseObservers.
     */
    AnalysisProgressListener(AnalysisProgressDialog2 dialog, AnalysisRunner progressMonitor) {
        super(progressMonitor);
        this.dialog = dialog;
    }

    @Override
    public void onPercent(int percent) {
        try {
            dialog.setProgress(percent);
        } catch (NullPointerException ex) {
            AnalysisProgressDialog2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onCurrentTime(HecTime time) {
        try {
            dialog.setCurrentTime(time);
        } catch (NullPointerException ex) {
            AnalysisProgressDialog2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onStartTime(HecTime initialTime) {
        try {
            dialog.setStartTime(initialTime);
        } catch (NullPointerException ex) {
            AnalysisProgressDialog2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onEndTime(HecTime finalTime) {
        try {
            dialog.setEndTime(finalTime);
        } catch (NullPointerException ex) {
            AnalysisProgressDialog2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onNameChanged(String name) {
        try {
            dialog.setStatus(name);
        } catch (NullPointerException ex) {
            AnalysisProgressDialog2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onDescriptionChanged(String description) {
        try {
            dialog.setSubStatus(description);
        } catch (NullPointerException ex) {
            AnalysisProgressDialog2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onSecondPercent(int percent) {
        try {
            dialog.setSubProgress(percent);
        } catch (NullPointerException ex) {
            AnalysisProgressDialog2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * A successful first completion changes nothing; the dialog is finished only by
     * onSecondComplete.
     */
    @Override
    public void onComplete(boolean successful) {
        try {
            if (!successful) {
                dialog.showFailure();
            }
        } catch (NullPointerException ex) {
            AnalysisProgressDialog2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onSecondComplete(boolean successful) {
        // For a failed run showFailure is queued before finishAnalysis, so finishAnalysis sees
        // failed already set and keeps the dialog open.
        try {
            if (!successful) {
                dialog.showFailure();
            }
            dialog.finishAnalysis();

        } catch (NullPointerException ex) {
            AnalysisProgressDialog2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
