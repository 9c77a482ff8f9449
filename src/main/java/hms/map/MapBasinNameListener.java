/*
 * Watches a basin extent store and, when the name changes, marks the given MapFrame's map panel as
 * having a valid extent. detach() also drops the frame reference, so a later name change throws a
 * NullPointerException that is caught and logged.
 */
package hms.map;

import hms.model.basin.layer.BasinExtent;
import hms.model.basin.layer.BasinStoreListener;

import java.util.logging.Level;

class MapBasinNameListener extends BasinStoreListener {
    final MapFrame owner;
    private MapFrame map;
    public MapBasinNameListener(MapFrame o, MapFrame map, BasinExtent extent) {
        super(extent);
        owner = o;
        this.map = map;
    }
    @Override public void detach() { 
        super.detach();
        this.map = null;
    }
    @Override public void onNameChanged(String name) {
        try {
            map.getMapPanel().setExtentValid(true); 
        } catch(NullPointerException np) {
            MapFrame.LOG.log(Level.SEVERE, np, np::getMessage);
        }
    }
}
