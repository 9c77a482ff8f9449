package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.AlternateModelListener;
import hms.model.basin.snow.AlternateModelOwner;

/**
 * Reloads the matching field of the panel when a parameter of the model changes.
 */
class TempIndexListener2 extends AlternateModelListener {
    final TempIndexPanel owner;

    TempIndexListener2(TempIndexPanel owner, AlternateModelOwner model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onPercentChanged(ParameterValue value) {
        owner.loadPercent();
    }

    @Override
    public void onElevationChanged(ParameterValue value) {
        owner.loadElev();
    }

    @Override
    public void onBandPrecipChanged(ParameterValue value) {
        owner.loadBandPrecip();
    }

    @Override
    public void onSweChanged(ParameterValue value) {
        owner.loadSwe();
    }

    @Override
    public void onCcChanged(ParameterValue value) {
        owner.loadCc();
    }

    @Override
    public void onLwChanged(ParameterValue value) {
        owner.loadLw();
    }

    @Override
    public void onCcAtiChanged(ParameterValue value) {
        owner.loadCcAti();
    }

    @Override
    public void onMeltChanged(ParameterValue value) {
        owner.loadMelt();
    }
}
