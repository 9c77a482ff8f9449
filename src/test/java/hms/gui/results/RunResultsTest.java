/*
 * Exercises the program's results windows end to end on a live interface: each test builds a small
 * project through the engine, computes a run by clicking the toolbar's compute button, then opens
 * result windows from the Results menu and reads what they show. `engine` and `work` are shared by
 * every test. Each test creates its project in its own subdirectory of `work` and closes it before
 * returning, so the next test can create another. Windows are told apart by comparing the showing
 * windows before and after a click. Swing work runs on the event thread through `invokeAndWait`,
 * and `find` walks component trees to reach tables, labels and buttons.
 */
package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
import hms.util.EventBus;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The results of a computed run, opened from the main window's Results menu for the element
 * selected (graph, summary and global summary run the toolbar buttons' actions; the time-series
 * table is the menu's run time-series table item):
 * a 36 km2 subbasin (no loss, no transform) under 5, 20 and 10 mm of rain in three hours drains
 * through a reach with no routing, so both carry 50, 200 and 100 m3/s.
 */
class RunResultsTest {

    /**
     * Incremental rain depths in mm, one per hour from 01:00, totalling 35 mm. Over 36 km2 with no
     * losses, 5 mm in an hour gives 0.005 m * 36e6 m2 / 3600 s = 50 m3/s, so 20 and 10 mm give 200
     * and 100 m3/s.
     */
    private static final double[] MM = {0, 5, 20, 10, 0, 0};
    /**
     * Set once in the class setup and used by every helper and test to create, open, save and
     * close projects.
     */
    private static ProjectManager engine;
    /**
     * Root temporary directory. Each test resolves its own subdirectory, so project and DSS files
     * never collide between tests.
     */
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // An assumption failing here aborts the setup, so every test is skipped rather than failed
        // when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Set before `Hms` is constructed, so any per-user files the program resolves from
        // `user.home` land in a fresh directory for this run.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        // The interface must come up; otherwise setup fails and no test runs.
        assertTrue(Hms.launchInterface(true));
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-results");
    }

    @AfterAll
    static void shutdown() throws Exception {
        Hms.shutdownInterface();
        // The empty task runs only after the events already queued on the event thread, so work
        // posted by the interface shutdown finishes before the engine goes down.
        SwingUtilities.invokeAndWait(() -> { });
        Hms.shutdownEngine();
    }

    /** Gage G1 (rain.dss), basin Sub-1 -> Reach-1, met, control "Day" (hourly, 6 h), run "Run 1" computed. */
    static RunProject computedRun(Path dir) throws Exception {
        // Unit system 2 is SI, so the subbasin's area is 36 km2.
        return computedRun(dir, 2);
    }

    /** The same in the given unit system (1 U.S. customary, 2 SI: 36 MI2 or 36 KM2). */
    static RunProject computedRun(Path dir, int unitSystem) throws Exception {
        // The project takes the directory's last name: `work/Again` gives a project "Again", which
        // the reopening test finds as `Again.hms`.
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        // Pathname parts name the location G1, incremental precipitation and an hourly interval;
        // the gage below points at this exact pathname.
        rain.fullName = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        rain.values = MM;
        rain.numberValues = MM.length;
        // Interval in minutes: hourly values.
        rain.interval = 60;
        rain.units = "MM";
        // Period-cumulative values: each depth falls over the hour ending at its time stamp.
        rain.type = "PER-CUM";
        // The first value stamps 01:00 and covers the control's first hour, 00:00 to 01:00. With
        // the control's seven hourly ordinates from 00:00, the flows come out 0, 0, 50, 200, 100,
        // 0, 0.
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // Zero is the write's success status; any other return fails the build at once.
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        // The gage reads an external DSS file: the directory path carries the file and the
        // relative path carries the record pathname.
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(rain.fullName);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(unitSystem);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        // With no routing, the reach's outflow equals its inflow, which is why the reach carries
        // the same 50, 200 and 100 m3/s as the subbasin.
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        // The area is given as text and is read in the basin's unit system: 36 km2 in SI, 36 mi2
        // in U.S. customary.
        sub.setArea("36.0");
        // No loss, no transform and no baseflow: every millimetre of rain becomes runoff within
        // its own hour. The stored excess equals `MM`, and the flows follow directly from depth
        // times area.
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        // Links Sub-1's outflow into Reach-1, making the two-element network the global summary
        // lists as two rows.
        sub.setDownstream(reach, false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(unitSystem);
        // Specified-average precipitation takes each subbasin's rain from one named gage. The
        // station is keyed by the subbasin's name and draws from G1.
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
        // Runs from 00:00 to 06:00 at 60-minute steps, giving seven ordinates that match the
        // observed series later written with seven values from 00:00.
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        // The run ties together the basin, met and control by the names given above; creation must
        // succeed or the helper fails.
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        // Saves everything before computing, so the compute reads the models just built; zero
        // means success.
        assertEquals(0, project.saveAll());

        final RunProject run = project.getRunManager().getRun("Run 1");
        compute(run);
        // A defined last compute time shows the compute both ran and finished before the run is
        // handed back.
        assertTrue(run.getLastComputeTime().isDefined());
        return run;
    }

    /** Computes the run from the toolbar's compute button. */
    static void compute(RunProject run) throws Exception {
        // Makes this run the current compute, which the toolbar's compute button acts on.
        DataStore.setComputeSpec(run, RunResultsTest.class);
        // Finds the button by the simple class name of its action, not by its label, anywhere
        // under the content pane. `get()` throws if no such button exists, failing the test.
        SwingUtilities.invokeAndWait(() -> find(Hms.hmsFrame().getContentPane(), AbstractButton.class).stream()
                .filter(b -> b.getAction() != null && b.getAction().getClass().getSimpleName().equals("RunComputeAction"))
                .findFirst().get().doClick());
        // Submits an empty serial task and waits up to five minutes for it. Serial tasks run in
        // order, so its completion means the compute queued by the click has finished; a timeout
        // throws.
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);
    }

    /** Clicks an item of the main window's Results menu (the toolbar's result buttons run the same actions). */
    static void results(String itemKey) throws Exception {
        // Runs on the event thread. An `AssertionError` thrown inside reaches the caller wrapped
        // by `invokeAndWait`, so a missing or disabled item fails the test.
        SwingUtilities.invokeAndWait(() -> {
            final javax.swing.JMenuBar bar = Hms.hmsFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                // Menus and items are matched by their localized texts, so the lookup follows
                // whatever language the messages load in.
                if (Messages.getText("MainFrame_Menu_Results").equals(bar.getMenu(i).getText())) {
                    for (Component c : bar.getMenu(i).getMenuComponents()) {
                        if (c instanceof javax.swing.JMenuItem && Messages.getText(itemKey).equals(((javax.swing.JMenuItem) c).getText())) {
                            // The item must be enabled: clicking a disabled item does nothing, and
                            // the test would otherwise fail later with a puzzling window count.
                            assertTrue(c.isEnabled(), itemKey);
                            ((javax.swing.JMenuItem) c).doClick();
                            // Leaves only the lambda, after the first matching item is clicked.
                            return;
                        }
                    }
                }
            }
            throw new AssertionError("no item " + itemKey);
        });
        // Two empty tasks let the window the action opens be shown, including work the action
        // posts to the event thread and any events that work posts in turn, before the caller
        // counts windows.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Windows showing now that were not showing before. */
    static List<Window> opened(List<Window> before) {
        // Compares against the windows showing before an action; a window created earlier but
        // hidden then, and showing now, also counts as opened.
        final List<Window> now = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && !before.contains(w)) {
                now.add(w);
            }
        }
        return now;
    }

    static List<Window> showing() {
        // With nothing before, every window showing now is returned; this is the "before" snapshot
        // the tests take.
        return opened(List.of());
    }

    /**
     * Reads one table column as numbers, whatever the cell holds.
     */
    static List<Double> column(JTable table, int col) {
        final List<Double> values = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            final Object v = table.getValueAt(row, col);
            // Numbers are taken as they are, and null or empty cells become NaN. Text is parsed
            // after dropping thousands separators, so "1,260.0" gives 1260.0; any other text
            // throws `NumberFormatException`.
            values.add(v instanceof Number ? ((Number) v).doubleValue()
                    : v == null || v.toString().isEmpty() ? Double.NaN : Double.parseDouble(v.toString().replace(",", "")));
        }
        return values;
    }

    /** The text of the label that follows the label with the text of key in the window, once the window has laid it out. */
    static String after(Window w, String key) {
        // Polls up to 100 times at 100 ms, about ten seconds, because summary windows may fill
        // their labels after they are shown.
        for (int tries = 0; tries < 100; tries++) {
            // Labels come in `find`'s depth-first order, which matches the order the window adds
            // them. The value label is taken to be the one right after its caption.
            final List<javax.swing.JLabel> labels = find(w, javax.swing.JLabel.class);
            // The bound stops one short of the end, since the last label has no successor to
            // return.
            for (int i = 0; i < labels.size() - 1; i++) {
                if (Messages.getText(key).equals(labels.get(i).getText())) {
                    return labels.get(i + 1).getText();
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the polling early, and the method then fails as if the label
                // never appeared.
                break;
            }
        }
        throw new AssertionError("no label " + key);
    }

    @Test
    void graphSummaryTimeSeriesAndGlobalSummaryShowTheStoredFlows() throws Exception {
        final RunProject run = computedRun(work.resolve("Res"));
        final List<Throwable> errors = new ArrayList<>();
        // Collects exceptions thrown on any thread, the event thread included, so failures inside
        // the result windows surface in the assertion messages below.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        final BasinModel2 basin = engine.project().getBasinProxy("Basin").acquireModel();
        // as the explorer records a selection of its basin tree
        DataStore.setSelectedItems(List.of(basin.getElement("Sub-1")), hms.gui.explorer.ExplorerPanel.class);
        final TimeSeriesContainer stored = new TimeSeriesContainer();
        // The run's records carry the run name in upper case in the last part, and the element
        // name in upper case as the location.
        stored.fullName = "//SUB-1/FLOW/01JAN2020/1HOUR/RUN:RUN 1/";
        // Reads without a time window; zero is success and fills `stored` with the seven computed
        // ordinates.
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(stored, false));
        // Peak 200 m3/s comes from the 20 mm hour: 0.020 m * 36e6 m2 / 3600 s.
        assertEquals(200.0, java.util.Arrays.stream(stored.values).max().getAsDouble(), 0.01);
        // no canopy: all the rain passes on as its excess and none of it evaporates
        final TimeSeriesContainer excess = new TimeSeriesContainer();
        final TimeSeriesContainer et = new TimeSeriesContainer();
        excess.fullName = "//SUB-1/EXCESS-CANOPY/01JAN2020/1HOUR/RUN:RUN 1/";
        et.fullName = "//SUB-1/ET-CANOPY/01JAN2020/1HOUR/RUN:RUN 1/";
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(excess, false));
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(et, false));
        // Excess equals the rain hour by hour, so nothing is held back.
        assertArrayEquals(MM, excess.values, 1e-9);
        // A new array of the same length is all zeros: no evaporation at any ordinate.
        assertArrayEquals(new double[MM.length], et.values, 1e-9);

        List<Window> before = showing();
        results("MainFrame_Menu_Graph");
        // Exactly one new window; the message carries any uncaught exceptions to explain a missing
        // window.
        assertEquals(1, opened(before).size(), "graph: " + errors);

        before = showing();
        results("RM_Run_TStable_L");
        final List<Window> ts = opened(before);
        assertEquals(1, ts.size(), "time-series table: " + errors);
        // The first table in the window's component tree holds the time series.
        final JTable table = find(ts.get(0), JTable.class).get(0);
        // One row per stored ordinate: seven, from 00:00 to 06:00.
        assertEquals(stored.numberValues, table.getRowCount());
        // The last column holds the outflow. The 0.5 tolerance allows for the table's rounding of
        // the stored values.
        final List<Double> flows = column(table, table.getColumnCount() - 1);
        for (int i = 0; i < stored.numberValues; i++) {
            assertEquals(stored.values[i], flows.get(i), 0.5);
        }
        // Rows 2 to 4 are 02:00 to 04:00, where column 2 shows the 5, 20 and 10 mm that fell in
        // the hours ending then.
        assertEquals(List.of(5.0, 20.0, 10.0), column(table, 2).subList(2, 5));
        // the total flow in the flow digits, as the summary shows it
        assertEquals("200.0", table.getValueAt(3, table.getColumnCount() - 1));

        before = showing();
        results("MainFrame_Menu_Summary");
        final List<Window> summary = opened(before);
        assertEquals(1, summary.size(), "summary: " + errors);
        // Each figure is checked by prefix, since a space and the unit follow the number.
        assertTrue(after(summary.get(0), "SubSum_PeakDischarge_L").startsWith("200.0 "));
        // Total precipitation is 0 + 5 + 20 + 10 + 0 + 0 = 35 mm, shown to two decimals.
        assertTrue(after(summary.get(0), "SubSum_TotalPrecip_L").startsWith("35.00 "));
        // The total discharge is given as a depth over the area: 350 m3/s hours * 3600 s =
        // 1,260,000 m3, and 1,260,000 m3 / 36e6 m2 = 35 mm, equal to the rain since nothing is
        // lost.
        assertTrue(after(summary.get(0), "SubSum_TotalDischarge_L").startsWith("35.00 "));

        before = showing();
        results("MainFrame_Menu_GlobalSummary");
        final List<Window> global = opened(before);
        assertEquals(1, global.size(), "global summary: " + errors);
        // Checked after all four windows have opened, so an exception from any of them fails the
        // test.
        assertTrue(errors.isEmpty(), errors.toString());
        // Every test closes its project, so the next one can create or open its own.
        engine.closeProject();
    }

    /**
     * Reach-1, computed 0, 0, 50, 200, 100, 0, 0 m3/s, compared with gage Q1's 0, 10, 60, 180, 80, 5, 0: by hand
     * NSE 1 - 1025 / 26492.9 = 0.9613, RMSE/stdev sqrt(1025 / 26492.9) = 0.1967, bias 100 * 15 / 335 = 4.48 %,
     * modified Kling-Gupta 0.898 (r 0.9934, bias ratio 1.0448, variability ratio as the objective takes it, observed
     * over computed coefficient of variation, 0.9090), r2 0.9869; the summary holds them
     * and Results > Run Calibration Table shows them.
     */
    @Test
    void observedFlowStatisticsReachTheSummaryAndTheCalibrationTable() throws Exception {
        final RunProject run = computedRun(work.resolve("Fit"));
        final TimeSeriesContainer q = new TimeSeriesContainer();
        q.fullName = "//Q1/FLOW/01JAN2020/1HOUR/OBS/";
        // Seven values from 00:00, one per computed ordinate, so the statistics compare like
        // hours.
        q.values = new double[] {0, 10, 60, 180, 80, 5, 0};
        q.numberValues = 7;
        q.interval = 60;
        q.units = "M3/S";
        q.type = "INST-VAL";
        q.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        final String dss = work.resolve("Fit/q.dss").toString();
        assertEquals(0, new HecTimeSeries(dss).write(q));
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(q.fullName);
        // The gage is attached to the reach and the basin released and saved before recomputing;
        // the statistics are only worked out when a compute runs with an observed series.
        engine.project().getBasinProxy("Basin").acquireModel().getElement("Reach-1").setObservedFlowGage("Q1");
        engine.project().getBasinProxy("Basin").release();
        assertEquals(0, engine.project().saveAll());
        compute(run);
        final hms.cache.FlowSummary fit = hms.model.data.ProjectDataRegistry.getRunResults()
                .getResult("Run 1", "Reach-1", true).getFlowSummary();
        // Figures are compared to four places, to the hand values worked out in the method's
        // comment.
        assertEquals(0.9613, fit.nashSutcliffe.value(), 1e-4);
        assertEquals(0.1967, fit.rmseStdev.value(), 1e-4);
        assertEquals(4.478, fit.percentBias.value(), 1e-3);
        assertEquals(0.8983, fit.klingGupta.value(), 1e-4);

        final List<Window> before = showing();
        results("RM_Run_CalibrationTable_L");
        final List<Window> table = opened(before);
        assertEquals(1, table.size());
        final JTable rows = find(table.get(0), JTable.class).get(0);
        // One row: Reach-1 is the only element given an observed gage.
        assertEquals(1, rows.getRowCount());
        // Cells are turned into text with `String.valueOf`, so numbers and names compare the same
        // way.
        final List<String> cells = new ArrayList<>();
        for (int col = 0; col < rows.getColumnCount(); col++) {
            cells.add(String.valueOf(rows.getValueAt(0, col)));
        }
        // "0.99" matches either correlation figure, since r 0.9934 and r2 0.9869 both round to
        // 0.99 at two places.
        assertTrue(cells.containsAll(List.of("Reach-1", "0.961", "4.48", "0.99")), cells.toString());
        // Sends the close event a user's close would, on the event thread, before closing the
        // project.
        SwingUtilities.invokeAndWait(() -> table.get(0).dispatchEvent(new java.awt.event.WindowEvent(table.get(0), java.awt.event.WindowEvent.WINDOW_CLOSING)));
        engine.closeProject();
    }

    /**
     * Reach-1's summary in volume units: the observed flow's volume (335 m3/s hours, 1206 thousand m3) is in the
     * computed volume's 1000 M3, not in M3.
     */
    @Test
    void observedFlowVolumeInTheSummaryIsInTheComputedVolumesUnits() throws Exception {
        final Window summary = observedFlowSummary(work.resolve("ObsVolume"));
        // Picks the SI volume option by its localized text; `get()` fails the test if the window
        // has no such button.
        SwingUtilities.invokeAndWait(() -> find(summary, javax.swing.JRadioButton.class).stream()
                .filter(b -> Messages.getText("Summary_Volume_SI").equals(b.getText())).findFirst().get().doClick());
        // Waits until the label shows the volume unit, since the summary redraws after the click.
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> after(summary, "ElementSum_ObsFlowVolume_L").contains(Messages.getText("Summary_Volume_SI")));
        // The observed flows sum to 335 m3/s hours; 335 * 3600 = 1,206,000 m3, which is 1206 in
        // thousands. The number is the text before the first space.
        assertEquals(1206.0, Double.parseDouble(after(summary, "ElementSum_ObsFlowVolume_L").split(" ")[0]), 0.5);
        SwingUtilities.invokeAndWait(() -> summary.dispatchEvent(new java.awt.event.WindowEvent(summary, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        engine.closeProject();
    }

    /** Reach-1's observed peak flow and Nash-Sutcliffe in its summary at the program's precisions, as the computed figures. */
    @Test
    void observedFlowFiguresInTheSummaryTakeTheProgramsPrecisions() throws Exception {
        final Window summary = observedFlowSummary(work.resolve("ObsPrecision"));
        // Peak flow to one decimal, followed by the localized unit in parentheses.
        assertEquals("180.0 (" + Messages.getText("Summary_Flow_SI") + ")", after(summary, "ElementSum_ObsFlowPeakValue_L"));
        // Nash-Sutcliffe to three decimals: 0.9613 shows as "0.961".
        assertEquals("0.961", after(summary, "ElementSum_NashSut_L"));
        SwingUtilities.invokeAndWait(() -> summary.dispatchEvent(new java.awt.event.WindowEvent(summary, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        engine.closeProject();
    }

    /** An observed stage (peak 3.123456 M) in Reach-1's summary takes the program's elevation precision, as the computed stage does. */
    @Test
    void observedStagePeakInTheSummaryTakesTheElevationPrecision() throws Exception {
        final RunProject run = computedRun(work.resolve("ObsStage"));
        final TimeSeriesContainer h = new TimeSeriesContainer();
        h.fullName = "//S1/STAGE/01JAN2020/1HOUR/OBS/";
        // Peak 3.123456 m at 03:00; the summary must show it as "3.1".
        h.values = new double[] {1, 1.5, 2, 3.123456, 2.5, 1.5, 1};
        h.numberValues = 7;
        h.interval = 60;
        h.units = "M";
        h.type = "INST-VAL";
        h.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        final String dss = work.resolve("ObsStage/s.dss").toString();
        assertEquals(0, new HecTimeSeries(dss).write(h));
        final DataEntry gage = DataStore.getGageData().createGage("S1", "", GageType.STAGE_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(h.fullName);
        // A two-point rating from 0 m to 0 m3/s and from 10 m to 1000 m3/s, which Reach-1 uses as
        // its stage-flow table.
        final hms.model.data.DataObserver rating = (hms.model.data.DataObserver) DataStore.getPairedDataContainer()
                .createPairedData("Rating", "", hms.model.data.PairedDataType.STAGE_FLOW_TABLE);
        rating.setUnits("M", "M3/S", false);
        // Zero is success for writing the rating's ordinates.
        assertEquals(0, rating.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {0, 10}),
                new hec.heclib.util.HecDoubleArray(new double[] {0, 1000})));
        final BasinModel2 basin = engine.project().getBasinProxy("Basin").acquireModel();
        // The reach gets the rating and the observed stage gage before the save and recompute.
        basin.getElement("Reach-1").setStageFlowTableName("Rating");
        basin.getElement("Reach-1").setObservedStageGage("S1");
        assertEquals(0, engine.project().saveAll());
        compute(run);
        // The selection is set before the basin is released, while the element from the acquired
        // model is still at hand; the summary opens for the selected element.
        DataStore.setSelectedItems(List.of(basin.getElement("Reach-1")), hms.gui.explorer.ExplorerPanel.class);
        engine.project().getBasinProxy("Basin").release();
        final List<Window> before = showing();
        results("MainFrame_Menu_Summary");
        final Window summary = opened(before).get(0);
        // Elevation precision is one decimal, so 3.123456 shows as "3.1".
        assertEquals("3.1 (" + Messages.getText("Summary_Elev_SI") + ")", after(summary, "ElementSum_ObsStagePeakValue_L"));
        SwingUtilities.invokeAndWait(() -> summary.dispatchEvent(new java.awt.event.WindowEvent(summary, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        engine.closeProject();
    }

    /** A constant diversion of 10 m3/s below Reach-1, observed by gage Q1 (0, 10, 60, 180, 80, 5, 0 m3/s): its time-series table's observed flow column holds Q1's flows. */
    @Test
    void diversionTimeSeriesTableShowsItsObservedFlow() throws Exception {
        final RunProject run = computedRun(work.resolve("DivObserved"));
        final TimeSeriesContainer q = new TimeSeriesContainer();
        q.fullName = "//Q1/FLOW/01JAN2020/1HOUR/OBS/";
        q.values = new double[] {0, 10, 60, 180, 80, 5, 0};
        q.numberValues = 7;
        q.interval = 60;
        q.units = "M3/S";
        q.type = "INST-VAL";
        q.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        final String dss = work.resolve("DivObserved/q.dss").toString();
        assertEquals(0, new HecTimeSeries(dss).write(q));
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(q.fullName);
        final BasinModel2 basin = engine.project().getBasinProxy("Basin").acquireModel();
        final hms.model.basin.Diversion diversion = (hms.model.basin.Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
        // Setting the diverter type returns the new diverter, which is taken to be constant and
        // given 10 m3/s; zero is the setter's success status.
        assertEquals(0, ((hms.model.basin.diverter.ConstantDiverter) diversion.setDiverterType(
                hms.model.basin.diverter.DiversionCapEvent.CONSTANT)).setFlowText2("10"));
        ((BasinModel) basin.getElement("Reach-1")).setDownstream(diversion, false);
        diversion.setObservedFlowGage("Q1");
        assertEquals(0, engine.project().saveAll());
        compute(run);
        DataStore.setSelectedItems(List.of(diversion), hms.gui.explorer.ExplorerPanel.class);
        engine.project().getBasinProxy("Basin").release();
        final List<Window> before = showing();
        results("RM_Run_TStable_L");
        final JTable table = find(opened(before).get(0), JTable.class).get(0);
        // Column 5 is the observed flow column; its values come straight from Q1, exact, with no
        // tolerance needed.
        assertEquals(List.of(0.0, 10.0, 60.0, 180.0, 80.0, 5.0, 0.0), column(table, 5));
        engine.closeProject();
    }

    /** A computed run with an observed flow (peak 180 m3/s) at Reach-1, and Reach-1's summary window opened. */
    static Window observedFlowSummary(Path dir) throws Exception {
        // Shared by the two summary-precision tests: the same observed series as the statistics
        // test, attached to Reach-1. The returned window is left open, and the project closing
        // falls to the caller.
        final RunProject run = computedRun(dir);
        final TimeSeriesContainer q = new TimeSeriesContainer();
        q.fullName = "//Q1/FLOW/01JAN2020/1HOUR/OBS/";
        q.values = new double[] {0, 10, 60, 180, 80, 5, 0};
        q.numberValues = 7;
        q.interval = 60;
        q.units = "M3/S";
        q.type = "INST-VAL";
        q.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        final String dss = dir.resolve("q.dss").toString();
        assertEquals(0, new HecTimeSeries(dss).write(q));
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(q.fullName);
        final BasinModel2 basin = engine.project().getBasinProxy("Basin").acquireModel();
        basin.getElement("Reach-1").setObservedFlowGage("Q1");
        assertEquals(0, engine.project().saveAll());
        compute(run);
        DataStore.setSelectedItems(List.of(basin.getElement("Reach-1")), hms.gui.explorer.ExplorerPanel.class);
        engine.project().getBasinProxy("Basin").release();
        final List<Window> before = showing();
        results("MainFrame_Menu_Summary");
        // The one window opened by the Summary item.
        return opened(before).get(0);
    }

    /**
     * An observed flow of one value throughout (Nash-Sutcliffe 1 - 26500 / 0, minus infinity, as the objective takes
     * it) still lets the run store its results.
     */
    @Test
    void constantObservedFlowLetsTheRunStoreItsResults() throws Exception {
        computedRun(work.resolve("Flat"));
        final TimeSeriesContainer q = new TimeSeriesContainer();
        q.fullName = "//Q1/FLOW/01JAN2020/1HOUR/OBS/";
        // Every value equals the mean, 50, so the sum of squared deviations is 0. A positive
        // numerator over 0.0 is positive infinity in double arithmetic, so the efficiency comes
        // out as minus infinity with no exception.
        q.values = new double[] {50, 50, 50, 50, 50, 50, 50};
        q.numberValues = 7;
        q.interval = 60;
        q.units = "M3/S";
        q.type = "INST-VAL";
        q.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        final String dss = work.resolve("Flat/q.dss").toString();
        assertEquals(0, new HecTimeSeries(dss).write(q));
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(q.fullName);
        engine.project().getBasinProxy("Basin").acquireModel().getElement("Reach-1").setObservedFlowGage("Q1");
        engine.project().getBasinProxy("Basin").release();
        // Computes through the run manager directly rather than the toolbar. It must report
        // success even with the undefined efficiency.
        assertTrue(engine.project().getRunManager().computeRunUnspecified("Run 1", true));
        assertEquals(Double.NEGATIVE_INFINITY, hms.model.data.ProjectDataRegistry.getRunResults()
                .getResult("Run 1", "Reach-1", true).getFlowSummary().nashSutcliffe.value());
        engine.closeProject();
    }

    /** Saved, closed and opened again, the global summary shows the subbasin's drainage area the run's results file holds. */
    @Test
    void globalSummaryShowsTheDrainageAreaAfterTheProjectIsOpenedAgain() throws Exception {
        final Path dir = work.resolve("Again");
        computedRun(dir);
        assertEquals(0, engine.project().saveAll());
        engine.closeProject();
        // Opens the project file named after its directory, as created by `computedRun`.
        final Project opened = engine.openProject(dir.resolve("Again.hms").toFile(), new java.util.HashMap<>());
        // Sets the current compute again, since the test sets it explicitly for the reopened
        // project's run before opening the global summary.
        DataStore.setComputeSpec(opened.getRunManager().getRun("Run 1"), RunResultsTest.class);
        DataStore.setSelectedItems(List.of(opened.getBasinProxy("Basin").acquireModel().getElement("Sub-1")),
                hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = showing();
        results("MainFrame_Menu_GlobalSummary");
        final Window global = opened(before).get(0);
        // The global summary may build its table after it is shown, so the test waits for it.
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> !find(global, JTable.class).isEmpty());
        // Row 0, column 1 holds Sub-1's drainage area as text, read back from the stored results.
        assertEquals("36.0", find(global, JTable.class).get(0).getValueAt(0, 1));
        engine.closeProject();
    }

    /**
     * The global summary's volume units show each element's volume as its summary does, in 1000 M3: 35 mm over
     * 36 km2 is 1260 thousand m3.
     */
    @Test
    void globalSummaryVolumesAreInTheSummariesUnits() throws Exception {
        computedRun(work.resolve("Volume"));
        final List<Window> before = showing();
        results("MainFrame_Menu_GlobalSummary");
        final Window global = opened(before).get(0);
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> !find(global, JTable.class).isEmpty()
                && find(global, JTable.class).get(0).getRowCount() == 2);
        SwingUtilities.invokeAndWait(() -> find(global, javax.swing.JRadioButton.class).stream()
                .filter(b -> Messages.getText("Summary_Volume_SI").equals(b.getText())).findFirst().get().doClick());
        final JTable table = find(global, JTable.class).get(0);
        // Waits until the cell no longer shows the depth, 35.00 mm, which it shows before the
        // units change.
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> !"35.00".equals(table.getValueAt(0, 4)));
        // 35 mm over 36 km2 = 0.035 m * 36e6 m2 = 1,260,000 m3, shown as 1260.0 thousand m3.
        assertEquals("1260.0", table.getValueAt(0, 4));
        SwingUtilities.invokeAndWait(() -> global.dispatchEvent(new java.awt.event.WindowEvent(global, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        engine.closeProject();
    }

    /** A global summary left open across a recompute shows the new results: a precipitation ratio of 2 doubles the 35 mm. */
    @Test
    void openGlobalSummaryFollowsARecompute() throws Exception {
        final RunProject run = computedRun(work.resolve("Follow"));
        final List<Window> before = showing();
        results("MainFrame_Menu_GlobalSummary");
        final Window global = opened(before).get(0);
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> !find(global, JTable.class).isEmpty()
                && "35.00".equals(find(global, JTable.class).get(0).getValueAt(0, 4)));
        // A precipitation ratio of 2 doubles each hour's rain; with no losses, the depth doubles
        // to 70.00.
        run.setRatioType(hms.model.project.RatioType.PRECIP_RATIO);
        run.setRatioValue("2");
        compute(run);
        // The same open window, not a new one, must come to show the new depth.
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> "70.00".equals(find(global, JTable.class).get(0).getValueAt(0, 4)));
        SwingUtilities.invokeAndWait(() -> global.dispatchEvent(new java.awt.event.WindowEvent(global, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        engine.closeProject();
    }

    /** Results > Global Summary and Global Table while the current compute is "None" (as the compute list's None sets it) show nothing and throw nothing. */
    @Test
    void globalSummaryAndTableWithNoCurrentComputeShowNothing() throws Exception {
        engine.createProject("None", work.resolve("None").toString(), "");
        // A null compute spec leaves no current compute.
        DataStore.setComputeSpec(null, hms.gui.actions2.MainFrame.class);
        final List<Throwable> thrown = new ArrayList<>();
        // The previous default handler is saved and restored in `finally`, so exceptions outside
        // this test are not collected here.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        final List<Window> before = showing();
        try {
            results("MainFrame_Menu_GlobalSummary");
            // Both items must still be enabled, since `results` asserts this; clicking them must
            // open no window and throw nothing.
            results("RM_Run_GlobalTable_L");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertTrue(thrown.isEmpty(), thrown::toString);
        assertTrue(opened(before).isEmpty());
        engine.closeProject();
    }

    /** A run's States tab, open while another run saves a state, offers the state at once and lets it be chosen. */
    @Test
    void statesTabOffersAStateSavedMeanwhile() throws Exception {
        final RunProject run = computedRun(work.resolve("States"));
        final Project project = engine.project();
        // Zero is the copy's success status. Run 2 is the run whose tab is watched.
        assertEquals(0, project.getRunManager().copyRun(run, "Run 2"));
        final hms.gui.basin.ComputeStatesPanel[] tab = new hms.gui.basin.ComputeStatesPanel[1];
        // as the explorer opens a run's tabs
        SwingUtilities.invokeAndWait(() -> tab[0] = new hms.gui.basin.ComputeStatesPanel(project, project.getRunManager().getRun("Run 2")));
        // Run 1 saves a state named "End" at its end time; the compute below writes it while Run
        // 2's tab is open.
        run.getSaveStateSettings().setSaveStateType(hms.model.project.SaveTiming.AT_END_TIME);
        run.getSaveStateSettings().setSaveStateName("End");
        compute(run);
        final javax.swing.JComboBox<?> start = find(tab[0], javax.swing.JComboBox.class).get(0);
        // The first combo box must come to list two items and be enabled, without reopening the
        // tab.
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> start.getItemCount() == 2 && start.isEnabled());
        // Disposed on the event thread once the check is done.
        SwingUtilities.invokeAndWait(tab[0]::dispose);
        engine.closeProject();
    }

    /** An element's graph closes with its project, as its summary and time-series table do. */
    @Test
    void elementGraphClosesWithItsProject() throws Exception {
        computedRun(work.resolve("Close"));
        DataStore.setSelectedItems(List.of(engine.project().getBasinProxy("Basin").acquireModel().getElement("Sub-1")),
                hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = showing();
        results("MainFrame_Menu_Graph");
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> opened(before).size() == 1);
        final Window graph = opened(before).get(0);
        // Waits for the graph panel inside the window, so the window is fully built before the
        // project closes.
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> !find(graph, GraphPanelBase.class).isEmpty());
        engine.closeProject();
        // Closing the project must hide the graph window.
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> !graph.isShowing());
    }

    /** An element's graph closed from its File menu opens again from Results > Graph. */
    @Test
    void elementGraphClosedFromItsFileMenuOpensAgain() throws Exception {
        computedRun(work.resolve("Reopen"));
        DataStore.setSelectedItems(List.of(engine.project().getBasinProxy("Basin").acquireModel().getElement("Sub-1")),
                hms.gui.explorer.ExplorerPanel.class);
        // Two passes: the second shows a graph closed from its own menu can be opened again.
        for (int time = 0; time < 2; time++) {
            final List<Window> before = showing();
            results("MainFrame_Menu_Graph");
            hms.gui.actions2.MainWindowDriver.waitUntil(() -> opened(before).size() == 1);
            final hec.gfx2d.G2dDialog graph = (hec.gfx2d.G2dDialog) opened(before).get(0);
            hms.gui.actions2.MainWindowDriver.waitUntil(() -> !find(graph, GraphPanelBase.class).isEmpty());
            // Menu items sit in the File menu's popup, not in the window's component tree, so the
            // search starts from the popup. The item is matched by its literal text "Close".
            SwingUtilities.invokeAndWait(() -> find(graph.getFileMenu().getPopupMenu(), javax.swing.JMenuItem.class).stream()
                    .filter(item -> "Close".equals(item.getText())).findFirst().get().doClick());
            hms.gui.actions2.MainWindowDriver.waitUntil(() -> !graph.isShowing());
        }
        engine.closeProject();
    }

    /**
     * Save Selected, chosen on the run's tab, with every free row of its output controls unticked and OK pressed:
     * the next compute writes the reach's outflow (always computed) but not its cumulative outflow or channel loss,
     * nor the subbasin's direct runoff, baseflow, excess or cumulative excess.
     */
    @Test
    void saveSelectedWritesOnlyTheTickedSeries() throws Exception {
        final RunProject run = computedRun(work.resolve("Selected"));
        final hms.gui.basin.RunPanel[] tab = new hms.gui.basin.RunPanel[1];
        SwingUtilities.invokeAndWait(() -> tab[0] = new hms.gui.basin.RunPanel(run, engine.project()));
        final String selected = hms.model.project.OutputControlMode.SELECTED.getDisplayName();
        // The output-mode combo is the one whose model holds the Selected display name; the lookup
        // assumes a `DefaultComboBoxModel`.
        SwingUtilities.invokeAndWait(() -> find(tab[0], javax.swing.JComboBox.class).stream()
                .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(selected) >= 0)
                .findFirst().get().setSelectedItem(selected));
        final List<Window> before = showing();
        // The button with action command "customOutput" opens the output-controls dialog.
        SwingUtilities.invokeAndWait(() -> find(tab[0], AbstractButton.class).stream()
                .filter(b -> "customOutput".equals(b.getActionCommand())).findFirst().get().doClick());
        // Waits for the dialog and its table, which may appear after the click returns.
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> opened(before).size() == 1
                && !find(opened(before).get(0), JTable.class).isEmpty());
        final Window dialog = opened(before).get(0);
        final JTable rows = find(dialog, JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < rows.getRowCount(); row++) {
                // Only editable rows are unticked. Rows the table will not let be edited, such as
                // the reach's outflow, stay written.
                if (rows.isCellEditable(row, 0)) {
                    rows.setValueAt(Boolean.FALSE, row, 0);
                }
            }
            find(dialog, AbstractButton.class).stream()
                    .filter(b -> Messages.getString("TS_Output_Controls_OK").equals(b.getText())).findFirst().get().doClick();
        });
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> !dialog.isShowing());
        SwingUtilities.invokeAndWait(tab[0]::dispose);
        assertEquals(0, engine.project().saveAll());
        // only the next compute's records remain
        Files.delete(Path.of(run.getDssFileName()));
        compute(run);
        final TimeSeriesContainer flow = new TimeSeriesContainer();
        flow.fullName = "//REACH-1/FLOW/01JAN2020/1HOUR/RUN:RUN 1/";
        // The reach's outflow must be present, with zero as the read's success status.
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(flow, false));
        for (String unticked : new String[] {"REACH-1/FLOW-CUMULATIVE", "REACH-1/FLOW-LOSS", "SUB-1/FLOW-DIRECT",
                "SUB-1/FLOW-BASE", "SUB-1/PRECIP-EXCESS", "SUB-1/PRECIP-EXCESS-CUM"}) {
            final TimeSeriesContainer series = new TimeSeriesContainer();
            series.fullName = "//" + unticked + "/01JAN2020/1HOUR/RUN:RUN 1/";
            // A nonzero read status means the record is missing, as it must be for each unticked
            // series.
            assertTrue(new HecTimeSeries(run.getDssFileName()).read(series, false) != 0, "unticked " + unticked + " written");
        }
        engine.closeProject();
    }

    /** Spatial results picked Yes again on the run's tab keep the grid interval chosen; Apply stores that interval. */
    @Test
    void spatialResultsPickedAgainKeepTheGridInterval() throws Exception {
        final RunProject run = computedRun(work.resolve("Grid"));
        // Set on the run before the tab is built.
        run.setSpatialResults(true);
        final hms.gui.basin.RunPanel[] tab = new hms.gui.basin.RunPanel[1];
        SwingUtilities.invokeAndWait(() -> tab[0] = new hms.gui.basin.RunPanel(run, engine.project()));
        final String yes = Messages.getString("Run_SpatialResults_Yes");
        // All in one event-thread task: pick the 2-hour grid interval, then choose Yes for spatial
        // results, apply, and dispose.
        SwingUtilities.invokeAndWait(() -> {
            final javax.swing.JComboBox<?> spatial = find(tab[0], javax.swing.JComboBox.class).stream()
                    .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(yes) >= 0).findFirst().get();
            find(tab[0], hms.gui.choice.GridIntervalCombo.class).get(0).setSelectedItem(Messages.getText("Control_2hr"));
            spatial.setSelectedItem(yes);
            tab[0].apply();
            tab[0].dispose();
        });
        // Two hours is stored as 120 minutes.
        assertEquals(120, run.getGridInterval());
        engine.closeProject();
    }

    /** The graph of the computed subbasin names the run (not the subbasin) in its legend, as the reach's graph does. */
    @Test
    void subbasinGraphLegendNamesTheRun() throws Exception {
        computedRun(work.resolve("Legend"));
        final BasinModel2 basin = engine.project().getBasinProxy("Basin").acquireModel();
        DataStore.setSelectedItems(List.of(basin.getElement("Sub-1")), hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = showing();
        results("MainFrame_Menu_Graph");
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> opened(before).size() == 1
                && !find(opened(before).get(0), hec.gfx2d.G2dLabel.class).isEmpty());
        final List<String> legend = new ArrayList<>();
        // Legend texts are read on the event thread.
        SwingUtilities.invokeAndWait(() -> find(opened(before).get(0), hec.gfx2d.G2dLabel.class).forEach(l -> legend.add(l.getText())));
        // Every legend entry must begin with the run label and "Run 1", then the element label and
        // "Sub-1", in the localized words.
        final String run = Messages.getText("Graph_Legend_Run") + ":Run 1 " + Messages.getText("Graph_Legend_Element") + ":Sub-1 ";
        assertTrue(legend.stream().allMatch(t -> t.startsWith(run)), legend.toString());
        engine.project().getBasinProxy("Basin").release();
        engine.closeProject();
    }

    /**
     * Depth-first search in pre-order over `getComponents`: a container comes before its children,
     * and `root` itself is not included. `get(0)` in the tests therefore means the first match in
     * layout order. Popup menus and separate windows are not reached.
     */
    static <T> List<T> find(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                // Every component is searched into when it is a container. A match that is also a
                // container has its own matching children added after it.
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
