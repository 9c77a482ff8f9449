/*
 * Builds one small project per test: an hourly rain gage, a 36 km2 subbasin with an
 * initial-constant loss of 2 mm/h and no transform or baseflow, a loss zone holding it, and a met
 * model feeding it the gage. It then makes a forecast alternative and computes it by running
 * ForecastDeleteTask and then ForecastRunTask. A per-test callback can add gages, a stage-flow
 * table or a reach, or change Sub-1, before the basin is released. The forecast step raises the
 * zone's loss rate to 4 mm/h, and the results are read back from the forecast's DSS file under an
 * F part built from the forecast and basin names.
 */
package hms.model.blend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.cache.SimulationResult;
import hms.gui.actions2.MainWindowDriver;
import hms.gui.basin.ForecastAltPanel;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.ModelParameter;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.b.BlendMethodType;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.routing.VariableType;
import hms.model.basin.RouteMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.summary.StatisticType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.ElementType;
import hms.task.ForecastCreateTask;
import hms.task.ForecastDeleteTask;
import hms.task.ForecastRunTask;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BiConsumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A forecast alternative computed by the tasks the main window's compute action posts for it
 * (ForecastBatchTask: ForecastDeleteTask readies it, ForecastRunTask computes it).
 */
class ForecastComputeTest {

    /**
     * Engine shared by every test. Each test closes its project, so the next createProject starts
     * from no open project.
     */
    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skips all tests without a display, since one of them builds a Swing editor and the
        // engine start is made with one.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Sends anything resolved against the home directory into a fresh temporary directory.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-fcstc");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /**
     * Rain 0, 5, 20, 10 mm in the hours from 01:00 on 36 km2 losing 2 mm/h (1 mm/h = 10 m3/s), no
     * transform or baseflow; the forecast (lookback from 23:00, forecast time 01:00) sets the loss
     * rate of the zone holding Sub-1 to 4 mm/h: its stored outflow is 0 until 01:00, then 10, 160,
     * 60 m3/s.
     */
    @Test
    void forecastComputedFromTheMainWindowTasksStoresTheAdjustedOutflow() throws Exception {
        final Forecast forecast = forecast("Fcst", "01:00", (basin, sub) -> { });
        // At 4 mm/h the rain of 5, 20 and 10 mm leaves 1, 16 and 6 mm of excess. Since 1 mm/h over
        // 36 km2 is 36,000 m3 in 3,600 s, or 10 m3/s, this gives 10, 160 and 60 at indices 3 to 5,
        // that is 02:00 to 04:00 counting from 23:00. The basin's own 2 mm/h would have given 30,
        // 180 and 80.
        assertArrayEquals(new double[] {0, 0, 0, 10, 160, 60, 0, 0, 0, 0, 0, 0, 0, 0}, compute(forecast), 1e-6);
        engine.closeProject();
    }

    /** The results windows find the computed subbasin in the forecast's results, read back from their file. */
    @Test
    void forecastResultsAreReadBackForTheResultsWindows() throws Exception {
        compute(forecast("Store", "01:00", (basin, sub) -> { }));
        // The results store must classify Sub-1 of Forecast 1 and Basin as a subbasin after the
        // compute.
        assertEquals(ElementType.SUBBASIN, DataStore.getForecastResults().getElementType("Forecast 1", "Basin", "Sub-1", true));
        engine.closeProject();
    }

    /** The statuses of a compute not yet made list Sub-1 as not available, not as the computed one's. */
    @Test
    void statusesOfAnotherComputeAreNotTheComputedOnes() throws Exception {
        compute(forecast("Other", "01:00", (basin, sub) -> { }));
        // The second key here is the project name "Other", not the basin name "Basin" that was
        // computed, so the first listed series reports NOT_AVAILABLE.
        assertEquals(hms.cache.ElementStatus.NOT_AVAILABLE,
                DataStore.getForecastResults().listSeries("Forecast 1", "Other").get(0).getStatus());
        engine.closeProject();
    }

    /**
     * Split at 03:00 (160 m3/s), the part after the forecast time continues from the flow there;
     * a step blend chosen in the forecast, to the flow observed at 03:00 (130 m3/s), lowers the
     * later flow by 30 (the basin model as its editor makes it, its file's Allow Blending unset).
     */
    @Test
    void forecastContinuesAcrossTheForecastTimeAndBlendsTowardsTheObserved() throws Exception {
        // With no observed gage, splitting at 03:00 must give exactly the series of the 01:00
        // split, so the part after the forecast time carries on from 160 without a jump.
        assertArrayEquals(new double[] {0, 0, 0, 10, 160, 60, 0, 0, 0, 0, 0, 0, 0, 0},
                compute(forecast("Split", "03:00", (basin, sub) -> { })), 1e-6);
        engine.closeProject();
        final Forecast blended = forecast("Blend", "03:00", (basin, sub) -> {
            final TimeSeriesContainer observed = new TimeSeriesContainer();
            observed.fullName = "//Q1/FLOW/01JAN2020/1HOUR/OBS/";
            observed.values = new double[] {0, 0, 0, 20, 130, 50, 10};
            observed.numberValues = observed.values.length;
            observed.interval = 60;
            observed.units = "CMS";
            observed.type = "INST-VAL";
            // The observed series starts at the lookback start, so its indices line up with the
            // computed ones: 20 at 02:00, 130 at 03:00, 50 at 04:00 and 10 at 05:00.
            observed.startTime = new HecTime("31Dec2019", "23:00").getMinutes();
            final String dss = work.resolve("Blend").resolve("gages.dss").toString();
            assertEquals(0, new HecTimeSeries(dss).write(observed));
            final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dss);
            gage.setRelativePath(observed.fullName);
            sub.setObservedFlowGage("Q1");
        });
        // The blend method is set on the forecast's own blending element after creation, not in
        // the basin model.
        blended.getBlendingElement("Sub-1").setBlendMethod(BlendMethodType.STEP_BLEND);
        // Up to the forecast time the stored flow matches the observed values (20, 130). The step
        // of 130 − 160 = −30 then turns 60 at 04:00 into 30, and the later hours stay at 0 rather
        // than −30.
        assertArrayEquals(new double[] {0, 0, 0, 20, 130, 30, 0, 0, 0, 0, 0, 0, 0, 0}, compute(blended), 1e-6);
        // the cumulative outflow (1000 m3) goes on across the forecast time, and the residual is the
        // flow observed after it (50, 10) less the forecast's; the editor's Output field shows the DSS file
        assertArrayEquals(new double[] {0, 0, 0, 36, 306, 594, 648, 648}, Arrays.copyOf(series(blended, "FLOW-CUMULATIVE"), 8), 1e-6);
        // After 03:00 the residual is 50 − 30 = 20 at 04:00 and 10 − 0 = 10 at 05:00, and it is
        // zero up to the forecast time.
        assertArrayEquals(new double[] {0, 0, 0, 0, 0, 20, 10}, Arrays.copyOf(series(blended, "FLOW-RESIDUAL"), 7), 1e-6);
        // One-element array through which the lambda below hands the panel back to this thread.
        final ForecastAltPanel[] editor = new ForecastAltPanel[1];
        // Builds the editor on the Swing event thread and waits for it, so the panel exists before
        // it is searched.
        SwingUtilities.invokeAndWait(() -> editor[0] = new ForecastAltPanel(blended, engine.project()));
        // At least one ValueField in the editor must show the forecast's DSS file name.
        assertTrue(MainWindowDriver.find(editor[0], ValueField.class).stream().anyMatch(f -> f.getText().equals(blended.getDssFileName())));
        engine.closeProject();
    }

    /**
     * Sub-1 with a stage-flow table (10 m at 1000 m3/s) and stage gage S1 observing 1, 1, 1, 1, 5, 9, 6, 2, 1 m
     * in the hours from 23:00: split at 03:00, the forecast keeps the observed stage after the forecast time, and
     * its summary gives the observed peak of 9 m at 04:00.
     */
    @Test
    void forecastKeepsTheObservedStageAfterTheForecastTime() throws Exception {
        final Forecast staged = forecast("Stage", "03:00", (basin, sub) -> {
            final TimeSeriesContainer observed = new TimeSeriesContainer();
            observed.fullName = "//S1/STAGE/01JAN2020/1HOUR/OBS/";
            // Indices from 23:00 put the peak of 9 m at index 5, that is 04:00.
            observed.values = new double[] {1, 1, 1, 1, 5, 9, 6, 2, 1, 1, 1, 1, 1, 1};
            observed.numberValues = observed.values.length;
            observed.interval = 60;
            observed.units = "M";
            observed.type = "INST-VAL";
            observed.startTime = new HecTime("31Dec2019", "23:00").getMinutes();
            final String dss = work.resolve("Stage").resolve("gages.dss").toString();
            assertEquals(0, new HecTimeSeries(dss).write(observed));
            final DataEntry gage = DataStore.getGageData().createGage("S1", "", GageType.STAGE_GAGE);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dss);
            gage.setRelativePath(observed.fullName);
            final DataObserver table = (DataObserver) DataStore.getPairedDataContainer().createPairedData("Rating", "", PairedDataType.STAGE_FLOW_TABLE);
            table.setUnits("M", "M3/S", false);
            // A two-point table, 0 m at 0 m3/s and 10 m at 1000 m3/s, so stage is flow divided by
            // 100.
            assertEquals(0, table.writeOrdinates(new HecDoubleArray(new double[] {0, 10}), new HecDoubleArray(new double[] {0, 1000})));
            sub.setStageFlowTableName("Rating");
            sub.setObservedStageGage("S1");
        });
        compute(staged);
        assertArrayEquals(new double[] {1, 1, 1, 1, 5, 9, 6, 2, 1}, Arrays.copyOf(series(staged, "STAGE-OBSERVED"), 9), 1e-6);
        final SimulationResult summary = staged.getStateStore().findElement("Sub-1");
        // The value is compared as text, with seven decimals.
        assertEquals("9.0000000", summary.getMeasure(StatisticType.OBSERVED_STAGE_MAXIMUM).getValue().toString());
        assertEquals("01Jan2020, 04:00", summary.getMeasure(StatisticType.OBSERVED_STAGE_MAXIMUM_TIME).getValue().toString());
        engine.closeProject();
    }

    /**
     * Sub-1 with a stage-flow table (10 m at 1000 m3/s) computes 0, 0, 0, 0, 0.1, 1.6, 0.6, 0 m from
     * 23:00: split at 03:00, its summary's computed stage spans both parts (minimum 0 m at 23:00, the
     * start, as the flow statistics count from it).
     */
    @Test
    void forecastSummaryShowsTheComputedStageOfBothParts() throws Exception {
        final Forecast staged = forecast("Rated", "03:00", (basin, sub) -> {
            final DataObserver table = (DataObserver) DataStore.getPairedDataContainer().createPairedData("Rating", "", PairedDataType.STAGE_FLOW_TABLE);
            table.setUnits("M", "M3/S", false);
            // By the table's proportion the flows 10, 160 and 60 m3/s give 0.1, 1.6 and 0.6 m, so
            // the maximum falls at 03:00 and the minimum of 0 is first reached at 23:00.
            assertEquals(0, table.writeOrdinates(new HecDoubleArray(new double[] {0, 10}), new HecDoubleArray(new double[] {0, 1000})));
            sub.setStageFlowTableName("Rating");
        });
        compute(staged);
        final SimulationResult summary = staged.getStateStore().findElement("Sub-1");
        assertEquals("31Dec2019, 23:00", summary.getMeasure(StatisticType.STAGE_MINIMUM_TIME).getValue().toString());
        assertEquals("01Jan2020, 03:00", summary.getMeasure(StatisticType.STAGE_MAXIMUM_TIME).getValue().toString());
        engine.closeProject();
    }

    /**
     * The forecast takes Reach-1's initial outflow and Sub-1's initial baseflow from flow gage Q1,
     * observed in CFS (353.147 cfs = 10 m3/s): in the metric basin both start at 10 m3/s.
     */
    @Test
    void initialOutflowAndBaseflowFromAFlowGageInCfsAreInTheBasinsUnits() throws Exception {
        final Forecast gaged = forecast("Gaged", "01:00", (basin, sub) -> {
            final TimeSeriesContainer observed = new TimeSeriesContainer();
            observed.fullName = "//Q1/FLOW/01JAN2020/1HOUR/OBS/";
            observed.values = new double[14];
            // 353.14667 cfs is 10 m3/s, so a correct conversion into the basin's units gives 10.
            Arrays.fill(observed.values, 353.14667);
            observed.numberValues = observed.values.length;
            observed.interval = 60;
            observed.units = "CFS";
            observed.type = "INST-VAL";
            observed.startTime = new HecTime("31Dec2019", "23:00").getMinutes();
            final String dss = work.resolve("Gaged").resolve("gages.dss").toString();
            assertEquals(0, new HecTimeSeries(dss).write(observed));
            final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dss);
            gage.setRelativePath(observed.fullName);
            final RecessionBaseflow recession = (RecessionBaseflow) sub.setBaseflowMethod(BaseflowMethod.RECESSION);
            // The baseflow of 1 and the lag route's initial outflow of 1 set here are replaced by
            // the gage value once the forecast names Q1 for Sub-1 and Reach-1.
            recession.loadInitialBaseflow("1");
            recession.loadRecessionFactor("0.5");
            recession.loadThresholdFlowToPeak("0.2");
            final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
            sub.setDownstream(reach, false);
            final hms.model.basin.routing.LagRoute route = (hms.model.basin.routing.LagRoute) reach.setRouteMethod(RouteMethod.LAG);
            route.setInitialVariable(VariableType.SPECIFIED_OUTFLOW);
            // Both setters' statuses are checked at once through their sum.
            assertEquals(0, route.setLagFromText("120") + route.setInitialOutflow("1"));
        });
        // Naming Q1 on the forecast's reach and subbasin models, not in the basin, is what makes
        // the initial values come from the gage.
        gaged.getReachModel("Reach-1").setFlowGageName("Q1");
        gaged.getSubbasinModel("Sub-1").setFlowGageName("Q1");
        compute(gaged);
        // The first stored baseflow is 10 m3/s receded over one hour at a factor of 0.5 raised to
        // 1/24: 10 × 0.5^(1/24) ≈ 9.715.
        assertEquals(10 * Math.pow(0.5, 1 / 24.0), series(gaged, "FLOW-BASE")[0], 1e-3);
        final TimeSeriesContainer outflow = new TimeSeriesContainer();
        outflow.fullName = "//REACH-1/FLOW/01JAN2020/1HOUR/FOR:FORECAST 1:BASIN/";
        assertEquals(0, new HecTimeSeries(gaged.getDssFileName()).read(outflow, false));
        // The reach's first outflow is the gage's 10 m3/s, not the initial outflow of 1 set in the
        // basin.
        assertEquals(10, outflow.values[0], 1e-3);
        engine.closeProject();
    }

    /** The forecast's record of Sub-1 of the C part, as computed. */
    private static double[] series(Forecast forecast, String cPart) {
        final TimeSeriesContainer tsc = new TimeSeriesContainer();
        // The F part joins the forecast name and the basin name, and the path parts are upper
        // case.
        tsc.fullName = "//SUB-1/" + cPart + "/01JAN2020/1HOUR/FOR:FORECAST 1:BASIN/";
        // A nonzero read status, such as a missing record, fails the calling test here.
        assertEquals(0, new HecTimeSeries(forecast.getDssFileName()).read(tsc, false));
        return tsc.values;
    }

    /** The forecast's outflow of Sub-1 computed by the tasks of the main window's compute action. */
    private static double[] compute(Forecast forecast) throws Exception {
        // Order matters: the delete task readies the forecast before the run task computes it.
        assertEquals(0, new ForecastDeleteTask("Forecast 1", "Basin").execute());
        assertEquals(0, new ForecastRunTask("Forecast 1", "Basin", false).execute());
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = "//SUB-1/FLOW/01JAN2020/1HOUR/FOR:FORECAST 1:BASIN/";
        assertEquals(0, new HecTimeSeries(forecast.getDssFileName()).read(flows, false));
        // The stored series must start at the lookback start, so index 0 is 23:00 in every
        // expected array.
        assertEquals(new HecTime("31Dec2019", "23:00").getMinutes(), flows.startTime);
        return flows.values;
    }

    /** The project and its forecast of the rain above, forecast time at the given hour of 01Jan2020. */
    private static Forecast forecast(String name, String forecastTime, BiConsumer<BasinModel2, Subbasin> setup) throws Exception {
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        // Period-cumulative values stamped at each hour's end from 00:00, so the 5, 20 and 10 mm
        // fall in the hours ending 02:00, 03:00 and 04:00.
        rain.values = new double[] {0, 0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0};
        rain.numberValues = rain.values.length;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(rain.fullName);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        // Set the same as the met model below.
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36");
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        ((InitialConstantState) sub.getLossRate()).setInitialLossByName("0");
        ((InitialConstantState) sub.getLossRate()).setConstantRateByName("2");
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        // The zone "Upper" holding Sub-1 is what the forecast's loss adjustment addresses.
        final ZoneConfiguration zones = new ZoneConfiguration("Loss Zones", "", ElementType.SUBBASIN, basin);
        basin.addZoneConfiguration(zones);
        zones.createElement("Upper", "").addElement("Sub-1");
        // Runs after the default subbasin and zone are in place and before the basin is released,
        // so a test can add to them or change them.
        setup.accept(basin, sub);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        // Released twice: once for acquireModel, and once more, the same pattern the met proxy
        // follows below.
        basinProxy.release();
        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final ForecastCreateTask create = new ForecastCreateTask("Forecast 1");
        create.setName("Basin");
        create.setDescription("Met");
        create.setDuration(60);
        assertEquals(0, create.call());
        final Forecast forecast = project.getForecastManager().getForecast("Forecast 1");
        forecast.setLookbackStart(new HecTime("31Dec2019", "23:00"));
        forecast.setForecastStart(new HecTime("01Jan2020", forecastTime));
        // From the 23:00 lookback start to 12:00 at one hour gives the 14 values compared in the
        // tests.
        forecast.setForecastEnd(new HecTime("01Jan2020", "12:00"));
        final ModelParameter rate = forecast.getMethodParameters(LossMethod.INITIAL_CONSTANT).stream()
                .filter(p -> p.getName().equals("Constant Loss Rate")).findFirst().orElseThrow();
        forecast.setLossZoneConfigName("Loss Zones");
        // Replaces Sub-1's loss rate of 2 mm/h with 4 mm/h for this forecast only; the basin model
        // itself keeps 2.
        forecast.setZoneAdjustment("Upper", rate, AdjustmentType.VALUE, new HecDouble(4));
        // The save must report 0 before the forecast is handed back for computing.
        assertEquals(0, project.saveAll());
        return forecast;
    }
}
