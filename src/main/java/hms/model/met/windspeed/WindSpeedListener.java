package hms.model.met.windspeed;

import hms.model.met.MetComponent2;
import hms.model.met.MetListener;

/**
 * Listener on a gage wind-speed method; told when its gage name changes. Does nothing by default.
 */
public class WindSpeedListener extends MetListener {

	public WindSpeedListener(MetComponent2 component) {
		super(component);
	}

	public void gageNameChanged(String name) {
	}
}
