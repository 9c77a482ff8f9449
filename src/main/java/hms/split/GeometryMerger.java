/*
 * Merges a list of geometries into one. When every input is lineal, connected lines are joined end
 * to end with JTS LineMerger. Otherwise invalid inputs are repaired with a zero buffer. Each
 * geometry is then grown by 0.1 units, the set is unioned, and the result is shrunk by 0.1 units,
 * so pieces separated by gaps under about 0.2 units fuse into one shape.
 */
package hms.split;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Lineal;
import org.locationtech.jts.operation.buffer.BufferOp;
import org.locationtech.jts.operation.buffer.BufferParameters;
import org.locationtech.jts.operation.linemerge.LineMerger;
import org.locationtech.jts.operation.union.CascadedPolygonUnion;

public class GeometryMerger {
    private static final Logger logger = Logger.getLogger(GeometryMerger.class.getName());

    private GeometryMerger(){

    }

    public static GeometryMerger create(){
        return new GeometryMerger();
    }

    public Geometry merge(List<Geometry> geometries){
        // An empty list counts as all lines and yields an empty geometry from buildGeometry.
        boolean allAreLines = true;
        for(Geometry geometry : geometries){
            if (!(geometry instanceof Lineal)){
                allAreLines = false;
                break;
            }
        }
        if(allAreLines){
            LineMerger lineMerger = new LineMerger();
            for (Geometry geometry : geometries){
                lineMerger.add(geometry);
            }
            // buildGeometry returns a single LineString when one merged line remains, or a
            // multi-geometry when several remain.
            return new GeometryFactory().buildGeometry(lineMerger.getMergedLineStrings());
        }

        List<Geometry> validatedGeometries = new ArrayList<>();
        geometries.forEach(geom -> {
            if(geom.isValid()){
                validatedGeometries.add(geom);
            }
            else{
                // buffer(0) rebuilds polygon topology so the union below gets valid input.
                validatedGeometries.add(geom.buffer(0));
            }
        });

        ArrayList<Geometry> bufferedGeometries = new ArrayList<>();
        validatedGeometries.forEach(geom -> {
           bufferedGeometries.add(grow(geom));
        });

        // After growing, shapes closer than 0.2 units overlap, so the union joins them.
        CascadedPolygonUnion polygonUnion = new CascadedPolygonUnion(bufferedGeometries);
        return shrink(polygonUnion.union());
    }

    private Geometry shrink(Geometry input){
        BufferParameters bufferParametersS = new BufferParameters();
        bufferParametersS.setEndCapStyle(BufferParameters.CAP_ROUND);
        bufferParametersS.setJoinStyle(BufferParameters.JOIN_MITRE);
        // A negative distance undoes the 0.1 grow. Mitre joins keep corners sharp instead of
        // rounding them, which would otherwise change the outline.
        Geometry outGeom = BufferOp.bufferOp(input, -0.1, bufferParametersS);
        outGeom.setUserData(input.getUserData());
        return outGeom;
    }

    private Geometry grow(Geometry geometry){
        BufferParameters bufferParameters = new BufferParameters();
        bufferParameters.setEndCapStyle(BufferParameters.CAP_ROUND);
        bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE);
        Geometry outGeom = BufferOp.bufferOp(geometry, 0.1, bufferParameters);
        outGeom.setUserData(geometry.getUserData());
        return outGeom;
    }
}
