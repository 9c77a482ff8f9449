package hms.gui.results;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;

/**
 * Watches the basin model proxy of an element summary panel: when the proxy opens or replaces its
 * basin model, the panel's element watcher is moved to the new model.
 */
class BasinProxyWatcher extends BasinAdapter {

    private ElementSummaryPanel panel;

    BasinProxyWatcher(BasinModel3 basinProxy, ElementSummaryPanel panel) {
        super(basinProxy);
        this.panel = panel;
    }

    /**
     * Stops watching the proxy; later events are ignored.
     */
    void release() {
        unregister();
        panel = null;
    }

    @Override
    public void onSimulationChanged(BasinModel2 model) {
        if (panel != null) {
            panel.replaceBasinWatcher(model);
        }
    }
}
