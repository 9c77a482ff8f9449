package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.met.temperature.AirTemperatureMethod;

/**
 * Submission container for requesting an ET method.
 * 
 *
 */
public class HamonRequest {
	
	private TimeStep timeWindow;			///< The timestep of interest
	/**
	 * This sentinel marks "not set". The getter substitutes the default while it is held.
	 */
	private double value = -3.4028234663852886E38; ///< Coefficient value
	private AirTemperatureMethod source;	///< Source of temperature data
	
	protected TimeStep getTimeWindow() {
		return timeWindow;
	}
	protected void setTimeWindow(TimeStep timeWindow) {
		this.timeWindow = timeWindow;
	}
	protected AirTemperatureMethod getSource() {
		return source;
	}
	protected void setSource(AirTemperatureMethod source) {
		this.source = source;
	}
	
	/**
	 * Retrieves the value of the coefficient. If the value is still the
	 * initialized (i.e., undefined) value, the default value is returned.
	 * @return The Hamon coefficient. 
	 */
	public double getValue() {
		// Storing the sentinel itself via setValue makes the coefficient read as the default
		// again.
		if (value == -3.4028234663852886E38)
			return 0.1651;
		else
			return value;
	}
	/**
	 * Sets the coefficient value to use in the calculations. 
	 * @param value The Hamon coefficient. 
	 */
	public void setValue(double value) {
		this.value = value;
	}
}
