/*
 * Listens to a sediment basin and hides the DpePanel's extended fields whenever the basin's grade
 * scale changes. After detach() clears the panel, late notifications raise a NullPointerException
 * that is caught, so they do nothing.
 */
package hms.gui.basin;

import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.GradeScale2;

class DeferredToggleModel extends SedimentListener {
    final DpePanel owner;
    private DpePanel model;

    public DeferredToggleModel(DpePanel owner, DpePanel model, SedimentBasin basin) {
        super(basin);
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void detach() {
        super.detach();
        model = null;
    }

    @Override
    public void onGradeScaleChanged(GradeScale2 gradeScale2) {
        try {
            model.setExtendedFieldsVisible(false);
        } catch (NullPointerException ignored) {
            ;
        }

    }
}
