package hms.model.met.radiation.longwave;

import hms.ParameterValue;
import hms.model.met.MetComponent2;
import hms.model.met.MetListener;

/**
 * Listener on a Satterlund longwave method; told when a parameter or gage changes. Does nothing by default.
 */
public class SatterlundObserver extends MetListener {

	public SatterlundObserver(MetComponent2 component) {
		super(component);
	}

	public void setEmissivity(ParameterValue value) {
	}

	public void setTemperatureCoefficient(ParameterValue value) {
	}

	public void setDewPointGage(String name) {
	}

	public void setAirTemperatureGage(String name) {
	}

	public void setHumidityGage(String name) {
	}
}
