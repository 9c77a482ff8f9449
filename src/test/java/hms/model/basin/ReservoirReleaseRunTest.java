/*
 * Computes a rule-based reservoir inside a simulation run and checks what it releases and reports.
 * makeRun writes the Q1 flow record, builds a gaged source and the caller's network, and computes
 * run "Run" over thirteen hourly steps. makeRuleRun supplies that network as a reservoir on an
 * elevation-storage table with one gated broad-crested spillway under adjustable control and one
 * storage zone whose curves come from pattern, then hands the zone on so a test can add release
 * rules. Results are read back through stored and summaries through the project's run results;
 * each test closes its project when done.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.hydraulics.AdjustableGateControl;
import hms.model.basin.hydraulics.GateControlMethod;
import hms.model.basin.hydraulics.GateType;
import hms.model.basin.hydraulics.SpillwayGate;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.ReservoirRuleType;
import hms.model.basin.reservoir.ReservoirVariable;
import hms.model.basin.reservoir.RuleBasedRelease;
import hms.model.basin.reservoir.StorageZone;
import hms.model.basin.reservoir.TableType;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunManager;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rule-based reservoir release computed within a simulation run: a source fills a reservoir whose
 * gated spillway is moved by the rules of its storage zone.
 */
class ReservoirReleaseRunTest {

    /**
     * One pathname serves both the record written and the gage's reference to it, so the two
     * always agree.
     */
    private static final String FLOW = "//Q1/FLOW/01JAN2020/1HOUR/GAGE/";
    /**
     * m3/s, one value per hour for the 13 ordinates of the 00:00 to 12:00 control; peak 60 at hour
     * 3, back to 10 from hour 6.
     */
    private static final double[] CMS = {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // An assumption failing here makes JUnit skip all tests of the class instead of failing
        // them.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        // Each project gets its own subdirectory here, named after the project, so names must
        // differ within the class.
        work = Files.createTempDirectory("hms-release");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** Project NAME: Source-1 (flow gage Q1) and the elements the caller joins below it; run "Run" computed. */
    private static RunManager makeRun(String name, BiConsumer<BasinModel2, SourceBasin> network) {
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final String dss = dir.resolve("flow.dss").toString();
        final TimeSeriesContainer flow = new TimeSeriesContainer();
        flow.fullName = FLOW;
        flow.values = CMS;
        flow.numberValues = CMS.length;
        flow.interval = 60;
        flow.units = "CMS";
        flow.type = "INST-VAL";
        flow.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        // Written before the gage entry, which only points at this file and pathname.
        assertEquals(0, new HecTimeSeries(dss).write(flow));
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(FLOW);

        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final SourceBasin source = (SourceBasin) basin.createElement("Source-1", ElementType.SOURCE);
        ((FlowGageMethod) source.selectFlowMethod(FlowMethod.GAGE_FLOW)).setGageName("Q1");
        network.accept(basin, source);
        proxy.release();
        proxy.release();

        project.createNewMet("Met", "", false);
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        // Everything is saved before the run is created, with zero taken as success.
        assertEquals(0, project.saveAll());
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run", "", "Basin", "Met", "Day"));
        assertTrue(runs.computeRunUnspecified("Run", true));
        return runs;
    }

    /** The element's series of the given C part as the run stored it. */
    private static double[] stored(RunManager runs, String element, String type) {
        final String file = runs.getRun("Run").getDssFileName();
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/" + element.toUpperCase() + "/" + type + "/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:RUN/"))
                .sorted().findFirst().orElseThrow(() -> new AssertionError("no " + type + " of " + element + " in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        // Pads with zeros or cuts to 13 values so results line up index by index with CMS.
        return Arrays.copyOf(flows.values, CMS.length);
    }

    /** A pattern of one value on every day of the year. */
    private static void pattern(String name, PairedDataType type, double value) {
        final AnnualPatternData data = (AnnualPatternData) DataStore.getPairedDataContainer().createPairedData(name, "", type);
        // 366 entries from 01Jan2000, a leap year, so every calendar day including 29 February
        // carries the value.
        final HecTimeArray times = new HecTimeArray(366);
        final double[] values = new double[366];
        for (int day = 0; day < 366; day++) {
            final HecTime time = new HecTime("01Jan2000", "00:00");
            time.addDays(day);
            times.set(day, time);
            values[day] = value;
        }
        assertEquals(0, data.writeData(times, new HecDoubleArray(values)));
    }

    /** A rule-based reservoir (pool 100 m to 120 m, 100,000 m2, starting at 105 m) with one gated spillway, ending in a sink. */
    private static RunManager makeRuleRun(String name, BiConsumer<BasinModel2, StorageZone> rules) {
        return makeRun(name, (basin, source) -> {
            final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Pool", "", PairedDataType.ELEVATION_STORAGE_TABLE);
            // 0 at 100 m and 2000 at 120 m; the Top curve below sits at the table's upper end of
            // 120 m.
            assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {100, 120}),
                    new HecDoubleArray(new double[] {0, 2000})));
            pattern("Top", PairedDataType.DAILY_ELEVATION_PATTERN, 120);
            pattern("Guide", PairedDataType.STORAGE_PATTERN, 500);
            final Reservoir pond = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
            final RuleBasedRelease route = (RuleBasedRelease)
                    pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.RULE_BASED);
            route.setTableType(TableType.ELEVATION_STORAGE);
            route.setElevationStorageTable("Pool");
            assertEquals(0, route.setInitialValueFromString(ReservoirVariable.ELEVATION, "105"));
            final AbstractSpillway spillway = route.setSpillway(StructureType.BROAD_CRESTED_SPILLWAY, 0);
            // Crest at 104 m, a meter under the starting pool of 105 m, so there is head on the
            // spillway from the first step.
            spillway.setCrestElevation("104");
            spillway.setCrestLength("10");
            ((hms.model.basin.hydraulics.BroadCrestedSpillway) spillway).setCoefficient("1.7");
            final SpillwayGate gate = spillway.insertGate(GateType.SLUICE, 1);
            assertEquals(0, gate.setGateWidth("10"));
            assertEquals(0, gate.setNumberGates("1"));
            gate.setValueFromText("0.6");
            gate.setTargetFromText("0.6");
            // The adjustable control starts at opening 1 and may move up to 2, with at least 60
            // between adjustments.
            final AdjustableGateControl control = (AdjustableGateControl) gate.changeControlType(GateControlMethod.ADJUSTABLE_GATE_CONTROL);
            control.setInitialGateOpening("1");
            control.setMaxOpening("2");
            control.setMinTimeBetweenAdjustments("60");
            // One storage zone bounded above by Top and guided by Guide, added to the route before
            // the sink is joined.
            final StorageZone zone = route.newRule(1);
            zone.setTopElevationCurveName("Top");
            zone.setStorageGuideCurveName("Guide");
            route.addRule(zone);
            final Sink sink = (Sink) basin.createElement("Sink-1", ElementType.SINK);
            source.setDownstream(pond, false);
            pond.setDownstream(sink, false);
            // Called last, after the reservoir is joined to the source and sink, so a test only
            // adds release rules to the zone.
            rules.accept(basin, zone);
        });
    }

    @Test
    void maximumReleaseRuleHoldsTheGateBelowItsCap() {
        final RunManager runs = makeRuleRun("Rules", (basin, zone) -> {
            final ReleaseRule max = zone.createZone(ReservoirRuleType.MAXIMUM_RELEASE_MAIN);
            assertEquals(0, max.setTargetFlowText("15"));
            zone.addZone(max);
        });
        final double[] out = stored(runs, "Reservoir-1", "FLOW");
        final double[] storage = stored(runs, "Reservoir-1", "STORAGE");
        // The gate starts half open (17 m3/s at 105 m); the guide curve (500 x 1000 m3) would
        // drain the pool, but the rule keeps the release at or below 15 m3/s once the flood
        // has passed, so the pool stays high.
        assertEquals(17, out[0], 0.5, Arrays.toString(out));
        // From hour 6 the inflow is back at 10; over steps 6 to 12 the release must lie in (14,
        // 15], held at the cap but not above it.
        for (int i = 6; i < CMS.length; i++) {
            assertTrue(out[i] > 14 && out[i] <= 15, "outflow step " + i + " " + Arrays.toString(out));
        }
        // Storage above 600 at the last hour shows water held back instead of drained toward the
        // guide.
        assertTrue(storage[CMS.length - 1] > 600, Arrays.toString(storage));
        engine.closeProject();
    }

    @Test
    void aMetricReservoirsSummaryReportsCubicMetersAndMeters() {
        // No release rules: the zone keeps only its curves.
        final RunManager runs = makeRuleRun("Metric", (basin, zone) -> { });
        // Largest values of the stored storage and elevation series over the run.
        final double storage = Arrays.stream(stored(runs, "Reservoir-1", "STORAGE")).max().getAsDouble();
        final double pool = Arrays.stream(stored(runs, "Reservoir-1", "ELEVATION")).max().getAsDouble();
        // The run's result, as the summary table reads it; the storage series is in 1000 m3.
        final hms.cache.SimulationResult summary =
                ProjectDataRegistry.getRunResults().getResult("Run", "Reservoir-1", true);
        final StatisticMeasure maxStorage = summary.getMeasure(StatisticType.STORAGE_MAXIMUM);
        final StatisticMeasure maxPool = summary.getMeasure(StatisticType.POOL_ELEVATION_MAXIMUM);
        assertEquals("M3", maxStorage.getUnits());
        // Storage series times 1000 must match the summary in m3; the tolerance equals the series
        // value, 0.1 % of the expected number, e.g. 600 on an expected 600,000.
        assertEquals(storage * 1000, Double.parseDouble(maxStorage.getValue().toString()), storage);
        assertEquals("M", maxPool.getUnits());
        // Pool elevation is compared in meters to within 1 cm.
        assertEquals(pool, Double.parseDouble(maxPool.getValue().toString()), 0.01);
        engine.closeProject();
    }
}
