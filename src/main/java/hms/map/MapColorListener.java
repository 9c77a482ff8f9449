package hms.map;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

import java.awt.Color;

/**
 * Rebuilds the map title when the foreground colour setting changes.
 */
class MapColorListener extends DisplayListener {
    final MapFrame owner;
    private MapFrame map;

    /**
     * Listens to the given program settings on behalf of the given map frame.
     */
    public MapColorListener(MapFrame o, MapFrame map, ProgramSettings settings) {
        super(settings); 
        owner = o;
        this.map = map;
    }
    @Override public void detach() {
        super.detach();
        this.map = null;
    }
    @Override public void onForegroundChanged(Color color) {
        // No null test: a colour change after detach throws a NullPointerException.
        map.updateTitle();
    }
}
