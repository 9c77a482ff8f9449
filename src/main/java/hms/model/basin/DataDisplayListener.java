/*
 * Gets add and remove notices from a DataDisplayManager and joins it on construction; detach
 * leaves once, since the nulled manager makes repeat calls do nothing.
 */
package hms.model.basin;

import hms.gui.results.DataDisplayInfo;

public class DataDisplayListener {

	private DataDisplayManager manager;

	public DataDisplayListener(DataDisplayManager manager) {
		this.manager = manager;
		this.manager.addListener(this);
	}

	public void detach() {
		if (manager != null) {
			manager.removeListener(this);
			manager = null;
		}
	}

	public void onAdded(DataDisplayInfo info) {

	}

	public void onRemoved(DataDisplayInfo info) {

	}
}
