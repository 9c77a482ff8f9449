/*
 * Finds where a path toward the outlet meets the reach lines, and the stretch of path from its
 * start to that point. For each reach crossing the path, it takes the first path vertex within 1
 * unit of the reach and the first reach vertex within 1 unit of the path. Vertices inside
 * searchDistance of the flow outlet are skipped. Among these candidates the one with the greatest
 * flow-path length wins. Both results are computed on the first getter call and cached.
 */
package hms.split;

import java.util.ArrayList;
import java.util.List;

import hms.hydro.raster.flow.FlowPaths;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;

/**
 * Finds the confluence of a path to the outlet with the reaches and the line from the start of the path to the confluence.
 * Can be used with search radius or without. If search radius was sufficient enough to cover the end of all reaches then
 * confluence or connection should be null.
 */
public class OutletPath {

    private final Geometry pathToOutlet;
    private final List<Geometry> reaches;
    private final FlowPaths flowPaths;
    private final double searchDistance;

    /**
     * Set at every exit of compute so the getters run it at most once; there is no locking.
     */
    private boolean computed;

    private Point confluencePoint;
    private LineString connectorLine;

    OutletPath(OutletPathBuilder builder){
        this.pathToOutlet = builder.pathToOutlet;
        this.reaches = builder.reaches;
        this.flowPaths = builder.flowPaths;
        this.searchDistance = builder.searchDistance;
    }

    public static OutletPathBuilder builder(){
        return new OutletPathBuilder();
    }

    private void compute(){

        Coordinate[] pathCoordinates = pathToOutlet.getCoordinates();
        GeometryFactory factory = new GeometryFactory();
        Point outlet = factory.createPoint(flowPaths.findOutlet());
        // With the builder default of 0 the buffer of a point is empty, so no vertex is excluded.
        Geometry searchArea = outlet.buffer(searchDistance);

        List<Coordinate> confluenceCandidates = new ArrayList<>();
        for (Geometry geometry: reaches){
            if(geometry.intersects(pathToOutlet)){
                for (Coordinate coordinate : pathCoordinates){
                    Point testPoint = factory.createPoint(coordinate);

                    // 1 is a tolerance in coordinate units for near-touching lines.
                    if(testPoint.buffer(1).intersects(geometry) && !testPoint.intersects(searchArea)){
                        confluenceCandidates.add(coordinate);
                        break;
                    }
                }
                for (Coordinate compCoordinate : geometry.getCoordinates()){
                    Point testPoint = factory.createPoint(compCoordinate);
                    if(testPoint.buffer(1).intersects(pathToOutlet) && !testPoint.intersects(searchArea)){
                        confluenceCandidates.add(compCoordinate);
                        break;
                    }
                }
            }
        }

        if(confluenceCandidates.isEmpty()){
            computed = true;
            return;
        }

        // Starting at the lowest finite double lets any real length replace it.
        double greatest = -Double.MAX_VALUE;
        double longestFlow = -Double.MAX_VALUE;
        for(Coordinate coordinate : confluenceCandidates){
            double straightLineDistance = coordinate.distance(outlet.getCoordinate());
            double flowDistance = flowPaths.pathLength(coordinate);
            // Example: A (flow 50, distance 30) then B (flow 50, distance 40) gives B via the tie
            // rule; a later C with flow 60 replaces B. A NaN flow length fails both tests and is
            // never chosen.
            if(flowDistance > longestFlow){ //if the flow is longer then the point is farther upstream on this path
                greatest = straightLineDistance;
                longestFlow = flowDistance;
                this.confluencePoint = factory.createPoint(coordinate);
            }
            if (flowDistance == longestFlow){ //if the flow is equal then if the distance is greater use that
                if(straightLineDistance > greatest){
                    greatest = straightLineDistance;
                    longestFlow = flowDistance;
                    this.confluencePoint = factory.createPoint(coordinate);
                }
            }
        }

        // Can still be null when every candidate had a NaN flow length.
        if(this.confluencePoint != null){
            List<Coordinate> lineCoordinates = new ArrayList<>();
            // Collects the start vertex of each segment up to the first segment within 1 unit of
            // the confluence, then appends the confluence. For path p0,p1,p2 with the confluence
            // near p1-p2 the line is p0,p1,c.
            for (int i = 1; i < pathCoordinates.length; i++){

                Coordinate coordinate1 = pathCoordinates[i-1];
                Coordinate coordinate2 = pathCoordinates[i];
                Coordinate[] coordinates = {coordinate1, coordinate2};
                LineString ls = factory.createLineString(coordinates);
                lineCoordinates.add(coordinate1);

                if(ls.intersects(confluencePoint.buffer(1))){
                    if(!coordinate1.equals(confluencePoint.getCoordinate())){
                        lineCoordinates.add(confluencePoint.getCoordinate());
                    }
                    break;
                }
            }
            // A single coordinate cannot form a LineString, so connectorLine stays null.
            if(lineCoordinates.size() > 1){
                connectorLine = factory.createLineString(lineCoordinates.toArray(new Coordinate[]{}));
            }
        }
        computed = true;
    }

    public Point getConfluencePoint(){
        if (!computed){
            compute();
        }
        return confluencePoint;
    }

    public LineString getConnectorLine(){
        if (!computed){
            compute();
        }
        return connectorLine;
    }

}
