/*
 * Builds a small metric project in code and computes simulation runs on it through the run manager
 * and the multiple compute dialog, then reads the stored flows back from each run's DSS file. Rain
 * is written to a DSS record, a precipitation gage points at it, the met model applies it to the
 * single subbasin, and with no loss, transform, baseflow or routing the flows equal rain times
 * area. Other tests cover progress reporting, refused run names, missing rain, closing the project
 * during a status update, and element statuses after a reopen. Each test makes its own project
 * folder and closes the project when it ends.
 */
package hms.model.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.cache.ElementStatus;
import hms.cache.ProjectStatusCache;
import hms.cache.SeriesSource;
import hms.gui.MultipleComputeDialog;
import hms.gui.dsspath.CheckBoxTableCellEditor;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.SubbasinMet;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.util.EventBus;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A simulation run on a project made for the test: a subbasin (no loss, no transform, no
 * baseflow) draining to a reach, its precipitation read from a gage's DSS record. The run is
 * created and computed by the run manager, and the flows it stores in the run's DSS file follow
 * from the gage's rain and the subbasin's area.
 */
class RunComputeTest {

    /**
     * Pathname of the rain record: location G1, incremental precipitation, hourly, starting
     * 01JAN2020.
     */
    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
    /**
     * Twelve hourly depths in millimetres; the 20 mm hour sets the expected peak flow.
     */
    private static final double[] MM = {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * 20 mm in one hour on 36 km² is 0.02 m × 36,000,000 m² / 3600 s = 200 m³/s, which is 20 ×
     * AREA_KM2 / 3.6.
     */
    private static final double AREA_KM2 = 36.0;

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skipped without a display; a temporary user.home keeps engine settings out of the real
        // home folder.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-run");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** The project: gage G1 with rain in rain.dss, basin "Basin", met "Met", control "Day" (metric). */
    private static Project makeProject(Path dir) {
        // The project name is the folder's last segment, so the "Reopen" folder gives Reopen.hms,
        // which is opened again later.
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = RAIN;
        rain.values = MM;
        rain.numberValues = MM.length;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        // Twelve hourly values starting at 01:00 end at 12:00, the end of the "Day" control.
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // write returns 0 on success; the rain must be on disk before the gage points at it.
        assertEquals(0, new HecTimeSeries(dss).write(rain));

        // The gage reads its data from the external DSS file and record written above.
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(RAIN);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", hms.model.project.ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", hms.model.project.ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea(Double.toString(AREA_KM2));
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(reach, false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        // The met station for Sub-1 takes the subbasin's specified average rain from gage G1.
        final SubbasinMet station = met.addStation("Sub-1");
        ((SpecifiedAveragePrecip) station.getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        // Noon to noon would be wrong here: the window runs from 00:00 to 12:00 at 60 minutes,
        // which the gage's 01:00 to 12:00 values cover exactly.
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        // Saving writes the basin, met and control files before any run refers to them.
        assertEquals(0, project.saveAll());
        return project;
    }

    private static double[] storedFlows(String dssFile, String element, String run) {
        // Searches the file's catalog for the first pathname with the element's name followed by
        // FLOW and a last part of RUN:<run>, ignoring case; if none matches, the test fails with
        // the file name.
        final String path = Arrays.stream(HecDss.open(dssFile).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/" + element.toUpperCase() + "/FLOW/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:" + run.toUpperCase() + "/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of " + element + " in " + dssFile));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        // read returns 0 on success and fills values from the record named by fullName.
        assertEquals(0, new HecTimeSeries(dssFile).read(flows, false));
        return flows.values;
    }

    /** The run's progress (shown in the middle of its progress dialog) follows the simulation time, to the run's end. */
    @Test
    void runReportsTheSimulationTimeOfEachStep() {
        final Project project = makeProject(work.resolve("Progress"));
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Day"));
        final java.util.List<String> times = new java.util.ArrayList<>();
        // The observer is attached to the run's compute cache and records each simulation time it
        // is told of as a date-and-time string.
        final hms.model.project.AnalysisObserverBase progress = new hms.model.project.AnalysisObserverBase(runs.getRun("Run 1").getComputeCache()) {
            @Override
            public void onCurrentTime(HecTime time) {
                times.add(time.dateAndTime(4));
            }
        };
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        // The observer is detached after the compute so it gets no later calls.
        progress.detach();
        // The rain's first value at 01:00 and the window's end at 12:00 must both appear among the
        // reported times.
        assertTrue(times.contains("01Jan2020, 01:00") && times.contains("01Jan2020, 12:00"), times.toString());
        engine.closeProject();
    }

    @Test
    void runComputesFlowsFromTheGageAndStoresThemInItsDssFile() {
        final Project project = makeProject(work.resolve("Runs"));
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Day"));
        assertTrue(runs.computeRunUnspecified("Run 1", true));

        final RunProject run = runs.getRun("Run 1");
        // A defined last compute time shows that the compute finished.
        assertTrue(run.getLastComputeTime().isDefined());
        final double[] sub = storedFlows(run.getDssFileName(), "Sub-1", "Run 1");
        final double peak = Arrays.stream(sub).max().getAsDouble();
        // The peak must lie within 1% of 200 m³/s, the flow of the 20 mm hour over 36 km².
        assertEquals(20.0 * AREA_KM2 / 3.6, peak, 0.01 * peak);
        // The first rain value is 0, so the first stored flow is 0.
        assertEquals(0.0, sub[0], 1e-9);
        final double[] reach = storedFlows(run.getDssFileName(), "Reach-1", "Run 1");
        // With no routing the reach's peak matches the subbasin's within 1%.
        assertEquals(peak, Arrays.stream(reach).max().getAsDouble(), 0.01 * peak);
        // The results file name is "RUN_" plus the run name with its space replaced by an
        // underscore.
        assertTrue(Files.isRegularFile(work.resolve("Runs").resolve("results").resolve("RUN_Run_1.results")));
        engine.closeProject();
    }

    @Test
    void multipleComputeComputesEachCheckedRun() throws Exception {
        final Project project = makeProject(work.resolve("Multi"));
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("A", "", "Basin", "Met", "Day"));
        assertTrue(runs.createRun("B", "", "Basin", "Met", "Day"));
        final MultipleComputeDialog dialog = new MultipleComputeDialog(null, project);
        dialog.display();
        // An empty task on the event dispatch thread returns only after events queued before it,
        // such as building the dialog, have run.
        SwingUtilities.invokeAndWait(() -> { });
        // On the dispatch thread, each row's check box in column 0 is ticked through its cell
        // editor, the edit is committed, and then the button labelled Compute is clicked.
        SwingUtilities.invokeAndWait(() -> {
            final JTable table = find(dialog, JTable.class).get(0);
            for (int row = 0; row < table.getRowCount(); row++) {
                table.editCellAt(row, 0);
                ((CheckBoxTableCellEditor) table.getCellEditor()).checkBox.doClick();
                table.getCellEditor().stopCellEditing();
            }
            find(dialog, JButton.class).stream().filter(b -> Messages.get("Compute_Label").equals(b.getText()))
                    .findFirst().get().doClick();
        });
        // An empty task on the serial queue finishes only after the tasks queued before it, so
        // this waits up to five minutes for both computes.
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);

        for (String name : new String[] {"A", "B"}) {
            final double[] reach = storedFlows(runs.getRun(name).getDssFileName(), "Reach-1", name);
            // Each checked run must store a reach peak within 2 m³/s of 200.
            assertEquals(20.0 * AREA_KM2 / 3.6, Arrays.stream(reach).max().getAsDouble(), 2.0);
        }
        // The dialog is no longer displayable once its computes have been started.
        assertFalse(dialog.isDisplayable());
        engine.closeProject();
    }

    /**
     * Walks the component tree depth first and collects every component of the given type, nested
     * ones included, in the order it meets them.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    @Test
    void aProjectClosedWhileARunsElementStatesAreUpdatedWaitsForTheUpdate() throws Exception {
        final Project project = makeProject(work.resolve("Closing"));
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Day"));
        final ProjectStatusCache cache = ProjectDataRegistry.getRunResults();
        // The thread that runs an EventBus task is taken as the serial queue's thread, so the
        // listener below can tell when it is called there.
        final Thread serial = EventBus.submit(Thread::currentThread).get(1, TimeUnit.MINUTES);
        final CompletableFuture<Thread> closing = new CompletableFuture<>();
        final CompletableFuture<Boolean> computed = new CompletableFuture<>();
        final boolean[] closedDuringUpdate = {false};
        // once computed, the update of the run's element states opens the basin on the serial queue, and the
        // project is closed from another thread while it does (as File > Open closes it)
        new BasinAdapter(project.getBasinProxy("Basin")) {
            @Override
            public void onSimulationChanged(BasinModel2 sim) {
                // The listener acts only once: on the serial thread, after the compute has
                // returned, and before any close has started.
                if (Thread.currentThread() != serial || !computed.isDone() || closing.isDone()) {
                    return;
                }
                // The close runs on its own thread; the listener then polls up to 20 times at 50
                // ms (about one second) while still holding the serial thread, and records whether
                // the cache closed in that time.
                final Thread close = new Thread(engine::closeProject);
                close.start();
                closing.complete(close);
                for (int i = 0; i < 20 && !cache.isClosed(); i++) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                closedDuringUpdate[0] = cache.isClosed();
            }
        };
        // computed is completed only after the compute returns, so updates made during the compute
        // are ignored by the listener.
        computed.complete(runs.computeRunUnspecified("Run 1", true));
        assertTrue(computed.get());
        // Waits until tasks already on the serial queue have run.
        EventBus.submit(() -> 0).get(1, TimeUnit.MINUTES);
        project.getBasinProxy("Basin").reset(false);
        // as the end of a compute does
        cache.setRunning(runs.getRun("Run 1"), false);
        final Thread close = closing.get(1, TimeUnit.MINUTES);
        // The close must end within 60 seconds, leave the cache closed, and must not have closed
        // while the listener's update was still running.
        close.join(60000);
        assertFalse(close.isAlive());
        assertTrue(cache.isClosed());
        assertFalse(closedDuringUpdate[0], "the project closed under the update");
    }

    /** The element statuses of a run name the project does not hold are none. */
    @Test
    void elementStatusesOfAnUnknownRunAreEmpty() {
        makeProject(work.resolve("Unknown"));
        // An unknown run name gives an empty list rather than null or an error.
        assertTrue(ProjectDataRegistry.getRunResults().getElementStatuses("No Run").isEmpty());
        engine.closeProject();
    }

    @Test
    void rainMissingInTheWindowFailsTheCompute() {
        final Project project = makeProject(work.resolve("Gaps"));
        final RunManager runs = project.getRunManager();
        // The gage ends at 12:00: six hours of the window have no rain, and missing data are not set to zero.
        project.openControl("Day").setEndTime(new HecTime("01Jan2020", "18:00"));
        assertEquals(0, project.saveAll());
        assertTrue(runs.createRun("Gap", "", "Basin", "Met", "Day"));
        // The compute reports failure and leaves no last compute time on the run.
        assertFalse(runs.computeRunUnspecified("Gap", true));
        assertFalse(runs.getRun("Gap").getLastComputeTime().isDefined());
        engine.closeProject();
    }

    @Test
    void takenReservedAndIncompleteRunsAreRefusedAndDeletingTheControlDropsItsRuns() {
        final Project project = makeProject(work.resolve("Rules"));
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("A", "", "Basin", "Met", "Day"));
        // A second "A" is refused, "Gage" is refused as a run name, and a run with an empty
        // control name is refused, so only A exists.
        assertFalse(runs.createRun("A", "", "Basin", "Met", "Day"));
        assertFalse(runs.createRun("Gage", "", "Basin", "Met", "Day"));
        assertFalse(runs.createRun("B", "", "Basin", "Met", ""));
        assertEquals(1, runs.getRuns().size());
        // Deleting the control returns 0 and also removes run A, which used it.
        assertEquals(0, project.deleteControl("Day"));
        assertNull(runs.getRun("A"));
        engine.closeProject();
    }

    @Test
    void aComputedRunsResultsAreCurrentAfterTheProjectIsReopened() throws Exception {
        final Path dir = work.resolve("Reopen");
        final Project project = makeProject(dir);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        assertEquals(0, project.saveAll());
        engine.closeProject();
        // the basin is read again a second or more after the compute
        Thread.sleep(1100);
        engine.openProject(dir.resolve("Reopen.hms").toFile(), new java.util.HashMap<>());
        // Both elements, Sub-1 and Reach-1, are reported as current when the computed run is read
        // back after the reopen.
        assertEquals(List.of(ElementStatus.IS_CURRENT, ElementStatus.IS_CURRENT), ProjectDataRegistry.getRunResults()
                .getElementStatuses("Run 1").stream().map(SeriesSource::getStatus).toList());
        engine.closeProject();
    }
}
