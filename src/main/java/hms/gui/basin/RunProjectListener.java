/*
 * Observes the project manager and disposes the RunPanel2 whenever any project is closing, which
 * detaches the panel's listeners. A NullPointerException raised while disposing is logged as a
 * warning instead of being thrown.
 */
package hms.gui.basin;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

class RunProjectListener extends ProjectObserver {
    final RunPanel2 owner;

    RunProjectListener(RunPanel2 panel, ProjectManager manager) {
        super(manager);
        owner = panel;
    }

    @Override
    public void onProjectClosing(Project loaded) {
        try {
            owner.dispose();
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }

    }
}
