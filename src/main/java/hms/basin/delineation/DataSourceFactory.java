/*
 * Creates SQLite data sources through the OGR driver supplied by BasinDelineator, and deletes
 * SQLite, file geodatabase or shapefile data sources chosen by path suffix. The constructor tries
 * creation once and getDataSource hands out the result. The static delete needs no instance.
 * Failures are logged at SEVERE rather than thrown.
 */
package hms.basin.delineation;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.ogr;

public class DataSourceFactory {
    private static Logger logger = Logger.getLogger(DataSourceFactory.class.getName());
	
    private File file;
    /**
     * Stays null when the path lacks the SQLite extension or creation throws, so callers of
     * getDataSource must check for null.
     */
    private DataSource dataSource;

    /**
     * Create a DataSource, which is the top-level container for a dataset in 
     * the OGR framework, when the path has the SQLite extension.
     *
     * @param inputPath of the data source to create.
     */
    public DataSourceFactory(String inputPath) {
        if (inputPath.endsWith(BasinDelineator.getSqliteExtension())) {
            file = new File(inputPath);
            try {
                dataSource = BasinDelineator.getSqliteDriver().CreateDataSource(inputPath);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e, e::getMessage);
                dataSource = null;
            }
        } else {
            file = null;
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Suffixes sqlite, gdb and shp are tested in that order, and any other path is left alone.
     * Deletion runs only when the driver reports the DeleteDataSource capability, and driver
     * errors are logged, not thrown.
     */
    public static void deleteDataSource(String dataSourcePath) {
        try {
            // Delete the nominated dataset
            if (dataSourcePath.endsWith("sqlite")) {
                Driver sqliteDriver = ogr.GetDriverByName("SQLITE");
                if (sqliteDriver.TestCapability("DeleteDataSource")) {
                    try {
                        sqliteDriver.DeleteDataSource(dataSourcePath);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    }
                }
            } else if (dataSourcePath.endsWith("gdb")) {
                 Driver gdbDriver = ogr.GetDriverByName("FileGDB");
                if (gdbDriver.TestCapability("DeleteDataSource")) {
                    try {
                        gdbDriver.DeleteDataSource(dataSourcePath);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    }
                }
            } else if (dataSourcePath.endsWith("shp")) {
                Driver shpDriver = ogr.GetDriverByName("ESRI Shapefile");
                if (shpDriver.TestCapability("DeleteDataSource")) {
                    try {
                        shpDriver.DeleteDataSource(dataSourcePath);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    }
                }
            }
        } catch (NullPointerException e) {
            // A null path, or a null driver from GetDriverByName, ends up here and is only logged.
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

}
