/*
 * Listens to a gate operation and, when its control element changes, has the control panel reload
 * its methods, swap in a panel for the new element and fire a refresh.
 */
package hms.gui.g.element.hydraulics;

import hms.model.basin.hydraulics.AbstractGateOperation;
import hms.model.basin.hydraulics.GateControlListener;
import hms.model.basin.hydraulics.HydraulicElement;

class GateOperationListener extends GateControlListener {

    final ControlTimeSeriesPanel panel;

    GateOperationListener(ControlTimeSeriesPanel panel,
            AbstractGateOperation control) {
        super(control);
        this.panel = panel;
    }

    @Override
    public void onControlChanged(HydraulicElement element) {
        panel.onStructureChanged();
    }

}
