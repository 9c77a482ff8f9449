package hms.map;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes the map layers form when the project it belongs to is closed.
 */
class EngineHandler extends ProjectObserver {
    final BasinDataPanel owner;
    private BasinDataPanel panel;

    EngineHandler(BasinDataPanel o, BasinDataPanel panel, ProjectManager engine) {
        super(engine);
        owner = o;
        this.panel = panel;
    }

    @Override public void detach() {
        super.detach();
        this.panel = null;
    }

    @Override public void onProjectClosing(Project project) {
        // through the dialog manager, which holds the form, so the map frame closing with the project finds none to close again
        if (panel != null) Hms.hmsDialogManager().closeMapWindow();
    }
}
