/*
 * Relays ClarkTransform change events to a TimeConcentrationComponents form. Each of the eleven
 * callbacks matches one update method on the form. Each ignores the value or name it receives and
 * has the form re-read the model. The form therefore shows the value as the model stored it, not
 * as the event reported it.
 */
package hms.gui.timeconcentration;

import hms.ParameterValue;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.TimeAreaMethod;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ClarkListenerAdapter;

class TimeConcentrationListener extends ClarkListenerAdapter {

    final TimeConcentrationComponents owner;

    TimeConcentrationListener(TimeConcentrationComponents components, ClarkTransform model) {
        super(model);
        owner = components;
    }

    @Override
    public void onTimeChanged(ParameterValue value) {
        owner.updateTime();
    }

    @Override
    public void onStoreChanged(ParameterValue value) {
        owner.updateStore();
    }

    @Override
    public void onTimeAreaMethodChanged(TimeAreaMethod source) {
        owner.updateTimeAreaMethod();
    }

    /**
     * The name argument is unused; updateTimeAreaCurve reads the name from the model and maps an
     * empty one to ComboBox.NONE.
     */
    @Override
    public void onTimeAreaCurveChanged(String name) {
        owner.updateTimeAreaCurve();
    }

    @Override
    public void onMethodChanged(ClarkMethodType method) {
        // Only the method combo is updated here, and no refresh is fired directly, so the rows
        // shown change only if the combo's action listener runs.
        owner.updateMethod();
    }

    @Override
    public void onConcentrationCurveChanged(String name) {
        owner.updateConcentrationCurve();
    }

    @Override
    public void onStorageCurveChanged(String name) {
        owner.updateStorageCurve();
    }

    @Override
    public void onIndexExcessChanged(ParameterValue value) {
        owner.updateIndexExcess();
    }

    @Override
    public void onFlowLengthChanged(ParameterValue value) {
        owner.updateFlowLength();
    }

    @Override
    public void onFlowSlopeChanged(ParameterValue value) {
        owner.updateFlowSlope();
    }

    @Override
    public void onSurfResistanceChanged(ParameterValue value) {
        owner.updateSurfResistance();
    }
}
