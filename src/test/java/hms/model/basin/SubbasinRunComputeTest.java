package hms.model.basin;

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
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.loss.DeficitConstantMethod;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.ExponentialLoss;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.InitialVariable;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.ScsLoss2;
import hms.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.MonthlyBaseflow;
import hms.model.basin.recession.RecessionLayer;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ChannelSegment;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.PlaneSegment;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.SnyderTransform;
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
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunManager;
import hms.model.project.RunProject;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The subbasin's loss, transform and baseflow methods computed within a simulation run: a
 * subbasin of 36 km2 (1 mm in an hour = 10 m3/s) takes the hourly rain of a gage, and the flows
 * the run stores follow from the rain by each method's own rule.
 */
class SubbasinRunComputeTest {

    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
    /** Rain of the hours ending 01:00 .. 48:00; 35 mm in all, 20 mm in the hour ending 03:00. */
    private static final double[] MM = new double[48];
    private static final double M3S_PER_MM = 10.0;

    static {
        MM[1] = 5;
        MM[2] = 20;
        MM[3] = 10;
    }

    private static ProjectManager engine;
    private static Path work;
    private static int projects;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-subrun");
    }

    @AfterEach
    void close() {
        engine.closeProject();
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /**
     * Makes a project whose subbasin "Sub-1" is set up by the caller (methods none by default),
     * computes run "Run 1" over 00:00 .. 48:00 and returns the subbasin's stored hourly flows.
     */
    private static double[] computeSubbasin(Consumer<Subbasin> setup) {
        final Path dir = work.resolve("P" + (++projects));
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = RAIN;
        rain.values = MM;
        rain.numberValues = MM.length;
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
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        setup.accept(sub);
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

        final Control control = project.createNewControl("Days", "", true);
        control.setStartTime(new HecTime("01Jan2020", "00:00"));
        control.setEndTime(new HecTime("03Jan2020", "00:00"));
        control.setInterval(60);
        assertEquals(0, project.saveAll());

        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Days"));
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        final RunProject run = runs.getRun("Run 1");
        final String file = run.getDssFileName();
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/FLOW/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:RUN 1/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of Sub-1 in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        return flows.values;
    }

    /** The volume of hourly flows, in mm over the subbasin. */
    private static double depth(double[] flows) {
        return Arrays.stream(flows).sum() / M3S_PER_MM;
    }

    private static int peakIndex(double[] flows) {
        int peak = 0;
        for (int i = 1; i < flows.length; i++) {
            if (flows[i] > flows[peak]) {
                peak = i;
            }
        }
        return peak;
    }

    @Test
    void initialAndConstantLossTakesTheInitialLossThenTheRateEachHour() {
        // Initial loss 10 mm: all 5 mm of the second hour and 5 of the third's 20 mm, where the
        // rate of 2 mm/h acts on the share of the hour left after it (15 / 20): 13.5 mm run off.
        final double[] q = computeSubbasin(sub -> {
            final InitialConstantState loss = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
            loss.setInitialLossByName("10");
            loss.setConstantRateByName("2");
        });
        assertEquals(0.0, q[2], 1e-6);
        assertEquals(13.5 * M3S_PER_MM, q[3], 1e-3);
        assertEquals(8 * M3S_PER_MM, q[4], 1e-3);
        assertEquals(21.5, depth(q), 1e-3);
    }

    @Test
    void scsCurveNumberExcessFollowsTheRunoffEquation() {
        // CN 80: S = 25400 / 80 - 254 = 63.5 mm, Ia = 0.2 S = 12.7 mm.
        final double s = 63.5;
        final double ia = 12.7;
        final double[] q = computeSubbasin(sub -> {
            final ScsLoss2 loss = (ScsLoss2) sub.setLossMethod(LossMethod.SCS_LOSS);
            loss.setCurveNumber("80");
            loss.setInitialAbstraction("12.7");
        });
        final double q25 = Math.pow(25 - ia, 2) / (25 - ia + s);
        final double q35 = Math.pow(35 - ia, 2) / (35 - ia + s);
        assertEquals(0.0, q[2], 1e-6);
        assertEquals(q25 * M3S_PER_MM, q[3], 1e-3);
        assertEquals((q35 - q25) * M3S_PER_MM, q[4], 1e-3);
    }

    @Test
    void clarkAndScsUnitHydrographsKeepTheVolumeAndDelayThePeak() {
        final double[] clark = computeSubbasin(sub -> {
            final ClarkTransform t = (ClarkTransform) sub.setTransformMethod(TransformMethod.CLARK);
            t.setTimeOfConcentration("3");
            t.setStorageCoefficient("2");
        });
        assertEquals(35.0, depth(clark), 0.1);
        assertTrue(peakIndex(clark) > 3, Arrays.toString(clark));
        assertTrue(clark[peakIndex(clark)] < 20 * M3S_PER_MM, Arrays.toString(clark));

        final double[] scs = computeSubbasin(sub ->
                ((ScsTransform) sub.setTransformMethod(TransformMethod.SCS_TRANSFORM)).setLag("120"));
        assertEquals(35.0, depth(scs), 0.1);
        // The hour of 20 mm ends at 03:00; its graph peaks about lag + dt/2 later.
        assertTrue(Math.abs(peakIndex(scs) - 5) <= 1, Arrays.toString(scs));
    }

    @Test
    void recessionBaseflowFallsByItsFactorEachDay() {
        // 2 m3/s at the start, a recession constant of 0.5 a day: 1 m3/s after 24 hours.
        final double[] q = computeSubbasin(sub -> {
            final RecessionBaseflow b = (RecessionBaseflow) sub.setBaseflowMethod(BaseflowMethod.RECESSION);
            b.loadInitialBaseflow("2");
            b.loadRecessionFactor("0.5");
            b.loadThresholdFlow("0");
            sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
            ((InitialConstantState) sub.getLossRate()).setInitialLossByName("100");
            ((InitialConstantState) sub.getLossRate()).setConstantRateByName("0");
        });
        assertEquals(2.0, q[0], 1e-6);
        assertEquals(1.0, q[24], 1e-3);
        assertEquals(0.5, q[48], 1e-3);
    }

    @Test
    void deficitAndConstantLossActsAsInitialAndConstantWhileNoWaterEvaporates() {
        // No evapotranspiration in the met model: the initial deficit of 10 mm is not recovered.
        final double[] q = computeSubbasin(sub -> {
            final DeficitConstantMethod loss = (DeficitConstantMethod) sub.setLossMethod(LossMethod.DEFICIT_CONSTANT);
            loss.setInitialDeficit("10");
            loss.setMaximumDeficit("40");
            loss.setPercolationRate("2");
        });
        assertEquals(0.0, q[2], 1e-6);
        assertEquals(13.5 * M3S_PER_MM, q[3], 1e-3);
        assertEquals(8 * M3S_PER_MM, q[4], 1e-3);
    }

    @Test
    void simpleCanopyAndSurfaceHoldTheFirstRainUpToTheirCapacities() {
        // Canopy 2 mm and surface 3 mm, both empty at the start: the 5 mm of the second hour fill
        // them, and the rest runs off.
        final double[] q = computeSubbasin(sub -> {
            final SimpleCanopy canopy = (SimpleCanopy) sub.setCanopyMethod(CanopyMethod.SIMPLE);
            canopy.setInitialStoragePercent("0");
            canopy.setStorageCapacity("2");
            final StorageBase surface = (StorageBase) sub.setSurfaceMethod(SurfaceMethod.SIMPLE);
            surface.setInitialPercent("0");
            surface.setStorageCapacity("3");
        });
        assertEquals(0.0, q[2], 1e-6);
        assertEquals(20 * M3S_PER_MM, q[3], 1e-3);
        assertEquals(30.0, depth(q), 1e-3);
    }

    @Test
    void snyderUnitHydrographKeepsTheVolumeAndPeaksAfterTheLag() {
        final double[] q = computeSubbasin(sub -> {
            final SnyderTransform t = (SnyderTransform) sub.setTransformMethod(TransformMethod.SNYDER);
            t.setTp("3");
            t.setCp("0.6");
        });
        assertEquals(35.0, depth(q), 0.1);
        // The hour of 20 mm ends at 03:00; a lag of 3 hours puts the peak near 06:00.
        assertTrue(Math.abs(peakIndex(q) - 6) <= 1, Arrays.toString(q));
    }

    @Test
    void linearReservoirAndMonthlyBaseflowsGiveTheirFlows() {
        // One reservoir, K = 10 h, 2 m3/s at the start and no percolation: 2 e^(-t / 10).
        final double[] reservoir = computeSubbasin(sub -> {
            final LinearReservoirMethod linear = (LinearReservoirMethod) sub.setBaseflowMethod(BaseflowMethod.LINEAR_RESERVOIR);
            linear.setCount(1);
            final RecessionLayer gw1 = linear.getLayer(1);
            gw1.updateInitialFlow("2");
            gw1.updateFraction("1");
            gw1.updateCoefficient("10");
            gw1.updateSteps("1");
            final InitialConstantState loss = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
            loss.setInitialLossByName("100");
            loss.setConstantRateByName("0");
        });
        assertEquals(2.0, reservoir[0], 1e-6);
        assertEquals(2.0 * Math.exp(-1.0), reservoir[10], 1e-3);

        // January's 1.5 m3/s under the direct runoff of the rain.
        final double[] monthly = computeSubbasin(sub ->
                ((MonthlyBaseflow) sub.setBaseflowMethod(BaseflowMethod.MONTHLY_CONSTANT)).setMonthlyRate(0, "1.5"));
        assertEquals(1.5, monthly[1], 1e-6);
        assertEquals(20 * M3S_PER_MM + 1.5, monthly[3], 1e-3);
    }

    @Test
    void greenAndAmptInfiltratesByItsEquationOncePonded() {
        // K = 1 mm/h, suction 100 mm, deficit 0.45 - 0.10: S = 35 mm. The 5 mm of the second hour
        // all infiltrate; ponded through the third, F rises from 5 by K t = F - 5 - S ln((F + S) / 40).
        final double[] q = computeSubbasin(sub -> {
            final EnergyBudgetLossRate ga = (EnergyBudgetLossRate) sub.setLossMethod(LossMethod.GREEN_AMPT);
            ga.setInitialVariable(InitialVariable.WATER_CONTENT);
            ga.setInitialContent("0.1");
            ga.setSaturatedContent("0.45");
            ga.setWettingFrontSuction("100");
            ga.setHydraulicConductivity("1");
        });
        double f = 10;
        for (int i = 0; i < 50; i++) {
            f = 5 + 1 + 35 * Math.log((f + 35) / 40);
        }
        assertEquals(0.0, q[2], 1e-6);
        assertEquals((20 - (f - 5)) * M3S_PER_MM, q[3], 0.02 * q[3]);
    }

    @Test
    void soilMoistureAccountingInfiltratesAtItsMaximumRateWhileTheSoilIsNearlyEmpty() {
        // Empty soil of 100 mm, 2 mm/h at most (falling as the soil fills), no percolation.
        final double[] q = computeSubbasin(sub -> {
            final SoilMoistureAccount sma = (SoilMoistureAccount) sub.setLossMethod(LossMethod.SOIL_MOISTURE_ACCOUNT);
            sma.setSoilInitialStorage("0");
            sma.setMaximumInfiltration("2");
            sma.setSoilStorageCapacity("100");
            sma.setSoilTensionCapacity("50");
            sma.setSoilPercRate("0");
        });
        assertEquals(3 * M3S_PER_MM, q[2], 0.02 * q[2]);
        assertEquals(18 * M3S_PER_MM, q[3], 0.02 * q[3]);
        assertEquals(8 * M3S_PER_MM, q[4], 0.02 * q[4]);
    }

    @Test
    void soilMoistureAccountingKeepsTheTensionWaterOfAFullSoil() {
        // Full soil all of tension water: nothing percolates, so nothing infiltrates and the rain runs off.
        final double[] q = computeSubbasin(sub -> {
            final SoilMoistureAccount sma = (SoilMoistureAccount) sub.setLossMethod(LossMethod.SOIL_MOISTURE_ACCOUNT);
            sma.setSoilInitialStorage("100");
            sma.setMaximumInfiltration("10");
            sma.setSoilStorageCapacity("100");
            sma.setSoilTensionCapacity("100");
            sma.setSoilPercRate("10");
        });
        assertEquals(35.0, depth(q), 1e-3, Arrays.toString(q));
        assertEquals(20 * M3S_PER_MM, q[3], 1e-3, Arrays.toString(q));
    }

    @Test
    void kinematicWavePlaneKeepsTheVolumeAndDelaysThePeak() {
        final double[] q = computeSubbasin(sub -> {
            final KinematicWave wave = (KinematicWave) sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
            final PlaneSegment plane = wave.getPlane(1);
            plane.setLength("300");
            plane.setSlope("0.02");
            plane.setRoughness("0.05");
            plane.setPercentArea("100");
            wave.setPlaneDefined(1, true);
        });
        // The 300 m plane drains within the two days (hourly samples of a quick hydrograph sum
        // to its volume only roughly), and still drains an hour after the rain has stopped.
        assertEquals(35.0, depth(q), 2.5);
        assertTrue(q[5] > 0.0 && q[peakIndex(q)] < 1.05 * 20 * M3S_PER_MM, Arrays.toString(q));
    }

    @Test
    void kinematicWaveSubcollectorFlowLeavesTheSubbasinWithoutAMainChannel() {
        // The plane drains into a subcollector serving all 36 km2; with no main channel length,
        // the subcollector's routed flow is the subbasin's outflow.
        final double[] q = computeSubbasin(sub -> {
            final KinematicWave wave = (KinematicWave) sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
            final PlaneSegment plane = wave.getPlane(1);
            plane.setLength("300");
            plane.setSlope("0.02");
            plane.setRoughness("0.05");
            plane.setPercentArea("100");
            wave.setPlaneDefined(1, true);
            final ChannelSegment collector = wave.getChannel(1);
            collector.setShape(ChannelShape.RECTANGLE);
            wave.setChannelDefined(1, true);
            assertEquals(0, collector.setLength("1000") + collector.setSlope("0.01") + collector.setManningsN("0.05")
                    + collector.setWidth("10") + collector.setArea("36"));
        });
        assertEquals(35.0, depth(q), 2.5, Arrays.toString(q));
    }

    @Test
    void kinematicWavePlaneRisesAsItsExcessDepthUntilTheTopOfThePlaneArrives() {
        // A 5 km plane, S = 0.01, n = 0.1: flow per unit width h^(5/3). Until the wave from the
        // top of the plane arrives (about 10 hours in), the foot's depth is the excess fallen so
        // far, R: 5, 25 and 35 mm after the second, third and fourth hours, and Q = R^(5/3) / 5000
        // m over the 36 km2.
        final double[] q = computeSubbasin(sub -> {
            final KinematicWave wave = (KinematicWave) sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
            final PlaneSegment plane = wave.getPlane(1);
            plane.setLength("5000");
            plane.setSlope("0.01");
            plane.setRoughness("0.1");
            plane.setPercentArea("100");
            wave.setPlaneDefined(1, true);
        });
        final double[] depthMm = {0, 0, 5, 25, 35, 35, 35, 35};
        for (int h = 2; h < depthMm.length; h++) {
            final double expected = Math.pow(depthMm[h] / 1000, 5.0 / 3.0) / 5000 * 36e6;
            assertEquals(expected, q[h], 1e-3 * expected, "hour " + h + ": " + Arrays.toString(q));
        }
        assertEquals(0.0, q[1], 1e-9, Arrays.toString(q));
    }

    @Test
    void kinematicWaveChannelRisesAsItsLateralInflowUntilItsTopArrives() {
        // No plane: the excess runs straight into a 50 km rectangular main channel, 50 m wide, S =
        // 0.0005, n = 0.1: Q = 0.1^-1 50^(-2/3) S^(1/2) A^(5/3). Until the wave from its top
        // arrives, the foot's flow area is the lateral inflow fallen so far, 0.72 m2 a mm (the
        // router's segments fill within 2.5 % of it while the excess rises, and hold it flat for
        // the next day).
        final double[] q = computeSubbasin(sub -> {
            final KinematicWave wave = (KinematicWave) sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
            final ChannelSegment main = wave.getChannel(3);
            main.setShape(ChannelShape.RECTANGLE);
            main.setLength("50000");
            main.setSlope("0.0005");
            main.setManningsN("0.1");
            main.setWidth("50");
        });
        final double a = 10 * Math.pow(50, -2.0 / 3.0) * Math.sqrt(0.0005);
        final double[] depthMm = {0, 0, 5, 25, 35, 35, 35, 35};
        for (int h = 2; h < depthMm.length; h++) {
            final double expected = a * Math.pow(0.72 * depthMm[h], 5.0 / 3.0);
            assertEquals(expected, q[h], 0.03 * expected, "hour " + h + ": " + Arrays.toString(q));
        }
        assertEquals(q[7], q[20], 1e-6 * q[7], Arrays.toString(q));
    }

    @Test
    void exponentialLossTakesItsCoefficientTimesTheIntensityToItsExponent() {
        // No initial loss and a ratio of 1: the loss of an hour of intensity I is 0.5 I^0.5.
        final double[] q = computeSubbasin(sub -> {
            final ExponentialLoss loss = (ExponentialLoss) sub.setLossMethod(LossMethod.EXPONENTIAL);
            loss.setInitialLoss("0");
            loss.setStartLossCoeff("0.5");
            loss.setLossCoeffRatio("1");
            loss.setPrecipExponent("0.5");
        });
        assertEquals((5 - 0.5 * Math.sqrt(5)) * M3S_PER_MM, q[2], 1e-3 * q[2]);
        assertEquals((20 - 0.5 * Math.sqrt(20)) * M3S_PER_MM, q[3], 1e-3 * q[3]);
    }
}
