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
		highPercentGageChanged(name);
	}

	public void middleCoverChanged(String name) {
		midPercentGageChanged(name);
	}

	public void lowCoverChanged(String name) {
		lowPercentGageChanged(name);
	}

	public void highAltitudeChanged(String name) {
		highAltGageChanged(name);
	}

	public void middleAltitudeChanged(String name) {
		midAltGageChanged(name);
	}

	public void lowAltitudeChanged(String name) {
		lowAltGageChanged(name);
	}

	// The gage panels' names for the same events; the events above pass on to them.

	public void highPercentGageChanged(String name) {
	}

	public void midPercentGageChanged(String name) {
	}

	public void lowPercentGageChanged(String name) {
	}

	public void highAltGageChanged(String name) {
	}

	public void midAltGageChanged(String name) {
	}

	public void lowAltGageChanged(String name) {
	}
}
