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
	final AirTemperatureMethod owner;

	/**
	 * Create listener.
	 *
	 * @param owner the parent controlling method
	 * @param data  the parent data
	 */
	TemperatureStoreListener(AirTemperatureMethod owner, TimestampTracker data) {
		super(data);
		this.owner = owner;
	}

	@Override
	public void clearAll() {
		this.owner.invalidateData();
	}

	@Override
	public void setDescription(String descr) {
		this.owner.invalidateData();
	}

	@Override
	public void setUnits(String units) {
		this.owner.invalidateData();
	}

	@Override
	public void setNameAndDescription(String name, String descr) {
		this.owner.invalidateData();
	}

	@Override
	public void setUnitSystem(int units) {
		this.owner.invalidateData();
	}
}
