/*
 * Watches a sediment gage method and, when its gage changes, asks the sediment panel to
 * resynchronise its gage combo through syncGageCombo(false).
 */
package hms.gui.basin;

import hms.model.basin.flowmethod.SedimentGageMethod;
import hms.model.basin.flowmethod.SedimentGageObserver;

class ModelRefreshListener extends SedimentGageObserver {

    private SedimentElementPanel panel;
    final SedimentElementPanel owner;

    public ModelRefreshListener(SedimentElementPanel sedgradepanelbase, SedimentElementPanel sedgradepanelbase1, SedimentGageMethod modelobserver) {
        super(modelobserver);
        owner = sedgradepanelbase;
        panel = sedgradepanelbase1;
    }

    @Override
    public void detach() {
        super.detach();
        // With the panel cleared, a late callback becomes a caught NullPointerException, so a
        // detached panel is left untouched.
        panel = null;
    }

    @Override
    public void onGageChanged(String s) {
        try {
            panel.syncGageCombo(false);
        } catch (NullPointerException _ex) {
            return;
        }
    }
}
