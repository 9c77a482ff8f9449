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
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ScsTransform;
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
 * times 35.3147.
 */
class BasinUnitSystemRunTest {

    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
    private static final double[] MM = new double[48];
    private static final double CFS_PER_M3S = 35.3147;
    private static final double KM2 = 25.899881;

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
        work = Files.createTempDirectory("hms-units");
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
     * Computes a run of subbasin "Sub-1" (area and transform as given) in a basin of the unit
     * system; with open, the basin stays open as in its editor while the run computes, else the
     * run reads it from its file. Returns the subbasin's stored hourly flows.
     */
    private static double[] compute(int unitSystem, String area, boolean open, Consumer<Subbasin> transform) {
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
        basin.setUnitSystem(unitSystem);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea(area);
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        transform.accept(sub);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        if (!open) {
            basinProxy.release();
        }

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(unitSystem);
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
        if (open) {
            basinProxy.release();
        }
        final String file = runs.getRun("Run 1").getDssFileName();
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/FLOW/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:RUN 1/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of Sub-1 in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        assertEquals(unitSystem == 1 ? "CFS" : "M3/S", flows.units);
        return flows.values;
    }

    /** The depth in mm over the subbasin of hourly flows in M3/S. */
    private static double depth(double[] m3s) {
        return Arrays.stream(m3s).sum() * 3600 / (KM2 * 1000);
    }

    /** The English run's flows in CFS are the metric run's M3/S in CFS, and both hold the rain. */
    private static void assertSameHydrograph(double[] cfs, double[] m3s) {
        assertEquals(35.0, depth(m3s), 0.1, Arrays.toString(m3s));
        assertEquals(35.0, depth(Arrays.stream(cfs).map(q -> q / CFS_PER_M3S).toArray()), 0.1, Arrays.toString(cfs));
        for (int i = 0; i < m3s.length; i++) {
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
        assertSameHydrograph(compute(1, "10", false, clark), compute(2, String.valueOf(KM2), false, clark));
    }

    @Test
    void scsUnitGraphOfABasinOpenInTheEditorTakesTheAreaInTheBasinsUnits() {
        final Consumer<Subbasin> scs = sub ->
                ((ScsTransform) sub.setTransformMethod(TransformMethod.SCS_TRANSFORM)).setLag("120");
        assertSameHydrograph(compute(1, "10", true, scs), compute(2, String.valueOf(KM2), true, scs));
    }

    @Test
    void excessWithoutTransformRunsOffOverTheAreaInTheBasinsUnits() {
        final Consumer<Subbasin> none = sub -> sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        assertSameHydrograph(compute(1, "10", false, none), compute(2, String.valueOf(KM2), false, none));
    }
}
