package hms.gui.basin;

import hms.model.met.MetMethod;
import hms.model.met.gridded.MetParameters;

/**
 * Reloads the HMR 52 panel when its storm parameters change.
 */
class ParamsWatcher extends MetMethod {
    final Hmr52Panel owner;
    private Hmr52Panel panel;

    ParamsWatcher(Hmr52Panel owner, Hmr52Panel panel, MetParameters params) {
        super(params);
        this.owner = owner;
        this.panel = panel;
    }

    /**
     * Stops listening; later events find a null panel and are dropped.
     */
    void release() {
        detach();
        panel = null;
    }

    @Override
    public void onDataChanged() {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
