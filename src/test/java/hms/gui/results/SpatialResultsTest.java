package hms.gui.results;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hec.map.WorldPt;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.geo.GeometryUtil;
import hms.grid.GridDefinition;
import hms.gui.actions2.MainFrame;
import hms.gui.results.animation.AnimationToolbar;
import hms.gui.actions2.MainWindowDriver;
import hms.interpolation.GridPointsBuilder;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.FileDiscretizationBuilder;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariableType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.GriddedPrecipComponent;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.interpolation.GriddedDssWriter;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
import hms.task.CreateDataTask;
import hms.task.GisFeatureImportTask;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.JTree;

import org.gdal.gdal.Dataset;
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
 * The spatial results of a gridded run whose subbasin's cells are read through GDAL from an SQLite discretization:
 * the map animation shows each cell's precipitation, and the toolbar exports a frame of it to a GeoTIFF (behind the
 * terms dialog, never accepted).
 */
class SpatialResultsTest {

    private static MainFrame frame;
    private static Path dir;
    private static BasinModel3 basin;
    private static RunProject run;

    @BeforeAll
    static void compute() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        frame = MainWindowDriver.start();
        dir = Files.createTempDirectory("hms-spatial").resolve("Spatial");
        final Project project = Hms.hmsEngine().createProject("Spatial", dir.toString(), "");
        // hourly radar precipitation over four cells of 2 km of the standard hydrologic grid: h mm in hour h
        // in the western column, 2h mm in the eastern
        final String radar = dir.resolve("radar.dss").toString();
        final String pathname = "/SHG/BASIN/PRECIP/*/*/RADAR/";
        final GriddedDssWriter writer = new GriddedDssWriter(DssDataType.PER_CUM, radar, pathname);
        writer.open(new GridPointsBuilder().setGrid(GridDefinition.builder().setOriginX(20000).setOriginY(40000)
                .setCellWidth(2000).setCellHeight(2000).setColumns(2).setRows(2).setCrs(GeometryUtil.albersCrs())
                .build()).build(), "MM", 6);
        for (int h = 1; h <= 6; h++) {
            final float[] mm = {h, 2 * h, h, 2 * h};
            writer.write(mm, h, 60, new HecTime("01Jan2020", String.format("%02d:00", h)));
        }
        writer.close();
        EventBus.submit(new CreateDataTask(NodeType.PRECIP_GRIDSETS, "Radar", "")).get();
        final CropGrid grid = DataStore.getGridData().getGrid("Radar", DataType.fromPlugin(NodeType.PRECIP_GRIDSETS));
        grid.setWindowFromCode(radar);
        grid.setWindowFromLabel(pathname);

        // Sub-1 on two cells of an SQLite discretization written through OGR
        final Path cells = dir.resolve("cells.sqlite");
        discretization(cells);
        basin = project.createNewBasin("Basin", "", true);
        final BasinModel2 model = basin.acquireModel();
        model.setUnitSystem(2);
        model.getSpatialProperties().setCoordinateSystem(GeometryUtil.albersCrs());
        final Subbasin sub = (Subbasin) model.createElement("Sub-1", ElementType.SUBBASIN, 22000, 41000, 22000, 41000);
        final BasinModel reach = (BasinModel) model.createElement("Reach-1", ElementType.REACH, 24000, 40000, 22000, 40000);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("8.0");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(reach, false);
        ((ModClarkTransform) sub.setTransformMethod(TransformMethod.MOD_CLARK)).setTimeOfConcentration("1");
        ((ModClarkTransform) sub.getTransform()).setStorageCoefficient("0.5");
        sub.setDiscretization(new FileDiscretizationBuilder().path(cells.toString()).build());
        // its outline over both cells, georeferenced from a shapefile (the task of GIS > Georeference Elements) into
        // the basin's feature file and the map's subbasins layer that comes with it, where the map finds the
        // subbasin under a point
        final Path shp = dir.resolve("outline.shp");
        final DataSource gis = ogr.GetDriverByName("ESRI Shapefile").CreateDataSource(shp.toString());
        final Layer outlines = gis.CreateLayer("outline", new SpatialReference(GeometryUtil.albersCrs()), ogr.wkbMultiPolygon);
        outlines.CreateField(new FieldDefn("name", ogr.OFTString));
        final Feature outline = new Feature(outlines.GetLayerDefn());
        outline.SetField("name", "Sub-1");
        outline.SetGeometry(Geometry.CreateFromWkt("MULTIPOLYGON (((20000 40000, 24000 40000, 24000 42000, 20000 42000, 20000 40000)))"));
        outlines.CreateFeature(outline);
        outline.delete();
        gis.delete();
        final GisFeatureImportTask georeference = new GisFeatureImportTask(basin, ElementType.SUBBASIN, shp.toFile(), "name");
        georeference.setMatchByName(true);
        georeference.setOverwrite(false);
        assertEquals(1, georeference.call());
        basin.release();
        basin.release();
        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.GRIDDED_PRECIP);
        met.addStation("Sub-1");
        ((GriddedPrecipComponent) met.getPrecipMethod()).setPrecipGridName("Radar");
        metProxy.release();
        metProxy.release();
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        run = project.getRunManager().getRun("Run 1");
        // Spatial Results Yes at each hour, as the run editor applies them
        run.setSpatialResults(true);
        run.setGridInterval(60);
        assertEquals(0, project.saveAll());

        // the basin chosen in the explorer, the run computed from the toolbar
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
        DataStore.setComputeSpec(run, SpatialResultsTest.class);
        edt(() -> find(frame.getContentPane(), AbstractButton.class).stream().filter(b -> b.getAction() != null
                && b.getAction().getClass().getSimpleName().equals("RunComputeAction")).findFirst().get().doClick());
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);
        assertTrue(run.getLastComputeTime().isDefined(), "run not computed");
        final javax.swing.JDialog computing = dialog("CP Computing");
        edt(computing::dispose);
    }

    @AfterAll
    static void close() throws Exception {
        // the animation's tile cache is large
        Files.deleteIfExists(Path.of(hms.map.layer.tile.ResultsTileCache.cacheDirectory(basin.getBasinModel())));
        MainWindowDriver.stop();
    }

    @Test
    void theAnimationShowsTheCellsPrecipitationAndExportsAFrameToGeoTiff() throws Exception {
        final AnimationToolbar toolbar = frame.getAnimationToolbar();
        @SuppressWarnings("unchecked")
        final JComboBox<String> variables = find(toolbar, JComboBox.class).get(0);
        final String precip = SpatialVariableType.INC_PRECIP.getDisplayName();
        // a click on the toolbar's list offers the run's variables once the basin's cells (read through GDAL
        // from the SQLite discretization) are indexed for the map
        edt(() -> variables.dispatchEvent(new MouseEvent(variables, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        waitUntil(() -> ((DefaultComboBoxModel<String>) variables.getModel()).getIndexOf(precip) >= 0);
        SwingUtilities.invokeLater(() -> variables.setSelectedItem(precip));
        // the cells' tiles are made once for the basin, then the animation's controls work
        press(dialog("Process Animation Tiles"), "OK");
        final List<JButton> buttons = Arrays.stream(toolbar.getComponents()).filter(c -> c instanceof JButton)
                .map(c -> (JButton) c).toList();
        final JButton export = buttons.get(buttons.size() - 1);
        waitUntil(export::isEnabled);

        // the frames stand at the ends of the hours: three steps on from 01:00, the map over each cell shows the
        // precipitation of 03:00-04:00 that fell on it
        final JButton stepForward = buttons.stream().filter(b -> Arrays.stream(b.getActionListeners())
                .anyMatch(l -> l.getClass().getSimpleName().equals("ZoomListener"))).findFirst().get();
        for (int i = 0; i < 3; i++) {
            edt(stepForward::doClick);
        }
        assertEquals("2020-01-01T04:00Z", String.valueOf(toolbar.getAnimator().getCurrentTime()));
        waitUntil(() -> toolbar.getOverlayManager().getCellIndex(new WorldPt(20700, 40700)) >= 0);
        assertEquals("4.00 (MM)", tip(20700, 40700));
        assertEquals("8.00 (MM)", tip(23300, 40700));
        // the frame colours both cells over the map, 8 mm (the top of the precipitation scale) as well as 4 mm
        final java.awt.image.BufferedImage map = frame.getMapPanel().getPaintLayer().getImage();
        final java.awt.image.BufferedImage shown = new java.awt.image.BufferedImage(map.getWidth(), map.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> {
            try {
                toolbar.getOverlayManager().paintFrame(shown.getGraphics(), toolbar.getAnimator().getCurrentTime());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        final var view = frame.getMapPanel().getMapView();
        for (double x : new double[] {20700, 23300}) {
            assertTrue(map.getRGB(view.e2x(x), view.n2y(40700)) != shown.getRGB(view.e2x(x), view.n2y(40700)), "cell at " + x);
        }

        // the toolbar's export writes the grid of the hour from 03:00 as a GeoTIFF of the cells
        SwingUtilities.invokeLater(export::doClick);
        final JDialog exporter = dialog(Messages.getString("SpatialResultExport_Title"));
        final Path tif = dir.resolve("frame.tif");
        final List<JComboBox> combos = find(exporter, JComboBox.class);
        edt(() -> {
            combos.get(0).setSelectedItem("01Jan2020 03:00");
            find(exporter, JTextField.class).get(0).setText(tif.toString());
        });
        press(exporter, Messages.getString("SpatialResultExport_Export"));
        press(dialog("File Saved"), "OK");
        final Dataset written = gdal.Open(tif.toString());
        try {
            assertEquals(2, written.getRasterXSize());
            assertEquals(1, written.getRasterYSize());
            final float[] mm = new float[2];
            written.GetRasterBand(1).ReadRaster(0, 0, 2, 1, mm);
            assertEquals(4, mm[0], 1e-4);
            assertEquals(8, mm[1], 1e-4);
            // over the cells' place in the basin's coordinate system
            assertEquals(List.of(20000.0, 2000.0, 0.0, 42000.0, 0.0, -2000.0),
                    Arrays.stream(written.GetGeoTransform()).boxed().toList());
            assertEquals(1, new SpatialReference(written.GetProjection()).IsSame(new SpatialReference(GeometryUtil.albersCrs())));
        } finally {
            written.delete();
        }

        // the basin's tiles, made once, serve the variable chosen again without being made again
        SwingUtilities.invokeLater(() -> variables.setSelectedIndex(0));
        waitUntil(() -> !export.isEnabled());
        SwingUtilities.invokeLater(() -> variables.setSelectedItem(precip));
        waitUntil(export::isEnabled);
        assertEquals(List.of(), errors);
    }

    /** The map's tooltip over the point of the basin's coordinate system. */
    private static String tip(double x, double y) throws Exception {
        final String[] text = new String[1];
        edt(() -> {
            final var view = frame.getMapPanel().getMapView();
            text[0] = frame.getMapPanel().getToolTipText(new MouseEvent(frame.getMapPanel(), MouseEvent.MOUSE_MOVED,
                    System.currentTimeMillis(), 0, view.e2x(x), view.n2y(y), 0, false));
        });
        return text[0];
    }

    /** Cells (10, 20) and (11, 20) of 2 km of the standard hydrologic grid, both Sub-1's, as an OGR SQLite layer. */
    private static void discretization(Path file) {
        ogr.RegisterAll();
        final DataSource ds = ogr.GetDriverByName("SQLite").CreateDataSource(file.toString());
        final SpatialReference albers = new SpatialReference(GeometryUtil.albersCrs());
        final Layer layer = ds.CreateLayer("discretization", albers, ogr.wkbPolygon);
        for (String name : List.of("subbasin", "index_i", "index_j", "centroid_latitude", "centroid_longitude",
                "area_sqkm", "traveldist_km")) {
            layer.CreateField(new FieldDefn(name, name.equals("subbasin") ? ogr.OFTString
                    : name.startsWith("index") ? ogr.OFTInteger : ogr.OFTReal));
        }
        for (int i = 10; i <= 11; i++) {
            final Feature cell = new Feature(layer.GetLayerDefn());
            cell.SetField("subbasin", "Sub-1");
            cell.SetField("index_i", i);
            cell.SetField("index_j", 20);
            cell.SetField("area_sqkm", 4.0);
            cell.SetField("traveldist_km", 0.0);
            final double x = i * 2000;
            cell.SetGeometry(Geometry.CreateFromWkt(String.format("POLYGON ((%1$s 40000, %2$s 40000, %2$s 42000, %1$s 42000, %1$s 40000))",
                    x, x + 2000)));
            layer.CreateFeature(cell);
            cell.delete();
        }
        ds.delete();
    }
}
