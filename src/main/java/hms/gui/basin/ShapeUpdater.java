/*
 * Runnable that asks the channel reach panel, on the event thread, to update its shape selection,
 * passing true, unless the panel has been disposed.
 */
package hms.gui.basin;

import hms.model.basin.routing.ChannelShape;

/**
 * Selects the channel shape on the event thread.
 */
class ShapeUpdater implements Runnable {
    final ChannelReachPanel panel;
    final ChannelShape shape;

    ShapeUpdater(ChannelReachPanel panel, ChannelShape shape) {
        this.panel = panel;
        this.shape = shape;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.updateShapeSelection(true);
    }
}
