/*
 * Forwards reservoir changes to the reservoir panel. A general reservoir event resyncs the route
 * choice, rebuilds the nested editor and only then fires Refresh, so the owner lays out the new
 * editor's rows. A sediment method change only resyncs the sediment choice, with no relayout.
 */
package hms.gui.g.element;

import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.SedimentMethod2;

class ReservoirStructureListener extends StructureListenerAdapter {

    final ReservoirPanel panel;

    ReservoirStructureListener(ReservoirPanel panel, Reservoir reservoir) {
        super(reservoir);
        this.panel = panel;
    }

    @Override
    public void onReservoirEvent(ReservoirEvent event) {
        panel.updateRouteMethod();
        panel.rebuildEditor();
        panel.fireRefresh();
    }

    @Override
    public void onSedimentMethodChanged(SedimentMethod2 method) {
        panel.updateSedMethod();
    }

}
