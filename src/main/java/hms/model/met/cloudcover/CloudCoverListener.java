package hms.model.met.cloudcover;

import hms.model.met.MetComponent2;
import hms.model.met.MetListener;

/**
 * Listener on a layered cloud cover; told when a layer's cover or altitude gage changes. Does nothing by default.
 */
public class CloudCoverListener extends MetListener {

	public CloudCoverListener(MetComponent2 component) {
		super(component);
	}

	public void highCoverChanged(String name) {
	}

	public void middleCoverChanged(String name) {
	}

	public void lowCoverChanged(String name) {
	}

	public void highAltitudeChanged(String name) {
	}

	public void middleAltitudeChanged(String name) {
	}

	public void lowAltitudeChanged(String name) {
	}
}
