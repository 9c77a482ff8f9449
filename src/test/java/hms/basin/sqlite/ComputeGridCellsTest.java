/*
 * Checks the GIS menu's Compute grid cells command through the running main window. The test makes
 * a project and a basin whose only subbasin has no cell layout. It then writes three cell polygons
 * straight into the basin's data source with OGR: two for Sub-1 and one for a subbasin named
 * Other. After clicking the menu item it polls the file until only Other's cell is left, then
 * requires that no errors were collected.
 */
package hms.basin.sqlite;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.geo.BasinFileLocator;
import hms.gui.actions2.MainWindowDriver;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GIS > Compute grid cells: the cells of a subbasin whose discretization no longer lays out cells are erased
 * from the basin's data source, which GDAL's OGR reads and writes.
 */
class ComputeGridCellsTest {

    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Opens the main window once for the class; stop closes it after all tests.
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-cells");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    @Test
    void cellsOfASubbasinWithoutGridAreErasedFromTheBasinDataSource() throws Exception {
        createProject(work, "Cells", "");
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // Sub-1 no longer laid out on cells, as the editor sets it when None is chosen
        sub.setDiscretization(Discretization.createDefault(sub, DiscretizationType.NONE));
        // The data source path is taken while the model is still acquired; the file itself is
        // written after the release.
        final Path data = BasinFileLocator.getDataSourceFile(basin).toPath();
        proxy.release();
        // earlier cells of Sub-1 and of a subbasin of another basin sharing the file
        gdal.AllRegister();
        // Creates the file with the SQLite driver: one polygon layer, named discretization, in
        // EPSG 5070, with a subbasin text field.
        final DataSource ds = ogr.GetDriverByName("SQLite").CreateDataSource(data.toString());
        final SpatialReference albers = new SpatialReference();
        albers.ImportFromEPSG(5070);
        final Layer layer = ds.CreateLayer("discretization", albers, ogr.wkbPolygon);
        layer.CreateField(new FieldDefn("subbasin", ogr.OFTString));
        for (String name : new String[] {"Sub-1", "Sub-1", "Other"}) {
            final Feature cell = new Feature(layer.GetLayerDefn());
            cell.SetField("subbasin", name);
            // Each cell is a 2000-by-2000 square; only the subbasin name matters to the check.
            cell.SetGeometry(Geometry.CreateFromWkt("POLYGON ((0 0,2000 0,2000 2000,0 2000,0 0))"));
            layer.CreateFeature(cell);
        }
        // delete releases the native data source, closing the file so that the command finds the
        // three cells on disk.
        ds.delete();
        ProjectDataRegistry.setBasinRecord(proxy, ComputeGridCellsTest.class);

        click("MainFrame_Menu_Gis", "GS_ComputeGridCells");
        // Polls until the command has acted: both Sub-1 cells are gone and the Other cell is left
        // untouched.
        waitUntil(() -> cellsIn(data).equals(List.of("Other")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    private static List<String> cellsIn(Path data) {
        final List<String> names = new ArrayList<>();
        final DataSource ds = ogr.Open(data.toString());
        final Layer layer = ds.GetLayer("discretization");
        // GetNextFeature returns null after the last feature, which ends the loop.
        for (Feature f = layer.GetNextFeature(); f != null; f = layer.GetNextFeature()) {
            names.add(f.GetFieldAsString("subbasin"));
        }
        // Closes the data source on each poll, so the file isn't held open between reads.
        ds.delete();
        return names;
    }
}
