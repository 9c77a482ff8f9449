/*
 * Listens to the sediment basin and, whenever its cohesive transport potential changes, has the
 * CohesivePanel reselect the matching method in its combo box.
 */
package hms.gui.basin.editor;

import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.SedimentTransport;

class CohesiveBasinListener extends SedimentListener {
    final CohesivePanel cohesivePanel;

    CohesiveBasinListener(final CohesivePanel cohesivePanel, final SedimentBasin basinModel) {
        super(basinModel);
        this.cohesivePanel = cohesivePanel;
    }

    @Override
    public void onCohesivePotentialChanged(SedimentTransport transport) {
        cohesivePanel.refreshCohesive();
    }
}
