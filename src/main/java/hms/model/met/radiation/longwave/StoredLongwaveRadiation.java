package hms.model.met.radiation.longwave;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.InterpolatedGage;

/**
 * This method represents a longwave radiation method that stores a series of
 * values rather than reading them from a DSS record. The data are obtained from
 * the interpolation process.
 */
class StoredLongwaveRadiation extends LongwaveGage {
	/**
	 * Filled by InterpolatedLongwaveRadiation.setValue and trimmed by clearAt.
	 */
	final doubleArrayContainer values = new doubleArrayContainer();

	StoredLongwaveRadiation(MetComponent _model, int _timeStep) {
		super(_model, _timeStep);
	}

	StoredLongwaveRadiation(StoredLongwaveRadiation _that, MetComponent _owner) {
		super(_that, _owner);
	}

	/**
	 * The pathname is ignored. The source always reads the values held here, paired with this
	 * method's data series.
	 */
	@Override GageTimeSeriesSource findRecord(String _pathname) {
		return new InterpolatedGage(this.values, GageType.RADIATION, this.getDataSeries());
	}
}
