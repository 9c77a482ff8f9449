package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorObserver;
import hms.Hms;
import hms.Messages;
import hms.gui.basin.DepthAreaPanel;
import hms.gui.basin.DepthPointsPanel;
import hms.gui.dsspath.ValueField;
import hms.gui.actions2.MainWindowDriver;
import hms.gui.actions2.ResultButtonsTest;
import hms.model.Project;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.Forecast;
import hms.model.data.DataStore;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.UniformDistributionData;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.DepthAreaMethodType;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.PdfSamplingMethod;
import hms.model.montecarlo.SamplingMethodType;
import hms.model.objective.ObjectiveStatistic;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeSpecification;
import hms.model.project.ElementType;
import hms.task.CreateFrequencyCurveTask;
import hms.task.ForecastCreateTask;
import hms.util.EventBus;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The results of the analyses, opened from the main window's explorer (its Results tab) after the
 * main window's compute button computed them.
 */
class AnalysisResultsTest {

    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-analysis-results");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /**
     * A 36 km2 subbasin (no loss, no transform) under a frequency storm of 54 mm in six hours, 30 mm
     * of it in the peak hour: a depth-area analysis created from the Compute menu and set in its
     * editor computes, and its table shows the outlet point's peak of 300 m3/s.
     */
    /** The point list of a depth-area analysis offers the elements of the basin chosen in its editor, before the editor is applied, and an element chosen there counts as an edit to save. */
    @Test
    void depthAreaPointsFollowTheBasinChosen() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Chosen", work.resolve("Chosen").toString(), "");
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        ((Subbasin) project.createNewBasin("Other", "", true).acquireModel().createElement("Sub-9", ElementType.SUBBASIN)).setArea("5");
        assertEquals(0, project.saveAll());
        MainWindowDriver.edt(() -> project.getDepthAreaAnalysisManager().addAnalysis("Area"));
        final JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        MainWindowDriver.waitUntil(() -> MainWindowDriver.path(computes, "Area") != null);
        MainWindowDriver.edt(() -> computes.setSelectionPath(MainWindowDriver.path(computes, "Area")));
        final Container explorer = MainWindowDriver.frame.getExplorer();
        MainWindowDriver.waitUntil(() -> !MainWindowDriver.find(explorer, DepthPointsPanel.class).isEmpty());
        final DepthAreaPanel editor = MainWindowDriver.find(explorer, DepthAreaPanel.class).get(0);
        final DepthPointsPanel points = MainWindowDriver.find(explorer, DepthPointsPanel.class).get(0);
        MainWindowDriver.edt(() -> {
            for (JComboBox<?> combo : MainWindowDriver.find(editor, JComboBox.class)) {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if ("Other".equals(combo.getItemAt(i))) {
                        combo.setSelectedIndex(i);
                    }
                }
            }
        });
        MainWindowDriver.waitUntil(() -> {
            final JTable table = MainWindowDriver.find(points, JTable.class).get(0);
            final Object combo = table.getColumnModel().getColumn(1).getCellEditor().getTableCellEditorComponent(table, null, false, 0, 1);
            return combo instanceof JComboBox && ((JComboBox<?>) combo).getItemCount() > 0 && "Sub-9".equals(((JComboBox<?>) combo).getItemAt(0));
        });
        // an element chosen in the list, not yet applied, is an edit to save
        MainWindowDriver.edt(() -> {
            assertFalse(points.needsSave(hms.NodeType.DEPTH_AREA_ANALYSIS));
            MainWindowDriver.find(points, JTable.class).get(0).setValueAt("Sub-9", 0, 1);
            assertTrue(points.needsSave(hms.NodeType.DEPTH_AREA_ANALYSIS));
        });
        Hms.hmsEngine().closeProject();
    }

    /** The depth-area editor window closed after its description is edited asks whether to apply the edit, and Yes applies it. */
    @Test
    void depthAreaEditorAsksToApplyItsEditsWhenClosed() throws Exception {
        Hms.hmsEngine().createProject("Asked", work.resolve("Asked").toString(), "");
        final DepthAreaAnalysis analysis = Hms.hmsEngine().project().getDepthAreaAnalysisManager().addAnalysis("Asked Area");
        MainWindowDriver.edt(() -> Hms.hmsDialogManager().showDepthAreaEditor(analysis, null));
        final Window editor = MainWindowDriver.window(Messages.getText("DepthAreaEditor_Title"));
        MainWindowDriver.edt(() -> MainWindowDriver.find(editor, ValueField.class).get(0).setText("Typed"));
        javax.swing.SwingUtilities.invokeLater(() -> editor.dispatchEvent(new java.awt.event.WindowEvent(editor, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        MainWindowDriver.press(MainWindowDriver.dialog("Asked Area"), javax.swing.UIManager.getString("OptionPane.yesButtonText"));
        MainWindowDriver.waitUntil(() -> !editor.isShowing());
        assertEquals("Typed", analysis.getDescription());
        Hms.hmsEngine().closeProject();
    }

    @Test
    void depthAreaSummaryShowsTheComputedPeak() throws Exception {
        final Path dir = work.resolve("Areas");
        final Project project = Hms.hmsEngine().createProject("Areas", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("36.0");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(reach, false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        storm(project, dir);
        assertEquals(0, project.saveAll());

        // Compute > Create: a new analysis; its node in the explorer's Compute tab opens its editor (its time unset)
        MainWindowDriver.click("MainFrame_Menu_Compute", "CO_CreateAnalysis_L");
        final JDialog create = MainWindowDriver.dialog(Messages.getText("ComputeMgr_Create_DEPTH_AREA"));
        MainWindowDriver.edt(() -> MainWindowDriver.find(create, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
        MainWindowDriver.waitUntil(() -> project.getDepthAreaAnalysisManager().listAnalyses().size() == 1);
        final DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().listAnalyses().get(0);
        final JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        MainWindowDriver.waitUntil(() -> MainWindowDriver.path(computes, analysis.getName()) != null);
        for (int i = 0; i < 5; i++) {
            MainWindowDriver.edt(() -> { }); // the explorer's refreshes after the new analysis
        }
        MainWindowDriver.edt(() -> computes.setSelectionPath(MainWindowDriver.path(computes, analysis.getName())));
        final Container explorer = MainWindowDriver.frame.getExplorer();
        MainWindowDriver.waitUntil(() -> !MainWindowDriver.find(explorer, DepthPointsPanel.class).isEmpty());
        // its basin, met model, time window and interval, and its point at Reach-1, then applied as another node is chosen
        final DepthAreaPanel editor = MainWindowDriver.find(explorer, DepthAreaPanel.class).get(0);
        final DepthPointsPanel points = MainWindowDriver.find(explorer, DepthPointsPanel.class).get(0);
        MainWindowDriver.edt(() -> {
            for (JComboBox<?> combo : MainWindowDriver.find(editor, JComboBox.class)) {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (List.of("Basin", "Storm", Messages.getString("DepthArea_1hr")).contains(combo.getItemAt(i))) {
                        combo.setSelectedIndex(i);
                    }
                }
            }
            final List<ValueField> fields = MainWindowDriver.find(editor, ValueField.class);
            fields.get(2).setText("01Jan2020");
            fields.get(3).setText("00:00");
            fields.get(4).setText("01Jan2020");
            fields.get(5).setText("12:00");
            MainWindowDriver.find(points, JTable.class).get(0).setValueAt("Reach-1", 0, 1);
        });
        MainWindowDriver.edt(() -> computes.setSelectionRow(0));
        MainWindowDriver.waitUntil(() -> analysis.getAnalysisPoints().size() == 1 && analysis.getTimeWindow().getEndTime().isDefined());
        assertEquals("Storm", analysis.getMetModelName());

        // the compute reports no error
        final List<String> reported = new ArrayList<>();
        final ErrorObserver observer = new ErrorObserver(ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                reported.add(message);
            }
        };
        MainWindowDriver.edt(() -> MainWindowDriver.find(MainWindowDriver.frame.getContentPane(), javax.swing.AbstractButton.class).stream()
                .filter(b -> b.getAction() != null && b.getAction().getClass().getSimpleName().equals("RunComputeAction"))
                .findFirst().get().doClick());
        MainWindowDriver.waitUntil(() -> analysis.hasLastExecution() && MainWindowDriver.frame.getCursor().getType() == Cursor.DEFAULT_CURSOR);
        observer.releaseReferences();
        assertTrue(reported.isEmpty(), reported::toString);
        // its editor shown again and left: its point applied unchanged, its results stay current
        Thread.sleep(1100);
        MainWindowDriver.edt(() -> computes.setSelectionPath(MainWindowDriver.path(computes, analysis.getName())));
        MainWindowDriver.waitUntil(() -> !MainWindowDriver.find(explorer, DepthPointsPanel.class).isEmpty());
        MainWindowDriver.edt(() -> computes.setSelectionRow(0));
        assertTrue(analysis.isUpToDate());
        // its results file is in the project's results folder
        final String stored = hms.cache.ResultStore.getDirectory(analysis.getName(), false);
        MainWindowDriver.waitUntil(() -> Files.exists(dir.resolve("results").resolve(stored).resolve(stored + ".results")));

        final List<Window> before = showing();
        // what the explorer's Results tab opens for the analysis' peak-flow summary node
        MainWindowDriver.edt(() -> Hms.hmsDialogManager().showPeakFlowSummary(analysis.getName()));
        final JTable table = table(before);
        final List<String> cells = new ArrayList<>();
        MainWindowDriver.edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int col = 0; col < table.getColumnCount(); col++) {
                    cells.add(String.valueOf(table.getValueAt(row, col)));
                }
            }
        });
        assertTrue(cells.contains("Reach-1"), cells.toString());
        assertTrue(cells.stream().anyMatch(c -> c.replace(",", "").matches("300(\\.0+)?")), cells.toString());
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /**
     * Results > Statistics Report of the current depth-area analysis (the frequency storm's 30 peak mm on
     * Sub-1's 36 km2 reach Reach-1 at 300 m3/s): its report dialog finds the analysis and writes its results.
     */
    @Test
    void statisticsReportOfADepthAreaAnalysisHoldsItsResults() throws Exception {
        final Path dir = work.resolve("Reported");
        final Project project = Hms.hmsEngine().createProject("Reported", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36.0");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(basin.createElement("Out", ElementType.JUNCTION), false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        storm(project, dir);
        final DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
        analysis.setBasin("Basin");
        analysis.setMetModelName("Storm");
        analysis.setStartTime(new HecTime("01Jan2020", "00:00"));
        analysis.setEndTime(new HecTime("01Jan2020", "12:00"));
        analysis.setTimeInterval(60);
        analysis.addAnalysisPoint("Out");
        assertEquals(0, project.saveAll());
        MainWindowDriver.edt(() -> { });
        DataStore.setComputeSpec(analysis, AnalysisResultsTest.class);
        final AbstractButton compute = button(b -> b.getAction() != null && b.getAction().getClass().getSimpleName().equals("RunComputeAction"));
        MainWindowDriver.waitUntil(() -> DataStore.getComputeSpec() == analysis && compute.isEnabled());
        MainWindowDriver.edt(compute::doClick);
        MainWindowDriver.waitUntil(() -> analysis.hasLastExecution());
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);

        final Path file = dir.resolve("report.html");
        MainWindowDriver.click("MainFrame_Menu_Results", "StatisticsReportDialog_Title");
        final JDialog dialog = MainWindowDriver.dialog(Messages.getText("StatisticsReportDialog_Title"));
        MainWindowDriver.edt(() -> MainWindowDriver.find(MainWindowDriver.find(dialog, hms.gui.report.OutputPathPanel.class).get(0),
                javax.swing.JTextField.class).get(0).setText(file.toString()));
        MainWindowDriver.press(dialog, Messages.getText("StatisticsReportDialog_Generate"));
        final Window saved = MainWindowDriver.window("File Saved");
        MainWindowDriver.edt(saved::dispose);
        final String report = MainWindowDriver.read(file);
        assertTrue(report.matches("(?s).*<td>OUT</td><td>FLOW</td><td>M3/S</td><td>\\d+</td><td>0.000</td><td>300.000</td>.*"), report);
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /**
     * Results > Statistics Report with a frequency analysis current: the report windows report a compute of one basin
     * (a frequency analysis has none, its ordinates name theirs), so the dialog opens offering the depth-area analysis
     * and not the frequency analysis.
     */
    @Test
    void reportDialogDoesNotOfferAFrequencyAnalysis() throws Exception {
        final Project project = Hms.hmsEngine().createProject("FrequencyReport", work.resolve("FrequencyReport").toString(), "");
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1").setBasin("Basin");
        final FrequencyAnalysis frequency = project.getFrequencyAnalysisManager().createAnalysis("Frequency 1");
        assertEquals(0, project.saveAll());
        MainWindowDriver.edt(() -> { });
        DataStore.setComputeSpec(frequency, AnalysisResultsTest.class);
        MainWindowDriver.click("MainFrame_Menu_Results", "StatisticsReportDialog_Title");
        final JDialog dialog = MainWindowDriver.dialog(Messages.getText("StatisticsReportDialog_Title"));
        final List<Object> offered = new ArrayList<>();
        MainWindowDriver.edt(() -> {
            final JComboBox<?> combo = MainWindowDriver.find(dialog, JComboBox.class).get(0);
            for (int i = 0; i < combo.getItemCount(); i++) {
                offered.add(combo.getItemAt(i));
            }
        });
        assertEquals(List.of(Messages.getText("SimulationCombo_None"), "DAA: Depth Area 1"), offered);
        MainWindowDriver.press(dialog, Messages.getText("StatisticsReportDialog_Cancel"));
        MainWindowDriver.waitUntil(() -> !dialog.isShowing());
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /**
     * A depth-area point's graph opened from the Results tab stays open, with no fault, while its analysis computes
     * again, and closes when the analysis is deleted in the Compute menu's manager.
     */
    @Test
    void depthAreaGraphStaysOpenWhileItsAnalysisComputesAgainAndClosesWithIt() throws Exception {
        final Project project = stormOnSubbasin("Again");
        final DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
        analysis.setBasin("Basin");
        analysis.setMetModelName("Storm");
        analysis.setStartTime(new HecTime("01Jan2020", "00:00"));
        analysis.setEndTime(new HecTime("01Jan2020", "12:00"));
        analysis.setTimeInterval(60);
        analysis.addAnalysisPoint("Sub-1");
        assertEquals(0, project.saveAll());
        computeChosen("Depth Area 1", analysis);
        final JTree results = MainWindowDriver.frame.getExplorer().getTree(2);
        final String[] path = {"Depth Area 1", "Sub-1", "Sub-1"};
        chosenInTurn(results, path);
        ResultButtonsTest.opened(() -> results.setSelectionPath(child(results, path, "PE3_DaaElementGraph")),
            () -> ResultButtonsTest.graphPeak() == 300.0);
        final Window graph = showing().stream().filter(w -> w instanceof hms.gui.DialogClient).findFirst().get();
        Thread.sleep(1100); // a later execution time
        computeChosen("Depth Area 1", analysis);
        MainWindowDriver.edt(() -> { });
        assertTrue(graph.isShowing());
        MainWindowDriver.click("MainFrame_Menu_Compute", "CO_AnalysisManager_L");
        final JDialog manager = MainWindowDriver.dialog(Messages.getText("ComputeMgr_Title_DEPTH_AREA"));
        MainWindowDriver.edt(() -> MainWindowDriver.find(manager, javax.swing.JList.class).get(0).setSelectedIndex(0));
        MainWindowDriver.press(manager, Messages.getText("ComputeMgr_Delete"));
        final JDialog confirm = MainWindowDriver.dialog(Messages.getText("ComputeMgr_Delete"));
        MainWindowDriver.edt(() -> MainWindowDriver.find(confirm, JOptionPane.class).get(0).setValue(JOptionPane.YES_OPTION));
        MainWindowDriver.waitUntil(() -> project.getDepthAreaAnalysisManager().listAnalyses().isEmpty() && !graph.isShowing());
        MainWindowDriver.edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /**
     * Gage G1's storm (0, 5, 20, 10 mm in the hours from 01:00) on Sub-1 (36 km2 losing 2 mm/h, 1
     * mm/h = 10 m3/s) drains to junction Out, where Q1 was observed: 180 m3/s at its peak in a
     * forecast alternative, a frequency analysis' 10 percent ordinate and a trial of the loss rate
     * (it finds 2 mm/h); the depth-area analysis at Out under the frequency storm of the test above
     * loses 2 of its 30 peak mm, 280 m3/s. Each analysis is computed from the main window; Out's
     * graph, summary and time-series table open from the analysis' nodes in the Results tab and, Out
     * selected in the basin, from the toolbar (a frequency analysis offers no toolbar results for
     * a selected element).
     */
    @Test
    @SuppressWarnings("unchecked")
    void eachAnalysisOpensTheGraphSummaryAndTimeSeriesTableOfAnElement() throws Exception {
        final Path dir = work.resolve("Analyses");
        final Project project = Hms.hmsEngine().createProject("Analyses", dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        gage(dss, "G1", GageType.PRECIP_GAGE, "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/", 0, 0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0);
        gage(dss, "Q1", GageType.FLOW_GAGE, "//Q1/FLOW/01JAN2020/1HOUR/OBS/", 0, 0, 30, 180, 80, 0, 0, 0, 0, 0, 0, 0, 0);
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final hms.model.basin.BasinElement2 out = basin.createElement("Out", ElementType.JUNCTION);
        out.setObservedFlowGage("Q1");
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36.0");
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        ((InitialConstantState) sub.getLossRate()).setInitialLossByName("0");
        ((InitialConstantState) sub.getLossRate()).setConstantRateByName("2");
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(out, false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        final MetProxy metProxy = gageMet(project, dir);
        metProxy.release();
        metProxy.release();
        storm(project, dir);
        final HecTime start = new HecTime("01Jan2020", "00:00");
        final HecTime end = new HecTime("01Jan2020", "12:00");

        final ForecastCreateTask create = new ForecastCreateTask("Forecast 1");
        create.setName("Basin");
        create.setDescription("Met");
        create.setDuration(60);
        assertEquals(0, create.call());
        final Forecast forecast = project.getForecastManager().getForecast("Forecast 1");
        forecast.setLookbackStart(new HecTime("31Dec2019", "23:00"));
        forecast.setForecastStart(new HecTime("01Jan2020", "01:00"));
        forecast.setForecastEnd(end);
        final DepthAreaAnalysis depthArea = project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
        depthArea.setBasin("Basin");
        depthArea.setMetModelName("Storm");
        depthArea.setStartTime(start);
        depthArea.setEndTime(end);
        depthArea.setTimeInterval(60);
        depthArea.addAnalysisPoint("Out");
        final FrequencyAnalysis frequency = frequencyOf(project, "Frequency 1", "Met", "Out");
        final TrialProject trial = project.getOptimizationManager().getOrCreate("Trial 1");
        trial.setSearchType(SearchType.UNIVARIATE);
        trial.setBasinName("Basin");
        trial.setMetName("Met");
        trial.setStartTime(start);
        trial.setEndTime(end);
        trial.setInterval(60);
        trial.setLocationName("Out");
        trial.setTimeSeriesType(ObjectiveType.FLOW_ERROR);
        trial.setStatistic(ObjectiveStatistic.SUM_SQUARED_RESIDUALS);
        final OptimizationVariable rate = trial.addVariable();
        rate.setTargetName("Sub-1", true);
        assertEquals(0, rate.assignTarget("Constant Loss Rate", false));
        assertEquals(0, rate.setInitialValueText("5.00"));
        assertEquals(0, rate.setMinConstraintText("0.5"));
        assertEquals(0, rate.setMaxConstraintText("15"));
        assertEquals(0, project.saveAll());

        // the basin chosen in the explorer's tree opens in the desktop
        final JTree components = MainWindowDriver.frame.getExplorer().getProjectTree();
        MainWindowDriver.waitUntil(() -> MainWindowDriver.path(components, "Basin") != null);
        MainWindowDriver.edt(() -> components.setSelectionPath(MainWindowDriver.path(components, "Basin")));
        MainWindowDriver.waitUntil(() -> DataStore.getBasinRecord() == basinProxy);
        final JTree results = MainWindowDriver.frame.getExplorer().getTree(2);
        // each analysis, its entry in the toolbar's compute list, the path to Out in the Results
        // tab, the names of Out's graph, summary and time-series nodes but their last word, and the
        // row of Out's table at its peak: the inflow from Sub-1, the outflow and the observed flow
        final Object[][] analyses = {
            {forecast, "Forecast 1", new String[] {"Forecast 1", "Out"}, "PE3_ForElement", List.of(180.0, 180.0, 180.0)},
            {depthArea, "Depth Area 1", new String[] {"Depth Area 1", "Out", "Out"}, "PE3_DaaElement", List.of(280.0, 280.0, 80.0)},
            {frequency, "Frequency 1", new String[] {"Frequency 1", "Out", "Ten:10", "Out"}, "PE3_FreqOrdElem", List.of(180.0, 180.0, 180.0)},
            {trial, "Trial 1", new String[] {"Trial 1", "Out"}, "PE3_OptElement", List.of(180.0, 180.0, 180.0)}};
        for (Object[] a : analyses) {
            final ComputeSpecification spec = (ComputeSpecification) a[0];
            final String[] path = (String[]) a[2];
            final String node = (String) a[3];
            final List<Double> row = (List<Double>) a[4];
            final double peak = row.get(1);
            final BooleanSupplier graph = () -> ResultButtonsTest.graphPeak() == peak;
            final BooleanSupplier summary = () -> ResultButtonsTest.labelAfter("JctSum_PeakOutflow_L").startsWith(peak + " ");
            final BooleanSupplier table = () -> showing().stream().anyMatch(w -> ResultButtonsTest.tableRow(w, row));
            computeChosen((String) a[1], spec);
            // from the Results tab: the nodes down to Out chosen in turn, then its graph, summary and table
            chosenInTurn(results, path);
            ResultButtonsTest.opened(() -> results.setSelectionPath(child(results, path, node + "Graph")), graph);
            ResultButtonsTest.opened(() -> results.setSelectionPath(child(results, path, node + "Summary")), summary);
            ResultButtonsTest.opened(() -> results.setSelectionPath(child(results, path, node + "TimeSeries")), table);
            // from the toolbar, for Out selected in the basin (a depth-area analysis' point chosen in the Compute menu)
            if (spec != frequency) {
                if (spec == depthArea) {
                    MainWindowDriver.edt(() -> computeMenu().doClick());
                }
                DataStore.setSelectedItems(List.of(basinProxy.acquireModel().getElement("Out")), hms.gui.explorer.ExplorerPanel.class);
                basinProxy.release();
                ResultButtonsTest.opened(tool("MainFrame_Graph_TT")::doClick, graph);
                ResultButtonsTest.opened(tool("MainFrame_Summary_TT")::doClick, summary);
                ResultButtonsTest.opened(tool("MainFrame_TimeSeries_TT")::doClick, table);
                DataStore.setSelectedItems(List.of(), hms.gui.explorer.ExplorerPanel.class);
            }
        }
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /**
     * Sub-1 (10 km2) drains to the outlet Out, where Q1 observed 0, 0, 40, 60, 30 m3/s in the hours
     * from 00:00 (130 m3/s.h): a forecast split at 02:00 (40 m3/s) computed from the toolbar shows in
     * Out's summary the observed volume of the record, 130 x 3.6 / 10 = 46.8 mm.
     */
    @Test
    void forecastSummaryShowsTheObservedVolumeOfTheRecord() throws Exception {
        final Path dir = work.resolve("Observed");
        final Project project = Hms.hmsEngine().createProject("Observed", dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        gage(dss, "G1", GageType.PRECIP_GAGE, "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/", 0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        gage(dss, "Q1", GageType.FLOW_GAGE, "//Q1/FLOW/01JAN2020/1HOUR/OBS/", 0, 0, 40, 60, 30, 0, 0, 0, 0, 0, 0, 0, 0);
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final hms.model.basin.BasinElement2 out = basin.createElement("Out", ElementType.SINK);
        out.setObservedFlowGage("Q1");
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("10.0");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(out, false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        final MetProxy metProxy = gageMet(project, dir);
        metProxy.release();
        metProxy.release();
        final ForecastCreateTask create = new ForecastCreateTask("Forecast 1");
        create.setName("Basin");
        create.setDescription("Met");
        create.setDuration(60);
        assertEquals(0, create.call());
        final Forecast forecast = project.getForecastManager().getForecast("Forecast 1");
        forecast.setLookbackStart(new HecTime("01Jan2020", "00:00"));
        forecast.setForecastStart(new HecTime("01Jan2020", "02:00"));
        forecast.setForecastEnd(new HecTime("01Jan2020", "12:00"));
        assertEquals(0, project.saveAll());

        computeChosen("Forecast 1", forecast);
        final JTree results = MainWindowDriver.frame.getExplorer().getTree(2);
        final String[] path = {"Forecast 1", "Out"};
        chosenInTurn(results, path);
        ResultButtonsTest.opened(() -> results.setSelectionPath(child(results, path, "PE3_ForElementSummary")),
            () -> !ResultButtonsTest.labelAfter("ElementSum_ObsFlowVolume_L").isEmpty());
        assertTrue(ResultButtonsTest.labelAfter("ElementSum_ObsFlowVolume_L").startsWith("46.8"),
            ResultButtonsTest.labelAfter("ElementSum_ObsFlowVolume_L"));
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /**
     * Two runs of Sub-1 (36 km2, no loss) under G1's storm and G2's of twice its depth (peaks 200 and
     * 400 m3/s) make an ensemble computed from the main window: its point's Outflow node in the
     * Results tab opens the graph of the members and their statistics.
     */
    @Test
    void ensembleOpensTheGraphOfItsPoint() throws Exception {
        final JTree results = computedEnsemble("Ensemble");
        final String[] outflow = {"Both", "Sub-1", SeriesType.create(SeriesKind.OUTFLOW).getText()};
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, outflow)),
            () -> ResultButtonsTest.graphPeak() == 400.0);
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /**
     * The ensemble's graph of Sub-1's outflow, opened from the Results tab and left open while the
     * ensemble is computed again with Sub-1 of twice the area: the plot seen shows Run B's new peak
     * of 800 m3/s, not the first compute's 400.
     */
    @Test
    void openEnsembleGraphShowsTheEnsembleComputedAgain() throws Exception {
        final JTree results = computedEnsemble("EnsembleAgain");
        final String[] outflow = {"Both", "Sub-1", SeriesType.create(SeriesKind.OUTFLOW).getText()};
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, outflow)),
            () -> ResultButtonsTest.graphPeak() == 400.0);
        final EnsembleGraphPanel graph = showing().stream().flatMap(w -> MainWindowDriver.find(w, EnsembleGraphPanel.class).stream()).findFirst().orElseThrow();
        showsTwiceThePeakComputedAgain(graph, 400.0, "Both", Hms.hmsEngine().project().getEnsembleAnalysisManager().findEnsemble("Both"));
    }

    /**
     * Sub-1 (36 km2, no constant loss) under the frequency storm of the tests above, its initial
     * loss drawn from 0 to 1 mm in the uncertainty analysis Loss (two realizations; the storm fills
     * it before its peak hour): Sub-1's Outflow graph, opened from the Results tab and left open
     * while the analysis is computed again with Sub-1 of twice the area, shows the new compute's
     * peak of 600 m3/s, not the first compute's 300.
     */
    @Test
    void openUncertaintyGraphShowsTheAnalysisComputedAgain() throws Exception {
        final Project project = stormOnSubbasin("UncertainAgain");
        final MonteCarloAnalysis mca = project.getMonteCarloManager().getOrCreateComponent("Loss");
        mca.setBasinName("Basin");
        mca.setMetName("Storm");
        mca.setStartTime(new HecTime("01Jan2020", "00:00"));
        mca.setEndTime(new HecTime("01Jan2020", "12:00"));
        mca.setInterval(60);
        mca.setRealizations("2");
        final MonteCarloParameter parameter = mca.addParameter();
        parameter.setTargetName("Sub-1");
        parameter.setVariable(mca.getVariables("Sub-1").stream().filter(v -> v.getTypeName().equals("Initial Loss")).findFirst().get());
        parameter.setSamplingMethod(SamplingMethodType.PDF);
        final UniformDistributionData uniform = (UniformDistributionData)
                ((PdfSamplingMethod) parameter.getSampling()).createDistribution(DistributionType.UNIFORM);
        uniform.setLowerLimit("0");
        uniform.setUpperLimit("1");
        mca.getOrCreateElement("Sub-1").addSeries(SeriesType.create(SeriesKind.OUTFLOW));
        assertEquals(0, project.saveAll());
        computeChosen("Loss", mca);
        final JTree results = MainWindowDriver.frame.getExplorer().getTree(2);
        final String[] outflow = {"Loss", "Sub-1", SeriesType.create(SeriesKind.OUTFLOW).getText()};
        chosenInTurn(results, Arrays.copyOf(outflow, outflow.length - 1));
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, outflow)),
            () -> ResultButtonsTest.graphPeak() == 300.0);
        final UncertaintyGraphPanel graph = showing().stream().flatMap(w -> MainWindowDriver.find(w, UncertaintyGraphPanel.class).stream()).findFirst().orElseThrow();
        showsTwiceThePeakComputedAgain(graph, 300.0, "Loss", mca);
    }

    /**
     * The frequency analysis Peaks of one ordinate, Sub-1's outflow (36 km2, no loss) under the
     * frequency storm of the tests above: its curve's graph, opened from the Results tab and left
     * open while the analysis is computed again with Sub-1 of twice the area, shows the new
     * compute's peak of 600 m3/s, not the first compute's 300.
     */
    @Test
    void openFrequencyCurveShowsTheAnalysisComputedAgain() throws Exception {
        final Project project = stormOnSubbasin("FrequencyAgain");
        final FrequencyAnalysis frequency = frequencyOf(project, "Peaks", "Storm", "Sub-1");
        assertEquals(0, project.saveAll());
        computeChosen("Peaks", frequency);
        final JTree results = MainWindowDriver.frame.getExplorer().getTree(2);
        final String[] curve = {"Peaks", "Sub-1", Messages.getText("PE3_FrequencyPlot")};
        chosenInTurn(results, Arrays.copyOf(curve, curve.length - 1));
        final FrequencyCurvePanel[] graph = new FrequencyCurvePanel[1];
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, curve)),
            () -> (graph[0] = showing().stream().flatMap(w -> MainWindowDriver.find(w, FrequencyCurvePanel.class).stream()).findFirst().orElse(null)) != null
                && graph[0].isShowing() && shownPeak(graph[0]) == 300.0);
        showsTwiceThePeakComputedAgain(graph[0], 300.0, "Peaks", frequency);
    }

    /**
     * The frequency analysis Peaks of one ordinate, Sub-1's outflow (36 km2, no loss) under the met
     * model Met of gage G1 (20 mm in its peak hour), computed from the main window with its AEP 10,
     * then again with its AEP made 1: each compute's outflow peaks at 200 m3/s, as the compute's copy
     * of the met model is filled at every compute.
     */
    @Test
    void frequencyComputedAgainAfterItsOrdinateChangesFillsItsGageMet() throws Exception {
        final Project project = stormOnSubbasin("FrequencyGage");
        final Path dir = work.resolve("FrequencyGage");
        gage(dir.resolve("gages.dss").toString(), "G1", GageType.PRECIP_GAGE, "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/", 0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        final MetProxy metProxy = gageMet(project, dir);
        metProxy.release();
        metProxy.release();
        final FrequencyAnalysis frequency = frequencyOf(project, "Peaks", "Met", "Sub-1");
        final AnalysisPoint ordinate = frequency.getElements().get(0);
        for (String aep : List.of("10", "1")) {
            Thread.sleep(1100); // the stamps count whole seconds: each compute comes after the one before
            ordinate.setAEP(aep);
            assertEquals(0, project.saveAll());
            computeChosen("Peaks", frequency);
            final TimeSeriesContainer flow = new TimeSeriesContainer();
            flow.fullName = "//SUB-1/FLOW/01JAN2020/1HOUR/FA:SUB-1:" + aep + "/";
            assertEquals(0, new HecTimeSeries(frequency.getDssFileName()).read(flow, false));
            assertEquals(200.0, Arrays.stream(flow.values).max().getAsDouble(), 0.01, "AEP " + aep);
        }
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /**
     * A project of Sub-1 (36 km2, an initial and constant loss of 0, no transform or baseflow) in
     * basin Basin under the met model Storm of the frequency storm (its peak 300 m3/s).
     */
    private static Project stormOnSubbasin(String name) {
        final Path dir = work.resolve(name);
        final Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36.0");
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        ((InitialConstantState) sub.getLossRate()).setInitialLossByName("0");
        ((InitialConstantState) sub.getLossRate()).setConstantRateByName("0");
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        storm(project, dir);
        return project;
    }

    /** The Results tab's nodes down the path chosen in turn, each once it is there. */
    private static void chosenInTurn(JTree results, String... path) throws Exception {
        for (int i = 1; i <= path.length; i++) {
            final String[] part = Arrays.copyOf(path, i);
            ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, part)),
                () -> ResultButtonsTest.resultsPath(results, part) != null);
        }
    }

    /** Computes the analysis of the label, chosen in the toolbar's compute list, from the main window's compute button. */
    private static void computeChosen(String label, ComputeSpecification spec) throws Exception {
        choose(label);
        final AbstractButton compute = button(b -> b.getAction() != null && b.getAction().getClass().getSimpleName().equals("RunComputeAction"));
        MainWindowDriver.waitUntil(() -> DataStore.getComputeSpec() == spec && compute.isEnabled());
        final String before = spec.getLastExecution().toString();
        MainWindowDriver.edt(compute::doClick);
        MainWindowDriver.waitUntil(() -> spec.getLastExecution().isDefined() && !before.equals(spec.getLastExecution().toString()));
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);
        MainWindowDriver.edt(() -> { }); // what the compute's end posted to the event thread is done
    }

    /**
     * The open graph shows the peak of the analysis computed, and twice the peak once it is
     * computed again from the main window with Sub-1 of twice the area (72 km2), saved; then the
     * project is closed.
     */
    private static void showsTwiceThePeakComputedAgain(java.awt.Container graph, double peak, String label, ComputeSpecification spec)
            throws Exception {
        MainWindowDriver.edt(() -> assertEquals(peak, shownPeak(graph)));
        Thread.sleep(1100); // the stamps count whole seconds: the change comes after the first compute
        ((Subbasin) Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel().getElement("Sub-1")).setArea("72.0");
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        computeChosen(label, spec);
        MainWindowDriver.waitUntil(() -> shownPeak(graph) == 2 * peak); // the new compute's plot laid out and seen
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /** The highest value of the curves of the plot seen at the middle of the graph. */
    private static double shownPeak(java.awt.Container graph) {
        final java.awt.Component seen = javax.swing.SwingUtilities.getDeepestComponentAt(graph, graph.getWidth() / 2, graph.getHeight() / 2);
        final hec.gfx2d.G2dPanel plot = seen instanceof hec.gfx2d.G2dPanel ? (hec.gfx2d.G2dPanel) seen
                : (hec.gfx2d.G2dPanel) javax.swing.SwingUtilities.getAncestorOfClass(hec.gfx2d.G2dPanel.class, seen);
        double max = Double.NaN;
        for (hec.gfx2d.G2dObject curve : plot == null ? List.<hec.gfx2d.G2dObject>of() : plot.getPlotObjects()) {
            for (double y : curve.getYValues(0)) {
                max = Double.isNaN(max) ? y : Math.max(max, y);
            }
        }
        return Math.round(max);
    }

    /**
     * Run 1 on Basin (Sub-1 of 10 km2, an initial and constant loss of 0, to the junction Outlet)
     * and Run 2 on its copy Mid (Sub-1 of 4 km2), under the met model Met of 20 mm in its peak
     * hour, in the ensemble Both, all made in this session and computed from the main window: a
     * second compute, nothing changed, keeps Outlet's peaks of 55.56 and 22.22 m3/s (20 mm/h x
     * area / 3.6), and one after Basin's Sub-1 is made 20 km2 gives 111.1, as the members' copies
     * of the met model are filled at every compute.
     */
    @Test
    void ensembleComputedAgainInTheSessionThatMadeItKeepsItsFlows() throws Exception {
        final Path dir = work.resolve("EnsembleSession");
        final Project project = Hms.hmsEngine().createProject("EnsembleSession", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("10.0");
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        ((InitialConstantState) sub.getLossRate()).setInitialLossByName("0");
        ((InitialConstantState) sub.getLossRate()).setConstantRateByName("0");
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(basin.createElement("Outlet", ElementType.JUNCTION), false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        gage(dir.resolve("gages.dss").toString(), "G1", GageType.PRECIP_GAGE, "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/", 0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        final MetProxy metProxy = gageMet(project, dir);
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        assertEquals(0, project.saveAll());
        final BasinModel3 mid = project.copyBasin(basinProxy, "Mid", true);
        ((Subbasin) mid.acquireModel().getElement("Sub-1")).setArea("4.0");
        mid.loadFromDirectory(dir.toString());
        mid.release();
        metProxy.getModel().setBasinUsed("Mid", true);
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertTrue(project.getRunManager().createRun("Run 2", "", "Mid", "Met", "Day"));
        final hms.task.AnalysisSetupTask task = new hms.task.AnalysisSetupTask("Both");
        task.setName(Messages.getText("EnsembleAnalysis_RunType"));
        task.setSubbasins(List.of("Run 1", "Run 2"));
        task.run();
        final hms.model.ensemble.EnsembleAnalysis ensemble = project.getEnsembleAnalysisManager().findEnsemble("Both");
        ensemble.getOrCreatePoint("Outlet").setSeries(new ArrayList<>(List.of(SeriesType.create(SeriesKind.OUTFLOW))));
        assertEquals(0, project.saveAll());

        for (int compute = 1; compute <= 2; compute++) {
            Thread.sleep(1100); // the stamps count whole seconds: each compute comes after the one before
            computeChosen("Both", ensemble);
            assertEquals(55.56, outletPeak(ensemble, "FLOW-MAXIMUM"), 0.01, "compute " + compute);
            assertEquals(22.22, outletPeak(ensemble, "FLOW-MINIMUM"), 0.01, "compute " + compute);
        }
        Thread.sleep(1100);
        ((Subbasin) project.getBasinProxy("Basin").acquireModel().getElement("Sub-1")).setArea("20.0");
        assertEquals(0, project.saveAll());
        computeChosen("Both", ensemble);
        assertEquals(111.1, outletPeak(ensemble, "FLOW-MAXIMUM"), 0.1);
        assertEquals(22.22, outletPeak(ensemble, "FLOW-MINIMUM"), 0.01);
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /**
     * The met model Met of the project in dir, in SI, Sub-1's precipitation the specified average of
     * gage G1; held twice (its creation's and acquire's), which the caller releases.
     */
    private static MetProxy gageMet(Project project, Path dir) throws Exception {
        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        return metProxy;
    }

    /**
     * The frequency analysis of the name, of one ordinate Ten of an AEP of 10: the element's
     * outflow in Basin under the met model, 01Jan2020 00:00 to 12:00, hourly.
     */
    private static FrequencyAnalysis frequencyOf(Project project, String name, String met, String element) throws Exception {
        final FrequencyAnalysis frequency = project.getFrequencyAnalysisManager().createAnalysis(name);
        assertEquals(0, new CreateFrequencyCurveTask(name).execute());
        // the explorer names the new ordinate with its node, on the event thread, before it is renamed here
        MainWindowDriver.edt(() -> { });
        final AnalysisPoint ordinate = frequency.getElements().get(0);
        ordinate.setOrdinateName("Ten");
        ordinate.setAEP("10");
        ordinate.setBasinModelName("Basin");
        ordinate.setMetModelName(met);
        ordinate.setElementName(element);
        ordinate.setTimeSeriesType(SeriesType.create(SeriesKind.OUTFLOW));
        ordinate.setStartTime(new HecTime("01Jan2020", "00:00"));
        ordinate.setEndTime(new HecTime("01Jan2020", "12:00"));
        ordinate.setTimeInterval(60);
        return frequency;
    }

    /** The highest value of the ensemble's statistic of that C part at Outlet, read from its DSS file. */
    private static double outletPeak(hms.model.ensemble.EnsembleAnalysis ensemble, String statistic) {
        final String dss = ensemble.getDssFileName();
        final TimeSeriesContainer values = new TimeSeriesContainer();
        values.fullName = Arrays.stream(hec.heclib.dss.HecDss.open(dss).getCatalog(false, "*"))
                .filter(path -> path.toUpperCase().contains("/OUTLET/" + statistic + "/01JAN2020/")).findFirst().orElseThrow();
        assertEquals(0, new HecTimeSeries(dss).read(values, false));
        return Arrays.stream(values.values).max().getAsDouble();
    }

    /** The computed ensemble's point lists its members' peak outflow, whose node opens the statistics table: 200.00 and 400.00 m3/s (two decimals). */
    @Test
    void ensembleStatisticsTableOpensAfterACompute() throws Exception {
        final JTree results = computedEnsemble("EnsembleTable");
        final String[] peak = {"Both", "Sub-1", hms.model.data.summary.StatisticType.OUTFLOW_MAXIMUM.getDisplayName()};
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, peak)),
            () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof EnsembleTableFrame && w.isShowing()
                && tableValues(w).equals(List.of("200.00", "400.00"))));
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /** With the computed ensemble's Outflow node selected, Results > Graph opens the ensemble's graph of that point (peak 400 m3/s). */
    @Test
    void resultsMenuGraphOpensForAnEnsembleNode() throws Exception {
        final JTree results = computedEnsemble("EnsembleMenu");
        final String[] outflow = {"Both", "Sub-1", SeriesType.create(SeriesKind.OUTFLOW).getText()};
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, outflow)),
            () -> ResultButtonsTest.graphPeak() == 400.0);
        ResultButtonsTest.opened(MainWindowDriver.item("MainFrame_Menu_Results", "MainFrame_Menu_Graph")::doClick,
            () -> ResultButtonsTest.graphPeak() == 400.0);
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /** With the computed ensemble's Outflow node selected, Results > Time Series opens the table of its members, whose peak hour holds Run A's and Run B's computed 200 and 400 m3/s, drawn beside its time under each member's name; with its Outflow Maximum node, the members' peaks. */
    @Test
    void resultsMenuTimeSeriesOpensTheTableOfAnEnsembleNode() throws Exception {
        final JTree results = computedEnsemble("EnsembleSeries");
        final String[] outflow = {"Both", "Sub-1", SeriesType.create(SeriesKind.OUTFLOW).getText()};
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, outflow)),
            () -> ResultButtonsTest.graphPeak() == 400.0);
        ResultButtonsTest.opened(MainWindowDriver.item("MainFrame_Menu_Results", "MainFrame_Menu_TimeSeries")::doClick,
            () -> showing().stream().anyMatch(w -> MainWindowDriver.find(w, JTable.class).stream()
                .anyMatch(t -> t.getRowCount() > 3 && List.of(t.getValueAt(3, 0), t.getValueAt(3, 1)).toString().equals("[200.0, 400.0]"))));
        // the members' columns head as many lines as the date and time columns, so each value is drawn beside its time
        final TimeSeriesTablePanel table = showing().stream().flatMap(w -> MainWindowDriver.find(w, TimeSeriesTablePanel.class).stream()).findFirst().orElseThrow();
        assertEquals(1, MainWindowDriver.find(table, JTable.class).stream().map(t -> t.getTableHeader().getPreferredSize().height).distinct().count());
        // and each member's column is named by its member, as the ensemble graph's curves are
        final String headers = MainWindowDriver.find(table, JTable.class).stream().flatMap(t -> java.util.Collections.list(t.getColumnModel().getColumns()).stream()).map(c -> String.valueOf(c.getHeaderValue())).toList().toString();
        assertTrue(headers.contains("\"RUN:Run A\"") && headers.contains("\"RUN:Run B\""), headers);
        // its statistic node's table is the members' peaks
        final String[] peak = {"Both", "Sub-1", hms.model.data.summary.StatisticType.OUTFLOW_MAXIMUM.getDisplayName()};
        final java.util.function.BooleanSupplier peaks = () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof EnsembleTableFrame && w.isShowing()
                && tableValues(w).equals(List.of("200.00", "400.00")));
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, peak)), peaks);
        ResultButtonsTest.opened(MainWindowDriver.item("MainFrame_Menu_Results", "MainFrame_Menu_TimeSeries")::doClick, peaks);
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /**
     * Q1 observed 0, 0, 40, 60, 30 m3/s in the hours from 00:00 at the outlet Out of a run: with
     * Out's Cumulative Observed Flow chosen in the Results tab, Results > Time Series opens its
     * table, which ends at the observed volume, 130 m3/s.h x 3.6 = 468 (1000 M3).
     */
    @Test
    void resultsMenuTimeSeriesOpensTheCumulativeObservedFlow() throws Exception {
        final Path dir = work.resolve("Cumulative");
        final Project project = Hms.hmsEngine().createProject("Cumulative", dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        gage(dss, "G1", GageType.PRECIP_GAGE, "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/", 0, 5, 20, 10, 0, 0, 0);
        gage(dss, "Q1", GageType.FLOW_GAGE, "//Q1/FLOW/01JAN2020/1HOUR/OBS/", 0, 0, 40, 60, 30, 0, 0);
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final hms.model.basin.BasinElement2 out = basin.createElement("Out", ElementType.SINK);
        out.setObservedFlowGage("Q1");
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("10.0");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(out, false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        final MetProxy metProxy = gageMet(project, dir);
        metProxy.release();
        metProxy.release();
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertEquals(0, project.saveAll());

        final hms.model.project.RunProject run = project.getRunManager().getRun("Run 1");
        computeChosen("Run 1", run);
        final JTree results = MainWindowDriver.frame.getExplorer().getTree(2);
        final String[] cumulative = {"Run 1", "Out", SeriesType.create(SeriesKind.CUMULATIVE_OBSERVED_FLOW).getText()};
        chosenInTurn(results, cumulative);
        ResultButtonsTest.opened(MainWindowDriver.item("MainFrame_Menu_Results", "MainFrame_Menu_TimeSeries")::doClick,
            () -> showing().stream().anyMatch(w -> ResultButtonsTest.tableRow(w, List.of(468.0))));
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
        Hms.hmsEngine().closeProject();
    }

    /** The second column of the window's table, as shown. */
    private static List<String> tableValues(Window w) {
        final List<String> values = new ArrayList<>();
        for (JTable t : MainWindowDriver.find(w, JTable.class)) {
            for (int row = 0; row < t.getRowCount(); row++) {
                values.add(String.valueOf(t.getValueAt(row, 1)));
            }
        }
        return values;
    }

    /**
     * Makes the project of two runs of Sub-1 and their ensemble Both, computes it from the main
     * window and returns the Results tab's tree, its analysis and point nodes shown.
     */
    private static JTree computedEnsemble(String name) throws Exception {
        final Path dir = work.resolve(name);
        final Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36.0");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        for (int m = 1; m <= 2; m++) {
            gage(dss, "G" + m, GageType.PRECIP_GAGE, "//G" + m + "/PRECIP-INC/01JAN2020/1HOUR/GAGE/", 0, 0, 5 * m, 20 * m, 10 * m, 0, 0, 0, 0, 0, 0, 0, 0);
            final MetProxy metProxy = project.createNewMet("Met " + m, "", true);
            final MetModel met = metProxy.acquire();
            met.setUnitSystem(2);
            met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
            ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G" + m);
            metProxy.loadFromPath(dir.toString());
            metProxy.release();
            metProxy.release();
        }
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run A", "", "Basin", "Met 1", "Day"));
        assertTrue(project.getRunManager().createRun("Run B", "", "Basin", "Met 2", "Day"));
        final hms.task.AnalysisSetupTask task = new hms.task.AnalysisSetupTask("Both");
        task.setName(Messages.getText("EnsembleAnalysis_RunType"));
        task.setSubbasins(List.of("Run A", "Run B"));
        task.run();
        final hms.model.ensemble.EnsembleAnalysis ensemble = project.getEnsembleAnalysisManager().findEnsemble("Both");
        ensemble.getOrCreatePoint("Sub-1").setSeries(new ArrayList<>(List.of(SeriesType.create(SeriesKind.OUTFLOW))));
        assertEquals(0, project.saveAll());

        computeChosen("Both", ensemble);
        final JTree results = MainWindowDriver.frame.getExplorer().getTree(2);
        for (String[] part : new String[][] {{"Both"}, {"Both", "Sub-1"}}) {
            ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, part)),
                () -> ResultButtonsTest.resultsPath(results, part) != null);
        }
        return results;
    }

    /** The Compute menu's item choosing the depth-area analysis point Out. */
    private static javax.swing.JMenuItem computeMenu() {
        for (int i = 0; i < MainWindowDriver.frame.getJMenuBar().getMenuCount(); i++) {
            final javax.swing.JMenu menu = MainWindowDriver.frame.getJMenuBar().getMenu(i);
            if (Messages.getText("MainFrame_Menu_Compute").equals(menu.getText())) {
                return MainWindowDriver.item(menu, "Out");
            }
        }
        return null;
    }

    /** The toolbar's button of the tip's key, once it is on. */
    private static AbstractButton tool(String key) throws Exception {
        final AbstractButton button = button(b -> Messages.getMessage(key).equals(b.getToolTipText()));
        MainWindowDriver.waitUntil(button::isEnabled);
        return button;
    }

    /** The path of the Results tab's node under the path's last one, of the named text. */
    private static TreePath child(JTree tree, String[] path, String key) {
        final String[] full = Arrays.copyOf(path, path.length + 1);
        full[path.length] = Messages.getText(key);
        return ResultButtonsTest.resultsPath(tree, full);
    }

    /** Chooses the analysis of the label's end in the toolbar's compute list, as a user does. */
    private static void choose(String label) throws Exception {
        final JComboBox<?> list = MainWindowDriver.find(MainWindowDriver.frame.getContentPane(), JComboBox.class).stream()
                .filter(c -> Messages.getMessage("MainFrame_CurrentCompute_TT").equals(c.getToolTipText())).findFirst().get();
        MainWindowDriver.waitUntil(() -> {
            for (int i = 0; i < list.getItemCount(); i++) {
                if (String.valueOf(list.getItemAt(i)).endsWith(" " + label)) {
                    list.setSelectedIndex(i);
                    return true;
                }
            }
            return false;
        });
    }

    private static AbstractButton button(java.util.function.Predicate<AbstractButton> which) {
        return MainWindowDriver.find(MainWindowDriver.frame.getContentPane(), AbstractButton.class).stream().filter(which).findFirst().get();
    }

    /** A met model Storm of the frequency storm of 54 mm in six hours, 30 mm of it in the peak hour, on Sub-1. */
    private static void storm(Project project, Path dir) {
        final MetProxy metProxy = project.createNewMet("Storm", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.FREQ_HYPOTHETICAL);
        met.addStation("Sub-1");
        final FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.getPrecipMethod();
        storm.setConvertToAnnual(false);
        storm.setDepthAreaMethod(DepthAreaMethodType.NONE);
        storm.setUserSpecifiedArea(false);
        storm.setTotalDuration("360");
        storm.setTimeInterval("60");
        storm.setPercentBeforePeak("50");
        final double[] depths = {10, 15, 18, 24, 30, 40, 45, 54};
        for (int i = 0; i < depths.length; i++) {
            storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i]));
        }
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
    }

    /** A gage of the hourly values from 01Jan2020 00:00 (precipitation in MM, flow in M3/S). */
    private static void gage(String dss, String name, GageType type, String path, double... values) {
        final TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = path;
        tsc.values = values;
        tsc.numberValues = values.length;
        tsc.interval = 60;
        tsc.units = type == GageType.PRECIP_GAGE ? "MM" : "M3/S";
        tsc.type = type == GageType.PRECIP_GAGE ? "PER-CUM" : "INST-VAL";
        tsc.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(tsc));
        final DataEntry gage = DataStore.getGageData().createGage(name, "", type);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(path);
    }

    /** The first table of a window opened since before, or of the main window's desktop. */
    static JTable table(List<Window> before) throws Exception {
        final JTable[] table = new JTable[1];
        MainWindowDriver.waitUntil(() -> {
            for (Window w : showing()) {
                if (!before.contains(w) && !MainWindowDriver.find(w, JTable.class).isEmpty()) {
                    table[0] = MainWindowDriver.find(w, JTable.class).get(0);
                }
            }
            return table[0] != null;
        });
        return table[0];
    }

    static List<Window> showing() {
        final List<Window> now = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                now.add(w);
            }
        }
        return now;
    }
}
