package hms.model.met.temperature;

import hms.model.data.PairedDataView;
import hms.model.data.TimestampTracker;

/**
 * Any change to the stored data, its labels, units or unit system marks the owner's data as
 * changed.
 */
class TemperatureStoreListener extends PairedDataView {

	/**
	 * The parent controlling method for this listener.
	 */
	final TemperatureMethodBase owner;

	/**
	 * Create listener.
	 *
	 * @param owner the parent controlling method
	 * @param data  the parent data
	 */
	TemperatureStoreListener(TemperatureMethodBase owner, TimestampTracker data) {
		super(data);
		this.owner = owner;
	}

	@Override
	public void clearAll() {
		this.owner.markDataChanged();
	}

	@Override
	public void setDescription(String descr) {
		this.owner.markDataChanged();
	}

	@Override
	public void setUnits(String units) {
		this.owner.markDataChanged();
	}

	@Override
	public void setNameAndDescription(String name, String descr) {
		this.owner.markDataChanged();
	}

	@Override
	public void setUnitSystem(int units) {
		this.owner.markDataChanged();
	}
}
