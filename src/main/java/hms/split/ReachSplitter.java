/*
 * Splits a reach line at the point on it nearest a given coordinate. The coordinates are ordered
 * so they start at the end with the greater flow-path length. Segments are walked from that end:
 * those before the split form the upstream part and those after it the downstream part. A part
 * with fewer than two coordinates, or whose length does not exceed minLength, is returned as null.
 * Work runs on the first getter call and is cached.
 */
package hms.split;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import hms.hydro.raster.flow.FlowPaths;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.operation.distance.DistanceOp;

/**
 * Can be used to return the up stream and down stream part after correctly splitting a reach
 */
public class ReachSplitter {
    private final Geometry reach;
    private final Coordinate splitPoint;
    private final FlowPaths flowPaths;
    private final double minLength;

    private boolean computed;

    private LineString upstreamPart;
    private LineString downstreamPart;

    ReachSplitter(ReachSplitterBuilder builder){
        this.reach = builder.reach;
        this.splitPoint = builder.splitPoint;
        this.flowPaths = builder.flowPaths;
        this.minLength = builder.minLength;
    }

    public static ReachSplitterBuilder builder(){
        return new ReachSplitterBuilder();
    }

    private void compute(){
        GeometryFactory factory = new GeometryFactory();
        Point point = factory.createPoint(splitPoint);
        Coordinate[] coordinates = reach.getCoordinates();

        // Skips vertices where pathLength gives NaN; if every vertex does, first stays NaN.
        double first = Double.NaN;
        for (int i = 0; Double.isNaN(first) && i < coordinates.length; i++){
            Coordinate coordinate = coordinates[i];
            first = this.flowPaths.pathLength(coordinate);
        }

        double last = Double.NaN;
        for (int i = coordinates.length-1; Double.isNaN(last) && i >= 0; i--){
            Coordinate coordinate = coordinates[i];
            last = this.flowPaths.pathLength(coordinate);
        }

        // Arrays.asList gives a fixed-size view of the array, so reverse reorders it in place.
        List<Coordinate> coordinateList = Arrays.asList(coordinates);
        // A NaN on either side makes this false, so the order is kept as given.
        if(first < last){
            Collections.reverse(coordinateList);
        }

        // Index 0 of nearestPoints is the point on the first argument, the reach.
        Coordinate nearest = DistanceOp.nearestPoints(reach, point)[0];
        Point nearestPoint = factory.createPoint(nearest);

        List<Coordinate> upstreamCoordinates = new ArrayList<>();
        List<Coordinate> downstreamCoordinates = new ArrayList<>();
        boolean dStream = false;
        // Example: list c0,c1,c2,c3, with only c1-c2 within 1 unit of nearest point n, gives
        // upstream c0,c1,n and downstream n,c2,c3.
        for (int i = 1; i < coordinateList.size(); i++) {

            Coordinate ds = coordinateList.get(i-1);
            Coordinate us = coordinateList.get(i);
            Coordinate[] range = {ds, us};

            LineString lineSegment = factory.createLineString(range);
            if(!dStream){
                upstreamCoordinates.add(ds);
            }
            if(lineSegment.intersects(nearestPoint.buffer(1))){
                dStream = true;
                // The equality checks avoid a repeated vertex when n lies on a vertex; if n equals
                // c0, upstream is just c0 and becomes null below.
                if(!ds.equals(nearest)){
                    upstreamCoordinates.add(nearest);
                }
                if(!us.equals(nearest)){
                    downstreamCoordinates.add(nearest);
                }
            }
            if(dStream){
                downstreamCoordinates.add(us);
            }
        }

        if(upstreamCoordinates.size() > 1){
            this.upstreamPart = factory.createLineString(upstreamCoordinates.toArray(new Coordinate[]{}));
            if (!isLongEnough(this.upstreamPart)){
                this.upstreamPart = null;
            }
        }
        if(downstreamCoordinates.size() > 1){
            this.downstreamPart = factory.createLineString(downstreamCoordinates.toArray(new Coordinate[]{}));
            if (!isLongEnough(this.downstreamPart)){
                this.downstreamPart = null;
            }
        }
        this.computed = true;
    }

    public LineString getUpstreamPart(){
        if(!computed){
            compute();
        }
        return this.upstreamPart;
    }

    public LineString getDownstreamPart(){
        if (!computed){
            compute();
        }
        return this.downstreamPart;
    }

    private boolean isLongEnough(Geometry geometry){
        // The strict comparison rejects a part exactly minLength long; with the default 0, only
        // zero-length parts are dropped.
        return geometry.getLength() > minLength;
    }
}
