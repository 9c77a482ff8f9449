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
import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.basin.routing.IndexMethod;
import hms.model.basin.routing.KWaveOwner;
import hms.model.data.DataStore;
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
 * Kinematic wave reach routing computed within a simulation run: a source reads a hydrograph from
 * a flow gage's DSS record and feeds a kinematic wave reach; the reach flows the run stores in its
 * DSS file keep the inflow's volume, delay and lower its peak.
 */
class KinematicWaveRunTest {

    private static final String FLOW = "//Q1/FLOW/01JAN2020/1HOUR/GAGE/";
    private static final double[] CMS = {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};

    private static ProjectManager engine;
    private static Path work;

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
        assertEquals(0, project.saveAll());
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run", "", "Basin", "Met", "Day"));
        assertTrue(runs.computeRunUnspecified("Run", true));
        return runs;
    }

    /** A reach below the source, routed as the caller sets it, ending in a sink. */
    private static RunManager makeReachRun(String name, java.util.function.Consumer<BasinModel> route) {
        return makeRun(name, (basin, source) -> {
            final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
            route.accept(reach);
            source.setDownstream(reach, false);
            reach.setDownstream(basin.createElement("Sink-1", ElementType.SINK), false);
        });
    }

    /** The element's flow as the run stored it, from the run's start (the first block holds the run). */
    private static double[] storedFlows(RunManager runs, String element, String type) {
        final String file = runs.getRun("Run").getDssFileName();
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/" + element.toUpperCase() + "/" + type + "/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:RUN/"))
                .sorted().findFirst().orElseThrow(() -> new AssertionError("no " + type + " of " + element + " in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        return Arrays.copyOf(flows.values, CMS.length);
    }

    @Test
    void kinematicWaveConservesTheVolumeItDelays() {
        final RunManager runs = makeReachRun("Kinematic", reach -> {
            final KWaveOwner route = (KWaveOwner) reach.setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE);
            route.setShape("Rectangle");
            route.setLengthFromString("3000");
            route.setEnergySlopeFromString("0.002");
            route.setManningsNFromString("0.04");
            route.setWidthFromString("20");
            route.setStepsFromString("2");
            route.setIndexType(IndexMethod.INDEX_FLOW);
            route.setFlowFromString("30");
        });
        final double[] out = storedFlows(runs, "Reach-1", "FLOW");
        assertEquals(CMS[0], out[0], 1e-6, Arrays.toString(out));
        int peak = 0;
        for (int i = 1; i < CMS.length; i++) {
            peak = out[i] > out[peak] ? i : peak;
        }
        // Manning's rectangle at 30 m3/s: depth 1.19 m, V = 1.26 m/s, wave speed 5/3 V = 2.1 m/s, so
        // the wave crosses 3000 m in about 24 minutes: less than one step of delay.
        assertTrue(out[peak] <= 60 && out[peak] > 30 && peak == 3, Arrays.toString(out));
        assertTrue(out[2] > CMS[1] + 5 && out[2] < CMS[2] - 5, Arrays.toString(out));
        assertEquals(CMS[CMS.length - 1], out[CMS.length - 1], 0.1, Arrays.toString(out));
        assertEquals(Arrays.stream(CMS).sum(), Arrays.stream(out).sum(), 0.01 * Arrays.stream(CMS).sum(), Arrays.toString(out));
        engine.closeProject();
    }
}
