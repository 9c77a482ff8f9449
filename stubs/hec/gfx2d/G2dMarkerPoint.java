// Stand-in for hec.gfx2d.G2dMarkerPoint (outside library, not served): a marker point held by a viewport.
package hec.gfx2d;

public class G2dMarkerPoint {
    private final G2dMarkerPointProperties properties;

    public G2dMarkerPoint(G2dMarkerPointProperties properties) {
        this.properties = properties;
    }

    public G2dMarkerPointProperties getProperties() {
        return properties;
    }
}
