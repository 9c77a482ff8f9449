package hms.model.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecPairedData;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.gui.actions2.MainWindowDriver;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.SubbasinMet;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.optimization.sampling.MarkovChainSearch;
import hms.task.SetOptimizationEnabledTask;
import hms.model.objective.ObjectiveStatistic;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * An optimization trial computed by the task the main window's compute action posts for a trial
 * (SetOptimizationEnabledTask, the progress dialog's compute).
 */
class OptimizationTrialComputeTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-trial");
    }

    @AfterAll
    static void shutdown() {
        MainWindowDriver.stop();
    }

    private static void store(String dss, String path, double[] values, String units, String type, String start) {
        final TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = path;
        tsc.values = values;
        tsc.numberValues = values.length;
        tsc.interval = 60;
        tsc.units = units;
        tsc.type = type;
        tsc.startTime = new HecTime("01Jan2020", start).getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(tsc));
    }

    private static void gage(String name, GageType type, String dss, String path) {
        final DataEntry gage = DataStore.getGageData().createGage(name, "", type);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(path);
    }

    /**
     * A trial "Rate" of the given search, saved with its project: the subbasin's constant loss rate
     * (first variable) and, but for the univariate search, its initial loss searched against the
     * observed flows, by the sum of squared residuals.
     */
    private static TrialProject trial(SearchType search) throws Exception {
        return trial(search, "Calibrate" + search.name());
    }

    /** The trial of the search, its project in the work folder's directory of the name. */
    private static TrialProject trial(SearchType search, String name) throws Exception {
        final Path dir = work.resolve(name);
        final Project project = engine.createProject("Calibrate", dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        store(dss, "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/", new double[] {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0}, "MM", "PER-CUM", "01:00");
        store(dss, "//Q1/FLOW/01JAN2020/1HOUR/OBS/", new double[] {0, 0, 30, 180, 80, 0, 0, 0, 0, 0, 0, 0, 0}, "M3/S", "INST-VAL", "00:00");
        gage("G1", GageType.PRECIP_GAGE, dss, "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/");
        gage("Q1", GageType.FLOW_GAGE, dss, "//Q1/FLOW/01JAN2020/1HOUR/OBS/");

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36");
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        final InitialConstantState loss = (InitialConstantState) sub.getLossRate();
        loss.setInitialLossByName("0");
        loss.setConstantRateByName("5.00");
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setObservedFlowGage("Q1");
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        final SubbasinMet station = met.addStation("Sub-1");
        ((SpecifiedAveragePrecip) station.getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final TrialProject trial = project.getOptimizationManager().getOrCreate("Rate");
        trial.setBasinName("Basin");
        trial.setMetName("Met");
        trial.setStartTime(new HecTime("01Jan2020", "00:00"));
        trial.setEndTime(new HecTime("01Jan2020", "12:00"));
        trial.setInterval(60);
        trial.setLocationName("Sub-1");
        trial.setTimeSeriesType(ObjectiveType.FLOW_ERROR);
        trial.setStatistic(ObjectiveStatistic.SUM_SQUARED_RESIDUALS);
        trial.setSearchType(search);
        final OptimizationVariable rate = trial.addVariable();
        rate.setTargetName("Sub-1", true);
        assertEquals(0, rate.assignTarget("Constant Loss Rate", false));
        assertEquals(0, rate.setInitialValueText("5.00"));
        assertEquals(0, rate.setMinConstraintText("0.5"));
        assertEquals(0, rate.setMaxConstraintText("15"));
        if (search != SearchType.UNIVARIATE) { // the univariate search takes one variable
            final OptimizationVariable initial = trial.addVariable();
            initial.setTargetName("Sub-1", true);
            assertEquals(0, initial.assignTarget("Initial Loss", false));
            assertEquals(0, initial.setInitialValueText("0.50"));
            assertEquals(0, initial.setMinConstraintText("0"));
            assertEquals(0, initial.setMaxConstraintText("10"));
        }
        assertEquals(0, project.saveAll());
        return trial;
    }

    /**
     * Rain 0, 5, 20, 10 mm in hourly steps on 36 km2 with no initial loss: the observed flows are
     * those of a constant loss rate of 2 mm/h (excess 3, 18, 8 mm, flow = excess x 10 m3/s). The
     * trial starts the rate at 5 (the others the initial loss at 0.5 too) and searches them back
     * from the computed flows, converged; each search keeps the evaluation records in the trial's DSS file, the
     * rate's a value for each evaluation the objective's holds (but the best point's run again after the simplex and
     * differential evolution searches write it).
     */
    @ParameterizedTest
    @EnumSource(value = SearchType.class, names = {"UNIVARIATE", "SIMPLEX", "DIFFERENTIALEVOLUTION"})
    void trialComputedFromTheMainWindowTaskFindsTheLossRateOfTheObservedFlows(SearchType search)
            throws Exception {
        final TrialProject trial = trial(search);
        final OptimizationVariable rate = trial.getVariables().get(0);

        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        assertTrue(trial.isComputed());
        assertEquals(2.0, rate.getFinalValue().value(), 0.05);
        assertEquals(0.0, trial.getSearchMethod().getBestValue().value(), 50.0);
        assertTrue(new hms.cache.ConvergenceResult(trial).isConverged()); // as the results windows read it
        final PairedDataContainer evaluations = new PairedDataContainer();
        evaluations.fullName = "//Sub-1/EVALUATION-Constant Loss Rate// /Rate/";
        assertEquals(0, new HecPairedData(trial.getDssFile()).read(evaluations));
        final PairedDataContainer objective = new PairedDataContainer();
        objective.fullName = trial.getSearchMethod().getPairedData("EVALUATION").pathname();
        assertEquals(0, new HecPairedData(trial.getDssFile()).read(objective));
        assertEquals(objective.numberOrdinates - (search == SearchType.UNIVARIATE ? 0 : 1), evaluations.numberOrdinates);
        MainWindowDriver.edt(() -> { }); // the explorer's queued node tasks of the stored results run first
        engine.closeProject();
    }

    /**
     * The optimized values of a univariate and a differential evolution trial are given with one decimal more than
     * their parameter's value (computeInitialValue's), as the simplex gives all digits: the rate, 5.00 in the basin,
     * with 3 and the initial loss, 0, with 1, in the results file and in the Optimized Params Summary, which reads it,
     * in the session, after a reopen and from a compute after the reopen; they were rounded to the parameter's
     * decimals (2.00 and 0), and a compute after the reopen gave both 2 decimals.
     */
    @ParameterizedTest
    @EnumSource(value = SearchType.class, names = {"UNIVARIATE", "DIFFERENTIALEVOLUTION"})
    void trialGivesItsOptimizedValuesOneDecimalMoreThanItsParameters(SearchType search) throws Exception {
        trial(search, "Decimals" + search.name());
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        final java.util.List<String> expected = search == SearchType.UNIVARIATE ? java.util.List.of("2.000")
                : java.util.List.of("2.000", "0.0");
        assertEquals(expected, optimizedValues());
        final Project project = engine.project();
        assertEquals(0, project.saveAll());
        MainWindowDriver.edt(() -> { });
        engine.closeProject();
        engine.openProject(Path.of(project.projectDirectory(), "Calibrate.hms").toFile(), new HashMap<>());
        assertEquals(expected, optimizedValues());
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call()); // a compute after the reopen
        assertEquals(expected, optimizedValues());
        MainWindowDriver.edt(() -> { });
        engine.closeProject();
    }

    /**
     * A univariate or simplex trial computed a second time in the session with nothing changed (every component
     * computed, the default setting) skips its complete search and gives the results of the first: the Optimized
     * Params Summary's values, the objective, and the flows of the optimized rate (peak 180 m3/s); the final run took
     * the basin's own rate of 5 mm/h (peak 150). A Markov chain trial, whose run makes no final compute, gives the
     * flows of its chains' last states (near 180) and their summary: the second compute wrote no statistics.
     */
    @ParameterizedTest
    @EnumSource(value = SearchType.class, names = {"UNIVARIATE", "SIMPLEX", "MARKOV"})
    void trialComputedAgainUnchangedGivesTheSameFlowsAndSummary(SearchType search) throws Exception {
        final TrialProject trial = search == SearchType.MARKOV ? markovTrial("AgainMARKOV") : trial(search, "Again" + search.name());
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        final String first = results();
        final double peak = peak(trial);
        assertEquals(180.0, peak, 10.0);
        Thread.sleep(1100); // computed again later, as a user does
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        assertEquals(first, results());
        assertEquals(peak, peak(trial), 1e-9);
        MainWindowDriver.edt(() -> { });
        engine.closeProject();
    }

    /** The trial's Sub-1 outflow peak, as it stored it. */
    private static double peak(TrialProject trial) {
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = "//Sub-1/FLOW/01JAN2020/1HOUR/TRIAL:Rate/";
        assertEquals(0, new HecTimeSeries(trial.getDssFile()).read(flows, false));
        return java.util.Arrays.stream(flows.values).max().getAsDouble();
    }

    /** The trial Rate's results file (its summaries' source), but for its execution, compute and sample size times. */
    private static String results() throws Exception {
        return Files.readString(Path.of(hms.cache.ConvergenceResult.resultsFileName("Rate", true)))
                .replaceAll("<(Execution|Compute)Time>[^<]*<", "").replaceAll(" sampleSizeModifiedTime=\"[^\"]*\"", "");
    }

    /** The trial Rate's final values in its results file, which are those its Optimized Params Summary shows. */
    private static java.util.List<String> optimizedValues() throws Exception {
        final java.util.List<String> saved = new java.util.ArrayList<>();
        final java.util.regex.Matcher value = java.util.regex.Pattern.compile("<FinalValue>([^<]*)<")
                .matcher(Files.readString(Path.of(hms.cache.ConvergenceResult.resultsFileName("Rate", true))));
        while (value.find()) {
            saved.add(value.group(1));
        }
        final java.util.List<String> shown = new java.util.ArrayList<>(); // as ResultsModel lists them
        for (hms.cache.MarkovItem item : DataStore.getOptimizationResults().getResult("Rate", false).getVariables()) {
            shown.add(item.getMaximum().toString());
        }
        assertEquals(saved, shown);
        return saved;
    }

    /**
     * A simplex trial from an initial loss of 9 mm, searching to a tolerance of 1e-15, stops at its
     * 50 iterations, not converged, after 102 evaluations, more than the 100 its parameters'
     * histories start with: each parameter's evaluation record, which its Parameter N graph draws,
     * holds every evaluation from the first, at the parameter's initial value, and its results
     * name the objective's evaluation record, which its objective function graph draws, though the
     * search found no best value.
     */
    @Test
    void simplexTrialOfMoreThanAHundredEvaluationsRecordsEachOfThem() throws Exception {
        final TrialProject trial = trial(SearchType.SIMPLEX, "Long");
        assertEquals(0, trial.getVariables().get(1).setInitialValueText("9"));
        assertEquals(0, trial.getSearchMethod().setTolerance("0.000000000000001"));
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        final PairedDataContainer rate = new PairedDataContainer();
        rate.fullName = "//Sub-1/EVALUATION-Constant Loss Rate// /Rate/";
        assertEquals(0, new HecPairedData(trial.getDssFile()).read(rate));
        assertEquals(102, rate.numberOrdinates);
        assertEquals(5.0, rate.yOrdinates[0][0]);
        final hms.cache.ConvergenceResult result = new hms.cache.ConvergenceResult(trial); // as the results windows read it
        assertFalse(result.isConverged());
        final PairedDataContainer objective = new PairedDataContainer();
        objective.fullName = result.getRecord().getPathname();
        assertEquals(0, new HecPairedData(result.getRecord().getDssFileName()).read(objective));
        assertEquals(102, objective.numberOrdinates);
        engine.closeProject();
    }

    /**
     * A univariate trial by percent bias, its one goal minimize, from the basin's 5 mm/h (flows under the observed):
     * the search brings the bias to zero at the rate of the observed flows, 2 mm/h; it minimized the signed bias,
     * driving the rate to its maximum of 15 and the flows further under.
     */
    @Test
    void percentBiasTrialFindsTheRateOfNoBias() throws Exception {
        final TrialProject trial = trial(SearchType.UNIVARIATE, "Bias");
        trial.setStatistic(ObjectiveStatistic.PERCENT_BIAS);
        assertEquals(0, engine.project().saveAll());
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        assertEquals(2.0, trial.getVariables().get(0).getFinalValue().value(), 0.05);
        MainWindowDriver.edt(() -> { });
        engine.closeProject();
    }

    /**
     * A univariate trial computed, then computed again after its objective statistic changed,
     * searches again: its flows are those of the rate found (peak 180 m3/s, not the 150 of the
     * basin's 5 mm/h).
     */
    @Test
    void univariateTrialSearchesAgainAfterItsStatisticChanged() throws Exception {
        final TrialProject trial = trial(SearchType.UNIVARIATE, "Statistic");
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        Thread.sleep(1100); // the statistic changed after the compute, as a user changes it
        trial.setStatistic(ObjectiveStatistic.PEAK_WEIGHTED_RMS_ERROR);
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = "//Sub-1/FLOW/01JAN2020/1HOUR/TRIAL:Rate/";
        assertEquals(0, new HecTimeSeries(trial.getDssFile()).read(flows, false));
        assertEquals(180.0, java.util.Arrays.stream(flows.values).max().getAsDouble(), 1.0);
        engine.closeProject();
    }

    /**
     * Observed flows that match a rate of 2 mm/h only from 03:00 (at 02:00 they hold 0, not 30): with the
     * objective's window set to 03:00-12:00 (as the Objective tab sets it) the search finds 2 with no residual,
     * where the whole series would give 3 and a sum of 600.
     */
    @Test
    void trialObjectiveFollowsItsStartAndEndTime() throws Exception {
        final TrialProject trial = trial(SearchType.UNIVARIATE, "Window");
        store(work.resolve("Window").resolve("gages.dss").toString(), "//Q1/FLOW/01JAN2020/1HOUR/OBS/",
                new double[] {0, 0, 0, 180, 80, 0, 0, 0, 0, 0, 0, 0, 0}, "M3/S", "INST-VAL", "00:00");
        trial.getObjective().setStartTime(new HecTime("01Jan2020", "03:00"));
        trial.getObjective().setEndTime(new HecTime("01Jan2020", "12:00"));
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        assertEquals(2.0, trial.getVariables().get(0).getFinalValue().value(), 0.05);
        assertEquals(0.0, trial.getSearchMethod().getBestValue().value(), 50.0);
        engine.closeProject();
    }

    /**
     * A log transform on the Objective tab with an observed flow missing at 08:00: the trial compares the flows
     * untransformed (as Objective.evaluate switches the transform to none), skipping the missing value, and finds
     * the rate of 2 mm/h; log-transformed, the missing value shifted every flow to the same value.
     */
    @Test
    void logTransformedObjectiveWithAMissingObservationComparesUntransformed() throws Exception {
        final TrialProject trial = trial(SearchType.UNIVARIATE, "LogMissing");
        store(work.resolve("LogMissing").resolve("gages.dss").toString(), "//Q1/FLOW/01JAN2020/1HOUR/OBS/",
                new double[] {0, 0, 30, 180, 80, 0, 0, 0, -Float.MAX_VALUE, 0, 0, 0, 0}, "M3/S", "INST-VAL", "00:00");
        trial.getObjective().setDataTransformation(hms.model.transform.SimulationModel.LOG_10.getDisplayName());
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        assertEquals(2.0, trial.getVariables().get(0).getFinalValue().value(), 0.05);
        engine.closeProject();
    }

    /**
     * Parameters chosen for a trial with their constraints left as offered: the initial and constant loss take
     * their loss method's range (0.001, its own lower bound, to 1000 mm and 300 mm/h), and the simplex search finds
     * the rate of 2 mm/h (with no upper constraint it ended at 0.001).
     */
    @Test
    void trialParametersTakeTheRangeOfTheirParameter() throws Exception {
        final TrialProject trial = trial(SearchType.SIMPLEX, "Range");
        for (OptimizationVariable variable : java.util.List.copyOf(trial.getVariables())) {
            trial.removeVariable(variable);
        }
        for (String parameter : new String[] {"Constant Loss Rate", "Initial Loss"}) {
            final OptimizationVariable variable = trial.addVariable();
            variable.setTargetName("Sub-1", true);
            assertEquals(0, variable.assignTarget(parameter, false));
        }
        final OptimizationVariable rate = trial.getVariables().get(0);
        assertEquals(0.001, rate.getMinConstraint().getValue().value(), 1e-9);
        assertEquals(300.0, rate.getMaxConstraint().getValue().value(), 1e-9);
        assertEquals(1000.0, trial.getVariables().get(1).getMaxConstraint().getValue().value(), 1e-9);
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        assertEquals(2.0, rate.getFinalValue().value(), 0.05);
        MainWindowDriver.edt(() -> { });
        engine.closeProject();
    }

    /** The subbasin renamed in its basin model: the trial's location and parameters follow it. */
    @Test
    void trialFollowsItsSubbasinRenamed() throws Exception {
        final TrialProject trial = trial(SearchType.SIMPLEX, "Renamed");
        final BasinModel3 proxy = engine.project().getBasinProxy("Basin");
        proxy.acquireModel().renameElementByName("Sub-1", "Upper");
        proxy.release();
        assertEquals("Upper", trial.getLocationName());
        assertEquals(java.util.List.of("Upper", "Upper"), trial.getVariables().stream().map(OptimizationVariable::getName).toList());
        MainWindowDriver.edt(() -> { });
        engine.closeProject();
    }

    /**
     * A trial copied (the trial manager's Copy) keeps its objective's time window and transform and its search's
     * settings: the copy took a new objective and a search of the defaults.
     */
    @Test
    void copiedTrialKeepsItsObjectiveAndSearchSettings() throws Exception {
        final TrialProject trial = trial(SearchType.DIFFERENTIALEVOLUTION, "Copy");
        trial.getObjective().setStartTime(new HecTime("01Jan2020", "03:00"));
        trial.getObjective().setDataTransformation(hms.model.transform.SimulationModel.LOG_10.getDisplayName());
        trial.getSearchMethod().setMaxIterations("7");
        ((hms.model.optimization.DifferentialEvolutionSearch) trial.getSearchMethod()).setPopulationSize(12.0);
        final TrialProject copy = Hms.hmsEngine().project().getOptimizationManager().createCopy(trial, "Rate copy");
        assertEquals(new HecTime("01Jan2020", "03:00").value(), copy.getObjective().getStartTime().value());
        assertEquals(hms.model.transform.SimulationModel.LOG_10, copy.getObjective().getDataTransformation());
        assertEquals(7, copy.getSearchMethod().getMaxIterations().intValue());
        assertEquals(12, ((DifferentialEvolutionSearch) copy.getSearchMethod()).getPopulationSize().intValue());
        MainWindowDriver.edt(() -> { }); // the explorer's queued node task for the copy runs first
        engine.closeProject();
    }

    /**
     * A trial's Custom output control, chosen as its editor sets it, with Sub-1's outflow selected: the trial writes
     * that series alone (not the precipitation) and keeps the selection in its file, read back with the project.
     */
    @Test
    void trialKeepsItsSelectedOutput() throws Exception {
        final TrialProject trial = trial(SearchType.UNIVARIATE, "Output");
        trial.setOutputControl(hms.model.project.OutputControlMode.SELECTED);
        final hms.model.data.SeriesType outflow = hms.model.data.SeriesType.create(hms.model.data.SeriesKind.OUTFLOW);
        trial.getDataExport().addSeries("Sub-1", new hms.results.TimeSeriesSpec(outflow, "1 Hour"));
        final String selected = trial.getDataExport().getValue("Sub-1", outflow);
        assertNotNull(selected);
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        final TimeSeriesContainer precip = new TimeSeriesContainer();
        precip.fullName = "//Sub-1/PRECIP-INC/01JAN2020/1HOUR/TRIAL:Rate/";
        assertFalse(new HecTimeSeries(trial.getDssFile()).read(precip, false) == 0);
        final Project project = engine.project();
        assertEquals(0, project.saveAll());
        MainWindowDriver.edt(() -> { });
        engine.closeProject();
        final Project opened = engine.openProject(Path.of(project.projectDirectory(), "Calibrate.hms").toFile(), new HashMap<>());
        final TrialProject back = opened.getOptimizationManager().findByName("Rate");
        assertEquals(selected, back.getDataExport().getValue("Sub-1", outflow));
        MainWindowDriver.edt(() -> { });
        engine.closeProject();
    }

    /** A computed trial's editor shown and left (its panels applied unchanged) leaves its results current. */
    @Test
    void computedTrialStaysCurrentAfterItsEditorIsLeft() throws Exception {
        final TrialProject trial = trial(SearchType.UNIVARIATE, "Editor");
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        Thread.sleep(1100);
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        MainWindowDriver.waitUntil(() -> MainWindowDriver.path(computes, "Rate") != null);
        MainWindowDriver.edt(() -> computes.setSelectionPath(MainWindowDriver.path(computes, "Rate")));
        MainWindowDriver.waitUntil(() -> !MainWindowDriver.find(MainWindowDriver.frame.getExplorer(),
                hms.gui.basin.OptimizationTrialPanel.class).isEmpty());
        MainWindowDriver.edt(() -> computes.setSelectionRow(0));
        MainWindowDriver.edt(() -> { });
        assertTrue(trial.isResultCurrent());
        engine.closeProject();
    }

    /** A trial whose time interval is not one its editor lists gets 15 minutes once its editor is shown and left. */
    @Test
    void trialIntervalNotListedFallsBackToFifteenMinutes() throws Exception {
        final TrialProject trial = trial(SearchType.UNIVARIATE, "Interval");
        trial.setInterval(7);
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        MainWindowDriver.waitUntil(() -> MainWindowDriver.path(computes, "Rate") != null);
        MainWindowDriver.edt(() -> computes.setSelectionPath(MainWindowDriver.path(computes, "Rate")));
        MainWindowDriver.waitUntil(() -> !MainWindowDriver.find(MainWindowDriver.frame.getExplorer(),
                hms.gui.basin.OptimizationTrialPanel.class).isEmpty());
        MainWindowDriver.edt(() -> { });
        MainWindowDriver.edt(() -> computes.setSelectionRow(0));
        MainWindowDriver.edt(() -> { });
        assertEquals(15, trial.getInterval());
        engine.closeProject();
    }

    /** A computed trial's objective function summary closes with its project, as a run's results do. */
    @Test
    void trialSummaryClosesWithItsProject() throws Exception {
        final TrialProject trial = trial(SearchType.UNIVARIATE, "Close");
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        DataStore.setComputeSpec(trial, OptimizationTrialComputeTest.class);
        MainWindowDriver.edt(() -> new hms.gui.actions.ObjFunctionSummaryAction().actionPerformed(null));
        MainWindowDriver.waitUntil(() -> summaryShowing());
        engine.closeProject();
        MainWindowDriver.waitUntil(() -> !summaryShowing());
    }

    private static boolean summaryShowing() {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            for (hms.gui.results.SummaryTable t : MainWindowDriver.find(w, hms.gui.results.SummaryTable.class)) {
                if (t.isShowing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A Markov chain proposal draws two chains besides its own from chains 1 and up, so a
     * population of 3 (as a trial's file may hold it) is refused by the trial's validation rather
     * than computed.
     */
    @Test
    void markovTrialOfThreeChainsIsRefused() throws Exception {
        final TrialProject trial = trial(SearchType.MARKOV);
        ((MarkovChainSearch) trial.getSearchMethod()).setPopulationSize(new HecDouble(3.0, 0));
        assertTimeoutPreemptively(Duration.ofSeconds(60),
                () -> assertEquals(-1, new SetOptimizationEnabledTask("Rate", false).call()));
        assertFalse(trial.isComputed());
        engine.closeProject();
    }

    /**
     * A differential evolution offspring takes three members besides its own, so a population of 3
     * (which its Population Size field accepts) is refused rather than searched without end.
     */
    @Test
    void differentialEvolutionTrialOfThreeMembersIsRefused() throws Exception {
        final TrialProject trial = trial(SearchType.DIFFERENTIALEVOLUTION, "Three");
        ((DifferentialEvolutionSearch) trial.getSearchMethod()).setPopulationSize(3.0);
        assertTimeoutPreemptively(Duration.ofSeconds(60),
                () -> assertEquals(-1, new SetOptimizationEnabledTask("Rate", false).call()));
        assertFalse(trial.isComputed());
        engine.closeProject();
    }

    /**
     * A Markov chain trial of four chains: a proposal whose sum of squared residuals is far above
     * its chain's is rejected by the accept test, so the acceptance rate its results file records
     * is below 1; its likelihood record, which its results name as the LikelihoodFunction, holds one
     * curve: at each kept generation the mean of the chains' likelihoods.
     */
    @Test
    void markovTrialRejectsSomeProposalsAndRecordsTheChainsMeanLikelihood() throws Exception {
        final TrialProject trial = markovTrial("Accept");
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        final String results = Files.readString(Path.of(hms.cache.ConvergenceResult.resultsFileName("Rate", true)));
        final java.util.regex.Matcher rate = java.util.regex.Pattern.compile("<AceptanceRate>([^<]*)<").matcher(results);
        assertTrue(rate.find(), results);
        assertTrue(Double.parseDouble(rate.group(1)) < 1.0, rate.group());
        final java.util.regex.Matcher path = java.util.regex.Pattern.compile(
                "<LikelihoodFunction>.*?<DssPathname>([^<]*)<", java.util.regex.Pattern.DOTALL).matcher(results);
        assertTrue(path.find(), results);
        final PairedDataContainer likelihood = new PairedDataContainer();
        likelihood.fullName = path.group(1);
        assertEquals(0, new HecPairedData(trial.getDssFile()).read(likelihood));
        assertEquals(1, likelihood.numberCurves);
        final hms.model.optimization.sampling.ChainHistory chains = trial.getMarkovSearch();
        assertEquals(chains.getGenerationCount(), likelihood.numberOrdinates);
        for (int g = 0; g < chains.getGenerationCount(); g++) {
            double mean = 0.0;
            for (int chain = 0; chain < chains.size(); chain++) {
                mean += chains.generationAt(g).getSample(chain).getMean() / chains.size();
            }
            assertEquals(mean, likelihood.yOrdinates[0][g], 1e-9 * Math.abs(mean));
        }
        engine.closeProject();
    }

    /**
     * A Markov chain trial of four chains on observed flows off by a few m3/s from those of any
     * loss rate: each evolution starts from the chains' latest states, so the chains agree within
     * a threshold of 1.3 before the maximum evolutions and the search is converged.
     */
    @Test
    void markovTrialConvergesOnObservedFlowsWithErrors() throws Exception {
        final TrialProject trial = markovTrial("Converge");
        store(work.resolve("Converge").resolve("gages.dss").toString(), "//Q1/FLOW/01JAN2020/1HOUR/OBS/",
                new double[] {0, 2, 27, 184, 77, 3, 0, 1, 0, 0, 0, 2, 0}, "M3/S", "INST-VAL", "00:00");
        assertEquals(0, ((MarkovChainSearch) trial.getSearchMethod()).setConvergenceThreshold("1.3"));
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        assertTrue(((MarkovChainSearch) trial.getSearchMethod()).isConverged());
        engine.closeProject();
    }

    /** The project's Markov chain trial of four chains, an initial sample of 100 and no sample after equilibrium. */
    private static TrialProject markovTrial(String name) throws Exception {
        final TrialProject trial = trial(SearchType.MARKOV, name);
        final MarkovChainSearch search = (MarkovChainSearch) trial.getSearchMethod();
        assertEquals(0, search.setPopulationSize("4"));
        assertEquals(0, search.setInitialSampleSize("100"));
        assertEquals(0, search.setPostEquilibriumSampleSize("0"));
        return trial;
    }

    /**
     * A univariate trial stopped by its Max Iterations (3) before it converged is still computed,
     * with its results stored, as the other searches stopped at their limit are.
     */
    @Test
    void univariateTrialStoppedAtItsIterationLimitIsComputed() throws Exception {
        final TrialProject trial = trial(SearchType.UNIVARIATE, "Limit");
        trial.getSearchMethod().setMaxIterations("3");
        assertEquals(0, new SetOptimizationEnabledTask("Rate", false).call());
        assertTrue(trial.isComputed());
        assertFalse(new hms.cache.ConvergenceResult(trial).isConverged());
        engine.closeProject();
    }
}
