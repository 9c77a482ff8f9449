package hms.model.met.windspeed;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.InterpolatedGage;

/**
 * Array version of the gage-controlled wind speed controller
 */
class ArrayWindSeries extends GageWindSpeedController {

	// Container for the wind speed values
	final doubleArrayContainer values = new doubleArrayContainer();
	
	public ArrayWindSeries(MetComponent owner, int order) {
		super(owner, order);
	}

	public ArrayWindSeries(ArrayWindSeries src, MetComponent owner) {
		super(src, owner);
	}

	/**
	 * Set up the list with a wind speed interpolated gage
	 * @param newGage textual identifier
	 */
	@Override
	GageTimeSeriesSource findGage(String newGage) {
		// The gage reads the same values container that InterpolatedWindSeries.setValue writes to;
		// the name argument is not used.
		return new InterpolatedGage(this.values, GageType.WINDSPEED, this.getWindSpeedSeries());
	}

}
