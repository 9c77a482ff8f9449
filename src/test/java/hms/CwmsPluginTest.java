/*
 * Drives one CwmsPlugin instance, shared by every test, through the calls a forecast host makes.
 * Each test builds its own small project on disk, closes it, and has the plugin reopen it by name,
 * directory and DSS file. makeProject writes twelve hourly rain values to a DSS record and
 * registers gage G1 on that record. It then builds a basin with one subbasin draining to a reach,
 * plus a specified-average met model on G1, and saves everything before the engine closes the
 * project. The tests check the plugin's 0 or -1 return codes, then read back what changed through
 * the engine, the data registry or the DSS output.
 */
package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.csinterface.RmiProgress;
import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wcds.hfp.model.HfpBasinElement;
import wcds.hfp.model.HfpReach;
import wcds.hfp.model.HfpSubbasin;

/**
 * The forecast host's part: it starts the plugin in its own process, opens a project, lists a
 * basin's elements, makes a control and a run, and computes the current forecast.
 */
class CwmsPluginTest {

    /**
     * Pathname of the gage record, used both for the write in makeProject and as the gage's
     * relative path.
     */
    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
    /**
     * Hourly rain depths in millimetres, peaking at 20 in the third hour; that peak sets the flow
     * and hyetograph checks below.
     */
    private static final double[] MM = {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0};

    private static CwmsPlugin plugin;
    private static Path work;

    @BeforeAll
    static void host() throws Exception {
        // Skips the whole class when there is no display; plugin then stays null, which close
        // checks for.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Gives the run a fresh, empty home directory, so that nothing under the real home is read
        // or changed.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        plugin = new CwmsPlugin();
        work = Files.createTempDirectory("hms-plugin");
    }

    @AfterAll
    static void close() {
        // plugin is null if the headless assumption stopped host before the plugin was
        // constructed.
        if (plugin != null) {
            plugin.close();
        }
    }

    /** Gage G1 with rain in rain.dss, basin "Basin" (Sub-1 into Reach-1), met "Met" on G1. */
    private static void makeProject(Path dir) {
        // The project is named after its directory's last path element, which is the name the
        // tests later reopen it by.
        final Project project = Hms.hmsEngine().createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = RAIN;
        rain.values = MM;
        rain.numberValues = MM.length;
        // Twelve hourly values from 01:00 through 12:00, inside the 00:00 to 12:00 windows used
        // later.
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // HecTimeSeries.write returns zero on success; a failure here stops the test before any
        // model is built.
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        // Points the gage at an external DSS file: the directory path holds the file and the
        // relative path holds the record's pathname.
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(RAIN);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("36.0");
        // No loss, transform or baseflow, and no routing on the reach: the subbasin's outflow is
        // its rain times its area, so the rain peak maps straight onto the flow peak.
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(reach, false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        // Specified-average precipitation lets the Sub-1 station take its rain from a gage named
        // below.
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
        // saveAll returns zero on success; closing the project afterwards leaves the plugin to
        // open it from disk.
        assertEquals(0, project.saveAll());
        Hms.hmsEngine().closeProject();
    }

    @Test
    void hostOpensListsMakesARunAndComputesTheCurrentForecast() throws Exception {
        final Path dir = work.resolve("Plugin");
        makeProject(dir);
        final String dss = dir.resolve("Plugin.dss").toString();
        // Reopens the saved project by name and directory, with Plugin.dss as the file the
        // forecast's flows are later read from.
        assertEquals(0, plugin.openProject("Plugin", dir.toString(), dss));

        final List<HfpBasinElement> elements = plugin.getElementList("Basin");
        // Two elements, one of each kind, matching the subbasin and the reach built in
        // makeProject.
        assertEquals(2, elements.size());
        assertTrue(elements.stream().anyMatch(e -> e instanceof HfpSubbasin));
        assertTrue(elements.stream().anyMatch(e -> e instanceof HfpReach));

        final HecTime start = new HecTime("01Jan2020", "00:00");
        final HecTime end = new HecTime("01Jan2020", "12:00");
        // createControl and createRun each return 0 on success; the run ties the basin, met and
        // control together by name.
        assertEquals(0, plugin.createControl("Day", start, end, 60));
        assertEquals(0, plugin.createRun("Run 1", "Basin", "Met", "Day"));
        final Project project = Hms.hmsEngine().project();
        assertNotNull(project.getRunManager().getRun("Run 1"));

        assertEquals(0, plugin.setCurrentForecast("Fc", "Basin", "Met"));
        assertEquals(0, plugin.setForecastTimeWindow(start, end, new HecTime("01Jan2020", "06:00"), 60));
        final List<String> errors = new ArrayList<>();
        // One-element array, so the anonymous progress listener can store a value; errors likewise
        // collects the error messages it receives.
        final int[] percent = {-1};
        final RmiProgress progress = new RmiProgress() {
            @Override public void setProgress(int p) { percent[0] = p; }
            @Override public void printMessage(String m) { }
            @Override public void printWarningMessage(String m) { }
            @Override public void printErrorMessage(String m) { errors.add(m); }
        };
        // The message supplier runs only if the assertion fails, so the collected error messages
        // are shown only when the compute returns non-zero.
        assertEquals(0, plugin.computeCurrentForecast(progress, work.resolve("none.zip").toString(), work.toString()), () -> errors.toString());

        // The flow record's full pathname isn't fixed in advance, so the catalog is searched for
        // the Sub-1 FLOW parts; upper-casing makes the match case-insensitive.
        final String path = Arrays.stream(HecDss.open(dss).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/FLOW/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of Sub-1 in " + dss));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(dss).read(flows, false));
        // 20 mm in one hour over 36 km2 is 200 m3/s (20 × 36 / 3.6); the tolerance of 2 allows 1
        // percent.
        assertEquals(20.0 * 36.0 / 3.6, Arrays.stream(flows.values).max().getAsDouble(), 2.0);

        // The hyetograph of the run the program has selected, for the host's subbasins.
        assertEquals(0, plugin.openBasinModel("Basin"));
        assertEquals(0, plugin.openMetModel("Met"));
        // The run chosen in the explorer, as its selection sets it.
        ProjectDataRegistry.setComputeSpec(project.getRunManager().getRun("Run 1"), CwmsPluginTest.class);
        // Only Sub-1 is a subbasin, so the reach and the unknown name None give nothing: one
        // series results, and its peak is the 20 mm hour.
        final List<TimeSeriesContainer> hyetographs = plugin.getHyetographs(List.of("Sub-1", "Reach-1", "None"), "Run 1");
        assertEquals(1, hyetographs.size());
        assertEquals(20.0, Arrays.stream(hyetographs.get(0).values).max().getAsDouble(), 1e-6);
    }

    /** The host points a subbasin of a specified-average met model at another gage. */
    @Test
    void hostPointsASubbasinHyetographAtAnotherGage() throws Exception {
        final Path dir = work.resolve("Gage");
        makeProject(dir);
        assertEquals(0, plugin.openProject("Gage", dir.toString(), dir.resolve("Gage.dss").toString()));
        assertEquals(0, plugin.openMetModel("Met"));
        // Returns 0 even though G2 was never created as a gage; the check below reads only the
        // name stored on the subbasin's precipitation component.
        assertEquals(0, plugin.setSpecifiedHyetograph("Sub-1", "G2"));
        final MetProxy metProxy = Hms.hmsEngine().project().getMetProxy("Met");
        // Acquired only to read the gage name, and released right after.
        final MetModel met = metProxy.acquire();
        assertEquals("G2", ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipComponent()).getGageName());
        metProxy.release();
    }

    /** The host points a new gage and a paired-data table at its own DSS records and stamps an alternative. */
    @Test
    void hostRedirectsDataAndStampsTheAlternative() throws Exception {
        final Path dir = work.resolve("Data");
        makeProject(dir);
        assertEquals(0, plugin.openProject("Data", dir.toString(), dir.resolve("Data.dss").toString()));
        final String file = dir.resolve("host.dss").toString();

        // Registers G2 on the host's file and pathname; the registry then reports the file and the
        // pathname separately.
        assertEquals(0, plugin.addPrecipGage("G2", file, "//G2/PRECIP-INC//1HOUR/HOST/"));
        final DataEntry gage = ProjectDataRegistry.getGageManager().getGage("G2", GageType.PRECIP_GAGE);
        assertEquals(file, gage.getPathname().getDssFileName());
        assertEquals("//G2/PRECIP-INC//1HOUR/HOST/", gage.getPathname().getDssPathname());

        // The first argument names the paired-data type by its display text: Elevation-Area maps
        // to ELEVATION_AREA_TABLE, and an unknown name gives -1.
        assertEquals(0, plugin.addPairedData("Elevation-Area", "EA", file, "/B/LAKE/ELEV-AREA/D/E/HOST/"));
        final PairedData table = ProjectDataRegistry.getPairedDataManager().getData("EA", PairedDataType.ELEVATION_AREA_TABLE);
        assertTrue(table.isUseExternalDss());
        assertEquals("/B/LAKE/ELEV-AREA/D/E/HOST/", table.getPathname());
        assertEquals(-1, plugin.addPairedData("No Such Table", "X", file, "/B/X/Y///HOST/"));

        // Creates the forecast alternative Fc, which the modified-time calls then address by name;
        // None is never created.
        assertEquals(0, plugin.setCurrentForecast("Fc", "Basin", "Met"));
        // One day ahead, in milliseconds (24 × 60 × 60 × 1000 = 86,400,000).
        final long later = System.currentTimeMillis() + 86_400_000L;
        assertEquals(0, plugin.setAlternativeModifiedTime("Fc", later));
        // Both sides are cut to whole minutes, so the seconds and milliseconds of later play no
        // part in the comparison.
        assertEquals(later / 60_000L, plugin.getForecastModifiedTime("Fc").getTimeInMillis() / 60_000L);
        assertEquals(-1, plugin.setAlternativeModifiedTime("None", later));
        assertFalse(plugin.getForecastModifiedTime("None").isDefined());
    }
}
