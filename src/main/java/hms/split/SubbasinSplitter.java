/*
 * Splits a subbasin polygon at a point using the flow-direction grid. The outline is rasterized
 * onto the flow grid as a byte mask, MaskSplitter cuts the mask at the split point, and the two
 * regions are turned back into geometries. The flow-path line from the split point, less the
 * upstream part, is kept as the remainder. Work runs once on the first getter call.
 */
package hms.split;

import hms.hydro.raster.flow.FlowPaths;
import app.raster.mask.GeometryRasterizer;
import app.raster.mask.MaskRegion;
import app.raster.mask.MaskSplitter;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

public class SubbasinSplitter {

    private final Geometry subbasin;
    private final Coordinate splitPoint;
    private final FlowPaths flowPaths;

    private boolean computed;

    private Geometry upstreamPart;
    private Geometry downstreamPart;
    private LineString remainder;

    SubbasinSplitter(SubbasinSplitterBuilder builder){
        this.subbasin = builder.subbasin;
        this.splitPoint = builder.splitPoint;
        this.flowPaths = builder.flowPaths;
    }

    public static SubbasinSplitterBuilder builder(){
        return new SubbasinSplitterBuilder();
    }

    private void compute(){

        byte[] mask = GeometryRasterizer.builder().setGrid(flowPaths.getGrid()).setGeometry(subbasin).setProjection(flowPaths.getCrs()).build().rasterize();
        MaskRegion region = MaskRegion.builder().setGrid(flowPaths.getGrid()).setMask(mask).build();
        double[] splitPointArray = {splitPoint.getX(), splitPoint.getY()};
        MaskRegion[] regions = MaskSplitter.builder().setRegion(region).setFlowPaths(this.flowPaths).setSplitPoint(splitPointArray).build().split();
        // Region 0 is taken as upstream and region 1 as downstream.
        upstreamPart = regions[0].toGeometry();
        downstreamPart = regions[1].toGeometry();

        Geometry path = flowPaths.flowPathLine(splitPoint.getX(), splitPoint.getY());
        // If the difference is not a single LineString, for example a MultiLineString, this cast
        // throws ClassCastException.
        remainder = (LineString) path.difference(upstreamPart);
        this.computed = true;
    }

    public Geometry getUpstreamPart(){
        if (!computed){
            compute();
        }
        return upstreamPart;
    }

    public Geometry getDownstreamPart(){
        if (!computed){
            compute();
        }
        return downstreamPart;
    }

    public LineString getRemainder(){
        if (!computed){
            compute();
        }
        return remainder;
    }


}
