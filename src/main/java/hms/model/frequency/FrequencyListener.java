package hms.model.frequency;

import hec.heclib.util.HecTime;

import hms.model.project.ComputeListener;
import hms.model.project.OutputControlMode;

import java.util.TimeZone;

/**
 * Listener for changes to a frequency analysis. Default (no function) implementations are
 * provided so that subclasses only override the methods they need.
 */
public class FrequencyListener extends ComputeListener {

    public FrequencyListener(FrequencyAnalysis analysis) {
        super(analysis);
    }

    /** @return the frequency analysis observed, or null once detached. */
    public FrequencyAnalysis getAnalysis() {
        return (FrequencyAnalysis) compute;
    }

    public void onScopeChanged(OutputControlMode mode) {}

    public void onBasinNameChanged(String basinModelName) {}

    public void onMetNameChanged(String metModelName) {}

    public void onStartTimeChanged(HecTime startTime) {}

    public void onEndTimeChanged(HecTime endTime) {}

    public void onIntervalChanged(int interval) {}

    public void onTimeZoneChanged(TimeZone timeZone) {}

    public void onDssFileChanged(String dssFile) {
        onOutput(dssFile);
    }

    public void onOrdinateCountChanged(int ordinateCount) {
        onNumOrdinates(ordinateCount);
    }

    // The hooks the analysis editors use: a rename (reported old name first), the output file and
    // the ordinate count arrive here; every one is empty by default.

    @Override
    public void onNamePairChanged(String oldName, String newName) {
        onResult(oldName, newName);
    }

    public void onResult(String oldName, String newName) {}

    public void onDescription(String description) {}

    public void onOutput(String outputFile) {}

    public void onNumOrdinates(int ordinateCount) {}

    /** Another form of detach. */
    public void release() {
        detach();
    }

    public void onElementRemoving(AnalysisPoint element) {}

    public void onElementRemoved(AnalysisPoint element) {}

    public void onElementAdded(AnalysisPoint element) {}

    public void onRunStarting(BasinComputation run) {}

    public void onRunFinished(BasinComputation run, boolean result) {}
}
