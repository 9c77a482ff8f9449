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
        curveNumberChanged(curveNumber);
    }

    public void setInitialAbstraction(ParameterValue initialAbstraction) {
        initialAbstractionChanged(initialAbstraction);
    }

    public void setPercentImpervious(ParameterValue percentImpervious) {
        percentImperviousChanged(percentImpervious);
    }

    /** Sends the loss method's current values through the callbacks, as if each had just changed. */
    public void update() {
        if (owner instanceof ScsLoss2 loss) {
            setCurveNumber(loss.getCurveNumberSpec());
            setInitialAbstraction(loss.getInitialAbstractionSpec());
            setPercentImpervious(loss.getPercentImperviousSpec());
        }
    }

    // The same callbacks under the names the table updaters override; the set forms above call them.
    public void curveNumberChanged(ParameterValue curveNumber) {
    }

    public void initialAbstractionChanged(ParameterValue initialAbstraction) {
    }

    public void percentImperviousChanged(ParameterValue percentImpervious) {
    }

}
