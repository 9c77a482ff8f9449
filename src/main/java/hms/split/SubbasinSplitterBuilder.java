/*
 * Collects the subbasin, split point and flow paths for SubbasinSplitter. build requires all
 * three, requires the flow grid's envelope to contain the subbasin, and requires the split point
 * to lie inside the subbasin.
 */
package hms.split;

import hms.hydro.raster.flow.FlowPaths;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class SubbasinSplitterBuilder {

    Geometry subbasin;
    Coordinate splitPoint;
    FlowPaths flowPaths;

    public SubbasinSplitterBuilder setSubbasin(Geometry subbasin){
        this.subbasin = subbasin;
        return this;
    }

    public SubbasinSplitterBuilder setSplitPoint(Coordinate splitPoint){
        this.splitPoint = splitPoint;
        return this;
    }

    public SubbasinSplitterBuilder setFlowPaths(FlowPaths flowPaths){
        this.flowPaths = flowPaths;
        return this;
    }

    public SubbasinSplitter build(){

        if(subbasin == null){
            throw new IllegalStateException("Subbasin Geometry must be provided");
        }

        if(splitPoint == null){
            throw new IllegalStateException("Split point must be provided");
        }

        if(flowPaths == null){
            throw new IllegalStateException("Flow direction raster must be provided");
        }

        // The grid envelope is turned into a polygon so the JTS contains test can be applied.
        Geometry flowEnvelope = new GeometryFactory().toGeometry(flowPaths.getGrid().getEnvelope());

        // Rasterizing a subbasin that reaches outside the grid would cut it off, so such input
        // fails here.
        if (!flowEnvelope.contains(subbasin)){
            throw new IllegalStateException("Flow direction raster must contain subbasin geometry");
        }

        // contains excludes the boundary, so a split point exactly on the outline is rejected.
        if(!subbasin.contains(new GeometryFactory().createPoint(splitPoint))){
            throw new IllegalStateException("Split point must be within subbasin geometry");
        }

        return new SubbasinSplitter(this);
    }

}
