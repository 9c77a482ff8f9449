/*
 * Ties a TempIndexPanel to its band model. The model is handed to the ElevationBandObserver base,
 * and each of the eight callbacks maps one-to-one onto a load method of the owner.
 */
package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.ElevationBandObserver;
import hms.model.basin.snow.AlternateModelOwner;

/**
 * Reloads the matching field of the panel when a parameter of the model changes.
 */
class TempIndexListener2 extends ElevationBandObserver {
    final TempIndexPanel owner;

    TempIndexListener2(TempIndexPanel owner, AlternateModelOwner model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void percentChanged(ParameterValue value) {
        owner.loadPercent();
    }

    @Override
    public void elevationChanged(ParameterValue value) {
        owner.loadElev();
    }

    @Override
    public void indexPrecipChanged(ParameterValue value) {
        owner.loadBandPrecip();
    }

    @Override
    public void onSweChanged(ParameterValue value) {
        owner.loadSwe();
    }

    @Override
    public void onInitialColdContentChanged(ParameterValue value) {
        owner.loadCc();
    }

    @Override
    public void onLiquidWaterContentChanged(ParameterValue value) {
        owner.loadLw();
    }

    @Override
    public void onColdContentAtiChanged(ParameterValue value) {
        owner.loadCcAti();
    }

    @Override
    public void onMeltRateAtiChanged(ParameterValue value) {
        owner.loadMelt();
    }
}
