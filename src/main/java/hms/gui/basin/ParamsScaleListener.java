package hms.gui.basin;

import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.GradeScale2;

/**
 * Shows or hides the cobble and boulder rows of the linear reservoir sediment panel when the
 * basin's grade scale changes.
 */
class ParamsScaleListener extends SedimentListener {

    private ElementParamsPanel panel;

    ParamsScaleListener(ElementParamsPanel panel, SedimentBasin sediment) {
        super(sediment);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onGradeScaleChanged(GradeScale2 newScale) {
        try {
            panel.updateComponents(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
