/*
 * Loads subbasin grid cells from a SQLite layer through GDAL/OGR and keeps the parsed index in
 * SourceCache under the file path. readCells checks that the file exists, then checks the cache.
 * On a miss it opens the layer named variableName and turns each feature into a GridCell
 * (identifier, JTS geometry, centroid, area, travel distance). It caches the full index and only
 * then filters it by cellNames, where an empty list means every cell. The layer projection is kept
 * as WKT in the wkt field, which getProjection returns or fills on demand.
 */
package hms.basin.sqlite;

import hms.Bootstrap;
import hms.model.BasinElement;
import hms.model.Element2;
import hms.model.basin.definition.GridCellIdentifier;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.geo.GeometryConverter;
import app.grid.GridCell;
import app.grid.GridCellIndex;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Geometry;

public class SqliteSubbasinLoader extends CellReader {
    private static final Logger LOGGER;

    static {
        // Bootstrap.init runs once, when the class is first loaded, and before the logger is
        // obtained.
        Bootstrap.init();
        LOGGER = Logger.getLogger(SqliteSubbasinLoader.class.getName());
    }

    /**
     * Projection of the layer as WKT; null until readCells misses the cache or getProjection opens
     * the file, so a cache hit alone leaves it unset.
     */
    private String wkt;

    SqliteSubbasinLoader(CellReaderBuilder builder) {
        super(builder);
    }

    @Override
    public List<GridCell> readCells() {
        // A missing file yields an empty list without touching the cache or wkt.
        if(!Files.exists(Paths.get(path))) {
            return Collections.emptyList();
        }

        // A hit skips opening the file entirely, so the filtering below runs against the cached
        // index.
        GridCellIndex index = SourceCache.INSTANCE.lookup(path);
        if (index != null) {
            if (cellNames.isEmpty()) {
                return index.getAllCells();
            }

            List<GridCell> cells = new ArrayList<>();
            // Each listed name appends its cells, so the result follows the order of cellNames.
            for (String name : cellNames) {
                BasinInfo descriptor = (BasinInfo) BasinLookup.of(name);
                cells.addAll(index.getCells(descriptor));
            }
            return cells;
        }

        Driver driver = ogr.GetDriverByName("SQLITE");
        DataSource ds = driver.Open(path);
        // With no such layer the data source is released and nothing is cached, so the next call
        // opens the file again.
        if (ds.GetLayer(variableName) == null) {
            ds.delete();
            return Collections.emptyList();
        }

        Layer layer = ds.GetLayer(variableName);
        SpatialReference spatialRef = layer.GetSpatialRef();
        // The WKT is read before the loop because every element built below carries it.
        wkt = spatialRef.ExportToWkt();

        index = new GridCellIndex();
        Feature feature = layer.GetNextFeature();
        while(feature != null) {
            String name = feature.GetFieldAsString("subbasin");
            int i = feature.GetFieldAsInteger("index_i");
            int j = feature.GetFieldAsInteger("index_j");
            double latitude = feature.GetFieldAsDouble("centroid_latitude");
            double longitude = feature.GetFieldAsDouble("centroid_longitude");
            double area = feature.GetFieldAsDouble("area_sqkm");
            double distance = feature.GetFieldAsDouble("traveldist_km");
            Geometry geometry = GeometryConverter.toGeometry(feature.GetGeometryRef());

            GridCellIdentifier descriptor = GridCellIdentifier.builder()
                    .setName(name)
                    .setIndexI(i)
                    .setIndexJ(j)
                    .build();

            // The WKT goes into the DSS file name slot; GridDefinition.indexOfSample later passes
            // getDssFileName as the source CRS when it maps the centroid.
            Element2 location = BasinElement.builder()
                    .withIdentifier(descriptor)
                    .withGeometry(geometry)
                    .withDssFileName(wkt)
                    .withLongitude(longitude)
                    .withLatitude(latitude)
                    .withGridCell(true)
                    .build();

            GridCell cell = GridCell.newBuilder()
                    .withElement(location)
                    .withArea(area)
                    .withDistance(distance)
                    .build();

            // Cells are indexed under the basin that BasinLookup.find resolves from the subbasin
            // field, which is what getCells filters on later.
            index.add(BasinLookup.find(name), cell);
            // Each native feature is freed before the next one is fetched, so only one is held at
            // a time.
            feature.delete();
            feature = layer.GetNextFeature();
        }

        spatialRef.delete();
        layer.delete();
        ds.delete();
        driver.delete();

        // The whole index is cached before filtering, so a later call with different cellNames
        // reuses it without reading the file.
        SourceCache.INSTANCE.store(path, index);
        if (cellNames.isEmpty()) {
            return index.getAllCells();
        }

        List<GridCell> cells = new ArrayList<>();
        for (String name : cellNames) {
            BasinInfo descriptor = (BasinInfo) BasinLookup.find(name);
            cells.addAll(index.getCells(descriptor));
        }
        return cells;
    }

    @Override
    public String getProjection() {
        // Once known, the projection is returned without opening the file.
        if (wkt != null) {
            return wkt;
        }

        synchronized (this) {
            Driver driver = ogr.GetDriverByName("SQLITE");
            DataSource ds = driver.Open(path);
            try {
                Layer layer = ds.GetLayer(variableName);
                SpatialReference spatialRef = layer.GetSpatialRef();
                wkt = spatialRef.ExportToWkt();

                layer.delete();
                spatialRef.delete();

                return wkt;
            }
            finally {
                driver.delete();
                ds.delete();
            }
        }
    }
}
