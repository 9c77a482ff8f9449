/*
 * Paired-data view whose overridden edits all make the owning MetSimPrecipMethod call
 * reinitialize. The new values passed in are not stored.
 */
package hms.model.met.gridded;

import hms.model.data.PairedDataView;
import hms.model.data.TimestampTracker;

class StormChangeListener extends PairedDataView {
	final MetSimPrecipMethod owner;

	StormChangeListener(MetSimPrecipMethod precipitation, TimestampTracker tracker) {
		super(tracker);
		this.owner = precipitation;
	}

	@Override
	public void clearAll() {
		owner.reinitialize();
	}

	@Override
	public void setDescription(String description) {
		owner.reinitialize();
	}

	@Override
	public void setUnits(String units) {
		owner.reinitialize();
	}

	@Override
	public void setNameAndDescription(String name, String description) {
		owner.reinitialize();
	}

	@Override
	public void setUnitSystem(int unitSystem) {
		owner.reinitialize();
	}
}
