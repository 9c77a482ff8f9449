/*
 * Collects the reach, split coordinate, flow paths and minimum length for ReachSplitter. build
 * rejects a reach that is not a LineString and a missing split point or flow paths. minLength is
 * not checked and stays 0 when unset.
 */
package hms.split;

import hms.hydro.raster.flow.FlowPaths;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

public class ReachSplitterBuilder {

    Geometry reach;
    Coordinate splitPoint;
    FlowPaths flowPaths;
    double minLength;


    public ReachSplitterBuilder setReach(Geometry lineString){
        this.reach = lineString;
        return this;
    }

    public ReachSplitterBuilder setSplitPoint(Coordinate splitPoint){
        this.splitPoint = splitPoint;
        return this;
    }

    public ReachSplitterBuilder setFlowPaths(FlowPaths flowPaths){
        this.flowPaths = flowPaths;
        return this;
    }

    public ReachSplitterBuilder setMinLength(double minLength){
        this.minLength = minLength;
        return this;
    }

    public ReachSplitter build(){

        // instanceof is false for null, so this test also rejects a missing reach.
        if(!(this.reach instanceof LineString)){
            throw new IllegalStateException("Reach geometry must be line string");
        }

        if(this.splitPoint == null){
            throw new IllegalStateException("Split coordinate must be provided");
        }

        if(this.flowPaths == null){
            throw new IllegalStateException("Flow direction raster must be provided");
        }

        return new ReachSplitter(this);
    }
}
