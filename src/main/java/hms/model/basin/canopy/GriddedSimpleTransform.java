/*
 * Turns a canopy into the SimpleCanopy discretization used for the owning basin's grid cell.
 * updateDiscretization dispatches on the canopy method. A SIMPLE canopy is copied into the
 * existing discretization. A GRIDDED_SIMPLE canopy has its capacity and crop coefficient computed
 * for the basin's grid cell and replaces the discretization with a new SimpleCanopy. A negative
 * result signals a problem.
 */
package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinBase;
import app.grid.GridCell;
import hms.util.FileUtils;

public class GriddedSimpleTransform
extends ElementModel {

    //
    //  CONSTRUCTORS
    //

    public GriddedSimpleTransform (BasinBase owner) {
        super (owner);
    }

    //  end of constructors and initializers
    ////////////////////////////////////////////

    //
    //  Public methods
    //

    @Override
    public int updateDiscretization (Canopy source) {
        int status;
        CanopyMethod method = source.getMethod();
        switch (method) {
            case GRIDDED_SIMPLE -> status = applyGriddedSimpleCanopy ((GriddedSimpleCanopy) source);
            case SIMPLE -> status = applySimpleCanopy ((SimpleCanopy) source);
            default -> throw new IllegalArgumentException("Canopy method = " + method);
        }
        return status;
    }

    //  end of Public methods
    ////////////////////////////////////////////

    //
    //  Private methods
    //

    private int applySimpleCanopy (SimpleCanopy source) {
        int result = 0;
        //  Create a simple discretization if necessary
        if (discretization == null) {
            // The first call makes a copy; later calls copy the source into the discretization
            // already held.
            discretization = new SimpleCanopy(source, source.getBasin());
            discretization.setBasin (getBasin());
        } else {
            discretization.copyFrom (source);
        }
        return result;
    }

    private int applyGriddedSimpleCanopy (GriddedSimpleCanopy source) {
        int status = 0;
        BasinBase basin = getBasin();
        SimpleCanopy simple = new SimpleCanopy (source.getBasin());
        simple.setBasin (basin);
        simple.setEnabled (true);
        GridCell grid = basin.getGridCell();
        // Both values come from the basin's grid cell; an undefined value sets status to -1 but is
        // still stored, so the new object is installed either way.
        double capacity = source.calcStorageCapacity (grid);
        if (!FileUtils.isDefinedValue(capacity))
            status = -1;
        simple.setStorageCapacity (new HecDouble(capacity));
        double cropc = source.calcCropCoefficient (grid);
        if (!FileUtils.isDefinedValue(cropc))
            status = -1;
        simple.setCropCoefficient (new HecDouble(cropc));
        simple.setInitialStoragePercent (source.getStorageRange().getValue());
        simple.setInitialStorageScale (source.getInitialStorageScaleFactor());
        simple.setDigits (source.getDefaultParameter().getIndex());
        simple.getInitialStorageDepthParameter().apply (source.getDefaultParameter());
        // The previous discretization is released before being replaced.
        if (discretization != null) {
            discretization.release();
            discretization = null;
        }
        discretization = simple;
        // With an undefined cell value, the uptake check below is skipped and -1 is returned.
        if (status < 0)
            return status;
        // A positive uptake method index is reported as error 44775 naming the cell, and -1 is
        // returned, though the new discretization stays installed.
        if (discretization.getUptakeMethodIndex() > 0) {
            ErrorProcessor.notifyError (44775, new Object[] {grid.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        return status;
    }

    //  end of Private methods
    ////////////////////////////////////////////
}
