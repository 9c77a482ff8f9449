package hms.gui.actions2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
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

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Results reached from the main window after its Compute button computed a run: two subbasins of
 * 36 and 18 km2 (no loss, no transform) under 20 mm of rain in an hour drain to junction Out, which
 * carries 200 + 100 = 300 m3/s.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ResultButtonsTest {

    private static MainFrame frame;
    private static BasinModel2 basin;
    private static RunProject run;

    @BeforeAll
    static void computeFromTheMainWindow() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        frame = MainWindowDriver.start();
        final Path dir = Files.createTempDirectory("hms-buttons").resolve("Buttons");
        final Project project = Hms.hmsEngine().createProject("Buttons", dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        rain.values = new double[] {0, 20, 0, 0, 0, 0};
        rain.numberValues = 6;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(rain.fullName);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final hms.model.basin.BasinElement2 out = basin.createElement("Out", ElementType.JUNCTION);
        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        for (String[] s : new String[][] {{"Sub-1", "36.0"}, {"Sub-2", "18.0"}}) {
            final Subbasin sub = (Subbasin) basin.createElement(s[0], ElementType.SUBBASIN);
            sub.setArea(s[1]);
            sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
            sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
            sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
            sub.setDownstream(out, false);
            ((SpecifiedAveragePrecip) met.addStation(s[0]).getPrecipitation()).setGageName("G1");
        }
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertEquals(0, project.saveAll());

        run = project.getRunManager().getRun("Run 1");
        DataStore.setComputeSpec(run, ResultButtonsTest.class);
        // the basin model chosen in the explorer's tree opens in the desktop
        final javax.swing.JTree tree = frame.getExplorer().getProjectTree();
        MainWindowDriver.waitUntil(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
                if ("Basin".equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
                    tree.setSelectionRow(row);
                    return true;
                }
            }
            return false;
        });
        MainWindowDriver.waitUntil(() -> DataStore.getBasinRecord() == basinProxy);
        basin = basinProxy.acquireModel();
        select("Sub-1");
        basinProxy.release();
        MainWindowDriver.edt(() -> frame.getRunButton().doClick());
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);
        assertTrue(run.getLastComputeTime().isDefined());
        basin = basinProxy.acquireModel();
    }

    @AfterAll
    static void shutdown() throws Exception {
        MainWindowDriver.stop();
    }

    /** As the explorer records a selection of its basin tree. */
    private static void select(String... names) {
        final List<hms.model.basin.BasinElement2> elements = new ArrayList<>();
        for (String name : names) {
            elements.add(basin.getElement(name));
        }
        DataStore.setSelectedItems(elements, hms.gui.explorer.ExplorerPanel.class);
    }

    private static List<Window> showing() {
        final List<Window> now = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                now.add(w);
            }
        }
        return now;
    }

    @Test
    @Order(1)
    void afterTheComputeTheResultButtonsOpenTheRunsResults() throws Exception {
        MainWindowDriver.waitUntil(() -> frame.getResultsButton().isEnabled() && frame.getGraphButton().isEnabled());
        select("Sub-1");
        MainWindowDriver.edt(() -> frame.getResultsButton().doClick());
        final String[] peak = new String[1];
        // the element's summary opens (on the desktop or in a window of its own)
        MainWindowDriver.waitUntil(() -> {
            for (Window w : showing()) {
                final List<JLabel> labels = MainWindowDriver.find(w, JLabel.class);
                for (int i = 0; i < labels.size() - 1; i++) {
                    if (Messages.getText("SubSum_PeakDischarge_L").equals(labels.get(i).getText())) {
                        peak[0] = labels.get(i + 1).getText();
                    }
                }
            }
            return peak[0] != null;
        });
        assertTrue(peak[0].startsWith("200.0 "), peak[0]);
    }

    @Test
    @Order(2)
    void afterTheComputeTheGlobalSummaryCalibrationSummaryAndTimeSeriesButtonsComeOn() throws Exception {
        final String tip = Messages.getMessage("MainFrame_GlobalSummary_TT");
        final javax.swing.AbstractButton global = MainWindowDriver.find(frame.toolbar, javax.swing.AbstractButton.class)
                .stream().filter(b -> tip.equals(b.getToolTipText())).findFirst().get();
        MainWindowDriver.waitUntil(() -> global.isEnabled() && frame.getTimeSeriesButton().isEnabled());
        // the Calibration Summary button comes on with it and opens the run's calibration table
        final String calibration = Messages.getMessage("MainFrame_CalibSummary_TT");
        final javax.swing.AbstractButton button = MainWindowDriver.find(frame.toolbar, javax.swing.AbstractButton.class)
                .stream().filter(b -> calibration.equals(b.getToolTipText())).findFirst().get();
        MainWindowDriver.waitUntil(button::isEnabled);
        opened(button::doClick, () -> showing().stream().anyMatch(w -> w instanceof hms.gui.results.CalibrationSummaryFrame));
    }

    @Test
    @Order(3)
    @SuppressWarnings("unchecked")
    void eachElementsGraphSummaryAndTimeSeriesTableShowTheRunsValues() throws Exception {
        // each element with its summary's peak label and the row of its time-series table at the peak
        // (subbasin: precipitation, loss, excess, direct runoff, baseflow, total flow; junction: the
        // inflow from each subbasin, outflow)
        final Object[][] elements = {{"Sub-1", "SubSum_PeakDischarge_L", List.of(20.0, 0.0, 20.0, 200.0, 0.0, 200.0)},
            {"Out", "JctSum_PeakOutflow_L", List.of(200.0, 100.0, 300.0)}};
        final javax.swing.JTree tree = frame.getExplorer().getTree(2);
        for (Object[] e : elements) {
            final List<Double> row = (List<Double>) e[2];
            final double peak = row.get(row.size() - 1);
            final java.util.function.BooleanSupplier summary = () -> labelAfter((String) e[1]).startsWith(peak + " ");
            // from the toolbar, for the element selected in the basin
            select((String) e[0]);
            opened(frame.getGraphButton()::doClick, () -> graphPeak() == peak);
            opened(frame.getSummaryButton()::doClick, summary);
            opened(frame.getTimeSeriesButton()::doClick, () -> showing().stream().anyMatch(w -> tableRow(w, row)));
            // from the Results tab: the run's node, its element's node and the element's result nodes
            opened(() -> tree.setSelectionPath(resultsPath(tree, "Run 1")), () -> resultsPath(tree, "Run 1", (String) e[0]) != null);
            opened(() -> tree.setSelectionPath(resultsPath(tree, "Run 1", (String) e[0])),
                () -> resultsPath(tree, "Run 1", (String) e[0], Messages.getText("PE3_RunElementTimeSeries")) != null);
            opened(() -> tree.setSelectionPath(resultsPath(tree, "Run 1", (String) e[0], Messages.getText("PE3_RunElementGraph"))),
                () -> graphPeak() == peak);
            opened(() -> tree.setSelectionPath(resultsPath(tree, "Run 1", (String) e[0], Messages.getText("PE3_RunElementSummary"))), summary);
            opened(() -> tree.setSelectionPath(resultsPath(tree, "Run 1", (String) e[0], Messages.getText("PE3_RunElementTimeSeries"))),
                () -> showing().stream().anyMatch(w -> tableRow(w, row)));
        }
        // a series of the run chosen in the Results tab, with nothing selected in the basin: the table of the series
        select();
        final String outflow = hms.model.data.SeriesType.create(hms.model.data.SeriesKind.OUTFLOW).toString();
        MainWindowDriver.edt(() -> tree.setSelectionPath(resultsPath(tree, "Run 1", "Sub-1", outflow)));
        opened(frame.getTimeSeriesButton()::doClick, () -> showing().stream().anyMatch(w -> w instanceof hms.gui.results.TimeSeriesTableDialog
            && tableRow(w, List.of(200.0))));
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
    }

    /**
     * Out's outflow chosen in the Results tab (as the runs are compared there) is drawn in the
     * explorer's result tab: a curve peaking at 300 m3/s.
     */
    @Test
    @Order(4)
    void outflowChosenInTheResultsTabIsDrawnInTheResultTab() throws Exception {
        final javax.swing.JTree tree = frame.getExplorer().getTree(2);
        final String outflow = hms.model.data.SeriesType.create(hms.model.data.SeriesKind.OUTFLOW).toString();
        opened(() -> tree.setSelectionPath(resultsPath(tree, "Run 1")), () -> resultsPath(tree, "Run 1", "Out") != null);
        opened(() -> tree.setSelectionPath(resultsPath(tree, "Run 1", "Out")), () -> resultsPath(tree, "Run 1", "Out", outflow) != null);
        MainWindowDriver.edt(() -> tree.setSelectionPath(resultsPath(tree, "Run 1", "Out", outflow)));
        MainWindowDriver.waitUntil(() -> MainWindowDriver.find(frame.getContentPane(), hms.gui.basin.ResultsPlotPanel.class).stream()
            .flatMap(p -> MainWindowDriver.find(p, hec.gfx2d.G2dPanel.class).stream()).flatMap(p -> p.getPlotObjects().stream())
            .anyMatch(curve -> Math.round(java.util.Arrays.stream(curve.getYValues(0)).max().orElse(0)) == 300));
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
    }

    /**
     * Sub-1 with an observed flow gage: after the run's calibration table was opened and closed, Edit > Copy and Paste
     * of Sub-1 make copies with Sub-1's area, also when a copy made before (its gage with it) has no result in the run.
     */
    @Test
    @Order(5)
    void aSubbasinPastedAfterTheCalibrationTableClosedHoldsItsSourcesData() throws Exception {
        DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        basin.getElement("Sub-1").setObservedHydrographGage("Q1");
        try {
            openCalibrationTable();
            // the table closed as its close box does, Sub-1 chosen in the tree of the explorer's first tab
            final javax.swing.JTree tree = frame.getExplorer().getProjectTree();
            opened(() -> frame.getExplorer().getTabs().setSelectedIndex(0), tree::isShowing);
            pasteSub1Twice(true);
            assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        } finally {
            removeCopies();
        }
    }

    /**
     * Sub-1 with an observed flow gage, the run's calibration table left open: Edit > Copy and Paste of Sub-1 make
     * copies with Sub-1's area, and the table still shows Sub-1's row of the run.
     */
    @Test
    @Order(6)
    void aSubbasinPastedWhileTheCalibrationTableIsOpenHoldsItsSourcesData() throws Exception {
        DataStore.getGageData().createGage("Q2", "", GageType.FLOW_GAGE);
        basin.getElement("Sub-1").setObservedHydrographGage("Q2");
        try {
            final Window table = openCalibrationTable();
            // the table left open
            final javax.swing.JTree tree = frame.getExplorer().getProjectTree();
            MainWindowDriver.edt(() -> frame.getExplorer().getTabs().setSelectedIndex(0));
            MainWindowDriver.waitUntil(tree::isShowing);
            pasteSub1Twice(true);
            assertTrue(table.isShowing());
            final JTable rows = MainWindowDriver.find(table, JTable.class).get(0);
            MainWindowDriver.edt(() -> assertEquals(List.of("Sub-1"), rows(rows)));
            assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        } finally {
            removeCopies();
        }
    }

    /**
     * Sub-1 with an observed flow gage copied and pasted twice, the run not computed again: the run's calibration
     * table opens with Sub-1's row of the run and keeps it when one of the copies is deleted with the table open.
     */
    @Test
    @Order(7)
    void theCalibrationTableOpenedAfterAGagedSubbasinWasPastedShowsTheRunsRows() throws Exception {
        DataStore.getGageData().createGage("Q3", "", GageType.FLOW_GAGE);
        basin.getElement("Sub-1").setObservedHydrographGage("Q3");
        try {
            final javax.swing.JTree tree = frame.getExplorer().getProjectTree();
            opened(() -> frame.getExplorer().getTabs().setSelectedIndex(0), tree::isShowing);
            pasteSub1Twice(false);
            final Window table = openCalibrationTable();
            MainWindowDriver.waitUntil(() -> !MainWindowDriver.find(table, JTable.class).isEmpty());
            final JTable rows = MainWindowDriver.find(table, JTable.class).get(0);
            MainWindowDriver.edt(() -> assertEquals(List.of("Sub-1"), rows(rows)));
            MainWindowDriver.edt(() -> basin.removeElement(basin.getElement("Sub-1-1")));
            MainWindowDriver.edt(() -> { });
            assertTrue(table.isShowing());
            MainWindowDriver.edt(() -> assertEquals(List.of("Sub-1"), rows(rows)));
            assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        } finally {
            removeCopies();
        }
    }

    /** The run's calibration table opened from the toolbar with Sub-1 chosen. */
    private static Window openCalibrationTable() throws Exception {
        final String calibration = Messages.getMessage("MainFrame_CalibSummary_TT");
        final javax.swing.AbstractButton button = MainWindowDriver.find(frame.toolbar, javax.swing.AbstractButton.class)
                .stream().filter(b -> calibration.equals(b.getToolTipText())).findFirst().get();
        select("Sub-1");
        MainWindowDriver.waitUntil(button::isEnabled);
        opened(button::doClick, () -> showing().stream().anyMatch(w -> w instanceof hms.gui.results.CalibrationSummaryFrame));
        return showing().stream().filter(w -> w instanceof hms.gui.results.CalibrationSummaryFrame).findFirst().get();
    }

    /**
     * Sub-1 chosen in the tree of the explorer's first tab, which shows, Edit > Copy, then Paste twice: Sub-1-1 and
     * Sub-1-2, each with Sub-1's area when asked.
     */
    private static void pasteSub1Twice(boolean checkArea) throws Exception {
        final javax.swing.JTree tree = frame.getExplorer().getProjectTree();
        MainWindowDriver.edt(() -> {
            frame.toFront();
            tree.requestFocus();
            tree.setSelectionPath(MainWindowDriver.path(tree, "Sub-1"));
        });
        MainWindowDriver.waitUntil(() -> tree.isFocusOwner() && DataStore.getSelectionCount() == 1);
        BasinViewMenusTest.edit("MainFrame_Menu_Copy");
        for (String copy : List.of("Sub-1-1", "Sub-1-2")) {
            BasinViewMenusTest.edit("MainFrame_Menu_Paste");
            MainWindowDriver.waitUntil(() -> basin.getElement(copy) != null);
            EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);
            if (checkArea) {
                assertEquals("36.0", basin.getElement(copy).getArea().toString(), copy);
            }
        }
    }

    /** The result windows closed, the copies removed and Sub-1's gage taken off. */
    private static void removeCopies() throws Exception {
        opened(() -> { }, () -> true);
        for (String copy : List.of("Sub-1-1", "Sub-1-2")) {
            if (basin.getElement(copy) != null) {
                basin.removeElement(basin.getElement(copy));
            }
        }
        basin.getElement("Sub-1").setObservedHydrographGage("");
    }

    /** Closes the result windows as their close boxes do, runs the action and waits until what it opened shows. */
    public static void opened(Runnable action, java.util.function.BooleanSupplier shows) throws Exception {
        MainWindowDriver.edt(() -> {
            for (Window w : showing()) {
                if (w instanceof hms.gui.DialogClient) {
                    w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
                }
            }
        });
        MainWindowDriver.waitUntil(() -> showing().stream().noneMatch(w -> w instanceof hms.gui.DialogClient));
        MainWindowDriver.edt(action);
        MainWindowDriver.waitUntil(shows);
    }

    /** The path of the named nodes of the results tree (the first a node shown in it), or null. */
    public static javax.swing.tree.TreePath resultsPath(javax.swing.JTree tree, String... names) {
        javax.swing.tree.TreePath found = null;
        for (int row = 0; row < tree.getRowCount() && found == null; row++) {
            tree.expandRow(row);
            if (names[0].equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
                found = tree.getPathForRow(row);
            }
        }
        for (int i = 1; i < names.length && found != null; i++) {
            final javax.swing.tree.TreeNode node = (javax.swing.tree.TreeNode) found.getLastPathComponent();
            javax.swing.tree.TreePath next = null;
            for (int c = 0; c < node.getChildCount(); c++) {
                if (names[i].equals(node.getChildAt(c).toString())) {
                    next = found.pathByAddingChild(node.getChildAt(c));
                }
            }
            found = next;
        }
        return found;
    }

    /** The highest value of the curves of the graphs showing (NaN when none has a curve). */
    public static double graphPeak() {
        double max = Double.NaN;
        for (Window w : showing()) {
            for (hms.gui.results.PlotPanel plot : MainWindowDriver.find(w, hms.gui.results.PlotPanel.class)) {
                for (hec.gfx2d.G2dObject curve : plot.isShowing() ? plot.getPlotObjects() : List.<hec.gfx2d.G2dObject>of()) {
                    for (double y : curve.getYValues(0)) {
                        max = Double.isNaN(max) ? y : Math.max(max, y);
                    }
                }
            }
        }
        return Math.round(max);
    }

    public static String labelAfter(String key) {
        for (Window w : showing()) {
            final List<JLabel> labels = MainWindowDriver.find(w, JLabel.class);
            for (int i = 0; i < labels.size() - 1; i++) {
                if (labels.get(i).isShowing() && Messages.getText(key).equals(labels.get(i).getText())) {
                    return labels.get(i + 1).getText();
                }
            }
        }
        return "";
    }

    /**
     * True when a table of the window has the row of values after its date and time (or, in a
     * table whose dates stand beside it, in its one column).
     */
    public static boolean tableRow(Window w, List<Double> values) {
        for (JTable t : MainWindowDriver.find(w, JTable.class)) {
            for (int row = 0; t.isShowing() && row < t.getRowCount(); row++) {
                final List<Double> cells = new ArrayList<>();
                for (int col = Math.min(2, t.getColumnCount() - 1); col < t.getColumnCount(); col++) {
                    final String v = String.valueOf(t.getValueAt(row, col)).replace(",", "");
                    cells.add(v.matches("-?[0-9.]+") ? Double.parseDouble(v) : Double.NaN);
                }
                if (cells.equals(values)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Program Settings' incremental precipitation box set for cumulative plots (it shows the stored flag inverted):
     * Sub-1's graph draws the cumulative precipitation, which keeps its 20 mm to the run's end.
     */
    @Test
    void theProgramSettingsPrecipitationChoiceReachesTheSubbasinGraph() throws Exception {
        MainWindowDriver.click("MainFrame_Menu_Tools", "MainFrame_Menu_ProgramSettings");
        final javax.swing.JDialog dialog = MainWindowDriver.dialog(Messages.getText("ToolsSetting_Title"));
        final javax.swing.JCheckBox box = MainWindowDriver.find(dialog, javax.swing.JCheckBox.class).stream()
                .filter(c -> Messages.getText("ToolsSetting_UseIncrementalPrecipInPlots").equals(c.getText())).findFirst().get();
        MainWindowDriver.edt(() -> box.setSelected(true));
        MainWindowDriver.press(dialog, Messages.getText("ToolsSetting_OK"));
        MainWindowDriver.waitUntil(() -> !dialog.isShowing());
        MainWindowDriver.edt(() -> { });
        MainWindowDriver.waitUntil(() -> !Hms.hmsEngine().programSettings().isUseIncrementalPrecipInPlots());
        try {
            select("Sub-1");
            opened(frame.getGraphButton()::doClick, () -> showing().stream()
                    .flatMap(w -> MainWindowDriver.find(w, hms.gui.results.PlotPanel.class).stream())
                    .flatMap(p -> p.getPlotObjects().stream()).map(c -> c.getYValues(0))
                    .anyMatch(y -> y.length == 6 && y[5] == 20.0));
        } finally {
            Hms.hmsEngine().programSettings().setUseIncrementalPrecipInPlots(true);
        }
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
    }

    @Test
    void resultButtonsStayOffForAnUncomputedRunOrNoSelection() throws Exception {
        // the selected element has no result in a run that has not computed; the computed run turns them on
        final Project project = Hms.hmsEngine().project();
        assertTrue(project.getRunManager().createRun("Run 2", "", "Basin", "Met", "Day"));
        final RunProject other = project.getRunManager().getRun("Run 2");
        select("Sub-1");
        MainWindowDriver.edt(() -> new ComputeButtonUpdater(frame, other).run());
        MainWindowDriver.edt(() -> assertFalse(frame.getResultsButton().isEnabled()));
        MainWindowDriver.edt(() -> new ComputeButtonUpdater(frame, run).run());
        MainWindowDriver.edt(() -> assertTrue(frame.getResultsButton().isEnabled()));
        // nothing selected in the basin: the compute buttons stay off
        select();
        MainWindowDriver.edt(() -> new ComputeButtonUpdater(frame, run).run());
        MainWindowDriver.edt(() -> assertFalse(frame.runAllButton.isEnabled()));
        assertTrue(project.getRunManager().deleteRun("Run 2"));
    }

    @Test
    void globalSummaryListsEveryElementOfTheRun() throws Exception {
        select();
        JTable table = openGlobalSummary();
        final List<String> names = new ArrayList<>();
        final List<Double> peaks = new ArrayList<>();
        MainWindowDriver.edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                names.add(table.getValueAt(row, 0).toString());
                peaks.add(Double.parseDouble(table.getValueAt(row, 2).toString().replace(",", "")));
            }
        });
        assertEquals(List.of("Out", "Sub-1", "Sub-2"), names.stream().sorted().toList());
        assertEquals(300.0, peaks.get(names.indexOf("Out")), 1.0);
        assertEquals(100.0, peaks.get(names.indexOf("Sub-2")), 1.0);
        final Window summary = SwingUtilities.getWindowAncestor(table);
        MainWindowDriver.edt(() -> summary.dispatchEvent(new java.awt.event.WindowEvent(summary, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        MainWindowDriver.waitUntil(() -> !summary.isShowing());

        // closed, it opens anew; with an element selected it shows that element until All is chosen
        select("Sub-1");
        final JTable selected = openGlobalSummary();
        MainWindowDriver.edt(() -> assertEquals(List.of("Sub-1"), rows(selected)));
        final javax.swing.JComboBox<?> show = MainWindowDriver.find(SwingUtilities.getAncestorOfClass(
                hms.gui.results.ElementSummaryPanel.class, selected), javax.swing.JComboBox.class).get(0);
        MainWindowDriver.edt(() -> show.setSelectedItem(Messages.getText("GlobalSum_Selection_Show_All")));
        MainWindowDriver.waitUntil(() -> rows(selected).size() == 3);
    }

    @Test
    void theResultsMenuWritesTheRunsStandardAndStatisticsReports() throws Exception {
        // the standard report holds the global results summary: the junction's peak flow
        assertTrue(report("StandardReportDialog").contains("<td>OUT</td><td>FLOW</td><td>M3/S</td><td>7</td><td>0.000</td><td>300.000</td>"));
        // the statistics report: every result of every element
        final String statistics = report("StatisticsReportDialog");
        assertTrue(statistics.contains("<td>SUB-2</td><td>FLOW</td><td>M3/S</td><td>7</td><td>0.000</td><td>100.000</td>"), statistics);
        assertTrue(statistics.contains("<td>SUB-1</td><td>PRECIP-INC</td>"), statistics);
    }

    /** Opens the report dialog from the Results menu for the run, writes its report and returns the file's text. */
    private static String report(String key) throws Exception {
        final Path file = Files.createTempDirectory("hms-report").resolve("report.html");
        MainWindowDriver.click("MainFrame_Menu_Results", key + "_Title");
        final javax.swing.JDialog dialog = MainWindowDriver.dialog(Messages.getText(key + "_Title"));
        MainWindowDriver.edt(() -> MainWindowDriver.find(MainWindowDriver.find(dialog, hms.gui.report.OutputPathPanel.class).get(0),
                javax.swing.JTextField.class).get(0).setText(file.toString()));
        MainWindowDriver.press(dialog, Messages.getText(key + "_Generate"));
        final Window saved = MainWindowDriver.window("File Saved");
        MainWindowDriver.edt(saved::dispose);
        return MainWindowDriver.read(file);
    }

    private static List<String> rows(JTable table) {
        final List<String> names = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            names.add(table.getValueAt(row, 0).toString());
        }
        return names;
    }

    /** Opens the run's global summary from the Results menu; its rows are filled by tasks of their own. */
    private static JTable openGlobalSummary() throws Exception {
        MainWindowDriver.click("MainFrame_Menu_Results", "MainFrame_Menu_GlobalSummary");
        final JTable[] table = new JTable[1];
        MainWindowDriver.waitUntil(() -> {
            for (Window w : showing()) {
                for (JTable t : MainWindowDriver.find(w, JTable.class)) {
                    if (t instanceof hms.gui.results.GlobalSumTable && t.isShowing()) {
                        table[0] = t;
                    }
                }
            }
            return table[0] != null;
        });
        Thread.sleep(1000);
        return table[0];
    }
}
