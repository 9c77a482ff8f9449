package hms.model.met.windspeed;

import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;

/**
 * Wind speed data source from Interpolated grid data.
 *
 */
class InterpolatedGridWindController extends GridWindSource {
	/**
	 * Controller whose crop grid supplies the series in place of this controller's own.
	 */
	final InterpolatedWindSpeedController owner;

	public InterpolatedGridWindController(final InterpolatedWindSpeedController  owner, MetModel model) {
		super(model);
		this.owner = owner;
	}

	/**
	 * @return the owner's interpolated series.
	 */
	@Override
	TimeStamp getDataSet() {
		// Replaces the inherited series with the interpolated series of the owner.
		return this.owner.getSeries();
	}

}
