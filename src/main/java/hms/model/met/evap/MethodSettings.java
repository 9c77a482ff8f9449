package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.met.gage.ElementBase;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.windspeed.AbstractWindSpeedController;

/**
 * This helper class holds the settings of an ET computation.
 *
 */
public class MethodSettings {
	private TimeStep timeWindow; ///< The usual time window of the computation.
	/**
	 * Same "not set" sentinel as HamonRequest, but the default returned here is 0.23.
	 */
	private double value = -3.4028234663852886E38; ///< The value of some coefficient, if it is user-specified.
	private AirTemperatureMethod source; ///< The source of temperature data for the computation, if needed.
	private ElementBase radiation; ///< The source of solar radiation data for the computation, if needed.
	private AbstractWindSpeedController wind; ///< The source of wind velocity data for the computation, if needed.
	
	TimeStep getTimeWindow() {
		return timeWindow;
	}
	void setTimeWindow(TimeStep timeWindow) {
		this.timeWindow = timeWindow;
	}	
	public double getValue() {
		// Passing the sentinel to setValue restores the default.
		if (value == -3.4028234663852886E38)
			return 0.23;
		else
			return value;
	}
	protected void setValue(double value) {
		this.value = value;
	}
	protected AirTemperatureMethod getSource() {
		return source;
	}
	protected void setSource(AirTemperatureMethod source) {
		this.source = source;
	}
	protected ElementBase getRadiation() {
		return radiation;
	}
	protected void setRadiation(ElementBase radiation) {
		this.radiation = radiation;
	}
	/** The dew point / humidity source; the station reads it back through getRadiation. */
	protected void setHumidity(ElementBase humidity) {
		setRadiation(humidity);
	}
	protected AbstractWindSpeedController getWind() {
		return wind;
	}
	protected void setWind(AbstractWindSpeedController wind) {
		this.wind = wind;
	}
}
