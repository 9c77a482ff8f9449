package hms.gui.energybudget;

import hms.model.basin.snow.GriddedEnergyBudgetSnow;
import hms.model.basin.snow.NullSnowCell;

/**
 * The model process listener for updating the panel based on changes to the grid model.
 */
class GridModelListener extends NullSnowCell {

    /**
     * The panel for displaying grid snow pack energy budget methods.
     */
    final GridEnergyBudgetPanel owner;

    /**
     * Creates the listener for the basin model events.
     *
     * @param energyBudgetPanel the panel for displaying pack energy budget methods.
     * @param basinModel the basin model for its pack energy budget methods.
     */
    GridModelListener(GridEnergyBudgetPanel energyBudgetPanel, GriddedEnergyBudgetSnow basinModel) {
        // The grid model is passed to the base listener, which this class extends. Events it does
        // not override keep the base behaviour.
        super(basinModel);
        owner = energyBudgetPanel;
    }

    /**
     * Updates the panel after reloading the initial energy budget values option from the basin model parameters.
     *
     * @param flag the flag to show or hide the grid components based on the initial energy budget values option.
     */
    @Override
    public void defaultInitialValuesChanged(boolean flag) {
        // Ignores the flag and reloads from the model, so the panel always shows the stored state.
        // loadInitialValues does not call fireRefresh, so the grid rows are not shown or hidden
        // again by this call.
        owner.loadInitialValues();
    }

    /**
     * Updates the panel after reloading the energy budget SWE grid name from the grid basin model parameters.
     *
     * @param name the energy budget SWE grid name.
     */
    @Override
    public void sweGridChanged(String name) {
        // The name argument is ignored, and each grid handler reloads its own field from the
        // model. A change to one grid never touches the other grid fields.
        owner.loadSweGrid();
    }

    /**
     * Updates the panel after reloading the energy budget surface temperature grid name from the grid basin model
     * parameters.
     *
     * @param name the energy budget surface temperature grid name.
     */
    @Override
    public void surfaceTempGridChanged(String name) {
        owner.loadSurfaceTempGrid();
    }

    /**
     * Updates the panel after reloading the energy budget pack temperature grid name from the grid basin model
     * parameters.
     *
     * @param name the energy budget pack temperature grid name.
     */
    @Override
    public void packTempGridChanged(String name) {
        owner.loadPackTempGrid();
    }

    /**
     * Updates the panel after reloading the energy budget liquid water grid name from the grid basin model parameters.
     *
     * @param name the energy budget liquid water grid name.
     */
    @Override
    public void liquidWaterGridChanged(String name) {
        owner.loadLiquidWaterGrid();
    }

    /**
     * Updates the panel after reloading the energy budget albedo grid name from the grid basin model parameters.
     *
     * @param name the energy budget albedo grid name.
     */
    @Override
    public void albedoGridChanged(String name) {
        owner.loadAlbedoGrid();
    }

    /**
     * Updates the panel after reloading the energy budget pack energy grid name from the grid basin model parameters.
     *
     * @param name the energy budget pack energy grid name.
     */
    @Override
    public void packEnergyGridChanged(String name) {
        owner.loadPackEnergyGrid();
    }

    /**
     * Updates the panel after reloading the energy budget snow depth grid name from the grid basin model parameters.
     *
     * @param name the energy budget snow depth grid name.
     */
    @Override
    public void snowDepthGridChanged(String name) {
        owner.loadSnowDepthGrid();
    }
}
