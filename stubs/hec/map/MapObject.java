// Stand-in for hec.map.MapObject (outside library, not served): a map layer read from the file its MapIdentifier names.
package hec.map;

import java.io.File;

public abstract class MapObject {
    protected final MapIdentifier mapIdentifier;

    protected MapObject(MapIdentifier mapIdentifier) {
        this.mapIdentifier = mapIdentifier;
    }

    public MapIdentifier getMapIdentifier() {
        return mapIdentifier;
    }

    /** The layer's file name without folders. */
    public String getName() {
        return new File(mapIdentifier.getPath()).getName();
    }
}
