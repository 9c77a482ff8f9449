/*
 * Listens to a controlled element and, when a sibling element changes, has the control panel
 * reload its methods, rebuild its gate panel and fire a refresh.
 */
package hms.gui.g.element.hydraulics;

import hms.model.basin.hydraulics.ControlListener;
import hms.model.basin.hydraulics.ControlledElement;
import hms.model.basin.hydraulics.HydraulicElement;

class ControlledElementListener extends ControlListener {

    final ControlTimeSeriesPanel panel;

    ControlledElementListener(ControlTimeSeriesPanel panel,
            ControlledElement element) {
        super(element);
        this.panel = panel;
    }

    @Override
    public void onSiblingChanged(HydraulicElement element) {
        panel.onStructureChanged();
    }

}
