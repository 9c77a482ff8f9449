package hms.gui.basin;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinModel3;
import hms.model.met.MetProxy;

/**
 * Rebuilds the basin and meteorologic model choices of the frequency ordinate panel when the
 * project's models change. The refreshes skip a disposed panel.
 */
class FrequencyOrdinateBinder extends ProjectListenerAdapter {
    private final FrequencyOrdinatePanel panel;

    FrequencyOrdinateBinder(Project project, FrequencyOrdinatePanel panel) {
        super(project);
        this.panel = panel;
    }

    @Override
    public void onBasinChanged(BasinModel3 source) {
        panel.refreshBasinChoices();
    }

    @Override
    public void onMetChanged(MetProxy source) {
        panel.refreshMetChoices();
    }
}
