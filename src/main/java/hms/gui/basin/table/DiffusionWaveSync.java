/*
 * Maps the TransformHandler callbacks onto the row's setters, turning each incoming value into
 * text, so each change also fires the row's own property change. The mapping is fixed per
 * callback; for example, setInitial feeds the implicit weighting factor and setLoss feeds the core
 * count.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TimeStepMethod;
import hms.model.basin.transform.TransformHandler;

class DiffusionWaveSync extends TransformHandler {

    /**
     * Read only in setEvaporation, to route the time step value according to the current method.
     */
    final BasinParameters parameters;
    final DiffusionWaveModel owner;

    DiffusionWaveSync(DiffusionWaveModel owner, BasinParameters base, BasinParameters real) {
        super(base);
        this.owner = owner;
        parameters = real;
    }

    @Override
    public void setInitial(ParameterValue o) {
        owner.setImplicitWeightingFactor(o.toString());
    }

    @Override
    public void setInflow(ParameterValue o) {
        owner.setWaterSurfaceTolerance(o.toString());
    }

    @Override
    public void setOutflow(ParameterValue o) {
        owner.setVolumeTolerance(o.toString());
    }

    @Override
    public void setStorage(ParameterValue o) {
        owner.setMaxIterations(o.toString());
    }

    @Override
    public void setMode(TimeStepMethod o) {
        owner.setTimeStepMethod(o.getDisplayId());
    }

    @Override
    public void setRainfall(ParameterValue o) {
        owner.setMaxCourantNumber(o.toString());
    }

    /**
     * Under the adaptive method the value goes to maxTimeStep and under any other method to
     * timeStep, mirroring how the row's constructor splits getMaximumTimeStep.
     */
    @Override
    public void setEvaporation(ParameterValue o) {
        if(parameters.getTimeStepMethod().equals(TimeStepMethod.ADAPTIVE)){
            owner.setMaxTimeStep(o.toString());
        }
        else { //FIXED
            owner.setTimeStep(o.toString());
        }
    }

    @Override
    public void setActive(boolean active) {
        // Converts the boolean into the yes/no texts that the row stores and compares.
        owner.setUseWarmUpPeriod(active ? DiffusionWaveModel.WARM_UP_YES : DiffusionWaveModel.WARM_UP_NO);
    }

    @Override
    public void setBaseflow(ParameterValue o) {
        owner.setWarmUpPeriod(o.toString());
    }

    @Override
    public void setRunoff(ParameterValue o) {
        owner.setWarmUpPeriodFraction(o.toString());
    }

    /**
     * Uses the owner's "0.#" format, so an incoming 2.0 becomes "2" and matches the dropdown
     * options and isNumberOfCoresModified.
     */
    @Override
    public void setLoss(ParameterValue o) {
        String number = owner.decimalFormat.format(o.getValue());
        owner.setNumberOfCores(number);
    }
}
