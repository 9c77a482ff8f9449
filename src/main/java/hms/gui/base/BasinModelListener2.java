/*
 * Forwards project events to a GridDataController's basin-name list until the project closes;
 * after that the listener reference is null, and each callback's NullPointerException is caught
 * and dropped.
 */
package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinModel3;

class BasinModelListener2 extends ProjectListenerAdapter {

	protected GridDataController listener;
	final GridDataController owner;

	public BasinModelListener2(GridDataController owner, GridDataController listener, Project project) {
		super(project);
		this.owner = owner;
		this.listener = listener;
	}


	@Override
	public void onProjectClosing() {
		super.onProjectClosing();
		// Cleared after the superclass handler runs, so later callbacks fall into the catch blocks
		// below instead of reaching the controller.
		listener = null;
	}


	@Override
	public void onBasinChanged(BasinModel3 basin) {
        try {
            // A null basin also ends in the caught NullPointerException.
            listener.addBasinName(basin.getNameSync());
        }
        catch (NullPointerException ex) {
            // listener already detached
        }
	}


	@Override
	public void onCreated(String className, String name) {
        try {
            // The entry keyed by className is removed before the new name is added, so the list
            // does not hold both.
            listener.removeBasinName(className);
            listener.addBasinName(name);
        }
        catch (NullPointerException ex) {
            // listener already detached
        }
    }


	@Override
	public void onSelected(String name) {
        try {
            listener.removeBasinName(name);
        }
        catch (NullPointerException ex) {
            // listener already detached
        }
    }
}
