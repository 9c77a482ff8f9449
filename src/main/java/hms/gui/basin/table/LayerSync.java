/*
 * Relays a linear reservoir's layer changes to its LinResEditModel row. The adapter base is built
 * on the reservoir, and each hook below turns the reported value into row text, or an integer for
 * reservoir steps, then calls the setter for that layer's cell. Only layer numbers 1, 2 and 3 have
 * cells.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.RecessionHostAdapter;

/**
 * Copies a linear reservoir's layer changes back into its table row.
 */
class LayerSync extends RecessionHostAdapter {

    /**
     * The row that every hook writes to, fixed at construction.
     */
    final LinResEditModel owner;

    LayerSync(LinResEditModel owner, LinearReservoirMethod reservoir) {
        super(reservoir);
        this.owner = owner;
    }

    @Override
    public void setCount(int layerCount) {
        // The count is passed through as reported, with no range check here.
        owner.setNumberOfLayers(layerCount);
    }

    @Override
    public void setLayerValue(int which, ParameterValue value) {
        // Layer numbers outside 1 to 3, such as 0 or 4, fall through every branch, so the change
        // is dropped without notice; the same holds for the hooks below.
        if (which == 1) {
            owner.setInitialFlow1(value.toString());
        } else if (which == 2) {
            owner.setInitialFlow2(value.toString());
        } else if (which == 3) {
            owner.setInitialFlow3(value.toString());
        }
    }

    @Override
    public void setLayerRate(int which, ParameterValue value) {
        if (which == 1) {
            owner.setInitialRate1(value.toString());
        } else if (which == 2) {
            owner.setInitialRate2(value.toString());
        } else if (which == 3) {
            owner.setInitialRate3(value.toString());
        }
    }

    @Override
    public void setLayerLimit(int which, ParameterValue value) {
        if (which == 1) {
            owner.setFraction1(value.toString());
        } else if (which == 2) {
            owner.setFraction2(value.toString());
        } else if (which == 3) {
            owner.setFraction3(value.toString());
        }
    }

    @Override
    public void setLayerStorage(int which, ParameterValue value) {
        if (which == 1) {
            owner.setCoefficient1(value.toString());
        } else if (which == 2) {
            owner.setCoefficient2(value.toString());
        } else if (which == 3) {
            owner.setCoefficient3(value.toString());
        }
    }

    /**
     * The layer's number of reservoirs changed.
     */
    @Override
    public void setLayerParams(int which, ParameterValue value) {
        if (which == 1) {
            // The cast keeps only the integer part, so a value of 2.7 would set 2 steps.
            owner.setSteps1((int) value.value());
        } else if (which == 2) {
            owner.setSteps2((int) value.value());
        } else if (which == 3) {
            owner.setSteps3((int) value.value());
        }
    }
}
