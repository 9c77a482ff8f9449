/*
 * Humidity gage whose values come from an in-memory container rather than a named gage. findGage
 * ignores its argument and wraps the container, typed HUMIDITY, together with this element's
 * humidity series.
 */
package hms.model.met.gage;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.InterpolatedGage;

class HumidityContainerMethod extends HumidityGage
{
	//-------------------
	// Member Variables
	//-------------------
	
	final doubleArrayContainer values = new doubleArrayContainer();
	
	// -------------------
	//  Constructors
	// -------------------
	
	public HumidityContainerMethod(MetComponent node, int index)
	{
		super(node, index);
	}
	
	/**
	 * The field initializer gives the copy its own new, empty container, so values are not carried
	 * over from copyee.
	 */
	public HumidityContainerMethod(HumidityContainerMethod copyee, MetComponent node)
	{
		super(copyee, node);
	}
	
	
	// -------------------
	//  Class Methods
	// -------------------
	
	@Override
	GageTimeSeriesSource findGage(String unused)
	{
		return new InterpolatedGage(values, GageType.HUMIDITY, getHumiditySeries());
	}
}
