package hms.gui.results;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.project.ComputeBase;

/**
 * Keeps a calibration summary table in step with its basin model: the rows are read again when an
 * element is removed from the basin. An element added since the run has no result in it and gets no
 * row until the run is computed again.
 */
class ExplorerTreeModel extends BasinListenerAdapter3 {

    private SummaryTableModel owner;

    ExplorerTreeModel(SummaryTableModel owner, BasinModel2 basin, ComputeBase project) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    @Override
    public void onElementRemoved(BasinElement2 element) {
        if (owner != null) {
            owner.rebuild();
        }
    }
}
