/*
 * Drives whole simulation runs through a live engine and checks what they store. Each test calls
 * makeRun, which writes hourly gage records to a DSS file, lets the test's lambda join elements
 * below a gaged source, and computes run "Run" over thirteen hourly steps that line up with CMS.
 * Results come back through stored, which finds a series in the run's DSS file by element and C
 * part, and some tests also read the run's summary measures. The engine is started once for the
 * class, every project lives in its own subdirectory of work, and each test closes its project
 * before the next one is created.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
import hms.cache.SimulationResult;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.InflowDiversionDiverter;
import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.basin.routing.LagRoute;
import hms.model.basin.hydraulics.BroadCrestedSpillway;
import hms.model.basin.hydraulics.FixedOpeningGateControl;
import hms.model.basin.hydraulics.GateControl;
import hms.model.basin.hydraulics.GateControlMethod;
import hms.model.basin.hydraulics.GateType;
import hms.model.basin.hydraulics.PercentGateControl;
import hms.model.basin.hydraulics.SpillwayGate;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ReservoirVariable;
import hms.model.basin.reservoir.TableType;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.summary.StatisticType;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunManager;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Regulating elements within a simulation run: with the basin's unregulated output on, the run
 * computes the basin a second time with reservoirs and diversions passing their inflow on and
 * stores that flow beside the regulated one; reservoir gates keep their controls in the run's copy.
 */
class RegulatedRunTest {

    /**
     * Inflow in m3/s for hours 0 through 12, peaking at 60 at index 3. Its length of 13 equals the
     * ordinates of the 00:00 to 12:00 hourly control, so index i is hour i, and stored cuts or
     * pads every result to this length.
     */
    private static final double[] CMS = {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};

    /**
     * Set once in engine() and shared by all tests; makeRun names each project directory under
     * work after the project, so project names have to differ within the class.
     */
    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // An assumption failing in a @BeforeAll method makes JUnit skip every test of the class
        // rather than fail it.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points the home directory at a fresh temporary one before the engine is constructed, so
        // anything resolved under user.home during the tests lands in a throwaway place.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-unreg");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** Writes a gage record (by the hour from the run's start) and the gage of NAME reading it. */
    private static void gage(String dss, String name, GageType type, String part, String units, double[] values) {
        final TimeSeriesContainer series = new TimeSeriesContainer();
        // Pathname parts: an empty A part, the gage name as B, the caller's C part, the start date
        // as D, an hourly E part matching the 60-minute interval below, and GAGE as F.
        series.fullName = "//" + name + "/" + part + "/01JAN2020/1HOUR/GAGE/";
        series.values = values;
        series.numberValues = values.length;
        series.interval = 60;
        series.units = units;
        series.type = "INST-VAL";
        // Start in HecTime minutes, which puts value i at hour i of the run.
        series.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        // A zero status from the write is taken as success; the gage entry below only points at
        // this record, so the record has to exist before the run computes.
        assertEquals(0, new HecTimeSeries(dss).write(series));
        final DataEntry gage = DataStore.getGageData().createGage(name, "", type);
        // The gage reads from an external DSS file: the directory path is the file just written
        // and the relative path is the record's full pathname.
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(series.fullName);
    }

    /**
     * Project NAME, its unregulated output on or off: Source-1 (flow gage Q1), a percent gage P1
     * at 50 % and the elements joined below the source; run "Run" computed.
     */
    private static RunManager makeRun(String name, boolean unregulated, BiConsumer<BasinModel2, SourceBasin> network) {
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        gage(dss, "Q1", GageType.FLOW_GAGE, "FLOW", "CMS", CMS);
        // Fifty percent at every hour; only the percent-time-series gate control reads P1, but
        // both gages are written for every project.
        final double[] half = new double[CMS.length];
        Arrays.fill(half, 50);
        gage(dss, "P1", GageType.PERCENT, "PERCENT", "%", half);

        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        // Set before any element exists; the tests that turn it on read the FLOW-UNREG,
        // FLOW-IN-UNREG and FLOW-UNREG-CUMULATIVE series, which stored fails on if absent.
        basin.setUnregulatedOutputRequired(unregulated);
        final SourceBasin source = (SourceBasin) basin.createElement("Source-1", ElementType.SOURCE);
        ((FlowGageMethod) source.selectFlowMethod(FlowMethod.GAGE_FLOW)).setGageName("Q1");
        // The test creates and joins its elements while the basin model is held, with the source
        // already created and reading Q1.
        network.accept(basin, source);
        proxy.release();
        proxy.release();

        project.createNewMet("Met", "", false);
        // 00:00 to 12:00 at a 60-minute interval gives 13 ordinates, the same count as CMS.
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        // Everything is saved before the run is created, with zero taken as success.
        assertEquals(0, project.saveAll());
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run", "", "Basin", "Met", "Day"));
        // Both creation and computation must report true; callers read results only from this
        // computed run.
        assertTrue(runs.computeRunUnspecified("Run", true));
        return runs;
    }

    /** The element's series of the given C part as the run stored it. */
    private static double[] stored(RunManager runs, String element, String type) {
        final String file = runs.getRun("Run").getDssFileName();
        // Matching "/ELEMENT/TYPE/" with slashes on both sides keeps a request for FLOW from also
        // hitting FLOW-UNREG or FLOW-IN-UNREG. Path and element are upper-cased but type is not,
        // so type must be passed in upper case. Keeping only paths ending in /RUN:RUN/ limits the
        // search to this run's records, and sorting makes the pick repeatable when several paths
        // match.
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/" + element.toUpperCase() + "/" + type + "/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:RUN/"))
                .sorted().findFirst().orElseThrow(() -> new AssertionError("no " + type + " of " + element + " in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        // Cuts a longer series to 13 values or pads a shorter one with zeros, so results can be
        // compared index by index with CMS.
        return Arrays.copyOf(flows.values, CMS.length);
    }

    /** A reservoir with a spillway (crest 105 m, pool 100,000 m2 starting at 105 m) that the caller may gate. */
    private static Reservoir pond(BasinModel2 basin, String name, Consumer<BroadCrestedSpillway> gates) {
        // Two-point elevation-storage table, 0 at 100 m and 2000 at 120 m; the pool starts level
        // with the 105 m crest.
        final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                .createPairedData("Pool", "", PairedDataType.ELEVATION_STORAGE_TABLE);
        assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {100, 120}),
                new HecDoubleArray(new double[] {0, 2000})));
        final Reservoir pond = (Reservoir) basin.createElement(name, ElementType.RESERVOIR);
        final ControlledOutflowRoute route = (ControlledOutflowRoute)
                pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW);
        route.setTableType(TableType.ELEVATION_STORAGE);
        route.setElevationStorageTable("Pool");
        assertEquals(0, route.setInitialValueFromString(ReservoirVariable.ELEVATION, "105"));
        final BroadCrestedSpillway spillway = (BroadCrestedSpillway) route.setSpillway(StructureType.BROAD_CRESTED_SPILLWAY, 0);
        spillway.setCrestElevation("105");
        spillway.setCrestLength("10");
        spillway.setCoefficient("1.7");
        // The caller may insert a gate on the spillway here; an empty lambda leaves a plain weir.
        gates.accept(spillway);
        return pond;
    }

    @Test
    void elementsBelowAReservoirGetTheRoutedAndThePassedThroughFlow() {
        final RunManager runs = makeRun("Pond", true, (basin, source) -> {
            final Reservoir pond = pond(basin, "Reservoir-1", spillway -> { });
            final BasinElement2 junction = basin.createElement("Junction-1", ElementType.JUNCTION);
            source.setDownstream(pond, false);
            pond.setDownstream((Basin) junction, false);
            junction.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
        });
        final double[] routed = stored(runs, "Reservoir-1", "FLOW");
        final double[] passed = stored(runs, "Reservoir-1", "FLOW-UNREG");
        final double[] sink = stored(runs, "Sink-1", "FLOW");
        final double[] sinkUnreg = stored(runs, "Sink-1", "FLOW-IN-UNREG");
        final double[] volume = stored(runs, "Reservoir-1", "FLOW-UNREG-CUMULATIVE");
        // The routed peak must stay below 50 against the inflow peak of 60, and water must still
        // leave at the last hour when inflow is back at 10, showing the pool attenuates and
        // stores.
        assertTrue(routed[3] < 50 && routed[12] > 10, Arrays.toString(routed));
        double sum = 0;
        for (int i = 0; i < CMS.length; i++) {
            // Junction-1 adds nothing, so the sink's flow is the reservoir's outflow; the
            // unregulated series of both reservoir and sink must equal the inflow exactly.
            assertEquals(routed[i], sink[i], 1e-6, "sink step " + i);
            assertEquals(CMS[i], passed[i], 1e-6, "unregulated step " + i);
            assertEquals(CMS[i], sinkUnreg[i], 1e-6, "sink unregulated step " + i);
            if (i > 0) {
                // Trapezoid volume per hour: mean flow in m3/s times 3600 s over 1000 gives the
                // factor 3.6, in thousands of m3. Hour 1 adds (10+10)/2×3.6 = 36 and hour 2 adds
                // (10+30)/2×3.6 = 72, so volume[2] must be 108; volume[0] is 0.
                sum += (CMS[i - 1] + CMS[i]) / 2 * 3.6;
            }
            assertEquals(sum, volume[i], 1e-3, "volume step " + i);
        }
        engine.closeProject();
    }

    /** With the unregulated output on, a junction below a reservoir sums its routed outflow beside the passed-through one. */
    @Test
    void junctionBelowAReservoirSummarizesItsOutflowAndItsUnregulatedOutflow() {
        final RunManager runs = makeRun("Summed", true, (basin, source) -> {
            final Reservoir pond = pond(basin, "Reservoir-1", spillway -> { });
            final BasinElement2 junction = basin.createElement("Junction-1", ElementType.JUNCTION);
            source.setDownstream(pond, false);
            pond.setDownstream((Basin) junction, false);
            junction.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
        });
        final double[] routed = stored(runs, "Junction-1", "FLOW");
        // Strict greater-than keeps the earliest index when the maximum repeats.
        int peak = 0;
        for (int i = 1; i < routed.length; i++) {
            peak = routed[i] > routed[peak] ? i : peak;
        }
        final SimulationResult summary = runs.getRun("Run").getStateStore().findElement("Junction-1");
        // Measures are parsed from their toString form; the maximum outflow must equal the peak of
        // the stored junction flow.
        assertEquals(routed[peak], Double.parseDouble(summary.getMeasure(StatisticType.OUTFLOW_MAXIMUM).getValue().toString()), 1e-3);
        // The unregulated maximum is the inflow peak, 60 m3/s at hour 3, because the unregulated
        // pass hands the reservoir's inflow straight on.
        assertEquals(60, Double.parseDouble(summary.getMeasure(StatisticType.UNREGULATED_OUTFLOW_MAXIMUM).getValue().toString()), 1e-3);
        engine.closeProject();
    }

    @Test
    void sinkBelowADiversionGetsTheRemainderAndTheWholeInflowUnregulated() {
        final RunManager runs = makeRun("Split", true, (basin, source) -> {
            final Diversion diversion = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
            final DataObserver table = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Split", "", PairedDataType.INFLOW_DIVERSION_TABLE);
            // Diverted flow against inflow: nothing up to 20 m3/s, then rising linearly to 40 at
            // 100.
            assertEquals(0, table.writeOrdinates(new HecDoubleArray(new double[] {0, 20, 100}),
                    new HecDoubleArray(new double[] {0, 0, 40})));
            ((InflowDiversionDiverter) diversion.setDiverterType(DiversionCapEvent.INFLOW_DIVERSION)).setTableName("Split");
            source.setDownstream(diversion, false);
            diversion.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
            diversion.setDivertTo((Basin) basin.createElement("Sink-2", ElementType.SINK), false);
        });
        final double[] main = stored(runs, "Sink-1", "FLOW");
        final double[] mainUnreg = stored(runs, "Sink-1", "FLOW-IN-UNREG");
        final double[] diverted = stored(runs, "Sink-2", "FLOW");
        for (int i = 0; i < CMS.length; i++) {
            // Interpolated diversion: at the 60 m3/s peak, 40×(60−20)/80 = 20 goes to Sink-2 and
            // 40 stays on the main branch; at 30 m3/s, 5 is diverted and 25 remains; 20 or less
            // diverts nothing.
            final double out = CMS[i] <= 20 ? 0 : 40 * (CMS[i] - 20) / 80;
            assertEquals(out, diverted[i], 1e-6, "diverted step " + i);
            assertEquals(CMS[i] - out, main[i], 1e-6, "main step " + i);
            // Sink-1's unregulated inflow is the whole inflow, since the unregulated pass keeps
            // nothing back at the diversion.
            assertEquals(CMS[i], mainUnreg[i], 1e-6, "unregulated step " + i);
        }
        engine.closeProject();
    }

    /** The reservoir's outflow in a run with a sluice gate (10 m wide) on its spillway, controlled as the caller sets. */
    private static double[] gated(String name, Consumer<SpillwayGate> control) {
        // Unregulated output is off, as only the regulated reservoir outflow is compared; the
        // project is closed before returning so the next call can create its own.
        final RunManager runs = makeRun(name, false, (basin, source) -> {
            final Reservoir pond = pond(basin, "Reservoir-1", spillway -> {
                final SpillwayGate gate = spillway.insertGate(GateType.SLUICE, 1);
                assertEquals(0, gate.setGateWidth("10"));
                assertEquals(0, gate.setNumberGates("1"));
                gate.setValueFromText("0.6");
                gate.setTargetFromText("0.6");
                // Runs after the gate's size and settings are in place, so each caller only picks
                // the control type and its values.
                control.accept(gate);
            });
            source.setDownstream(pond, false);
            pond.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
        });
        final double[] out = stored(runs, "Reservoir-1", "FLOW");
        engine.closeProject();
        return out;
    }

    @Test
    void gateOpenedByAPercentPatternOrAPercentGageAsByItsFixedOpening() {
        // Reference run with a fixed opening of 1.
        final double[] fixed = gated("Fixed", gate ->
                assertEquals(0, ((FixedOpeningGateControl) gate.changeControlType(GateControlMethod.FIXED_OPENING)).setOpeningFromText("1")));
        final double[] pattern = gated("Pattern", gate -> {
            final AnnualPatternData half = (AnnualPatternData) DataStore.getPairedDataContainer().createPairedData("Half", "", PairedDataType.PERCENT_PATTERN);
            // 366 daily dates from 01Jan2000, a leap year, so the pattern has a value on every
            // calendar day including 29 February.
            final HecTimeArray days = new HecTimeArray(366);
            for (int day = 0; day < 366; day++) {
                final HecTime time = new HecTime("01Jan2000", "00:00");
                time.addDays(day);
                days.set(day, time);
            }
            final double[] values = new double[366];
            Arrays.fill(values, 50);
            assertEquals(0, half.writeData(days, new HecDoubleArray(values)));
            final GateControl control = (GateControl) gate.changeControlType(GateControlMethod.PERCENT_ANNUAL_PATTERN);
            // The test expects 50 % of this maximum of 2 to act as the fixed opening of 1.
            assertEquals(0, control.parseGateOpening("2"));
            control.setPatternName("Half");
        });
        final double[] series = gated("Series", gate -> {
            final PercentGateControl control = (PercentGateControl) gate.changeControlType(GateControlMethod.PERCENT_TIME_SERIES);
            assertEquals(0, control.setMaxOpeningText("2"));
            // P1 holds 50 % at every hour, so with a maximum of 2 this control is also expected to
            // open the gate to 1.
            control.setPercentGageName("P1");
        });
        // By hour 4 the fixed-opening outflow must exceed 10, so the gate passes flow; both
        // percent controls must then match it at every step.
        assertTrue(fixed[4] > 10, Arrays.toString(fixed));
        assertArrayEquals(fixed, pattern, 1e-6);
        assertArrayEquals(fixed, series, 1e-6);
    }

    @Test
    void summaryCountsEachElementsOutflowFromTheRunStart() {
        final RunManager runs = makeRun("Summary", false, (basin, source) -> {
            final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
            ((LagRoute) reach.setRouteMethod(RouteMethod.LAG)).setLagFromText("60");
            final BasinElement2 junction = basin.createElement("Junction-1", ElementType.JUNCTION);
            final Reservoir pond = pond(basin, "Reservoir-1", spillway -> { });
            source.setDownstream(reach, false);
            reach.setDownstream((Basin) junction, false);
            junction.setDownstream(pond, false);
            pond.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
        });
        // The chain runs Source-1, Reach-1, Junction-1, Reservoir-1, Sink-1; each element's
        // summary must agree with its own stored FLOW.
        for (String element : new String[] {"Source-1", "Reach-1", "Junction-1", "Reservoir-1", "Sink-1"}) {
            final double[] flow = stored(runs, element, "FLOW");
            double volume = 0;
            int peak = 0;
            for (int i = 1; i < flow.length; i++) {
                // Volume in m3 by trapezoids over one-hour steps of 3600 s, summed from the run
                // start; the summary must agree within 1 m3.
                volume += (flow[i - 1] + flow[i]) / 2 * 3600;
                peak = flow[i] > flow[peak] ? i : peak;
            }
            final SimulationResult summary = runs.getRun("Run").getStateStore().findElement(element);
            assertEquals(volume, Double.parseDouble(summary.getMeasure(StatisticType.OUTFLOW_VOLUME).getValue().toString()), 1, element);
            // The peak's index is its hour after 00:00, so index 3 must read "01Jan2020, 03:00";
            // this holds within the 13 hours of the control.
            assertEquals(String.format("01Jan2020, %02d:00", peak), summary.getMeasure(StatisticType.OUTFLOW_MAXIMUM_TIME).getValue().toString(), element);
        }
        engine.closeProject();
    }
}
