/*
 * Deletes every feature in the SQLite layer tableName whose subbasin field is one of cellNames. It
 * then evicts the path from SourceCache so the next read rebuilds the index. A missing file or a
 * missing layer makes it return without changes.
 */
package hms.basin.sqlite;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

public class SqliteSubbasinRemover extends CellWriter {
    SqliteSubbasinRemover(CellWriterBuilder builder) {
        super(builder);
    }

    @Override
    public void write() {
        Driver driver = ogr.GetDriverByName("SQLITE");
        if(!Files.exists(Paths.get(path))) {
            return;
        }

        DataSource ds = driver.Open(path, gdalconstConstants.GA_Update);
        Layer inLayer = ds.GetLayer(tableName);

        if (inLayer == null) {
            ds.delete();
            return;
        }

        // Matching FIDs are gathered during the scan and deleted only after it ends.
        List<Long> deletions = new ArrayList<>();
        Feature feature = inLayer.GetNextFeature();
        while(feature != null) {
            String name = feature.GetFieldAsString("subbasin");
            if(cellNames.contains(name)) {
                deletions.add(feature.GetFID());
            }
            feature = inLayer.GetNextFeature();
        }

        // All deletions are applied in a single transaction.
        ds.StartTransaction();
        deletions.forEach(inLayer::DeleteFeature);
        ds.CommitTransaction();
        ds.delete();

        // Without eviction, SqliteSubbasinLoader would keep serving the deleted cells from its
        // cache.
        SourceCache.INSTANCE.evict(path);
    }
}
