/*
 * Listens for changes to an energy-budget band and forwards each callback to the update method for
 * the same parameter on its editor. The ParameterValue passed in is ignored, and each update reads
 * the current value from the band again.
 */
package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.BandParameterListener;
import hms.model.basin.snow.BasinSettings;

class EnergyBudgetListener extends BandParameterListener {
	/**
	 * The editor whose rows are refreshed. It is set once and never replaced.
	 */
	final EnergyBudgetComponents owner;

	EnergyBudgetListener(EnergyBudgetComponents owner, BasinSettings budgetProcess) {
		// The band is passed up to the parent listener type.
		super(budgetProcess);
		this.owner = owner;
	}

	@Override
	public void percentChanged(ParameterValue p) {
		this.owner.updateBandPercent();
	}

	@Override
	public void elevationChanged(ParameterValue p) {
		this.owner.updateBandElevation();
	}

	@Override
	public void onSlope(ParameterValue p) {
		this.owner.updateBandSlope();
	}

	@Override
	public void onAspect(ParameterValue p) {
		this.owner.updateBandAspect();
	}

	@Override
	public void indexPrecipChanged(ParameterValue p) {
		this.owner.updateBandPrecipIndex();
	}

	@Override
	public void onSwe(ParameterValue p) {
		this.owner.updateSwe();
	}

	@Override
	public void onSnowDepth(ParameterValue p) {
		this.owner.updateDepth();
	}

	@Override
	public void onSurfaceTemperature(ParameterValue p) {
		this.owner.updateSurfaceTemperature();
	}

	@Override
	public void onPackTemperature(ParameterValue p) {
		this.owner.updatePackTemperature();
	}

	@Override
	public void onAlbedo(ParameterValue p) {
		this.owner.updateAlbedo();
	}

	@Override
	public void onLiquidWater(ParameterValue p) {
		this.owner.updateLiquid();
	}
}
