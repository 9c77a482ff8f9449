/*
 * Keeps a table model in step with the grid settings of a gridded soil moisture account by turning
 * account callbacks into table refreshes. It overrides a pair of callbacks for each of seven
 * parameters, from soil infiltration rate through the GW1 routing coefficient. A state callback
 * ignores its argument and only asks the table to recompute that parameter's cell values. A
 * grid-name callback first records the new name with updateEntry and then recomputes the cells.
 * The account given to the superclass is the one observed, while target is the account named in
 * every table call.
 */
package hms.gui.basin.table;

import hms.model.basin.GridType;
import hms.model.basin.loss.BasinParameter;
import hms.model.basin.loss.GriddedSoilMoistureAccount;

class GridParameterListener extends SoilAccountListener {
    /**
     * Account passed to every table call; it need not be the observed account, though
     * SmaLossTableModel supplies the same account for both.
     */
    final GriddedSoilMoistureAccount target;
    final SmaLossTableModel table;

    GridParameterListener(SmaLossTableModel table, GriddedSoilMoistureAccount account,
            GriddedSoilMoistureAccount target) {
        super(account);
        this.table = table;
        this.target = target;
    }

    @Override
    public void soilInfiltrationRateStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.SOIL_INFILTRATION_RATE);
    }

    @Override
    public void soilInfiltrationRateGridChanged(String name) {
        // The entry is updated before the cells are recomputed, so the refresh runs after the new
        // grid name is recorded; every other grid-name callback keeps the same order.
        table.updateEntry(target, BasinParameter.SOIL_INFILTRATION_RATE, name);
        table.updateCellValues(target, BasinParameter.SOIL_INFILTRATION_RATE);
    }

    @Override
    public void soilStorageCapacityStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.SOIL_STORAGE_CAPACITY);

    }

    @Override
    public void soilStorageCapacityGridChanged(String name) {
        table.updateEntry(target, BasinParameter.SOIL_STORAGE_CAPACITY, name);
        table.updateCellValues(target, BasinParameter.SOIL_STORAGE_CAPACITY);
    }

    @Override
    public void soilTensionCapacityStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.SOIL_TENSION_CAPACITY);
    }

    @Override
    public void soilTensionCapacityGridChanged(String name) {
        table.updateEntry(target, BasinParameter.SOIL_TENSION_CAPACITY, name);
        table.updateCellValues(target, BasinParameter.SOIL_TENSION_CAPACITY);
    }

    @Override
    public void soilPercRateStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.SOIL_PERC_RATE);
    }

    @Override
    public void soilPercRateGridChanged(String name) {
        table.updateEntry(target, BasinParameter.SOIL_PERC_RATE, name);
        table.updateCellValues(target, BasinParameter.SOIL_PERC_RATE);
    }

    @Override
    public void gw1StorageCapacityStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.GW1_STORAGE_CAPACITY);
    }

    @Override
    public void gw1StorageCapacityGridChanged(String name) {
        table.updateEntry(target, BasinParameter.GW1_STORAGE_CAPACITY, name);
        table.updateCellValues(target, BasinParameter.GW1_STORAGE_CAPACITY);
    }

    @Override
    public void gw1PercRateStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.GW1_PERC_RATE);
    }

    @Override
    public void gw1PercRateGridChanged(String name) {
        table.updateEntry(target, BasinParameter.GW1_PERC_RATE, name);
        table.updateCellValues(target, BasinParameter.GW1_PERC_RATE);
    }

    @Override
    public void gw1RouteCoeffStateChanged(GridType state) {
        table.updateCellValues(target, BasinParameter.GW1_ROUTE_COEFF);
    }

    @Override
    public void gw1RouteCoeffGridChanged(String name) {
        table.updateEntry(target, BasinParameter.GW1_ROUTE_COEFF, name);
        table.updateCellValues(target, BasinParameter.GW1_ROUTE_COEFF);
    }

}
