/*
 * Forwards the model's index-precip callback to its owner's refreshSubPrecipIndex, which then
 * reads the value from the model again and ignores the argument.
 */
package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.BandParameters;
import hms.model.basin.snow.BandedEnergyBudgetSnow;

class SubPrecipIndexListener extends BandParameters {
	final SubPrecipIndexComponents owner;

	SubPrecipIndexListener(SubPrecipIndexComponents owner, BandedEnergyBudgetSnow energyBudget) {
		super(energyBudget);
		this.owner = owner;
	}

	@Override
	public void setIndexPrecipData(ParameterValue p) {
		this.owner.refreshSubPrecipIndex();
	}
}
