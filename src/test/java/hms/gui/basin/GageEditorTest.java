/*
 * Drives the running main window through its explorer to check the gage and paired-data editors
 * end to end. Every test makes a project, adds a gage or table through CreateDataTask, DataStore
 * or the New dialog, selects its node in the project tree, types into the editor on the event
 * thread, and then applies or leaves the edit. It then reads the result back from DataStore, from
 * the widgets or from a run's DSS output. The static MainWindowDriver members supply frame, edt,
 * waitUntil, find, path and the shared errors list that most tests check last. start must run
 * before any test and stop after all of them; the tests share one temporary directory and tell
 * their projects apart by name.
 */
package hms.gui.basin;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;

import hms.NodeType;
import hms.gui.actions2.MainWindowDriver;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetProxy;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.task.CreateDataTask;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The editors of the time-series and paired data in the explorer: a gage's time window, table and
 * graph tabs, a paired-data table's tabs.
 */
class GageEditorTest {

    /**
     * One temporary directory for the whole class; every test creates its project here under a
     * name no other test uses, so projects made earlier in the run do not collide.
     */
    private static Path work;

    /**
     * Runs once before all tests, so the main window is built once and reused; each test replaces
     * the open project rather than restarting the window.
     */
    @BeforeAll
    static void start() throws Exception {
        // A failed assumption in a BeforeAll method skips every test of the class, so a headless
        // build reports them as skipped instead of failing on the first window call.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-gages");
    }

    /**
     * Closes the shared main window once, after the last test of the class.
     */
    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /** A new manual gage, with no data yet, takes the window typed in its tab and the values typed in its table, and a run uses them. */
    @Test
    void newGageTakesItsWindowAndValuesTypedInItsTabsForARun() throws Exception {
        // createProject replaces whatever project the previous test left open, so the explorer and
        // DataStore below refer to this new one.
        createProject(work, "Gaged", "");
        final Project project = hms.Hms.hmsEngine().project();
        // get() blocks until the task has run, so the gage exists in DataStore before getSeries
        // looks it up on the next line.
        EventBus.submit(new CreateDataTask(NodeType.TS_PRECIP_GAGE, "Gage 1", "")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
        final JTree tree = frame.getExplorer().getProjectTree();
        // The gage's first time window is added and shown in the tree only after the task, so the
        // test waits for both the window and its tree node, which is found by the window's
        // toString text.
        waitUntil(() -> !gage.getTimeWindows().isEmpty() && path(tree, gage.getTimeWindows().get(0).toString()) != null);
        edt(() -> tree.setSelectionPath(path(tree, gage.getTimeWindows().get(0).toString())));
        // The window's tab has four ValueFields in the order start date, start time, end date, end
        // time, which is the order the texts below are typed into them.
        waitUntil(() -> find(frame.getExplorer(), ValueField.class).size() == 4);
        final List<ValueField> fields = find(frame.getExplorer(), ValueField.class);
        edt(() -> {
            fields.get(0).setText("01Jan2020");
            fields.get(1).setText("00:00");
            fields.get(2).setText("01Jan2020");
            fields.get(3).setText("03:00");
        });
        // The gage's table tab builds its table once its rows arrive from a worker.
        waitUntil(() -> find(frame.getExplorer(), GageTablePanel.class).stream().allMatch(panel -> panel.table != null));
        // applyEdits returns true when the explorer accepts the typed window, so a refused date or
        // time fails here rather than at the later comparison.
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));
        final String window = "01Jan2020, 00:00 - 01Jan2020, 03:00";
        // List.toString wraps the windows in brackets; stripping them leaves exactly the one
        // window's text, and a second window would add ", " and a second range so the comparison
        // would fail.
        assertEquals(window, gage.getTimeWindows().toString().replaceAll("[\\[\\]]", ""));
        // Applying renames the window's tree node to its new range, so the old node is gone and
        // the test waits for the renamed one before selecting it.
        waitUntil(() -> path(tree, window) != null);
        edt(() -> tree.setSelectionPath(path(tree, window)));
        // Selecting the renamed node builds a fresh table panel whose table arrives later from a
        // worker, so the test waits until the first panel has its table.
        waitUntil(() -> !find(frame.getExplorer(), GageTablePanel.class).isEmpty()
                && find(frame.getExplorer(), GageTablePanel.class).get(0).table != null);
        final GageTablePanel table = find(frame.getExplorer(), GageTablePanel.class).get(0);
        edt(() -> {
            // Rows run every 15 minutes from 00:00 to 03:00 inclusive: 180 / 15 + 1 = 13. Row 0 is
            // the 00:00 start and is left empty.
            assertEquals(13, table.table.getRowCount());
            // A gage with no data yet shows blank value cells as the empty string.
            assertEquals("", table.table.getValueAt(1, 1));
            // Rows 1 to 12 get 2 each, so every 15-minute step after the start carries the same
            // depth; the run below depends on that constant rate.
            for (int row = 1; row < 13; row++) {
                table.table.setValueAt("2", row, 1);
            }
        });
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));
        // Reads the stored series back through the gage's view for its one window; index 1 is the
        // 00:15 value typed above.
        final double[] values = gage.getView().toContainer(gage.getTimeWindows().get(0)).getValues();
        assertEquals(2.0, values[1], 1e-9, Arrays.toString(values));

        // A subbasin with no loss, no transform and no baseflow passes the gage's precipitation
        // straight through, so its outflow equals rain rate times area.
        final BasinModel3 basin = project.createNewBasin("Basin", "", true);
        final Subbasin sub = (Subbasin) basin.acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("10");
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        final MetProxy met = project.createNewMet("Met", "", true);
        // The met model uses specified average precipitation, and the station added for Sub-1
        // names Gage 1, which ties the typed values to the subbasin.
        met.acquire().setPrecipMethod(hms.model.met.gridded.PrecipMethodType.SPECIFIED_AVERAGE);
        ((hms.model.met.gridded.SpecifiedAveragePrecip) met.acquire().addStation("Sub-1").getPrecipitation()).setGageName("Gage 1");
        final Control control = project.createNewControl("Day", "", true);
        control.setStartTime(new HecTime("01Jan2020", "00:00"));
        control.setEndTime(new HecTime("01Jan2020", "03:00"));
        // A 15-minute interval matches the gage's rows and the 15MIN part of the DSS path read
        // below.
        control.setInterval(15);
        // createRun and computeRunUnspecified each return true on success, so a run that cannot be
        // made or computed fails here.
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        final hec.io.TimeSeriesContainer flow = new hec.io.TimeSeriesContainer();
        // The run writes the subbasin's flow under this pathname: location SUB-1, parameter FLOW,
        // block date, 15MIN interval and the run name, all in upper case.
        flow.fullName = "//SUB-1/FLOW/01JAN2020/15MIN/RUN:RUN 1/";
        new hec.heclib.dss.HecTimeSeries(project.getRunManager().getRun("Run 1").getDssFileName()).read(flow, false);
        // Index 12 is 03:00. The expected value is 10 × 2 / 0.25 / 3.6 ≈ 22.22: area 10 times
        // depth 2 per quarter hour, divided by 0.25 hour and by 3.6 to turn that hourly volume
        // into a flow.
        assertEquals(10 * 2 / 0.25 / 3.6, flow.values[12], 0.01, Arrays.toString(flow.values));
        // An empty task passed to edt runs after every event queued before it, so errors raised by
        // those events are in errors before the check below.
        edt(() -> { });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A gage's time window with its end time mistyped "12;00": switching to the table tab refuses
     * the window with the program's message (10602) and the gage keeps its window (it threw
     * NullPointerException).
     */
    @Test
    void mistypedEndTimeOfAGageWindowIsRefused() throws Exception {
        createProject(work, "Mistyped", "");
        EventBus.submit(new CreateDataTask(NodeType.TS_PRECIP_GAGE, "Gage 1", "")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> !gage.getTimeWindows().isEmpty() && path(tree, gage.getTimeWindows().get(0).toString()) != null);
        // The window's text is saved before the edit, so the check at the end can show that
        // refusing the bad time left the window as it was.
        final String window = gage.getTimeWindows().toString();
        edt(() -> tree.setSelectionPath(path(tree, gage.getTimeWindows().get(0).toString())));
        waitUntil(() -> find(frame.getExplorer(), ValueField.class).size() == 4);
        // A CopyOnWriteArrayList is used because the observer may add warnings on another thread
        // while waitUntil reads the list.
        final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The observer collects only warnings; the refusal must arrive through observeWarning with
        // the message number in its text.
        final hms.ErrorObserver messages = new hms.ErrorObserver(hms.ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeWarning(String message) {
                log.add(message);
            }
        };
        // The observer is released in finally, so it stops collecting even when the wait below
        // times out and the test fails.
        try {
            // Field 3 is the end time; "12;00" has a semicolon where the colon belongs, so it
            // cannot be read as a time.
            edt(() -> find(frame.getExplorer(), ValueField.class).get(3).setText("12;00"));
            // Leaving the window tab for tab 1, the table tab, makes the editor check the typed
            // window; no applyEdits call is needed.
            edt(() -> frame.getExplorer().getTabs().setSelectedIndex(1));
            waitUntil(() -> log.stream().anyMatch(message -> message.contains("10602")));
        } finally {
            messages.releaseReferences();
        }
        // Comparing the whole list's text shows both that the window was not changed and that no
        // second window was added.
        assertEquals(window, gage.getTimeWindows().toString());
        edt(() -> { });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A new manual discharge gage whose gage tab was left as shown (M3/S in a metric project) takes
     * the values typed in its table in those units, and a source reading it computes them.
     */
    @Test
    void newDischargeGageTypedInFeedsASourceInItsUnitsShown() throws Exception {
        createProject(work, "Flowing", "");
        final Project project = hms.Hms.hmsEngine().project();
        // A discharge gage is created with its default gage tab left untouched, so whatever units
        // the tab shows are the ones the typed values take.
        EventBus.submit(new CreateDataTask(NodeType.TS_DISCHARGE_GAGE, "Q1", "")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Q1", GageType.FLOW_GAGE);
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> !gage.getTimeWindows().isEmpty() && path(tree, gage.getTimeWindows().get(0).toString()) != null);
        edt(() -> tree.setSelectionPath(path(tree, gage.getTimeWindows().get(0).toString())));
        waitUntil(() -> find(frame.getExplorer(), ValueField.class).size() == 4);
        final List<ValueField> fields = find(frame.getExplorer(), ValueField.class);
        edt(() -> {
            fields.get(0).setText("01Jan2020");
            fields.get(1).setText("00:00");
            fields.get(2).setText("01Jan2020");
            // A one-hour window at 15-minute steps gives rows at 00:00, 00:15, 00:30, 00:45 and
            // 01:00, five in all.
            fields.get(3).setText("01:00");
        });
        // The window must be applied and its node renamed before its table is opened, or the table
        // would still cover the old window.
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));
        final String window = "01Jan2020, 00:00 - 01Jan2020, 01:00";
        waitUntil(() -> path(tree, window) != null);
        edt(() -> tree.setSelectionPath(path(tree, window)));
        waitUntil(() -> !find(frame.getExplorer(), GageTablePanel.class).isEmpty()
                && find(frame.getExplorer(), GageTablePanel.class).get(0).table != null);
        final GageTablePanel table = find(frame.getExplorer(), GageTablePanel.class).get(0);
        edt(() -> {
            // Every row, the start included, gets 7, so the flow is the same at every step of the
            // run.
            for (int row = 0; row < table.table.getRowCount(); row++) {
                table.table.setValueAt("7", row, 1);
            }
        });
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));

        final BasinModel3 basin = project.createNewBasin("Basin", "", true);
        // The basin's unit system is set through its numeric code before the source is created.
        basin.acquireModel().setUnitSystem(2);
        final hms.model.basin.SourceBasin source = (hms.model.basin.SourceBasin) basin.acquireModel().createElement("Source-1", ElementType.SOURCE);
        ((hms.model.basin.flowmethod.FlowGageMethod) source.selectFlowMethod(hms.model.basin.FlowMethod.GAGE_FLOW)).setGageName("Q1");
        // A met model is made only because a run needs one; the source reads no precipitation.
        project.createNewMet("Met", "", true);
        final Control control = project.createNewControl("Hour", "", true);
        control.setStartTime(new HecTime("01Jan2020", "00:00"));
        control.setEndTime(new HecTime("01Jan2020", "01:00"));
        control.setInterval(15);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Hour"));
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        final hec.io.TimeSeriesContainer flow = new hec.io.TimeSeriesContainer();
        flow.fullName = "//SOURCE-1/FLOW/01JAN2020/15MIN/RUN:RUN 1/";
        new hec.heclib.dss.HecTimeSeries(project.getRunManager().getRun("Run 1").getDssFileName()).read(flow, false);
        // Index 4 is 01:00, the last of the five 15-minute ordinates; it must still be the typed
        // 7, showing the values were kept in the units the tab showed.
        assertEquals(7, flow.values[4], 1e-9, Arrays.toString(flow.values));
        edt(() -> { });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Values typed in a new Crops gage's table show in its graph when its Graph tab is chosen. */
    @Test
    void valuesTypedInTheTableShowInTheGraphTab() throws Exception {
        createProject(work, "Graphed", "");
        EventBus.submit(new CreateDataTask(NodeType.TS_CROP_GAGE, "Crop 1", "")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Crop 1", GageType.CROP_COEFFICIENT);
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> !gage.getTimeWindows().isEmpty() && path(tree, gage.getTimeWindows().get(0).toString()) != null);
        edt(() -> tree.setSelectionPath(path(tree, gage.getTimeWindows().get(0).toString())));
        waitUntil(() -> !find(frame.getExplorer(), GageTablePanel.class).isEmpty()
                && find(frame.getExplorer(), GageTablePanel.class).get(0).table != null);
        final GageTablePanel table = find(frame.getExplorer(), GageTablePanel.class).get(0);
        // Several tabbed panes can be open in the explorer; the one named component_editor holds
        // this gage's Table and Graph tabs.
        final javax.swing.JTabbedPane tabs = find(frame.getExplorer(), javax.swing.JTabbedPane.class).stream()
                .filter(t -> "component_editor".equals(t.getName())).findFirst().get();
        // The table tab is made the selected tab before typing, so the values are entered as a
        // user would see them.
        edt(() -> tabs.setSelectedComponent(table));
        edt(() -> {
            for (int row = 0; row < table.table.getRowCount(); row++) {
                table.table.setValueAt("0.5", row, 1);
            }
        });
        // The graph panel is taken before its tab is selected, so selecting it is what makes it
        // draw the typed values.
        final DataGraphPanel graph = find(frame.getExplorer(), DataGraphPanel.class).get(0);
        edt(() -> tabs.setSelectedComponent(graph));
        // A single viewport in the graph panel shows it has drawn a plot; the wait fails if the
        // graph never builds it.
        waitUntil(() -> graph.graphPanel.getViewports().length == 1);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A gage's window left before its table's rows arrive: the table is not built, and the wait cursor goes (it threw NullPointerException and kept the wait cursor). */
    @Test
    void gageWindowLeftBeforeItsTableLoadsRestoresTheCursor() throws Exception {
        createProject(work, "Hasty", "");
        EventBus.submit(new CreateDataTask(NodeType.TS_PRECIP_GAGE, "Gage 1", "")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> !gage.getTimeWindows().isEmpty() && path(tree, gage.getTimeWindows().get(0).toString()) != null);
        // Both selections run in one event-thread task, so the window's editor is left before its
        // worker can deliver the table's rows.
        edt(() -> {
            tree.setSelectionPath(path(tree, gage.getTimeWindows().get(0).toString()));
            tree.setSelectionPath(path(tree, "Gage 1"));
        });
        // The wait cursor set while the rows load must go back to the default cursor even though
        // the table was never built.
        waitUntil(() -> frame.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR);
        edt(() -> { });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The tabs of a paired-data table shown in the explorer close, without a fault, with its project. */
    @Test
    void pairedDataTabsCloseWithTheProject() throws Exception {
        createProject(work, "Paired", "");
        hms.util.EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.SD_FUNCTION, "Pond", "")).get();
        final hms.gui.explorer.ExplorerPanel explorer = frame.getExplorer();
        final JTree tree = explorer.getProjectTree();
        // The paired-data node appears in the tree only after the task's events are handled, so
        // the test waits for it.
        waitUntil(() -> path(tree, "Pond") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Pond")));
        // PairedDataPanel2 is the editor shown for this table; waiting for it shows the tabs are
        // open before the project is replaced.
        waitUntil(() -> !find(explorer, PairedDataPanel2.class).isEmpty());
        // severeDuring returns the severe messages logged while the new project is created, which
        // is when the old project's tabs close.
        final java.util.List<String> severe = severeDuring(() -> createProject(work, "Unpaired", ""));
        // After the project change, no PairedDataPanel may remain in the explorer.
        edt(() -> assertTrue(find(explorer, PairedDataPanel.class).isEmpty()));
        assertTrue(severe.isEmpty() && errors.isEmpty(), severe + " " + errors);
    }

    /**
     * A percent pattern (an annual pattern) takes a row added to its table from the table's popup (Append Row), and
     * File > Save keeps both rows, read back in date order (the editor keys them by time in a sorted map).
     */
    @Test
    void annualPatternOfSeveralRowsIsSavedAndReadBack() throws Exception {
        createProject(work, "Patterned", "");
        // A basin and a met model are created before the pattern; the test keeps them in place
        // while it adds and saves the pattern.
        hms.Hms.hmsEngine().project().createNewBasin("Basin", "", false);
        hms.Hms.hmsEngine().project().createNewMet("Met", "", false);
        EventBus.submit(new CreateDataTask(NodeType.PERCENT_PATTERN, "Pattern", "")).get();
        final PairedDataPanel panel = tableTab(frame.getExplorer().getProjectTree(), "Pattern");
        // The new pattern's table starts with one row; Append Row from the popup adds the second
        // row the test fills in.
        tableMenu(panel, 0, "HmsTable_AppendRow");
        edt(() -> {
            // The rows are typed out of date order, July first and January second, so the
            // read-back order shows the data was sorted by time.
            panel.table.setValueAt("01Jul, 12:00", 0, 0);
            panel.table.setValueAt("80", 0, 1);
            panel.table.setValueAt("01Jan, 12:00", 1, 0);
            panel.table.setValueAt("20", 1, 1);
        });
        // Save is clicked only once the menu item is enabled; clicking it earlier would do nothing
        // and the read-back below would wait for nothing.
        waitUntil(() -> item("MainFrame_Menu_File", "MainFrame_Menu_Save").isEnabled());
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        final hms.model.data.AnnualPatternData data = (hms.model.data.AnnualPatternData) DataStore.getPairedDataContainer()
                .getElement("Pattern", hms.model.data.PairedDataType.PERCENT_PATTERN);
        final hec.heclib.util.HecTimeArray times = new hec.heclib.util.HecTimeArray();
        final hec.heclib.util.HecDoubleArray values = new hec.heclib.util.HecDoubleArray();
        // getValues fills times and values; the wait ends once they hold data, or at once if an
        // error has been recorded, so a failure shows the error instead of a timeout.
        waitUntil(() -> data.getValues(times, values) >= 0 && times.numberElements() > 0 || !errors.isEmpty());
        // Expected after sorting: 01Jan with 20 first, then 01Jul with 80, each value printed as a
        // double.
        assertEquals("01Jan, 12:00 20.0 01Jul, 12:00 80.0", data.formatDate(times.element(0)) + " " + values.element(0).value()
                + " " + data.formatDate(times.element(1)) + " " + values.element(1).value());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A daily elevation pattern's table lists its days (01Jan, 02Jan, ...), and a value typed on a day is kept on that day. */
    @Test
    void dailyElevationPatternListsItsDaysAndKeepsAValueTypedOnADay() throws Exception {
        createProject(work, "Daily", "");
        EventBus.submit(new CreateDataTask(NodeType.DAILY_ELEVATION_PATTERN, "Target", "")).get();
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> path(tree, "Target") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Target")));
        // The daily pattern's table appears without choosing a tab, and its first column already
        // lists the days.
        waitUntil(() -> !find(frame.getExplorer(), PairedDataPanel.class).isEmpty());
        final PairedDataPanel panel = find(frame.getExplorer(), PairedDataPanel.class).get(0);
        edt(() -> {
            assertEquals("01Jan", panel.table.getValueAt(0, 0));
            assertEquals("02Jan", panel.table.getValueAt(1, 0));
            // Row 1 is 02Jan, so the 120 typed here must come back on 02Jan and not on the first
            // day.
            panel.table.setValueAt("120", 1, 1);
        });
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));
        final hms.model.data.AnnualPatternData data = (hms.model.data.AnnualPatternData) DataStore.getPairedDataContainer()
                .getElement("Target", hms.model.data.PairedDataType.DAILY_ELEVATION_PATTERN);
        final hec.heclib.util.HecTimeArray times = new hec.heclib.util.HecTimeArray();
        final hec.heclib.util.HecDoubleArray values = new hec.heclib.util.HecDoubleArray();
        // Index 1 of the read-back arrays is the second day, which must carry the typed 120.
        data.getValues(times, values);
        assertEquals("02Jan 120.0", data.formatDate(times.element(1)) + " " + values.element(1).value());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A value typed in a percent pattern's table and applied is drawn in the pattern's Graph tab. */
    @Test
    void percentPatternTypedInItsTableIsDrawnInItsGraphTab() throws Exception {
        createProject(work, "PatternGraph", "");
        EventBus.submit(new CreateDataTask(NodeType.PERCENT_PATTERN, "Pattern", "")).get();
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> path(tree, "Pattern") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Pattern")));
        // Waiting for PairedDataTablePanel, the panel that holds the plot here, also ensures the
        // PairedDataPanel found next exists.
        waitUntil(() -> !find(frame.getExplorer(), PairedDataTablePanel.class).isEmpty());
        final PairedDataPanel panel = find(frame.getExplorer(), PairedDataPanel.class).get(0);
        final PairedDataTablePanel graph = find(frame.getExplorer(), PairedDataTablePanel.class).get(0);
        edt(() -> {
            panel.table.setValueAt("01Jul, 12:00", 0, 0);
            panel.table.setValueAt("80", 0, 1);
        });
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));
        // A curve counts if its largest y value is 80; orElse(0) keeps a curve with no points from
        // ending the stream with an exception.
        waitUntil(() -> graph.plotPanel.getPlotObjects().stream()
                .anyMatch(curve -> Arrays.stream(curve.getYValues(0)).max().orElse(0) == 80));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A storage pattern (a year pattern) of four dated rows whose last row is deleted with the table's Delete Rows:
     * after another node and the table are selected again, the table shows exactly the three rows left (the old block
     * was not cleared before the rows were written again, so the deleted row came back).
     */
    @Test
    void yearPatternKeepsExactlyTheRowsLeftAfterDeleteRows() throws Exception {
        createProject(work, "Yearly", "");
        EventBus.submit(new CreateDataTask(NodeType.STORAGE_PATTERN, "T20", "")).get();
        final JTree tree = frame.getExplorer().getProjectTree();
        final PairedDataPanel panel = tableTab(tree, "T20");
        // The pattern starts with one row, and three appends make the four rows filled below.
        for (int row = 0; row < 3; row++) {
            tableMenu(panel, row, "HmsTable_AppendRow");
        }
        final String[] dates = {"01Jan, 12:00", "01Apr, 12:00", "01Jul, 12:00", "01Oct, 12:00"};
        edt(() -> {
            for (int row = 0; row < 4; row++) {
                panel.table.setValueAt(dates[row], row, 0);
                // Values 100, 200, 300 and 400 go with the four quarterly dates in order.
                panel.table.setValueAt(String.valueOf(100 * (row + 1)), row, 1);
            }
        });
        // The four rows are applied first, so the stored block has four rows before one is
        // deleted.
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));
        // Row 3 is the last row, 01Oct with 400, which must not come back.
        tableMenu(panel, 3, "HmsTable_DeleteRows");
        // Selecting the tree's first row leaves the pattern's editor, which writes the three
        // remaining rows back.
        edt(() -> tree.setSelectionRow(0));
        edt(() -> tree.setSelectionPath(path(tree, "T20")));
        // Selecting the pattern again builds a new panel; waiting for one that is not the old
        // panel ensures the rows shown are read afresh.
        waitUntil(() -> find(frame.getExplorer(), PairedDataPanel.class).stream().anyMatch(p -> p != panel));
        final PairedDataPanel again = find(frame.getExplorer(), PairedDataPanel.class).get(0);
        edt(() -> {
            ((javax.swing.JTabbedPane) javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JTabbedPane.class, again))
                    .setSelectedComponent(again);
            final StringBuilder rows = new StringBuilder();
            for (int row = 0; row < again.table.getRowCount(); row++) {
                rows.append(again.table.getValueAt(row, 0)).append(' ').append(again.table.getValueAt(row, 1)).append("; ");
            }
            // Exactly three rows with their values as typed; a fourth 01Oct row would make the
            // text longer and fail.
            assertEquals("01Jan, 12:00 100; 01Apr, 12:00 200; 01Jul, 12:00 300; ", rows.toString());
        });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A value with decimals typed in a percent pattern's table (a year pattern) is shown with its decimals when the
     * table is shown again, and leaving the tab once more keeps it (the pattern's values are read with no precision,
     * which was taken as 0 decimals: 80.5 read "81" and 81 was written back).
     */
    @Test
    void yearPatternTableShowsAndKeepsTheDecimalsTyped() throws Exception {
        createProject(work, "Decimals", "");
        EventBus.submit(new CreateDataTask(NodeType.PERCENT_PATTERN, "Pattern", "")).get();
        final JTree tree = frame.getExplorer().getProjectTree();
        final PairedDataPanel panel = tableTab(tree, "Pattern");
        edt(() -> {
            panel.table.setValueAt("01Jul, 12:00", 0, 0);
            panel.table.setValueAt("80.5", 0, 1);
        });
        // Leaving the pattern without applyEdits still stores the typed rows, since the next table
        // must show them.
        edt(() -> tree.setSelectionRow(0));
        // The old panel must be gone, so the next tableTab call builds a new one that reads the
        // stored value.
        waitUntil(() -> find(frame.getExplorer(), PairedDataPanel.class).isEmpty());
        final PairedDataPanel again = tableTab(tree, "Pattern");
        // The value must read back as the text "80.5" with its decimal, not a rounded whole
        // number.
        edt(() -> assertEquals("80.5", again.table.getValueAt(0, 1)));
        // Applying again after the table is shown once more must keep 80.5 in the data.
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));
        final hms.model.data.AnnualPatternData data = (hms.model.data.AnnualPatternData) DataStore.getPairedDataContainer()
                .getElement("Pattern", hms.model.data.PairedDataType.PERCENT_PATTERN);
        final hec.heclib.util.HecTimeArray times = new hec.heclib.util.HecTimeArray();
        final hec.heclib.util.HecDoubleArray values = new hec.heclib.util.HecDoubleArray();
        data.getValues(times, values);
        assertEquals(80.5, values.element(0).value());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The table node of this name is selected in the explorer and its Table tab shown. */
    private static PairedDataPanel tableTab(JTree tree, String name) throws Exception {
        // Waits for the node to appear in the tree, selects it, then waits for the paired-data
        // editor it builds.
        waitUntil(() -> path(tree, name) != null);
        edt(() -> tree.setSelectionPath(path(tree, name)));
        waitUntil(() -> !find(frame.getExplorer(), PairedDataPanel.class).isEmpty());
        final PairedDataPanel panel = find(frame.getExplorer(), PairedDataPanel.class).get(0);
        final javax.swing.JTabbedPane tabs = find(frame.getExplorer(), javax.swing.JTabbedPane.class).stream()
                .filter(t -> "component_editor".equals(t.getName())).findFirst().get();
        // The table tab is chosen in the editor's component_editor tabbed pane, since the editor
        // may open on another tab.
        edt(() -> tabs.setSelectedComponent(panel));
        // The popup events sent by tableMenu need a table that is on screen, so the helper returns
        // only once the table is showing.
        waitUntil(panel.table::isShowing);
        return panel;
    }

    /** The item of this text key in the popup of the table's row (right-clicked with the row selected) is clicked. */
    private static void tableMenu(PairedDataPanel panel, int row, String key) throws Exception {
        edt(() -> {
            // The row is selected first, column 1, so the popup's action applies to that row.
            panel.table.changeSelection(row, 1, false, false);
            // A right-button click with the popup-trigger flag set, at (5, 5) inside the table,
            // asks the table to open its popup menu.
            panel.table.dispatchEvent(new java.awt.event.MouseEvent(panel.table, java.awt.event.MouseEvent.MOUSE_CLICKED, 0,
                    java.awt.event.InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
        });
        // Menu items are matched by their shown text, so the key is turned into the same message
        // text the popup uses.
        final javax.swing.JMenuItem item = popupItem(hms.Messages.getText(key));
        edt(() -> {
            item.doClick();
            // Clearing the selected menu path closes the popup, so the next call does not find a
            // stale item still showing.
            javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    /**
     * Waits until a menu item with exactly this text is showing in any window and returns it;
     * popup menus may sit in a window of their own, so every window is searched.
     */
    private static javax.swing.JMenuItem popupItem(String text) throws Exception {
        // A one-element array carries the item out of the lambda, which can only capture
        // effectively final variables.
        final javax.swing.JMenuItem[] found = new javax.swing.JMenuItem[1];
        waitUntil(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                for (javax.swing.JMenuItem i : find(w, javax.swing.JMenuItem.class)) {
                    if (i.isShowing() && text.equals(i.getText())) {
                        found[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * A wind gage of a metric project read from an outside DSS file (in M/S) shows its default reference height as
     * 10 M (32.808 feet), the height Penman-Monteith reads for it.
     */
    @Test
    void windGageOfAMetricProjectShowsItsDefaultReferenceHeightInMetres() throws Exception {
        createProject(work, "Windy", "");
        // Builds three hourly wind speeds of 2 M/S starting at 01:00 and writes them to a DSS file
        // of its own.
        final hec.io.TimeSeriesContainer wind = new hec.io.TimeSeriesContainer();
        wind.fullName = "//W1/WINDSPEED/01JAN2020/1HOUR/GAGE/";
        wind.values = new double[] {2, 2, 2};
        wind.numberValues = 3;
        wind.interval = 60;
        wind.units = "M/S";
        wind.type = "PER-AVER";
        wind.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        final String dss = work.resolve("wind.dss").toString();
        // write returns 0 on success; a failed write stops the test before the gage is pointed at
        // the file.
        assertEquals(0, new hec.heclib.dss.HecTimeSeries(dss).write(wind));
        final DataEntry gage = DataStore.getGageData().createGage("W1", "", GageType.WINDSPEED);
        // The gage reads from the outside DSS file: the path kind, the file and the record's
        // pathname are set in turn.
        gage.setPathPart(hms.model.data.entry.EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(wind.fullName);
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> path(tree, "W1") != null);
        edt(() -> tree.setSelectionPath(path(tree, "W1")));
        waitUntil(() -> !find(frame.getExplorer(), GageEditPanel.class).isEmpty());
        final GageEditPanel panel = find(frame.getExplorer(), GageEditPanel.class).get(0);
        edt(() -> {
            // The reference height's label ends with " (M)", showing metric units for a metric
            // project.
            assertEquals(hms.Messages.getText("Gage_RefHeight_L") + " (M)", panel.refHeightLabel.getText());
            // The shown default must be 10 in metres, within 1e-3.
            assertEquals(10, Double.parseDouble(panel.refHeightField.getText()), 1e-3);
        });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A gage's longitude typed in decimal degrees that is not a number is refused: the stored longitude stays. */
    @Test
    void gageLongitudeInDecimalDegreesKeptWhenTheTextTypedIsNotANumber() throws Exception {
        // The latitude and longitude display setting is shared across tests, so its current value
        // is saved here and restored in finally.
        final int display = DataStore.getSettings().getLatitudeLongitudeDisplay();
        DataStore.getSettings().setLatitudeLongitudeDisplay(1);
        try {
            createProject(work, "Located", "");
            EventBus.submit(new CreateDataTask(NodeType.TS_PRECIP_GAGE, "Gage 1", "")).get();
            final DataEntry gage = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
            // A longitude of -100.0 is stored through getWindowEnd before the editor opens, so
            // there is a known value to keep.
            gage.getWindowEnd().setDegrees(-100.0);
            final JTree tree = frame.getExplorer().getProjectTree();
            waitUntil(() -> path(tree, "Gage 1") != null);
            edt(() -> tree.setSelectionPath(path(tree, "Gage 1")));
            waitUntil(() -> !find(frame.getExplorer(), GageEditPanel.class).isEmpty());
            final GageEditPanel panel = find(frame.getExplorer(), GageEditPanel.class).get(0);
            // "west" is not a number, so the decimal-degree field cannot be parsed.
            edt(() -> panel.lonDegField.setText("west"));
            // The result of applyEdits is not asserted; the test checks only that the stored
            // longitude is unchanged.
            edt(() -> frame.getExplorer().applyEdits());
            // The longitude must still be set and still be -100.0.
            assertTrue(gage.getWindowEnd().isSet());
            assertEquals(-100.0, gage.getWindowEnd().getDegrees(), 1e-9);
        } finally {
            DataStore.getSettings().setLatitudeLongitudeDisplay(display);
        }
    }

    /** A new wind gage of a metric project shows its reference height in metres at once, and takes a 10 typed there as 10 M. */
    @Test
    void newWindGageOfAMetricProjectTakesItsReferenceHeightInMetres() throws Exception {
        // The project is made through the New dialog, not createProject, so its default units can
        // be chosen.
        click("MainFrame_Menu_File", "MainFrame_Menu_New");
        final javax.swing.JDialog dialog = dialog(hms.Messages.getText("NewPrj_Title"));
        edt(() -> {
            // The first combo box holds the default units; text field 0 takes the project name and
            // text field 2 its directory.
            find(dialog, javax.swing.JComboBox.class).get(0).setSelectedItem(hms.Messages.getText("NewPrj_DefaultUnits_SI"));
            find(dialog, javax.swing.JTextField.class).get(0).setText("Breezy");
            find(dialog, javax.swing.JTextField.class).get(2).setText(work.toString());
        });
        press(dialog, hms.Messages.getText("NewPrj_Create"));
        // The wait ends only when the engine's project is the new one by name and the explorer
        // shows that same project.
        waitUntil(() -> hms.Hms.hmsEngine().project() != null && "Breezy".equals(hms.Hms.hmsEngine().project().name())
                && frame.getExplorer().getProject() == hms.Hms.hmsEngine().project());
        EventBus.submit(new CreateDataTask(NodeType.TS_WINDSPEED_GAGE, "Wind 1", "")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Wind 1", GageType.WINDSPEED);
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> path(tree, "Wind 1") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Wind 1")));
        waitUntil(() -> !find(frame.getExplorer(), GageEditPanel.class).isEmpty());
        final GageEditPanel panel = find(frame.getExplorer(), GageEditPanel.class).get(0);
        // An empty task lets updates queued for the new panel run before its labels are searched.
        edt(() -> { });
        edt(() -> {
            // Any label of the panel may carry the reference height title; it must show " (M)".
            assertTrue(find(panel, javax.swing.JLabel.class).stream()
                    .anyMatch(l -> (hms.Messages.getText("Gage_RefHeight_L") + " (M)").equals(l.getText())));
            panel.refHeightField.setText("10");
        });
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));
        // After applying, the stored height must be in M with the value 10, so the typed number
        // was taken in metres unconverted.
        assertEquals("M", gage.getQuantity().getUnitsText());
        assertEquals(10, gage.getQuantity().value(), 1e-6);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A new manual precipitation gage of a U.S.-customary project shows incremental inches, and its typed values are stored in inches. */
    @Test
    void newPrecipGageOfAUsProjectTakesInches() throws Exception {
        click("MainFrame_Menu_File", "MainFrame_Menu_New");
        final javax.swing.JDialog dialog = dialog(hms.Messages.getText("NewPrj_Title"));
        edt(() -> {
            // Choosing the U.S. units makes the gage's tab expected to show incremental inches.
            find(dialog, javax.swing.JComboBox.class).get(0).setSelectedItem(hms.Messages.getText("NewPrj_DefaultUnits_US"));
            find(dialog, javax.swing.JTextField.class).get(0).setText("Rainy");
            find(dialog, javax.swing.JTextField.class).get(2).setText(work.toString());
        });
        press(dialog, hms.Messages.getText("NewPrj_Create"));
        waitUntil(() -> hms.Hms.hmsEngine().project() != null && "Rainy".equals(hms.Hms.hmsEngine().project().name())
                && frame.getExplorer().getProject() == hms.Hms.hmsEngine().project());
        EventBus.submit(new CreateDataTask(NodeType.TS_PRECIP_GAGE, "Rain", "")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Rain", GageType.PRECIP_GAGE);
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> !gage.getTimeWindows().isEmpty() && path(tree, gage.getTimeWindows().get(0).toString()) != null);
        // The gage node is selected first so its gage tab shows; the wait checks that its units
        // box already reads incremental inches.
        edt(() -> tree.setSelectionPath(path(tree, "Rain")));
        waitUntil(() -> find(frame.getExplorer(), GageEditPanel.class).stream().anyMatch(p -> p.isShowing()
                && hms.Messages.getText("Gage_Units_IncIN").equals(p.unitsBox.getSelectedItem())));
        // The time window is selected next, which opens the table where the value is typed.
        edt(() -> tree.setSelectionPath(path(tree, gage.getTimeWindows().get(0).toString())));
        waitUntil(() -> !find(frame.getExplorer(), GageTablePanel.class).isEmpty()
                && find(frame.getExplorer(), GageTablePanel.class).get(0).table != null);
        final GageTablePanel table = find(frame.getExplorer(), GageTablePanel.class).get(0);
        // Row 1, the first step after the start, gets 1.
        edt(() -> table.table.setValueAt("1", 1, 1));
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));
        // The stored series' units must be IN, so the value was kept in inches.
        assertEquals("IN", gage.getView().toContainer(gage.getTimeWindows().get(0)).units);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A storage pattern of a U.S.-customary project (in ACRE-FT) is titled in U.S. units in its table. */
    @Test
    void storagePatternOfAUsProjectShowsUsUnits() throws Exception {
        click("MainFrame_Menu_File", "MainFrame_Menu_New");
        final javax.swing.JDialog dialog = dialog(hms.Messages.getText("NewPrj_Title"));
        edt(() -> {
            find(dialog, javax.swing.JComboBox.class).get(0).setSelectedItem(hms.Messages.getText("NewPrj_DefaultUnits_US"));
            find(dialog, javax.swing.JTextField.class).get(0).setText("Stored");
            find(dialog, javax.swing.JTextField.class).get(2).setText(work.toString());
        });
        press(dialog, hms.Messages.getText("NewPrj_Create"));
        waitUntil(() -> hms.Hms.hmsEngine().project() != null && "Stored".equals(hms.Hms.hmsEngine().project().name())
                && frame.getExplorer().getProject() == hms.Hms.hmsEngine().project());
        EventBus.submit(new CreateDataTask(NodeType.STORAGE_PATTERN, "Pool", "")).get();
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> path(tree, "Pool") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Pool")));
        // The wait covers both the panel and its table, since the column header is read from the
        // table.
        waitUntil(() -> !find(frame.getExplorer(), PairedDataPanel.class).isEmpty()
                && find(frame.getExplorer(), PairedDataPanel.class).get(0).table != null);
        final PairedDataPanel panel = find(frame.getExplorer(), PairedDataPanel.class).get(0);
        // Column 1's header must end with the U.S. storage units in parentheses.
        edt(() -> assertTrue(panel.table.getColumnName(1).endsWith("(" + hms.Messages.getString("PDTE_Units_StoragePattern_Right_US") + ")"),
                panel.table.getColumnName(1)));
        assertTrue(errors.isEmpty(), errors::toString);
    }
}
