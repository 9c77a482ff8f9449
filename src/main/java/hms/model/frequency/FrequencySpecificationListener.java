package hms.model.frequency;

import hec.heclib.util.HecTime;

import hms.model.project.ComputeListener;
import hms.model.project.OutputControlMode;

import java.util.TimeZone;

/** The FrequencySpecificationListener has all the basic methods for tracking changes to a frequency specification object. Each method
 * can be overridden if there is additional behavior to handle a change to a particular field, otherwise no action is taken. */
public class FrequencySpecificationListener extends ComputeListener {
    /**
     * Observes one analysis. Every callback below defaults to no action, so subclasses override
     * only the changes they care about.
     */
    public FrequencySpecificationListener(FrequencyAnalysis spec) {
        super(spec);
    }

    /** Detach from the model that the listener observes changes to. */
    @Override
    public void detach() {
        // Adds nothing to the inherited detach. An override should still call super so the
        // listener stops observing the analysis.
        super.detach();
    }

    /** @param file new DSS filename for results. */
    public void onFilenameChanged(String file) {}

    /** @param dssPathnameString new DSS pathname of input time series. */
    public void onPathChanged(String dssPathnameString) {}

    /** @param startTime new start time for frequency analysis */
    public void onStartTimeChanged(HecTime startTime) {}

    /** @param endTime new end time for frequency analysis */
    public void onEndTimeChanged(HecTime endTime) {}

    /** @param timeInterval new time interval for frequency analysis */
    public void onIntervalChanged(int timeInterval) {}

    /** @param timeZone new time zone */
    public void onTimeZoneChanged(TimeZone timeZone) {}

    /** @param point frequency analysis point that was removed */
    public void onPartRemoved(AnalysisPoint point) {}

    /** @param point frequency analysis point that was added */
    public void onPartAdded(AnalysisPoint point) {}

    /** @param point frequency analysis point that was updated */
    public void onPartChanged(AnalysisPoint point) {}

    /** @param name new description. */
    public void onDescriptionChanged(String name) {}

    /** @param count new count. */
    public void onCountChanged(int count) {}

    /** @param table an option has been modified */
    public void onOptionChanged(BasinComputation table) {}

    /** @param table an option's inclusion has been changed
     * @param active indicates if the table is active or inactive */
    public void onOptionToggled(BasinComputation table, boolean active) {}

    /** @param mode new output control mode. */
    public void onSettingChanged(OutputControlMode mode) {}

    /** @param oldName name before the rename
     * @param newName name after the rename */
    public void onNameChanged(String oldName, String newName) {}

    /** The analysis reports a rename as (old name, new name); it is handed on to onNameChanged. */
    @Override
    public void onNamePairChanged(String oldName, String newName) {
        onNameChanged(oldName, newName);
    }
}
