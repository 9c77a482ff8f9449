package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.BasinModel;
import hms.model.basin.routing.Route;

/**
 * Reloads the normal depth panel when the reach's routing changes. After dispose the callbacks
 * are dropped.
 */
class ElementBinder extends BasinListenerAdapter {
    final ChannelReachPanel owner;
    private ChannelReachPanel panel;

    ElementBinder(ChannelReachPanel owner, ChannelReachPanel panel, BasinModel reach) {
        super(reach);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void onRoute(Route route) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // disposed
    }
}
