package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ParameterValue;

/**
 * Hears the ratio and save-state settings of a run and marks the run modified when they change,
 * so that its results are no longer taken as up to date. release() stops the listening.
 */
public class ProjectRunner implements SaveStateRatioListener {

    private final RunProject run;
    private SaveStateRatioSettings settings;

    public ProjectRunner(RunProject run, SaveStateRatioSettings settings) {
        this.run = run;
        this.settings = settings;
        if (settings != null) {
            settings.addListener(this);
        }
    }

    public void release() {
        if (settings != null) {
            settings.removeListener(this);
            settings = null;
        }
    }

    private void changed() {
        run.setModifiedNow();
    }

    @Override
    public void beforeChange() {
    }

    @Override
    public void ratioTypeChanged(RatioType type) {
        changed();
    }

    @Override
    public void settingsModified() {
        changed();
    }

    @Override
    public void ratioChanged(ParameterValue ratio) {
        changed();
    }

    @Override
    public void flowRatioChanged(boolean basinFlag, boolean sourceFlag) {
        changed();
    }

    @Override
    public void saveStateTypeChanged(SaveTiming type) {
        changed();
    }

    @Override
    public void saveStateTimeChanged(HecTime time) {
        changed();
    }

    @Override
    public void saveStateDescriptionChanged(String description) {
        changed();
    }

    @Override
    public void saveStateNameChanged(String name) {
        changed();
    }

    @Override
    public void startStateNameChanged(String name) {
        changed();
    }
}
