/*
 * Keeps a ClarkRow in step with its Clark transform: each callback passes the new model value, as
 * text, to the matching row setter, which fires that row property's change. The row creates one of
 * these in its constructor and detaches it in refresh.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.ClarkListenerAdapter;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.TimeAreaMethod;

class ClarkRowListener extends ClarkListenerAdapter {
    final ClarkRow row;

    ClarkRowListener(ClarkRow row, ClarkTransform basin) {
        super(basin);
        this.row = row;
    }

    @Override
    public void onTcChanged(ParameterValue newValue) {
        row.setTimeOfConcentration(newValue.toString());
    }

    @Override
    public void onRChanged(ParameterValue newValue) {
        row.setStorageCoefficient(newValue.toString());
    }

    @Override
    public void onTimeAreaMethodChanged(TimeAreaMethod newValue) {
        // Method fields are kept as display names, not as enum values.
        row.setTimeAreaMethod(newValue.getDisplayName());
    }

    @Override
    public void onTimeAreaCurveChanged(String newValue) {
        row.setTimeAreaCurve(newValue);
    }

    @Override
    public void onClarkMethodChanged(ClarkMethodType newValue) {
        row.setClarkMethod(newValue.getDisplayName());
    }
}
