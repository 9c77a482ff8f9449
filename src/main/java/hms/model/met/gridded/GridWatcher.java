/*
 * Forwards every change reported for one CropGrid (path, name, description, start time, data
 * source, location, unit and projection) to the owning HypotheticalStorm's gridChanged, discarding
 * the new value passed in. Because every override makes the same call, the storm cannot tell which
 * property changed. The grid to watch is handed to GridModelListener through the constructor.
 */
package hms.model.met.gridded;

import javax.measure.Unit;

import org.locationtech.jts.geom.Coordinate;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;
import hms.model.data.gridmapping.GridMapping;

/**
 *  Listens to changes of the CropGrid (such as a change in the DSS Path)
 *  and notifies the owning HypotheticalStorm.
 */
class GridWatcher extends GridModelListener {

    /**
     * Receiver of every notification, fixed at construction.
     */
    final HypotheticalStorm owner;

    GridWatcher(HypotheticalStorm owner, CropGrid gridd) {
        super(gridd);
        this.owner = owner;
    }

    @Override
    public void onPathChanged(String path) {
        owner.gridChanged();
    }

    @Override
    public void onNameChanged(String newName) {
        owner.gridChanged();
    }

    @Override
    protected void onDescriptionChanged(String newDescription) {
        owner.gridChanged();
    }

    @Override
    protected void onTimeChanged(String startDate, String startTime) {
        owner.gridChanged();
    }

    @Override
    public void onChange(DataSourceFactory s) {
        owner.gridChanged();
    }

    @Override
    protected void onLocationChanged(Coordinate pos) {
        owner.gridChanged();
    }

    @Override
    protected void onUnitChanged(Unit<?> unit) {
        owner.gridChanged();
    }

    @Override
    protected void onProjectionChanged(GridMapping mapping) {
        owner.gridChanged();
    }

}
