/*
 * Runs the same small basin once U.S.-customary and once metric, each method's inputs typed in
 * that system's units, and checks that stored flows or sediment loads agree after conversion.
 * compute builds a fresh project per call: a DSS rain record and gage, a basin whose Sub-1 and
 * downstream elements the caller's consumers set up, a met model tying Sub-1 to the gage, and a
 * two-day hourly control. It then computes the run and reads back one element's flows. runDss
 * keeps that run's file for stored. Some tests type values in one system, switch the basin, and
 * compare the results.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.canopy.CanopyElement;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.CropCoefficientType;
import hms.model.basin.canopy.InterceptionCapacityType;
import hms.model.basin.canopy.InterceptionModel;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ConstantChannelLoss;
import hms.model.basin.channelloss.PercolationChannelLoss;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.basin.diverter.ConstantDiverter;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.loss.DeficitConstantMethod;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.ExponentialLoss;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.InitialVariable;
import hms.model.basin.loss.LayeredGreenAmpt;
import hms.model.basin.loss.LinearDeficitConstantLoss;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.ScsLoss2;
import hms.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.routing.LagRoute;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.TrapezoidSection;
import hms.model.basin.routing.VariableType;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.LosAngelesDebrisFlow;
import hms.model.basin.sediment.LosAngelesDebrisFlow2T5;
import hms.model.basin.sediment.MsdpmDebrisFlow;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SubbasinElement;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ChannelSegment;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.PlaneSegment;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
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
 * A subbasin of 10 square miles in a U.S.-customary basin and of the same 25.899881 km2 in a
 * metric one, both under 35 mm of rain with no loss: the runs take the area in the basin's own
 * units, so each run's flows hold 35 mm over the subbasin and the flows in CFS are those in M3/S
 * times 35.3147. Each project is made with its unit system chosen in the program settings, as
 * File > New does, and its basin and met models take it from there.
 */
class BasinUnitSystemRunTest {

    /**
     * The rain record's DSS pathname, both written into rain.dss and given to gage G1 as its
     * relative path, so the gage finds exactly this record.
     */
    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
    /**
     * Forty-eight hourly values cover the control's two days. Only hours 1 to 3 rain, and 5 + 20 +
     * 10 = 35 mm is the depth every hydrograph check expects.
     */
    private static final double[] MM = new double[48];
    /**
     * Cubic feet in a cubic metre: a flow in M3/S times this gives CFS.
     */
    private static final double CFS_PER_M3S = 35.3147;
    /**
     * Ten square miles in square kilometres, so the metric subbasin has the same area as the
     * U.S.-customary one of "10".
     */
    private static final double KM2 = 25.899881;

    static {
        MM[1] = 5;
        MM[2] = 20;
        MM[3] = 10;
    }

    private static ProjectManager engine;
    private static Path work;
    /**
     * Counts the projects made, giving each compute a folder P1, P2, and so on. The reopen test
     * uses the current count to find the last one.
     */
    private static int projects;
    /** The DSS file of the last run computed. */
    private static String runDss;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-units");
    }

    @AfterEach
    void close() {
        // Closing after each test leaves no project open for the next compute's createProject,
        // including the project the reopen test opens itself.
        engine.closeProject();
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /**
     * Computes a run of subbasin "Sub-1" (area and transform as given) in a basin of the unit
     * system; with open, the basin stays open as in its editor while the run computes, else the
     * run reads it from its file. Returns the subbasin's stored hourly flows.
     */
    private static double[] compute(int unitSystem, String area, boolean open, Consumer<Subbasin> transform) {
        // No elements are added below Sub-1, and Sub-1's own flows are returned.
        return compute(unitSystem, area, open, transform, sub -> { }, "Sub-1");
    }

    /** As above, with the elements below Sub-1 that below joins; returns the stored flows of the element named. */
    private static double[] compute(int unitSystem, String area, boolean open, Consumer<Subbasin> transform,
            Consumer<Subbasin> below, String element) {
        // The counter is advanced before use, so the first call works in P1, and the project takes
        // the folder's name.
        final Path dir = work.resolve("P" + (++projects));
        // The unit system is set in the program settings before the project exists, so the basin
        // and met model created below take it, as the asserts check. 1 is U.S. customary (CFS) and
        // 2 is metric (M3/S).
        engine.programSettings().setDefaultUnitSystem(unitSystem);
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        // An hourly PER-CUM record in MM. Its first value is stamped 01:00, one hour after the
        // control starts at 00:00, and write returns 0 on success.
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = RAIN;
        rain.values = MM;
        rain.numberValues = MM.length;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        // Gage G1 reads the record from the external DSS file just written, by directory and
        // pathname.
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(RAIN);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        assertEquals(unitSystem, basin.getUnitSystem());
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // The area is typed as text in the basin's current units: "10" is square miles in a
        // U.S.-customary basin and the KM2 value in a metric one.
        sub.setArea(area);
        // With no loss and no baseflow, the flows carry all 35 mm unless a consumer sets another
        // method afterwards.
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        // transform runs before below. Several tests switch the basin to metric in transform and
        // back to U.S. customary at the end of below, so everything below is typed while the basin
        // is metric.
        transform.accept(sub);
        below.accept(sub);
        basinProxy.loadFromDirectory(dir.toString());
        // The first release matches the acquire. Without open, a second release follows at once,
        // so the run reads the basin from its file; with open, that second release waits until
        // after the run.
        basinProxy.release();
        if (!open) {
            basinProxy.release();
        }

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        // The met model is acquired and, like a closed basin, released twice once set up.
        final MetModel met = metProxy.acquire();
        assertEquals(unitSystem, met.getUnitSystem());
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        // Sub-1's station uses a specified-average precipitation read from gage G1.
        final SubbasinMet station = met.addStation("Sub-1");
        ((SpecifiedAveragePrecip) station.getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final Control control = project.createNewControl("Days", "", true);
        // From 00:00 to 00:00 two days later in 60-minute steps is 48 intervals, the length of MM.
        control.setStartTime(new HecTime("01Jan2020", "00:00"));
        control.setEndTime(new HecTime("03Jan2020", "00:00"));
        control.setInterval(60);
        // Everything is saved first, so the run computes from the files just written.
        assertEquals(0, project.saveAll());

        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Days"));
        // computeRunUnspecified returns true on success; a failed run makes this assert throw,
        // which one test relies on.
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        // Releases the hold kept while the run computed with the basin open.
        if (open) {
            basinProxy.release();
        }
        // The unit system is passed along so flows can check which units the results were stored
        // in.
        return flows(runs.getRun("Run 1").getDssFileName(), element, unitSystem);
    }

    /** The stored hourly flows of the element in the run's DSS file, in the unit system's units. */
    private static double[] flows(String file, String element, int unitSystem) {
        runDss = file;
        // Both filters are case-insensitive. The trailing slash in "/FLOW/" keeps records such as
        // Sub-1's FLOW-UNIT GRAPH out, and the first match of Run 1 is taken.
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/" + element.toUpperCase() + "/FLOW/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:RUN 1/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of " + element + " in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        // A return of 0 means the record was read into flows.
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        // The stored units must follow the basin's unit system: CFS for 1, M3/S for any other
        // value.
        assertEquals(unitSystem == 1 ? "CFS" : "M3/S", flows.units);
        return flows.values;
    }

    /** The depth in mm over the subbasin of hourly flows in M3/S. */
    private static double depth(double[] m3s) {
        // The hourly flows are summed and multiplied by 3600 s to give m3, then divided by the
        // area in m2 (KM2 × 1e6) and multiplied by 1000 mm a metre, which gives KM2 × 1000 in the
        // divisor. Worked example: 35 mm over 25.899881 km2 is 906,496 m3, so the flows must sum
        // to about 251.8 M3/S-hours.
        return Arrays.stream(m3s).sum() * 3600 / (KM2 * 1000);
    }

    /** The English run's flows in CFS are the metric run's M3/S in CFS, and both hold the rain. */
    private static void assertSameHydrograph(double[] cfs, double[] m3s) {
        assertEquals(35.0, depth(m3s), 0.1, Arrays.toString(m3s));
        // The CFS flows are converted to M3/S first so the same depth formula holds; each depth
        // may be off by 0.1 mm.
        assertEquals(35.0, depth(Arrays.stream(cfs).map(q -> q / CFS_PER_M3S).toArray()), 0.1, Arrays.toString(cfs));
        assertSameFlows(cfs, m3s);
    }

    /** The English run's flows in CFS are the metric run's M3/S in CFS, hour by hour. */
    private static void assertSameFlows(double[] cfs, double[] m3s) {
        for (int i = 0; i < m3s.length; i++) {
            // The tolerance is relative, 1e-4 of the CFS flow, but never below an absolute 1e-4
            // for flows under 1.
            assertEquals(m3s[i] * CFS_PER_M3S, cfs[i], 1e-4 * Math.max(1, cfs[i]), "hour " + i);
        }
    }

    @Test
    void clarkUnitGraphOfABasinReadFromItsFileTakesTheAreaInTheBasinsUnits() {
        final Consumer<Subbasin> clark = sub -> {
            final ClarkTransform t = (ClarkTransform) sub.setTransformMethod(TransformMethod.CLARK);
            t.setTimeOfConcentration("3");
            t.setStorageCoefficient("2");
        };
        // The basin files are read by the runs here, since open is false.
        assertSameHydrograph(compute(1, "10", false, clark), compute(2, String.valueOf(KM2), false, clark));
    }

    @Test
    void scsUnitGraphOfABasinOpenInTheEditorTakesTheAreaInTheBasinsUnits() {
        final Consumer<Subbasin> scs = sub ->
                ((ScsTransform) sub.setTransformMethod(TransformMethod.SCS_TRANSFORM)).setLag("120");
        // Both runs here keep the basin open while computing, the other route to the area.
        assertSameHydrograph(compute(1, "10", true, scs), compute(2, String.valueOf(KM2), true, scs));
    }

    @Test
    void excessWithoutTransformRunsOffOverTheAreaInTheBasinsUnits() {
        final Consumer<Subbasin> none = sub -> sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        assertSameHydrograph(compute(1, "10", false, none), compute(2, String.valueOf(KM2), false, none));
    }

    /** Clark's unit graph (Tc 3 h, R 2 h), in both unit systems. */
    private static final Consumer<Subbasin> CLARK = sub -> {
        final ClarkTransform t = (ClarkTransform) sub.setTransformMethod(TransformMethod.CLARK);
        t.setTimeOfConcentration("3");
        t.setStorageCoefficient("2");
    };

    /** Runs the subbasin as each unit system's setter leaves it and compares the flows. */
    private static void assertSameRun(Consumer<Subbasin> english, Consumer<Subbasin> metric) {
        // Sub-1's flows of the U.S.-customary run on 10 MI2 against those of the metric run on
        // KM2, each configured by its own consumer.
        final double[] e = compute(1, "10", false, english), m = compute(2, String.valueOf(KM2), false, metric);
        assertSameFlows(e, m);
    }

    @Test
    void methodParametersTakeTheValuesInTheBasinsUnits() {
        // recession baseflow from a flow per area: 9.146465 CFS/MI2 is 0.1 M3/S/KM2
        assertSameRun(CLARK.andThen(sub -> recession(sub, "9.146465")), CLARK.andThen(sub -> recession(sub, "0.1")));
        // linear reservoir from an initial flow: 35.3147 CFS is 1 M3/S
        assertSameRun(CLARK.andThen(sub -> linearReservoir(sub, "35.3147")), CLARK.andThen(sub -> linearReservoir(sub, "1")));
        // initial and constant loss: 0.5 IN and 0.1 IN/HR are 12.7 MM and 2.54 MM/HR
        assertSameRun(CLARK.andThen(sub -> initialConstant(sub, "0.5", "0.1")),
                CLARK.andThen(sub -> initialConstant(sub, "12.7", "2.54")));
        // a monthly constant baseflow of 35.3147 CFS, and a bounded recession held to 17.65735 CFS (0.5 M3/S)
        assertSameRun(CLARK.andThen(sub -> monthly(sub, "35.3147")), CLARK.andThen(sub -> monthly(sub, "1")));
        assertSameRun(CLARK.andThen(sub -> bounded(sub, "9.146465", "17.65735")), CLARK.andThen(sub -> bounded(sub, "0.1", "0.5")));
    }

    @Test
    void boundedRecessionAndSGraphTakeTheAreaInSquareKilometres() {
        // bounded recession from a flow per area, under limits it never reaches
        assertSameRun(CLARK.andThen(sub -> bounded(sub, "9.146465", "1000")), CLARK.andThen(sub -> bounded(sub, "0.1", "1000")));
        // a straight S-graph: half the volume at the lag of 1 hour, all of it at twice the lag
        final Consumer<Subbasin> sGraph = sub -> {
            final DataObserver table = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("S", "", PairedDataType.PERCENT_TABLE);
            assertEquals(0, table.writeOrdinates(new HecDoubleArray(new double[] {0, 100, 200}),
                    new HecDoubleArray(new double[] {0, 50, 100})));
            final SGraphTransform t = (SGraphTransform) sub.setTransformMethod(TransformMethod.S_GRAPH_TRANSFORM);
            t.setSGraph("S");
            // A return of 0 means the lag of 1 was accepted.
            assertEquals(0, t.assignLag("1"));
        };
        assertSameHydrograph(compute(1, "10", false, sGraph), compute(2, String.valueOf(KM2), false, sGraph));
    }

    @Test
    void areaIsReadWithTheProgramsDecimalSeparator() {
        final int separator = engine.programSettings().getDecimalSeparator();
        // The program reads the metric area "25,899881" with its comma as the decimal point under
        // setting 1, while the English "10" has no separator. The old setting is restored in
        // finally so later tests read dots again.
        engine.programSettings().setDecimalSeparator(1);
        try {
            assertSameHydrograph(compute(1, "10", true, CLARK), compute(2, "25,899881", true, CLARK));
        } finally {
            engine.programSettings().setDecimalSeparator(separator);
        }
    }

    @Test
    void clarkUnitGraphIsStoredWithTheRunsResults() throws Exception {
        compute(2, String.valueOf(KM2), false, CLARK);
        // The first catalog record of Sub-1's FLOW-UNIT GRAPH; without one the test fails with the
        // file's name.
        final String path = Arrays.stream(HecDss.open(runDss).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/FLOW-UNIT GRAPH/"))
                .findFirst().orElseThrow(() -> new AssertionError("no unit graph of Sub-1 in " + runDss));
        final TimeSeriesContainer graph = new TimeSeriesContainer();
        graph.fullName = path;
        assertEquals(0, new HecTimeSeries(runDss).read(graph, false));
        // the ordinates of 1 mm of excess over the subbasin
        assertEquals(1.0, depth(graph.values), 0.01, Arrays.toString(graph.values));
    }

    @Test
    void lossesTakeTheirValuesInTheBasinsUnits() {
        // depths in IN and rates in IN/HR against the same in MM and MM/HR (25.4 MM an inch)
        assertSameRun(CLARK.andThen(sub -> deficitConstant(sub, "0.4", "1.6", "0.08")),
                CLARK.andThen(sub -> deficitConstant(sub, "10.16", "40.64", "2.032")));
        // Curve number 80 is the same in both runs; only the initial abstraction of 0.5 IN = 12.7
        // MM converts.
        assertSameRun(CLARK.andThen(sub -> scs(sub, "0.5")), CLARK.andThen(sub -> scs(sub, "12.7")));
        // A wetting-front suction of 4 IN = 101.6 MM and a conductivity of 0.04 IN/HR = 1.016
        // MM/HR.
        assertSameRun(CLARK.andThen(sub -> greenAmpt(sub, "4", "0.04")), CLARK.andThen(sub -> greenAmpt(sub, "101.6", "1.016")));
        assertSameRun(CLARK.andThen(sub -> soilMoisture(sub, "0.08", "4", "2")),
                CLARK.andThen(sub -> soilMoisture(sub, "2.032", "101.6", "50.8")));
        // the exponential loss's coefficient in (IN/HR)^0.5 and ratio per inch of loss
        assertSameRun(CLARK.andThen(sub -> exponential(sub, "0.2", "0.1", "2")), CLARK.andThen(sub -> exponential(sub, "5.08",
                String.valueOf(0.1 * Math.sqrt(25.4)), String.valueOf(Math.pow(2, 1 / 25.4)))));
        assertSameRun(CLARK.andThen(sub -> linearDeficit(sub, "0.4", "1.6", "0.08")),
                CLARK.andThen(sub -> linearDeficit(sub, "10.16", "40.64", "2.032")));
        // The two layers are each 40 IN = 1016 MM thick, with a conductivity of 0.04 IN/HR and a
        // suction of 4 IN.
        assertSameRun(CLARK.andThen(sub -> layeredGreenAmpt(sub, "0.04", "4", "40")),
                CLARK.andThen(sub -> layeredGreenAmpt(sub, "1.016", "101.6", "1016")));
        assertSameRun(CLARK.andThen(sub -> smithParlange(sub, "4", "0.04")),
                CLARK.andThen(sub -> smithParlange(sub, "101.6", "1.016")));
    }

    private static void deficitConstant(Subbasin sub, String initial, String maximum, String rate) {
        final DeficitConstantMethod l = (DeficitConstantMethod) sub.setLossMethod(LossMethod.DEFICIT_CONSTANT);
        l.setInitialDeficit(initial);
        l.setMaximumDeficit(maximum);
        l.setPercolationRate(rate);
    }

    private static void scs(Subbasin sub, String abstraction) {
        final ScsLoss2 l = (ScsLoss2) sub.setLossMethod(LossMethod.SCS_LOSS);
        l.setCurveNumber("80");
        l.setInitialAbstraction(abstraction);
    }

    private static void greenAmpt(Subbasin sub, String suction, String conductivity) {
        final EnergyBudgetLossRate l = (EnergyBudgetLossRate) sub.setLossMethod(LossMethod.GREEN_AMPT);
        // With water content as the initial variable, the initial and saturated contents are
        // fractions and need no conversion.
        l.setInitialVariable(InitialVariable.WATER_CONTENT);
        l.setInitialContent("0.1");
        l.setSaturatedContent("0.45");
        l.setWettingFrontSuction(suction);
        l.setHydraulicConductivity(conductivity);
    }

    private static void soilMoisture(Subbasin sub, String infiltration, String capacity, String tension) {
        final SoilMoistureAccount l = (SoilMoistureAccount) sub.setLossMethod(LossMethod.SOIL_MOISTURE_ACCOUNT);
        // A soil store starting empty and a percolation rate of 0 read the same in either system.
        l.setSoilInitialStorage("0");
        l.setMaximumInfiltration(infiltration);
        l.setSoilStorageCapacity(capacity);
        l.setSoilTensionCapacity(tension);
        l.setSoilPercRate("0");
    }

    private static void exponential(Subbasin sub, String initial, String coefficient, String ratio) {
        final ExponentialLoss l = (ExponentialLoss) sub.setLossMethod(LossMethod.EXPONENTIAL);
        l.setInitialLoss(initial);
        l.setStartLossCoeff(coefficient);
        l.setLossCoeffRatio(ratio);
        l.setPrecipExponent("0.5");
    }

    private static void linearDeficit(Subbasin sub, String initial, String maximum, String rate) {
        final LinearDeficitConstantLoss l = (LinearDeficitConstantLoss) sub.setLossMethod(LossMethod.LINEAR_DEFICIT_CONSTANT);
        // The setters' return codes are added up, and the assert expects the sum to be 0. The
        // decay factor of -0.5 is typed the same in both systems.
        assertEquals(0, l.setInitialDeficit(initial) + l.setMaximumDeficit(maximum) + l.setPercolationRate(rate)
                + l.parseDecayFactor("-0.5"));
    }

    private static void layeredGreenAmpt(Subbasin sub, String conductivity, String suction, String thickness) {
        final LayeredGreenAmpt l = (LayeredGreenAmpt) sub.setLossMethod(LossMethod.LAYERED_GREEN_AMPT);
        // The contents and the other values typed here are the same numbers in both runs; only the
        // conductivity, suction and layer thickness come in per system.
        assertEquals(0, l.parseHydraulicConductivity(conductivity) + l.parseWettingFrontSuction(suction)
                + l.parseMaxPercolation("0.01") + l.parseMaxSeepage("0.01") + l.parseMinDryDuration("1"));
        assertEquals(0, l.parseLayer1InitialContent("0.1") + l.parseLayer1SaturatedContent("0.45")
                + l.parseLayer1FieldCapacity("0.2") + l.parseLayer1Wilting("0.05") + l.parseLayer1Thickness(thickness));
        assertEquals(0, l.parseLayer2InitialContent("0.1") + l.parseLayer2SaturatedContent("0.45")
                + l.parseLayer2FieldCapacity("0.2") + l.parseLayer2Wilting("0.05") + l.parseLayer2Thickness(thickness));
    }

    private static void smithParlange(Subbasin sub, String pressure, String conductivity) {
        final hms.model.basin.loss.BasinContext l = (hms.model.basin.loss.BasinContext) sub.setLossMethod(LossMethod.SMITH_PARLANGE);
        assertEquals(0, l.setInitialContent("0.1") + l.setResidualContent("0.05") + l.setSaturatedContent("0.45")
                + l.setBubblingPressure(pressure) + l.setPoreDistribution("0.5") + l.setSaturatedConductivity(conductivity));
    }

    @Test
    void canopyAndSurfaceStoresTakeTheirCapacitiesInTheBasinsUnits() {
        // 0.08 IN and 0.12 IN are 2.032 MM and 3.048 MM
        assertSameRun(CLARK.andThen(sub -> simpleStores(sub, "0.08", "0.12")),
                CLARK.andThen(sub -> simpleStores(sub, "2.032", "3.048")));
        assertSameRun(CLARK.andThen(sub -> dynamicStores(sub, "0.08", "0.12")),
                CLARK.andThen(sub -> dynamicStores(sub, "2.032", "3.048")));
    }

    private static void simpleStores(Subbasin sub, String canopy, String surface) {
        final SimpleCanopy c = (SimpleCanopy) sub.setCanopyMethod(CanopyMethod.SIMPLE);
        // Both stores start empty, so only their capacities differ between the runs.
        c.setInitialStoragePercent("0");
        c.setStorageCapacity(canopy);
        final StorageBase s = (StorageBase) sub.setSurfaceMethod(SurfaceMethod.SIMPLE);
        s.setInitialPercent("0");
        s.setStorageCapacity(surface);
    }

    private static void dynamicStores(Subbasin sub, String canopy, String surface) {
        final CanopyElement c = (CanopyElement) sub.setCanopyMethod(CanopyMethod.DYNAMIC);
        // A fixed interception capacity and no crop coefficient leave the fixed storage as the one
        // canopy value to convert.
        c.setInterceptionType(InterceptionCapacityType.FIXED);
        c.setCropCoefficientType(CropCoefficientType.NONE);
        assertEquals(0, ((InterceptionModel) c.getInterceptionMethod()).setFixedStorage(canopy));
        assertEquals(0, c.setInitialStorageFromText("0"));
        final SubbasinElement s = (SubbasinElement) sub.setSurfaceMethod(SurfaceMethod.DYNAMIC);
        assertEquals(0, s.setInitialStorageValue("0"));
        assertEquals(0, s.setStorageCapacityValue(surface));
    }

    @Test
    void transformsTakeTheirValuesInTheBasinsUnits() {
        final Consumer<Subbasin> snyder = sub -> {
            final SnyderTransform t = (SnyderTransform) sub.setTransformMethod(TransformMethod.SNYDER);
            // Tp in hours and the dimensionless Cp need no conversion, so both runs take the same
            // text.
            assertEquals(0, t.setTp("3") + t.setCp("0.6"));
        };
        assertSameHydrograph(compute(1, "10", false, snyder), compute(2, String.valueOf(KM2), false, snyder));
        // Fort Worth's and Tulsa's lags from lengths of 10 and 5 MI (16.09344 and 8.04672 KM) and a
        // slope of 20 FT/MI (20 / 5.28 M/KM)
        final String slope = String.valueOf(20 / 5.28);
        assertSameRun(sub -> snyderLag(sub, SnyderMethod.FT_WORTH, "10", "5", "20"),
                sub -> snyderLag(sub, SnyderMethod.FT_WORTH, "16.09344", "8.04672", slope));
        assertSameRun(sub -> snyderLag(sub, SnyderMethod.TULSA, "10", "5", "20"),
                sub -> snyderLag(sub, SnyderMethod.TULSA, "16.09344", "8.04672", slope));
        // a kinematic wave plane of 1000 FT (304.8 M) into a channel of 30000 FT (9144 M), 100 FT (30.48 M) wide
        assertSameRun(sub -> kinematicWave(sub, "1000", "30000", "100"), sub -> kinematicWave(sub, "304.8", "9144", "30.48"));
    }

    private static void snyderLag(Subbasin sub, SnyderMethod method, String length, String centroid, String slope) {
        final SnyderTransform t = (SnyderTransform) sub.setTransformMethod(TransformMethod.SNYDER);
        t.setMethod(method);
        assertEquals(0, t.setCp("0.6") + t.setStreamLength(length) + t.setCentroidLength(centroid) + t.setWeightedSlope(slope)
                + t.setPercentSand("0") + t.setPercentUrban("0") + t.setPercentChannel("0"));
    }

    private static void kinematicWave(Subbasin sub, String plane, String channel, String width) {
        final KinematicWave wave = (KinematicWave) sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
        final PlaneSegment p = wave.getPlane(1);
        // Plane 1 takes all of the area with the same slope and roughness in both runs; only its
        // length converts.
        assertEquals(0, p.setLength(plane) + p.setSlope("0.02") + p.setRoughness("0.05") + p.setPercentArea("100"));
        wave.setPlaneDefined(1, true);
        final ChannelSegment c = wave.getChannel(3);
        // Only the channel's length and width convert; its slope and Manning's n are the same in
        // both runs.
        c.setShape(ChannelShape.RECTANGLE);
        assertEquals(0, c.setLength(channel) + c.setSlope("0.001") + c.setManningsN("0.05") + c.setWidth(width));
    }

    @Test
    void reachesAndDiversionsTakeTheirValuesInTheBasinsUnits() {
        final String km2 = String.valueOf(KM2);
        // Muskingum-Cunge in a rectangular channel 3000 M (9842.5197 FT) long, 20 M (65.6168 FT) wide, index flow 30 M3/S (1059.441 CFS)
        assertSameFlows(compute(1, "10", false, CLARK, sub -> cunge(sub, "9842.5197", "65.6168", "1059.441"), "Reach-1"),
                compute(2, km2, false, CLARK, sub -> cunge(sub, "3000", "20", "30"), "Reach-1"));
        // a lag of 2 hours from a specified outflow of 10 M3/S
        assertSameFlows(compute(1, "10", false, CLARK, sub -> lag(sub, "353.147"), "Reach-1"),
                compute(2, km2, false, CLARK, sub -> lag(sub, "10"), "Reach-1"));
        // a diversion asked for more than its inflow, held to its maximum flow of 5 M3/S and volume of 50 1000 M3 (40.535063 AC-FT)
        assertSameFlows(compute(1, "10", false, CLARK, sub -> diversion(sub, "100000", "176.5735", "40.535063"), "Diversion-1"),
                compute(2, km2, false, CLARK, sub -> diversion(sub, "100000", "5", "50"), "Diversion-1"));
    }

    @Test
    void channelLossesAndAConstantDiversionTakeTheirValuesInTheBasinsUnits() {
        final String km2 = String.valueOf(KM2);
        // the Muskingum-Cunge reach above losing a constant 1 M3/S (35.3147 CFS), then 0.01 M3/S per 1000 M2 of its wetted bed
        assertSameFlows(compute(1, "10", false, CLARK, sub -> channelLoss(sub, "9842.5197", "65.6168", "1059.441",
                BasinFlag.CONSTANT, "35.3147"), "Reach-1"),
                compute(2, km2, false, CLARK, sub -> channelLoss(sub, "3000", "20", "30", BasinFlag.CONSTANT, "1"), "Reach-1"));
        assertSameFlows(compute(1, "10", false, CLARK, sub -> channelLoss(sub, "9842.5197", "65.6168", "1059.441",
                BasinFlag.PERCOLATION, "1.4291338582677164"), "Reach-1"),
                compute(2, km2, false, CLARK, sub -> channelLoss(sub, "3000", "20", "30", BasinFlag.PERCOLATION, "0.01"), "Reach-1"));
        // a constant diversion of 2 M3/S (70.6294 CFS) under limits it never reaches
        assertSameFlows(compute(1, "10", false, CLARK, sub -> diversion(sub, "70.6294", "100000", "1000000"), "Diversion-1"),
                compute(2, km2, false, CLARK, sub -> diversion(sub, "2", "100000", "1000000"), "Diversion-1"));
    }

    @Test
    void modifiedPulsPercolationTakesTheInvertInTheBasinsUnits() {
        // a Modified Puls reach above an invert of 100 M (328.08399 FT), losing 0.002 M3/S per 1000 M2 of the bed its tables give
        assertSameFlows(compute(1, "10", false, CLARK, sub -> puls(sub, "328.08399", "0.28582677165354"), "Reach-1"),
                compute(2, String.valueOf(KM2), false, CLARK, sub -> puls(sub, "100", "0.002"), "Reach-1"));
    }

    /** Reach-1 on Modified Puls, 10 Q 1000 M3 held at Q M3/S, Q / 10 M above 100 M, in the project's units, with the invert and percolation rate typed. */
    private static void puls(Subbasin sub, String invert, String rate) {
        // Tables follow the program's default unit system, not the basin's current one. In a
        // U.S.-customary project, metric ordinates are divided by these factors so both tables
        // hold the same curve: 0.3048 M a foot, 1.233481838 thousand M3 an acre-foot, 0.3048³ M3/S
        // a CFS. Worked example: 100 thousand M3 becomes 100 / 1.233481838 ≈ 81.07 AC-FT.
        final boolean feet = engine.programSettings().getDefaultUnitSystem() == 1;
        final double m = feet ? 0.3048 : 1, af = feet ? 1.233481838 : 1, cms = feet ? m * m * m : 1;
        final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer().createPairedData("Curve", "", PairedDataType.STORAGE_OUTFLOW_TABLE);
        assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {0, 100 / af, 1000 / af}),
                new HecDoubleArray(new double[] {0, 10 / cms, 100 / cms})));
        final DataObserver rating = (DataObserver) DataStore.getPairedDataContainer().createPairedData("Rating", "", PairedDataType.STAGE_FLOW_TABLE);
        assertEquals(0, rating.writeOrdinates(new HecDoubleArray(new double[] {100 / m, 110 / m}), new HecDoubleArray(new double[] {0, 100 / cms})));
        final hms.model.basin.routing.ModifiedPulsReach route = (hms.model.basin.routing.ModifiedPulsReach) reach(sub, RouteMethod.MODIFIED_PULS);
        route.setStorageOutflowTable("Curve");
        route.setElevDischargeTable("Rating");
        // A return of 0 means the invert was accepted.
        assertEquals(0, route.setInvertElevFindIndex(invert));
        // The percolation loss is created on the Reach-1 element that reach added, found by name.
        assertEquals(0, ((PercolationChannelLoss) ((BasinModel) sub.getModel().findElementByName("Reach-1"))
                .createLoss(BasinFlag.PERCOLATION)).setRateFromText(rate));
    }

    @Test
    void aConstantFlowSourceTakesItsFlowInTheBasinsUnits() {
        // a source of a constant 1 M3/S (35.3147 CFS) beside the subbasin
        final double[] cfs = compute(1, "10", false, CLARK, sub -> source(sub, "35.3147"), "Source-1");
        final double[] m3s = compute(2, String.valueOf(KM2), false, CLARK, sub -> source(sub, "1"), "Source-1");
        // The second stored hour already carries the constant 1 M3/S.
        assertEquals(1, m3s[1], 1e-9, Arrays.toString(m3s));
        assertSameFlows(cfs, m3s);
    }

    @Test
    void aSourcesAnnualSedimentLoadTakesItsFlowInTheBasinsUnits() {
        // 365 a year, 2 over the two days, from a source of 1 M3/S (35.3147 CFS): tons stored in TONS in the first, tonnes in the second
        compute(1, "10", false, CLARK, sub -> annualLoad(sub, "35.3147"), "Source-1");
        // The annual load is stored under Source-1's SEDIMENT LOAD record, read here before the
        // next compute replaces runDss.
        final double tons = Arrays.stream(stored("/SOURCE-1/SEDIMENT LOAD/").values).sum();
        compute(2, String.valueOf(KM2), false, CLARK, sub -> annualLoad(sub, "1"), "Source-1");
        assertEquals(2, Arrays.stream(stored("/SOURCE-1/SEDIMENT LOAD/").values).sum(), 1e-9);
        assertEquals(2, tons, 1e-6);
    }

    @Test
    void aSourceTypedInAMetricBasinIsConvertedWhenTheBasinTurnsUsCustomary() {
        // a constant 1 M3/S carrying 365 tonnes a year, typed while the basin is metric: 2 tonnes (2.2046 TONS) over the two days
        final double[] cfs = compute(1, "10", false, CLARK.andThen(sub -> sub.getModel().setUnitSystem(2)), sub -> {
            annualLoad(sub, "1.0000");
            sub.getModel().setUnitSystem(1);
        }, "Source-1");
        // 2 tonnes divided by 0.90718474 tonnes a ton is about 2.2046 TONS.
        assertEquals(2 / 0.90718474, Arrays.stream(stored("/SOURCE-1/SEDIMENT LOAD/").values).sum(), 2e-3);
        // The converted source's flows must match a source typed as 1 M3/S in a metric basin.
        assertSameFlows(cfs, compute(2, String.valueOf(KM2), false, CLARK, sub -> source(sub, "1"), "Source-1"));
    }

    private static void annualLoad(Subbasin sub, String flow) {
        // The source comes first because the sediment method is selected on the Source-1 element
        // it creates, and grades supplies the gradation curve named next.
        source(sub, flow);
        grades(sub);
        final hms.model.basin.flowmethod.AnnualSedimentLoadMethod load = (hms.model.basin.flowmethod.AnnualSedimentLoadMethod)
                ((SourceBasin) sub.getModel().findElementByName("Source-1")).selectSedimentMethod(SedimentMethod.ANNUAL_LOAD);
        // 365 a year, at an exponent of 1, gives 1 a day and 2 over the run's two days, as the
        // load tests assert.
        assertEquals(0, load.setAnnualLoad("365") + load.setConcentrationExponent("1"));
        load.getContext().setName("Grades");
    }

    private static void source(Subbasin sub, String flow) {
        final SourceBasin source = (SourceBasin) sub.getModel().createElement("Source-1", ElementType.SOURCE);
        assertEquals(0, ((hms.model.basin.flowmethod.ConstantFlowMethod) source.selectFlowMethod(FlowMethod.CONSTANT_FLOW))
                .setFlowParam(flow));
        // Source-1 drains to a new Sink-1, so it needs no link to Sub-1.
        source.setDownstream((Basin) sub.getModel().createElement("Sink-1", ElementType.SINK), false);
    }

    @Test
    void aBlankPercolationRateStaysBlankWhenTheBasinTurnsMetric() {
        // The observer collects the engine's messages so the error code can be checked after the
        // run.
        final java.util.List<String> log = new java.util.ArrayList<>();
        final hms.ErrorObserver observer = new hms.ErrorObserver() {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        try {
            // The run is expected to fail: a false from computeRunUnspecified trips compute's own
            // assertTrue, and assertThrows catches that AssertionError.
            org.junit.jupiter.api.Assertions.assertThrows(AssertionError.class, () -> compute(1, "10", false, CLARK, sub -> {
                cunge(sub, "9842.5197", "65.6168", "1059.441");
                ((BasinModel) sub.getModel().findElementByName("Reach-1")).createLoss(BasinFlag.PERCOLATION);
                // The percolation loss was created with no rate set, and the basin is switched to
                // metric while it is still blank.
                sub.getModel().setUnitSystem(2);
            }, "Reach-1"));
        } finally {
            observer.releaseReferences();
        }
        // the rate is reported missing (43000), as before the switch, not out of its range (43001)
        assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 43000")), log::toString);
    }

    @Test
    void usgsLongTermDebrisFlowTakesItsValuesInTheBasinsUnits() {
        // a burn area of 5 KM2 (1.930511 MI2), a relief of 400 M (1312.336 FT), a threshold of 0.5 M3/S (17.65735 CFS);
        // the loads in TONS are those in TONNES (0.90718474 a ton)
        compute(1, "10", false, CLARK.andThen(sub -> longTerm(sub, "1.930511", "1312.336", "17.65735")));
        final TimeSeriesContainer english = stored("/SUB-1/SEDIMENT LOAD/");
        compute(2, String.valueOf(KM2), false, CLARK.andThen(sub -> longTerm(sub, "5", "400", "0.5")));
        final TimeSeriesContainer metric = stored("/SUB-1/SEDIMENT LOAD/");
        final double tonnes = Arrays.stream(metric.values).sum();
        assertTrue(tonnes > 0, metric.units);
        // The tolerance is 1e-3 of the metric load, and TONS become tonnes at 0.90718474 each.
        assertEquals(tonnes, Arrays.stream(english.values).sum() * 0.90718474, 1e-3 * tonnes, english.units + " " + metric.units);
    }

    @Test
    void aBuildUpWashOffSweptFiveTimesADayComputesItsLoad() {
        // a sweep every 0.2 day (the interval's range is 0.1 to 30 days) of half the solids
        org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(java.time.Duration.ofMinutes(1), () -> compute(2,
                String.valueOf(KM2), false, CLARK.andThen(sub -> {
                    grades(sub);
                    final hms.model.basin.sediment.BuildUpWashOff e = (hms.model.basin.sediment.BuildUpWashOff)
                            sub.setErosionMethod(ErosionMethodType.BUILD_UP_WASH_OFF);
                    assertEquals(0, e.setSweepInterval("0.2") + e.setInitialTime("0") + e.setHalfBuildUpTime("2")
                            + e.setMaximumSolids("100") + e.setWashOffCoefficient("0.2") + e.setCurbDensity("100")
                            + e.setSweepPercent("50") + e.setSweepEfficiency("100") + e.setConcentrationExponent("1")
                            + e.getGradationCurve().setCurveName("Grades"));
                })));
        // A positive stored load shows the washed-off solids reached the results.
        assertTrue(Arrays.stream(stored("/SUB-1/SEDIMENT LOAD/").values).sum() > 0);
    }

    @Test
    void losAngelesAndMsdpmDebrisFlowsTakeTheirValuesInTheBasinsUnits() {
        // 5 MI2 (12.94994 KM2), a relief ratio of 50 M/KM (264 FT/MI), a threshold of 0.5 M3/S (17.65735 CFS)
        for (ErosionMethodType method : new ErosionMethodType[] {ErosionMethodType.LA_DEBRIS_FLOW,
                ErosionMethodType.LA_DEBRIS_FLOW_2T5, ErosionMethodType.MSDPM}) {
            // Worked example: 5 MI2 is KM2 / 2 = 12.94994 km2, and 50 M/KM × 3.28084 FT/M ×
            // 1.609344 KM/MI ≈ 264 FT/MI.
            compute(1, "5", false, CLARK.andThen(sub -> debrisFlow(sub, method, "264", "17.65735")));
            final TimeSeriesContainer english = stored("/SUB-1/SEDIMENT LOAD/");
            compute(2, String.valueOf(KM2 / 2), false, CLARK.andThen(sub -> debrisFlow(sub, method, "50", "0.5")));
            final double tonnes = Arrays.stream(stored("/SUB-1/SEDIMENT LOAD/").values).sum();
            // Each method must yield a positive metric load, so an all-zero pair of runs cannot
            // pass the comparison.
            assertTrue(tonnes > 0, method.toString());
            assertEquals(tonnes, Arrays.stream(english.values).sum() * 0.90718474, 1e-3 * tonnes, method.toString());
        }
    }

    @Test
    void aDebrisFlowsReliefRatioTypedInAMetricBasinIsConvertedWhenTheBasinTurnsUsCustomary() {
        // 50 M/KM typed while the basin is metric is 264 FT/MI once it is U.S. customary, as the other values convert
        compute(2, String.valueOf(KM2 / 2), false, CLARK.andThen(sub -> debrisFlow(sub, ErosionMethodType.MSDPM, "50", "0.5")));
        final double tonnes = Arrays.stream(stored("/SUB-1/SEDIMENT LOAD/").values).sum();
        // The project is U.S. customary; the basin is turned metric only for typing and turned
        // back before the run.
        compute(1, "5", false, CLARK.andThen(sub -> {
            sub.getModel().setUnitSystem(2);
            debrisFlow(sub, ErosionMethodType.MSDPM, "50", "0.5");
            sub.getModel().setUnitSystem(1);
        }));
        assertEquals(tonnes, Arrays.stream(stored("/SUB-1/SEDIMENT LOAD/").values).sum() * 0.90718474, 1e-3 * tonnes);
    }

    @Test
    void anExponentialLossTypedInAMetricBasinIsConvertedWhenTheBasinTurnsUsCustomary() {
        // its coefficient in (MM/HR)^0.5 and ratio per mm, of no standard unit, take the inch with the basin
        final Consumer<Subbasin> metric = sub -> exponential(sub, "5.08", String.valueOf(0.1 * Math.sqrt(25.4)),
                String.valueOf(Math.pow(2, 1 / 25.4)));
        // All the typing happens inside the one consumer, between the two switches of the basin's
        // unit system.
        assertSameFlows(compute(1, "10", false, CLARK.andThen(sub -> {
            sub.getModel().setUnitSystem(2);
            metric.accept(sub);
            sub.getModel().setUnitSystem(1);
        })), compute(2, String.valueOf(KM2), false, CLARK.andThen(metric)));
    }

    @Test
    void aSnyderTransformTypedInAMetricBasinIsConvertedWhenTheBasinTurnsUsCustomary() {
        // Fort Worth's lag from lengths of 16.09344 and 8.04672 KM and a slope of 20 FT/MI in M/KM
        final Consumer<Subbasin> metric = sub -> snyderLag(sub, SnyderMethod.FT_WORTH, "16.09344", "8.04672", String.valueOf(20 / 5.28));
        assertSameFlows(compute(1, "10", false, sub -> {
            sub.getModel().setUnitSystem(2);
            metric.accept(sub);
            sub.getModel().setUnitSystem(1);
        }), compute(2, String.valueOf(KM2), false, metric));
    }

    @Test
    void aKinematicWaveTypedInAMetricBasinIsConvertedWhenTheBasinTurnsUsCustomary() {
        // a plane of 304.8 M into a channel of 9144 M, 30.48 M wide, typed while the basin is metric
        final Consumer<Subbasin> metric = sub -> kinematicWave(sub, "304.8", "9144", "30.48");
        assertSameFlows(compute(1, "10", false, sub -> {
            sub.getModel().setUnitSystem(2);
            metric.accept(sub);
            sub.getModel().setUnitSystem(1);
        }), compute(2, String.valueOf(KM2), false, metric));
    }

    @Test
    void aMetricBasinReopenedFromItsFileIsConvertedWhenItTurnsUsCustomary() {
        // a recession from 0.1 M3/S/KM2, saved, read back and turned U.S. customary (typed with the decimals each conversion keeps)
        final Consumer<Subbasin> metric = sub -> {
            snyderLag(sub, SnyderMethod.FT_WORTH, "16.09344", "8.04672", String.valueOf(20 / 5.28));
            deficitConstant(sub, "10.16", "40.64", "2.032");
            recession(sub, "0.10000");
        };
        // The metric run with Reach-1 below Sub-1; its flows are the reference for the reopened,
        // converted basin.
        final double[] m3s = compute(2, String.valueOf(KM2), false, metric,
                sub -> cunge(sub, "3000.000", "20.000", "30.000"), "Reach-1");
        engine.closeProject();
        // The project file is named after the project, which compute names after its folder P<n>.
        final Project project = engine.openProject(work.resolve("P" + projects).resolve("P" + projects + ".hms").toFile(),
                new java.util.HashMap<>());
        final BasinModel3 basin = project.getBasinProxy("Basin");
        // The reopened basin is turned U.S. customary and saved before the same run is computed
        // again.
        basin.acquireModel().setUnitSystem(1);
        basin.release();
        assertEquals(0, project.saveAll());
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        // Reading with unit system 1 makes flows expect CFS, which are then compared with the
        // metric run's M3/S.
        assertSameFlows(flows(project.getRunManager().getRun("Run 1").getDssFileName(), "Reach-1", 1), m3s);
    }

    @Test
    void maricopaClarkAndSGraphTakeTheirLengthsInTheBasinsUnits() {
        // a Clark flow path of 5 MI (8.04672 KM) at 20 FT/MI (20 / 5.28 M/KM)
        assertSameRun(sub -> maricopa(sub, "5", "20"), sub -> maricopa(sub, "8.04672", String.valueOf(20 / 5.28)));
        // S-graph lengths of 10 and 5 MI; its stream slope has no conversion and is typed as the same number
        assertSameRun(sub -> sGraphLag(sub, "10", "5"), sub -> sGraphLag(sub, "16.09344", "8.04672"));
    }

    private static void maricopa(Subbasin sub, String length, String slope) {
        final ClarkTransform t = (ClarkTransform) sub.setTransformMethod(TransformMethod.CLARK);
        t.setClarkMethod(hms.model.basin.transform.ClarkMethodType.MARICOPA_COUNTY);
        assertEquals(0, t.setFlowpathLength(length) + t.setFlowpathSlope(slope) + t.setResistanceCoefficient("0.05"));
    }

    private static void sGraphLag(Subbasin sub, String length, String centroid) {
        final DataObserver table = (DataObserver) DataStore.getPairedDataContainer().createPairedData("S", "", PairedDataType.PERCENT_TABLE);
        assertEquals(0, table.writeOrdinates(new HecDoubleArray(new double[] {0, 100, 200}), new HecDoubleArray(new double[] {0, 50, 100})));
        final SGraphTransform t = (SGraphTransform) sub.setTransformMethod(TransformMethod.S_GRAPH_TRANSFORM);
        t.setSGraph("S");
        t.setLagMethod(hms.model.basin.transform.SGraphLagMethod.MARICOPA);
        assertEquals(0, t.assignStreamLength(length) + t.assignCentroidLength(centroid) + t.assignStreamSlope("20")
                + t.assignRoughness("1") + t.assignMExponent("0.38") + t.assignPExponent("0.5"));
    }

    @Test
    void aLateralWeirTakesItsValuesInTheBasinsUnitsAndIsConvertedWithThem() {
        // a weir of 1.7 M^0.5/S, 10 M long at 2 M, beside a channel of 10 M3/S a metre of stage, and the same in FT
        final String km2 = String.valueOf(KM2), c = String.valueOf(1.7 / Math.sqrt(0.3048));
        final String z = String.valueOf(2 / 0.3048), l = String.valueOf(10 / 0.3048);
        final double[] metric = compute(2, km2, false, CLARK, sub -> weir(sub, "1.7", "2", "10"), "Sink-2");
        assertSameFlows(compute(1, "10", false, CLARK, sub -> weir(sub, c, z, l), "Sink-2"), metric);
        // typed while the basin is U.S. customary, then turned metric
        assertSameFlows(Arrays.stream(compute(2, km2, false, CLARK.andThen(sub -> sub.getModel().setUnitSystem(1)), sub -> {
            weir(sub, c, z, l);
            sub.getModel().setUnitSystem(2);
        }, "Sink-2")).map(q -> q * CFS_PER_M3S).toArray(), metric);
    }

    @Test
    void aReservoirTypedInAMetricBasinIsConvertedWhenTheBasinTurnsUsCustomary() {
        // a pool of 100 (1000 M3) a metre from 100 M, full to a spillway crest 9.144 M (30 FT) long at 100.584 M (330 FT)
        assertSameFlows(compute(1, "10", false, CLARK.andThen(sub -> sub.getModel().setUnitSystem(2)), sub -> {
            reservoir(sub);
            sub.getModel().setUnitSystem(1);
        }, "Reservoir-1"), compute(2, String.valueOf(KM2), false, CLARK, BasinUnitSystemRunTest::reservoir, "Reservoir-1"));
    }

    @Test
    void aCulvertTypedInAMetricBasinIsConvertedWhenTheBasinTurnsUsCustomary() {
        // the reservoir above with a box culvert 2 M high, 4 M wide and 30 M long from 100 M to 99.5 M (typed with the decimals its feet keep)
        final Consumer<Subbasin> metric = sub -> {
            final hms.model.basin.hydraulics.OblaviaConduit culvert = (hms.model.basin.hydraulics.OblaviaConduit)
                    reservoir(sub).setConduit(hms.model.basin.hydraulics.StructureType.OBLAVIA, 0);
            assertEquals(0, culvert.setOblaviaShape(hms.model.basin.hydraulics.OblaviaShape.BOX)
                    + culvert.setSolutionControl(hms.model.basin.hydraulics.OblaviaControlType.AUTOMATIC)
                    + culvert.setChartNumber("9") + culvert.setScaleNumber("1") + culvert.setRise("2.0000") + culvert.setSpan("4.0000")
                    + culvert.setLength("30.000") + culvert.setInletInvertElev("100.0000") + culvert.setOutletInvertElev("99.5000")
                    + culvert.setEntranceLossCoeff("0.2") + culvert.setExitLossCoeff("1") + culvert.setManningsN("0.013"));
        };
        assertSameFlows(compute(1, "10", false, CLARK.andThen(sub -> sub.getModel().setUnitSystem(2)), sub -> {
            metric.accept(sub);
            sub.getModel().setUnitSystem(1);
        }, "Reservoir-1"), compute(2, String.valueOf(KM2), false, CLARK, metric, "Reservoir-1"));
    }

    private static hms.model.basin.reservoir.ControlledOutflowRoute reservoir(Subbasin sub) {
        final boolean feet = engine.programSettings().getDefaultUnitSystem() == 1;
        // As in puls, the tables follow the program's default unit system: a pool 100 to 120 M
        // holding 0 to 2000 thousand M3 is given in FT and AC-FT in a U.S.-customary project.
        final double m = feet ? 0.3048 : 1, af = feet ? 1.233481838 : 1;
        final DataObserver pool = (DataObserver) DataStore.getPairedDataContainer()
                .createPairedData("Pool", "", PairedDataType.ELEVATION_STORAGE_TABLE);
        assertEquals(0, pool.writeOrdinates(new HecDoubleArray(new double[] {100 / m, 120 / m}),
                new HecDoubleArray(new double[] {0, 2000 / af})));
        final Reservoir pond = (Reservoir) sub.getModel().createElement("Reservoir-1", ElementType.RESERVOIR);
        // Sub-1 drains into the reservoir and the reservoir into Sink-1, so Reservoir-1's outflow
        // carries the whole hydrograph.
        sub.setDownstream(pond, false);
        pond.setDownstream((Basin) sub.getModel().createElement("Sink-1", ElementType.SINK), false);
        final hms.model.basin.reservoir.ControlledOutflowRoute route = (hms.model.basin.reservoir.ControlledOutflowRoute)
                pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW);
        route.setTableType(hms.model.basin.reservoir.TableType.ELEVATION_STORAGE);
        route.setElevationStorageTable("Pool");
        final hms.model.basin.hydraulics.BroadCrestedSpillway spillway = (hms.model.basin.hydraulics.BroadCrestedSpillway)
                route.setSpillway(hms.model.basin.hydraulics.StructureType.BROAD_CRESTED_SPILLWAY, 0);
        // The pool starts at the crest's 100.584 M; these values are typed in the metric units the
        // callers have the basin in at that moment.
        assertEquals(0, route.setInitialValueFromString(hms.model.basin.reservoir.ReservoirVariable.ELEVATION, "100.584")
                + spillway.setCrestElevation("100.584") + spillway.setCrestLength("9.144") + spillway.setCoefficient("1.7"));
        return route;
    }

    private static void weir(Subbasin sub, String coefficient, String elevation, String length) {
        // The diverted channel's rating runs from 0 to 10 M of stage and 0 to 100 M3/S, converted
        // to FT and CFS when the project is U.S. customary.
        final double m = engine.programSettings().getDefaultUnitSystem() == 1 ? 0.3048 : 1;
        final DataObserver rating = (DataObserver) DataStore.getPairedDataContainer()
                .createPairedData("Channel", "", PairedDataType.STAGE_FLOW_TABLE);
        assertEquals(0, rating.writeOrdinates(new HecDoubleArray(new double[] {0, 10 / m}),
                new HecDoubleArray(new double[] {0, 100 / (m * m * m)})));
        final Diversion diversion = (Diversion) sub.getModel().createElement("Diversion-1", ElementType.DIVERSION);
        // Sub-1 drains into the diversion, which sends its main flow to Sink-1 and its diverted
        // flow to Sink-2, the element the weir tests read.
        sub.setDownstream(diversion, false);
        diversion.setDownstream((Basin) sub.getModel().createElement("Sink-1", ElementType.SINK), false);
        diversion.setDivertTo((Basin) sub.getModel().createElement("Sink-2", ElementType.SINK), false);
        final hms.model.basin.diverter.WeirDiverter d =
                (hms.model.basin.diverter.WeirDiverter) diversion.setDiverterType(DiversionCapEvent.LATERAL_WEIR);
        assertEquals(0, d.setCoefficientFromText(coefficient) + d.setElevationFromText(elevation) + d.setLengthFromText(length)
                + d.setDivertedRatingTableName("Channel"));
    }

    private static void debrisFlow(Subbasin sub, ErosionMethodType method, String relief, String threshold) {
        grades(sub);
        final AbstractErosion erosion = sub.setErosionMethod(method);
        if (erosion instanceof LosAngelesDebrisFlow) {
            final LosAngelesDebrisFlow e = (LosAngelesDebrisFlow) erosion;
            e.setFireFactorType(DispersionMethod.USER_SPECIFIED);
            assertEquals(0, e.setFireFactor("3") + e.setReliefRatio(relief) + e.setFlowRateThreshold(threshold)
                    + e.setConcentrationExponent("1"));
        } else if (erosion instanceof MsdpmDebrisFlow) {
            // at least 10 MM of rain (0.393701 IN), 5 MM in its wettest hour (0.19685 IN/HR)
            final boolean us = sub.getModel().getUnitSystem() == 1;
            final MsdpmDebrisFlow e = (MsdpmDebrisFlow) erosion;
            e.setFireFactorType(DispersionMethod.USER_SPECIFIED);
            assertEquals(0, e.setFireFactor("3") + e.setReliefRatio(relief) + e.setFlowRateThreshold(threshold)
                    + e.setConcentrationExponent("1") + e.setTranspositionFactor("1")
                    + e.setMinimumRainfall(us ? "0.393701" : "10") + e.setRainfallIntensity(us ? "0.19685" : "5"));
        } else {
            final LosAngelesDebrisFlow2T5 e = (LosAngelesDebrisFlow2T5) erosion;
            e.setFireFactorType(DispersionMethod.USER_SPECIFIED);
            assertEquals(0, e.setFireFactor("3") + e.setReliefRatio(relief) + e.setFlowRateThreshold(threshold)
                    + e.setConcentrationExponent("1"));
        }
        assertEquals(0, erosion.getGradationCurve().setCurveName("Grades"));
    }

    private static void longTerm(Subbasin sub, String burnArea, String relief, String threshold) {
        grades(sub);
        final hms.model.basin.sediment.UsgsLongTermDebrisFlow e = (hms.model.basin.sediment.UsgsLongTermDebrisFlow)
                sub.setErosionMethod(hms.model.basin.sediment.ErosionMethodType.USGS_LONG_TERM);
        assertEquals(0, e.setTotalBurnArea(burnArea) + e.setRelief(relief) + e.setFlowRateThreshold(threshold)
                + e.setConcentrationExponent("1") + e.setBurnDate("01Jul2019") + e.getGradationCurve().setCurveName("Grades"));
    }

    /** A gradation curve "Grades" and the basin's sediment routing, as the debris flows need. */
    private static void grades(Subbasin sub) {
        final DataObserver grades = (DataObserver) DataStore.getPairedDataContainer()
                .createPairedData("Grades", "", PairedDataType.DIAMETER_PERCENT_TABLE);
        // diameters of 0.004, 0.0625, 2 and 64 MM, in the project's units
        final double mm = engine.programSettings().getDefaultUnitSystem() == 1 ? 25.4 : 1;
        assertEquals(0, grades.writeOrdinates(new HecDoubleArray(new double[] {0.004 / mm, 0.0625 / mm, 2 / mm, 64 / mm}),
                new HecDoubleArray(new double[] {25, 50, 75, 100})));
        // Sediment routing is enabled on the basin so the erosion methods' loads are computed and
        // stored.
        sub.getModel().setSedimentRoutingEnabled(true);
        sub.getModel().getSedimentRouting().setGradeScale(hms.model.basin.sediment.GradeScaleType.SIMPLE_4);
    }

    /** The record of the last run whose path holds the parts. */
    private static TimeSeriesContainer stored(String parts) {
        final TimeSeriesContainer series = new TimeSeriesContainer();
        // The path is upper-cased before matching, so callers must pass parts in upper case. The
        // first record in the catalog that matches is taken.
        series.fullName = Arrays.stream(HecDss.open(runDss).getCatalog(false, "*")).filter(p -> p.toUpperCase().contains(parts))
                .findFirst().orElseThrow(() -> new AssertionError("no " + parts + " in " + runDss));
        assertEquals(0, new HecTimeSeries(runDss).read(series, false));
        return series;
    }

    private static void channelLoss(Subbasin sub, String length, String width, String flow, BasinFlag method, String rate) {
        cunge(sub, length, width, flow);
        final ReachFlowEvent loss = ((BasinModel) sub.getModel().findElementByName("Reach-1")).createLoss(method);
        // A constant loss takes a rate and a fraction of 0, while a percolation loss takes only a
        // rate. The codes are added and expected to be 0.
        assertEquals(0, loss instanceof ConstantChannelLoss
                ? ((ConstantChannelLoss) loss).setRateFromText(rate) + ((ConstantChannelLoss) loss).setFractionFromText("0")
                : ((PercolationChannelLoss) loss).setRateFromText(rate));
    }

    /** Reach-1 below the subbasin, as the route leaves it, into Sink-1. */
    private static hms.model.basin.routing.Route reach(Subbasin sub, RouteMethod method) {
        // The reach and its Sink-1 are created in Sub-1's model, and Sub-1 is linked to drain into
        // the reach.
        final BasinModel reach = (BasinModel) sub.getModel().createElement("Reach-1", ElementType.REACH);
        sub.setDownstream(reach, false);
        reach.setDownstream(sub.getModel().createElement("Sink-1", ElementType.SINK), false);
        return reach.setRouteMethod(method);
    }

    private static void cunge(Subbasin sub, String length, String width, String flow) {
        final MuskingumCungeRoute route = (MuskingumCungeRoute) reach(sub, RouteMethod.MUSKINGUM_CUNGE);
        // With a rectangular channel, the trapezoid section's bottom width is the channel's width.
        route.setChannelType(hms.model.basin.routing.ChannelShape.RECTANGULAR);
        final TrapezoidSection channel = (TrapezoidSection) route.getChannel();
        assertEquals(0, route.setIndexFlow(flow) + channel.setLength(length) + channel.setSlope("0.002")
                + channel.setManningsN("0.04") + channel.setBottomWidth(width));
    }

    private static void lag(Subbasin sub, String outflow) {
        final LagRoute route = (LagRoute) reach(sub, RouteMethod.LAG);
        // With a specified initial outflow, the typed outflow is what converts between the runs;
        // the lag of 120 is the same in both.
        route.setInitialVariable(VariableType.SPECIFIED_OUTFLOW);
        assertEquals(0, route.setLagFromText("120") + route.setInitialOutflow(outflow));
    }

    private static void diversion(Subbasin sub, String constant, String flow, String volume) {
        final Diversion diversion = (Diversion) sub.getModel().createElement("Diversion-1", ElementType.DIVERSION);
        sub.setDownstream(diversion, false);
        diversion.setDownstream((Basin) sub.getModel().createElement("Sink-1", ElementType.SINK), false);
        diversion.setDivertTo((Basin) sub.getModel().createElement("Sink-2", ElementType.SINK), false);
        // In the callers' order: the constant flow to divert, the maximum diverted flow and the
        // maximum diverted volume.
        final ConstantDiverter diverter = (ConstantDiverter) diversion.setDiverterType(DiversionCapEvent.CONSTANT);
        assertEquals(0, diverter.setFlowText2(constant) + diverter.setFlowText(flow) + diverter.setVolumeText(volume));
    }

    private static void recession(Subbasin sub, String ratio) {
        final RecessionBaseflow b = (RecessionBaseflow) sub.setBaseflowMethod(BaseflowMethod.RECESSION);
        b.loadInitialFlowRatio(ratio);
        // The recession factor and threshold ratio are the same numbers in both runs; only the
        // initial flow per area converts.
        b.loadRecessionFactor("0.5");
        b.loadThresholdFlowToPeak("0.2");
    }

    private static void bounded(Subbasin sub, String ratio, String limit) {
        final BoundedRecession b = (BoundedRecession) sub.setBaseflowMethod(BaseflowMethod.BOUNDED_RECESSION);
        b.loadInitialFlowRatio(ratio);
        b.loadRecessionFactor("0.5");
        // The start, 01Jan2020 00:00, reads as 31Dec2019 24:00: December's limit is asked for too.
        assertEquals(0, b.setMonthlyLimit(limit, 0));
        assertEquals(0, b.setMonthlyLimit(limit, 11));
    }

    private static void monthly(Subbasin sub, String flow) {
        final hms.model.basin.recession.MonthlyBaseflow b =
                (hms.model.basin.recession.MonthlyBaseflow) sub.setBaseflowMethod(BaseflowMethod.MONTHLY_CONSTANT);
        // Every month gets the same rate, whatever month the run falls in.
        for (int month = 0; month < 12; month++) {
            assertEquals(0, b.setMonthlyRate(month, flow));
        }
    }

    private static void linearReservoir(Subbasin sub, String flow) {
        final LinearReservoirMethod b = (LinearReservoirMethod) sub.setBaseflowMethod(BaseflowMethod.LINEAR_RESERVOIR);
        // One layer, made active, takes all the baseflow (fraction 1). Its coefficient and step
        // count are the same in both runs, and only the initial flow converts.
        b.setCount(1);
        b.getLayer(1).setActive(true);
        b.getLayer(1).updateInitialFlow(flow);
        b.getLayer(1).updateFraction("1");
        b.getLayer(1).updateCoefficient("10");
        b.getLayer(1).updateSteps("1");
    }

    private static void initialConstant(Subbasin sub, String initial, String rate) {
        final InitialConstantState l = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        // The initial loss is a depth and the constant rate a depth per hour, each typed in the
        // basin's units by the caller.
        l.setInitialLossByName(initial);
        l.setConstantRateByName(rate);
    }
}
