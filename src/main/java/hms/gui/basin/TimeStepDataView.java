package hms.gui.basin;

import hms.model.data.TimeStepPatternData;

/**
 * Shows a time-step pattern's changes in the parameter form, (reload covers its interval and duration).
 */
class TimeStepDataView extends TableDataView {

    TimeStepDataView(ParameterForm owner, ParameterForm form, TimeStepPatternData data) {
        super(owner, form, data);
    }
}
