package hms.gui.basin;

import hms.model.basin.observer.ModelListener;
import hms.model.basin.observer.ModelObserver;

/**
 * Refreshes the gage selection when the observed model reports a name change, until detached.
 */
class ModelRefreshListener extends ModelListener {

    private SedimentElementPanel panel;
    final SedimentElementPanel owner;

    public ModelRefreshListener(SedimentElementPanel sedgradepanelbase, SedimentElementPanel sedgradepanelbase1, ModelObserver modelobserver) {
        super(modelobserver);
        owner = sedgradepanelbase;
        panel = sedgradepanelbase1;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onNameChanged(String s) {
        // After detach the panel is null and the event is silently dropped.
        try {
            panel.syncGageCombo(false);
        } catch (NullPointerException _ex) {
            return;
        }
    }
}
