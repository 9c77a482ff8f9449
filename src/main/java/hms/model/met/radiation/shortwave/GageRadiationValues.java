/*
 * Supplies gage radiation from values held in memory rather than from a record found by path.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.InterpolatedGage;

class GageRadiationValues extends GageShortwaveRadiation {
	/**
	 * Filled and truncated through InterpolatedShortwaveElement.setValue and clearAt.
	 */
	final doubleArrayContainer values = new doubleArrayContainer();
	public GageRadiationValues(MetComponent node, int index) {
		super(node, index);
	}
	public GageRadiationValues(GageRadiationValues wds, MetComponent node) {
		super(wds, node);
	}
	/**
	 * Ignores the path and wraps the in-memory values together with this method's shortwave
	 * series.
	 */
	@Override
	GageTimeSeriesSource findGageRecord(String path) {
		return new InterpolatedGage(values,GageType.RADIATION,getShortwaveSeries());
	}
}
