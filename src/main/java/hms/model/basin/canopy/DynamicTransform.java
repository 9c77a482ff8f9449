/*
 * Builds a single SimpleCanopy discretization from a dynamic canopy element's settings.
 * updateDiscretization accepts only the DYNAMIC method. The SimpleCanopy is created once and
 * enabled, then each later call overwrites its storage and parameter values in place.
 */
package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.model.basin.BasinBase;

public class DynamicTransform
extends ElementModel {

    //
    //  CONSTRUCTORS
    //

    public DynamicTransform (BasinBase owner) {
        super (owner);
    }

    //  end of constructors and initializers
    ////////////////////////////////////////////

    //
    //  Public methods
    //

    @Override
    public int updateDiscretization (Canopy source) {
        // Any other method raises IllegalArgumentException naming the method.
        if (source.getMethod().equals(CanopyMethod.DYNAMIC)) {
            return applyDynamicParameters ((CanopyElement) source);
        }
        throw new IllegalArgumentException("Canopy method = " + source.getMethod());
    }

    //  end of Public methods
    ////////////////////////////////////////////

    //
    //  Private methods
    //

    private int applyDynamicParameters (CanopyElement canopy) {
        int result = 0;
        // Created on the first call only; later calls reuse and update the same object.
        if (discretization == null) {
            discretization = new SimpleCanopy(canopy.getBasin());
            discretization.setBasin (getBasin());
            discretization.setEnabled (true);
        }
        SimpleCanopy simple = (SimpleCanopy) discretization;
        simple.setInitialStoragePercent (canopy.getInitialStorage().getValue());
        simple.setInitialStorageScale (canopy.getInitialStorageScaleFactor());
        simple.setDigits (canopy.getDefaultParameter().getIndex());
        simple.getInitialStorageDepthParameter().apply (canopy.getDefaultParameter());
        double capacity  = canopy.getCapacity();
        simple.setStorageCapacity (new HecDouble(capacity));
        // Always 0, since no step here reports a failure.
        return result;
    }

    //  end of Private methods
    ////////////////////////////////////////////
}
