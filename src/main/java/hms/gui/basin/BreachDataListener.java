package hms.gui.basin;

import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;
import hms.model.basin.hydraulics.BasinElement;

/**
 * Keeps the breach editor in step with its reservoir: the name shown and the breach fields.
 */
class BreachDataListener extends StructureListenerAdapter {
    final BreachEditPanel owner;
    private BreachEditPanel panel;

    BreachDataListener(BreachEditPanel owner, BreachEditPanel panel, Reservoir reservoir) {
        super(reservoir);
        this.owner = owner;
        this.panel = panel;
    }

    public void release() {
        detach();
        // Later events find the panel null and end in the empty catches below.
        panel = null;
    }

    @Override
    public void onNameChanged(String value) {
        try {
            panel.refreshElementName();
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void onBasinElement(BasinElement hydraulics) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        }
    }
}
