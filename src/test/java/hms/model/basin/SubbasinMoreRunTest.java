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
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.discretization.FileDiscretizationBuilder;
import hms.model.basin.loss.BasinContext;
import hms.model.basin.loss.DeficitConstantMethod;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.InitialVariable;
import hms.model.basin.loss.LayeredGreenAmpt;
import hms.model.basin.loss.LinearDeficitConstantLoss;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.ModelContext;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SubbasinElement;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.TabularTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.TimeStepPatternData;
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
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * More subbasin methods computed within a simulation run: a subbasin of 36 km2 (1 mm in an
 * hour = 10 m3/s) takes the hourly rain of a gage, and the flows the run stores follow from
 * the rain by each method's own rule.
 */
class SubbasinMoreRunTest {

    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
    /** Rain of the hours ending 01:00 .. 48:00: 5, 20 and 10 mm in the hours ending 02:00 .. 04:00. */
    private static final double[] MM = new double[48];

    static {
        MM[1] = 5;
        MM[2] = 20;
        MM[3] = 10;
    }

    private static ProjectManager engine;
    private static Path work;
    private static int projects;
    /** The DSS file of the last run computed. */
    private static String runFile;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-subrun2");
    }

    @AfterEach
    void close() {
        engine.closeProject();
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    private static void writeSeries(String dss, String path, double[] values, String units, String type) {
        final TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = path;
        tsc.values = values;
        tsc.numberValues = values.length;
        tsc.interval = 60;
        tsc.units = units;
        tsc.type = type;
        tsc.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(tsc));
    }

    /**
     * Makes a project whose subbasin "Sub-1" (36 km2, no methods) is set up by the caller,
     * with the met model set up by the caller after the rain, computes run "Run 1" over
     * 00:00 .. 48:00 and returns the subbasin's stored hourly flows.
     */
    private static double[] computeSubbasin(Consumer<Subbasin> setup, Consumer<MetModel> metSetup) {
        return computeSubbasin(MM, setup, metSetup);
    }

    /** As above, with the gage's rain of the hours ending 01:00 .. 48:00 given. */
    private static double[] computeSubbasin(double[] rain, Consumer<Subbasin> setup, Consumer<MetModel> metSetup) {
        final Path dir = work.resolve("P" + (++projects));
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        writeSeries(dss, RAIN, rain, "MM", "PER-CUM");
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
        metSetup.accept(met);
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
        runFile = file;
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/FLOW/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:RUN 1/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of Sub-1 in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        return flows.values;
    }

    /** The values of Sub-1's record of the last run whose C part is given, by the hour from 00:00. */
    private static double[] hourly(String cPart) {
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = Arrays.stream(HecDss.open(runFile).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/" + cPart + "/"))
                .findFirst().orElseThrow(() -> new AssertionError("no " + cPart + " of Sub-1 in " + runFile));
        assertEquals(0, new HecTimeSeries(runFile).read(series, false));
        final double[] values = new double[49];
        Arrays.fill(values, Double.NaN);
        final int start = new HecTime("01Jan2020", "00:00").getMinutes();
        for (int i = 0; i < series.numberValues; i++) {
            values[(series.times[i] - start) / 60] = series.values[i];
        }
        return values;
    }

    @Test
    void userSpecifiedUnitGraphSpreadsEachHourOfRainByItsOrdinates() {
        // Ordinates of 1 mm in an hour over 36 km2: 0, 5, 3, 2, 0 m3/s (36,000 m3).
        final double[] uh = {0, 5, 3, 2, 0};
        final double[] q = computeSubbasin(sub -> {
            final TimeStepPatternData table = (TimeStepPatternData) DataStore.getPairedDataContainer()
                    .createPairedData("UH", "", PairedDataType.UHG_TABLE);
            table.setUnits("M3/S", false);
            table.setDuration(60);
            assertEquals(0, table.writeValues(60, new HecDoubleArray(uh)));
            ((TabularTransform) sub.setTransformMethod(TransformMethod.TABULAR_TRANSFORM)).setUnitHydrographName("UH");
        }, met -> { });
        // The ordinates stand at 0, 1, 2 .. hours after the start of an hour of rain: the flow at
        // hour t sums the rain of the hour ending at s times the ordinate t - s + 1.
        for (int t = 0; t < 12; t++) {
            double expected = 0;
            for (int s = 1; s <= t; s++) {
                expected += (t - s + 1 < uh.length ? uh[t - s + 1] : 0) * MM[s - 1];
            }
            assertEquals(expected, q[t], 1e-3, "hour " + t + ": " + Arrays.toString(q));
        }
    }

    @Test
    void modClarkOnGridCellsDelaysEachCellByItsTravelLengthThenRoutesThroughTheReservoir() throws Exception {
        // Two cells of 18 km2 (1 mm in an hour = 5 m3/s each), 0 and 10 km from the outlet: with
        // Tc = 2 h the far cell's excess arrives 2 hours later. Both then pass a reservoir of
        // R = 1 h: O = ca I + (1 - ca) O', ca = dt / (R + dt / 2), I the mean inflow of the hour.
        final Path cells = Files.writeString(work.resolve("cells" + projects + ".mod"),
                "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n\nSubbasin: Sub-1\n"
                + "     GridCell: 10 20 0.00 18.0\n     GridCell: 11 20 10.00 18.0\nEnd:\n");
        final double[] q = computeSubbasin(sub -> {
            final ModClarkTransform t = (ModClarkTransform) sub.setTransformMethod(TransformMethod.MOD_CLARK);
            sub.setDiscretization(new FileDiscretizationBuilder().path(cells.toString()).build());
            t.setTimeOfConcentration("2");
            t.setStorageCoefficient("1");
        }, met -> { });
        final double ca = 1 / (1 + 0.5);
        double out = 0;
        for (int t = 1; t < 12; t++) {
            final double in = 5 * MM[t - 1] + (t >= 3 ? 5 * MM[t - 3] : 0);
            out = ca * in + (1 - ca) * out;
            // (the cells convert 1 mm a minute on 1 km2 to 16.667 m3/s: 2e-5 off)
            assertEquals(out, q[t], 1e-4 * out + 1e-6, "hour " + t + ": " + Arrays.toString(q));
        }
        assertEquals(350, Arrays.stream(q).sum(), 0.1);
    }
    @Test
    void boundedRecessionAndBoussinesqBaseflowsRecedeByTheirRules() {
        // No excess (an initial loss of 100 mm); 2 m3/s at the start in both.
        // Bounded: halving each day, reported no higher than January's limit of 1.5 m3/s.
        final double[] bounded = computeSubbasin(sub -> {
            final BoundedRecession b = (BoundedRecession) sub.setBaseflowMethod(BaseflowMethod.BOUNDED_RECESSION);
            b.loadInitialBaseflow("2");
            b.loadRecessionFactor("0.5");
            assertEquals(0, b.setMonthlyLimit("1.5", 0));
            // The start, 01Jan2020 00:00, reads as 31Dec2019 24:00: December's limit is asked for too.
            assertEquals(0, b.setMonthlyLimit("1.5", 11));
            final InitialConstantState loss = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
            loss.setInitialLossByName("100");
            loss.setConstantRateByName("0");
        }, met -> { });
        for (int t = 0; t <= 48; t++) {
            assertEquals(Math.min(2 * Math.pow(0.5, t / 24.0), 1.5), bounded[t], 1e-4, "hour " + t + ": " + Arrays.toString(bounded));
        }
        // Nonlinear Boussinesq: dQ = -c Q^1.5 dt, c = 4.8038 K^0.5 L / (porosity A^1.5) (K in m/s,
        // A in m2), with no threshold to end the recession.
        final double[] boussinesq = computeSubbasin(sub -> {
            final ModelContext b = (ModelContext) sub.setBaseflowMethod(BaseflowMethod.NL_BOUSSINESQ);
            assertEquals(0, b.setBaseflow("2"));
            assertEquals(0, b.setThresholdFlow("0"));
            assertEquals(0, b.setLength("50000"));
            assertEquals(0, b.setConductivity("250"));
            assertEquals(0, b.setPorosity("0.01"));
            final InitialConstantState loss = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
            loss.setInitialLossByName("100");
            loss.setConstantRateByName("0");
        }, met -> { });
        final double c = 4.8038 * Math.sqrt(250 / 3.6e6) * 50000 / (0.01 * Math.pow(36e6, 1.5));
        double flow = 2;
        for (int t = 0; t <= 48; t++) {
            assertEquals(flow, boussinesq[t], 1e-6, "hour " + t + ": " + Arrays.toString(boussinesq));
            flow -= c * Math.pow(flow, 1.5) * 3600;
        }
    }

    @Test
    void boussinesqBaseflowWithoutItsLengthStopsTheRun() {
        // A characteristic length left blank (or refused by its tab) is reported (42740) before the
        // run, as the method's check says, rather than receding by an undefined length to infinity.
        final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
        final hms.ErrorObserver observer = new hms.ErrorObserver() {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        try {
            org.junit.jupiter.api.Assertions.assertThrows(AssertionError.class, () -> computeSubbasin(sub -> {
                final ModelContext b = (ModelContext) sub.setBaseflowMethod(BaseflowMethod.NL_BOUSSINESQ);
                assertEquals(0, b.setBaseflow("2") + b.setThresholdFlow("0") + b.setConductivity("250") + b.setPorosity("0.01"));
            }, met -> { }));
        } finally {
            observer.releaseReferences();
        }
        assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 42740")), log::toString);
    }

    @Test
    void userSpecifiedSGraphSpreadsEachHourOfRainByItsCurve() {
        // An S-graph reaching 50 % of the volume at the lag (1 hour), 90 % at twice and 100 % at
        // three times the lag: each mm in an hour runs off as 5, 4 and 1 m3/s in the next three
        // hours.
        final double[] uh = {0, 5, 4, 1, 0};
        final double[] q = computeSubbasin(sub -> {
            final DataObserver table = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("S", "", PairedDataType.PERCENT_TABLE);
            assertEquals(0, table.writeOrdinates(new HecDoubleArray(new double[] {0, 50, 100, 150, 200, 300}),
                    new HecDoubleArray(new double[] {0, 20, 50, 75, 90, 100})));
            final SGraphTransform t = (SGraphTransform) sub.setTransformMethod(TransformMethod.S_GRAPH_TRANSFORM);
            t.setSGraph("S");
            assertEquals(0, t.assignLag("1"));
        }, met -> { });
        for (int t = 0; t < 12; t++) {
            double expected = 0;
            for (int s = 1; s <= t; s++) {
                expected += (t - s + 1 < uh.length ? uh[t - s + 1] : 0) * MM[s - 1];
            }
            assertEquals(expected, q[t], 1e-3, "hour " + t + ": " + Arrays.toString(q));
        }
    }

    @Test
    void linearDeficitConstantLossRaisesItsRateWithTheDeficit() {
        // With no decay the deficit does not raise the rate: 2 mm are lost in each hour of rain.
        final double[] flat = computeSubbasin(sub -> linearDeficit(sub, "0"), met -> { });
        assertEquals(3 * 10, flat[2], 1e-3, Arrays.toString(flat));
        assertEquals(18 * 10, flat[3], 1e-3, Arrays.toString(flat));
        assertEquals(8 * 10, flat[4], 1e-3, Arrays.toString(flat));
        // A decay of -0.5 / h raises the rate by 0.5 mm/h for each mm of deficit: 7 mm/h on the
        // first 10 mm of deficit, so the 5 mm of the second hour all but infiltrate, and each
        // later hour loses more than the 2 mm of the percolation rate.
        final double[] steep = computeSubbasin(sub -> linearDeficit(sub, "-0.5"), met -> { });
        assertTrue(steep[2] < 1, Arrays.toString(steep));
        assertTrue(steep[3] < 18 * 10 - 1 && steep[4] < 8 * 10, Arrays.toString(steep));
    }

    @Test
    void linearDeficitConstantLossWithNoDeficitAndNoPercolationLosesNothing() {
        // A full soil that passes nothing down takes none of the rain: all 35 mm run off.
        final double[] q = computeSubbasin(sub -> {
            final LinearDeficitConstantLoss loss = (LinearDeficitConstantLoss) sub.setLossMethod(LossMethod.LINEAR_DEFICIT_CONSTANT);
            assertEquals(0, loss.setInitialDeficit("0") + loss.setMaximumDeficit("40") + loss.setPercolationRate("0"));
        }, met -> { });
        assertEquals(35, Arrays.stream(q).sum() / 10, 1e-3, Arrays.toString(q));
    }

    private static void linearDeficit(Subbasin sub, String decay) {
        final LinearDeficitConstantLoss loss = (LinearDeficitConstantLoss) sub.setLossMethod(LossMethod.LINEAR_DEFICIT_CONSTANT);
        assertEquals(0, loss.setInitialDeficit("10"));
        assertEquals(0, loss.setMaximumDeficit("40"));
        assertEquals(0, loss.setPercolationRate("2"));
        assertEquals(0, loss.parseDecayFactor(decay));
    }
    @Test
    void layeredGreenAndAmptInfiltratesIntoItsUpperLayerByTheGreenAndAmptEquation() {
        // An upper layer of 1 m, K = 1 mm/h, suction 100 mm, content 0.10 of 0.45 (S = 35 mm),
        // nothing draining below it in the storm: as the Green and Ampt method, the 5 mm of the
        // second hour all infiltrate, and through the third F rises from 5 by
        // K t = F - 5 - S ln((F + S) / 40).
        final double[] q = computeSubbasin(sub -> {
            final LayeredGreenAmpt ga = (LayeredGreenAmpt) sub.setLossMethod(LossMethod.LAYERED_GREEN_AMPT);
            assertEquals(0, ga.parseHydraulicConductivity("1") + ga.parseWettingFrontSuction("100")
                    + ga.parseMaxPercolation("0.01") + ga.parseMaxSeepage("0.01") + ga.parseMinDryDuration("1"));
            assertEquals(0, ga.parseLayer1InitialContent("0.1") + ga.parseLayer1SaturatedContent("0.45")
                    + ga.parseLayer1FieldCapacity("0.2") + ga.parseLayer1Wilting("0.05") + ga.parseLayer1Thickness("1000"));
            assertEquals(0, ga.parseLayer2InitialContent("0.1") + ga.parseLayer2SaturatedContent("0.45")
                    + ga.parseLayer2FieldCapacity("0.2") + ga.parseLayer2Wilting("0.05") + ga.parseLayer2Thickness("1000"));
        }, met -> { });
        double f = 10;
        for (int i = 0; i < 50; i++) {
            f = 5 + 1 + 35 * Math.log((f + 35) / 40);
        }
        assertEquals(0.0, q[2], 1e-6, Arrays.toString(q));
        assertEquals((20 - (f - 5)) * 10, q[3], 0.002 * q[3], Arrays.toString(q));
    }
    @Test
    void dynamicSurfaceHoldsTheFirstRainUpToItsCapacity() {
        // An empty surface store of 3 mm and no evapotranspiration in the met model: the 5 mm of
        // the second hour fill it, and the rest runs off.
        final double[] q = computeSubbasin(sub -> {
            final SubbasinElement surface = (SubbasinElement) sub.setSurfaceMethod(SurfaceMethod.DYNAMIC);
            assertEquals(0, surface.setInitialStorageValue("0"));
            assertEquals(0, surface.setStorageCapacityValue("3"));
        }, met -> { });
        assertEquals(2 * 10, q[2], 1e-3, Arrays.toString(q));
        assertEquals(20 * 10, q[3], 1e-3, Arrays.toString(q));
        assertEquals(32, Arrays.stream(q).sum() / 10, 1e-3, Arrays.toString(q));
    }
    @Test
    void smithParlangeLosesTheRainItsSaturatedConductivityTakes() {
        // Rain of at most 20 mm/h never ponds a soil of K = 25 mm/h: all 35 mm are lost.
        final double[] kept = computeSubbasin(sub -> smithParlange(sub, "0.1", "0.5", "25"), met -> { });
        assertEquals(0, Arrays.stream(kept).sum(), 1e-6, Arrays.toString(kept));
        // 10 mm/h for 12 hours on a wet soil of K = 5 mm/h, no temperature gage (water at 25 C):
        // once ponded it infiltrates at K (1 + its wetting term), so each hour loses less than
        // the one before it and no less than K, and after 12 hours about K.
        final double[] storm = new double[48];
        Arrays.fill(storm, 0, 12, 10);
        final double[] q = computeSubbasin(storm, sub -> smithParlange(sub, "0.41", "0.9", "5"), met -> { });
        for (int h = 2; h <= 12; h++) {
            final double loss = 10 - q[h] / 10;
            assertTrue(loss >= 5 - 0.05 && loss < 10 - q[h - 1] / 10, "hour " + h + ": " + Arrays.toString(q));
        }
        assertEquals(5, 10 - q[12] / 10, 0.05, Arrays.toString(q));
    }

    private static void smithParlange(Subbasin sub, String initial, String pores, String conductivity) {
        final BasinContext loss = (BasinContext) sub.setLossMethod(LossMethod.SMITH_PARLANGE);
        assertEquals(0, loss.setInitialContent(initial) + loss.setResidualContent("0.05") + loss.setSaturatedContent("0.45")
                + loss.setBubblingPressure("100") + loss.setPoreDistribution(pores) + loss.setSaturatedConductivity(conductivity));
    }

    @Test
    void soilMoistureAccountingFillsTheSoilUpToItsCapacity() {
        // An empty soil of 30 mm (20 of tension water), 10 mm/h of infiltration at most and no
        // percolation, under 10 mm/h for 10 hours: the soil takes 10 (1 - S / 30) mm/h, so
        // S = 30 (1 - e^(-t / 3)), stored hour by hour as its storage, and the rest runs off.
        final double[] storm = new double[48];
        Arrays.fill(storm, 0, 10, 10);
        final double[] q = computeSubbasin(storm, sub -> {
            final SoilMoistureAccount sma = (SoilMoistureAccount) sub.setLossMethod(LossMethod.SOIL_MOISTURE_ACCOUNT);
            sma.setSoilInitialStorage("0");
            sma.setMaximumInfiltration("10");
            sma.setSoilStorageCapacity("30");
            sma.setSoilTensionCapacity("20");
            sma.setSoilPercRate("0");
        }, met -> { });
        final double[] soil = hourly("STORAGE-SOIL");
        // and, with nothing leaving the soil, its infiltration (Results > Soil Infil) of each hour is the storage it adds
        final double[] infiltration = hourly("INFILTRATION");
        for (int h = 1; h <= 48; h++) {
            assertEquals(30 * (1 - Math.exp(-Math.min(h, 10) / 3.0)), soil[h], 0.05, "hour " + h + ": " + Arrays.toString(soil));
            assertEquals(soil[h] - (h > 1 ? soil[h - 1] : 0), infiltration[h], 1e-6, "hour " + h + ": " + Arrays.toString(infiltration));
        }
        assertEquals(100 - 30 * (1 - Math.exp(-10 / 3.0)), Arrays.stream(q).sum() / 10, 0.05, Arrays.toString(q));
    }

    @Test
    void simpleCanopyAndSurfaceOverInitialAndConstantLossKeepTheRainsWater() {
        // 100 mm: 10, 20, 30, 20, 10 and 10 mm in the hours ending 02:00 .. 07:00; canopy 2 mm, surface 5 mm, initial
        // loss 10 mm and 5 mm/h. The canopy keeps 2 mm; the soil takes 8 mm at 02:00, the 2 mm left of the initial
        // loss and 5 mm/h over the 18/20 of the hour after it at 03:00, 5 mm in each later hour of rain and the full
        // surface's 5 mm at 08:00: 39.5 mm, and 58.5 mm run off.
        final double[] rain = new double[48];
        System.arraycopy(new double[] {10, 20, 30, 20, 10, 10}, 0, rain, 1, 6);
        final double[] q = computeSubbasin(rain, sub -> {
            final SimpleCanopy canopy = (SimpleCanopy) sub.setCanopyMethod(CanopyMethod.SIMPLE);
            canopy.setInitialStoragePercent("0");
            canopy.setStorageCapacity("2");
            final StorageBase surface = (StorageBase) sub.setSurfaceMethod(SurfaceMethod.SIMPLE);
            surface.setInitialPercent("0");
            surface.setStorageCapacity("5");
            final InitialConstantState loss = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
            loss.setInitialLossByName("10");
            loss.setConstantRateByName("5");
        }, met -> { });
        final double[] infiltration = hourly("INFILTRATION");
        final double[] hand = {0, 0, 8, 6.5, 5, 5, 5, 5, 5, 0};
        for (int h = 1; h < hand.length; h++) {
            assertEquals(hand[h], infiltration[h], 1e-6, "hour " + h + ": " + Arrays.toString(infiltration));
        }
        assertEquals(58.5, Arrays.stream(q).sum() / 10, 1e-6, Arrays.toString(q));
    }

    @Test
    void deficitAndConstantLossesStoreTheirMoistureDeficitEachHour() {
        // An initial deficit of 10 mm and no evapotranspiration. Deficit and constant: the rain
        // fills the deficit first, 5 mm left after the second hour and none after the third.
        // Linear deficit and constant without decay: 2 mm of each hour of rain go into the soil,
        // 8, 6 and 4 mm left. The deficit at the end of each hour, from 00:00 (the run's start:
        // the initial deficit):
        final double[][] expected = {{10, 10, 5, 0}, {10, 10, 8, 6, 4}};
        final List<Consumer<Subbasin>> methods = List.of(sub -> {
            final DeficitConstantMethod loss = (DeficitConstantMethod) sub.setLossMethod(LossMethod.DEFICIT_CONSTANT);
            loss.setInitialDeficit("10");
            loss.setMaximumDeficit("40");
            loss.setPercolationRate("2");
        }, sub -> linearDeficit(sub, "0"));
        for (int m = 0; m < methods.size(); m++) {
            computeSubbasin(methods.get(m), met -> { });
            final double[] stored = hourly("MOISTURE DEFICIT");
            for (int h = 0; h <= 48; h++) {
                assertEquals(expected[m][Math.min(h, expected[m].length - 1)], stored[h], 1e-6,
                        "method " + m + ", hour " + h + ": " + Arrays.toString(stored));
            }
        }
    }

    @Test
    void greenAndAmptStoresTheWaterItInfiltratesEachHour() {
        // K = 1 mm/h, suction 100 mm, deficit 0.45 - 0.10: c = 35 mm. The 5 mm of the hour ending 02:00 all infiltrate
        // (the surface ponds at F = K c / (i - K) = 8.75 mm); ponded after, F2 - F1 - c ln((F2 + c) / (F1 + c)) = K dt.
        computeSubbasin(sub -> {
            final EnergyBudgetLossRate ga = (EnergyBudgetLossRate) sub.setLossMethod(LossMethod.GREEN_AMPT);
            ga.setInitialVariable(InitialVariable.WATER_CONTENT);
            ga.setInitialContent("0.1");
            ga.setSaturatedContent("0.45");
            ga.setWettingFrontSuction("100");
            ga.setHydraulicConductivity("1");
        }, met -> { });
        final double[] infiltration = hourly("INFILTRATION");
        final double[] hand = {0, 0, 5, 0, 0, 0};
        for (int h = 3; h <= 4; h++) {
            final double f = 5 + hand[3];
            double g = f + 1;
            for (int i = 0; i < 500; i++) {
                g = f + 1 + 35 * Math.log((g + 35) / (f + 35));
            }
            hand[h] = g - f;
        }
        for (int h = 1; h < hand.length; h++) {
            assertEquals(hand[h], infiltration[h], 1e-6, "hour " + h + ": " + Arrays.toString(infiltration));
        }
    }
}
