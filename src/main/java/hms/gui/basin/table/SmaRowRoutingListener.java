/*
 * Keeps an SmaRow in step with its soil moisture account. Each of the fourteen callbacks turns the
 * value it receives into text and passes it to one row setter, which fires that field's property
 * change. The row creates this listener in its constructor and detaches it in refresh.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.loss.BasinOutputListener;
import hms.model.basin.loss.SoilMoistureAccount;

class SmaRowRoutingListener extends BasinOutputListener {
    final SmaRow row;

    SmaRowRoutingListener(SmaRow row, SoilMoistureAccount routing) {
        super(routing);
        this.row = row;
    }

    /**
     * Soil fields come in through the first five callbacks: initial storage, maximum storage,
     * tension storage, infiltration and percolation.
     */
    @Override
    public void onInitialize(ParameterValue initialStorage) {
        row.setSoilInitialStorage(initialStorage.toString());
    }

    @Override
    public void onStartRun(ParameterValue maxStorage) {
        row.setSoilMaxStorage(maxStorage.toString());
    }

    @Override
    public void onEndRun(ParameterValue tensionCapacity) {
        row.setSoilTensionStorage(tensionCapacity.toString());
    }

    @Override
    public void onStepStart(ParameterValue infiltrationRate) {
        row.setSoilMaxInfiltration(infiltrationRate.toString());
    }

    @Override
    public void onStepEnd(ParameterValue percolation) {
        row.setSoilMaxPercolation(percolation.toString());
    }

    /**
     * The next four feed the first groundwater reservoir: initial storage, maximum storage,
     * percolation and coefficient.
     */
    @Override
    public void onRollback(ParameterValue initialStorage) {
        row.setGw1InitialStorage(initialStorage.toString());
    }

    @Override
    public void onCommit(ParameterValue storageCapacity) {
        row.setGw1MaxStorage(storageCapacity.toString());
    }

    @Override
    public void onFlush(ParameterValue rate) {
        row.setGw1MaxPercolation(rate.toString());
    }

    @Override
    public void onClose(ParameterValue coeff) {
        row.setGw1StorageCoef(coeff.toString());
    }

    /**
     * The following four feed the second reservoir in the same order.
     */
    @Override
    public void onSave(ParameterValue initialStorage) {
        row.setGw2InitialStorage(initialStorage.toString());
    }

    @Override
    public void onLoad(ParameterValue storageCapacity) {
        row.setGw2MaxStorage(storageCapacity.toString());
    }

    @Override
    public void onPause(ParameterValue rate) {
        row.setGw2MaxPercolation(rate.toString());
    }

    @Override
    public void onResume(ParameterValue coeff) {
        row.setGw2StorageCoef(coeff.toString());
    }

    /**
     * Impervious percentage has its own callback.
     */
    @Override
    public void onImperviousChanged(ParameterValue impervious) {
        row.setPercentImperviousArea(impervious.toString());
    }
}
