package hms.gui.basin;

import hms.model.data.DataRecord;

/**
 * Shows a single-value paired data set's changes in the parameter form.
 */
class ParameterDataView extends TableDataView {

    ParameterDataView(ParameterForm owner, ParameterForm form, DataRecord data) {
        super(owner, form, data);
    }
}
