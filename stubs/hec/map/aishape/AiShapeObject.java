// Stand-in for hec.map.aishape.AiShapeObject (outside library, not served): one shape of a shapefile with its bounding box and attribute row.
package hec.map.aishape;

import hec.map.WorldRect;

public abstract class AiShapeObject {
    protected final WorldRect extent = new WorldRect();
    protected Attribute attribute = new Attribute(new Object[0]);

    public WorldRect getExtent() {
        return extent;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }
}
