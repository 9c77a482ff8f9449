package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ParameterValue;

/**
 * Hears changes to a run's ratio and save-state settings.
 */
public interface SaveStateRatioListener {

    void beforeChange();

    void ratioTypeChanged(RatioType type);

    void ratioChanged(ParameterValue ratio);

    void flowRatioChanged(boolean basinFlag, boolean sourceFlag);

    void saveStateTypeChanged(SaveTiming type);

    void saveStateTimeChanged(HecTime time);

    void saveStateDescriptionChanged(String description);

    void saveStateNameChanged(String name);

    void startStateNameChanged(String name);

    /** An editor changed other run output settings held here; the owner is to be marked modified. */
    default void settingsModified() {
    }
}
