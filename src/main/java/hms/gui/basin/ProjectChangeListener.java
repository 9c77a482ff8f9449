package hms.gui.basin;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

/* Listen for changes to the current project. */
class ProjectChangeListener extends ProjectObserver {

    /** Owning panel. */
    final ComputeStatesPanel owner;

    /** 
        Constructor.
        @param projectManager Need the ProjectManager so that you can add this as a listener.
        @param owner The owning panel that should receive callbacks.
    */
    ProjectChangeListener(ComputeStatesPanel owner,
                          ProjectManager projectManager) {
        // Registration with the manager happens in the superclass constructor.
        super(projectManager);
        this.owner = owner;
    }

    /**
       Release the owning panel.
       @param p the new project that was opened
    */
    @Override
        public void onProjectClosing(Project p) {
        try {
            // Release errors are logged as warnings so that the project load goes on.
            owner.dispose();
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING,
                                            npe,npe::getMessage);
        }
    }
}
