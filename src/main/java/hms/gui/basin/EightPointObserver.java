package hms.gui.basin;

import hms.model.basin.routing.EightPointCrossSection;
import hms.model.basin.routing.LabeledSection;

/**
 * Shows the eight-point channel's cross-section table in the reach edit panel when the channel
 * names another table.
 */
class EightPointObserver extends LabeledSection {
    final ReachEditPanel owner;
    private ReachEditPanel panel;

    EightPointObserver(ReachEditPanel owner, ReachEditPanel panel, EightPointCrossSection section) {
        super(section);
        this.owner = owner;
        this.panel = panel;
    }

    void detach() {
        unregister();
        panel = null;
    }

    @Override
    public void setLabel(String label) {
        try {
            panel.updateCrossSectionSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
