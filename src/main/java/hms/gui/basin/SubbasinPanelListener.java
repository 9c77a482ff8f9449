/*
 * Relays count events from a MetModel to a SubbasinFrequencyPanel, refreshing its values and then
 * its column headers; the count is ignored, and after detach the null panel's NullPointerException
 * is caught and logged.
 */
package hms.gui.basin;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

import java.util.logging.Level;

class SubbasinPanelListener extends MetEventHandler {
    private SubbasinFrequencyPanel panel;

    public SubbasinPanelListener(SubbasinFrequencyPanel panel, MetModel subbasin) {
        super(subbasin);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void handleCount(int count) {
        try {
            panel.refreshValues();
            panel.refreshHeaders();
        } catch (NullPointerException ex) {
            SubbasinFrequencyPanel.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
