/*
 * Checks DatasetReader's projection lookup: null for a file that does not exist and for a layer
 * missing from an existing source, and text containing the EPSG code for a layer created with it.
 */
package hms.data.io;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The projection of a vector source read through OGR, when the source or the layer asked for is
 * not there.
 */
class OgrFileSourceTest {

    private static Path work;

    @BeforeAll
    static void register() throws Exception {
        // Registers the OGR drivers, needed before the SQLite driver can be found by name.
        ogr.RegisterAll();
        work = Files.createTempDirectory("hms-ogr");
    }

    @Test
    void aMissingSourceOrLayerHasNoProjection() {
        assertNull(DatasetReader.builder().path(work.resolve("none.shp").toString()).build().getProjection());

        final Path file = work.resolve("reaches.sqlite");
        final DataSource ds = ogr.GetDriverByName("SQLite").CreateDataSource(file.toString());
        final SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(26915);
        ds.CreateLayer("reach2d", srs, ogr.wkbLineString);
        // delete frees the native data source, closing the file before DatasetReader opens it.
        ds.delete();
        assertTrue(DatasetReader.builder().path(file.toString()).layer("reach2d").build().getProjection().contains("26915"));
        assertNull(DatasetReader.builder().path(file.toString()).layer("subbasin2d").build().getProjection());
    }
}
