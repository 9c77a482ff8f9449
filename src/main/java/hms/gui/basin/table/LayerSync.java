package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.RecessionHostAdapter;
import hms.model.basin.recession.RecessionLayer;

/**
 * Copies a linear reservoir's layer changes back into its table row.
 */
class LayerSync extends RecessionHostAdapter {

    final LinResEditModel owner;
    private final LinearReservoirMethod reservoir;

    LayerSync(LinResEditModel owner, LinearReservoirMethod reservoir) {
        super(reservoir);
        this.owner = owner;
        this.reservoir = reservoir;
    }

    @Override
    public void setCount(int layerCount) {
        owner.setNumberOfLayers(layerCount);
    }

    @Override
    public void setLayerValue(int which, ParameterValue value) {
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

    /**
     * Any other parameter of the layer changed: its fraction, coefficient and steps are read again.
     */
    @Override
    public void setLayerParams(int which, ParameterValue value) {
        RecessionLayer layer = reservoir.getLayer(which);
        String fraction = layer.getFraction().toString();
        String coefficient = layer.getCoefficient().toString();
        int steps = (int) layer.getSteps().value();
        if (which == 1) {
            owner.setFraction1(fraction);
            owner.setCoefficient1(coefficient);
            owner.setSteps1(steps);
        } else if (which == 2) {
            owner.setFraction2(fraction);
            owner.setCoefficient2(coefficient);
            owner.setSteps2(steps);
        } else if (which == 3) {
            owner.setFraction3(fraction);
            owner.setCoefficient3(coefficient);
            owner.setSteps3(steps);
        }
    }
}
