package hms.map;

import hec.map.WorldRect;
import hms.model.basin.BasinListenerHolder;
import hms.model.basin.BasinSchematicProperties;

/**
 * Forwards schematic view changes to the map: a new maximum view jumps, a new last view animates.
 */
class MapRectListener extends BasinListenerHolder {
    protected MapFrame map;
    final MapFrame owner;
    /**
     * Initilizes the listener to listen for changes to the
     * {@link BasinSchematicProperties} object provided.
     *
     * @param p the schematic properties to listen to
     */
    public MapRectListener(MapFrame o, MapFrame map, BasinSchematicProperties p) {  
        super(p);
        owner = o;
        this.map = map;
    }
    @Override public void detach() {
        super.detach();
        // After dispose the view callbacks would throw on the null map, so no events must arrive
        // past this point.
        this.map = null;
        return;
    }
    @Override public void fullExtentsChanged(WorldRect worldRect) {
        map.zoomTo(worldRect);
    }
    @Override public void extentsChanged(WorldRect worldRect) {
        // The last view is animated while the maximum view is set immediately.
        map.panTo(worldRect);
    }
}
