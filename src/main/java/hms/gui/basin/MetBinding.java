package hms.gui.basin;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

/**
 * Shows the meteorologic model's name and description changes in its edit panel.
 */
class MetBinding extends MetEventHandler {
    final MetEditPanel owner;
    private MetEditPanel panel;

    MetBinding(MetEditPanel owner, MetModel met, MetEditPanel panel) {
        super(met);
        this.owner = owner;
        this.panel = panel;
    }

    public void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onNameChanged(String name) {
        try {
            // setShortwaveMethod queues the text for the panel's name label.
            panel.setShortwaveMethod(name);
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void onDescriptionChanged(String description) {
        try {
            panel.setDescriptionText(description);
        } catch (NullPointerException e) {
        }
    }
}
