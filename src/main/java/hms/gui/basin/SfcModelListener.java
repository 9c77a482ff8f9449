package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hms.model.basin.flowmethod.ConstantFlowListener;
import hms.model.basin.flowmethod.ConstantFlowMethod;

/**
 * Shows the constant flow method's changed flow and pattern in the constant flow panel. After
 * release the callbacks are dropped.
 */
class SfcModelListener extends ConstantFlowListener {
    final SfcPanel owner;
    private SfcPanel panel;

    SfcModelListener(SfcPanel owner, SfcPanel panel, ConstantFlowMethod method) {
        super(method);
        this.owner = owner;
        this.panel = panel;
    }

    void release() {
        detach();
        panel = null;
    }

    @Override
    public void onFlowChanged(HecDouble value) {
        try {
            panel.refreshConstantFlowLater();
        } catch (NullPointerException e) {
        } // released
    }

    @Override
    public void onPatternChanged(String newPattern) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // released
    }
}
