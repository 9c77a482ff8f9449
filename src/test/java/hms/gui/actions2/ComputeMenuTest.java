/*
 * Builds one small project once in open, which the tests then compute and examine in a fixed
 * @Order sequence: a DSS precipitation gage, a basin where Sub-1 drains to junction Out, a met
 * model that reads the gage for Sub-1, a six-hour hourly control and Run 1. The tests share that
 * project, the run and the basin proxy, and later ones rely on earlier ones: order 4 adds the
 * trial, uncertainty, depth-area and forecast computes, and order 5 gives Sub-1 an initial and
 * constant loss that order 6 still computes with. The choose and select helpers set the current
 * compute and the explorer selection, and waitUntil then polls the menus, buttons and dialogs that
 * follow them.
 */
package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.UniformDistributionData;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.PdfSamplingMethod;
import hms.model.montecarlo.SamplingMethodType;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunProject;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The main window's compute items: subbasin Sub-1 (36 km2, no loss, no transform) drains to junction
 * Out under 20 mm of rain in an hour, 200 m3/s. The Run button follows the current compute; the
 * Compute menu is laid out for it; its Compute Selected item computes the run to the one selected
 * junction; the method menus follow the element types of the basin.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComputeMenuTest {

    /**
     * Static because the ordered tests share one project; open sets these three and the tests only
     * read or edit what they refer to.
     */
    private static Project project;
    private static BasinModel3 basinProxy;
    private static RunProject run;

    @BeforeAll
    static void open() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        final Path dir = Files.createTempDirectory("hms-compute").resolve("Compute");
        project = Hms.hmsEngine().createProject("Compute", dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        // DSS pathname with location G1, incremental precipitation, hourly data and version GAGE;
        // the gage below points at this same path.
        rain.fullName = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        // Six hourly values; with PER-CUM each value is the total for the hour ending at its time,
        // so starting at 01:00 the 20 mm falls between 01:00 and 02:00.
        rain.values = new double[] {0, 20, 0, 0, 0, 0};
        rain.numberValues = 6;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // 0 from write means the record was stored.
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(rain.fullName);
        basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final BasinElement2 out = basin.createElement("Out", ElementType.JUNCTION);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36.0");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(out, false);
        // Loaded after the edits and then released twice: once for the acquireModel call and once
        // for the hold createNewBasin returned, as ComputeListTest releases it once; select and
        // the uncertainty test then acquire and release in pairs.
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
        final Control day = project.createNewControl("Day", "", true);
        // 00:00 to 06:00 at 60 minutes covers every hour of the rain record.
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        // Saved before the run is looked up, so the computes below start from the files on disk.
        assertEquals(0, project.saveAll());
        run = project.getRunManager().getRun("Run 1");
        // the basin model chosen in the explorer's tree opens in the desktop
        final JTree tree = frame.getExplorer().getProjectTree();
        // Expands each row while searching, since the Basin node may sit under a collapsed folder;
        // expanding adds rows, and getRowCount is read again on each pass.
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
        // Selecting the node opens the basin on the desktop; this waits until it is the
        // DataStore's basin, which select and the method menus rely on.
        waitUntil(() -> DataStore.getBasinRecord() == basinProxy);
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    private static void choose(String label) throws Exception {
        // The label is awaited first because the combo's model is filled asynchronously; the cast
        // assumes a DefaultComboBoxModel.
        waitUntil(() -> ((javax.swing.DefaultComboBoxModel<String>) frame.getComputeCombo().getModel()).getIndexOf(label) >= 0);
        edt(() -> frame.getComputeCombo().setSelectedItem(label));
    }

    /**
     * Each element is looked up under its own acquire and release; with no names the selection is
     * cleared, as the method-menu check needs.
     */
    private static void select(String... names) {
        final List<BasinElement2> elements = new ArrayList<>();
        for (String name : names) {
            elements.add(basinProxy.acquireModel().getElement(name));
            basinProxy.release();
        }
        DataStore.setSelectedItems(elements, hms.gui.explorer.ExplorerPanel.class);
    }

    /** The texts of the Compute menu's items, a submenu's own text included. */
    private static List<String> computeMenu() {
        final List<String> texts = new ArrayList<>();
        // A submenu is a JMenuItem too, so its text is kept while separators and other components
        // are skipped.
        for (Component c : frame.computeMenu.getMenuComponents()) {
            if (c instanceof JMenuItem) {
                texts.add(((JMenuItem) c).getText());
            }
        }
        return texts;
    }

    private static List<String> texts(String... keys) {
        return Arrays.stream(keys).map(Messages::getText).toList();
    }

    @Test
    @Order(1)
    void theRunButtonFollowsTheCurrentCompute() throws Exception {
        waitUntil(() -> frame.getComputeCombo().isEnabled());
        // Starting from no compute, the Run button must show its default icon and the no-compute
        // tooltip.
        choose(Messages.getMessage("MainFrame_CurrentCompute_None"));
        waitUntil(() -> !frame.getRunToolButton().isEnabled());
        edt(() -> {
            assertSame(IconStore.getIcon("TOOLBAR_Run_Default"), frame.getRunToolButton().getIcon());
            assertEquals(Messages.getText("MainFrame_ComputeNone_TT"), frame.getRunToolButton().getToolTipText());
        });
        choose(MainToolbar.runLabel("Run 1"));
        waitUntil(() -> frame.getRunToolButton().isEnabled());
        // The DataStore's compute spec must be the same run object that open looked up.
        assertSame(run, DataStore.getComputeSpec());
        edt(() -> assertTrue(frame.getRunToolButton().getToolTipText().contains("Run 1"), frame.getRunToolButton().getToolTipText()));
        // the Compute menu's item names it too, and Compute None again once none is current
        edt(() -> assertTrue(frame.computeNoneItem.getText().contains("Run 1"), frame.computeNoneItem.getText()));
        choose(Messages.getMessage("MainFrame_CurrentCompute_None"));
        waitUntil(() -> !frame.getRunToolButton().isEnabled());
        edt(() -> assertEquals(Messages.getText("CO_ComputeNone_L"), frame.computeNoneItem.getText()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    @Order(2)
    void computeSelectedComputesTheRunToTheSelectedJunction() throws Exception {
        choose(MainToolbar.runLabel("Run 1"));
        final JMenuItem computeSelected = item("MainFrame_Menu_Compute", "MainFrame_Menu_ComputeSelected");
        final JMenuItem recompute = item("MainFrame_Menu_Compute", "MainFrame_Menu_Recompute");
        // Recompute stays disabled because Run 1 has not been computed yet in this sequence.
        waitUntil(() -> computeMenu().containsAll(texts("MainFrame_Menu_ComputeSelected", "MainFrame_Menu_Recompute",
                "RM_Run_Graph_L", "RM_Run_SumTable_L", "RM_Run_TStable_L")) && !recompute.isEnabled());
        // the run computes to one selected junction, not to a subbasin or to two elements
        select("Sub-1");
        waitUntil(() -> !computeSelected.isEnabled());
        select("Out", "Sub-1");
        waitUntil(() -> !computeSelected.isEnabled());
        select("Out");
        waitUntil(computeSelected::isEnabled);
        click("MainFrame_Menu_Compute", "MainFrame_Menu_ComputeSelected");
        // A one-element array, because the lambda can only assign to an element, not to a local
        // variable.
        final Window[] progress = new Window[1];
        waitUntil(() -> (progress[0] = Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof hms.gui.RunDialog && w.isShowing()).findFirst().orElse(null)) != null);
        waitUntil(() -> run.getLastComputeTime().isDefined());
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = "//OUT/FLOW/01JAN2020/1HOUR/RUN:RUN 1/";
        // Polls until the run's DSS file holds Out's computed flow; read returns 0 once the record
        // can be read.
        waitUntil(() -> new HecTimeSeries(run.getDssFileName()).read(flows, false) == 0);
        // 20 mm over 36 km2 in one hour with no loss or transform: 0.020 m × 36,000,000 m2 =
        // 720,000 m3, and 720,000 / 3600 s = 200 m3/s, within 1.
        assertEquals(200.0, Arrays.stream(flows.values).max().getAsDouble(), 1.0);
        // computed once, the run can be computed again; its progress dialog showed the end and closed (Auto Close Progress)
        waitUntil(recompute::isEnabled);
        waitUntil(() -> !progress[0].isDisplayable());

        // the method menus follow the element types: of the selection, else of the basin (a subbasin, no reach)
        assertFalse(frame.canopyMenu.isEnabled());
        select();
        waitUntil(() -> frame.canopyMenu.isEnabled() && !frame.routingMenu.isEnabled());
        assertTrue(item("MainFrame_Menu_File", "FI_Save_L").isEnabled());
        assertTrue(item("MainFrame_Menu_Compute", "CO_MultipleCompute_L").isEnabled());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    @Order(4)
    void theComputeMenuIsLaidOutForTheCurrentCompute() throws Exception {
        // These computes stay in the project for the later tests; the Uncertainty 1 added here is
        // a different analysis from the Loss Rate one computed in order 5.
        project.getOptimizationManager().getOrCreate("Trial 1");
        project.getMonteCarloManager().getOrCreateComponent("Uncertainty 1");
        project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
        project.getForecastManager().addAlternative(project.getForecastManager().createAlternative("Forecast 1", new HashMap<>()));

        choose(MainToolbar.trialLabel("Trial 1"));
        // The trial layout shows the trial's result items, drops Compute Selected and enables only
        // the trial's Add Parameter item.
        waitUntil(() -> computeMenu().containsAll(texts("RM_Opt_SumTable_L", "RM_Opt_TStable_L", "RM_Opt_OptimizedParamsSummary_L"))
                && !computeMenu().contains(Messages.getText("MainFrame_Menu_ComputeSelected"))
                && item("MainFrame_Menu_Compute", "CO_TrialAddParameter_L").isEnabled()
                && !item("MainFrame_Menu_Compute", "CO_UncertaintyAddParameter_L").isEnabled());

        choose(MainToolbar.uncertaintyLabel("Uncertainty 1"));
        waitUntil(() -> item("MainFrame_Menu_Compute", "CO_UncertaintyAddParameter_L").isEnabled()
                && !item("MainFrame_Menu_Compute", "CO_TrialAddParameter_L").isEnabled());

        choose(MainToolbar.depthAreaLabel("Depth Area 1"));
        waitUntil(() -> computeMenu().containsAll(texts("MainFrame_Menu_Recompute", "RM_Daa_SelectPoint_L",
                "RM_Daa_Graph_L", "RM_Daa_SumTable_L", "RM_Daa_TStable_L")));

        choose(MainToolbar.forecastLabel("Forecast 1", ""));
        waitUntil(() -> computeMenu().containsAll(texts("MainFrame_Menu_Recompute", "RM_For_Graph_L",
                "RM_For_SumTable_L", "RM_For_TStable_L")) && !computeMenu().contains(Messages.getText("RM_Daa_Graph_L")));
        assertFalse(computeMenu().contains(Messages.getText("RM_Run_Graph_L")));
        // the new alternative's node in the explorer's Compute tab opens its editor (its time is not set yet)
        final JTree computes = frame.getExplorer().getTree(1);
        waitUntil(() -> path(computes, "Forecast 1") != null);
        edt(() -> computes.setSelectionPath(path(computes, "Forecast 1")));
        // The alternative's editor panel is looked for inside the explorer.
        waitUntil(() -> !find(frame.getExplorer(), hms.gui.basin.ForecastAltPanel.class).isEmpty());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** An uncertainty analysis of Sub-1's constant loss rate (two realizations) computed from the Run button: its progress dialog shows the end and closes. */
    @Test
    @Order(5)
    void theRunButtonComputesAnUncertaintyAnalysis() throws Exception {
        // Sub-1 gets an initial loss of 0 and a constant rate of 1 before the release, and keeps
        // that loss for the later tests.
        final Subbasin sub = (Subbasin) basinProxy.acquireModel().getElement("Sub-1");
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        ((InitialConstantState) sub.getLossRate()).setInitialLossByName("0");
        ((InitialConstantState) sub.getLossRate()).setConstantRateByName("1");
        basinProxy.release();
        final MonteCarloAnalysis mca = project.getMonteCarloManager().getOrCreateComponent("Loss Rate");
        mca.setBasinName("Basin");
        mca.setMetName("Met");
        mca.setStartTime(new HecTime("01Jan2020", "00:00"));
        mca.setEndTime(new HecTime("01Jan2020", "06:00"));
        mca.setInterval(60);
        // Two realizations, which the completed count checked below must reach.
        mca.setRealizations("2");
        final MonteCarloParameter parameter = mca.addParameter();
        parameter.setTargetName("Sub-1");
        // Picks the Sub-1 variable whose type name is Constant Loss Rate; get fails the test if
        // there is none.
        parameter.setVariable(mca.getVariables("Sub-1").stream().filter(v -> v.getTypeName().equals("Constant Loss Rate")).findFirst().get());
        parameter.setSamplingMethod(SamplingMethodType.PDF);
        final UniformDistributionData uniform = (UniformDistributionData)
                ((PdfSamplingMethod) parameter.getSampling()).createDistribution(DistributionType.UNIFORM);
        // Each realization draws the constant rate uniformly between 1 and 3.
        uniform.setLowerLimit("1");
        uniform.setUpperLimit("3");
        assertEquals(0, project.saveAll());

        choose(MainToolbar.uncertaintyLabel("Loss Rate"));
        waitUntil(() -> frame.getRunToolButton().isEnabled());
        edt(frame.getRunToolButton()::doClick);
        final Window[] progress = new Window[1];
        waitUntil(() -> (progress[0] = Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof hms.gui.MonteCarloDialog && w.isShowing()).findFirst().orElse(null)) != null);
        // The dialog is captured once shown, then the test waits both for the two realizations and
        // for the dialog to close.
        waitUntil(() -> mca.getCompletedCount() == 2 && !progress[0].isDisplayable());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A forecast alternative (forecast time 03:00), a frequency analysis of one ordinate, a depth-area analysis at Out
     * and an ensemble of Run 1 computed from the Run button: each computes, its progress dialog shows the end and closes.
     */
    @Test
    @Order(6)
    void theRunButtonComputesEachAnalysis() throws Exception {
        final hms.task.ForecastCreateTask create = new hms.task.ForecastCreateTask("Fcst");
        create.setName("Basin");
        create.setDescription("Met");
        // The forecast's look-back runs 00:00 to 03:00 and its forecast part 03:00 to 06:00, all
        // inside the gage record.
        create.setDuration(60);
        assertEquals(0, create.call());
        final hms.model.blend.Forecast forecast = project.getForecastManager().getForecast("Fcst");
        forecast.setLookbackStart(new HecTime("01Jan2020", "00:00"));
        forecast.setForecastStart(new HecTime("01Jan2020", "03:00"));
        forecast.setForecastEnd(new HecTime("01Jan2020", "06:00"));
        final hms.model.frequency.FrequencyAnalysis frequency = project.getFrequencyAnalysisManager().createAnalysis("Peaks");
        assertEquals(0, new hms.task.CreateFrequencyCurveTask("Peaks").execute());
        // The curve task made the analysis's first element, which is filled here as a 1 percent
        // AEP ordinate of Out's outflow.
        final hms.model.frequency.AnalysisPoint ordinate = frequency.getElements().get(0);
        ordinate.setOrdinateName("1 percent");
        ordinate.setAEP("1");
        ordinate.setBasinModelName("Basin");
        ordinate.setMetModelName("Met");
        ordinate.setElementName("Out");
        ordinate.setTimeSeriesType(hms.model.data.SeriesType.create(hms.model.data.SeriesKind.OUTFLOW));
        ordinate.setStartTime(new HecTime("01Jan2020", "00:00"));
        ordinate.setEndTime(new HecTime("01Jan2020", "06:00"));
        ordinate.setTimeInterval(60);
        final hms.model.analysis.DepthAreaAnalysis areas = project.getDepthAreaAnalysisManager().addAnalysis("Areas");
        areas.setBasin("Basin");
        areas.setMetModelName("Met");
        areas.setStartTime(new HecTime("01Jan2020", "00:00"));
        areas.setEndTime(new HecTime("01Jan2020", "06:00"));
        areas.setTimeInterval(60);
        areas.addAnalysisPoint("Out");
        final hms.task.AnalysisSetupTask ensemble = new hms.task.AnalysisSetupTask("Both");
        ensemble.setName(Messages.getText("EnsembleAnalysis_RunType"));
        ensemble.setSubbasins(List.of("Run 1"));
        ensemble.run();
        // The ensemble gets a point at Out before the save, so its compute has an element to
        // report.
        project.getEnsembleAnalysisManager().findEnsemble("Both").getOrCreatePoint("Out");
        assertEquals(0, project.saveAll());

        computeFromTheRunButton(MainToolbar.forecastLabel("Fcst", ""), hms.gui.ForecastDialog.class);
        computeFromTheRunButton(MainToolbar.frequencyLabel("Peaks"), hms.gui.AnalysisProgressDialog.class);
        assertTrue(frequency.getLastExecutionTime().isDefined());
        computeFromTheRunButton(MainToolbar.depthAreaLabel("Areas"), hms.gui.DepthAreaDialog.class);
        assertTrue(areas.hasLastExecution());
        // null waits for no dialog, only for the compute's queued work.
        computeFromTheRunButton(MainToolbar.ensembleLabel("Both"), null);
        assertTrue(project.getEnsembleAnalysisManager().findEnsemble("Both").hasLastExecution());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A frequency analysis that ends cleanly closes its progress dialog after the delay, the event thread free meanwhile. */
    @Test
    @Order(7)
    void aFinishedAnalysisWaitsToCloseWithoutHoldingTheEventThread() throws Exception {
        final hms.model.ProgramSettings settings = hms.model.data.ProjectDataRegistry.getSettings();
        // The setting is global, so its old value is restored in finally whatever the test does.
        final boolean autoClose = settings.isAutoCloseProgress();
        settings.setAutoCloseProgress(true);
        try {
            final hms.gui.AnalysisProgressDialog[] progress = new hms.gui.AnalysisProgressDialog[1];
            edt(() -> {
                progress[0] = new hms.gui.AnalysisProgressDialog(Hms.hmsFrame(),
                        project.getFrequencyAnalysisManager().createAnalysis("Wait"));
                progress[0].setBeepOnDone(false);
                // A 3000 ms close delay, longer than the 1 s bound checked below.
                progress[0].setCloseDelay(3000);
                progress[0].setVisible(true);
            });
            // Called from the test thread, as a compute's end would be.
            progress[0].onAnalysisFinished();
            // once this returns the finish has run and set up the delayed close
            edt(() -> { });
            // Times an empty event-thread call: if the finish had waited out its 3 s delay on the
            // event thread, this would take over 1 s.
            final long start = System.nanoTime();
            edt(() -> { });
            assertTrue(System.nanoTime() - start < 1_000_000_000L, "the event thread waited out the close delay");
            // Still open because the delay has not run out; the wait after it sees it close.
            assertTrue(progress[0].isDisplayable());
            waitUntil(() -> !progress[0].isDisplayable());
        } finally {
            settings.setAutoCloseProgress(autoClose);
        }
    }

    /** Chooses the compute, presses the Run button and waits for its progress dialog to show and close, and for the compute's end. */
    private static void computeFromTheRunButton(String label, Class<? extends Window> dialog) throws Exception {
        choose(label);
        waitUntil(() -> frame.getRunToolButton().isEnabled());
        // the progress dialog of a short compute may open and close between two looks: its opening is caught
        final Window[] progress = new Window[1];
        // Records the dialog from its WINDOW_OPENED event, so a dialog that has already closed
        // before the first poll is still seen.
        final java.awt.event.AWTEventListener opened = e -> {
            if (e.getID() == java.awt.event.WindowEvent.WINDOW_OPENED && dialog != null && dialog.isInstance(e.getSource())) {
                progress[0] = (Window) e.getSource();
            }
        };
        java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(opened, java.awt.AWTEvent.WINDOW_EVENT_MASK);
        try {
            edt(frame.getRunToolButton()::doClick);
            if (dialog != null) {
                waitUntil(() -> progress[0] != null && !progress[0].isDisplayable());
            }
        } finally {
            // Removed in finally so a failed wait leaves no listener behind for later tests.
            java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(opened);
        }
        // Waits up to two minutes for an empty task submitted serially to EventBus, so the work
        // the compute queued before it has run before the caller checks its results.
        hms.util.EventBus.submitSerial(() -> { }).get(2, java.util.concurrent.TimeUnit.MINUTES);
    }

    @Test
    @Order(3)
    void filePrintPrintsTheResultTableSelectedOnTheDesktop() throws Exception {
        // the run's summary table of junction Out, on the desktop
        Hms.hmsEngine().programSettings().setDisplayResultsOutsideDesktop(false);
        choose(MainToolbar.runLabel("Run 1"));
        waitUntil(() -> computeMenu().contains(Messages.getText("RM_Run_SumTable_L")));
        select("Out");
        click("MainFrame_Menu_Compute", "RM_Run_SumTable_L");
        final javax.swing.JDesktopPane desktop = frame.getDesktopManager().getDesktop();
        waitUntil(() -> Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof hms.gui.results.SummaryInternalFrame));
        edt(() -> {
            try {
                // setSelected can be vetoed, and a veto is turned into a test failure.
                Arrays.stream(desktop.getAllFrames()).filter(f -> f instanceof hms.gui.results.SummaryInternalFrame)
                        .findFirst().get().setSelected(true);
            } catch (java.beans.PropertyVetoException e) {
                throw new AssertionError(e);
            }
        });
        // no printer is served here: the table's print job reports that, where the map's would open the printer dialog
        waitUntil(() -> item("MainFrame_Menu_File", "MainFrame_Menu_Print").isEnabled());
        click("MainFrame_Menu_File", "MainFrame_Menu_Print");
        final javax.swing.JDialog popup = dialog(Messages.getText("ErrPr_Error"));
        final javax.swing.JOptionPane pane = find(popup, javax.swing.JOptionPane.class).get(0);
        // Only the message's fixed text before its first placeholder is compared, because the rest
        // is filled in when the error is shown.
        assertTrue(String.valueOf(pane.getMessage()).contains(Messages.getMessage(14550).split("\\{")[0].trim()), String.valueOf(pane.getMessage()));
        edt(popup::dispose);
        assertTrue(errors.isEmpty(), errors::toString);
    }
}
