package hms.gui.basin;

import hms.model.basin.observer.ModelListener;
import hms.model.basin.observer.ModelObserver;

/**
 * Refreshes the gage selection when the observed model reports a name change, until detached.
 */
class ModelRefreshListener extends ModelListener {

    private SedGradePanelBase panel;
    final SedGradePanelBase owner;

    public ModelRefreshListener(SedGradePanelBase sedgradepanelbase, SedGradePanelBase sedgradepanelbase1, ModelObserver modelobserver) {
        owner = sedgradepanelbase;
        super(modelobserver);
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
            panel.refreshSedGageSelection(false);
        } catch (NullPointerException _ex) {
            return;
        }
    }
}
