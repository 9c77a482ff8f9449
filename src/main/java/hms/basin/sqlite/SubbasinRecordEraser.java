/*
 * Deletes every row of one subbasin from the "discretization" table of the OGR data source at the
 * discretization's path. A path that is not a regular file, or a source that cannot be opened for
 * update, ends the call with no change. Layer names are collected first, and the SQL delete runs
 * only when the table exists. Failures are logged as warnings, and the data source handle is
 * released in every case after opening.
 */
package hms.basin.sqlite;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdalconst.gdalconst;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

/**
 * Removes the records of this subbasin from the discretization table of an OGR data source.
 */
public class SubbasinRecordEraser extends SubbasinRecordEraserBase {
    
    private static final Logger logger = Logger.getLogger(SubbasinRecordEraser.class.getName()) ;
    
    SubbasinRecordEraser(final SubbasinRecordEraserBuilder builder) {
        super(builder);
    }

    @Override
    public void intersectCells() {
        String path = this.discretization.getPath();
        Path p = Path.of(path);
        // Missing files are skipped quietly; nothing is reported to the caller.
        if (!Files.isRegularFile(p) || Files.notExists(p)) {
            return;
        }
            
        // Update mode is needed for the SQL delete below.
        DataSource ds = ogr.Open(path, gdalconst.GA_Update);
        if (ds == null) {
            return;
        }
        
        try {
            
            Set<String> names = new HashSet<>();
            // Each layer handle is released right after its name is read; only the names are kept.
            int layerCount = ds.GetLayerCount();
            for (int i = 0; i < layerCount; i++) {
                Layer lyr = ds.GetLayer(i);
                names.add(lyr.GetName());
                lyr.delete();
            }
            
            final String tableName = "discretization";
            final String indexField = "subbasin" ;
            
            // Checking the name first avoids running SQL against a table that is absent.
            if (names.contains(tableName)) {
                // The name is written as an escaped string literal
                String quotedName = "'" + String.valueOf(this.subbasinName).replace("'", "''") + "'";
                String sql = "delete from " + tableName + " where " + indexField + " = " + quotedName;
                // The SQLite dialect is requested, and no spatial filter is applied.
                ds.ExecuteSQL(sql, null, "SQLITE");
            }
        } catch (Exception exception) {
            // An exception is logged as a warning and the method returns normally, so callers
            // cannot tell that the delete failed.
            logger.log(Level.WARNING, exception, exception::getMessage);
            return;
        } finally {
            // Releasing the data source ends the update session on this file.
            ds.delete();
        }
        
    }
    
}
