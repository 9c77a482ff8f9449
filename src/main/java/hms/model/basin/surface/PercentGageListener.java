/*
 * Forwards any rename, file path change or reset of the watched percent gage entry to the owning
 * PercentInfiltration as one general change notification, so the owner never sees which event
 * happened.
 */
package hms.model.basin.surface;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class PercentGageListener extends DataEntryListener {

	final PercentInfiltration owner;

	public PercentGageListener(PercentInfiltration owner, DataEntry gage) {
		super(gage);
		this.owner = owner;
	}

	@Override
	public void onNameChanged2(String newName) {
		refresh();
	}

	@Override
	public void onFilePathChanged(String newPathName) {
		refresh();
	}

	@Override
	public void onReset() {
		refresh();
	}

	private void refresh() {
		owner.notifyChanged();
	}

}
