// Stand-in for hec.gfx2d.G2dGlyph (outside library, not served): one drawn curve of a viewport, tying a data object to its line and scale.
package hec.gfx2d;

import hec.geometry.Scale;

public class G2dGlyph {
    private final G2dObject object;
    private final G2dLine line;
    private final Scale scale;

    public G2dGlyph(G2dObject object, G2dLine line, Scale scale) {
        this.object = object;
        this.line = line;
        this.scale = scale;
    }

    public G2dObject getG2dObject() {
        return object;
    }

    public G2dLine getLine() {
        return line;
    }

    public Scale getScale() {
        return scale;
    }
}
