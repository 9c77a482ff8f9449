/*
 * Builds a project whose basin sends a constant 10 m3/s source, with its sediment split evenly
 * over four grain classes, through a junction into a three-subreach Muskingum-Cunge reach with
 * sediment routing, then through an unrouted reach to a sink, and computes a twelve-hour run.
 * Alongside, the test replays the reach's per-grain arithmetic itself: transport capacity, then
 * percent deposition or length-depth erosion, then a Muskingum step per subreach. It then compares
 * the run's DSS series and the reach's sediment table with the replayed numbers. The engine is
 * started once before all tests and shut down after them, and the flag that makes the table is set
 * only around the compute.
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
import hms.model.basin.flowmethod.AnnualSedimentLoadMethod;
import hms.model.basin.flowmethod.ConstantFlowMethod;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.SpaceTimeMethod;
import hms.model.basin.routing.TrapezoidSection;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.DepositionLimitMethod2;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.GrainSedimentRouter;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.sediment.TransportMethod;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunManager;
import sediment.SedimentLoadCalculator;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A reach routing the sediment of a source, passed on by a junction, within a simulation run: each
 * subreach meets the basin's transport potential with the reach's deposition and erosion limits, the
 * reach's router moves the load on; the run stores the reach's sediment load and writes the reach's
 * sediment table. A reach without routing below passes the load on as it comes.
 */
class ReachSedimentRunTest {

    /**
     * Hourly steps from 00:00 to 12:00, matching the control below; sizes the expected arrays.
     */
    private static final int STEPS = 12;
    /**
     * Must match the reach's subreach count, since the replay splits the one-hour travel time over
     * it.
     */
    private static final int SUBREACHES = 3;
    /**
     * Seconds per step, matching the control's 60-minute interval; turns rates into hourly masses.
     */
    private static final double DT = 3600.0;
    /** User-specified deposition limits of clay, silt, sand and gravel, percent. */
    private static final double[] PERCENT = {0, 100, 50, 25};

    /**
     * Shared by all tests and set in engine().
     */
    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skips rather than fails when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points the home directory at a fresh temporary one, so whatever the engine writes there
        // stays out of the real one.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-sediment");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** The stored series of the element whose path holds the given parts. */
    private static double[] stored(String file, String part) {
        // Takes the first catalog path whose upper-cased form contains part, so part must be upper
        // case; a trailing slash keeps "/REACH-1/SEDIMENT LOAD/" from matching the per-grain
        // "SEDIMENT LOAD-CLAY" paths.
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains(part))
                .findFirst().orElseThrow(() -> new AssertionError("no " + part + " in " + file));
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = path;
        // A status of 0 means the read succeeded.
        assertEquals(0, new HecTimeSeries(file).read(series, false));
        return series.values;
    }

    @Test
    void reachRoutesItsSedimentThroughCapacityLimitsAndRouter() throws Exception {
        final Path dir = work.resolve("Reach");
        final Project project = engine.createProject("Reach", dir.toString(), "");
        // Cumulative table with 25, 50, 75 and 100 percent finer at four diameters, so each of the
        // four classes gets a quarter of the load.
        final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                .createPairedData("Grades", "", PairedDataType.DIAMETER_PERCENT_TABLE);
        assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {0.004, 0.0625, 2, 64}),
                new HecDoubleArray(new double[] {25, 50, 75, 100})));

        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        basin.setSedimentRoutingEnabled(true);
        basin.getSedimentRouting().setGradeScale(GradeScaleType.SIMPLE_4);
        basin.getSedimentRouting().setFallVelocityMethod(FallVelocityMethod.RUBEY);
        basin.getSedimentRouting().setCohesiveTransportPotentialMethod(TransportMethod.ENGELUND_HANSEN);
        // Its grain order (clay, silt, sand, gravel) is what PERCENT and the names array below
        // rely on.
        final GradeScale2 grades = basin.getSedimentRouting().getGradeScale();

        // 10 m3/s carrying 105,120 tonnes a year: 12 tonnes an hour, a quarter in each class.
        final SourceBasin source = (SourceBasin) basin.createElement("Source-1", ElementType.SOURCE);
        ((ConstantFlowMethod) source.selectFlowMethod(FlowMethod.CONSTANT_FLOW)).setFlowParam("10");
        final AnnualSedimentLoadMethod load = (AnnualSedimentLoadMethod)
                source.selectSedimentMethod(hms.model.basin.SedimentMethod.ANNUAL_LOAD);
        load.setAnnualLoad("105120");
        load.setConcentrationExponent("1");
        // Ties the load's gradation to the "Grades" curve by name.
        load.getContext().setName("Grades");

        // Three subreaches routed an hour at a time.
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        final MuskingumCungeRoute route = (MuskingumCungeRoute) reach.setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
        // Same 10 as the source's constant flow.
        route.setIndexFlow("10");
        route.setSpaceTimeMethod(SpaceTimeMethod.SPEC_DX_DT);
        route.setSubreaches(Integer.toString(SUBREACHES));
        route.setSubInterval("60");
        route.setChannelType(ChannelShape.RECTANGULAR);
        final TrapezoidSection channel = (TrapezoidSection) route.getChannel();
        channel.setLength("3000");
        channel.setSlope("0.002");
        channel.setManningsN("0.04");
        channel.setBottomWidth("20");

        // The reach's sediment tab: Muskingum routing, user-specified deposition, length-depth erosion.
        reach.setSedimentEnabled(true);
        final GrainSedimentRouter router = (GrainSedimentRouter) reach.createSediment(SedimentMethod.MUSKINGUM);
        final DepositionContext sediment = reach.getSedimentContext();
        sediment.setDepositionLimit(DepositionLimit.PERCENT);
        sediment.setErosionLimit(ErosionLimit.CHARACTERISTIC_LENGTH);
        final DepositionLimitMethod2 limits = (DepositionLimitMethod2) sediment.getDepositionMethod();
        // Sets the same travel time and attenuation for every grain and each grain's own
        // deposition percent.
        for (int g = 0; g < grades.getGrainCount(); g++) {
            final GrainType type = grades.getGrain(g).getGrainType();
            // The 1 and 0.2 are the K and x the replay uses below.
            router.setTravelTime(type, "1");
            router.setAttenuation(type, "0.2");
            limits.setDepositionValue(type, Double.toString(PERCENT[g]));
        }
        // Junction-1 sits between source and reach so its stored load shows the reach's inflow.
        final BasinElement2 junction = basin.createElement("Junction-1", ElementType.JUNCTION);
        source.setDownstream(junction, false);
        junction.setDownstream(reach, false);
        final BasinModel none = (BasinModel) basin.createElement("Reach-2", ElementType.REACH);
        // No flow routing but sediment enabled, so its load should equal Reach-1's unchanged.
        none.setRouteMethod(RouteMethod.ROUTE_NONE);
        none.setSedimentEnabled(true);
        reach.setDownstream(none, false);
        none.setDownstream(basin.createElement("Sink-1", ElementType.SINK), false);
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
        // The detailed sediment table is written in the program's debug mode.
        ProjectDataRegistry.setLoaded(true);
        try {
            // The finally resets the flag even if the compute throws, so later code does not run
            // in that mode.
            assertTrue(runs.computeRunUnspecified("Run", true));
        } finally {
            ProjectDataRegistry.setLoaded(false);
        }

        // The steady flow's hydraulics, the same in each subreach.
        channel.refresh();
        // Steady flow gives this depth in every subreach and every step.
        final double depth = channel.getDepthFromStorage(10.0);
        final double area = channel.getFlowArea(depth);
        final int n = grades.getGrainCount();
        // Muskingum per grain (GrainSedimentRouter): K = 1 hour over three subreaches, x = 0.2.
        final double k = 3600.0 / SUBREACHES, x = 0.2, d = 2 * k * (1 - x) + DT;
        // C1 + C2 (both take the step's inflow) and C3.
        final double c12 = 2 * DT / d, c3 = (2 * k * (1 - x) - DT) / d;
        // Each subreach's outflow rate carried into the next step, zero at the start.
        final double[][] previousRate = new double[SUBREACHES][n];
        final double[][] expected = new double[STEPS][n];
        // First step's deposition, supply and erosion per subreach and grain, for the table check.
        final double[][][] rows = new double[SUBREACHES][n][3];
        for (int t = 0; t < STEPS; t++) {
            for (int g = 0; g < n; g++) {
                // Engelund-Hansen's daily load at the top width, flow depth and velocity, over the hour.
                final double capacity = SedimentLoadCalculator.sandLoadVelocity(grades.getGrain(g).getGeometricMean(),
                        0.002, channel.getTopWidth(depth), depth, 10.0 / area, 2650.0, 1000.0, 0.0, false) * DT / 86400.0;
                // 12 tonnes an hour shared by four classes.
                double mass = 3.0;
                for (int i = 0; i < SUBREACHES; i++) {
                    final double supply = mass;
                    double deposited = 0.0, eroded = 0.0;
                    if (supply > capacity) {
                        // Only the PERCENT share of the excess settles: clay at 0 never deposits,
                        // silt at 100 leaves exactly the capacity.
                        deposited = PERCENT[g] / 100.0 * (supply - capacity);
                    } else {
                        // Length-depth ratio: 1.368 - exp(-L 1000 / (30 A)), at most 1.
                        eroded = Math.min(1.368 - Math.exp(-3000.0 * 1000.0 / (30.0 * area)), 1.0) * (capacity - supply);
                    }
                    mass = supply - deposited + eroded;
                    // Muskingum outflow with the step's inflow rate mass/DT used for both ends of
                    // the step.
                    final double rate = c12 * mass / DT + c3 * previousRate[i][g];
                    // Mass leaving over the step is the mean of start and end rates; on the first
                    // step the old rate is 0, so 3 tonnes in gives about 0.652·3 ≈ 1.957 out.
                    final double moved = (rate + previousRate[i][g]) / 2.0 * DT;
                    // Algebraically this equals rate; the max keeps it from going negative.
                    previousRate[i][g] = Math.max(0.0, 2.0 * moved / DT - previousRate[i][g]);
                    mass = moved;
                    if (t == 0) {
                        rows[i][g] = new double[] {deposited, supply, eroded};
                    }
                }
                // The last subreach's outflow is the reach's routed load for that grain.
                expected[t][g] = mass;
            }
        }
        // Silt deposits down to capacity, then the first step's damping of about 0.652 leaves the
        // second subreach below capacity, so it erodes.
        assertTrue(rows[0][1][0] > 0.0 && rows[1][1][2] > 0.0, "silt deposits in the first subreach, is eroded below");

        final String file = runs.getRun("Run").getDssFileName();
        final double[] total = stored(file, "/REACH-1/SEDIMENT LOAD/");
        final double[] joined = stored(file, "/JUNCTION-1/SEDIMENT LOAD/");
        final double[] passed = stored(file, "/REACH-2/SEDIMENT LOAD/");
        final double[] sink = stored(file, "/SINK-1/SEDIMENT LOAD-COMBINE/");
        final String[] names = {"CLAY", "SILT", "SAND", "GRAVEL"};
        for (int g = 0; g < n; g++) {
            final double[] routed = stored(file, "/REACH-1/SEDIMENT LOAD-" + names[g] + "/");
            for (int t = 0; t < STEPS; t++) {
                assertEquals(expected[t][g], routed[t], 1e-9, names[g] + " step " + (t + 1));
            }
        }
        for (int t = 0; t < STEPS; t++) {
            // Four classes at 3 tonnes each.
            assertEquals(12.0, joined[t], 1e-9, "junction step " + (t + 1));
            final double sum = Arrays.stream(expected[t]).sum();
            assertEquals(sum, total[t], 1e-9, "step " + (t + 1));
            // The unrouted reach and the sink carry Reach-1's total unchanged.
            assertEquals(sum, passed[t], 1e-9, "unrouted step " + (t + 1));
            assertEquals(sum, sink[t], 1e-9, "sink step " + (t + 1));
        }
        // The reach's bulk flow: its inflow and the step's sediment volume over the hour.
        final double[] volume = stored(file, "/REACH-1/SEDIMENT VOLUME-COMBINE/");
        final double[] bulk = stored(file, "/REACH-1/BULK FLOW-COMBINE/");
        for (int t = 0; t < STEPS; t++) {
            // Bulk is read one index ahead of volume, so its series is expected to hold one
            // leading value more.
            assertEquals(10.0 + volume[t] / DT, bulk[t + 1], 1e-12, "bulk flow step " + (t + 1));
        }

        // The table: a block for each step, a row for each subreach and grain class, with the
        // deposition, the sediment coming in and the erosion; the first step's block is checked.
        final List<String> table = Files.readAllLines(dir.resolve("Reach-1-Sediment"));
        // Keeps only rows carrying the date text, split into date, time, subreach index, grain
        // name and the three numbers.
        final List<String[]> data = table.stream().map(String::trim).filter(l -> l.contains("Jan2020, "))
                .map(l -> l.split("\\s+")).toList();
        // 12 steps × 3 subreaches × 4 grains = 144 rows; the message dumps the whole table on
        // failure.
        assertEquals(STEPS * SUBREACHES * n, data.size(), String.join("\n", table));
        final NumberFormat number = NumberFormat.getInstance();
        for (int i = 0; i < SUBREACHES; i++) {
            for (int g = 0; g < n; g++) {
                // The first step's block comes first, ordered by subreach then grain.
                final String[] row = data.get(i * n + g);
                assertEquals("Jan2020, 01:00:00 " + i + " " + grades.getGrain(g).getName(),
                        String.join(" ", Arrays.copyOf(row, 4)).replaceFirst("^0?1", ""));
                for (int c = 0; c < 3; c++) {
                    // Parsed with the default locale's format, within 1e-4 for the printed
                    // rounding.
                    assertEquals(rows[i][g][c], number.parse(row[4 + c]).doubleValue(), 1e-4, String.join(" ", row));
                }
            }
        }
        // Closes the project so it does not stay open for later tests.
        engine.closeProject();
    }
}
