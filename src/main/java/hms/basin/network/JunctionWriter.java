/*
 * Writes each junction as a 2D point at its position's x and y, with a "junction" string attribute
 * holding the junction's name. All points are saved as one feature collection in the builder's CRS
 * at the destination path. Coordinates are used as they are, with no transform, so the junction
 * positions must already be in that CRS. An empty junction list still reaches the write call, with
 * no features.
 */
package hms.basin.network;

import hms.data.io.AttributedFeature;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.data.io.StringAttribute;
import hms.model.basin.JunctionElement;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

public class JunctionWriter {

    private final List<JunctionElement> junctions;
    private final String destinationPath;
    private final String crs;

    JunctionWriter(JunctionWriterBuilder builder) {
        this.junctions = builder.junctions;
        this.destinationPath = builder.destinationPath;
        this.crs = builder.crs;
    }

    public static JunctionWriterBuilder builder() {
        return new JunctionWriterBuilder();
    }

    public void writeJunctions() {
        List<AttributedFeature> junctionFeatures = new ArrayList();
        // Features are built in list order, so the output follows the order of the junction list.
        junctions.forEach((junction) -> {
            double x = junction.getPosition().getX();
            double y = junction.getPosition().getY();
            AttributedFeature feature;
            Coordinate coord = new Coordinate(x, y);
            Point point = new GeometryFactory().createPoint(coord);
            StringAttribute junctionName = StringAttribute.of("junction", junction.getName());
            feature = AttributedFeature.builder().withGeometry(point)
                .withAttribute(junctionName)
                .build();
            junctionFeatures.add(feature);
        });

        DatasetWriter.builder()
            .withPath(destinationPath)
            .build()
            .write(FeatureCollection.of(junctionFeatures, crs));
    }

}
