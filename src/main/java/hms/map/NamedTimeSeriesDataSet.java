/*
 * Wraps a time-series container as a plot data set whose y-axis label is the name given at
 * construction, keeping the creating menu as owner.
 */
package hms.map;

import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;

class NamedTimeSeriesDataSet extends TimeSeriesDataSet
{
	final String yAxisName;
	final SpatialResultsMenu owner;
	
	NamedTimeSeriesDataSet(SpatialResultsMenu spatialResultsMenu, TimeSeriesContainer container, String name)
	{
		super(container);
		owner = spatialResultsMenu;
		this.yAxisName = name;
	}
	
	@Override
	public String getYAxisName()
	{
		return yAxisName;
	}
	
}
