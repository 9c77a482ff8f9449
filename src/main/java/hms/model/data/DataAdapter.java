/*
 * A basin editor for a DataSeriesModel whose gage, parameter and update callbacks all do nothing,
 * so subclasses override only the events they need.
 */
package hms.model.data;

import hms.ParameterValue;
import hms.model.BasinEditorBase;
import hms.model.data.gage.DataEntry;

public class DataAdapter extends BasinEditorBase {
    public DataAdapter(final DataSeriesModel owner) {
        super(owner);
    }

    public void onItemAdded(final DataEntry gage) {
    }

    public void onItemRemoved(final DataEntry gage) {
    }

    public void onValueChanged(final ParameterValue value) {
    }

    public void onValueCleared(final ParameterValue value) {
    }

    public void onUpdated() {
    }
}
