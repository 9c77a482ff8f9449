package hms.gui.basin;

import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.ReservoirListener;

/**
 * Follows the reservoir's observed pool elevation gage.
 */
class ReservoirWatcher extends ReservoirListener {
    final ElementOptionsPanel owner;
    private ElementOptionsPanel panel;

    ReservoirWatcher(ElementOptionsPanel owner, ElementOptionsPanel panel, ReservoirEvent reservoir) {
        super(reservoir);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    // The reservoir reports a new observed gage name through onNameChanged.
    @Override
    public void onNameChanged(String newName) {
        try {
            panel.loadPoolGage(false);
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
