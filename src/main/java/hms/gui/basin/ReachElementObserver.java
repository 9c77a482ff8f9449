/*
 * Listens to route events from the basin model passed in. On each event it re-reads the whole
 * reach edit panel. After detach clears the panel, events end in a swallowed NullPointerException.
 */
package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.BasinModel;
import hms.model.basin.routing.Route;

/**
 * Reloads the reach edit panel when the reach's routing changes.
 */
class ReachElementObserver extends BasinListenerAdapter {
    final ReachEditPanel owner;
    private ReachEditPanel panel;

    ReachElementObserver(ReachEditPanel owner, ReachEditPanel panel, BasinModel reach) {
        super(reach);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onRoute(Route route) {
        // The route argument is not read; any route change triggers a full refresh.
        try {
            panel.refreshAll();
        } catch (NullPointerException e) {
        } // detached
    }
}
