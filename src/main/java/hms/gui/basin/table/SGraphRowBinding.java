/*
 * Relays changes from an SGraphTransform to its SGraphRow: the name goes to setGraphName, the lag
 * method to setGraphMethod as its localized name, and each of the six parameter values to the
 * matching setter as toString() text. Since the row's setters fire property changes, table
 * listeners see model-side edits.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.SGraphBindingBase;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SGraphTransform;

class SGraphRowBinding extends SGraphBindingBase {

    final SGraphRow owner;

    SGraphRowBinding(SGraphRow tableRow, SGraphTransform transform) {
        super(transform);
        owner = tableRow;
    }

    @Override
    public void onNameChanged(String newName) {
        owner.setGraphName(newName);
    }

    @Override
    public void onStreamLengthChanged(ParameterValue newValue) {
        owner.setStreamLength(newValue.toString());
    }

    @Override
    public void onCentroidLengthChanged(ParameterValue newValue) {
        owner.setCentroidLength(newValue.toString());
    }

    @Override
    public void onStreamSlopeChanged(ParameterValue newValue) {
        owner.setStreamSlope(newValue.toString());
    }

    @Override
    public void onRoughnessChanged(ParameterValue newValue) {
        owner.setRoughnessCoefficient(newValue.toString());
    }

    @Override
    public void onMExponentChanged(ParameterValue newValue) {
        owner.setMExponent(newValue.toString());
    }

    @Override
    public void onPExponentChanged(ParameterValue newValue) {
        owner.setPExponent(newValue.toString());
    }

    @Override
    public void onLagMethodChanged(SGraphLagMethod newValue) {
        owner.setGraphMethod(newValue.getLocalizedName());
    }

}
