package hms.gui.basin;

import hms.model.basin.routing.EightPointCrossSection;
import hms.model.basin.routing.LabeledSection;

/**
 * Shows the eight-point channel's cross-section table in the normal depth panel when the channel
 * names another table.
 */
class EightPointPresenter extends LabeledSection {
    final ChannelReachPanel owner;
    private ChannelReachPanel panel;

    EightPointPresenter(ChannelReachPanel owner, ChannelReachPanel panel, EightPointCrossSection section) {
        super(section);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        unregister();
        panel = null;
    }

    @Override
    public void setLabel(String label) {
        try {
            panel.updateCrossSectionSelection(false);
        } catch (NullPointerException e) {
        } // disposed
    }
}
