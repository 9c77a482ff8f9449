/*
 * Lets callers list, fetch, label and remove a snow model's elevation bands and read its index
 * precipitation.
 */
package hms.model.basin.snow;

import hms.ParameterValue;

import java.util.List;

public interface ElevationBandContainer {
	
	public List<BasinSettings> getBands();

	public String getLabel();

	public BasinSettings getBand(String name);

	public void removeBand(String name);

	public ParameterValue getIndexPrecipData();
	
}
