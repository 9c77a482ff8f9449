package hms.model.basin.loss;

import hms.ParameterValue;

public class ScsLossListener extends BasinListenerBase {

    /**
     * Every setter here is empty, so a call does nothing unless a subclass overrides it.
     */
    public ScsLossListener(ScsLoss2 loss) {
        super(loss);
    }

    public void setCurveNumber(ParameterValue curveNumber) {
    }

    public void setInitialAbstraction(ParameterValue initialAbstraction) {
    }

}
