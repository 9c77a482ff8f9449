/*
 * Each test checks that a run saving the basin's states at a time, and a second run starting at
 * that time from those states, agree from then on. Every test follows the same path: create a
 * project in its own folder under the shared temporary root, write input series to a DSS file and
 * register them as gages or paired data, build the basin, a met model and two controls, and save
 * them all. It then computes a whole run that saves a named state, computes a later run that
 * starts from that state, and compares stored flows over the shared hours through storedFlows. The
 * engine is started once for the class and shut down after it, and each test closes its project
 * before the next one opens.
 */
package hms.model.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.InitialVariable;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.recession.RecessionLayer;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A run saves the basin's states at a time and a second run, starting at that time, starts from
 * those states: the subbasin's initial loss (10 mm, 5 of them taken on the first day) and its
 * recession baseflow (2 m3/s, halved each day) carry on, through the reach, and so does the
 * linear reservoir baseflow of a second subbasin.
 */
class StateRunTest {

    /**
     * Pathname of the hourly precipitation record. Each rain-driven test both writes the series
     * under it and sets it as gage G1's relative path, so the gage reads exactly that record.
     */
    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";

    /**
     * Shared by all tests and set once in engine(). Each test opens one project through it and
     * closes it at its end, so only one project is open at a time.
     */
    private static ProjectManager engine;
    /**
     * One temporary root for the class. Each test resolves a subfolder with its own name, so
     * projects, DSS files and state files of different tests never share a path.
     */
    private static Path work;

    /**
     * Runs once before any test. The order matters: set the home directory first, then start the
     * program, and only then take its engine.
     */
    @BeforeAll
    static void engine() throws Exception {
        // Without a display this assumption aborts setup, and JUnit reports every test in the
        // class as skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points the home directory at a fresh empty folder, so whatever the program keeps under
        // it during these tests goes there instead of the real home.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-states");
    }

    @AfterAll
    static void shutdown() {
        // Runs once after all tests.
        Hms.shutdownEngine();
    }

    /**
     * Returns the values of the FLOW record that a run wrote for one element, read from that run's
     * own DSS file. The tests index the result hourly from the run's start time.
     */
    private static double[] storedFlows(RunProject run, String element) {
        final String file = run.getDssFileName();
        // Matching ignores case, and both the element part and the run part must match in full.
        // For element Reach-1 and run Whole, a path such as //REACH-1/FLOW/.../RUN:WHOLE/ is kept,
        // while a FLOW record of the same element from run Second is not. If nothing matches, the
        // lookup throws an AssertionError naming the element and the file.
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/" + element.toUpperCase() + "/FLOW/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:" + run.getName().toUpperCase() + "/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of " + element + " in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        // The read finds the record by fullName alone, and a status other than 0 fails the test
        // before any values are used.
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        return flows.values;
    }

    /**
     * Sub-1 drains into Reach-1, and Sub-2 drains nowhere, so it has no effect on Reach-1. The
     * Whole run saves state Day1 at the start of the second day, and the Second run starts from
     * Day1 at that same time.
     */
    @Test
    void theSecondRunStartsFromTheStatesTheFirstSaved() {
        final Path dir = work.resolve("States");
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = RAIN;
        // The 48 hourly values start at 01:00 on the first day, so value i is the hour ending at
        // 01:00 + i h. Index 1 (02:00, first day) holds 5 mm, index 26 (03:00, second day) holds
        // 20 mm, and index 47 ends at 00:00 on the third day, where both controls end.
        rain.values = new double[48];
        rain.values[1] = 5;
        rain.values[26] = 20;
        rain.numberValues = 48;
        rain.interval = 60;
        rain.units = "MM";
        // PER-CUM makes each value the depth that fell in the interval ending at its time.
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // A nonzero status from the DSS write fails the test before any model is built.
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        // The gage is told to read from an external DSS file, the one just written, at the RAIN
        // record.
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(RAIN);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        // The met model below is given the same unit system 2, so both read their values the same
        // way.
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        // With no routing, Reach-1 passes on what Sub-1 gives it. That is why the baseflow
        // asserted below reaches the reach unchanged.
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("36");
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        final InitialConstantState loss = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        // An initial loss of 10 with a constant rate of 0 takes all 5 mm of the first day and
        // leaves 5 mm. The second day's 20 mm then loses those 5 mm and gives 15 mm of excess, but
        // only if the saved state carries the remaining loss over.
        loss.setInitialLossByName("10");
        loss.setConstantRateByName("0");
        final RecessionBaseflow baseflow = (RecessionBaseflow) sub.setBaseflowMethod(BaseflowMethod.RECESSION);
        // Starts at 2 with a factor of 0.5 per day and a threshold of 0. Baseflow is therefore 1
        // at the second day's start and 0.5 at its end.
        baseflow.loadInitialBaseflow("2");
        baseflow.loadRecessionFactor("0.5");
        baseflow.loadThresholdFlow("0");
        sub.setDownstream(reach, false);
        // No setDownstream call for Sub-2, so its flow is read from its own record and never adds
        // to Reach-1.
        final Subbasin sub2 = (Subbasin) basin.createElement("Sub-2", ElementType.SUBBASIN);
        sub2.setArea("36");
        sub2.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        final InitialConstantState loss2 = (InitialConstantState) sub2.setLossMethod(LossMethod.INITIAL_CONSTANT);
        // An initial loss of 100 is more than the 25 mm of rain in the whole series, so Sub-2
        // loses all of it and gives only its reservoir outflow.
        loss2.setInitialLossByName("100");
        loss2.setConstantRateByName("0");
        final LinearReservoirMethod linear = (LinearReservoirMethod) sub2.setBaseflowMethod(BaseflowMethod.LINEAR_RESERVOIR);
        // One layer takes the whole baseflow (fraction 1), starts at 2, and has coefficient 10
        // with one step.
        linear.setCount(1);
        final RecessionLayer gw1 = linear.getLayer(1);
        gw1.updateInitialFlow("2");
        gw1.updateFraction("1");
        gw1.updateCoefficient("10");
        gw1.updateSteps("1");
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        // Each subbasin gets a station by its name, and both read the same gage G1.
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        ((SpecifiedAveragePrecip) met.addStation("Sub-2").getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        // Days spans two days hourly, so it has 49 values, and index 24 is 00:00 on the second
        // day.
        final Control days = project.createNewControl("Days", "", true);
        days.setStartTime(new HecTime("01Jan2020", "00:00"));
        days.setEndTime(new HecTime("03Jan2020", "00:00"));
        days.setInterval(60);
        // Day 2 starts exactly at whole-run index 24, so its 25 values line up with whole[24..48].
        final Control second = project.createNewControl("Day 2", "", true);
        second.setStartTime(new HecTime("02Jan2020", "00:00"));
        second.setEndTime(new HecTime("03Jan2020", "00:00"));
        second.setInterval(60);
        // All models and controls are saved, with status 0, before any run is created from them.
        assertEquals(0, project.saveAll());

        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Whole", "", "Basin", "Met", "Days"));
        runs.getRun("Whole").getParameters().setSaveStateName("Day1");
        // The save time must be the Day 2 control's start. Otherwise the second run's first value
        // would not sit where the state was taken.
        runs.getRun("Whole").getParameters().setSaveStateTime(new HecTime("02Jan2020", "00:00"));
        // The Whole run must finish before Second is created, because Second's start state Day1
        // only exists once Whole has saved it.
        assertTrue(runs.computeRunUnspecified("Whole", true));
        assertTrue(runs.createRun("Second", "", "Basin", "Met", "Day 2"));
        runs.getRun("Second").getParameters().setStartStateName("Day1");
        assertTrue(runs.computeRunUnspecified("Second", true));

        // The second day goes on as in the whole run: 1 m3/s of baseflow at its start (not the
        // initial 2), and of its 20 mm of rain only the 5 mm of initial loss left are lost.
        final double[] whole = storedFlows(runs.getRun("Whole"), "Reach-1");
        final double[] q = storedFlows(runs.getRun("Second"), "Reach-1");
        // 2 × 0.5 = 1: the baseflow a fresh start would not give, because it would begin at the
        // initial 2.
        assertEquals(1.0, q[0], 1e-3, Arrays.toString(q));
        // copyOfRange(24, 49) takes 25 values, the same length as q, so every hour of the second
        // day is compared.
        assertArrayEquals(Arrays.copyOfRange(whole, 24, 49), q, 1e-3);
        // Sub-2 loses all its rain; its reservoir (2 m3/s, K = 10 h) goes on from its saved outflow.
        final double[] linearWhole = storedFlows(runs.getRun("Whole"), "Sub-2");
        // 24 hourly steps of a reservoir with coefficient 10 give 2 · e^(−24/10) = 2 · e^(−2.4) ≈
        // 0.181, within 0.001.
        assertEquals(2.0 * Math.exp(-2.4), linearWhole[24], 1e-3, Arrays.toString(linearWhole));
        assertArrayEquals(Arrays.copyOfRange(linearWhole, 24, 49), storedFlows(runs.getRun("Second"), "Sub-2"), 1e-3);
        // Closing the project frees the engine for the next test's createProject.
        engine.closeProject();
    }
    /**
     * A run from a saved state goes on with the SCS unit hydrograph's runoff still to come and the
     * SCS curve number's cumulative rain: the state saved at 04:00, three hours after the rain
     * began, gives a run from 04:00 the flows of the whole run after then (not zero), its 20 mm
     * of 05:00 lost as after the 35 mm before.
     */
    @Test
    void aRunFromASavedStateGoesOnWithTheUnitHydrographsResidualRunoff() {
        final Path dir = work.resolve("Residual");
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = RAIN;
        // The depths fall in the hours ending 01:00 to 05:00. The last of the 12 values ends at
        // 12:00, the end of both controls.
        rain.values = new double[] {5, 20, 10, 0, 20, 0, 0, 0, 0, 0, 0, 0};
        rain.numberValues = 12;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(RAIN);
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // Under the standard curve-number relation, CN 80 gives S = 25400/80 − 254 = 63.5 mm and
        // Ia = 0.2 S = 12.7 mm. Excess is 22.3²/85.8 ≈ 5.80 mm at 35 mm and 42.3²/105.8 ≈ 16.91 mm
        // at 55 mm, so the 05:00 hour yields about 11.1 mm. The same 20 mm on a fresh start would
        // yield only 7.3²/70.8 ≈ 0.75 mm.
        sub.setArea("36");
        ((hms.model.basin.loss.ScsLoss2) sub.setLossMethod(LossMethod.SCS_LOSS)).setCurveNumber("80");
        ((ScsTransform) sub.setTransformMethod(TransformMethod.SCS_TRANSFORM)).setLag("60");
        // With no baseflow, Sub-1's flow is only the transformed excess. Any flow after 04:00 then
        // comes from the saved cumulative rain and the runoff already in the unit hydrograph.
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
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
        // Whole has 13 hourly values from 00:00, with index 4 at 04:00. Later has 9 values from
        // 04:00, so q[k] lines up with all[k + 4].
        final Control whole = project.createNewControl("Whole", "", true);
        whole.setStartTime(new HecTime("01Jan2020", "00:00"));
        whole.setEndTime(new HecTime("01Jan2020", "12:00"));
        whole.setInterval(60);
        final Control later = project.createNewControl("Later", "", true);
        later.setStartTime(new HecTime("01Jan2020", "04:00"));
        later.setEndTime(new HecTime("01Jan2020", "12:00"));
        later.setInterval(60);
        assertEquals(0, project.saveAll());

        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Whole"));
        runs.getRun("Run 1").getParameters().setSaveStateName("S1");
        // The state time equals Later's start, so Run 3 picks up exactly where the state was
        // taken.
        runs.getRun("Run 1").getParameters().setSaveStateTime(new HecTime("01Jan2020", "04:00"));
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        assertTrue(runs.createRun("Run 3", "", "Basin", "Met", "Later"));
        runs.getRun("Run 3").getParameters().setStartStateName("S1");
        assertTrue(runs.computeRunUnspecified("Run 3", true));

        final double[] q = storedFlows(runs.getRun("Run 3"), "Sub-1");
        final double[] all = storedFlows(runs.getRun("Run 1"), "Sub-1");
        // q[1] is the 05:00 flow. It must be clearly above zero, which a restart without the
        // carried-over runoff would not ensure.
        assertTrue(q[1] > 1, Arrays.toString(q));
        // This compares 05:00 to 12:00, eight values, leaving out the restart hour itself.
        assertArrayEquals(Arrays.copyOfRange(all, 5, 13), Arrays.copyOfRange(q, 1, 9), 1e-3);
        engine.closeProject();
    }

    /** A Green and Ampt soil started from a state saved at 04:00 holds the water it took in before, as in the whole run. */
    @Test
    void aGreenAndAmptRunFromASavedStateGoesOnWithItsInfiltration() {
        final Path dir = work.resolve("GreenAmpt");
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = RAIN;
        rain.values = new double[] {5, 20, 10, 0, 20, 0, 0, 0, 0, 0, 0, 0};
        rain.numberValues = 12;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(RAIN);
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36");
        final EnergyBudgetLossRate ga = (EnergyBudgetLossRate) sub.setLossMethod(LossMethod.GREEN_AMPT);
        ga.setInitialVariable(InitialVariable.WATER_CONTENT);
        // Initial water content 0.1 against a saturated 0.45 leaves a deficit of 0.35 for the
        // wetting front to fill.
        ga.setInitialContent("0.1");
        ga.setSaturatedContent("0.45");
        ga.setWettingFrontSuction("100");
        ga.setHydraulicConductivity("1");
        // With no transform and no baseflow, Sub-1's flow is just the rain the soil did not take
        // in. The compared flows therefore follow the saved infiltration state directly.
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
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
        final Control whole = project.createNewControl("Whole", "", true);
        whole.setStartTime(new HecTime("01Jan2020", "00:00"));
        whole.setEndTime(new HecTime("01Jan2020", "12:00"));
        whole.setInterval(60);
        final Control later = project.createNewControl("Later", "", true);
        later.setStartTime(new HecTime("01Jan2020", "04:00"));
        later.setEndTime(new HecTime("01Jan2020", "12:00"));
        later.setInterval(60);
        assertEquals(0, project.saveAll());

        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Whole"));
        runs.getRun("Run 1").getParameters().setSaveStateName("S1");
        runs.getRun("Run 1").getParameters().setSaveStateTime(new HecTime("01Jan2020", "04:00"));
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        assertTrue(runs.createRun("Run 3", "", "Basin", "Met", "Later"));
        runs.getRun("Run 3").getParameters().setStartStateName("S1");
        assertTrue(runs.computeRunUnspecified("Run 3", true));

        final double[] all = storedFlows(runs.getRun("Run 1"), "Sub-1");
        final double[] q = storedFlows(runs.getRun("Run 3"), "Sub-1");
        // Same window as the SCS test: 05:00 to 12:00 of the whole run against q[1..8].
        assertArrayEquals(Arrays.copyOfRange(all, 5, 13), Arrays.copyOfRange(q, 1, 9), 1e-3);
        engine.closeProject();
    }

    /**
     * A run starts from a state saved with a reservoir's overtop breach failed (at 02:00, when the
     * pool passes 106 m) and a second reservoir's breach not yet failed: both breach states, their
     * failure times written as the program writes them (a date and time, or null), are read back,
     * and the failed breach's reservoir goes on from 04:00 as in the whole run, its opening restored.
     */
    @Test
    void aRunStartsFromAStateSavedWithAFailedAndAnUnfailedBreach() throws Exception {
        final Path dir = work.resolve("Breach");
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("flow.dss").toString();
        final TimeSeriesContainer flow = new TimeSeriesContainer();
        // Instantaneous inflow every hour from 00:00 to 12:00, 13 values. It rises from 10 to a
        // peak of 60 at 03:00 and falls back to 10.
        flow.fullName = "//Q1/FLOW/01JAN2020/1HOUR/GAGE/";
        flow.values = new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};
        flow.numberValues = 13;
        flow.interval = 60;
        flow.units = "CMS";
        flow.type = "INST-VAL";
        flow.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(flow));
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(flow.fullName);
        // Two points make storage linear in elevation, 100 per metre: 105 holds 500, 106 holds 600
        // and 110 holds 1000.
        assertEquals(0, ((hms.model.data.DataObserver) DataStore.getPairedDataContainer().createPairedData("Pool", "",
                hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE)).writeOrdinates(
                new hec.heclib.util.HecDoubleArray(new double[] {100, 120}), new hec.heclib.util.HecDoubleArray(new double[] {0, 2000})));
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        // Holds the element that the next reservoir is attached below. It starts as the source fed
        // by gage Q1.
        hms.model.basin.BasinElement2 upstream = (hms.model.basin.BasinElement2) basin.createElement("Source-1", ElementType.SOURCE);
        ((hms.model.basin.flowmethod.FlowGageMethod) ((hms.model.basin.SourceBasin) upstream)
                .selectFlowMethod(hms.model.basin.FlowMethod.GAGE_FLOW)).setGageName("Q1");
        // Builds Reservoir-106 and then Reservoir-110, each named after its trigger elevation, in
        // one chain: Source-1, Reservoir-106, Reservoir-110, Sink-1.
        for (String trigger : new String[] {"106", "110"}) {
            final hms.model.basin.Reservoir pond = (hms.model.basin.Reservoir) basin.createElement("Reservoir-" + trigger, ElementType.RESERVOIR);
            final hms.model.basin.reservoir.ControlledOutflowRoute route = (hms.model.basin.reservoir.ControlledOutflowRoute)
                    pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW);
            route.setTableType(hms.model.basin.reservoir.TableType.ELEVATION_STORAGE);
            route.setElevationStorageTable("Pool");
            // Both pools start at 105, below both triggers, so any failure comes from the inflow
            // raising the pool.
            assertEquals(0, route.setInitialValueFromString(hms.model.basin.reservoir.ReservoirVariable.ELEVATION, "105"));
            // Identical breaches, 101 to 107 with a 10-wide bottom and 1:1 sides, forming linearly
            // over a development time of 1 once the pool reaches the trigger.
            final hms.model.basin.hydraulics.BreachBase breach = route.setBreach(hms.model.basin.hydraulics.StructureType.OVERTOP_BREACH);
            assertEquals(0, breach.setTopElevationFromString("107"));
            assertEquals(0, breach.setBottomElevationFromString("101"));
            assertEquals(0, breach.setBottomWidthFromString("10"));
            assertEquals(0, breach.setLeftSideSlopeFromString("1"));
            assertEquals(0, breach.setRightSideSlopeFromString("1"));
            assertEquals(0, breach.setDevelopmentTimeFromString("1"));
            assertEquals(0, breach.setTriggerMethodFromString("Elevation"));
            assertEquals(0, breach.setTriggerElevationFromString(trigger));
            assertEquals(0, breach.setProgressionMethodFromString("Linear"));
            upstream.setDownstream(pond, false);
            // Advancing upstream is what links the second reservoir below the first.
            upstream = pond;
        }
        // After the loop, upstream is Reservoir-110, which drains to the sink.
        upstream.setDownstream((hms.model.basin.Basin) basin.createElement("Sink-1", ElementType.SINK), false);
        basinProxy.release();
        basinProxy.release();
        // Each run names a met model, so one is made. The basin has no subbasins, so no
        // precipitation is set up in it.
        project.createNewMet("Met", "", false);
        final Control whole = project.createNewControl("Whole", "", true);
        whole.setStartTime(new HecTime("01Jan2020", "00:00"));
        whole.setEndTime(new HecTime("01Jan2020", "12:00"));
        whole.setInterval(60);
        final Control later = project.createNewControl("Later", "", true);
        later.setStartTime(new HecTime("01Jan2020", "04:00"));
        later.setEndTime(new HecTime("01Jan2020", "12:00"));
        later.setInterval(60);
        assertEquals(0, project.saveAll());

        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Whole"));
        runs.getRun("Run 1").getParameters().setSaveStateName("S1");
        runs.getRun("Run 1").getParameters().setSaveStateTime(new HecTime("01Jan2020", "04:00"));
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        // The saved state is a text file, S1.state, in the project's basinStates folder.
        final String state = Files.readString(dir.resolve("basinStates").resolve("S1.state"));
        // Each breach writes its own failure-time line. The failed one has a date and time, and
        // the unfailed one has null. The message prints the whole file.
        assertTrue(state.contains("Breach Failure Time: 2020-01-01T02:00") && state.contains("Breach Failure Time: null"), state);
        assertTrue(runs.createRun("Run 2", "", "Basin", "Met", "Later"));
        runs.getRun("Run 2").getParameters().setStartStateName("S1");
        assertTrue(runs.computeRunUnspecified("Run 2", true));
        final double[] all = storedFlows(runs.getRun("Run 1"), "Reservoir-106");
        final double[] q = storedFlows(runs.getRun("Run 2"), "Reservoir-106");
        // all[4..12] starts at 04:00 and has the same 9 values as q, so here the restart hour is
        // compared too. Both arrays are printed on failure.
        assertArrayEquals(Arrays.copyOfRange(all, 4, 13), q, 1e-3, Arrays.toString(all) + Arrays.toString(q));
        engine.closeProject();
    }

    /**
     * A reservoir on an outflow curve starts a run from the state saved at 04:00: its outflow and
     * storage from then on are those of the whole run, not those of a start at outflow = inflow.
     */
    @Test
    void aReservoirStartsFromItsSavedStorage() throws Exception {
        final Path dir = work.resolve("Pond");
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("flow.dss").toString();
        final TimeSeriesContainer flow = new TimeSeriesContainer();
        flow.fullName = "//Q1/FLOW/01JAN2020/1HOUR/GAGE/";
        flow.values = new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};
        flow.numberValues = 13;
        flow.interval = 60;
        flow.units = "CMS";
        flow.type = "INST-VAL";
        flow.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(flow));
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(flow.fullName);
        // Outflow is one tenth of storage along the whole curve: 100 gives 10 and 1000 gives 100.
        assertEquals(0, ((hms.model.data.DataObserver) DataStore.getPairedDataContainer().createPairedData("Curve", "",
                hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE)).writeOrdinates(
                new hec.heclib.util.HecDoubleArray(new double[] {0, 100, 1000}), new hec.heclib.util.HecDoubleArray(new double[] {0, 10, 100})));
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final hms.model.basin.SourceBasin source = (hms.model.basin.SourceBasin) basin.createElement("Source-1", ElementType.SOURCE);
        ((hms.model.basin.flowmethod.FlowGageMethod) source.selectFlowMethod(hms.model.basin.FlowMethod.GAGE_FLOW)).setGageName("Q1");
        final hms.model.basin.Reservoir pond = (hms.model.basin.Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
        pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS);
        pond.getRouteElement().setTableType(hms.model.basin.reservoir.TableType.STORAGE_OUTFLOW);
        pond.getRouteElement().setStorageOutflowTable("Curve");
        // The whole run starts with outflow equal to its inflow of 10, that is storage 100. At
        // 04:00 the inflow is 40, so a fresh start there would mean outflow 40 and storage 400;
        // the comparison below rules that out.
        pond.getRouteElement().setOutflowEqualsInflow(true);
        source.setDownstream(pond, false);
        pond.setDownstream((hms.model.basin.Basin) basin.createElement("Sink-1", ElementType.SINK), false);
        basinProxy.release();
        basinProxy.release();
        project.createNewMet("Met", "", false);
        final Control whole = project.createNewControl("Whole", "", true);
        whole.setStartTime(new HecTime("01Jan2020", "00:00"));
        whole.setEndTime(new HecTime("01Jan2020", "12:00"));
        whole.setInterval(60);
        final Control later = project.createNewControl("Later", "", true);
        later.setStartTime(new HecTime("01Jan2020", "04:00"));
        later.setEndTime(new HecTime("01Jan2020", "12:00"));
        later.setInterval(60);
        assertEquals(0, project.saveAll());

        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Whole"));
        runs.getRun("Run 1").getParameters().setSaveStateName("S1");
        runs.getRun("Run 1").getParameters().setSaveStateTime(new HecTime("01Jan2020", "04:00"));
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        assertTrue(runs.createRun("Run 2", "", "Basin", "Met", "Later"));
        runs.getRun("Run 2").getParameters().setStartStateName("S1");
        assertTrue(runs.computeRunUnspecified("Run 2", true));

        final double[] all = storedFlows(runs.getRun("Run 1"), "Reservoir-1");
        final double[] q = storedFlows(runs.getRun("Run 2"), "Reservoir-1");
        // Compares 04:00 to 12:00, nine values, including the restart hour.
        assertArrayEquals(Arrays.copyOfRange(all, 4, 13), q, 1e-3, Arrays.toString(all) + Arrays.toString(q));
        engine.closeProject();
    }
    /**
     * A reservoir with no inflow and a pump that never switches on saves a state with no change
     * time. A run must then start from that state. Only the state text and the run's success are
     * checked; no flows are compared.
     */
    @Test
    void aRunStartsFromAStateSavedWithAPumpThatNeverSwitched() throws Exception {
        final Path dir = work.resolve("Pump");
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        assertEquals(0, ((hms.model.data.DataObserver) DataStore.getPairedDataContainer().createPairedData("Pool", "",
                hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE)).writeOrdinates(
                new hec.heclib.util.HecDoubleArray(new double[] {100, 120}), new hec.heclib.util.HecDoubleArray(new double[] {0, 2000})));
        final hms.model.basin.Reservoir pond = (hms.model.basin.Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
        final hms.model.basin.reservoir.ControlledOutflowRoute route = (hms.model.basin.reservoir.ControlledOutflowRoute)
                pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW);
        route.setTableType(hms.model.basin.reservoir.TableType.ELEVATION_STORAGE);
        route.setElevationStorageTable("Pool");
        // Nothing is upstream of the reservoir, so its pool starts at 105 and never rises toward a
        // switch-on of 119.
        assertEquals(0, route.setInitialValueFromString(hms.model.basin.reservoir.ReservoirVariable.ELEVATION, "105"));
        // The pump discharge is 5 at every head from 0 to 20.
        assertEquals(0, ((hms.model.data.DataObserver) DataStore.getPairedDataContainer().createPairedData("Head", "",
                hms.model.data.PairedDataType.STAGE_FLOW_TABLE)).writeOrdinates(
                new hec.heclib.util.HecDoubleArray(new double[] {0, 20}), new hec.heclib.util.HecDoubleArray(new double[] {5, 5})));
        final hms.model.basin.hydraulics.HeadDischargePump pump = (hms.model.basin.hydraulics.HeadDischargePump)
                route.setPump(hms.model.basin.hydraulics.StructureType.HEAD_DISCHARGE_PUMP, 1);
        pump.setTableName("Head");
        // Switch-on above anything the pool reaches: the pump stays off and its change time unset.
        assertEquals(0, pump.setIntakeElevation("100") + pump.setDischargeElevation("110") + pump.setSwitchOnElevation("119")
                + pump.setSwitchOffElevation("101") + pump.setMinimumRunTime("0") + pump.setMinimumRestTime("0")
                + pump.setNumberOfPumps("1") + pump.updateHeadLossExpression("0"));
        // Sink-1 is the only element downstream. The pump's discharge elevation is set in the sum
        // of setter codes above, and each setter must return 0 for that sum to be 0.
        pond.setDownstream((hms.model.basin.Basin) basin.createElement("Sink-1", ElementType.SINK), false);
        basinProxy.release();
        basinProxy.release();
        project.createNewMet("Met", "", false);
        final Control whole = project.createNewControl("Whole", "", true);
        whole.setStartTime(new HecTime("01Jan2020", "00:00"));
        whole.setEndTime(new HecTime("01Jan2020", "12:00"));
        whole.setInterval(60);
        final Control later = project.createNewControl("Later", "", true);
        later.setStartTime(new HecTime("01Jan2020", "04:00"));
        later.setEndTime(new HecTime("01Jan2020", "12:00"));
        later.setInterval(60);
        assertEquals(0, project.saveAll());

        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Whole"));
        runs.getRun("Run 1").getParameters().setSaveStateName("S1");
        runs.getRun("Run 1").getParameters().setSaveStateTime(new HecTime("01Jan2020", "04:00"));
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        final String state = Files.readString(dir.resolve("basinStates").resolve("S1.state"));
        // A pump that never changed state writes null for its change time.
        assertTrue(state.contains("State Change Time: null"), state);
        assertTrue(runs.createRun("Run 2", "", "Basin", "Met", "Later"));
        runs.getRun("Run 2").getParameters().setStartStateName("S1");
        // The second run must compute from a state whose change time is null.
        assertTrue(runs.computeRunUnspecified("Run 2", true));
        engine.closeProject();
    }
}
