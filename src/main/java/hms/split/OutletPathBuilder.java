/*
 * Collects the path, reaches, flow paths and search distance for OutletPath. build requires the
 * first three to be non-null. searchDistance is not checked and stays 0 when unset.
 */
package hms.split;

import java.util.List;

import hms.hydro.raster.flow.FlowPaths;
import org.locationtech.jts.geom.Geometry;

public class OutletPathBuilder {

    Geometry pathToOutlet;
    List<Geometry> reaches;
    FlowPaths flowPaths;
    double searchDistance;

    /**
     * The argument becomes the path that OutletPath walks from its start toward the confluence.
     */
    public OutletPathBuilder setPathToOutlet(Geometry inclusive){
        this.pathToOutlet = inclusive;
        return this;
    }

    public OutletPathBuilder setReaches(List<Geometry> reaches){
        this.reaches = reaches;
        return this;
    }

    public OutletPathBuilder setFlowPaths(FlowPaths flowPaths){
        this.flowPaths = flowPaths;
        return this;
    }

    public OutletPathBuilder setSearchDistance(double distance){
        this.searchDistance = distance;
        return this;
    }

    public OutletPath build(){

        if(pathToOutlet == null){
            throw new IllegalStateException("Path to outlet must be provided");
        }

        if(reaches == null){
            throw new IllegalStateException("Reaches must be provided");
        }

        if(flowPaths == null){
            throw new IllegalStateException("Flow direction raster must be provided");
        }

        return new OutletPath(this);
    }

}
