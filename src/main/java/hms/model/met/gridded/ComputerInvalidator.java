/*
 * Listens to a CropGrid through GridModelListener and forwards every name, description, time,
 * path, data-source and location change to the component's invalidate, so any edit to the grid
 * marks the computed results stale.
 */
package hms.model.met.gridded;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

import org.locationtech.jts.geom.Coordinate;

class ComputerInvalidator extends GridModelListener {

    private GriddedPrecipComponent computer;

    public ComputerInvalidator(GriddedPrecipComponent computer, CropGrid grid) {
        super(grid);
        this.computer = computer;
    }

    @Override
    public void release() {
        super.release();
        // Clears the component reference after the superclass releases the grid subscription.
        // Every handler dereferences it, so no event may be delivered after release.
        this.computer = null;
    }



    @Override
    public void onNameChanged(String name) {
        computer.invalidate();
    }

    @Override
    public void onDescriptionChanged(String description) {
        computer.invalidate();
    }

    @Override
    public void onTimeChanged(String startTimeString, String endTimeString) {
        computer.invalidate();
    }

    @Override
    public void onPathChanged(String path) {
        computer.invalidate();
    }

    @Override
    public void onChange(DataSourceFactory factory) {
        computer.invalidate();
    }

    @Override
    public void onLocationChanged(Coordinate newLocation) {
        computer.invalidate();
    }
}
