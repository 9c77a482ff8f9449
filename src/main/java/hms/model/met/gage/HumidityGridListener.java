/*
 * Links grid-data change events to a HumidityGrid: each kind of change, whether removal, addition,
 * rename, edit, source or location, calls invalidate, so the grid's cached snapshot and
 * per-element values are read again. dispose drops the reference to the grid once the watcher is
 * released.
 */
package hms.model.met.gage;

import org.locationtech.jts.geom.Coordinate;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridWatcher;

class HumidityGridListener extends GridWatcher {

    private HumidityGrid gageElement;

    public HumidityGridListener(HumidityGrid gageElement, CropGrid grid) {
        super(grid);
        this.gageElement = gageElement;
    }

    /**
     * Called by updateListener when the grid name changes; clearing the field ends the link to the
     * old grid.
     */
    @Override
    public void dispose() {
        super.dispose();
        gageElement = null;
    }

    @Override
    public void elementRemoved(String oldName) {
        gageElement.invalidate();
    }

    @Override
    public void elementAdded(String newName) {
        gageElement.invalidate();
    }

    @Override
    public void elementRenamed(String name, String fullPath) {
        gageElement.invalidate();
    }

    @Override
    public void elementModified(String name) {
        gageElement.invalidate();
    }

    @Override
    public void sourceChanged(DataSourceFactory to) {
        gageElement.invalidate();
    }

    @Override
    public void locationChanged(Coordinate location) {
        gageElement.invalidate();
    }
}
