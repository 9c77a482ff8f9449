/*
 * Forwards two basin-level sediment changes to a SedimentPanel: a new fall velocity method
 * reselects the fall velocity list, and a new grade scale reselects the grade scale list.
 */
package hms.gui.basin.editor;

import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.GradeScale2;

class SedimentBasinListener extends SedimentListener {
    final SedimentPanel sedimentPanel;

    SedimentBasinListener(final SedimentPanel sedimentPanel, final SedimentBasin basinModel) {
        super(basinModel);
        this.sedimentPanel = sedimentPanel;
    }

    @Override
    public void onFallVelocityChanged(FallVelocityMethod method) {
        sedimentPanel.refreshFallVelocity();
    }

    @Override
    public void onGradeScaleChanged(GradeScale2 gradeScale) {
        sedimentPanel.refreshGradeScale();
    }
}
