/*
 * Writes GridCells into the SQLite layer tableName, opening the file for update or creating it
 * first. If the layer exists, every feature whose subbasin matches an incoming cell is deleted.
 * Otherwise the layer is created with seven fields and the first cell's projection. Each cell is
 * then inserted, reprojected into the layer's spatial reference when needed, in one transaction.
 * Afterwards the path is evicted from SourceCache and the elapsed time is logged.
 */
package hms.basin.sqlite;

import hms.geo.GeometryConverter;
import app.grid.GridCell;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;

public class SqliteSubbasinWriter extends CellListWriter {
    private static final Logger LOGGER = Logger.getLogger(SqliteSubbasinWriter.class.getName());

    SqliteSubbasinWriter(CellListWriterBuilder builder) {
        super(builder);
    }

    @Override
    public void write() {
        Instant start = Instant.now();
        // The cells field is filtered in place; if no valid cell remains, the method returns
        // before any file is opened or created.
        cells.removeIf(cell -> !cell.getLocation().isPositionValid());
        if (cells.isEmpty()) {
            return;
        }

        Driver driver = ogr.GetDriverByName("SQLITE");
        DataSource ds;

        if(Files.exists(Paths.get(path))) {
            ds = driver.Open(path, gdalconstConstants.GA_Update);
        } else {
            ds = driver.CreateDataSource(path);
        }

        // This lookup only tests whether the layer exists; the handle is released and fetched
        // again below.
        Layer layer = ds.GetLayer(tableName);
        boolean exists = true;
        if (layer == null) {
            exists = false;
        } else {
            layer.delete();
        }

        Layer outLayer;
        if (exists) {
            outLayer = ds.GetLayer(tableName);
            // Existing features with any incoming subbasin name are removed, so a subbasin is
            // replaced rather than merged: with A (10 cells) and B stored, writing 8 cells of A
            // leaves those 8 plus B.
            Set<String> names = cells.stream()
                .map(GridCell::getName)
                .collect(Collectors.toSet());

            List<Long> deletions = new ArrayList<>();
            Feature feature = outLayer.GetNextFeature();
            while(feature != null) {
                String name = feature.GetFieldAsString("subbasin");
                if(names.contains(name)) {
                    deletions.add(feature.GetFID());
                }
                feature = outLayer.GetNextFeature();
            }

            ds.StartTransaction();
            deletions.forEach(outLayer::DeleteFeature);
            ds.CommitTransaction();
        } else {
            // A new layer takes its spatial reference from the first cell's WKT and holds
            // polygons.
            GridCell seed = cells.get(0);
            SpatialReference spatialRef = new SpatialReference(seed.getLocation().getWkt());
            ds.StartTransaction();
            outLayer = ds.CreateLayer(tableName, spatialRef, ogr.wkbPolygon);
            // These field names match the ones SqliteSubbasinLoader reads back.
            outLayer.CreateField(new FieldDefn("subbasin", ogr.OFTString));
            outLayer.CreateField(new FieldDefn("index_i", ogr.OFTInteger));
            outLayer.CreateField(new FieldDefn("index_j", ogr.OFTInteger));
            outLayer.CreateField(new FieldDefn("centroid_latitude", ogr.OFTReal));
            outLayer.CreateField(new FieldDefn("centroid_longitude", ogr.OFTReal));
            outLayer.CreateField(new FieldDefn("area_sqkm", ogr.OFTReal));
            outLayer.CreateField(new FieldDefn("traveldist_km", ogr.OFTReal));
            ds.CommitTransaction();
            spatialRef.delete();
        }

        // The layer's spatial reference is the target that every cell geometry must end up in.
        SpatialReference sourceSpatialRef = outLayer.GetSpatialRef();
        FeatureDefn defn = outLayer.GetLayerDefn();

        ds.StartTransaction();
        cells.forEach(cell -> {
            Feature feature = new Feature(defn);
            Geometry geometry = GeometryConverter.toOgrGeometry(cell.getLocation().getGeometry());

            SpatialReference targetSpatialRef = new SpatialReference(cell.getLocation().getWkt());
            // IsSame returns 1 for matching references; otherwise the geometry is transformed in
            // place from the cell's projection to the layer's.
            if(targetSpatialRef.IsSame(sourceSpatialRef) != 1) {
                CoordinateTransformation transform = osr.CreateCoordinateTransformation(targetSpatialRef, sourceSpatialRef);
                geometry.Transform(transform);
                transform.delete();
            }

            feature.SetGeometry(geometry);
            feature.SetField("subbasin", cell.getName());
            feature.SetField("index_i", cell.getIndexI());
            feature.SetField("index_j", cell.getIndexJ());
            feature.SetField("centroid_latitude", cell.getLocation().getLatitude());
            feature.SetField("centroid_longitude", cell.getLocation().getLongitude());
            feature.SetField("area_sqkm", cell.getArea());
            feature.SetField("traveldist_km", cell.getDistance());
            outLayer.CreateFeature(feature);

            // Per-cell native objects are freed inside the loop rather than after it.
            targetSpatialRef.delete();
            feature.delete();
            geometry.delete();
        });
        ds.CommitTransaction();

        defn.delete();
        sourceSpatialRef.delete();
        outLayer.delete();
        ds.delete();
        driver.delete();

        // Eviction makes the next readCells reload the layer, including the features just written.
        SourceCache.INSTANCE.evict(path);

        Duration duration = Duration.between(start, Instant.now());
        // Milliseconds divided by 1000.0 give seconds, e.g. 1534 ms logs as 1.534s.
        LOGGER.info(() -> "SQLite write took " + duration.toMillis() / 1000.0 +"s" + String.format(": %s", path));
    }
}
