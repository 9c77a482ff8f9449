/*
 * Paired-data view over a storm record that also keeps its owning selection, cleared on detach.
 */
package hms.model.met.gridded;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

class StormData extends PairedDataView {
	StormSelection owner;

	public StormData(StormSelection owner, DataObserver record) {
		super(record);
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
		this.owner = null;
	}
}
