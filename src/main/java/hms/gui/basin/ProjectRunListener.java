/*
 * Relays renames of the observed RunProject to a RunEditable by passing the new name to
 * setRunName. After detach() clears the target, a rename raises a NullPointerException that is
 * caught, so the rename is dropped.
 */
package hms.gui.basin;

import hms.model.project.RunObserver;
import hms.model.project.RunProject;

public class ProjectRunListener extends RunObserver {

    private RunEditable listener;

    public ProjectRunListener(RunProject runProject, RunEditable editable) {
        super(runProject);
        listener = editable;
    }

    @Override
    public void detach() {
        super.detach();
        listener = null;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {

        try {
            listener.setRunName(newName);
        } catch (NullPointerException ignored) {
        }

    }
}
