/*
 * Gathers the grid cells of every subbasin's discretization and reprojects each cell geometry from
 * its file's projection into the basin's coordinate system. It then writes all of them as one
 * "discretization" layer at the destination. The builder picks this class when the layer name is
 * "discretization".
 */
package hms.task;

import hms.data.io.AttributedFeature;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import app.grid.GridCell;
import hms.basin.sqlite.CellReader;
import hms.geo.transform.CoordinateTransform;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

public class DiscretizationTask extends LayerTask {

    DiscretizationTask(LayerTaskBuilder builder) {
        super(builder);
    }

    @Override
    public void run() {
        String projection = basin.getSpatialProperties().getCoordinateSystem();
        // The cast requires each element returned by getSubbasins to be a Subbasin, and the list
        // keeps the subbasin order.
        List<Discretization> discretizationList = this.basin.getSubbasins().stream().map(Subbasin.class::cast).map(Subbasin::getDataSource).toList();
        List<AttributedFeature> features = new ArrayList<>();
        for (Discretization discretization : discretizationList) {
            CellReader reader = CellReader.newBuilder().path(discretization.getPath()).layer("discretization").build();
            String sourceProjection = reader.getProjection();
            // A transform is built for each discretization because each cell file carries its own
            // projection, and try-with-resources closes it before the next file is read.
            try (CoordinateTransform transform = CoordinateTransform.builder().source(sourceProjection).target(projection).build()) {
                for (GridCell cell : reader.readCells()) {
                    Geometry geometry = transform.transform(cell.getGeometry());
                    // With includeAttributes false, each feature carries only its geometry.
                    List attributes = this.includeAttributes ? cell.toAttributes() : Collections.emptyList();
                    AttributedFeature feature = AttributedFeature.builder().geometry(geometry).attributes(attributes).build();
                    features.add(feature);
                }
            }
        }
        FeatureCollection collection = FeatureCollection.of(features, projection);
        // Features from all subbasins go into one layer. With no subbasins, the collection passed
        // to write is empty.
        DatasetWriter.builder().path(this.destination.toString()).layer("discretization").build().write(collection);
    }
}
