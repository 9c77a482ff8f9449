// Stand-in for hec.gfx2d.G2dMarkerLine (outside library, not served): a marker line held by a viewport.
package hec.gfx2d;

public class G2dMarkerLine {
    private final G2dMarkerProperties properties;

    public G2dMarkerLine(G2dMarkerProperties properties) {
        this.properties = properties;
    }

    public G2dMarkerProperties getProperties() {
        return properties;
    }
}
