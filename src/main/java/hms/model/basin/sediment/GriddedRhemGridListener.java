package hms.model.basin.sediment;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

/**
 *
 * Grid listener that notifies the owning gridded RHEM element of grid changes.
 *
 */

class GriddedRhemGridListener extends GridModelListener {

    /**
     * Set to null by release, so any grid callback after release throws NullPointerException.
     */
    private GriddedRhemErosion owner;

    /**
     * Construct a Grid listener attached to the given Grid model.
     *
     * @param exErosion a dependent element
     * @param model the Grid model to start listening to
     *
     */

    GriddedRhemGridListener(GriddedRhemErosion exErosion, CropGrid model) {
        super(model);
        this.owner = exErosion;
    }

    /**
     * Release resources allocated by this object.
     */

    public void release() {
        super.detach();
        this.owner = null;
    }

    /**
     * Called whenever the underlying grid changes its name.
     *
     * @pre owner != null
     *
     * @param name the new name
     */

    @Override
    public void onNameChanged(String name) {
        // Name, description and time changes are all forwarded the same way, as a general change
        // notice from the owner. None is handled separately.
        this.owner.notifyListeners();
    }

    /**
     * Called whenever the underlying grid changes its description.
     *
     * @pre owner != null
     *
     * @param description the new description
     */

    @Override
    public void onDescriptionChanged(String description) {
        this.owner.notifyListeners();
    }

    /**
     * Called whenever the time of the underlying grid changes.
     *
     * @pre owner != null
     *
     *
     * @param startTime the new start time
     * @param endTime the new end time
     */

    @Override
    public void onTimeChanged(String startTime, String endTime) {
        this.owner.notifyListeners();
    }

}
