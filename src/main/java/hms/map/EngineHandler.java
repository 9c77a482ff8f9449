package hms.map;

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

    @Override public void onProjectLoaded(Project project) {
        if (panel != null) panel.closeLater();
    }
}
