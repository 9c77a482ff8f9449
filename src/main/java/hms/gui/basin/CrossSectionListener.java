package hms.gui.basin;

import hms.model.basin.routing.EightPointCrossSection;
import hms.model.basin.routing.LabeledSection;

/** Mediates model cross-section change events to updates of the component state. */
class CrossSectionListener extends LabeledSection {
    private ReachEditPanel owner;
    final ReachEditPanel panel;

    /** Constructor. */
    public CrossSectionListener(ReachEditPanel panel, ReachEditPanel owner,
                               EightPointCrossSection model) {
        super(model);
        this.panel = panel;
        this.owner = owner;
    }

    /** Detaches this listener from the model. */
    @Override
    public void unregister() {
        super.unregister();
        // With owner cleared, later setLabel calls throw inside the try and are ignored.
        owner = null;
    }

    /** Invoked when the model table label changes. */
    @Override
    public void setLabel(String label) {
        try {
            // Any label change triggers a selection refresh; the new label itself is not used.
            owner.updateCrossSectionSelection(false);
        } catch (NullPointerException ex) {}
    }
}
