package hms.model.met.pressure;

import org.locationtech.jts.geom.Coordinate;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.met.CropGridListener;

/**
 * Observes an HMS CropGrid object to detect user changes to its state.
 */
class PressureGridListener extends CropGridListener {
    // The container in HMS
    private PressureGridController owner;


    /**
     * Creates an Observer that listens for user changes to an HMS CropGrid object.
     */
    public PressureGridListener(PressureGridController owner, CropGrid grid) {
        // Holds the controller so grid events can be forwarded to it.
        super(grid);
        this.owner = owner;
    }


    @Override
    public void detach() {
        super.detach();
        // The owner is cleared once the listener is detached; a callback arriving after that would
        // fail on null.
        owner = null;
    }


    @Override
    public void onNameChanged(String name) {
        // Notify the owning method that the Grid has changed.
        owner.notifyGridChanged();
    }


    @Override
    public void onLabelChanged(String label) {
        // Notify the owning method that the Grid has changed.
        owner.notifyGridChanged();
    }


    @Override
    public void onPathChanged(String oldPath, String newPath) {
        // Notify the owning method that the Grid has changed.
        owner.notifyGridChanged();
    }


    @Override
    public void onPartChanged(String oldPart) {
        // Notify the owning method that the Grid has changed.
        owner.notifyGridChanged();
    }


    @Override
    public void onTimeWindowChanged(DataSourceFactory oldWindow) {
        // Notify the owning method that the Grid has changed.
        owner.notifyGridChanged();
    }


    @Override
    public void onLocationChanged(Coordinate location) {
        // Notify the owning method that the Grid has changed.
        owner.notifyGridChanged();
    }
}
