/*
 * Imports small synthetic DEMs as terrain through the main window's wizard and checks what the GIS
 * and Components menus do with them, in one window and one project shared by every test. dem
 * writes a GeoTIFF with GDAL, importDem takes it through the two wizard pages and waits for the
 * terrain to be ready, and cell reads single raster values back for the checks. Each test imports
 * a terrain under its own name, so tests do not share terrains. Every test ends by asserting that
 * the driver's errors list is empty.
 */
package hms.map;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.geo.MathUtil;
import hms.gui.actions2.MainFrame;
import hms.gui.actions2.MainWindowDriver;
import hms.gui.basin.TerrainPanel;
import hms.gui.dsspath.ValueField;
import hms.geo.TerrainLayer;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinLayers;
import hms.model.data.ProjectDataRegistry;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Terrain data from the main window: a DEM (a GeoTIFF the test writes through GDAL) imported as a terrain, and the
 * GIS menu's terrain preprocessing on it (behind the terms dialog, never accepted).
 */
class TerrainTest {

    private static MainFrame frame;
    private static Project project;
    private static Path dir;

    @BeforeAll
    static void open() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        frame = MainWindowDriver.start();
        // All DEMs and the project folder live under this temporary directory.
        dir = Files.createTempDirectory("hms-terrain");
        project = Hms.hmsEngine().createProject("Terrain", dir.resolve("terrain").toString(), "");
        // a project saves once it has a basin and a met model
        project.createNewMet("Met", "", false);
    }

    @AfterAll
    static void close() {
        MainWindowDriver.stop();
    }

    @Test
    void createTerrainImportsTheDem() throws Exception {
        // The terrain's stored file is a copy made at import, separate from the DEM written by the
        // test.
        final MathUtil terrain = importDem("Dem");
        // the terrain's own GeoTIFF holds the DEM's cells
        final Dataset stored = gdal.Open(terrain.getTerrainFile());
        try {
            assertEquals(20, stored.getRasterXSize());
            final double[] row = new double[20];
            stored.GetRasterBand(1).ReadRaster(0, 3, 20, 1, row);
            assertEquals(119, row[19], 1e-6);
        } finally {
            // delete() releases the GDAL dataset; the finally block runs it even if an assertion
            // fails.
            stored.delete();
        }
        assertEquals(List.of(), errors);
    }

    @Test
    void theBasinsTerrainIsShownOnItsMap() throws Exception {
        // Imports the terrain the new basin will use; the basin's acquire from creation is
        // released at once.
        importDem("Shown");
        final BasinModel3 basin = project.createNewBasin("Terrained", "", true);
        basin.release();
        selectInExplorer("Terrained");
        waitUntil(() -> ProjectDataRegistry.getBasinRecord() == basin && frame.getMapPanel() != null
                && frame.getMapPanel().isShowing());
        // the basin editor's terrain, applied when the project is saved
        @SuppressWarnings("unchecked")
        final JComboBox<String>[] terrains = new JComboBox[1];
        // The terrain box is the showing combo box whose model lists Shown. The array lets the
        // lambda hand the box out, and the cast assumes a DefaultComboBoxModel.
        waitUntil(() -> (terrains[0] = find(frame, JComboBox.class).stream().filter(c -> c.isShowing()
                && ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf("Shown") >= 0).findFirst().orElse(null)) != null);
        // The pick only takes effect when the project is saved, which the next lines do.
        edt(() -> terrains[0].setSelectedItem("Shown"));
        waitUntil(() -> item("MainFrame_Menu_File", "MainFrame_Menu_Save").isEnabled());
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        // the basin has no coordinate system yet: Skip takes the terrain's
        press(dialog(Messages.getText("CoordSysUndefined_Title")), Messages.getText("CoordSysUndefined_Skip"));
        // The layer list is kept after release and polled until a terrain layer appears.
        final BasinLayers layers = basin.acquireModel().getMapLayers();
        basin.release();
        waitUntil(() -> layers.getLayers().stream().anyMatch(l -> l.getLayerType() == TerrainLayer.TERRAIN));
        // IsSame returns 1 when the basin's system matches EPSG 26915, the system the DEM was
        // written in, showing Skip took the terrain's system.
        assertEquals(1, new SpatialReference(basin.acquireModel().getSpatialProperties().getCoordinateSystem()).IsSame(utm15()));
        basin.release();
        // View > Refresh draws the map again: the DEM's colours fill the map
        click("MainFrame_Menu_View", "MainFrame_Menu_Refresh");
        // Polls up to 200 times, 50 ms apart, until the map shows at least 20000 coloured pixels,
        // as counted by the driver's drawn.
        int coloured = 0;
        for (int i = 0; i < 200 && coloured < 20000; i++) {
            Thread.sleep(50);
            coloured = drawn(frame.getMapPanel());
        }
        assertTrue(coloured >= 20000, "pixels coloured: " + coloured);

        // View > Backgrounds: the terrain's row of the map layers form opens the raster editor
        click("MainFrame_Menu_View", "VM_Backgrounds_L");
        // The form's title carries the basin name, Terrained, in brackets.
        final JDialog form = dialog(Messages.get("MLS_Title") + " [Terrained]");
        waitUntil(() -> !find(form, javax.swing.JTable.class).isEmpty());
        final javax.swing.JTable table = find(form, javax.swing.JTable.class).get(0);
        // The terrain layer's index in the model gives its table row, which must be selected
        // before Edit opens the raster editor.
        final int row = layers.indexOfLayer(layers.findTerrainLayer());
        edt(() -> table.setRowSelectionInterval(row, row));
        press(form, Messages.get("MLS_Edit"));
        final JDialog editor = dialog(Messages.getText("RasterEditor_Title"));
        waitUntil(editor::isShowing);
        // Both dialogs are disposed on the event thread, so no window is left open for later
        // tests.
        edt(editor::dispose);
        edt(form::dispose);
        assertEquals(List.of(), errors);
    }

    @Test
    void terrainDataManagerOpenedAgainListsTheNewTerrain() throws Exception {
        // Components > Terrain Data Manager, closed as a user closes it
        click("MainFrame_Menu_Components", "CM_Terrain");
        // The manager is opened and closed once before the import, so the second opening checks
        // that a fresh list is built.
        final JDialog manager = dialog(Messages.getText("TDMD_Title"));
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        waitUntil(() -> !manager.isShowing());
        // The terrain is imported while the manager is closed.
        importDem("Managed");
        // opened again, it lists the terrain made since
        click("MainFrame_Menu_Components", "CM_Terrain");
        final JDialog again = dialog(Messages.getText("TDMD_Title"));
        final javax.swing.JList<?> list = find(again, javax.swing.JList.class).get(0);
        // The list model is assumed to be a DefaultListModel; the wait lets the list fill.
        waitUntil(() -> ((javax.swing.DefaultListModel<?>) list.getModel()).contains("Managed"));
        edt(() -> again.dispatchEvent(new java.awt.event.WindowEvent(again, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertEquals(List.of(), errors);
    }

    @Test
    void aLongDescriptionTypedInTheTerrainEditorIsKeptWhole() throws Exception {
        final MathUtil terrain = importDem("Described");
        selectInExplorer("Described");
        waitUntil(() -> ProjectDataRegistry.getSelectionState() == terrain);
        final TerrainPanel[] panel = new TerrainPanel[1];
        // Finds the showing terrain editor panel once the explorer selection has opened it.
        waitUntil(() -> (panel[0] = find(frame, TerrainPanel.class).stream().filter(TerrainPanel::isShowing)
                .findFirst().orElse(null)) != null);
        final String text = "Lidar survey of the upper valley, spring flight";
        // The first ValueField in the panel takes the description.
        edt(() -> find(panel[0], ValueField.class).get(0).setText(text));
        // another node of the tree applies the terrain's editor
        selectInExplorer("Met");
        // Leaving the terrain node applies the editor, so after this wait the description must be
        // stored whole.
        waitUntil(() -> ProjectDataRegistry.getSelectionState() != terrain);
        assertEquals(text, terrain.getDescription());
        assertEquals(List.of(), errors);
    }

    /**
     * Builds the reference system EPSG 26915, the same code dem writes into each GeoTIFF.
     */
    private static SpatialReference utm15() {
        final SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(26915);
        return srs;
    }

    @Test
    void preprocessSlopeAspectOfTheSelectedTerrain() throws Exception {
        final MathUtil terrain = importDem("Sloped");
        selectInExplorer("Sloped");
        waitUntil(() -> ProjectDataRegistry.getSelectionState() == terrain);
        click("MainFrame_Menu_Gis", "GS_PreprocessSlopeAspect_L");
        waitUntil(() -> terrain.hasSlopeAspect() && !terrain.isUnavailable());
        // the DEM rises 1 m in each cell of 30 m to the east: it faces west (aspect 270 degrees)
        assertEquals(-1 / 30.0, cell(terrain.getWestEastSlopeFile(), 5, 5), 1e-6);
        // The sign of the west-east slope is the file's own: −1/30 here for a surface rising east.
        // Aspect is in radians, and 1.5π is 270 degrees. Cell (5, 5) is inside the grid, away from
        // the edges.
        assertEquals(1.5 * Math.PI, cell(terrain.getAspectFile(), 5, 5), 1e-6);
        assertEquals(List.of(), errors);
    }

    @Test
    void preprocessSolarShadingOfTheSelectedTerrainForEachDay() throws Exception {
        final MathUtil terrain = importDem("Shaded");
        selectInExplorer("Shaded");
        waitUntil(() -> ProjectDataRegistry.getSelectionState() == terrain);
        click("MainFrame_Menu_Gis", "GS_PreprocessSolarShading_L");
        // The search radius is asked for in a dialog before shading starts; 1 keeps the search
        // small.
        final JDialog radius = dialog(Messages.getString("Terrain_SolarShadingSearchRadius_Title"));
        edt(() -> find(radius, JTextField.class).get(0).setText("1"));
        press(radius, Messages.getString("Terrain_SolarShadingSearchRadius_OK"));
        // Day 365 is awaited as the last day built, then day 1 and the shading files are checked
        // as well.
        waitUntil(() -> terrain.hasSolarShadingDay(365) && !terrain.isUnavailable());
        assertTrue(terrain.hasSolarShadingDay(1) && terrain.hasShadingFiles());
        // each day's share of the sun a cell gets, beside the terrain's own file
        final double share = cell(Path.of(terrain.getTerrainFile()).resolveSibling("shading172.tif").toString(), 5, 5);
        // A share of the sun lies in (0, 1]: a cell on this gentle slope gets some sun, never more
        // than all of it.
        assertTrue(share > 0 && share <= 1, String.valueOf(share));
        assertEquals(List.of(), errors);
    }

    @Test
    void cancelOfTheSearchRadiusShadesNothing() throws Exception {
        final MathUtil terrain = importDem("Unshaded");
        selectInExplorer("Unshaded");
        waitUntil(() -> ProjectDataRegistry.getSelectionState() == terrain);
        click("MainFrame_Menu_Gis", "GS_PreprocessSolarShading_L");
        final JDialog radius = dialog(Messages.getString("Terrain_SolarShadingSearchRadius_Title"));
        // Cancel in the radius dialog must not queue any shading work.
        press(radius, Messages.getString("Terrain_SolarShadingSearchRadius_Cancel"));
        // the shading task runs on the serial queue: once a later task there is done, so is it
        hms.util.EventBus.submitSerial(() -> { }).get(5, java.util.concurrent.TimeUnit.MINUTES);
        // Neither a day's shading nor any shading files may exist.
        assertTrue(!terrain.hasSolarShadingDay(1) && !terrain.hasShadingFiles());
        assertEquals(List.of(), errors);
    }

    @Test
    void solarShadingOfATerrainInFeetIsTheSameOnTheEdgeRow() throws Exception {
        final MathUtil terrain = importDem("ShadedFeet");
        // Switches the terrain to imperial units before shading, so the edge-row check runs on
        // elevations read as feet.
        terrain.setImperialUnits();
        selectInExplorer("ShadedFeet");
        waitUntil(() -> ProjectDataRegistry.getSelectionState() == terrain);
        click("MainFrame_Menu_Gis", "GS_PreprocessSolarShading_L");
        final JDialog radius = dialog(Messages.getString("Terrain_SolarShadingSearchRadius_Title"));
        edt(() -> find(radius, JTextField.class).get(0).setText("1"));
        press(radius, Messages.getString("Terrain_SolarShadingSearchRadius_OK"));
        waitUntil(() -> terrain.hasSolarShadingDay(365) && !terrain.isUnavailable());
        // every row of the DEM is the same, so the top row, without a row above, faces as the rows inside do
        final String file = Path.of(terrain.getTerrainFile()).resolveSibling("shading172.tif").toString();
        // Row 0 is compared with row 5 in column 5; identical rows should shade alike within 1e-4,
        // even with no row above.
        assertEquals(cell(file, 5, 5), cell(file, 5, 0), 1e-4);
        assertEquals(List.of(), errors);
    }

    /**
     * Opens the raster, reads band 1 at (column, row) as a double, and closes it again in finally.
     */
    private static double cell(String file, int column, int row) {
        final Dataset ds = gdal.Open(file);
        try {
            final double[] value = new double[1];
            ds.GetRasterBand(1).ReadRaster(column, row, 1, 1, value);
            return value[0];
        } finally {
            ds.delete();
        }
    }

    /**
     * Same tree walk as in the other tests: rows are expanded as they are reached, so nested nodes
     * become reachable, and the first row whose label equals name is selected.
     */
    private static void selectInExplorer(String name) throws Exception {
        final javax.swing.JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
                if (name.equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
                    tree.setSelectionRow(row);
                    return true;
                }
            }
            return false;
        });
    }

    /** Components > Create Component > Terrain Data: the wizard's two pages, a DEM of 20 by 10 cells of 30 m. */
    private static MathUtil importDem(String name) throws Exception {
        // The DEM is written under the test's own name, so each import has its own source file.
        final Path tif = dir.resolve(name + ".tif");
        dem(tif);
        click("MainFrame_Menu_Components", "CM_CreateTerrain");
        // First page: the name field is the first text field. Second page: the file field is the
        // second text field on the page that follows Next.
        final JDialog wizard = dialog(Messages.getText("TerrainDataWizNameTitle"));
        waitUntil(() -> wizard.isShowing() && !find(wizard, JTextField.class).isEmpty());
        edt(() -> find(wizard, JTextField.class).get(0).setText(name));
        press(wizard, Messages.getText("TerrainDataWizNext"));
        edt(() -> find(wizard, JTextField.class).get(1).setText(tif.toString()));
        press(wizard, Messages.getText("TerrainDataWizFinish"));
        waitUntil(() -> !wizard.isShowing());
        // The terrain is looked up by name and is not ready until its own file exists and it is no
        // longer unavailable.
        final MathUtil terrain = ProjectDataRegistry.getTaskManager().findTerrain(name);
        waitUntil(() -> terrain.hasTerrainFile() && !terrain.isUnavailable());
        return terrain;
    }

    /** A GeoTIFF DEM in UTM zone 15N, 20 columns by 10 rows of 30 m, rising 1 m a cell to the east. */
    static void dem(Path file) {
        // Registers GDAL's drivers, so the GTiff driver can be looked up by name.
        gdal.AllRegister();
        final Dataset ds = gdal.GetDriverByName("GTiff").Create(file.toString(), 20, 10, 1, gdalconst.GDT_Float32);
        // The origin is at 500000 east and 4000300 north, with 30 m pixels; the negative y step
        // makes rows run southward, so 10 rows end at 4000000.
        ds.SetGeoTransform(new double[] {500000, 30, 0, 4000300, 0, -30});
        final SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(26915);
        ds.SetProjection(srs.ExportToWkt());
        // 20 × 10 = 200 values in row-major order; i % 20 is the column, so every row runs 100 to
        // 119 and rises 1 m per 30 m cell eastward.
        final float[] z = new float[200];
        for (int i = 0; i < 200; i++) {
            z[i] = 100 + i % 20;
        }
        ds.GetRasterBand(1).WriteRaster(0, 0, 20, 10, z);
        // No cell holds −9999, so every cell is valid data.
        ds.GetRasterBand(1).SetNoDataValue(-9999);
        // delete() closes the dataset, writing the file out before the wizard reads it.
        ds.delete();
    }
}
