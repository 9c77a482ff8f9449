package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

/**
 * A listener to handle `Project` events for a
 * {@link FrequencyAnalysisDialog}.
 */

class ProjectListener2 extends ProjectObserver {
    protected FrequencyAnalysisDialog owner;

    /**
     * Constructor for ProjectListener2 instances. Stores a reference to the
     * {@link FrequencyAnalysisDialog} parameter, which allows the handlers of
     * project events to access the dialog.
     * 
     * @param owner The {@link FrequencyAnalysisDialog} creating this listener.
     * @param observable The {@link ProjectManager} object that will be
     * observed.
     */
    public ProjectListener2(FrequencyAnalysisDialog owner,
            ProjectManager observable) {
        // Registers with the observed ProjectManager through the superclass; detach undoes that.
        super(observable);
        this.owner = owner;
    }

    /**
     * Detaches this listener and sets the `owner` field to `null`, so that
     * the dialog can be removed from memory.
     */
    @Override
    public void detach() {
        super.detach();
        // Dropping the owner lets the dialog be garbage-collected after it is closed.
        owner = null;
    }

    /**
     * Closes the owning dialog.
     * 
     * @param project The project of the event.
     */
    @Override
    public void onProjectClosing(Project project) {
        try {
            // Any project load closes the dialog, whichever project was loaded. After detach the
            // owner is null, and the resulting NullPointerException is logged.
            owner.closeWindow();
        } catch (NullPointerException npe) {
            FrequencyAnalysisDialog.logger.log(Level.SEVERE, npe, npe::getMessage);
        }
    }
}
