package hms.model.basin.canopy;

import hms.model.basin.BasinBase;

/**
 * Element model whose canopy is copied from the current one.
 */
public class ComputedElementModel extends ElementModel {

    /**
     * Create a new instance for subbasin discretization.
     */
    public ComputedElementModel(BasinBase basin) {
        super(basin);
    }

    /**
     * Create the canopy from the given one, or update the existing canopy from it.
     *
     * @param current the object that requested discretization
     */
    @Override
    public int updateDiscretization(Canopy current) {
        // Always returns 0.
        int count = 0;
        if (discretization == null) {                           // creating for the first time
            // The first call copies the given canopy, which must be a NoCanopy (the none method) or the cast
            // throws; later calls update that copy in place.
            discretization = new  NoCanopy((NoCanopy) current,current.getElement());
            discretization.setBasin(getBasin());
        } else {                                                // update the existing canopy
            discretization.copyFrom(current);
        }
        return count;
    }

}
