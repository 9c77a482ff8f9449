package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Subbasin;

/**
 * Follows the subbasin-only rows of the options panel: the flow ratio and the SWE gage.
 */
class SubbasinWatcher extends ComponentEventAdapter {
    final ElementOptionsPanel owner;
    private ElementOptionsPanel panel;

    SubbasinWatcher(ElementOptionsPanel owner, ElementOptionsPanel panel, Subbasin subbasin) {
        super(subbasin);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void flowRatioChanged(HecDouble ratio) {
        try {
            panel.refreshRatioText();
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void setSweGage(String gageId) {
        try {
            panel.loadSweGage(false);
        } catch (NullPointerException e) {
        }
    }
}
