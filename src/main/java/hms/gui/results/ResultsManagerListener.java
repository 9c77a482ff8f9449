package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
     * Listens for closes/opens of projects from the {@link ProjectManager}.
     */
    class ResultsManagerListener extends ProjectObserver {
        
        /* Owner */
        private BaseObjFunGraphPanel owner;
        
        /**
         * Constructor.
         * @param manager The {@link ProjectManager} to listen to.
         * @param owner The {@link BaseObjFunGraphPanel} that owns this listener.
         */
        public ResultsManagerListener(ProjectManager manager, BaseObjFunGraphPanel owner) {
            super(manager);
            this.owner = owner;
        }
        
        @Override
        public void detach() {
            super.detach();
            // Releases the panel; a load event arriving after detach would dereference null.
            owner = null;
        }

        @Override
        public void onProjectClosing(Project project) {
            // Any project load closes the window, whichever project it is; the argument is not
            // inspected.
            owner.closeWindow();
        }

    }
