/*
 * Forwards the model's index-precip callback to its owner's updateTempIndex, which reads the
 * current value again and ignores the argument.
 */
package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.SnowBandParameter;

class TempIndexListener extends SnowBandParameter {
	final TempIndexComponents owner;

	TempIndexListener(TempIndexComponents owner, BandedTemperatureIndexSnow tempIndex) {
		super(tempIndex);
		this.owner = owner;
	}

	@Override
	public void setIndexPrecipData(ParameterValue p) {
		this.owner.updateTempIndex();
	}
}
