/*
 * A PairedDataView that DataRecord calls on data model changes; its hook does nothing unless
 * overridden.
 */
package hms.model.data;

import hms.model.Parameter;

public class TableListener extends PairedDataView {
    public TableListener(DataRecord data) {
        super(data);
    }

    @Override
    public void detach() {
        super.detach();
    }

    public void onModelChanged(Parameter<?> oldModel, Parameter<?> newModel) { }
}
