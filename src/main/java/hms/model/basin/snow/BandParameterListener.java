/*
 * Gives a listener a do-nothing handler for each band met parameter.
 * EnergyBudgetElevationBand.fireChange calls the handler that matches the changed parameter, so a
 * listener only has to override the handlers it needs.
 */
package hms.model.basin.snow;

import hms.ParameterValue;

public class BandParameterListener extends SnowBandListener {
	
	public BandParameterListener(BasinSettings subject){
		super(subject);
	}
	
	public void onAlbedo(ParameterValue p) {
		return;
	}
	
	public void onLiquidWater(ParameterValue p) {
		return;
	}
	
	public void onSnowDepth(ParameterValue p) {
		return;
	}
	
	public void onPackTemperature(ParameterValue p) {
		return;
	}
	
	public void onSurfaceTemperature(ParameterValue p) {
		return;
	}
	
	public void onSwe(ParameterValue p) {
		return;
	}
	
	public void onPackEnergy(ParameterValue p) {
		return;
	}
	
	public void onSlope(ParameterValue p) {
		return;
	}
	
	public void onAspect(ParameterValue p) {
		return;
	}
	
}
