package hms.model.met.evap;

import hms.ParameterValue;
import hms.model.met.MetComponent2;
import hms.model.met.MetListener;

/**
 * Listener on an albedo method; told when its reference albedo or a gage changes. Does nothing by default.
 */
public class MetAlbedoListener extends MetListener {

	public MetAlbedoListener(MetComponent2 component) {
		super(component);
	}

	public void onReferenceAlbedoChanged(ParameterValue value) {
	}

	public void onAirTemperatureGageChanged(String name) {
	}

	public void onDewPointGageChanged(String name) {
	}

	public void onHumidityGageChanged(String name) {
	}

	public void onWindSpeedGageChanged(String name) {
	}
}
