package hms.model.basin.canopy;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

/**
 * The InterceptionCapacityLink allows the owning parent method to listen to grid changes
 */
class InterceptionCapacityLink
extends GridModelListener {

    //
    //  MEMBER variables
    //

    private InterceptionCapacityCanopy owner;

    //  end of member variables
    ////////////////////////////////////////////

    //
    //  CONSTRUCTORS
    //

    public InterceptionCapacityLink (InterceptionCapacityCanopy owner, CropGrid grid) {
        // The owner is held until close. Every grid event handled below only marks the owner
        // dirty.
        super (grid);
        this.owner = owner;
    }

    //  end of constructors and initializers
    ////////////////////////////////////////////

    //
    //  Public methods
    //

    @Override
    public void detach () {
        // The link is detached from the grid first, and only then is the owner reference dropped.
        super.detach();
        owner = null;
    }

    //  end of Public methods
    ////////////////////////////////////////////

    //
    //  Grid event handlers
    //

    @Override
    public void onNameChanged(String newName) {
        // Name, description and time changes are treated alike: each marks the owner dirty.
        owner.refreshInterceptionCapacity();
    }

    @Override
    public void onDescriptionChanged (String newDescription) {
        owner.refreshInterceptionCapacity();
    }

    @Override
    public void onTimeChanged (String time, String newTime) {
        owner.refreshInterceptionCapacity();
    }

    //  end of Grid event handlers
    ////////////////////////////////////////////
}
