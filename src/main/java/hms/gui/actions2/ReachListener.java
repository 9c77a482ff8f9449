package hms.gui.actions2;

import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;

/**
 * Keeps the main frame's alternative tree in step with the forecast manager this observer is
 * registered with.
 */
class ReachListener extends ForecastObserver {

    private MainFrame view;

    ReachListener(MainFrame view, ForecastManager manager) {
        super(manager);
        this.view = view;
    }

    /**
     * After detach the view is null, so a late callback throws NullPointerException inside the
     * try blocks below, where it is dropped.
     */
    @Override
    public void detach() {
        super.detach();
        this.view = null;
    }

    @Override
    public void onAlternativeAdded(Forecast alternative) {
        try {
            this.view.resetAlternatives();
            this.view.addAlternativeNode(alternative.getRunName());
            this.view.refreshViews();
            this.view.updateMenus();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onNameRemoved(String name) {
        try {
            this.view.removeAlternativeNode(name);
            this.view.clearAlternativeDetails();
            this.view.refreshViews();
            this.view.updateMenus();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onRenamed(Forecast alternative, String name) {
        try {
            // The old name goes first and the forecast's current run name second.
            this.view.renameAlternativeNode(name, alternative.getRunName());
            this.view.updateAlternativeNode(alternative.getRunName());
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }
}
