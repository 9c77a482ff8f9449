/*
 * Each test builds and computes a whole project, then checks what the run stored in its DSS file.
 * makeRun writes the hourly hydrograph CMS to a DSS record, points flow gage Q1 at it and creates
 * a basin with Source-1 reading that gage. It hands the open basin model to a callback that adds
 * the rest of the network, then saves the project and computes the run over a 12-hour hourly
 * control. makeReservoirRun supplies a callback that puts a reservoir on a linear
 * elevation-storage table below the source, with a sink after it. Each test adds its outlet
 * structures and reads the results back through storedFlows. The engine and the temporary work
 * directory are static and shared, and every test closes its project at the end.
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
import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.basin.hydraulics.BroadCrestedSpillway;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ReservoirVariable;
import hms.model.basin.reservoir.TableType;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reservoir outflow structures computed within a simulation run: a source reads a hydrograph from a
 * flow gage's DSS record and fills a reservoir that releases through its structures; the outflow,
 * storage and pool elevation the run stores in its DSS file are checked against the structure's
 * equation and the storage balance.
 */
class ReservoirStructuresRunTest {

    /**
     * A DSS pathname with the location in the B part and hourly GAGE data; the same text serves as
     * the record written and as the gage's relative path.
     */
    private static final String FLOW = "//Q1/FLOW/01JAN2020/1HOUR/GAGE/";
    /**
     * Thirteen hourly inflows, covering 00:00 to 12:00 with both ends included, in m3/s; they peak
     * at 60 in step 3, and from step 6 on they hold at 10.
     */
    private static final double[] CMS = {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};

    private static ProjectManager engine;
    /**
     * Each project gets its own subdirectory, named after the project, so every test must pass a
     * different name.
     */
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skips every test of the class when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points user.home at a new temporary directory before the engine starts, so anything it
        // keeps under the home directory starts empty on each test run.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        // Hms.hmsEngine is called only after this construction.
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-network");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /**
     * Project NAME: Source-1 (flow gage Q1), the elements below it that the caller joins, met
     * "Met", control "Day" (12 hours by the hour), run "Run" computed.
     */
    private static RunManager makeRun(String name, BiConsumer<BasinModel2, SourceBasin> network) {
        // The directory is named after the project, so the project, its files and flow.dss all lie
        // under work/<name>.
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final String dss = dir.resolve("flow.dss").toString();
        // Thirteen instantaneous values, one every 60 minutes, starting at the run's start
        // (01Jan2020 00:00), so CMS[i] is the inflow at the run's step i.
        final TimeSeriesContainer flow = new TimeSeriesContainer();
        flow.fullName = FLOW;
        flow.values = CMS;
        flow.numberValues = CMS.length;
        flow.interval = 60;
        flow.units = "CMS";
        flow.type = "INST-VAL";
        flow.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        // write returns 0 on success; the test stops here rather than run against a missing
        // record.
        assertEquals(0, new HecTimeSeries(dss).write(flow));
        // Gage Q1 reads from the external DSS file just written, at the FLOW path.
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(FLOW);

        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final SourceBasin source = (SourceBasin) basin.createElement("Source-1", ElementType.SOURCE);
        ((FlowGageMethod) source.selectFlowMethod(FlowMethod.GAGE_FLOW)).setGageName("Q1");
        // The callback builds the rest of the network while the model is still acquired.
        network.accept(basin, source);
        proxy.release();
        proxy.release();

        // The met model is left without settings, since the only inflow comes from the gage.
        project.createNewMet("Met", "", false);
        // 00:00 to 12:00 by 60 minutes gives the same 13 time points as CMS.
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        // The run reads the basin from its file (see the specific-time breach test), so everything
        // is saved before the run is created and computed.
        assertEquals(0, project.saveAll());
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run", "", "Basin", "Met", "Day"));
        // Returns false if the compute fails, which fails the test here rather than at a later
        // missing-record lookup.
        assertTrue(runs.computeRunUnspecified("Run", true));
        return runs;
    }

    /** The element's flow as the run stored it, from the run's start (the first block holds the run). */
    private static double[] storedFlows(RunManager runs, String element, String type) {
        // The run's own DSS output file, not flow.dss.
        final String file = runs.getRun("Run").getDssFileName();
        // Matching is case-insensitive, and the slashes on both sides require whole path parts, so
        // a type such as FLOW does not match a longer part that begins with it; the F part must be
        // RUN:RUN.
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/" + element.toUpperCase() + "/" + type + "/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:RUN/"))
                .sorted().findFirst().orElseThrow(() -> new AssertionError("no " + type + " of " + element + " in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        // Trims the values to 13, or pads them with zeros if fewer, so index i lines up with
        // CMS[i].
        return Arrays.copyOf(flows.values, CMS.length);
    }

    /** A reservoir below the source (elevation-storage table "Pool", starting at 105 m), ending in a sink. */
    private static RunManager makeReservoirRun(String name, java.util.function.Consumer<ControlledOutflowRoute> structures) {
        // With the table in the existing comment, storage in 1000 m3 is (elevation - 100) x 100;
        // the initial 105 m holds 500.
        return makeRun(name, (basin, source) -> {
            // 100 m: empty; 120 m: 2000 x 1000 m3, a pool of 100,000 m2.
            final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Pool", "", PairedDataType.ELEVATION_STORAGE_TABLE);
            assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {100, 120}),
                    new HecDoubleArray(new double[] {0, 2000})));
            final Reservoir pond = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
            final ControlledOutflowRoute route = (ControlledOutflowRoute)
                    pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW);
            // The table type must match the kind of table named on the next line.
            route.setTableType(TableType.ELEVATION_STORAGE);
            route.setElevationStorageTable("Pool");
            // Returns 0 when the text is accepted as the starting pool elevation.
            assertEquals(0, route.setInitialValueFromString(ReservoirVariable.ELEVATION, "105"));
            // Structures are added after the table and the initial elevation are set.
            structures.accept(route);
            // Source-1 feeds Reservoir-1, which feeds Sink-1.
            source.setDownstream(pond, false);
            pond.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
        });
    }

    @Test
    void spillwayReleasesByTheWeirEquationAndTheStorageBalances() {
        final RunManager runs = makeReservoirRun("Spillway", route -> {
            final BroadCrestedSpillway spillway = (BroadCrestedSpillway) route.setSpillway(StructureType.BROAD_CRESTED_SPILLWAY, 0);
            // The crest sits at the initial pool, so step 0 releases nothing.
            spillway.setCrestElevation("105");
            spillway.setCrestLength("10");
            spillway.setCoefficient("1.7");
        });
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        final double[] storage = storedFlows(runs, "Reservoir-1", "STORAGE");
        final double[] pool = storedFlows(runs, "Reservoir-1", "ELEVATION");
        // 500 = (105 - 100) x 100 under the linear table.
        assertEquals(500, storage[0], 1e-3, Arrays.toString(storage));
        for (int i = 0; i < CMS.length; i++) {
            // Inverts the table: for example, storage 536 gives 100 + 5.36 = 105.36 m.
            assertEquals(100 + storage[i] / 100, pool[i], 1e-3, "pool step " + i);
            // Weir flow C L H^1.5, with head above the 105 m crest; the extra 1e-3 of tolerance
            // lets the zero-head steps pass, where 1 % of 0 would allow nothing.
            assertEquals(1.7 * 10 * Math.pow(Math.max(0, pool[i] - 105), 1.5), out[i], 0.01 * out[i] + 1e-3, "outflow step " + i);
            if (i > 0) {
                // Average inflow minus average outflow over the hour, times 3600 s, divided by
                // 1000 for storage in 1000 m3; step 1 with out[0] = 0 gives 500 + (20 - out[1]) /
                // 2 x 3.6.
                final double balance = storage[i - 1] + ((CMS[i - 1] + CMS[i]) - (out[i - 1] + out[i])) / 2 * 3600 / 1000;
                assertEquals(balance, storage[i], 0.01 * storage[i], "storage step " + i);
            }
        }
        // Storage attenuates the peak: step 3 releases less than its 60 m3/s inflow, and by the
        // last step the pool still drains above the 10 m3/s inflow.
        assertTrue(out[CMS.length - 1] > 10 && out[3] < CMS[3], Arrays.toString(out));
        engine.closeProject();
    }

    @Test
    void overtopBreachOpensAtItsTriggerAndDrainsThePool() {
        final RunManager runs = makeReservoirRun("Breach", route -> {
            final hms.model.basin.hydraulics.BreachBase breach = route.setBreach(StructureType.OVERTOP_BREACH);
            assertEquals(0, breach.setTopElevationFromString("107"));
            assertEquals(0, breach.setBottomElevationFromString("101"));
            assertEquals(0, breach.setBottomWidthFromString("10"));
            assertEquals(0, breach.setLeftSideSlopeFromString("1"));
            assertEquals(0, breach.setRightSideSlopeFromString("1"));
            assertEquals(0, breach.setDevelopmentTimeFromString("1"));
            assertEquals(0, breach.setTriggerMethodFromString("Elevation"));
            assertEquals(0, breach.setTriggerElevationFromString("106"));
            assertEquals(0, breach.setProgressionMethodFromString("Linear"));
        });
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        final double[] pool = storedFlows(runs, "Reservoir-1", "ELEVATION");
        final double[] storage = storedFlows(runs, "Reservoir-1", "STORAGE");
        // Closed, the dam keeps all the inflow; the pool passes 106 m in step 2 (105 m + 108,000 m3
        // over 100,000 m2), and the breach, triggered there, opens in the next step.
        int opened = 0;
        // Counts the steps before the pool first reaches the 106 m trigger; while closed, each
        // step must release nothing.
        while (pool[opened] < 106) {
            assertEquals(0, out[opened], 1e-9, "closed dam step " + opened);
            if (opened > 0) {
                // With no outflow, storage gains the average inflow x 3.6 each step: 500, then
                // 536, then 608.
                assertEquals(storage[opened - 1] + (CMS[opened - 1] + CMS[opened]) / 2 * 3600 / 1000, storage[opened], 1e-3);
            }
            opened++;
        }
        // The trace above gives pools of 105, 105.36 and 106.08 m, so the count stops at 2.
        assertEquals(2, opened, Arrays.toString(pool));
        // The step after the trigger releases more than it takes in, so storage falls.
        assertTrue(out[opened + 1] > CMS[opened + 1] && storage[opened + 1] < storage[opened], Arrays.toString(out));
        // Open, it drains the pool towards its bottom (101 m) until it passes the inflow.
        final int last = CMS.length - 1;
        // The pool ends between the breach bottom (101 m) and 102 m.
        assertTrue(pool[last] > 101 && pool[last] < 102, Arrays.toString(pool));
        assertEquals(CMS[last], out[last], 0.5, Arrays.toString(out));
        engine.closeProject();
    }

    /** A breach triggered at a specific time (04:00) keeps the dam closed until then; the run reads it from the basin file. */
    @Test
    void overtopBreachTriggeredAtASpecificTimeOpensThen() {
        final RunManager runs = makeReservoirRun("BreachTime", route -> {
            final hms.model.basin.hydraulics.BreachBase breach = route.setBreach(StructureType.OVERTOP_BREACH);
            assertEquals(0, breach.setTopElevationFromString("107"));
            assertEquals(0, breach.setBottomElevationFromString("101"));
            assertEquals(0, breach.setBottomWidthFromString("10"));
            assertEquals(0, breach.setLeftSideSlopeFromString("1"));
            assertEquals(0, breach.setRightSideSlopeFromString("1"));
            assertEquals(0, breach.setDevelopmentTimeFromString("1"));
            assertEquals(0, breach.setProgressionMethodFromString("Linear"));
            assertEquals(0, breach.setTriggerMethodFromString("Specific Time"));
            // 04:00 is step 4 of the hourly run.
            assertEquals(0, breach.setTriggerDateTime(java.time.LocalDateTime.of(2020, 1, 1, 4, 0)));
        });
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        final double[] storage = storedFlows(runs, "Reservoir-1", "STORAGE");
        // Steps 1 to 4 store all their inflow; the looser 0.5 tolerance applies to the storage
        // only.
        for (int i = 1; i <= 4; i++) {
            assertEquals(0, out[i], 1e-9, "closed dam step " + i);
            assertEquals(storage[i - 1] + (CMS[i - 1] + CMS[i]) / 2 * 3600 / 1000, storage[i], 0.5);
        }
        // Step 5, the first after the trigger, drains the pool.
        assertTrue(out[5] > CMS[5] && storage[5] < storage[4], Arrays.toString(out));
        engine.closeProject();
    }

    @Test
    void pipingBreachOpensAtItsTriggerAndDrainsThePool() {
        final RunManager runs = makeReservoirRun("Piping", route -> {
            final hms.model.basin.hydraulics.PipingBreach breach =
                    (hms.model.basin.hydraulics.PipingBreach) route.setBreach(StructureType.PIPING_BREACH);
            assertEquals(0, breach.setTopElevationFromString("107"));
            assertEquals(0, breach.setBottomElevationFromString("101"));
            assertEquals(0, breach.setBottomWidthFromString("10"));
            assertEquals(0, breach.setLeftSideSlopeFromString("1"));
            assertEquals(0, breach.setRightSideSlopeFromString("1"));
            assertEquals(0, breach.setDevelopmentTimeFromString("1"));
            assertEquals(0, breach.setTriggerMethodFromString("Elevation"));
            assertEquals(0, breach.setTriggerElevationFromString("106"));
            assertEquals(0, breach.setProgressionMethodFromString("Linear"));
            // The coefficient and starting pipe elevation shape only how the breach opens; the
            // checks below are the same as for the overtop breach.
            assertEquals(0, breach.setPipingCoeffFromString("0.6"));
            assertEquals(0, breach.setInitialPipingElevFromString("102"));
        });
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        final double[] pool = storedFlows(runs, "Reservoir-1", "ELEVATION");
        final double[] storage = storedFlows(runs, "Reservoir-1", "STORAGE");
        // Closed, the dam keeps all the inflow until the pool passes the 106 m trigger in step 2;
        // the pipe then opens and the collapsing breach drains the pool in the next step.
        int opened = 0;
        // Unlike the overtop test, this loop checks only the closed outflow, not the storage gain.
        while (pool[opened] < 106) {
            assertEquals(0, out[opened], 1e-9, "closed dam step " + opened);
            opened++;
        }
        // The same inflow and trigger as the overtop case, so the pool again passes 106 m at step
        // 2.
        assertEquals(2, opened, Arrays.toString(pool));
        assertTrue(out[opened + 1] > CMS[opened + 1] && storage[opened + 1] < storage[opened], Arrays.toString(out));
        // Open, it drains the pool towards its bottom (101 m) until it passes the inflow.
        final int last = CMS.length - 1;
        assertTrue(pool[last] > 101 && pool[last] < 102, Arrays.toString(pool));
        assertEquals(CMS[last], out[last], 0.5, Arrays.toString(out));
        engine.closeProject();
    }

    @Test
    void culvertOutletReleasesByItsInletControlEquation() {
        // A 4 m wide, 2 m high box from 104 m to 103 m over 30 m, chart 9 scale 1 (K 0.51, M 0.667,
        // the unsubmerged form two up to Q / (A D^0.5) = 3.5 in feet): HW / D = K (Q / (A D^0.5))^M,
        // so Q = A D^0.5 (HW / (K D))^(1 / M), computed in feet.
        final RunManager runs = makeReservoirRun("Culvert", route -> {
            final hms.model.basin.hydraulics.OblaviaConduit culvert =
                    (hms.model.basin.hydraulics.OblaviaConduit) route.setConduit(StructureType.OBLAVIA, 0);
            assertEquals(0, culvert.setOblaviaShape(hms.model.basin.hydraulics.OblaviaShape.BOX));
            assertEquals(0, culvert.setSolutionControl(hms.model.basin.hydraulics.OblaviaControlType.AUTOMATIC));
            assertEquals(0, culvert.setChartNumber("9"));
            assertEquals(0, culvert.setScaleNumber("1"));
            assertEquals(0, culvert.setNumberBarrels("1"));
            assertEquals(0, culvert.setRise("2"));
            assertEquals(0, culvert.setSpan("4"));
            assertEquals(0, culvert.setLength("30"));
            assertEquals(0, culvert.setInletInvertElev("104"));
            assertEquals(0, culvert.setOutletInvertElev("103"));
            assertEquals(0, culvert.setEntranceLossCoeff("0.2"));
            assertEquals(0, culvert.setExitLossCoeff("1"));
            assertEquals(0, culvert.setManningsN("0.013"));
        });
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        final double[] pool = storedFlows(runs, "Reservoir-1", "ELEVATION");
        // One foot in metres, used to run the chart equation in feet.
        final double ft = 0.3048;
        // The 2 m rise in feet, about 6.56.
        final double rise = 2 / ft;
        // Rise times span, both in feet, gives square feet.
        final double area = rise * 4 / ft;
        int checked = 0;
        for (int i = 0; i < CMS.length; i++) {
            // Headwater above the 104 m inlet invert, in feet; below the invert it is negative,
            // the fractional power gives NaN, the comparison below is false and the step is
            // skipped.
            final double hw = (pool[i] - 104) / ft;
            final double q = area * Math.sqrt(rise) * Math.pow(hw / (0.51 * rise), 1 / 0.667);
            // Only steps inside the unsubmerged range of the form are checked.
            if (q / (area * Math.sqrt(rise)) < 3.5) {
                // Converts ft3/s to m3/s by ft cubed; the tolerance is 0.2 % plus 1e-3.
                assertEquals(q * ft * ft * ft, out[i], 0.002 * out[i] + 1e-3, "outflow step " + i + " " + Arrays.toString(pool));
                checked++;
            }
        }
        // At least four steps fell in the checked range, and step 3 released more than 1 m3/s.
        assertTrue(checked > 3 && out[3] > 1, Arrays.toString(out) + " " + Arrays.toString(pool));
        engine.closeProject();
    }

    @Test
    void orificeOutletReleasesByTheOrificeEquation() {
        final RunManager runs = makeReservoirRun("Outlet", route -> {
            final hms.model.basin.hydraulics.Orifice outlet =
                    (hms.model.basin.hydraulics.Orifice) route.setConduit(StructureType.ORIFICE, 0);
            // Head is measured above this centre elevation, not above the invert.
            assertEquals(0, outlet.setCenterElevation("101"));
            assertEquals(0, outlet.setCrossSectionArea("1"));
            assertEquals(0, outlet.setDischargeCoefficient("0.6"));
            assertEquals(0, outlet.setNumberBarrels("1"));
        });
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        final double[] pool = storedFlows(runs, "Reservoir-1", "ELEVATION");
        for (int i = 0; i < CMS.length; i++) {
            // Q = Cd A sqrt(2 g h) with standard gravity 9.80665 and h = pool - 101; with the pool
            // starting at 105, the root's argument is positive in each step.
            assertEquals(0.6 * 1 * Math.sqrt(2 * 9.80665 * (pool[i] - 101)), out[i], 0.01 * out[i], "outflow step " + i);
        }
        engine.closeProject();
    }

    /**
     * A non-level dam top (a 20 m level crest at 106 m between sides rising 4 m over 1 m) releases by the weir equation
     * over each band of its section: 1.7 x 20 m x H^1.5 over the crest and 1.7 x (H / 2) x (H / 2)^1.5 over the sides.
     */
    @Test
    void nonLevelDamTopReleasesByTheWeirEquationOverItsSection() {
        final RunManager runs = makeReservoirRun("NonLevel", route -> {
            final DataObserver top = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Top", "", PairedDataType.DISTANCE_ELEVATION_TABLE);
            // Stations 1 to 21 form the 20 m crest at 106 m; each end rises 4 m over 1 m to 110.
            assertEquals(0, top.writeOrdinates(new HecDoubleArray(new double[] {0, 1, 5, 9, 13, 17, 21, 22}),
                    new HecDoubleArray(new double[] {110, 106, 106, 106, 106, 106, 106, 110})));
            final hms.model.basin.hydraulics.NonLevelDamTop dam =
                    (hms.model.basin.hydraulics.NonLevelDamTop) route.setDamTop(StructureType.NON_LEVEL_DAM_TOP, 0);
            dam.setTopCrossSection("Top");
            assertEquals(0, dam.setCoefficient("1.7"));
        });
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        final double[] pool = storedFlows(runs, "Reservoir-1", "ELEVATION");
        for (int i = 0; i < CMS.length; i++) {
            final double h = Math.max(0, pool[i] - 106);
            // At head H each side is H/4 wide, H/2 for both, with a mean depth of H/2, so the
            // sides' term is 1.7 x (H/2)^1.5 x (H/2) = 1.7 (H/2)^2.5; below 106 m both terms are
            // zero.
            assertEquals(1.7 * 20 * Math.pow(h, 1.5) + 1.7 * Math.pow(h / 2, 2.5), out[i], 1e-6, "outflow step " + i);
        }
        // Step 4 releases over 40 m3/s, and the pool is still above 106.4 m at the end.
        assertTrue(out[4] > 40 && pool[CMS.length - 1] > 106.4, Arrays.toString(pool));
        engine.closeProject();
    }

    /** An additional release read from a flow gage (the inflow's own gage Q1) releases the gage's flow, keeping the pool. */
    @Test
    void gageReleaseReleasesTheGagesFlow() {
        final RunManager runs = makeReservoirRun("GageRelease", route ->
                ((hms.model.basin.reservoir.GageRelease) route.setRelease(StructureType.GAGE_RELEASE)).setGage("Q1"));
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        final double[] storage = storedFlows(runs, "Reservoir-1", "STORAGE");
        for (int i = 0; i < CMS.length; i++) {
            assertEquals(CMS[i], out[i], 1e-6, "outflow step " + i);
            assertEquals(500, storage[i], 1e-6, "storage step " + i);
        }
        engine.closeProject();
    }

    /**
     * A level dam top (106 m, 20 m long) with an overtop breach cut 10 m wide through it down to 105.5 m: once the
     * breach is open the dam top flows over the 10 m left of its crest, 1.7 x 10 m x (pool - 106)^1.5, beside the
     * breach's 1.7 x 10 m x (pool - 105.5)^1.5.
     */
    @Test
    void damTopBesideAnOpenBreachFlowsOverTheCrestLeft() {
        final RunManager runs = makeReservoirRun("DamTopBreach", route -> {
            final hms.model.basin.hydraulics.DamTopElement top =
                    (hms.model.basin.hydraulics.DamTopElement) route.setDamTop(StructureType.LEVEL_DAM_TOP, 0);
            // The three setters' return codes are summed and must total 0.
            assertEquals(0, top.setTopElevation(new hec.heclib.util.HecDouble(106)) + top.setTopLength(new hec.heclib.util.HecDouble(20))
                    + top.setCoefficient("1.7"));
            // A rectangular cut (side slopes 0) 10 m wide from 106 down to 105.5 m, formed within
            // 0.1 h of the 106 m trigger.
            final hms.model.basin.hydraulics.BreachBase breach = route.setBreach(StructureType.OVERTOP_BREACH);
            assertEquals(0, breach.setTopElevationFromString("106"));
            assertEquals(0, breach.setBottomElevationFromString("105.5"));
            assertEquals(0, breach.setBottomWidthFromString("10"));
            assertEquals(0, breach.setLeftSideSlopeFromString("0"));
            assertEquals(0, breach.setRightSideSlopeFromString("0"));
            assertEquals(0, breach.setDevelopmentTimeFromString("0.1"));
            assertEquals(0, breach.setTriggerMethodFromString("Elevation"));
            assertEquals(0, breach.setTriggerElevationFromString("106"));
            assertEquals(0, breach.setProgressionMethodFromString("Linear"));
        });
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        final double[] pool = storedFlows(runs, "Reservoir-1", "ELEVATION");
        // From step 4 on the breach has formed, and both structures carry flow.
        for (int i = 4; i < CMS.length; i++) {
            // 17 = 1.7 x 10 m for each term; the dam-top term is clamped at 0 below 106 m, and the
            // breach term assumes the pool stays above 105.5 m.
            final double q = 17 * Math.pow(Math.max(0, pool[i] - 106), 1.5) + 17 * Math.pow(pool[i] - 105.5, 1.5);
            assertEquals(q, out[i], 1e-3 * q, "outflow step " + i);
        }
        // The pool ends above the dam top and releases over 9 m3/s.
        assertTrue(pool[CMS.length - 1] > 106 && out[CMS.length - 1] > 9, Arrays.toString(pool));
        engine.closeProject();
    }
}
