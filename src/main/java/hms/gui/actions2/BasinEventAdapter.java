/*
 * Binds a MainFrame to a layer observer over BasinLayers; release() lets the superclass release
 * first and then drops the frame reference.
 */
package hms.gui.actions2;

import hms.model.basin.layer.BasinLayers;
import hms.model.basin.layer.LayerObserver;

public class BasinEventAdapter extends LayerObserver {

    private MainFrame owner;

    BasinEventAdapter(MainFrame mainFrame, BasinLayers basinLayers) {
        super(basinLayers);
        owner = mainFrame;
    }

    @Override
    public void release() {
        super.release();
        owner = null;
    }
}
