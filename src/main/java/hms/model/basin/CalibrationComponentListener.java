/*
 * Forwards parameter-change events from a watched component to its ElementCalibration owner;
 * clearOwner detaches from the component and drops the owner, after which onEvent ignores any
 * event still delivered.
 */
package hms.model.basin;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;
import hms.model.Parameter;

class CalibrationComponentListener 
	extends BasinEditorBase
{

    private ElementCalibration owner;

    public CalibrationComponentListener(ElementCalibration owner, Identifiable component) {
        super(component);
        this.owner = owner;
    }

    public void clearOwner() {
        super.detach();
        owner = null;
    }

    @Override
    public void onEvent(Parameter<?> setting) {
        if (owner != null) {
            owner.onValueChanged(setting);
        }
    }
}
