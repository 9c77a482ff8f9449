/*
 * Observes a flow method and, on each ratio change, asks the options panel to refresh its ratio
 * text. dispose detaches the observer and clears the panel, so a later callback throws a
 * NullPointerException that is caught and ignored.
 */
package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hms.model.basin.flowmethod.FlowMethod;
import hms.model.basin.flowmethod.FlowObserver;

/**
 * Shows the source flow method's ratio again when it changes.
 */
class SourceDataWatcher extends FlowObserver {
    final ElementOptionsPanel owner;
    private ElementOptionsPanel panel;

    SourceDataWatcher(ElementOptionsPanel owner, ElementOptionsPanel panel, FlowMethod method) {
        super(method);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onRatioChanged(HecDouble ratio) {
        try {
            panel.refreshRatioText();
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
