package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.edt;
import static hms.gui.actions2.MainWindowDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Bootstrap;
import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.basin.network.ReachEndpoints;
import hms.geo.MathUtil;
import hms.gui.dsspath.ProgressDialog;
import hms.map.MapInquiryTool;
import hms.map.MapPanel;
import hms.map.layer.CentroidLayer;
import hms.map.layer.RasterUtils;
import hms.map.paint.PaintItem;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinLayers;
import hms.model.basin.layer.ElementCollection;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.task.CreateDataTask;
import hms.util.EventBus;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterAll;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The GIS menu's terrain jobs from the main window (behind the terms dialog, never accepted), one
 * after the other on a small DEM the test writes: a plane tilted to the south with a Y-shaped
 * valley (two branches joining in the middle, the outlet at the bottom) and a pit in the valley.
 * The jobs run the outside terrain programs through mpiexec (stand-ins under stubs/bin).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TerrainJobsTest {

    static final int ROWS = 24;
    static final int COLS = 24;
    static final double CELL = 100;
    static final double WEST = 500000;
    static final double NORTH = 4002400;

    private static MainFrame frame;
    private static BasinModel3 basin;
    private static MathUtil terrain;
    private static String crs;
    private static float[] dem;

    @BeforeAll
    static void open() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        frame = MainWindowDriver.start();
        final Path work = Files.createTempDirectory("hms-terrain");
        final Project project = Hms.hmsEngine().createProject("Terrain", work.resolve("terrain").toString(), "");
        final Path tif = writeDem(work.resolve("dem.tif"));
        waitUntil(() -> frame.getExplorer().getProjectTree() != null);
        EventBus.submit(new CreateDataTask(NodeType.TERRAIN, "DEM", "")).get();
        terrain = ProjectDataRegistry.getSelection("DEM");
        terrain.processElevation(tif.toString());
        // the basin's system as GIS > Coordinate System sets it from a .prj file: the terrain's, written otherwise
        final SpatialReference esri = new SpatialReference(terrain.getCrs());
        esri.MorphToESRI();
        final SpatialReference prj = new SpatialReference(esri.ExportToWkt());
        prj.MorphFromESRI();
        crs = prj.ExportToWkt();
        basin = project.createNewBasin("Basin", "", true);
        final BasinModel2 model = basin.acquireModel();
        model.getSpatialProperties().setCoordinateSystem(crs);
        basin.release();
        selectBasin();
    }

    @Test
    @Order(0)
    void terrainGivenToTheNewBasinIsShownOnItsMap() throws Exception {
        final BasinModel2 model = basin.acquireModel();
        try {
            model.getSpatialProperties().setTerrain("DEM");
        } finally {
            basin.release();
        }
        // the map, empty when it opened, takes the terrain's extent
        waitUntil(() -> frame.getMapPanel().getMapView().getWorldRect().contains(
                new hec.map.WorldRect(WEST + 1, NORTH - 1, WEST + COLS * CELL - 1, NORTH - ROWS * CELL + 1)));
        assertNoMessage();
    }

    /** The basin chosen in the explorer, its map showing. */
    static void selectBasin() throws Exception {
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
                if ("Basin".equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
                    tree.setSelectionRow(row);
                    return true;
                }
            }
            return false;
        });
        waitUntil(() -> ProjectDataRegistry.getBasinRecord() == basin && frame.getMapPanel() != null
                && frame.getMapPanel().isShowing());
    }

    @AfterAll
    static void close() {
        MainWindowDriver.stop();
    }

    /** Elevation of a cell: 2 m a row down to the south, 3 m a cell away from the valley's lines. */
    static float elevation(int row, int col) {
        final double d = Math.min(distance(col, row, 12, 12, 12, 23),
                Math.min(distance(col, row, 12, 12, 4, 0), distance(col, row, 12, 12, 20, 0)));
        return (float) (100 + 2.0 * (ROWS - 1 - row) + 3.0 * d);
    }

    static double distance(double px, double py, double ax, double ay, double bx, double by) {
        final double vx = bx - ax;
        final double vy = by - ay;
        final double t = Math.max(0, Math.min(1, ((px - ax) * vx + (py - ay) * vy) / (vx * vx + vy * vy)));
        return Math.hypot(px - ax - t * vx, py - ay - t * vy);
    }

    static Path writeDem(Path file) {
        Bootstrap.initialize();
        dem = new float[ROWS * COLS];
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                dem[row * COLS + col] = elevation(row, col);
            }
        }
        // the pit: a cell of the valley 4 m below its neighbours upstream, 2 m below the next one down
        dem[18 * COLS + 12] -= 4;
        final Dataset ds = gdal.GetDriverByName("GTiff").Create(file.toString(), COLS, ROWS, 1, gdalconst.GDT_Float32);
        ds.SetGeoTransform(new double[] {WEST, CELL, 0, NORTH, 0, -CELL});
        final SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(26915);
        ds.SetProjection(srs.ExportToWkt());
        ds.GetRasterBand(1).SetNoDataValue(-9999);
        ds.GetRasterBand(1).WriteRaster(0, 0, COLS, ROWS, dem);
        ds.delete();
        return file;
    }

    /** The message dialog showing the text. */
    static JDialog message(String text) throws Exception {
        final JDialog[] found = new JDialog[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && MainWindowDriver.find((JDialog) w, JOptionPane.class).stream()
                        .anyMatch(p -> text.equals(p.getMessage()))) {
                    found[0] = (JDialog) w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** No message (an error of the job) is showing. */
    static void assertNoMessage() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && !MainWindowDriver.find((JDialog) w, JOptionPane.class).isEmpty()) {
                fail("showing: " + ((JDialog) w).getTitle() + " " + MainWindowDriver.find((JDialog) w, JLabel.class).stream()
                        .map(JLabel::getText).toList());
            }
        }
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors.toString());
    }

    /** No progress dialog of a job is showing. */
    static boolean idle() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof ProgressDialog) {
                return false;
            }
        }
        return true;
    }

    static float[] read(String path) {
        final Dataset ds = gdal.Open(path);
        final float[] values = new float[ds.GetRasterXSize() * ds.GetRasterYSize()];
        ds.GetRasterBand(1).ReadRaster(0, 0, ds.GetRasterXSize(), ds.GetRasterYSize(), gdalconst.GDT_Float32, values);
        ds.delete();
        return values;
    }

    @Test
    @Order(1)
    void processSinksFillsThePit() throws Exception {
        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_ProcessSinks_L");
        final String sinkFill = terrain.sinkFillFilePath(crs);
        waitUntil(() -> Files.exists(Path.of(terrain.sinkLocationsFilePath(crs))) && idle(), 120);
        final float[] filled = read(sinkFill);
        // the pit is raised to the level it spills at (the next cell down the valley); others stay
        assertEquals(dem[19 * COLS + 12], filled[18 * COLS + 12], 1e-4);
        for (int i = 0; i < dem.length; i++) {
            if (i != 18 * COLS + 12) {
                assertEquals(dem[i], filled[i], 1e-4, "cell " + i);
            }
        }
        final float[] sinks = read(terrain.sinkLocationsFilePath(crs));
        assertTrue(sinks[18 * COLS + 12] > 0);
        assertNoMessage();
    }

    @Test
    @Order(2)
    void processDrainageGivesFlowDirectionsAndAccumulation() throws Exception {
        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_ProcessDrainage_L");
        waitUntil(() -> terrain.hasFlowDirectionSlopeAndAccumulationFiles(crs) && idle(), 120);
        final float[] direction = read(terrain.flowDirectionFilePath(crs));
        // D8 codes, row 0 on top: the branches run down to the junction, the valley south
        assertEquals(8, direction[11 * COLS + 11]);
        assertEquals(6, direction[11 * COLS + 13]);
        assertEquals(7, direction[20 * COLS + 12]);
        final float[] area = read(terrain.flowAccumulationFilePath(crs));
        assertEquals(1, area[1 * COLS + 12]);
        assertTrue(area[12 * COLS + 12] > area[11 * COLS + 11] + area[11 * COLS + 13]);
        assertTrue(area[22 * COLS + 12] > area[12 * COLS + 12]);
        assertNoMessage();
    }

    @Test
    @Order(3)
    void identifyStreamsMarksTheValleyAboveTheThreshold() throws Exception {
        final int units;
        final BasinModel2 model = basin.acquireModel();
        try {
            units = model.getUnitSystem();
        } finally {
            basin.release();
        }
        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_IdStreams_L");
        final JDialog question = MainWindowDriver.dialog(Messages.getString("IdStreams_QuestionTitle"));
        // 0.3 km2: 30 cells of 100 m
        final String value = units == 1 ? String.valueOf(0.3 / 2.589988110336) : "0.3";
        edt(() -> MainWindowDriver.find(question, JTextField.class).get(0).setText(value));
        MainWindowDriver.press(question, UIManager.getString("OptionPane.okButtonText"));
        waitUntil(() -> terrain.hasStreamsFile(crs) && idle(), 120);
        final float[] area = read(terrain.flowAccumulationFilePath(crs));
        final float[] streams = read(terrain.binaryStreamsFilePath(crs));
        final float[] streamArea = read(terrain.streamsFilePath(crs));
        for (int i = 0; i < area.length; i++) {
            if (area[i] >= 30) {
                assertEquals(1, streams[i], "cell " + i);
                // the area drained in km2: cells of 0.01 km2
                assertEquals(area[i] * 0.01, streamArea[i], 1e-4, "cell " + i);
            } else if (area[i] > 0) {
                assertEquals(0, streams[i], "cell " + i);
            }
        }
        assertEquals(1, streams[12 * COLS + 12]);
        assertEquals(0, streams[5 * COLS + 2]);
        assertNoMessage();
    }

    @Test
    @Order(4)
    void delineateElementsAtTheOutletBreakPoint() throws Exception {
        final BasinModel2 model = basin.acquireModel();
        try {
            // the break point on the valley's last cell above the border
            model.getSpatialProperties().addBreakPoint("Outlet", "", x(12), y(22));
        } finally {
            basin.release();
        }
        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_DelineateElements_L");
        final JDialog options = MainWindowDriver.dialog(Messages.getString("DelineateOptions_Title"));
        MainWindowDriver.press(options, Messages.getString("DelineateOptions_Delineate"));
        waitUntil(() -> elements(ElementType.SINK).size() == 1 && idle(), 120);
        // the two branches and the valley below their junction: three subbasins, the valley's reach
        final List<BasinElement2> subbasins = elements(ElementType.SUBBASIN);
        final List<BasinElement2> reaches = elements(ElementType.REACH);
        assertEquals(3, subbasins.size());
        assertEquals(1, reaches.size());
        final BasinElement2 reach = reaches.get(0);
        assertEquals(ElementType.SINK, reach.getDownstream().getElementType());
        // reach drawn from the junction down to the outlet
        assertEquals(x(12), reach.getLocation().getFromCanvasX(), 1e-6);
        assertEquals(y(12), reach.getLocation().getFromCanvasY(), 1e-6);
        assertEquals(x(12), reach.getLocation().getCanvasX(), 1e-6);
        assertEquals(y(22), reach.getLocation().getCanvasY(), 1e-6);
        int intoReach = 0;
        double area = 0;
        for (BasinElement2 subbasin : subbasins) {
            // each subbasin's polygon is on the map
            assertTrue(subbasin.getGeometry() != null && subbasin.getGeometry().getArea() > 0, subbasin.getName());
            area += subbasin.getGeometry().getArea();
            if (subbasin.getDownstream() == reach) {
                intoReach++;
            } else {
                assertEquals(ElementType.SINK, subbasin.getDownstream().getElementType());
            }
        }
        assertEquals(2, intoReach);
        // the map's Subbasins and Reaches layers come with the delineated shapes
        final BasinLayers layers = basin.acquireModel().getMapLayers();
        basin.release();
        assertEquals(3, ((ElementCollection) layers.findSubbasinLayer()).getElements().size());
        assertEquals(1, ((ElementCollection) layers.findReachLayer()).getElements().size());
        // the subbasins cover the cells upstream of the outlet
        final float[] accumulation = read(terrain.flowAccumulationFilePath(crs));
        assertEquals(accumulation[22 * COLS + 12] * CELL * CELL, area, 1e-6);
        // each subbasin is linked once: the message log tells no error
        final String log = messageLog();
        assertTrue(!log.contains("ERROR"), log);
        assertNoMessage();
    }

    @Test
    @Order(5)
    void theMapKeepsItsLayersThroughARedraw() throws Exception {
        final MapPanel map = frame.getMapPanel();
        final List<PaintItem> before = new ArrayList<>();
        edt(() -> before.addAll(map.getPaintLayer().getItems()));
        final int files = new java.io.File(DataUtil.getMapsDir()).list().length;
        // View > Refresh a second later draws the same layers, under the basin's layer names; no new
        // display-properties file is written
        Thread.sleep(1000);
        MainWindowDriver.click("MainFrame_Menu_View", "MainFrame_Menu_Refresh");
        final List<PaintItem> stale = new ArrayList<>();
        edt(() -> stale.addAll(map.getPaintLayer().getItems()));
        final List<PaintItem> after = new ArrayList<>();
        waitUntil(() -> !map.getPaintLayer().isStale() && map.getPaintLayer().getItems().get(0) != stale.get(0)
                && after.addAll(map.getPaintLayer().getItems()));
        assertEquals(before.stream().map(PaintItem::getName).toList(), after.stream().map(PaintItem::getName).toList());
        assertEquals(files, new java.io.File(DataUtil.getMapsDir()).list().length);
        // the terrain's shaded relief shades the map (lit and shaded slopes of the valley), the outlet's break
        // point is marked
        assertTrue(colours(map, after.stream().filter(RasterUtils.class::isInstance).findFirst().orElseThrow()) > 1);
        assertTrue(colours(map, after.stream().filter(CentroidLayer.class::isInstance).findFirst().orElseThrow()) > 0);
        // the relief, drawn over the DEM, shades its colours without hiding them: a valley side's cell keeps a colour
        final BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        // the terrain's layer and its relief, which comes right after it
        final int relief = after.indexOf(after.stream().filter(RasterUtils.class::isInstance).findFirst().orElseThrow());
        after.get(relief - 1).paint(g);
        after.get(relief).paint(g);
        final Point cell = map.modelToScreen(x(9), y(8), null);
        final java.awt.Color shown = new java.awt.Color(image.getRGB(cell.x, cell.y));
        assertTrue(shown.getRed() != shown.getGreen() || shown.getGreen() != shown.getBlue(), shown.toString());
        assertNoMessage();
    }

    @Test
    @Order(6)
    void mergedReachEndsTakeTheOutletWhereMoreCellsDrain() {
        // the merge of reaches places a merged reach by its ends: the outlet is the end with the
        // larger flow accumulation, whichever way the line runs
        final org.locationtech.jts.geom.Geometry line = elements(ElementType.REACH).get(0).getGeometry();
        final String accumulation = terrain.flowAccumulationFilePath(crs);
        for (org.locationtech.jts.geom.Geometry g : List.of(line, line.reverse())) {
            final ReachEndpoints ends = new ReachEndpoints(g, accumulation);
            assertEquals(new Coordinate(x(12), y(22)), ends.startPoint());
            assertEquals(new Coordinate(x(12), y(12)), ends.endPoint());
        }
    }

    @Test
    @Order(6)
    void mergedReachEndsOfAnUnreadableTerrainTakeTheOrderWithoutTerrain() throws Exception {
        // a terrain file that exists but cannot be read: the ends are ordered as without terrain
        final Path unreadable = Files.writeString(Files.createTempFile("terrain", ".tif"), "not a raster");
        final org.locationtech.jts.geom.Geometry line = new GeometryFactory().createLineString(
                new Coordinate[] {new Coordinate(x(12), y(12)), new Coordinate(x(12), y(22))});
        final ReachEndpoints ends = new ReachEndpoints(line, unreadable.toString());
        assertEquals(new Coordinate(x(12), y(22)), ends.startPoint());
        assertEquals(new Coordinate(x(12), y(12)), ends.endPoint());
    }

    @Test
    @Order(7)
    void mergeJoinsABranchSubbasinWithTheOneBelow() throws Exception {
        final BasinElement2 reach = elements(ElementType.REACH).get(0);
        BasinElement2 upper = null;
        BasinElement2 lower = null;
        for (BasinElement2 subbasin : elements(ElementType.SUBBASIN)) {
            if (subbasin.getDownstream() == reach && upper == null) {
                upper = subbasin;
            } else if (subbasin.getDownstream() != reach) {
                lower = subbasin;
            }
        }
        final double area = upper.getGeometry().getArea() + lower.getGeometry().getArea();
        final double km2 = upper.getArea().value() + lower.getArea().value();
        final BasinElement2 sink = lower.getDownstream();
        ProjectDataRegistry.setSelectedItems(List.of(upper, lower), TerrainJobsTest.class);
        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_Merge_L");
        // the merge task ends on the serial queue (it removes the two subbasins before it sets the new one's area)
        EventBus.submitSerial(() -> { }).get(1, TimeUnit.MINUTES);
        waitUntil(() -> elements(ElementType.SUBBASIN).size() == 2);
        final List<String> names = elements(ElementType.SUBBASIN).stream().map(BasinElement2::getName).toList();
        assertTrue(names.contains("Subbasin-4"), names.toString());
        final BasinElement2 merged = element("Subbasin-4");
        // the merged subbasin takes the lower one's place: its polygon covers both, it drains to the sink
        assertEquals(area, merged.getGeometry().getArea(), 1e-6);
        assertEquals(km2, merged.getArea().value(), 1e-6);
        assertEquals(sink, merged.getDownstream());
        assertEquals(1, elements(ElementType.REACH).size());
        assertNoMessage();
    }

    @Test
    @Order(8)
    void splitCutsABranchSubbasinAtAPointOnItsStream() throws Exception {
        final BasinElement2 reach = elements(ElementType.REACH).get(0);
        final BasinElement2 branch = elements(ElementType.SUBBASIN).stream()
                .filter(e -> e.getDownstream() == reach).findFirst().get();
        // a cell on the branch's stream, halfway up: (6, 8) on the western branch, (6, 16) on the eastern
        final int col = branch.getGeometry().contains(new GeometryFactory().createPoint(new Coordinate(x(8), y(6)))) ? 8 : 16;
        final double area = branch.getGeometry().getArea();
        final List<String> before = elements(ElementType.SUBBASIN).stream().map(BasinElement2::getName).toList();
        // the basin chosen again in the explorer lists its elements
        final JTree tree = frame.getExplorer().getProjectTree();
        edt(() -> tree.setSelectionRow(0));
        selectBasin();
        waitUntil(() -> explorerElements().size() == elements(ElementType.UNSPECIFIED).size());
        ProjectDataRegistry.setSelectedItems(List.of(branch), TerrainJobsTest.class);
        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_Split_L");
        final MapPanel map = frame.getMapPanel();
        waitUntil(() -> map.getMouseHandler() instanceof MapInquiryTool);
        final Point at = map.modelToScreen(x(col), y(6), null);
        edt(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                at.x, at.y, 1, false, MouseEvent.BUTTON1)));
        MainWindowDriver.press(message(Messages.getString("SubbasinSplit_Process_Question")),
                Messages.getString("SubbasinSplit_Process_Accept"));
        waitUntil(() -> elements(ElementType.SUBBASIN).size() == 3 && element(branch.getName()) == null && idle());
        final List<BasinElement2> parts = elements(ElementType.SUBBASIN).stream()
                .filter(e -> !before.contains(e.getName())).toList();
        assertEquals(2, parts.size());
        // the part upstream of the point holds the cells draining to it
        final float[] accumulation = read(terrain.flowAccumulationFilePath(crs));
        final BasinElement2 upstream = parts.get(0).getGeometry().contains(
                new GeometryFactory().createPoint(new Coordinate(x(col), y(2)))) ? parts.get(0) : parts.get(1);
        final BasinElement2 downstream = upstream == parts.get(0) ? parts.get(1) : parts.get(0);
        assertEquals(accumulation[6 * COLS + col] * CELL * CELL, upstream.getGeometry().getArea(), 1e-6);
        assertEquals(area, upstream.getGeometry().getArea() + downstream.getGeometry().getArea(), 1e-6);
        assertEquals(reach, downstream.getDownstream());
        assertTrue(upstream.getDownstream() != null);
        // each part is drawn at its polygon's centroid
        for (BasinElement2 part : parts) {
            assertEquals(part.getGeometry().getCentroid().getX(), part.getLocation().getCanvasX(), 1e-6);
            assertEquals(part.getGeometry().getCentroid().getY(), part.getLocation().getCanvasY(), 1e-6);
        }
        // the explorer lists the basin's elements as they stand now, in the basin's order
        waitUntil(() -> explorerElements().equals(elements(ElementType.UNSPECIFIED).stream().map(BasinElement2::getName).toList()));
        assertNoMessage();
    }

    @Test
    @Order(9)
    void createReconditionedTerrainBurnsAStreamLine() throws Exception {
        recondition();
    }

    @Test
    @Order(10)
    void theTerrainJobsRunOnTheBasinOfAProjectOpenedAgain() throws Exception {
        final Project project = Hms.hmsEngine().project();
        final String file = project.projectDirectory() + "/Terrain.hms";
        final List<String> layers = layerNames();
        assertEquals(0, project.saveAll());
        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(new java.io.File(file), new java.util.HashMap<>());
        basin = opened.getBasinProxy("Basin");
        selectBasin();
        // the basin's map store has its terrain's record again, its map the layers it had (none twice), and
        // opening left the basin unmodified
        final BasinModel2 model = basin.acquireModel();
        try {
            assertEquals("DEM", model.getMapProperties().getTerrainName());
            assertTrue(model.getMapProperties().hasBasinFile());
            assertTrue(!model.isModified());
            assertEquals(layers, layerNames());
        } finally {
            basin.release();
        }
        // the terrain's preprocessing is found again for the basin's system, not reprojected into a new folder
        assertEquals(terrain.flowDirectionFilePath(crs), ProjectDataRegistry.getSelection("DEM").flowDirectionFilePath(crs));
        Files.delete(Path.of(terrain.reconditionedFilePath(crs)));
        recondition();
    }

    @Test
    @Order(10)
    void delineateWithoutTheStreamGridAsksForTheStreams() throws Exception {
        // the stream grid gone, as before Identify Streams
        final Path grid = Path.of(ProjectDataRegistry.getSelection("DEM").binaryStreamsFilePath(crs));
        final Path kept = Files.move(grid, grid.resolveSibling("kept.tif"));
        try {
            MainWindowDriver.click("MainFrame_Menu_Gis", "GS_DelineateElements_L");
            MainWindowDriver.press(MainWindowDriver.dialog(Messages.getString("DelineateOptions_Title")),
                    Messages.getString("DelineateOptions_Delineate"));
            final JDialog refusal = message(Messages.getString("GS_DelineateElements_Message2"));
            MainWindowDriver.press(refusal, UIManager.getString("OptionPane.okButtonText"));
            waitUntil(() -> !refusal.isShowing());
            assertNoMessage();
        } finally {
            Files.move(kept, grid);
        }
    }

    @Test
    @Order(11)
    void reachCharacteristicsAreComputedForTheDelineatedReaches() throws Exception {
        // GIS > Global Reach Characteristics > Recompute on the reopened basin: a row of each reach, with its length
        final List<String> reaches = elements(ElementType.REACH).stream().map(BasinElement2::getName).sorted().toList();
        assertTrue(!reaches.isEmpty());
        MainWindowDriver.click("MainFrame_Menu_Gis", "GlobalReachCharacteristicsTitle");
        final Window frame = MainWindowDriver.window(Messages.getText("GlobalReachCharacteristicsTitle"));
        final javax.swing.JTable table = MainWindowDriver.find((Container) frame, javax.swing.JTable.class).get(0);
        // the opening load's modal progress keeps a user from Recompute until its rows are in
        waitUntil(() -> idle() && table.getRowCount() == reaches.size());
        MainWindowDriver.press((Container) frame, Messages.getText("Global_Recompute"));
        waitUntil(() -> idle() && table.getRowCount() == reaches.size());
        edt(() -> {
            assertEquals(reaches, IntStream.range(0, table.getRowCount()).mapToObj(r -> String.valueOf(table.getValueAt(r, 0))).sorted().toList());
            IntStream.range(0, table.getRowCount()).forEach(r -> assertTrue(Double.parseDouble(String.valueOf(table.getValueAt(r, 1))) > 0));
        });
        // what the Muskingum-Cunge and kinematic-wave wizards read as computed reach characteristics
        assertEquals(reaches.size(), hms.stats.sqlite.ReachStatisticsReader.builder()
                .setPath(hms.geo.BasinFileLocator.locate(basin).toString()).build().read().size());
        edt(frame::dispose);
        assertNoMessage();
    }

    @Test
    @Order(12)
    void splitOfAReachDrawsEachPartBetweenItsEnds() throws Exception {
        // GIS > Split with the valley's reach selected, clicked halfway down the valley
        final BasinElement2 reach = elements(ElementType.REACH).stream()
                .filter(r -> r.getDownstream().getElementType() == ElementType.SINK).findFirst().get();
        final BasinElement2 sink = reach.getDownstream();
        splitReach(reach, 17);
        // the lower part runs from the split point to the outlet, where the sink stays; the upper part ends at the split point
        final BasinElement2 lower = sink.getChildElementsAll().stream()
                .filter(e -> e.getElementType() == ElementType.REACH).findFirst().get();
        assertEquals(y(17), lower.getLocation().getFromCanvasY(), 1e-6);
        assertEquals(y(22), lower.getLocation().getCanvasY(), 1e-6);
        assertEquals(y(22), sink.getLocation().getCanvasY(), 1e-6);
        final BasinElement2 upper = lower.getChildElementsAll().get(0);
        assertEquals(y(17), upper.getLocation().getCanvasY(), 1e-6);
        assertNoMessage();
    }

    @Test
    @Order(13)
    void mergeOfTwoReachesKeepsTheSubbasinAboveThemLinked() throws Exception {
        // the two reaches above the sink: merge them
        final BasinElement2 lower = elements(ElementType.REACH).stream()
                .filter(r -> r.getDownstream().getElementType() == ElementType.SINK).findFirst().get();
        final BasinElement2 upper = elements(ElementType.REACH).stream().filter(r -> r.getDownstream() == lower).findFirst().get();
        final BasinElement2 above = elements(ElementType.SUBBASIN).stream().filter(s -> s.getDownstream() == upper).findFirst().get();
        final BasinElement2 sink = lower.getDownstream();
        final int reaches = elements(ElementType.REACH).size();
        ProjectDataRegistry.setSelectedItems(List.of(upper, lower), TerrainJobsTest.class);
        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_Merge_L");
        EventBus.submitSerial(() -> { }).get(1, TimeUnit.MINUTES);
        // the merge ends by linking the elements above again
        waitUntil(() -> elements(ElementType.REACH).size() == reaches - 1 && element(above.getName()).getDownstream() != null);
        // the subbasin that drained into the upper reach drains into the merged one, which drains to the sink
        final BasinElement2 merged = sink.getChildElementsAll().stream()
                .filter(e -> e.getElementType() == ElementType.REACH).findFirst().get();
        assertEquals(merged, element(above.getName()).getDownstream());
        assertEquals(sink, merged.getDownstream());
        assertNoMessage();
    }

    @Test
    @Order(14)
    void splitOfAReachWithAReachAboveKeepsTheReachAboveEndingAtIt() throws Exception {
        // the merged reach split at row 15, then its lower part, which has the upper part above it, at row 19
        splitReach(elements(ElementType.REACH).stream()
                .filter(r -> r.getDownstream().getElementType() == ElementType.SINK).findFirst().get(), 15);
        final BasinElement2 lower = elements(ElementType.REACH).stream()
                .filter(r -> r.getDownstream().getElementType() == ElementType.SINK).findFirst().get();
        final String upper = elements(ElementType.REACH).stream().filter(r -> r.getDownstream() == lower).findFirst().get().getName();
        splitReach(lower, 19);
        // the upper part now drains into the new part above row 19, and still ends where that part begins
        final BasinElement2 above = element(upper);
        assertEquals(y(15), above.getDownstream().getLocation().getFromCanvasY(), 1e-6);
        assertEquals(x(12), above.getLocation().getCanvasX(), 1e-6);
        assertEquals(y(15), above.getLocation().getCanvasY(), 1e-6);
        assertNoMessage();
    }

    @Test
    @Order(15)
    void mergeOfASplitReachsPartsStartsWhereTheReachAboveEnds() throws Exception {
        // the parts of the reach split at row 19 merged again: the merged reach starts at row 15, where the reach above still ends
        final BasinElement2 lower = elements(ElementType.REACH).stream()
                .filter(r -> r.getDownstream().getElementType() == ElementType.SINK).findFirst().get();
        final BasinElement2 upper = elements(ElementType.REACH).stream().filter(r -> r.getDownstream() == lower).findFirst().get();
        final String above = elements(ElementType.REACH).stream().filter(r -> r.getDownstream() == upper).findFirst().get().getName();
        final int reaches = elements(ElementType.REACH).size();
        ProjectDataRegistry.setSelectedItems(List.of(upper, lower), TerrainJobsTest.class);
        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_Merge_L");
        EventBus.submitSerial(() -> { }).get(1, TimeUnit.MINUTES);
        // the merge ends by linking the reach above again
        waitUntil(() -> elements(ElementType.REACH).size() == reaches - 1 && element(above).getDownstream() != null);
        assertEquals(y(15), element(above).getDownstream().getLocation().getFromCanvasY(), 1e-6);
        assertEquals(y(15), element(above).getLocation().getCanvasY(), 1e-6);
        assertNoMessage();
    }

    @Test
    @Order(16)
    void aRenamedProjectsTerrainReadsTheNewFoldersCopy() throws Exception {
        // File > Rename into a new folder, which deletes the old one: GIS > Id Streams' job, then again in the
        // project opened anew
        final Path renamed = Path.of(Hms.hmsEngine().project().projectDirectory()).resolveSibling("renamed");
        assertEquals(0, Hms.hmsEngine().renameProject("Renamed", renamed.toString(), ""));
        ProjectDataRegistry.getSelection("DEM").computeStreams(crs);
        Hms.hmsEngine().closeProject();
        basin = Hms.hmsEngine().openProject(renamed.resolve("Renamed.hms").toFile(), new java.util.HashMap<>()).getBasinProxy("Basin");
        final MathUtil reopened = ProjectDataRegistry.getSelection("DEM");
        assertTrue(reopened.getTerrainDirectory().startsWith(renamed.toString()), reopened.getTerrainDirectory());
        reopened.computeStreams(crs);
        assertTrue(reopened.hasStreamsFile(crs));
        assertNoMessage();
    }

    @Test
    @Order(17)
    void slopesOfAnIntegerTerrainKeepTheirFractions() throws Exception {
        // the slope job's step on the DEM stored as whole metres (Int16): the north-south slope of a valley cell is the
        // difference of the rows around it over two cells, a fraction that an integer raster would cut to 0
        final Path work = Files.createTempDirectory("hms-slope");
        final short[] whole = new short[ROWS * COLS];
        for (int i = 0; i < whole.length; i++) {
            whole[i] = (short) Math.round(elevation(i / COLS, i % COLS));
        }
        final Dataset ds = gdal.GetDriverByName("GTiff").Create(work.resolve("dem.tif").toString(), COLS, ROWS, 1, gdalconst.GDT_Int16);
        ds.SetGeoTransform(new double[] {WEST, CELL, 0, NORTH, 0, -CELL});
        ds.GetRasterBand(1).SetNoDataValue(-9999);
        ds.GetRasterBand(1).WriteRaster(0, 0, COLS, ROWS, whole);
        ds.delete();
        assertEquals(0, new hms.basin.delineation.BasinDelineator().computeSlopeAndAspect(work.resolve("dem.tif").toString(),
                work.resolve("dx.tif").toString(), work.resolve("dy.tif").toString(), work.resolve("aspect.tif").toString()));
        final float[] dy = read(work.resolve("dy.tif").toString());
        final int i = 15 * COLS + 12;
        assertEquals((whole[i + COLS] - whole[i - COLS]) / (2 * CELL), dy[i], 1e-6);
    }

    @Test
    @Order(18)
    void resetIconsDrawsAReachDownFromItsHigherEndOnTheTerrain() throws Exception {
        // the reach to the outlet, its line running down from row 15 to row 22: the map's Icons > Reset reads the
        // terrain's elevations and draws it from its higher end, whichever way the line runs
        selectBasin();
        final BasinElement2 lower = elements(ElementType.REACH).stream()
                .filter(r -> r.getDownstream().getElementType() == ElementType.SINK).findFirst().get();
        final MapPanel map = frame.getMapPanel();
        edt(() -> map.actionPerformed(new java.awt.event.ActionEvent(map, java.awt.event.ActionEvent.ACTION_PERFORMED,
                "reset_icons")));
        waitUntil(() -> !frame.getGlassPane().isVisible());
        assertEquals(y(15), lower.getLocation().getFromCanvasY(), 1e-6);
        assertEquals(y(22), lower.getLocation().getCanvasY(), 1e-6);
        assertNoMessage();
    }

    /** GIS > Split with the reach selected, clicked on the valley's row, the split accepted. */
    private static void splitReach(BasinElement2 reach, int row) throws Exception {
        ProjectDataRegistry.setSelectedItems(List.of(reach), TerrainJobsTest.class);
        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_Split_L");
        final MapPanel map = frame.getMapPanel();
        waitUntil(() -> map.getMouseHandler() instanceof MapInquiryTool);
        final Point at = map.modelToScreen(x(12), y(row), null);
        edt(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                at.x, at.y, 1, false, MouseEvent.BUTTON1)));
        MainWindowDriver.press(message(Messages.getString("SubbasinSplit_Process_Question")),
                Messages.getString("SubbasinSplit_Process_Accept"));
        waitUntil(() -> element(reach.getName()) == null && idle());
    }

    /** Create Reconditioned Terrain burns a stream line down the valley below the junction 5 m deep. */
    private static void recondition() throws Exception {
        final Path shp = Files.createTempDirectory("hms-burn").resolve("stream.shp");
        final DataSource ds = ogr.GetDriverByName("ESRI Shapefile").CreateDataSource(shp.toString());
        final SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(26915);
        final Layer layer = ds.CreateLayer("stream", srs, ogr.wkbLineString);
        final Feature feature = new Feature(layer.GetLayerDefn());
        final Geometry line = new Geometry(ogr.wkbLineString);
        line.AddPoint_2D(x(12), y(13));
        line.AddPoint_2D(x(12), y(21));
        feature.SetGeometry(line);
        layer.CreateFeature(feature);
        ds.delete();

        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_CreateReconditionedTerrain");
        final JDialog wizard = MainWindowDriver.dialog(Messages.getText("TerrainReconditionerWizNameBuildTitle"));
        MainWindowDriver.press(wizard, Messages.getText("TerrainReconditionerWiz_Next"));
        waitUntil(() -> wizard.getTitle().equals(Messages.getText("TerrainReconditionerWizNameBurnTitle")));
        edt(() -> {
            field(wizard, "TerrainReconditionerWizBurn_Filename_Label").setText(shp.toString());
            field(wizard, "TerrainReconditionerWizSharpDropLabel").setText("5");
        });
        MainWindowDriver.press(wizard, Messages.getText("TerrainReconditionerWiz_Next"));
        waitUntil(() -> !wizard.isShowing());
        final float[] burnt = read(terrain.reconditionedFilePath(crs));
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                final int i = row * COLS + col;
                final boolean onLine = col == 12 && row >= 13 && row <= 21;
                assertEquals(dem[i] - (onLine ? 5 : 0), burnt[i], 1e-4, row + "," + col);
            }
        }
        assertNoMessage();
    }

    /** The colours an item of the map paints, as the map paints it into its layer image. */
    static long colours(MapPanel map, PaintItem item) throws Exception {
        final BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        item.paint(g);
        g.dispose();
        return IntStream.range(0, image.getWidth() * image.getHeight())
                .map(i -> image.getRGB(i % image.getWidth(), i / image.getWidth())).filter(c -> c >>> 24 != 0).distinct().count();
    }

    /** The text of the main window's message log. */
    static String messageLog() {
        return MainWindowDriver.find(frame, javax.swing.JTextPane.class).stream()
                .filter(p -> p.getParent().getParent() == frame.getMainFrameContent().getBottomComponent())
                .findFirst().get().getText();
    }

    /** The names of the element nodes under the basin's node in the explorer. */
    static List<String> explorerElements() {
        final JTree tree = frame.getExplorer().getProjectTree();
        for (int row = 0; row < tree.getRowCount(); row++) {
            final javax.swing.tree.TreeNode node = (javax.swing.tree.TreeNode) tree.getPathForRow(row).getLastPathComponent();
            if ("Basin".equals(String.valueOf(node))) {
                return java.util.Collections.list(node.children()).stream().map(String::valueOf).toList();
            }
        }
        return List.of();
    }

    /** The text field a label of the dialog names. */
    static JTextField field(Container root, String labelKey) {
        return MainWindowDriver.find(root, JLabel.class).stream()
                .filter(l -> Messages.getText(labelKey).equals(l.getText())).map(l -> (JTextField) l.getLabelFor())
                .findFirst().orElseThrow();
    }

    /** The basin's map layers, by kind and name. */
    static List<String> layerNames() {
        final BasinModel2 model = basin.acquireModel();
        try {
            return model.getMapLayers().getLayers().stream().map(l -> l.getClass().getSimpleName() + ":" + l.getDisplayName()).toList();
        } finally {
            basin.release();
        }
    }

    static BasinElement2 element(String name) {
        final BasinModel2 model = basin.acquireModel();
        try {
            return model.findElementByName(name);
        } finally {
            basin.release();
        }
    }

    static double x(int col) {
        return WEST + (col + 0.5) * CELL;
    }

    static double y(int row) {
        return NORTH - (row + 0.5) * CELL;
    }

    static List<BasinElement2> elements(ElementType type) {
        final BasinModel2 model = basin.acquireModel();
        try {
            return new ArrayList<>(model.getElementsByType(type));
        } finally {
            basin.release();
        }
    }
}
