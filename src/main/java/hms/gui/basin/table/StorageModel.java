/*
 * Row model for one GriddedDynamicSurface in the storage table. It copies the surface's initial
 * storage text and capacity grid name into pending fields, lets the table edit them, and writes
 * them back to the surface in dispose. Each setter fires a property change. The two listeners
 * built in the constructor keep the fields in step with surface and grid changes until refresh
 * detaches them. The is…Changed methods compare the pending text with the surface's current
 * values.
 */
package hms.gui.basin.table;

import hms.model.basin.surface.DynamicSurfaceParameter;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.GriddedDynamicSurfaceListener;
import hms.model.basin.surface.InfiltrationHost;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataListener;

public class StorageModel extends InfiltrationRow {

    final GriddedDynamicSurface storage;
    private final GriddedDynamicSurfaceListener basinListener;
    private final DataListener dataListener;
    private String initialStorage;
    String maximumStorageGrid;

    public StorageModel(InfiltrationHost host) {
        super(host);
        // The host must be a GriddedDynamicSurface; otherwise this cast throws ClassCastException.
        storage = (GriddedDynamicSurface) host;
        setInitialStorage(storage.getSurface().toString());
        setMaximumStorageGrid(storage.getCapacityGridName());

        // The listeners are created last, after both fields hold their starting values.
        basinListener = new StorageBasinListener(this, storage);
        dataListener = new StorageDataListener(this, ProjectDataRegistry.getGridData());
    }

    @Override
    public void refresh() {
        // Detaches both listeners, so after refresh the row no longer follows surface or grid
        // changes.
        basinListener.detach();
        dataListener.detach();
    }

    @Override
    public void setAttribute(String key, String value) {
        // Only the initial storage label is accepted; any other key throws
        // IllegalArgumentException.
        if (key.equals(DynamicSurfaceParameter.INITIAL_STORAGE.getLabel(false))) {
            setInitialStorage(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + key);
        }
    }

    @Override
    public void dispose() {
        // Write-back order: infiltration limit and its limiter first, then the initial storage
        // text, and the capacity grid name last.
        setInfiltrationLimit(infiltrationLimit);
        storage.setLimiter(parseDsmMethod(infiltrationLimit));
        int code = storage.setCapacityGrid(initialStorage);
        if (code != 0) {
            // Clear the text when the surface reports a nonzero result.
            setInitialStorage("");
        }
        storage.setCapacityGridName(maximumStorageGrid);
    }

    void setMaximumStorageGrid(String c) {
        String prev = maximumStorageGrid;
        maximumStorageGrid = c;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
        changeSupport.firePropertyChange("maximumStorageGrid", prev, c);
    }

    void setInitialStorage(String c) {
        String prev = initialStorage;
        initialStorage = c;
        changeSupport.firePropertyChange("initialStorage", prev, c);
    }

    String getInitialStorage() {
        return initialStorage;
    }

    String getMaximumStorageGrid() {
        return maximumStorageGrid;
    }

    boolean isInitialStorageChanged() {
        // Compares against the surface value's text form, the same form the constructor copied in.
        return !initialStorage.equals(storage.getSurface().toString());
    }

    boolean isMaximumStorageGridChanged() {
        return !maximumStorageGrid.equals(storage.getCapacityGridName());
    }

    @Override
    boolean isInfiltrationLimitChanged() {
        return !infiltrationLimit.equals(storage.getInfiltrationLimit().getLabel());
    }
}
