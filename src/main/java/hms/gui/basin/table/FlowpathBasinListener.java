/*
 * Passes the Clark transform's change callbacks on to a FlowpathRow. Method and time-area method
 * changes arrive as their display names, the time-area curve as its id, and the flow path length,
 * slope and resistance as the text of their values. Each call goes through the row's setter, so it
 * fires that row's property change.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.ClarkListenerAdapter;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.TimeAreaMethod;

class FlowpathBasinListener extends ClarkListenerAdapter {

    final FlowpathRow owner;

    FlowpathBasinListener(FlowpathRow owner, ClarkTransform m) {
        super(m);
        this.owner = owner;
    }

    @Override
    public void onClarkMethodChanged(ClarkMethodType method) {
        owner.setClarkMethod(method.getDisplayName());
    }

    @Override
    public void onTimeAreaCurveChanged(String id) {
        owner.setTimeAreaCurve(id);
    }

    @Override
    public void onFlowPathLengthChanged(ParameterValue value) {
        owner.setFlowpathLength(value.toString());
    }

    @Override
    public void onFlowPathSlopeChanged(ParameterValue value) {
        owner.setFlowpathSlope(value.toString());
    }

    @Override
    public void onResistanceChanged(ParameterValue value) {
        owner.setResistanceCoefficient(value.toString());
    }

    @Override
    public void onTimeAreaMethodChanged(TimeAreaMethod option) {
        owner.setTimeAreaMethod(option.getDisplayName());
    }
}
