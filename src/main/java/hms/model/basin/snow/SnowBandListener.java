package hms.model.basin.snow;

import hms.ParameterValue;

public class SnowBandListener {

    private BasinSettings settings;
	
	public SnowBandListener(BasinSettings settings) {
	    this.settings = settings;
		// Registers with the settings at construction; release undoes this.
		this.settings.addListener(this);
	}
	
	public void release() {
		// A second release finds settings already null. The caught NullPointerException makes
		// repeat calls do nothing.
		try {
		    this.settings.removeListener(this);
		    this.settings = null;
		} catch(NullPointerException e) {
		}
	}

	public void onValueChanged(ParameterValue pv) {
		// Default implementation does nothing.
	}
	
	public void onInitialized(ParameterValue pv) {
		// Default implementation does nothing.
	}
	
	public void onCleared(ParameterValue pv) {
		// Default implementation does nothing.
	}

	public void elevationChanged(ParameterValue pv) {
		// Default implementation does nothing.
	}

	public void indexPrecipChanged(ParameterValue pv) {
		// Default implementation does nothing.
	}

	public void percentChanged(ParameterValue pv) {
		// Default implementation does nothing.
	}
}
