package hms.gui.basin;

import hms.model.met.gridded.SpecifiedAverageListener;
import hms.model.met.gridded.SpecifiedAverageMethod;

/**
 * Rebuilds the specified average panel's table when the depth column is switched on or off.
 * After dispose the callbacks are dropped.
 */
class ParamWatcher extends SpecifiedAverageListener {
    final SubbasinGagePanel owner;
    private SubbasinGagePanel panel;

    ParamWatcher(SubbasinGagePanel owner, SubbasinGagePanel panel, SpecifiedAverageMethod method) {
        super(method);
        this.owner = owner;
        this.panel = panel;
    }

    public void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onAllowDepthOverrideChanged(boolean allow) {
        try {
            panel.reloadTable();
        } catch (NullPointerException e) {
        } // disposed
    }
}
