package hms.model.basin.surface;

import hms.ParameterValue;

import java.time.LocalDateTime;

/**
 * Base listener with empty handlers; a subclass overrides only the changes it cares about.
 */
public class InfiltrationListener extends RegisteredElement {

	public InfiltrationListener(PakLeeInfiltration owner) {
		super(owner);
	}
	
	public void onInitialRateChanged(ParameterValue value) { // default: no code
	}
	
	public void onMaximumRateChanged(ParameterValue value) { // default: no code
	}
	
	public void onPercentBurnChanged(ParameterValue value) { // default: no code
	}
	
	public void onRainIntensityThresholdChanged(ParameterValue value) { // default: no code
	}
	
	public void onBurnDateChanged(LocalDateTime value) { // default: no code
	}
	
	public void onDryDurationChanged(ParameterValue value) { // default: no code
	}
	
	public void onInitialNumberEventsChanged(ParameterValue value) { // default: no code
	}

}
