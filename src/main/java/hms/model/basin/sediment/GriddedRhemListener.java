package hms.model.basin.sediment;

import hms.ParameterValue;

/**
 *
 * Listener for changes of a gridded RHEM element.
 *
 */

public class GriddedRhemListener extends ComponentListener2 {

    public GriddedRhemListener(final AbstractErosion item) {
        super(item);
    }

    /**
     * Called when the underlying flow length grid has changed.
     * @param gridName the new name of the grid
     */

    public void onFlowLengthGridChanged(String gridName) {

    }

    /**
     * Called when the underlying slope grid has changed.
     * @param gridName the new name of the grid
     */

    public void onSlopeGridChanged(String gridName) {

    }

    /**
     * Called when the splash/sheet factor has changed.
     * @param param the new value wrapper
     */

    public void onSplashSheetFactorChanged(ParameterValue param) {

    }

    /**
     * Called when the concentrated flow factor has changed.
     * @param param the new value wrapper
     */

    public void onConcentratedFlowFactorChanged(ParameterValue param) {

    }

    /**
     * Called when the critical shear stress has changed.
     * @param param the new value wrapper
     */

    public void onCriticalShearStressChanged(ParameterValue param) {

    }

    /**
     * Called when the number of steps has changed.
     * @param param the new value wrapper
     */

    public void onNumberOfStepsChanged(ParameterValue param) {

    }

}
