/*
 * Forwards depth changes from an EventRecord to a SubbasinFrequencyPanel, which reloads its table
 * from the record rather than from the passed array; after detach the panel is null and late
 * events log a caught NullPointerException.
 */
package hms.gui.basin;

import hec.heclib.util.HecDoubleArray;
import hms.model.met.gridded.DepthListener;
import hms.model.met.gridded.EventRecord;

import java.util.logging.Level;

class FrequencyDataListener extends DepthListener {
    private SubbasinFrequencyPanel panel;

    public FrequencyDataListener(SubbasinFrequencyPanel panel, EventRecord method) {
        super(method);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onDepthsChanged(HecDoubleArray depthValues) {
        try {
            panel.refreshValues();
        } catch (NullPointerException ex) {
            SubbasinFrequencyPanel.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
