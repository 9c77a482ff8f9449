/*
 * Runs whole simulations through the engine and checks each element's stored flows against routing
 * and diversion results worked out by hand. makeRun writes a 13-value hourly hydrograph to a DSS
 * file and binds it to flow gage Q1 on Source-1. The test's callback then builds the network
 * below, and makeRun saves and computes run "Run" over the 12-hour control; makeReachRun covers
 * the common case of one reach ending in a sink. storedFlows finds an element's record in the
 * run's DSS output by catalog search and trims it to the hydrograph's length. The engine starts
 * once for the class, and each test closes its projects once its checks pass.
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
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ConstantChannelLoss;
import hms.model.basin.channelloss.PercolationChannelLoss;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.InflowDiversionDiverter;
import hms.model.basin.flowmethod.ConstantFlowMethod;
import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.basin.reservoir.TableType;
import hms.model.basin.routing.LagRoute;
import hms.model.basin.routing.MuskingumRoute;
import hms.model.basin.routing.NormalDepthRoute;
import hms.model.basin.routing.Route;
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
 * Network elements computed within a simulation run: a source reads a hydrograph from a flow
 * gage's DSS record and feeds the elements each test joins below it; the flows the run stores in
 * its DSS file are checked against what the element's method makes of the inflow.
 */
class NetworkRunTest {

    /**
     * A DSS pathname: empty A part, location Q1, parameter FLOW, block date, hourly interval and
     * version GAGE. makeRun writes the gage record under it, and the gage reads the record back by
     * this same path.
     */
    private static final String FLOW = "//Q1/FLOW/01JAN2020/1HOUR/GAGE/";
    /**
     * Thirteen hourly inflows, one for each hour from 00:00 to 12:00 of the control: a base of 10,
     * a peak of 60 at index 3 and a total of 240. Every expected value below is derived from
     * these.
     */
    private static final double[] CMS = {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};

    private static ProjectManager engine;
    private static Path work;

    /**
     * Skipped, not failed, without a display; user.home moves to a temporary directory before the
     * engine starts. The engine and the working directory are shared by every test in the class.
     */
    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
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
        // Each project gets its own subdirectory named after the test, so the DSS files of
        // different tests never share a path.
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final String dss = dir.resolve("flow.dss").toString();
        final TimeSeriesContainer flow = new TimeSeriesContainer();
        flow.fullName = FLOW;
        flow.values = CMS;
        flow.numberValues = CMS.length;
        // Values start at midnight on 01Jan2020, one an hour, as instantaneous flows, so they line
        // up one to one with the control's steps.
        flow.interval = 60;
        flow.units = "CMS";
        flow.type = "INST-VAL";
        flow.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        // A write status of 0 means the record is in the file before the gage is pointed at it.
        assertEquals(0, new HecTimeSeries(dss).write(flow));
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        // The gage reads an external DSS file at the path just written, under the FLOW pathname.
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(FLOW);

        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final SourceBasin source = (SourceBasin) basin.createElement("Source-1", ElementType.SOURCE);
        ((FlowGageMethod) source.selectFlowMethod(FlowMethod.GAGE_FLOW)).setGageName("Q1");
        // The callback runs while the basin model is acquired, so the elements it creates and
        // links belong to the basin the run uses.
        network.accept(basin, source);
        proxy.release();
        proxy.release();

        project.createNewMet("Met", "", false);
        final Control day = project.createNewControl("Day", "", true);
        // Start at 00:00, end at 12:00 with a 60-minute interval gives 13 time points, which
        // matches CMS.length; storedFlows trims to that length.
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        assertEquals(0, project.saveAll());
        final RunManager runs = project.getRunManager();
        // saveAll must report 0. The run then ties basin, met and control together by name and is
        // computed, and a false from either call fails the test here rather than in the flow
        // checks.
        assertTrue(runs.createRun("Run", "", "Basin", "Met", "Day"));
        assertTrue(runs.computeRunUnspecified("Run", true));
        return runs;
    }

    /** A reach below the source, routed as the caller sets it, ending in a sink. */
    private static RunManager makeReachRun(String name, java.util.function.Consumer<BasinModel> route) {
        // Source-1 drains to Reach-1 and Reach-1 to Sink-1; the route is set before the links are
        // made.
        return makeRun(name, (basin, source) -> {
            final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
            route.accept(reach);
            source.setDownstream(reach, false);
            reach.setDownstream(basin.createElement("Sink-1", ElementType.SINK), false);
        });
    }

    /** The element's flow as the run stored it, from the run's start (the first block holds the run). */
    private static double[] storedFlows(RunManager runs, String element, String type) {
        // The run's own DSS output file, not the gage file written above.
        final String file = runs.getRun("Run").getDssFileName();
        // Matches the element and data-type parts and the RUN:RUN version. The element is
        // uppercased but the type is not, so callers pass the type in uppercase. The slashes
        // around the type keep FLOW from matching FLOW-LOSS or FLOW-VELOCITY, and sorting takes
        // the alphabetically first path when several match.
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/" + element.toUpperCase() + "/" + type + "/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:RUN/"))
                .sorted().findFirst().orElseThrow(() -> new AssertionError("no " + type + " of " + element + " in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        // A nonzero read status fails the test before any values are compared.
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        // Keeps the first 13 values; if the record were shorter, copyOf would pad with zeros and
        // the value checks would fail.
        return Arrays.copyOf(flows.values, CMS.length);
    }

    @Test
    void lagShiftsTheInflowByItsSteps() {
        // A lag of 120 minutes is two one-hour steps.
        final RunManager runs = makeReachRun("Lag", reach -> ((LagRoute) reach.setRouteMethod(RouteMethod.LAG)).setLagFromText("120"));
        // The source must reproduce the gage exactly before the reach's result means anything.
        assertArrayEquals(CMS, storedFlows(runs, "Source-1", "FLOW"), 1e-6);
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        for (int i = 0; i < CMS.length; i++) {
            // Before the lag fills, the index clamps to CMS[0]: steps 0 and 1 give 10, step 3
            // gives CMS[1] = 10 and step 5 the peak CMS[3] = 60.
            assertEquals(CMS[Math.max(0, i - 2)], out[i], 1e-6, "step " + i);
        }
        engine.closeProject();
    }

    /** From a specified outflow of 4 m3/s the lag releases it for two hours, then the inflow of the start (10) onwards. */
    @Test
    void lagFromASpecifiedOutflowReleasesTheStartsInflowOneLagLater() {
        final RunManager runs = makeReachRun("LagSpecified", reach -> {
            final LagRoute route = (LagRoute) reach.setRouteMethod(RouteMethod.LAG);
            route.setInitialVariable(hms.model.basin.routing.VariableType.SPECIFIED_OUTFLOW);
            // The two return codes are summed, so one assertion checks that the value 4 and the
            // lag come to a zero total.
            assertEquals(0, route.updateValueFromString("4") + route.setLagFromText("120"));
        });
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        for (int i = 0; i < CMS.length; i++) {
            // Steps 0 and 1 release the specified 4; step 2 releases CMS[0] = 10 and step 5 the
            // peak CMS[3] = 60.
            assertEquals(i < 2 ? 4 : CMS[i - 2], out[i], 1e-6, "step " + i + ": " + Arrays.toString(out));
        }
        engine.closeProject();
    }

    @Test
    void muskingumFollowsItsRoutingEquation() {
        // K of 2 hours, X of 0.2 and one subreach, so the run's one-hour step is the routing
        // interval dt.
        final RunManager runs = makeReachRun("Muskingum", reach -> {
            final MuskingumRoute route = (MuskingumRoute) reach.setRouteMethod(RouteMethod.MUSKINGUM);
            route.setKText("2");
            route.setXText("0.2");
            route.setStepsText("1");
        });
        // With dt = 1: d = 2·2·0.8 + 1 = 4.2, so C0 = 0.2/4.2 ≈ 0.048, C1 = 1.8/4.2 ≈ 0.429 and C2
        // = 2.2/4.2 ≈ 0.524. They sum to 1, so a steady flow stays steady.
        final double k = 2.0, x = 0.2, dt = 1.0, d = 2 * k * (1 - x) + dt;
        final double c0 = (dt - 2 * k * x) / d, c1 = (dt + 2 * k * x) / d, c2 = (2 * k * (1 - x) - dt) / d;
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        double expected = CMS[0];
        assertEquals(expected, out[0], 1e-6);
        for (int i = 1; i < CMS.length; i++) {
            // Each expected outflow feeds the next, as the routed outflow does: step 2 gives
            // 0.048·30 + 0.429·10 + 0.524·10 ≈ 10.95.
            expected = c0 * CMS[i] + c1 * CMS[i - 1] + c2 * expected;
            assertEquals(expected, out[i], 1e-4, "step " + i);
        }
        engine.closeProject();
    }

    @Test
    void junctionSumsAndDiversionFollowsItsTable() {
        final RunManager runs = makeRun("Split", (basin, source) -> {
            final SourceBasin base = (SourceBasin) basin.createElement("Source-2", ElementType.SOURCE);
            ((ConstantFlowMethod) base.selectFlowMethod(FlowMethod.CONSTANT_FLOW)).setFlowParam("5");
            final BasinElement2 junction = basin.createElement("Junction-1", ElementType.JUNCTION);
            final Diversion diversion = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
            final DataObserver table = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Split", "", PairedDataType.INFLOW_DIVERSION_TABLE);
            // Inflow-diversion table: nothing is diverted up to 20 m3/s of inflow, then the
            // diversion rises linearly to 40 at 100. The largest inflow here is 65, inside the
            // table.
            assertEquals(0, table.writeOrdinates(new HecDoubleArray(new double[] {0, 20, 100}),
                    new HecDoubleArray(new double[] {0, 0, 40})));
            ((InflowDiversionDiverter) diversion.setDiverterType(DiversionCapEvent.INFLOW_DIVERSION)).setTableName("Split");
            // Both sources join at the junction, which feeds the diversion; its main flow goes to
            // Sink-1 and its diverted flow to Sink-2.
            source.setDownstream((Basin) junction, false);
            base.setDownstream((Basin) junction, false);
            junction.setDownstream(diversion, false);
            diversion.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
            diversion.setDivertTo((Basin) basin.createElement("Sink-2", ElementType.SINK), false);
        });
        final double[] junction = storedFlows(runs, "Junction-1", "FLOW");
        final double[] main = storedFlows(runs, "Sink-1", "FLOW");
        final double[] diverted = storedFlows(runs, "Sink-2", "FLOW");
        for (int i = 0; i < CMS.length; i++) {
            final double in = CMS[i] + 5;
            // Linear interpolation between (20, 0) and (100, 40). At step 3 the inflow of 65
            // diverts 40·45/80 = 22.5 and leaves 42.5 in the main channel; at 15 m3/s nothing is
            // diverted.
            final double out = in <= 20 ? 0 : 40 * (in - 20) / 80;
            assertEquals(in, junction[i], 1e-6, "junction step " + i);
            assertEquals(out, diverted[i], 1e-6, "diverted step " + i);
            assertEquals(in - out, main[i], 1e-6, "main step " + i);
        }
        engine.closeProject();
    }
    @Test
    void reservoirOnAnOutflowCurveFollowsThePulsEquation() {
        final RunManager runs = makeRun("Pond", (basin, source) -> {
            final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Pond", "", PairedDataType.STORAGE_OUTFLOW_TABLE);
            // Three points on one straight line through the origin, so interpolation keeps storage
            // proportional to outflow at every flow reached here.
            assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {0, 100, 1000}),
                    new HecDoubleArray(new double[] {0, 10, 100})));
            final Reservoir pond = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
            pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS);
            pond.getRouteElement().setTableType(TableType.STORAGE_OUTFLOW);
            pond.getRouteElement().setStorageOutflowTable("Pond");
            // The outflow starts equal to the inflow, which is why out[0] is checked against
            // CMS[0].
            pond.getRouteElement().setOutflowEqualsInflow(true);
            source.setDownstream(pond, false);
            pond.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
        });
        // Storage (1000 m3) = 10 x outflow (m3/s): a linear reservoir of k = 10,000 s.
        final double r = 2 * 10000.0 / 3600.0;
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        double expected = CMS[0];
        assertEquals(expected, out[0], 1e-6);
        for (int i = 1; i < CMS.length; i++) {
            // Step 1 stays at 10; step 2 gives (10 + 30 + 4.556·10) / 6.556 ≈ 13.05.
            expected = (CMS[i - 1] + CMS[i] + (r - 1) * expected) / (r + 1);
            assertEquals(expected, out[i], 1e-3, "step " + i);
        }
        engine.closeProject();
    }
    @Test
    void muskingumCungeConservesTheVolumeItDelays() {
        final RunManager runs = makeReachRun("Cunge", reach -> {
            final hms.model.basin.routing.MuskingumCungeRoute route =
                    (hms.model.basin.routing.MuskingumCungeRoute) reach.setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
            // Index flow of 30 m3/s in a 20 m rectangle 3000 m long. The method picks its own
            // subreaches, so only bounds are checked, not exact values.
            route.setIndexFlow("30");
            route.setChannelType(hms.model.basin.routing.ChannelShape.RECTANGULAR);
            final hms.model.basin.routing.TrapezoidSection channel = (hms.model.basin.routing.TrapezoidSection) route.getChannel();
            channel.setLength("3000");
            channel.setSlope("0.002");
            channel.setManningsN("0.04");
            channel.setBottomWidth("20");
        });
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        assertEquals(CMS[0], out[0], 1e-6);
        int peak = 0;
        for (int i = 1; i < CMS.length; i++) {
            peak = out[i] > out[peak] ? i : peak;
        }
        // The peak must fall below the 60 m3/s inflow peak and stay above 30, and it must not come
        // before the inflow's peak at step 3.
        assertTrue(out[peak] < 60 && out[peak] > 30, Arrays.toString(out));
        assertTrue(peak >= 3, Arrays.toString(out));
        assertEquals(CMS[CMS.length - 1], out[CMS.length - 1], 0.1, Arrays.toString(out));
        // Volume must match the inflow's 240 within 1 %; the tail is back at 10 by step 12, so
        // little is still held in the reach.
        assertEquals(Arrays.stream(CMS).sum(), Arrays.stream(out).sum(), 0.01 * Arrays.stream(CMS).sum(), Arrays.toString(out));
        engine.closeProject();
    }
    /** A loss of 2 m3/s is taken once along the reach, however many subreaches the router splits it into. */
    @Test
    void muskingumCungeTakesItsConstantLossOnceAlongTheReach() {
        final RunManager runs = makeReachRun("CungeLoss", reach -> {
            final hms.model.basin.routing.MuskingumCungeRoute route =
                    (hms.model.basin.routing.MuskingumCungeRoute) reach.setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
            route.setIndexFlow("30");
            route.setChannelType(hms.model.basin.routing.ChannelShape.RECTANGULAR);
            final hms.model.basin.routing.TrapezoidSection channel = (hms.model.basin.routing.TrapezoidSection) route.getChannel();
            channel.setLength("3000");
            channel.setSlope("0.002");
            channel.setManningsN("0.04");
            channel.setBottomWidth("20");
            final ConstantChannelLoss loss = (ConstantChannelLoss) reach.createLoss(BasinFlag.CONSTANT);
            // A rate of 2 with a fraction of 0 makes a pure constant loss; the summed return codes
            // must come to zero.
            assertEquals(0, loss.setRateFromText("2") + loss.setFractionFromText("0"));
        });
        // once the wave has passed, the steady 10 m3/s leaves 2 m3/s along the reach
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        final double[] lost = storedFlows(runs, "Reach-1", "FLOW-LOSS");
        // At step 12 the inflow is back at 10, so the outflow must be 8.
        assertEquals(CMS[CMS.length - 1] - 2, out[CMS.length - 1], 1e-3, Arrays.toString(out));
        // The loss record is checked at step 11, in the steady tail after the wave.
        assertEquals(2, lost[CMS.length - 2], 1e-3, Arrays.toString(lost));
        engine.closeProject();
    }
    @Test
    void normalDepthWithAnInvertStoresItsStageAndVelocity() {
        final RunManager runs = makeReachRun("NormalStage", reach -> {
            final hms.model.basin.routing.NormalDepthRoute route =
                    (hms.model.basin.routing.NormalDepthRoute) reach.setRouteMethod(RouteMethod.NORMAL_DEPTH);
            // Both lookups must return 0: an index flow of 100 m3/s and an invert of 100 m, which
            // the stage is measured from.
            assertEquals(0, route.findIndexFlowIndex("100"));
            assertEquals(0, route.findInvertElevIndex("100"));
            route.setChannelType(hms.model.basin.routing.ChannelShape.RECTANGULAR);
            final hms.model.basin.routing.TrapezoidSection channel = (hms.model.basin.routing.TrapezoidSection) route.getChannel();
            channel.setLength("3000");
            channel.setSlope("0.002");
            channel.setManningsN("0.04");
            channel.setBottomWidth("20");
        });
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        final double[] stage = storedFlows(runs, "Reach-1", "STAGE-SIM");
        final double[] velocity = storedFlows(runs, "Reach-1", "FLOW-VELOCITY");
        // From the end of the first step: the invert plus Manning's depth of the outflow in the 20 m
        // rectangle, and the outflow over its area.
        for (int i = 1; i < CMS.length; i++) {
            // Bisection on depth between 0 and 10 m. Manning's flow A·R^(2/3)·√S / n, with A = 20d
            // and a wetted perimeter of 20 + 2d, rises with depth, so a flow below the target
            // raises lo. Sixty halvings leave the depth known to 10/2^60 m.
            double lo = 0, hi = 10;
            for (int k = 0; k < 60; k++) {
                final double d = (lo + hi) / 2, a = 20 * d;
                if (a * Math.pow(a / (20 + 2 * d), 2.0 / 3) * Math.sqrt(0.002) / 0.04 < out[i]) lo = d; else hi = d;
            }
            // The stage and velocity records start one step later than the flow, so index i - 1
            // pairs with out[i]. At 10 m3/s the depth is about 0.63 m, giving a stage near 100.63
            // and a velocity of 10 / (20·0.63) ≈ 0.79 m/s.
            assertEquals(100 + lo, stage[i - 1], 1e-2, "step " + i + ": " + Arrays.toString(stage));
            assertEquals(out[i] / (20 * lo), velocity[i - 1], 1e-2, "step " + i + ": " + Arrays.toString(velocity));
        }
        engine.closeProject();
    }
    @Test
    void muskingumCungeWithAnInvertStoresItsStage() {
        final RunManager runs = makeReachRun("CungeStage", reach -> {
            final hms.model.basin.routing.MuskingumCungeRoute route =
                    (hms.model.basin.routing.MuskingumCungeRoute) reach.setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
            route.setIndexFlow("30");
            // The invert of 100 m is what turns Manning's depth into the stage in STAGE-SIM.
            route.setInvert("100");
            route.setChannelType(hms.model.basin.routing.ChannelShape.RECTANGULAR);
            final hms.model.basin.routing.TrapezoidSection channel = (hms.model.basin.routing.TrapezoidSection) route.getChannel();
            channel.setLength("3000");
            channel.setSlope("0.002");
            channel.setManningsN("0.04");
            channel.setBottomWidth("20");
        });
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        final double[] stage = storedFlows(runs, "Reach-1", "STAGE-SIM");
        // The stage, stored from the end of the first step, is the invert plus Manning's depth of
        // the outflow in the 20 m rectangle.
        for (int i = 1; i < CMS.length; i++) {
            double lo = 0, hi = 10;
            for (int k = 0; k < 60; k++) {
                final double d = (lo + hi) / 2, a = 20 * d;
                if (a * Math.pow(a / (20 + 2 * d), 2.0 / 3) * Math.sqrt(0.002) / 0.04 < out[i]) lo = d; else hi = d;
            }
            // Same bisection as the normal-depth test, here held to the tighter 1e-3.
            assertEquals(100 + lo, stage[i - 1], 1e-3, "step " + i + ": " + Arrays.toString(stage));
        }
        engine.closeProject();
    }
    @Test
    void constantChannelLossTakesItsRateAndFraction() {
        final RunManager runs = makeReachRun("Loss", reach -> {
            ((LagRoute) reach.setRouteMethod(RouteMethod.LAG)).setLagFromText("60");
            final ConstantChannelLoss loss = (ConstantChannelLoss) reach.createLoss(BasinFlag.CONSTANT);
            // First 2 m3/s is taken, then a tenth of what remains.
            loss.setRateFromText("2");
            loss.setFractionFromText("0.1");
        });
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        // the loss record holds what the reach lost
        final double[] loss = storedFlows(runs, "Reach-1", "FLOW-LOSS");
        for (int i = 0; i < CMS.length; i++) {
            // Step 4 takes the lagged peak of 60 to (60 - 2)·0.9 = 52.2 and records a loss of 7.8.
            // Step 0 uses CMS[0] = 10, giving 7.2 with 2.8 lost.
            assertEquals((CMS[Math.max(0, i - 1)] - 2) * 0.9, out[i], 1e-6, "step " + i);
            assertEquals(CMS[Math.max(0, i - 1)] - out[i], loss[i], 1e-6, "loss step " + i);
        }
        engine.closeProject();
    }
    @Test
    void specifiedOutflowReleasesTheGageAndStoresTheRest() {
        // The hourly release gage: 10 for three hours, then 20.
        final double[] release = {10, 10, 10, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
        final RunManager runs = makeRun("Release", (basin, source) -> {
            final TimeSeriesContainer flow = new TimeSeriesContainer();
            flow.fullName = "//R1/FLOW/01JAN2020/1HOUR/GAGE/";
            flow.values = release;
            flow.numberValues = release.length;
            flow.interval = 60;
            flow.units = "CMS";
            flow.type = "INST-VAL";
            flow.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
            // Inside the callback the new project is current, so the release file goes into its
            // directory.
            final String dss = DataStore.getProject().projectDirectory() + "/release.dss";
            assertEquals(0, new HecTimeSeries(dss).write(flow));
            final DataEntry gage = DataStore.getGageData().createGage("R1", "", GageType.FLOW_GAGE);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dss);
            gage.setRelativePath(flow.fullName);
            final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Pool", "", PairedDataType.ELEVATION_STORAGE_TABLE);
            // Elevation 100 holds nothing and 110 holds 10,000 thousand m3, so the initial 105
            // interpolates to 5000, the expected first storage.
            assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {100, 110}),
                    new HecDoubleArray(new double[] {0, 10000})));
            final Reservoir pond = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
            final hms.model.basin.reservoir.SpecifiedOutflowRoute route = (hms.model.basin.reservoir.SpecifiedOutflowRoute)
                    pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.SPECIFIED_OUTFLOW);
            route.setTableType(TableType.ELEVATION_STORAGE);
            route.setElevationStorageTable("Pool");
            route.setOutflowGageName("R1");
            assertEquals(0, route.setInitialValueFromString(hms.model.basin.reservoir.ReservoirVariable.ELEVATION, "105"));
            source.setDownstream(pond, false);
            pond.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
        });
        final double[] out = storedFlows(runs, "Reservoir-1", "FLOW");
        final double[] storage = storedFlows(runs, "Reservoir-1", "STORAGE");
        double expected = 5000;
        assertEquals(expected, storage[0], 1e-3);
        for (int i = 1; i < CMS.length; i++) {
            // From step 1 on, the outflow is the gage's release, whatever the storage.
            assertEquals(release[i], out[i], 1e-6, "step " + i);
            // Trapezoid rule on inflow minus release, times 3600 s, divided by 1000 for thousand
            // m3. Step 1 adds nothing, step 2 adds (40 - 20)/2·3.6 = 36 to reach 5036, and step 3
            // adds (90 - 30)/2·3.6 = 108 to reach 5144.
            expected += ((CMS[i - 1] + CMS[i]) - (release[i - 1] + release[i])) / 2 * 3600 / 1000;
            assertEquals(expected, storage[i], 1e-3, "storage step " + i);
        }
        engine.closeProject();
    }
    @Test
    void modifiedPulsReachFollowsThePulsEquation() {
        final RunManager runs = makeReachRun("Puls", reach -> {
            final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Reach curve", "", PairedDataType.STORAGE_OUTFLOW_TABLE);
            // The same storage-outflow line as the reservoir test, so the same linear Puls
            // recurrence and r apply. The reach starts at its inflow without any setting.
            assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {0, 100, 1000}),
                    new HecDoubleArray(new double[] {0, 10, 100})));
            ((hms.model.basin.routing.ModifiedPulsReach) reach.setRouteMethod(RouteMethod.MODIFIED_PULS))
                    .setStorageOutflowTable("Reach curve");
        });
        final double r = 2 * 10000.0 / 3600.0;
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        double expected = CMS[0];
        assertEquals(expected, out[0], 1e-6);
        for (int i = 1; i < CMS.length; i++) {
            expected = (CMS[i - 1] + CMS[i] + (r - 1) * expected) / (r + 1);
            assertEquals(expected, out[i], 1e-3, "step " + i);
        }
        engine.closeProject();
    }
    @Test
    void modifiedPulsReachLosesItsPercolationOverTheBedItsTablesGive() {
        final RunManager runs = makeReachRun("PulsPercolation", reach -> {
            final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Reach curve", "", PairedDataType.STORAGE_OUTFLOW_TABLE);
            assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {0, 100, 1000}),
                    new HecDoubleArray(new double[] {0, 10, 100})));
            final DataObserver rating = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Reach rating", "", PairedDataType.STAGE_FLOW_TABLE);
            // Stage 100 gives 0 and stage 110 gives 100 m3/s, so above the invert of 100 the depth
            // is Q/10 m.
            assertEquals(0, rating.writeOrdinates(new HecDoubleArray(new double[] {100, 110}),
                    new HecDoubleArray(new double[] {0, 100})));
            final hms.model.basin.routing.ModifiedPulsReach route =
                    (hms.model.basin.routing.ModifiedPulsReach) reach.setRouteMethod(RouteMethod.MODIFIED_PULS);
            route.setStorageOutflowTable("Reach curve");
            route.setElevDischargeTable("Reach rating");
            assertEquals(0, route.setInvertElevFindIndex("100"));
            // A rate of 0.002 m3/s for each 1000 m2 of wetted bed.
            assertEquals(0, ((PercolationChannelLoss) reach.createLoss(BasinFlag.PERCOLATION)).setRateFromText("0.002"));
        });
        // At any flow Q the reach holds 10 Q thousand m3 over a depth of Q / 10 m above the invert: a bed
        // of 100 thousand m2, which loses 0.2 m3/s. The Puls equation takes it from the storage's change.
        final double r = 2 * 10000.0 / 3600.0, loss = 0.2;
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        // Steady from the start: out[0] = 10 - 0.2 = 9.8, and step 1 gives (10 + 10 - 0.4 +
        // 4.556·9.8) / 6.556 = 9.8 again.
        double expected = CMS[0] - loss;
        assertEquals(expected, out[0], 1e-6, Arrays.toString(out));
        for (int i = 1; i < CMS.length; i++) {
            // The loss counts at both ends of the step, hence 2·loss beside I1 + I2.
            expected = (CMS[i - 1] + CMS[i] - 2 * loss + (r - 1) * expected) / (r + 1);
            assertEquals(expected, out[i], 1e-3, "step " + i + ": " + Arrays.toString(out));
        }
        engine.closeProject();
    }
    @Test
    void straddleStaggerAveragesTheLaggedInflows() {
        final RunManager runs = makeReachRun("Straddle", reach -> {
            final hms.model.basin.routing.StraddleStaggerRoute route =
                    (hms.model.basin.routing.StraddleStaggerRoute) reach.setRouteMethod(RouteMethod.STRADDLE_STAGGER);
            // A lag of 60 and a span of 120 minutes: the outflow averages the inflows one and two
            // steps back. The returned indexes are not checked.
            route.lagIndexOf("60");
            route.spanIndexOf("120");
        });
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        for (int i = 0; i < CMS.length; i++) {
            // Step 3 gives (30 + 10)/2 = 20 and step 4 gives (60 + 30)/2 = 45; negative indexes
            // clamp to CMS[0].
            assertEquals((CMS[Math.max(0, i - 1)] + CMS[Math.max(0, i - 2)]) / 2, out[i], 1e-6, "step " + i);
        }
        engine.closeProject();
    }
    @Test
    void lagAndKLagsThenRoutesThroughLinearStorage() {
        final RunManager runs = makeReachRun("LagK", reach -> {
            final hms.model.basin.routing.LagAndKRoute route =
                    (hms.model.basin.routing.LagAndKRoute) reach.setRouteMethod(RouteMethod.LAG_AND_K);
            // A lag of one step, then linear storage with K = 2 hours.
            route.setLagText("60");
            route.setKText("2");
        });
        // Linear storage S = K O (K = 2 h) on the inflow lagged one step, by the trapezoid rule.
        final double r = 2 * 2.0 / 1.0;
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        double expected = CMS[0];
        assertEquals(expected, out[0], 1e-6);
        for (int i = 1; i < CMS.length; i++) {
            // The lagged inflows at the step's two ends are CMS[i - 2] and CMS[i - 1]. Step 3
            // gives (10 + 30 + 3·10)/5 = 14 and step 4 gives (30 + 60 + 3·14)/5 = 26.4.
            expected = (CMS[Math.max(0, i - 2)] + CMS[i - 1] + (r - 1) * expected) / (r + 1);
            assertEquals(expected, out[i], 1e-4, "step " + i);
        }
        engine.closeProject();
    }
    /** A constant loss of 2 m3/s and a tenth of the rest is taken from the lagged inflow, then stored. */
    @Test
    void lagAndKTakesItsConstantLossFromTheLaggedInflow() {
        final RunManager runs = makeReachRun("LagKLoss", reach -> {
            final hms.model.basin.routing.LagAndKRoute route =
                    (hms.model.basin.routing.LagAndKRoute) reach.setRouteMethod(RouteMethod.LAG_AND_K);
            route.setLagText("60");
            route.setKText("2");
            final ConstantChannelLoss loss = (ConstantChannelLoss) reach.createLoss(BasinFlag.CONSTANT);
            assertEquals(0, loss.setRateFromText("2") + loss.setFractionFromText("0.1"));
        });
        final double r = 2 * 2.0 / 1.0;
        // kept(i) is the inflow at step i after the loss, with negative indexes clamped to CMS[0]:
        // kept(0) = (10 - 2)·0.9 = 7.2 and kept(2) = (30 - 2)·0.9 = 25.2.
        final java.util.function.IntFunction<Double> kept = i -> (CMS[Math.max(0, i)] - 2) * 0.9;
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        double expected = kept.apply(0);
        assertEquals(expected, out[0], 1e-6, Arrays.toString(out));
        for (int i = 1; i < CMS.length; i++) {
            // The loss-free recurrence applied to the kept flows: step 3 gives (7.2 + 25.2 +
            // 3·7.2)/5 = 10.8.
            expected = (kept.apply(i - 2) + kept.apply(i - 1) + (r - 1) * expected) / (r + 1);
            assertEquals(expected, out[i], 1e-4, "step " + i + ": " + Arrays.toString(out));
        }
        engine.closeProject();
    }
    @Test
    void constantAndSpecifiedDiversionsTakeTheirFlowsBelowAZeroFlowSource() {
        // The second diversion's demand; at step 4 its 50 exceeds what is left after the first
        // diversion.
        final double[] demand = {0, 0, 5, 5, 50, 5, 5, 5, 5, 5, 5, 5, 5};
        final RunManager runs = makeRun("Divert", (basin, source) -> {
            final TimeSeriesContainer flow = new TimeSeriesContainer();
            flow.fullName = "//D1/FLOW/01JAN2020/1HOUR/GAGE/";
            flow.values = demand;
            flow.numberValues = demand.length;
            flow.interval = 60;
            flow.units = "CMS";
            flow.type = "INST-VAL";
            flow.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
            final String dss = DataStore.getProject().projectDirectory() + "/demand.dss";
            assertEquals(0, new HecTimeSeries(dss).write(flow));
            final DataEntry gage = DataStore.getGageData().createGage("D1", "", GageType.FLOW_GAGE);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dss);
            gage.setRelativePath(flow.fullName);
            final SourceBasin dry = (SourceBasin) basin.createElement("Source-2", ElementType.SOURCE);
            // Source-2 sends nothing, so the junction must carry exactly CMS.
            dry.selectFlowMethod(FlowMethod.ZERO_FLOW);
            final BasinElement2 junction = basin.createElement("Junction-1", ElementType.JUNCTION);
            final Diversion constant = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
            // The first diversion takes a constant 8 m3/s to Sink-2.
            assertEquals(0, ((hms.model.basin.diverter.ConstantDiverter)
                    constant.setDiverterType(DiversionCapEvent.CONSTANT)).setFlowText2("8"));
            final Diversion specified = (Diversion) basin.createElement("Diversion-2", ElementType.DIVERSION);
            // The second diversion takes what gage D1 asks for and sends it to Sink-3, passing the
            // rest to Sink-1.
            assertEquals(0, ((hms.model.basin.diverter.SpecifiedDiverter)
                    specified.setDiverterType(DiversionCapEvent.SPECIFIED)).setFlowGageName("D1"));
            source.setDownstream((Basin) junction, false);
            dry.setDownstream((Basin) junction, false);
            junction.setDownstream(constant, false);
            constant.setDownstream(specified, false);
            constant.setDivertTo((Basin) basin.createElement("Sink-2", ElementType.SINK), false);
            specified.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
            specified.setDivertTo((Basin) basin.createElement("Sink-3", ElementType.SINK), false);
        });
        final double[] dry = storedFlows(runs, "Source-2", "FLOW");
        final double[] junction = storedFlows(runs, "Junction-1", "FLOW");
        final double[] first = storedFlows(runs, "Sink-2", "FLOW");
        final double[] second = storedFlows(runs, "Sink-3", "FLOW");
        final double[] main = storedFlows(runs, "Sink-1", "FLOW");
        // The diversions split the flow of each step the run computes (from the first hour on).
        for (int i = 1; i < CMS.length; i++) {
            assertEquals(0, dry[i], 1e-9, "zero source step " + i);
            assertEquals(CMS[i], junction[i], 1e-6, "junction step " + i);
            assertEquals(8, first[i], 1e-6, "constant step " + i);
            final double left = CMS[i] - 8;
            // At step 4, 40 - 8 leaves 32: the demand of 50 is capped at 32 and Sink-1 gets 0. At
            // step 3, 52 is left, 5 is taken and 47 goes on; at step 1, 2 is left and the demand
            // is 0.
            assertEquals(Math.min(demand[i], left), second[i], 1e-6, "specified step " + i);
            assertEquals(left - Math.min(demand[i], left), main[i], 1e-6, "main step " + i);
        }
        engine.closeProject();
    }
    @Test
    void normalDepthReachDelaysThePeakKeepsTheVolumeAndPercolationTakesItsShare() {
        // Shared by both runs: 10 km of a 20 m rectangle at slope 0.001 with an index flow of 60.
        // The second run adds an invert and percolation to it.
        final java.util.function.Consumer<BasinModel> channel = reach -> {
            final NormalDepthRoute route = (NormalDepthRoute) reach.setRouteMethod(RouteMethod.NORMAL_DEPTH);
            assertEquals(0, route.findIndexFlowIndex("60"));
            route.setChannelType(hms.model.basin.routing.ChannelShape.RECTANGULAR);
            final hms.model.basin.routing.TrapezoidSection section = (hms.model.basin.routing.TrapezoidSection) route.getChannel();
            section.setLength("10000");
            section.setSlope("0.001");
            section.setManningsN("0.04");
            section.setBottomWidth("20");
        };
        final RunManager runs = makeReachRun("Normal", channel);
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        int peak = 0;
        for (int i = 1; i < CMS.length; i++) {
            peak = out[i] > out[peak] ? i : peak;
        }
        assertEquals(CMS[0], out[0], 1e-6, Arrays.toString(out));
        // The peak must come after the inflow's at step 3 and be lower than it; the volume must
        // match 240 within 2 %.
        assertTrue(peak > 3 && out[peak] < 60, Arrays.toString(out));
        assertEquals(Arrays.stream(CMS).sum(), Arrays.stream(out).sum(), 0.02 * Arrays.stream(CMS).sum(), Arrays.toString(out));
        // The first project is closed before the second is made with the same engine.
        engine.closeProject();

        final RunManager lossy = makeReachRun("Percolation", reach -> {
            channel.accept(reach);
            // The lossy run differs only by an invert of 0 and a percolation rate of 0.002; both
            // calls must return 0.
            assertEquals(0, ((NormalDepthRoute) reach.getRoute()).findInvertElevIndex("0"));
            assertEquals(0, ((PercolationChannelLoss) reach.createLoss(BasinFlag.PERCOLATION)).setRateFromText("0.002"));
        });
        // 10 m3/s runs 0.783 m deep in the channel: a wetted perimeter of 21.57 m over the 10 km
        // (215.7 thousand m2) loses 0.431 m3/s at 0.002 m3/s per 1000 m2, once along the reach.
        final double[] kept = storedFlows(lossy, "Reach-1", "FLOW");
        // Step 0, at 10 m3/s, must lose about 0.431 within 0.01; step 12, back at 10, within 0.02.
        assertEquals(0.431, out[0] - kept[0], 0.01, Arrays.toString(kept));
        assertEquals(0.431, out[CMS.length - 1] - kept[CMS.length - 1], 0.02, Arrays.toString(kept));
        engine.closeProject();
    }
    @Test
    void lateralWeirSpillsByTheWeirEquationAboveItsCrest() {
        final RunManager runs = makeRun("Weir", (basin, source) -> {
            // The channel at the diversion: 10 m3/s for each metre of stage.
            final DataObserver rating = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Channel", "", PairedDataType.STAGE_FLOW_TABLE);
            // Stage 0 gives 0 and stage 10 gives 100 m3/s.
            assertEquals(0, rating.writeOrdinates(new HecDoubleArray(new double[] {0, 10}),
                    new HecDoubleArray(new double[] {0, 100})));
            final Diversion weir = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
            final hms.model.basin.diverter.WeirDiverter diverter =
                    (hms.model.basin.diverter.WeirDiverter) weir.setDiverterType(DiversionCapEvent.LATERAL_WEIR);
            // A coefficient of 1.7, a crest at 2 m and a length of 10 m, with the channel rating
            // giving the stage; every setter must return 0.
            assertEquals(0, diverter.setCoefficientFromText("1.7"));
            assertEquals(0, diverter.setElevationFromText("2"));
            assertEquals(0, diverter.setLengthFromText("10"));
            assertEquals(0, diverter.setDivertedRatingTableName("Channel"));
            source.setDownstream(weir, false);
            weir.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
            weir.setDivertTo((Basin) basin.createElement("Sink-2", ElementType.SINK), false);
        });
        final double[] main = storedFlows(runs, "Sink-1", "FLOW");
        final double[] diverted = storedFlows(runs, "Sink-2", "FLOW");
        // The inflow of each computed step splits at the stage where the channel's flow and the
        // weir's 1.7 x 10 m x (stage - 2 m)^1.5 add up to it.
        for (int i = 1; i < CMS.length; i++) {
            assertEquals(CMS[i], main[i] + diverted[i], 1e-4, "step " + i);
            // The stage is main/10 from the rating, and the weir flow 17·(h - 2)^1.5 is zero at or
            // below the crest. At step 3 the 60 m3/s split at h ≈ 3.35 m: about 33.5 on the main
            // line and 26.5 over the weir.
            assertEquals(17 * Math.pow(Math.max(0, main[i] / 10 - 2), 1.5), diverted[i], 1e-3, "step " + i + ": " + Arrays.toString(diverted));
        }
        // Guards against the weir check passing with nothing spilled: the peak step must send more
        // than 20 m3/s over the weir.
        assertTrue(diverted[3] > 20, Arrays.toString(diverted));
        engine.closeProject();
    }
    @Test
    void pumpDiversionPumpsByItsHeadDischargeCurveWhileSwitchedOn() {
        final RunManager runs = makeRun("Pump", (basin, source) -> {
            // The channel at the diversion: 10 m3/s for each metre of stage.
            final DataObserver rating = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Channel", "", PairedDataType.STAGE_FLOW_TABLE);
            assertEquals(0, rating.writeOrdinates(new HecDoubleArray(new double[] {0, 10}),
                    new HecDoubleArray(new double[] {0, 100})));
            // The pump: 20 m3/s against no head, none against 10 m.
            final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Head", "", PairedDataType.STAGE_FLOW_TABLE);
            // A straight head-discharge line: Q = 20 - 2·head.
            assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {0, 10}),
                    new HecDoubleArray(new double[] {20, 0})));
            final Diversion station = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
            final hms.model.basin.diverter.PumpDiverter diverter =
                    (hms.model.basin.diverter.PumpDiverter) station.setDiverterType(DiversionCapEvent.PUMP);
            assertEquals(0, diverter.setDiverterTableName("Channel"));
            final hms.model.basin.hydraulics.HeadDischargePump pump = (hms.model.basin.hydraulics.HeadDischargePump)
                    diverter.setPumpType(hms.model.basin.hydraulics.StructureType.HEAD_DISCHARGE_PUMP);
            pump.setTableName("Head");
            // Intake at 0, discharge at 10, switch-on at 2 m and switch-off at 1 m, no minimum run
            // or rest time, one pump and no head loss; the summed return codes must be zero.
            assertEquals(0, pump.setIntakeElevation("0") + pump.setDischargeElevation("10") + pump.setSwitchOnElevation("2")
                    + pump.setSwitchOffElevation("1") + pump.setMinimumRunTime("0") + pump.setMinimumRestTime("0")
                    + pump.setNumberOfPumps("1") + pump.updateHeadLossExpression("0"));
            source.setDownstream(station, false);
            station.setDownstream((Basin) basin.createElement("Sink-1", ElementType.SINK), false);
            station.setDivertTo((Basin) basin.createElement("Sink-2", ElementType.SINK), false);
        });
        final double[] main = storedFlows(runs, "Sink-1", "FLOW");
        final double[] pumped = storedFlows(runs, "Sink-2", "FLOW");
        // Running at channel stage y the pump lifts 10 - y m and delivers 2 y m3/s, so the inflow
        // splits at y = Q / 12. It starts once the stage would pass 2 m (30 m3/s in the second
        // hour) and keeps running down to 1 m (20 m3/s, 1.67 m, in the fifth); 10 m3/s stops it.
        final boolean[] on = {false, false, true, true, true, true, false, false, false, false, false, false, false};
        for (int i = 1; i < CMS.length; i++) {
            // At step 3 the 60 m3/s give y = 5 m, with 10 pumped and 50 going on. At step 6 the
            // pump is off and 10 m3/s runs at 1 m.
            final double stage = on[i] ? CMS[i] / 12 : CMS[i] / 10;
            assertEquals(on[i] ? 2 * stage : 0, pumped[i], 1e-3, "step " + i + ": " + Arrays.toString(pumped));
            assertEquals(10 * stage, main[i], 1e-3, "step " + i + ": " + Arrays.toString(main));
        }
        engine.closeProject();
    }
    @Test
    void muskingumCungeOnAnEightPointSectionRoutesAsOnTheTrapezoidItTraces() {
        // A 20 m bed between banks 2 m high at stations 20 and 50 (sides of 2.5 : 1), overbanks
        // beyond: the flows here stay in the bank, where the section is the trapezoid it traces.
        final RunManager eight = makeReachRun("Eight", reach -> {
            final DataObserver section = (DataObserver) DataStore.getPairedDataContainer()
                    .createPairedData("Section", "", PairedDataType.DISTANCE_ELEVATION_TABLE);
            // Stations 25 to 45 at elevation 100 form the 20 m bed. The banks rise 2 m over 5 m to
            // stations 20 and 50 (2.5 : 1), then rise 2 m for every 10 m out to 106.
            assertEquals(0, section.writeOrdinates(new HecDoubleArray(new double[] {0, 10, 20, 25, 45, 50, 60, 70}),
                    new HecDoubleArray(new double[] {106, 104, 102, 100, 100, 102, 104, 106})));
            final hms.model.basin.routing.MuskingumCungeRoute route =
                    (hms.model.basin.routing.MuskingumCungeRoute) reach.setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
            route.setIndexFlow("30");
            route.setChannelType(hms.model.basin.routing.ChannelShape.EIGHT_POINT);
            final hms.model.basin.routing.EightPointCrossSection channel = (hms.model.basin.routing.EightPointCrossSection) route.getChannel();
            // The main-channel n of 0.04 matches the trapezoid's, and the overbanks with 0.06 stay
            // dry at these flows; the summed return codes must be zero.
            assertEquals(0, channel.setTableName("Section") + channel.setLengthFromString("30000") + channel.setSlope("0.002")
                    + channel.setLeftManningsN("0.06") + channel.setMainManningsN("0.04") + channel.setRightManningsN("0.06"));
        });
        final double[] out = storedFlows(eight, "Reach-1", "FLOW");
        // The eight-point project is closed before the trapezoid reference run is built.
        engine.closeProject();
        final RunManager trapezoid = makeReachRun("Trapezoid", reach -> {
            final hms.model.basin.routing.MuskingumCungeRoute route =
                    (hms.model.basin.routing.MuskingumCungeRoute) reach.setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
            route.setIndexFlow("30");
            route.setChannelType(hms.model.basin.routing.ChannelShape.TRAPEZOID);
            final hms.model.basin.routing.TrapezoidSection channel = (hms.model.basin.routing.TrapezoidSection) route.getChannel();
            channel.setLength("30000");
            channel.setSlope("0.002");
            channel.setManningsN("0.04");
            channel.setBottomWidth("20");
            channel.setSideSlope("2.5");
        });
        final double[] expected = storedFlows(trapezoid, "Reach-1", "FLOW");
        for (int i = 0; i < CMS.length; i++) {
            // Each step must agree with the trapezoid's flow within 0.1 % of it.
            assertEquals(expected[i], out[i], 1e-3 * expected[i], "step " + i + ": " + Arrays.toString(out));
        }
        // The index flow runs 1.16 m deep (25.8 m wide), where the wave travels at 1.13 m/s: the
        // 30 km take the peak some 7.4 hours, and the diffusion Q / (2 B S) of 291 m2/s brings it
        // down to the 40 m3/s the linear diffusion wave gives.
        int peak = 0;
        for (int i = 1; i < CMS.length; i++) {
            peak = out[i] > out[peak] ? i : peak;
        }
        // The inflow peak at step 3 plus about 7.4 hours of travel lands near step 10, so one step
        // either side is allowed.
        assertTrue(Math.abs(peak - 10) <= 1, Arrays.toString(out));
        assertEquals(40, out[peak], 3, Arrays.toString(out));
        engine.closeProject();
    }
}
