package hms.gui.results.animation;

import hms.model.project.RunManager;
import hms.model.project.RunObserver;
import hms.model.project.RunProject;

/**
 * Keeps the toolbar's result list in step with the project's simulation runs; a removed or
 * recomputed run also drops the animation layers that show it.
 */
class RunHandler extends RunObserver {
    final AnimationToolbar panel;

    RunHandler(AnimationToolbar panel, RunManager manager) {
        super(manager);
        this.panel = panel;
    }

    void dispose() {
        detach();
    }

    @Override
    public void runAdded(RunProject added) {
        panel.refreshLater();
    }

    @Override
    public void runRenamed(RunProject renamed, String newName) {
        panel.refreshLater();
    }

    @Override
    public void runRemoved(RunProject removed) {
        panel.onSpecificationChanged(removed);
        panel.refreshLater();
    }

    @Override
    public void runDeleted(String name) {
        panel.refreshLater();
    }

    public void runComputed(RunProject run, boolean status) {
        panel.onSpecificationChanged(run);
        panel.refreshLater();
    }
}
