/*
 * Abstract base for the gate editing panels, with a factory that picks the panel class from the
 * element's type.
 */
package hms.gui.g.element.hydraulics;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.model.basin.hydraulics.AdjustableGateControl;
import hms.model.basin.hydraulics.FixedOpeningGateControl;
import hms.model.basin.hydraulics.GateControl;
import hms.model.basin.hydraulics.HydraulicElement;
import hms.model.basin.hydraulics.PercentGateControl;

public abstract class GateBasePanel
        implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {

    // Returns null when the element type has no panel
    public static GateBasePanel createPanel(HydraulicElement element) {
        // The checks run in this order and the first match wins, so an element that is an instance
        // of several of these types gets the earliest panel. A null element matches none of them
        // and yields null.
        if (element instanceof AdjustableGateControl) {
            return new AdjustableGatePanel((AdjustableGateControl)element);
        }
        if (element instanceof FixedOpeningGateControl) {
            return new FixedOpeningGatePanel((FixedOpeningGateControl)element);
        }
        if (element instanceof GateControl) {
            return new PatternGatePanel((GateControl)element);
        }
        if (element instanceof PercentGateControl) {
            return new GateControlPanel((PercentGateControl)element);
        }
        return null;
    }

}
