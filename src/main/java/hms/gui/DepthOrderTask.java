package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Watches the project manager for the terrain reconditioner wizard: the wizard works on the open
 * project's basin, so it closes when that project is closed or another one loads. stop() ends
 * the watch.
 */
class DepthOrderTask extends ProjectObserver {

    private TerrainReconditionerWizard wizard;

    DepthOrderTask(TerrainReconditionerWizard wizard, ProjectManager manager) {
        super(manager);
        this.wizard = wizard;
    }

    void stop() {
        detach();
        wizard = null;
    }

    @Override
    public void onProjectRenaming(Project project) {
        closeWizard();
    }

    @Override
    public void onProjectClosing(Project project) {
        closeWizard();
    }

    private void closeWizard() {
        if (wizard != null) {
            wizard.closeWindow();
        }
    }
}
