package hms.gui.basin;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinModel3;
import hms.model.met.MetProxy;
import hms.model.project.Control;

/**
 * Rebuilds the basin, meteorologic model and control choices of the run panel when the
 * project's components change.
 */
class ProjectSync extends ProjectListenerAdapter {
    final RunPanel owner;
    private RunPanel panel;

    ProjectSync(RunPanel owner, Project project, RunPanel panel) {
        super(project);
        this.owner = owner;
        this.panel = panel;
    }

    public void release() {
        detach();
        panel = null;
    }

    @Override
    public void onBasinChanged(BasinModel3 source) {
        try {
            panel.refreshLists();
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void onMetChanged(MetProxy source) {
        try {
            panel.refreshOutputs();
        } catch (NullPointerException e) {
        }
    }

    /** A basin model renamed: the list takes the new name and the run's basin (already renamed) is selected again. */
    @Override
    public void onCreated(String oldName, String newName) {
        onBasinChanged(null);
        try {
            panel.loadBasin(false);
        } catch (NullPointerException e) {
        }
    }

    /** A met model renamed: the list takes the new name and the run's met (already renamed) is selected again. */
    @Override
    public void onAttributeChanged(String oldName, String newName) {
        onMetChanged(null);
        try {
            panel.loadMet(false);
        } catch (NullPointerException e) {
        }
    }

    /** A basin model deleted: the list drops it and the run's basin is selected again. */
    @Override
    public void onSelected(String name) {
        onCreated(name, null);
    }

    /** A met model deleted: the list drops it and the run's met is selected again. */
    @Override
    public void onFileRemoved(String name) {
        onAttributeChanged(name, null);
    }

    @Override
    public void onItemAdded(Control source) {
        controlsChanged();
    }

    @Override
    public void onItemRemoved(Control source) {
        controlsChanged();
    }

    /** A control renamed: the list takes the new name and the run's control (already renamed) is selected again. */
    @Override
    public void onPairChanged(String oldName, String newName) {
        controlsChanged();
        try {
            panel.loadControl(false);
        } catch (NullPointerException e) {
        }
    }

    /** A control deleted: the list drops it and the run's control is selected again. */
    @Override
    public void onNoteChanged(String name) {
        onPairChanged(name, null);
    }

    private void controlsChanged() {
        try {
            panel.refreshSpatialResults();
        } catch (NullPointerException e) {
        }
    }
}
