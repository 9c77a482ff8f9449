package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.sediment.BasinListener;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.ErosionMethod;

/**
 * Forwards sediment parameter changes to the owner panel. A disposed owner is ignored.
 */
class BasinEventAdapter2 extends BasinListener {

    /**
     * Cleared by dispose; every handler then hits a NullPointerException that is caught.
     */
    private BasinSedimentPanel owner;

    public BasinEventAdapter2(BasinSedimentPanel owner_, DepositionContext observable) {
        super(observable);
        this.owner = owner_;
    }

    @Override
    public void dispose() {
        super.dispose();
        owner = null;
    }

    /**
     * Each numbered parameter change maps to exactly one field refresh: 1 bed depth, 2 bed width,
     * 3 active factor, 4 temperature average.
     */
    @Override
    public void onParameterChange(ParameterValue v) {
        try {
            owner.refreshBedDepth();
        } catch (NullPointerException e) {
            // not a big deal
        }
    }

    @Override
    public void onParameterChange2(ParameterValue v) {
        try {
            owner.refreshBedWidth();
        } catch (NullPointerException e) {
            // not a big deal
        }
    }

    @Override
    public void onParameterChange3(ParameterValue v) {
        try {
            owner.refreshActiveFactor();
        } catch (NullPointerException e) {
            // not a big deal
        }
    }

    @Override
    public void onParameterChange4(ParameterValue v) {
        try {
            owner.refreshTempAverage();
        } catch (NullPointerException e) {
            // not a big deal
        }
    }

    /**
     * The temperature method is updated before the components are refreshed. If the first call
     * throws a NullPointerException, the second is skipped.
     */
    @Override
    public void onFlagChange(boolean b) {
        try {
            owner.updateTemperatureMethod(false);
            owner.refreshComponents(false);
        } catch (NullPointerException e) {
            // not a big deal
        }
    }

    @Override
    public void onNameChange(String s) {
        try {
            owner.updateTemperatureGage(false);
        } catch (NullPointerException e) {
            // not a big deal
        }
    }

    /**
     * Deposition and erosion changes only reload their own combo boxes.
     */
    @Override
    public void onMonitorChange(DepositionLimitMethod depositionLimitMethod) {
        try {
            owner.updateDepositionLimit(false);
        } catch (NullPointerException e) {
            // not a big deal
        }
    }

    @Override
    public void onOutputChange(ErosionMethod er) {
        try {
            owner.updateErosionLimit(false);
        } catch (NullPointerException e) {
            // not a big deal
        }
    }

}
