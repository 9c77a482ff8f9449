package hms.gui.basin.table;

import hms.model.basin.GridType;
import hms.model.basin.loss.BasinParameter;
import hms.model.basin.loss.GriddedSmaLossListener;
import hms.model.basin.loss.GriddedSoilMoistureAccount;

/**
 * Forwards account change events to the table: a state change only refreshes the affected
 * parameter's cell values, while a grid name change first rebinds the entry and then refreshes.
 */
class GridParameterListener extends GriddedSmaLossListener {
    final GriddedSoilMoistureAccount target;
    final SmaLossTableModel table;

    /**
     * The listened-to account passes to the superclass, and target receives the table updates; the
     * table model passes the same account for both.
     */
    GridParameterListener(SmaLossTableModel table, GriddedSoilMoistureAccount account,
            GriddedSoilMoistureAccount target) {
        super(account);
        this.table = table;
        this.target = target;
    }

    @Override
    public void infiltrationStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.SOIL_INFILTRATION_RATE);
    }

    @Override
    public void infiltrationChanged(String name) {
        // Rebinds before refreshing so the refreshed cells read from the new grid.
        table.updateEntry(target, BasinParameter.SOIL_INFILTRATION_RATE, name);
        table.updateCellValues(target, BasinParameter.SOIL_INFILTRATION_RATE);
    }

    @Override
    public void storageCapacityStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.SOIL_STORAGE_CAPACITY);

    }

    @Override
    public void storageCapacityChanged(String name) {
        table.updateEntry(target, BasinParameter.SOIL_STORAGE_CAPACITY, name);
        table.updateCellValues(target, BasinParameter.SOIL_STORAGE_CAPACITY);
    }

    @Override
    public void tensionCapacityStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.SOIL_TENSION_CAPACITY);
    }

    @Override
    public void tensionCapacityChanged(String name) {
        table.updateEntry(target, BasinParameter.SOIL_TENSION_CAPACITY, name);
        table.updateCellValues(target, BasinParameter.SOIL_TENSION_CAPACITY);
    }

    @Override
    public void percRateStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.SOIL_PERC_RATE);
    }

    @Override
    public void percRateChanged(String name) {
        table.updateEntry(target, BasinParameter.SOIL_PERC_RATE, name);
        table.updateCellValues(target, BasinParameter.SOIL_PERC_RATE);
    }

    @Override
    public void gw1StorageStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.GW1_STORAGE_CAPACITY);
    }

    @Override
    public void gw1StorageChanged(String name) {
        table.updateEntry(target, BasinParameter.GW1_STORAGE_CAPACITY, name);
        table.updateCellValues(target, BasinParameter.GW1_STORAGE_CAPACITY);
    }

    @Override
    public void gw1PercRateStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.GW1_PERC_RATE);
    }

    @Override
    public void gw1PercRateChanged(String name) {
        table.updateEntry(target, BasinParameter.GW1_PERC_RATE, name);
        table.updateCellValues(target, BasinParameter.GW1_PERC_RATE);
    }

    /**
     * GW2 events have no overrides here, so a GW2 grid change does not update the table through
     * this listener.
     */
    @Override
    public void gw1RouteCoeffStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.GW1_ROUTE_COEFF);
    }

    @Override
    public void gw1RouteCoeffChanged(String name) {
        table.updateEntry(target, BasinParameter.GW1_ROUTE_COEFF, name);
        table.updateCellValues(target, BasinParameter.GW1_ROUTE_COEFF);
    }

}
