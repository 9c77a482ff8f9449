package hms.model.basin.flowmethod;

import hms.ParameterValue;

/**
 * Base listener for annual-load changes. Override either callback, since both do nothing by
 * default.
 */
public class SedimentLoadListener extends MethodRegistration {

	public SedimentLoadListener(AnnualSedimentLoadMethod observer) {
		super(observer);
	}
	
	/** 
	 * called when the annual load has been set.
	 * @see hms.ParameterValue
	 * @param value - the new load
	 */
	public void onLoadChanged(final ParameterValue value) {}

	/** 
	 * called when the sediment concentration exponent has been set.
	 * @see hms.ParameterValue
	 * @param value - the new exponent
	 */
	public void onExponentChanged(final ParameterValue value) {}
}
