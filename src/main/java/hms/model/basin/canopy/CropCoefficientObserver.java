package hms.model.basin.canopy;

public class CropCoefficientObserver
extends CropCoeffChild {

    //
    //  CONSTRUCTORS
    //

    public CropCoefficientObserver (CropCoefficientCanopy2 parent) {
        super (parent);
    }

    //  end of constructors and initializers
    ////////////////////////////////////////////

    //
    //  Public methods
    //

    /**
     * Note that a change was made to our crop coefficient grid specification
     * @param change            The new grid specification
     */
    public void onCropCoefficientGridChanged (String change) {
        // Does nothing by default. Subclasses override it to react. It is called after the basin
        // has been marked dirty.
        return;
    }

    //  end of Public methods
    ////////////////////////////////////////////
}
