package hms.map;

/**
 * The active map tool that holds and draws the overlays laid over the map.
 */
public interface OverlayHost {
    void addOverlay(MapOverlay overlay);

    void removeOverlay(MapOverlay overlay);
}
