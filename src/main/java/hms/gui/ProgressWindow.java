package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import javax.swing.SwingUtilities;

/**
 * Watches the engine on behalf of the dialog manager: when the project is closed, every window the
 * manager holds is closed on the event thread, since they all show parts of that project.
 */
class ProgressWindow extends ProjectObserver {

    final ResultWindowManager manager;

    ProgressWindow(ResultWindowManager manager, ProjectManager engine) {
        super(engine);
        this.manager = manager;
    }

    @Override
    public void onProjectRenaming(Project project) {
        SwingUtilities.invokeLater(manager::refreshAll);
    }
}
