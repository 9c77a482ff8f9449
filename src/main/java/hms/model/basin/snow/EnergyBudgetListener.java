/*
 * Passes changes made through the bound decay-pattern record (clearing, renaming, new description,
 * units or unit system) to the EnergyBudget that created it, which forwards them to its basin or
 * band.
 */
package hms.model.basin.snow;

import hms.model.data.PairedDataView;
import hms.model.data.TimestampTracker;

class EnergyBudgetListener extends PairedDataView {
    final EnergyBudget enclosing;

    /**
     * Created by EnergyBudget.bindRecord, which detaches any earlier view before it makes this
     * one.
     */
    EnergyBudgetListener(EnergyBudget energyBudget, TimestampTracker dataRecord) {
            super(dataRecord);
            
            this.enclosing = energyBudget;
    }

    @Override
    public void clearAll() {
            enclosing.notifyListenersChanged();
    }

    @Override
    public void setDescription(String description) {
            enclosing.notifyListenersChanged();
    }

    @Override
    public void setUnits(String units) {
            enclosing.notifyListenersChanged();
    }

    @Override
    public void setNameAndDescription(String name, String description) {
            enclosing.notifyListenersChanged();
    }

    @Override
    public void setUnitSystem(int unitSystem) {
            enclosing.notifyListenersChanged();
    }
}
