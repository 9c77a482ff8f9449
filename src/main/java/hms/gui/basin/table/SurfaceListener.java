/*
 * Forwards PercentInfiltration changes to the owning ReservoirParamsEditor. A parameter change
 * sets its initial rate from the value's text, and a gage change sets its percent gage.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.surface.ParameterListener;
import hms.model.basin.surface.PercentInfiltration;

class SurfaceListener extends ParameterListener
{
    final ReservoirParamsEditor owner;

    SurfaceListener(ReservoirParamsEditor owner, PercentInfiltration element) {
        super(element);
        this.owner = owner;
    }

    @Override
    public void onParameterChanged(ParameterValue value) {
        owner.setInitialRate(value.toString());
    }

    @Override
    public void onGageChanged(String text) {
        owner.setPercentGage(text);
    }
}
