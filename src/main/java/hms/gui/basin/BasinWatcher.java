package hms.gui.basin;

import hec.heclib.util.HecTime;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Follows the basin model of the options panel: its name, and its options that decide which rows
 * the panel shows.
 */
class BasinWatcher extends BasinListenerAdapter3 {
    final ElementOptionsPanel owner;
    private ElementOptionsPanel panel;

    BasinWatcher(ElementOptionsPanel owner, ElementOptionsPanel panel, BasinModel2 basin) {
        super(basin);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onNameChanged(String name) {
        try {
            panel.setBasinNameLater(name);
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    // Sediment routing and flow ratio options add or remove rows.
    @Override
    public void onModified(HecTime date) {
        try {
            panel.rebuildPanel(false);
        } catch (NullPointerException e) {
        }
    }
}
