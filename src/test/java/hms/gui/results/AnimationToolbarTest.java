/*
 * GUI integration test that computes a gridded run through the main window and then drives the
 * animation toolbar. It writes twelve hourly 2x2 precipitation grids to DSS and a two-cell
 * discretization file for one subbasin. It then builds a basin, a gridded-precip met model, a
 * 12-hour control and a run with spatial results, and clicks the window's compute button.
 * Afterwards it checks that each results frame holds two cell values, that the
 * incremental-precipitation colour ranges can be loaded, and that play advances the animator until
 * pause stops it. The engine and interface are started once before all tests and shut down after
 * them.
 */
package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.Hms;
import hms.NodeType;
import hms.d.a.spatial.GridReader;
import hms.geo.GeometryUtil;
import hms.grid.GridDefinition;
import hms.gui.results.animation.AnimationToolbar;
import hms.interpolation.GridPointsBuilder;
import hms.map.color.RasterDisplayProperties;
import hms.map.layer.raster.animation.AnimationPlayer;
import hms.map.layer.raster.animation.AnimationSettings;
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
import hms.model.data.SpatialVariable;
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
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.NavigableSet;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The animation of a gridded run (Sub-1 of two grid cells in a .mod file, hourly radar precipitation as in
 * MetPrecipRunTest) computed from the main window with incremental precipitation saved hourly for each cell.
 */
class AnimationToolbarTest {

    @BeforeAll
    static void engine() throws Exception {
        // Aborts the whole class on a headless machine, before the engine is created, so no
        // shutdown is needed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points the home directory at a fresh temporary folder, so anything the engine or
        // interface writes under the user's home lands there.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        assertTrue(Hms.launchInterface(true));
    }

    @AfterAll
    static void shutdown() throws Exception {
        Hms.shutdownInterface();
        // The empty task runs only after events queued by the interface shutdown, so they finish
        // before the engine stops.
        SwingUtilities.invokeAndWait(() -> { });
        Hms.shutdownEngine();
    }

    /**
     * Calls the button's first action listener directly and synchronously on the event thread, so
     * the action has finished when this returns; the button must have at least one listener.
     */
    private static void press(JButton button) throws Exception {
        SwingUtilities.invokeAndWait(() -> button.getActionListeners()[0].actionPerformed(
                new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
    }

    @Test
    void theRunsCellFramesGetTheirColoursAndPlayAndPauseMoveThePlayer() throws Exception {
        final Path dir = Files.createTempDirectory("hms-anim").resolve("Anim");
        final Project project = Hms.hmsEngine().createProject("Anim", dir.toString(), "");
        final String radar = dir.resolve("radar.dss").toString();
        final String pathname = "/SHG/BASIN/PRECIP/*/*/RADAR/";
        final Path cells = Files.createDirectories(dir).resolve("cells.mod");
        Files.writeString(cells, "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n\nSubbasin: Sub-1\n"
                + "     GridCell: 10 20 0.00 12.0\n     GridCell: 11 20 0.00 24.0\nEnd:\n");
        final GriddedDssWriter writer = new GriddedDssWriter(DssDataType.PER_CUM, radar, pathname);
        // The grid is 2 columns by 2 rows of 2000-unit cells with origin (20000, 40000), in
        // millimetres, holding 12 records.
        writer.open(new GridPointsBuilder().setGrid(GridDefinition.builder().setOriginX(20000).setOriginY(40000)
                .setCellWidth(2000).setCellHeight(2000).setColumns(2).setRows(2).setCrs(GeometryUtil.albersCrs())
                .build()).build(), "MM", 12);
        // Hour h writes the value h into all four cells, with a 60-minute interval ending at h:00,
        // so 01:00 holds 1 mm and 12:00 holds 12 mm.
        for (int h = 1; h <= 12; h++) {
            final float[] mm = new float[4];
            Arrays.fill(mm, h);
            writer.write(mm, h, 60, new HecTime("01Jan2020", String.format("%02d:00", h)));
        }
        writer.close();
        // Waiting on the task makes the grid set exist before the lookup on the next line.
        EventBus.submit(new CreateDataTask(NodeType.PRECIP_GRIDSETS, "Radar", "")).get();
        final CropGrid grid = DataStore.getGridData().getGrid("Radar", DataType.fromPlugin(NodeType.PRECIP_GRIDSETS));
        // Ties the new grid set to the DSS file and pathname written above.
        grid.setWindowFromCode(radar);
        grid.setWindowFromLabel(pathname);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("36.0");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(reach, false);
        ((ModClarkTransform) sub.setTransformMethod(TransformMethod.MOD_CLARK)).setTimeOfConcentration("1");
        ((ModClarkTransform) sub.getTransform()).setStorageCoefficient("0.5");
        sub.setDiscretization(new FileDiscretizationBuilder().path(cells.toString()).build());
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.GRIDDED_PRECIP);
        // Lists Sub-1 in the met model so it receives the gridded precipitation.
        met.addStation("Sub-1");
        ((GriddedPrecipComponent) met.getPrecipMethod()).setPrecipGridName("Radar");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
        // Runs from 00:00 to 12:00 at 60 minutes, covering every hour written to the radar grid.
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        final RunProject run = project.getRunManager().getRun("Run 1");
        // Spatial results written every 60 minutes give one animation frame per hour.
        run.setSpatialResults(true);
        run.setGridInterval(60);
        // Zero is expected back from saving every component.
        assertEquals(0, project.saveAll());
        DataStore.setComputeSpec(run, AnimationToolbarTest.class);
        // Clicks the window's button whose action class is RunComputeAction, on the event thread.
        SwingUtilities.invokeAndWait(() -> RunResultsTest.find(Hms.hmsFrame().getContentPane(), AbstractButton.class)
                .stream().filter(b -> b.getAction() != null
                        && b.getAction().getClass().getSimpleName().equals("RunComputeAction"))
                .findFirst().get().doClick());
        // The no-op goes into the serial queue behind the compute, so waiting up to five minutes
        // for it waits for the run.
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);
        assertTrue(run.getLastComputeTime().isDefined(), "run not computed");

        // each frame holds the subbasin's two cells
        final GridReader reader = new GridReader(run.getOrCreateSpatialResults((hms.model.project.Project2) null)
                .getFilePath(true), false);
        // Takes the first incremental-precipitation record in the spatial results and fails if
        // there is none.
        final SpatialVariable precip = reader.getRecords().stream()
                .filter(v -> v.getType() == SpatialVariableType.INC_PRECIP).findFirst().orElseThrow();
        assertEquals(2, reader.readAllValues(precip).length);

        // the basin selected, the toolbar saves and reads back the precipitation colours of the run
        ProjectDataRegistry.setBasinRecord(basinProxy, AnimationToolbarTest.class);
        // Three empty rounds on the event thread let the selection's events, and events they post,
        // run before the toolbar is read.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
        final AnimationToolbar toolbar = Hms.hmsFrame().getAnimationToolbar();
        // The colour settings for INC_PRECIP are read back from their XML path; the first range's
        // label is expected to be "<=0.01".
        final RasterDisplayProperties colours = RasterDisplayProperties.load(
                AnimationSettings.getXmlPath(SpatialVariableType.INC_PRECIP.name()));
        assertNotNull(colours);
        assertEquals("<=0.01", colours.getDisplayRangeList().get(0).getLabel());

        // play runs through the run's hours until pause
        final NavigableSet<ZonedDateTime> times = reader.getTimes(precip);
        final AnimationPlayer player = toolbar.getAnimator();
        // The player steps from the first to the last result time at 60 minutes.
        player.setTimeRange(times.first(), times.last(), 60, 20, false);
        // The toolbar's buttons in component order; index 2 is pressed as play and index 3 as
        // pause.
        final List<JButton> buttons = Arrays.stream(toolbar.getComponents()).filter(c -> c instanceof JButton)
                .map(c -> (JButton) c).toList();
        press(buttons.get(2));
        // Polls every 10 ms, at most 300 times (about 3 s), until the player is four hours past
        // the first frame.
        for (int i = 0; i < 300 && player.getCurrentTime().isBefore(times.first().plusHours(4)); i++) {
            Thread.sleep(10);
        }
        press(buttons.get(3));
        final ZonedDateTime paused = player.getCurrentTime();
        // Pause must not land before the four-hour mark reached while playing.
        assertTrue(!paused.isBefore(times.first().plusHours(4)), "played to " + paused);
        // If the time is unchanged after 300 ms, pause really stopped the player.
        Thread.sleep(300);
        assertEquals(paused, player.getCurrentTime(), "still playing after pause");
    }
}
