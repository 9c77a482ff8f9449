/*
 * Mirrors a compute's save state settings in a states panel. The constructor registers the
 * listener with the settings, and each save state callback calls the panel's matching sync or
 * update method, while the ratio callbacks do nothing. detach unregisters once and drops the
 * panel; the owner field stays set.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.project.RatioType;
import hms.model.project.SaveStateRatioListener;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.SaveTiming;

/**
 * Keeps the states panel in step with the save state settings of its compute or forecast.
 */
class SaveStateListener implements SaveStateRatioListener {
    final ComputeStatesPanel owner;
    private ComputeStatesPanel panel;
    private SaveStateRatioSettings settings;

    public SaveStateListener(final ComputeStatesPanel owner, final ComputeStatesPanel panel,
            final SaveStateRatioSettings settings) {
        this.owner = owner;
        this.panel = panel;
        this.settings = settings;
        // Registered last, after both fields are set, so a change reported at once already finds
        // the panel.
        settings.addListener(this);
    }

    public void detach() {
        // Clearing the settings makes a second detach skip the removal.
        if (settings != null) {
            settings.removeListener(this);
            settings = null;
        }
        // Later callbacks find the panel null and end in the empty catches below.
        panel = null;
    }

    @Override
    public void beforeChange() {
    }

    // The panel shows no ratio settings.
    @Override
    public void ratioTypeChanged(RatioType type) {
    }

    @Override
    public void ratioChanged(ParameterValue ratio) {
    }

    @Override
    public void flowRatioChanged(boolean basinFlag, boolean sourceFlag) {
    }

    @Override
    public void saveStateTypeChanged(SaveTiming type) {
        try {
            // A new save timing resyncs the save choice first, then the timing.
            panel.syncSaveChoice(false);
            panel.syncSaveTiming(false);
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void saveStateTimeChanged(HecTime time) {
        try {
            // Only the date and time fields follow; the HecTime argument itself is not used here.
            panel.updateDateTimeFields();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void saveStateDescriptionChanged(String description) {
        try {
            panel.updateDescriptionField();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void saveStateNameChanged(String name) {
        try {
            panel.updateNameField();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void startStateNameChanged(String name) {
        try {
            // A new start state name only resyncs the start selection.
            panel.syncStartSelection(false);
        } catch (NullPointerException e) {
        }
    }
}
