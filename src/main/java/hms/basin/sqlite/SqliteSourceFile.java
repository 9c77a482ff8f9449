/*
 * Checks that an SQLite source has discretization records for the variable name. After the base
 * existence check, a cached GridCellIndex that has cells for the name settles the check. Otherwise
 * the file is opened with the OGR SQLite driver and the "discretization" layer is scanned for a
 * feature whose "subbasin" field equals the name. This class only reads SourceCache and never
 * stores into it.
 */
package hms.basin.sqlite;

import app.grid.GridCellIndex;

import hms.model.basin.definition.BasinLookup;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

/**
 * Supports checking the validity of SQLite files containing discretization features.
 */
public class SqliteSourceFile extends SourceFile {
    
    SqliteSourceFile(final SourceFileBuilder builder) {
        super(builder);
    }

    @Override
    public boolean isValid() {
        if ( ! super.isValid() ) {
            return false ;
        }
        
        // A cache hit requires an unchanged file timestamp; a miss or an index without this name
        // falls through to the full scan.
        GridCellIndex gridCellIndex = SourceCache.INSTANCE.lookup(this.path);
        if (gridCellIndex != null && gridCellIndex.hasCells(BasinLookup.of(this.variableName))) {
            return true;
        }
        
        Driver driver = ogr.GetDriverByName("SQLITE");
        DataSource ds = driver.Open(this.path);
        // A file that OGR cannot open is not valid.
        if ( ds == null ) {
            driver.delete();
            return false ;
        }
        // A source without a "discretization" layer is not valid.
        Layer layer = ds.GetLayer("discretization");
        if ( layer == null ) {
            ds.delete();
            driver.delete();
            return false ;
        }
        // The scan is linear over all features and stops at the first match. For example, matching
        // "Sub-1" stops at the first feature whose subbasin field is "Sub-1".
        Feature feature = layer.GetNextFeature() ;
        while ( feature != null ) {
            String name = feature.GetFieldAsString("subbasin") ;
            // The match is exact and case-sensitive.
            if ( name.equals(this.variableName) ) {
                feature.delete();
                layer.delete();
                ds.delete();
                driver.delete();
                return true ;
            }
            feature = layer.GetNextFeature() ;
        }
        layer.delete();
        ds.delete();
        driver.delete();
        return false ;
    }
}
