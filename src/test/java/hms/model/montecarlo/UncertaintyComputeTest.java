package hms.model.montecarlo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.cache.MonteCarloResults;
import hms.model.Parameter;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.StatisticType;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.UniformDistributionData;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.SubbasinMet;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.ElementType;
import hms.task.MonteCarloCountTask;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An uncertainty analysis computed by the task the progress dialogs post for it
 * (MonteCarloCountTask): samples drawn, realizations computed, statistics stored.
 */
class UncertaintyComputeTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        assertTrue(Hms.launchInterface(true));
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-mcc");
    }

    @AfterAll
    static void shutdown() throws Exception {
        Hms.shutdownInterface();
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        Hms.shutdownEngine();
    }

    /** The outflow statistic of the analysis element, as the results panels read it. */
    private static double[] read(MonteCarloResults results, StatisticType statistic) {
        final SeriesType type = SeriesType.create(SeriesKind.OUTFLOW);
        type.setStatisticType(statistic);
        final HmsTimeSeries series = results.getTimeSeries(type);
        assertNotNull(series, statistic.toString());
        final TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = series.pathname();
        // 00:00 to 12:00 hourly: 13 values.
        assertEquals(13, series.read(tsc, false));
        return tsc.values;
    }

    /**
     * Rain 0, 5, 20, 10 mm in hourly steps on 36 km2 (1 mm/h = 10 m3/s), no initial loss, a
     * constant loss rate drawn uniformly from 1 to 3 mm/h: the outflow at 03:00 of a realization is
     * 10 x (20 - rate), so its mean over the realizations is 200 - 10 x the mean drawn rate.
     */
    @Test
    void realizationsOfAUniformLossRateGiveTheStatisticsOfTheirFlows() throws Exception {
        final MonteCarloAnalysis mca = makeAnalysis("Uncertain", "G1");
        final MonteCarloParameter parameter = mca.getParameterList().get(0);
        assertEquals(20, new MonteCarloCountTask("Loss Rate").call());
        assertEquals(20, mca.getCompletedCount());

        final double[] samples = Arrays.stream(mca.getModelSet().getSeries(mca.getModelSet().getParameterResult(parameter)).getValues())
                .mapToDouble(Double::parseDouble).toArray();
        assertEquals(20, samples.length);
        assertTrue(Arrays.stream(samples).allMatch(r -> r >= 1 && r <= 3), Arrays.toString(samples));
        assertTrue(Arrays.stream(samples).distinct().count() > 10, "drawn values differ");
        final double meanRate = Arrays.stream(samples).average().orElseThrow();
        final double maxRate = Arrays.stream(samples).max().orElseThrow();

        final MonteCarloResults results = new MonteCarloResults(mca.getElement("Sub-1"));
        final double[] mean = read(results, StatisticType.MEAN);
        final double[] minimum = read(results, StatisticType.MINIMUM);
        assertEquals(200 - 10 * meanRate, mean[3], 0.01);
        assertEquals(200 - 10 * maxRate, minimum[3], 0.01);
        assertEquals(0.0, mean[6], 1e-6);
        engine.closeProject();
    }

    /**
     * The computed analysis' results as the Results tab's nodes open them: Parameter 1's window
     * lists the 20 drawn loss rates, and Sub-1's Outflow graph plots the stored mean, mean plus and
     * minus one standard deviation, maximum and minimum; neither computes the analysis again.
     */
    @Test
    void parameterAndOutflowWindowsShowTheComputedResults() throws Exception {
        final MonteCarloAnalysis mca = makeAnalysis("Windows", "G1");
        assertEquals(20, new MonteCarloCountTask("Loss Rate").call());
        final String[] drawn = mca.getModelSet().getSeries(mca.getModelSet().getParameterResult(mca.getParameterList().get(0))).getValues();
        final String computed = mca.getLastExecution().toString();
        javax.swing.SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showUncertaintyParameterDialog("Loss Rate", 1));
        javax.swing.SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showDataDisplayDialog("Loss Rate", "Sub-1", SeriesType.create(SeriesKind.OUTFLOW)));
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        final java.util.List<javax.swing.JTable> tables = new java.util.ArrayList<>();
        final java.util.List<String> legend = new java.util.ArrayList<>();
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof hms.gui.results.UncertaintyGraphFrame && w.isShowing()) {
                    tables.addAll(find(w, javax.swing.JTable.class));
                } else if (w instanceof hms.gui.results.UncertaintyGraphWindow && w.isShowing()) {
                    find(w, hec.gfx2d.LegendPanel.class).forEach(p -> find(p, javax.swing.JLabel.class).forEach(l -> legend.add(l.getText())));
                }
            }
        });
        assertEquals(1, tables.size());
        assertEquals(20, tables.get(0).getRowCount());
        assertEquals(drawn[0], tables.get(0).getValueAt(0, 1));
        assertEquals(5, legend.size(), legend.toString());
        assertEquals(computed, mca.getLastExecution().toString());
        engine.closeProject();
    }

    private static <T> java.util.List<T> find(java.awt.Container root, Class<T> type) {
        final java.util.List<T> found = new java.util.ArrayList<>();
        for (java.awt.Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof java.awt.Container) {
                found.addAll(find((java.awt.Container) c, type));
            }
        }
        return found;
    }

    /**
     * The analysis' progress (its dialog's middle label and bars) follows each realization's
     * simulation steps in the analysis' window, and the realizations done, 1 of 20 a 5 %.
     */
    @Test
    void progressFollowsTheSimulationTimeOfTheRealizations() throws Exception {
        final MonteCarloAnalysis mca = makeAnalysis("Progress", "G1");
        final java.util.List<String> times = new java.util.ArrayList<>();
        final java.util.List<Integer> realizations = new java.util.ArrayList<>();
        final hms.model.project.AnalysisObserverBase progress = new hms.model.project.AnalysisObserverBase(mca.getRunner()) {
            @Override
            public void onCurrentTime(HecTime time) {
                times.add(time.dateAndTime(4));
            }

            @Override
            public void onSecondPercent(int p) {
                realizations.add(p);
            }
        };
        assertEquals(20, new MonteCarloCountTask("Loss Rate").call());
        progress.detach();
        assertTrue(times.contains("01Jan2020, 01:00") && times.get(times.size() - 1).equals("01Jan2020, 12:00"), times.toString());
        assertEquals(java.util.stream.IntStream.rangeClosed(0, 20).map(i -> 5 * i).boxed().toList(), realizations);
        engine.closeProject();
    }

    /**
     * A copy of the analysis (the manager's copy, its seed 1234 too) draws the loss rates its source draws, as it
     * does when read back from its file; it drew from a sampler not seeded with its seed.
     */
    @Test
    void copiedAnalysisDrawsTheSamplesOfItsSeed() throws Exception {
        final MonteCarloAnalysis mca = makeAnalysis("CopySeed", "G1");
        final MonteCarloAnalysis copy = engine.project().getMonteCarloManager().createComponent(mca, "Loss Copy");
        assertNotNull(copy);
        assertEquals(20, new MonteCarloCountTask("Loss Rate").call());
        assertEquals(20, new MonteCarloCountTask("Loss Copy").call());
        final String[] drawn = mca.getModelSet().getSeries(mca.getModelSet().getParameterResult(mca.getParameterList().get(0))).getValues();
        final String[] copied = copy.getModelSet().getSeries(copy.getModelSet().getParameterResult(copy.getParameterList().get(0))).getValues();
        assertEquals(Arrays.asList(drawn), Arrays.asList(copied));
        engine.closeProject();
    }

    /** A project whose analysis was computed, saved as another with its data copied, is the other project, with the analysis and its results. */
    @Test
    void computedAnalysisIsCopiedWithTheProjectSavedAs() throws Exception {
        makeAnalysis("Computed", "G1");
        assertEquals(20, new MonteCarloCountTask("Loss Rate").call());
        final java.nio.file.Path copy = work.resolve("Copied");
        assertEquals(0, engine.copyProject("Copied", copy.toString(), "", true, false));
        final String hms = Files.readString(copy.resolve("Copied.hms"));
        assertTrue(hms.startsWith("Project: Copied\n") && hms.contains("DSS File Name: Copied.dss\n"), hms);
        assertTrue(Files.exists(copy.resolve("montecarlo/Loss_Rate.mca")) && Files.exists(copy.resolve("montecarlo/Loss Rate.dss")));
        engine.closeProject();
    }

    /**
     * A computed analysis renamed in the manager, saved and opened again is the one analysis of its new name, to be
     * computed again: the old name's .mca file was left and read back as a second analysis.
     */
    @Test
    void renamedAnalysisIsReadBackUnderItsNewNameOnly() throws Exception {
        makeAnalysis("Renamed", "G1");
        assertEquals(20, new MonteCarloCountTask("Loss Rate").call());
        assertTrue(engine.project().getMonteCarloManager().renameComponent("Loss Rate", "Rates"));
        assertEquals(0, engine.project().saveAll());
        engine.closeProject();
        final Project project = engine.openProject(work.resolve("Renamed").resolve("Renamed.hms").toFile(), new java.util.HashMap<>());
        assertEquals(java.util.List.of("Rates"), project.getMonteCarloManager().getComponents().stream().map(MonteCarloAnalysis::getName).toList());
        assertTrue(!project.getMonteCarloManager().findComponent("Rates").hasResults());
        engine.closeProject();
    }

    /**
     * A dependent parameter (the Sampler Dependent choice): Sub-1's initial loss of each realization is 1 + 2 x its
     * drawn loss rate, plus a constant 0 (it stopped at a NullPointerException, the runner holding no computation).
     */
    @Test
    void dependentParameterFollowsItsIndependentParameter() throws Exception {
        final MonteCarloAnalysis mca = makeAnalysis("Dependent", "G1");
        final MonteCarloParameter initial = mca.addParameter();
        initial.setTargetName("Sub-1");
        initial.setVariable(mca.getVariables("Sub-1").stream().filter(p -> p.getTypeName().equals("Initial Loss")).findFirst().orElseThrow());
        initial.setSamplingMethod(SamplingMethodType.COMBINATION);
        final CombinationSampling regression = (CombinationSampling) initial.getSampling();
        regression.setIndependentTargetName("Sub-1");
        regression.setIndependentMethod(mca.getParameterList().get(0).getParameter());
        regression.setCombinationAlpha("1");
        regression.setCombinationBeta("2");
        regression.setDistribution(DistributionType.CONSTANT);
        ((hms.model.data.distribution.ConstantDistributionData) regression.getDistribution()).setValue("0");
        assertEquals(20, new MonteCarloCountTask("Loss Rate").call());
        final double[][] drawn = new double[2][];
        for (int k = 0; k < 2; k++) {
            drawn[k] = Arrays.stream(mca.getModelSet().getSeries(mca.getModelSet().getParameterResult(mca.getParameterList().get(k))).getValues())
                    .mapToDouble(Double::parseDouble).toArray();
        }
        for (int i = 0; i < 20; i++) {
            assertEquals(1 + 2 * drawn[0][i], drawn[1][i], 1e-9);
        }
        engine.closeProject();
    }

    /**
     * A loss rate taken in sequence from a parameter value table of 1.5, 2.5 and 2.0 mm/h repeats the table over the
     * realizations (it stopped at a NullPointerException: nothing checked the parameters, which reads the table).
     */
    @Test
    void specifiedSequenceParameterTakesItsTableInTurn() throws Exception {
        final MonteCarloAnalysis mca = makeAnalysis("Sequence", "G1");
        final MonteCarloParameter rate = mca.getParameterList().get(0);
        final hms.model.data.DataRecord table = (hms.model.data.DataRecord) DataStore.getPairedDataContainer()
                .createPairedData("Rates", "", hms.model.data.PairedDataType.PARAMETER_VALUE);
        table.setParameter(rate.getParameter());
        assertEquals(0, table.writeValues(new String[][] {{"1", "1.5"}, {"2", "2.5"}, {"3", "2.0"}}));
        rate.setSamplingMethod(SamplingMethodType.SPECIFIED_SEQUENCE);
        ((SpecifiedSequenceSampling) rate.getSampling()).setTableName("Rates");
        assertEquals(20, new MonteCarloCountTask("Loss Rate").call());
        final String[] drawn = mca.getModelSet().getSeries(mca.getModelSet().getParameterResult(rate)).getValues();
        assertEquals(java.util.List.of(1.5, 2.5, 2.0, 1.5, 2.5, 2.0),
                Arrays.stream(drawn).limit(6).map(Double::valueOf).toList());
        engine.closeProject();
    }

    /** A realization that cannot compute (its met model names a gage the project lacks) fails the analysis. */
    @Test
    void aRealizationThatFailsFailsTheAnalysis() throws Exception {
        final MonteCarloAnalysis mca = makeAnalysis("NoGage", "G9");
        assertEquals(-1, new MonteCarloCountTask("Loss Rate").call());
        assertEquals(0, mca.getCompletedCount());
        // The first realization computed and failed: its log is kept for the user to read.
        assertTrue(Files.exists(work.resolve("NoGage").resolve("Loss_Rate__01.log")));
        assertEquals(-1, new MonteCarloCountTask("No Such Analysis").call());
        engine.closeProject();
    }

    /**
     * A project whose subbasin (36 km2, no transform or baseflow) takes the rain of gage G1 through
     * the met model's station gage {@code metGage}, and an analysis "Loss Rate" of 20 realizations
     * of its constant loss rate drawn uniformly from 1 to 3 mm/h.
     */
    private static MonteCarloAnalysis makeAnalysis(String name, String metGage) throws Exception {
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        rain.values = new double[] {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0};
        rain.numberValues = rain.values.length;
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
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36");
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        final InitialConstantState loss = (InitialConstantState) sub.getLossRate();
        loss.setInitialLossByName("0");
        loss.setConstantRateByName("2.00");
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        final SubbasinMet station = met.addStation("Sub-1");
        ((SpecifiedAveragePrecip) station.getPrecipitation()).setGageName(metGage);
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final MonteCarloAnalysis mca = project.getMonteCarloManager().getOrCreateComponent("Loss Rate");
        mca.setBasinName("Basin");
        mca.setMetName("Met");
        mca.setStartTime(new HecTime("01Jan2020", "00:00"));
        mca.setEndTime(new HecTime("01Jan2020", "12:00"));
        mca.setInterval(60);
        mca.setSeed(1234);
        mca.setRealizations("20");
        final MonteCarloParameter parameter = mca.addParameter();
        parameter.setTargetName("Sub-1");
        final Parameter<?> rate = mca.getVariables("Sub-1").stream()
                .filter(p -> p.getTypeName().equals("Constant Loss Rate")).findFirst()
                .orElseThrow(() -> new AssertionError(mca.getVariables("Sub-1").stream().map(p -> p.getTypeName() + "/" + p.describe(false)).toList()));
        parameter.setVariable(rate);
        parameter.setSamplingMethod(SamplingMethodType.PDF);
        final UniformDistributionData uniform = (UniformDistributionData)
                ((PdfSamplingMethod) parameter.getSampling()).createDistribution(DistributionType.UNIFORM);
        uniform.setLowerLimit("1");
        uniform.setUpperLimit("3");
        mca.getOrCreateElement("Sub-1").addSeries(SeriesType.create(SeriesKind.OUTFLOW));
        assertEquals(0, project.saveAll());
        // The explorer chooses the new met model's node, then opens its editors, on the event thread: done before the
        // test closes the project, or the editors load the met model again from the project opened next and save it there.
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        return mca;
    }
}
