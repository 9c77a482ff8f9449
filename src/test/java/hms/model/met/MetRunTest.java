/*
 * Builds a small hydrologic project per test, computes one run with a chosen meteorologic method
 * and checks the met series the run stores for the single subbasin against values worked out by
 * hand. makeRun creates the project, writes the gage records, builds the basin and met model,
 * hands the met model to the test's setUp callback, saves everything and defines "Run 1".
 * computeRun computes that run and returns its results file, and storedMm reads a Sub-1 record
 * back in millimetres. All tests share one engine started once for the class, each working in its
 * own subdirectory of a temporary folder and closing its project when done.
 */
package hms.model.met;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.geo.BasinFileLocator;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hms.model.data.ComputationCategory;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.evap.EtType;
import hms.model.met.pressure.GagePressureMethod;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.GageWindSpeedController;
import hms.model.met.windspeed.WindSpeedMethod;
import hms.model.met.evap.MonthlyEvapState;
import hms.model.met.gridded.DepthAreaMethodType;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.met.gridded.ComputeOptions;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.IdwNode;
import hms.model.met.gridded.InverseDistanceMethod;
import hms.model.met.gridded.MetParameters;
import hms.model.met.gridded.SpecifiedPatternMethod;
import hms.model.met.gridded.StormType;
import hms.model.met.gridded.GageWeight;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.WeightedGagesMet;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.met.gridded.SpecifiedAverageMethod;
import hms.model.project.Control;
import hms.model.project.RunManager;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Met methods computed within a simulation run on a small project made by the test (one subbasin
 * with no loss, transform or baseflow, draining to a reach; a 12-hour metric run): the met values
 * the run stores for the subbasin follow from the gage records and the method's parameters.
 */
class MetRunTest {

    /**
     * G1's hourly depths in mm. They total 35 mm (5 + 20 + 10), and there is one value for each of
     * the twelve hourly steps of the default run. G2 is given twice each value, 70 mm in all.
     */
    private static final double[] MM = {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * One engine serves every test, so each test must close its project before the next one
     * creates or opens another.
     */
    private static ProjectManager engine;
    /**
     * Temporary root under which each test resolves its own project directory, so the projects
     * never share files.
     */
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skips every test of the class when no display is available, before anything else is
        // started.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points user.home at a fresh temporary directory, so anything resolved from it during the
        // tests stays out of the real home directory.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        // Hms is constructed before hmsEngine() is asked for the engine that all the tests use.
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-metrun");
    }

    @AfterAll
    static void shutdown() {
        // Runs once after the last test, shutting the shared engine down.
        Hms.shutdownEngine();
    }

    /** A precipitation gage with hourly depths (mm) from 01:00, its record in gages.dss. */
    private static void gage(Path dir, String name, double[] mm) {
        // The gages file lives in the test's own directory, and G1 and G2 write to the same file
        // under different pathnames.
        final String dss = dir.resolve("gages.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        // The DSS pathname's B part carries the gage name and its C part PRECIP-INC, with hourly
        // (E part) data from 1 January (D part).
        rain.fullName = "//" + name + "/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        rain.values = mm;
        rain.numberValues = mm.length;
        // A 60-minute interval with period-cumulative values makes each value the depth of one
        // hour.
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        // Stamped at 01:00, the first period-cumulative value covers 00:00 to 01:00, the first
        // step of a run that starts at 00:00.
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // Status 0 from the write means the record was stored; anything else fails here, before a
        // run could read a missing record.
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        // Registers the gage in the DataStore as an external DSS entry that points at the file and
        // pathname just written.
        final DataEntry gage = DataStore.getGageData().createGage(name, "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(rain.fullName);
    }

    /** Project, basin (Sub-1 of 36 km2 to Reach-1), met "Met" set up by the caller, control "Day"; the run computed. */
    private static String computeRun(Path dir, PrecipMethodType precip, Consumer<MetModel> setUp) {
        // An end of 12:00 with hourly steps from 00:00 gives 12 steps, one per value of MM.
        return computeRun(dir, precip, setUp, new HecTime("01Jan2020", "12:00"));
    }

    /**
     * Computes the run built by makeRun and returns the name of its results file; a failed compute
     * fails the test at this point.
     */
    private static String computeRun(Path dir, PrecipMethodType precip, Consumer<MetModel> setUp, HecTime end) {
        final RunManager runs = makeRun(dir, precip, setUp, end);
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        return runs.getRun("Run 1").getDssFileName();
    }

    /**
     * Builds everything a run needs but does not compute it, so a caller can look at a failing
     * compute itself. The setUp callback gets the met model after Sub-1's met entry exists and
     * before anything is saved.
     */
    private static RunManager makeRun(Path dir, PrecipMethodType precip, Consumer<MetModel> setUp, HecTime end) {
        // The project takes the directory's last name, so the tests that reopen a project find it
        // as "<directory name>.hms".
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        gage(dir, "G1", MM);
        gage(dir, "G2", Arrays.stream(MM).map(v -> 2 * v).toArray());
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        // Unit system 2 is the metric system the class's runs use, so the area "36.0" is read as
        // 36 km2.
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", hms.model.project.ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", hms.model.project.ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("36.0");
        // With no loss, transform or baseflow, Sub-1's outflow is its precipitation over its area;
        // the HMR 52 test checks its flow against exactly this.
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        // Reach-1 is set as Sub-1's downstream element.
        sub.setDownstream(reach, false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        // The precipitation method is set before Sub-1 is added as a station, and the setUp
        // callbacks cast Sub-1's precipitation object to the type that matches this method.
        met.setPrecipMethod(precip);
        met.addStation("Sub-1");
        // Whatever setUp configures is in place before loadFromPath and before saveAll writes the
        // met model.
        setUp.accept(met);
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final Control day = project.createNewControl("Day", "", true);
        // Start 00:00, hourly interval; the end comes from the caller (12:00 by default, 02Jan
        // 00:00 for 24 steps, 02Jan 06:00 for 30).
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(end);
        day.setInterval(60);
        // Status 0 means everything was saved, which the tests that reopen a project depend on.
        assertEquals(0, project.saveAll());
        final RunManager runs = project.getRunManager();
        // The run refers to the basin, met model and control by the names given above.
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Day"));
        return runs;
    }

    /** The subbasin's stored record of the C part, in mm whatever units the record names (flows in m3/s). */
    private static double[] storedMm(String dssFile, String cPart) {
        // Takes the first catalog pathname, compared in upper case, whose B part is SUB-1, whose C
        // part is the one asked for and whose D part is 01JAN2020. If none matches, the failure
        // names the C part and the file.
        final String path = Arrays.stream(HecDss.open(dssFile).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//SUB-1/" + cPart + "/01JAN2020/"))
                .findFirst().orElseThrow(() -> new AssertionError("no " + cPart + " of Sub-1 in " + dssFile));
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = path;
        assertEquals(0, new HecTimeSeries(dssFile).read(series, false));
        // A record in inches is scaled by 25.4 (2 in becomes 50.8 mm). MM and M3/S records pass
        // unscaled, and any other unit fails the next assertion with the unit string as its
        // message.
        final double scale = "IN".equalsIgnoreCase(series.units) ? 25.4 : 1.0;
        assertTrue(scale == 25.4 || "MM".equalsIgnoreCase(series.units) || "M3/S".equalsIgnoreCase(series.units), series.units);
        return Arrays.stream(series.values).map(v -> v * scale).toArray();
    }

    @Test
    void specifiedHyetographGivesTheGageDepths() {
        // G1 as the hyetograph gage: each stored hourly depth equals G1's value for that hour.
        final String dss = computeRun(work.resolve("Hyeto"), PrecipMethodType.SPECIFIED_AVERAGE,
                met -> ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1"));
        assertArrayEquals(MM, storedMm(dss, "PRECIP-INC"), 1e-6);
        final double[] cum = storedMm(dss, "PRECIP-CUM");
        // The last cumulative value is the storm total, 35 mm.
        assertEquals(35.0, cum[cum.length - 1], 1e-6);
        engine.closeProject();
    }

    /** A specified hyetograph of an English met model scales the gage's storm to the depth typed in inches: 2 in, 50.8 mm. */
    @Test
    void specifiedHyetographOfAnEnglishMetModelTakesItsDepthInInches() {
        // The method is set to none first; setUp then switches the met model to English units and
        // to the specified hyetograph.
        final String dss = computeRun(work.resolve("HyetoInches"), PrecipMethodType.NONE_PRECIP, met -> {
            met.setUnitSystem(1);
            met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
            ((SpecifiedAverageMethod) met.getPrecipMethod()).setAllowDepthOverride(true);
            final SpecifiedAveragePrecip hyetograph = (SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation();
            hyetograph.setGageName("G1");
            // sumDepths returns 0 once the typed total "2" is accepted. This depends on the depth
            // override allowed just above.
            assertEquals(0, hyetograph.sumDepths("2"));
        });
        // 2 in × 25.4 = 50.8 mm, summed over the stored hourly values after storedMm's conversion.
        assertEquals(50.8, Arrays.stream(storedMm(dss, "PRECIP-INC")).sum(), 1e-3);
        engine.closeProject();
    }

    @Test
    void weightedGagesTakeTheDepthFromTheDepthWeightsAndThePatternFromTheTimeWeights() {
        final String dss = computeRun(work.resolve("Weights"), PrecipMethodType.WEIGHTED_GAGES, met -> {
            // Both gages are added as recording gages of the met model before the subbasin's
            // weights refer to them.
            met.getGageData().getOrCreateGage("G1", ComputationCategory.RECORDING);
            met.getGageData().getOrCreateGage("G2", ComputationCategory.RECORDING);
            final WeightedGagesMet weights = (WeightedGagesMet) met.getSubbasin("Sub-1").getPrecipitation();
            final GageWeight g1 = weights.addGage("G1");
            // A volume weight of 0.25 on G1 and 0.75 on G2 sets the total depth, while the
            // temporal weights (1 on G1, 0 on G2) leave G1 alone shaping the hours.
            g1.setVolumeWeight(new HecDouble(0.25));
            g1.setTemporalWeight(new HecDouble(1.0));
            final GageWeight g2 = weights.addGage("G2");
            g2.setVolumeWeight(new HecDouble(0.75));
            g2.setTemporalWeight(new HecDouble(0.0));
        });
        // depth 0.25 x 35 + 0.75 x 70 = 61.25 mm on G1's pattern
        assertArrayEquals(Arrays.stream(MM).map(v -> v * 61.25 / 35.0).toArray(), storedMm(dss, "PRECIP-INC"), 1e-4);
        engine.closeProject();
    }

    @Test
    void scsStormSpreadsTheDepthOverTwentyFourHoursByTheTypeTable() {
        final String dss = computeRun(work.resolve("Scs"), PrecipMethodType.SCS_STORM, met -> {
            // the user's cumulative percent table of the type: a quarter of the depth in the first half
            DataStore.getPairedDataContainer().createPairedData("SCS Type II", "", PairedDataType.PERCENT_TABLE);
            final DataObserver table = DataStore.getTypedElement("SCS Type II", PairedDataType.PERCENT_TABLE);
            assertEquals(0, table.setValues(new HecDoubleArray(new double[] {0, 50, 100}),
                    new HecDoubleArray(new double[] {0, 25, 100})));
            final HypotheticalStorm storm = (HypotheticalStorm) met.getPrecipMethod();
            storm.setStormType(StormType.SCS_TYPE_II);
            // With 120 mm, the first 12 hours hold 30 mm (2.5 mm each) and the last 12 hold 90 mm
            // (7.5 mm each).
            storm.setDepthText("120");
        }, new HecTime("02Jan2020", "00:00"));
        final double[] inc = storedMm(dss, "PRECIP-INC");
        // The run ends at 02Jan 00:00, which gives 24 hourly values.
        assertEquals(24, inc.length);
        for (int hour = 0; hour < 24; hour++) {
            assertEquals(hour < 12 ? 30.0 / 12 : 90.0 / 12, inc[hour], 1e-6, "hour " + (hour + 1));
        }
        engine.closeProject();
    }

    /** An SCS storm with no depth typed and no "SCS Type II" table among the paired data stops with its check's messages. */
    @Test
    void scsStormWithoutDepthOrTypeTableStopsWithItsMessages() {
        // Only the storm type is set: no depth is typed and no "SCS Type II" table exists in this
        // project.
        final RunManager runs = makeRun(work.resolve("ScsBlank"), PrecipMethodType.SCS_STORM,
                met -> ((HypotheticalStorm) met.getPrecipMethod()).setStormType(StormType.SCS_TYPE_II), new HecTime("02Jan2020", "00:00"));
        // Collects every message the observer receives while the run computes.
        final List<String> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        final hms.ErrorObserver observer = new hms.ErrorObserver() {
            @Override
            public void observeError(String message) {
                errors.add(message);
            }
        };
        // The observer is released in finally, whether the compute returns or throws, before the
        // messages are checked.
        try {
            assertFalse(runs.computeRunUnspecified("Run 1", true));
        } finally {
            observer.releaseReferences();
        }
        // Each of the two check messages must be present, matched by its leading code; on failure
        // the collected list becomes the message.
        assertTrue(errors.stream().anyMatch(e -> e.startsWith("ERROR 23404")), errors::toString);
        assertTrue(errors.stream().anyMatch(e -> e.startsWith("ERROR 23603")), errors::toString);
        engine.closeProject();
    }

    @Test
    void specifiedPatternStormSpreadsTheDepthOverTheDurationByThePercentTable() {
        final String dss = computeRun(work.resolve("Pattern"), PrecipMethodType.HYPOTHETICAL_STORM, met -> {
            // three quarters of the depth in the first half of the six hours
            DataStore.getPairedDataContainer().createPairedData("Front", "", PairedDataType.PERCENT_TABLE);
            final DataObserver table = DataStore.getTypedElement("Front", PairedDataType.PERCENT_TABLE);
            // The linear table puts 60 of the 80 mm in hours 1 to 3 (20 mm each) and 20 mm in
            // hours 4 to 6 (about 6.67 mm each).
            assertEquals(0, table.setValues(new HecDoubleArray(new double[] {0, 50, 100}),
                    new HecDoubleArray(new double[] {0, 75, 100})));
            final HypotheticalStorm storm = (HypotheticalStorm) met.getPrecipMethod();
            storm.setStormType(StormType.SPECIFIED_PATTERN);
            storm.setDepthText("80");
            final SpecifiedPatternMethod pattern = (SpecifiedPatternMethod) storm.getPatternMethod();
            pattern.setTitle("Front");
            // A duration of 6 hours in a 12-hour run leaves hours 7 to 12 at zero.
            pattern.setDurationText("6");
        });
        final double[] inc = storedMm(dss, "PRECIP-INC");
        for (int hour = 0; hour < 12; hour++) {
            assertEquals(hour < 3 ? 60.0 / 3 : hour < 6 ? 20.0 / 3 : 0.0, inc[hour], 1e-6, "hour " + (hour + 1));
        }
        engine.closeProject();
    }

    @Test
    void specifiedPatternStormReducesTheDepthByTp40ForItsAreaInSquareKilometres() {
        final String dss = computeRun(work.resolve("PatternTp40"), PrecipMethodType.HYPOTHETICAL_STORM, met -> evenStorm(met, "80", "100"));
        // 100 km2 = 38.61 mi2: the 6-hour factor 1 - 0.17 x (1 - e^(-0.015 x 38.61)) = 0.9253
        final double factor = 1 - 0.17 * (1 - Math.exp(-0.015 * 100 / 2.589988));
        // 80 × 0.92525 ≈ 74.02 mm over the run.
        assertEquals(80.0 * factor, Arrays.stream(storedMm(dss, "PRECIP-INC")).sum(), 1e-3);
        engine.closeProject();
    }

    /** A TP-40 storm area is saved with the storm: the project opened again computes the same reduced depth. */
    @Test
    void specifiedPatternStormKeepsItsTp40AreaWhenTheProjectIsOpenedAgain() {
        final Path dir = work.resolve("PatternArea");
        // The first compute saves the project, and with it the storm area.
        computeRun(dir, PrecipMethodType.HYPOTHETICAL_STORM, met -> evenStorm(met, "80", "100"));
        engine.closeProject();
        // Reopens the project by the file name that makeRun derived from the directory. Run 1 is
        // computed again without setUp, so the area can come only from the saved files.
        final RunManager runs = engine.openProject(dir.resolve("PatternArea.hms").toFile(), new java.util.HashMap<>()).getRunManager();
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        final double factor = 1 - 0.17 * (1 - Math.exp(-0.015 * 100 / 2.589988));
        assertEquals(80.0 * factor, Arrays.stream(storedMm(runs.getRun("Run 1").getDssFileName(), "PRECIP-INC")).sum(), 1e-3);
        engine.closeProject();
    }

    /** The storm of an English met model takes its depth in inches: 3 in spread over six hours, 76.2 mm. */
    @Test
    void specifiedPatternStormOfAnEnglishMetModelTakesItsDepthInInches() {
        final String dss = computeRun(work.resolve("PatternInches"), PrecipMethodType.NONE_PRECIP, met -> {
            met.setUnitSystem(1);
            met.setPrecipMethod(PrecipMethodType.HYPOTHETICAL_STORM);
            evenStorm(met, "3", null);
        });
        // No area is given, so nothing is reduced: 3 in × 25.4 = 76.2 mm.
        assertEquals(76.2, Arrays.stream(storedMm(dss, "PRECIP-INC")).sum(), 1e-3);
        engine.closeProject();
    }

    /** A specified pattern storm of the given depth spread evenly over six hours, TP-40 reduced over the area if one is given. */
    private static void evenStorm(MetModel met, String depth, String area) {
        // Each calling test creates "Even" in its own new project.
        DataStore.getPairedDataContainer().createPairedData("Even", "", PairedDataType.PERCENT_TABLE);
        assertEquals(0, DataStore.getTypedElement("Even", PairedDataType.PERCENT_TABLE).setValues(
                new HecDoubleArray(new double[] {0, 100}), new HecDoubleArray(new double[] {0, 100})));
        final HypotheticalStorm storm = (HypotheticalStorm) met.getPrecipMethod();
        storm.setStormType(StormType.SPECIFIED_PATTERN);
        storm.setDepthText(depth);
        // The depth-area type is set only when an area is given, so a null area leaves the depth
        // unreduced.
        if (area != null) {
            storm.setDepthAreaType(DepthAreaMethodType.TP_40_TP_49);
            storm.setAreaText(area);
        }
        final SpecifiedPatternMethod pattern = (SpecifiedPatternMethod) storm.getPatternMethod();
        pattern.setTitle("Even");
        pattern.setDurationText("6");
    }

    @Test
    void frequencyStormNestsTheDurationDepthsAroundThePeak() {
        final String dss = computeRun(work.resolve("Freq"), PrecipMethodType.FREQ_HYPOTHETICAL, met -> {
            final FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.getPrecipMethod();
            // No annual conversion and no depth-area reduction, so the entered depths are used as
            // they stand.
            storm.setConvertToAnnual(false);
            storm.setDepthAreaMethod(DepthAreaMethodType.NONE);
            storm.setUserSpecifiedArea(false);
            // 360 minutes in 60-minute steps gives a six-hour storm inside the 12-hour run.
            storm.setTotalDuration("360");
            storm.setTimeInterval("60");
            storm.setPercentBeforePeak("50");
            // Eight depths in mm, one for each entry of DURATIONS_MINUTES taken in order.
            final double[] depths = {10, 15, 18, 24, 30, 40, 45, 54};
            for (int i = 0; i < depths.length; i++) {
                storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i]));
            }
        });
        final double[] inc = storedMm(dss, "PRECIP-INC");
        // The hours add up to the last depth entered, 54 mm, and hours 7 to 12 hold nothing.
        assertEquals(54.0, Arrays.stream(inc).sum(), 1e-4);
        assertEquals(30.0, Arrays.stream(inc).max().getAsDouble(), 1e-4);
        assertEquals(0.0, Arrays.stream(inc).skip(6).sum(), 1e-9);
        engine.closeProject();
    }

    /** A frequency storm peaking at its start keeps its depths when the project is opened again. */
    @Test
    void frequencyStormPeakingAtItsStartKeepsItsDepthsWhenTheProjectIsOpenedAgain() {
        final Path dir = work.resolve("FreqAtStart");
        computeRun(dir, PrecipMethodType.FREQ_HYPOTHETICAL, met -> {
            final FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.getPrecipMethod();
            storm.setConvertToAnnual(false);
            storm.setDepthAreaMethod(DepthAreaMethodType.NONE);
            storm.setUserSpecifiedArea(false);
            storm.setTotalDuration("360");
            storm.setTimeInterval("60");
            // A peak at 0 percent places the peak at the storm's start; the saved project must
            // give the same 54 mm after it is reopened.
            storm.setPercentBeforePeak("0");
            final double[] depths = {10, 15, 18, 24, 30, 40, 45, 54};
            for (int i = 0; i < depths.length; i++) {
                storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i]));
            }
        });
        engine.closeProject();
        final RunManager runs = engine.openProject(dir.resolve("FreqAtStart.hms").toFile(), new java.util.HashMap<>()).getRunManager();
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        assertEquals(54.0, Arrays.stream(storedMm(runs.getRun("Run 1").getDssFileName(), "PRECIP-INC")).sum(), 1e-4);
        engine.closeProject();
    }

    /** A frequency storm re-sorted symmetrically with all of its duration before the peak ends on its peak. */
    @Test
    void symmetricFrequencyStormWithTheWholeDurationBeforeThePeakEndsOnThePeak() {
        final String dss = computeRun(work.resolve("FreqSymmetric"), PrecipMethodType.FREQ_HYPOTHETICAL, met -> {
            final FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.getPrecipMethod();
            storm.setConvertToAnnual(false);
            storm.setDepthAreaMethod(DepthAreaMethodType.NONE);
            storm.setUserSpecifiedArea(false);
            // The re-sorted storm with 100 percent before the peak must put its largest hour, 30
            // mm, last, at index 5, the sixth hour.
            storm.setResortSymmetric(true);
            storm.setTotalDuration("360");
            storm.setTimeInterval("60");
            storm.setPercentBeforePeak("100");
            final double[] depths = {10, 15, 18, 24, 30, 40, 45, 54};
            for (int i = 0; i < depths.length; i++) {
                storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i]));
            }
        });
        final double[] inc = storedMm(dss, "PRECIP-INC");
        assertEquals(54.0, Arrays.stream(inc).sum(), 1e-4);
        assertEquals(30.0, inc[5], 1e-4);
        engine.closeProject();
    }

    @Test
    void hmr52StormIsLaidOverTheSubbasinPolygon() throws Exception {
        final String dss = hmr52Storm("Hmr52", "100");
        final double[] inc = storedMm(dss, "PRECIP-INC");
        // the storm area of the metric met model, 100 km2 = 38.61 mi2, lies between the curves of 10 and
        // 200 mi2 (log-area): its depths are those of 10 mi2 times 1 - w/2
        final double w = Math.log(100 / 2.589988110336 / 10) / Math.log(20);
        final double mm = 25.4 * (1 - w / 2);
        // 6-hour increments ranked 6, 2, 0.4 ... in, the peak 24: ranks 8, 6, 4, 2 in the first day, then the
        // largest, whose fourth hour holds 0.3 of it
        assertEquals(mm * 0.4 / 6, inc[0], 1e-3);
        // Index 20 is hour 21, in the block of hours 19 to 24 that holds the 2 in rank.
        assertEquals(mm * 2 / 6, inc[20], 1e-3);
        // Index 27 is hour 28, the fourth hour of the last block (hours 25 to 30), whose 6 in
        // carries the 0.3 share.
        assertEquals(mm * 0.3 * 6, inc[27], 1e-3);
        // The 30-hour run holds 6 + 2 + 0.4 × 3 = 9.2 in, the 0.4 in blocks being (12 − 8) in
        // spread over the ten blocks between 12 and 72 hours.
        assertEquals(mm * 9.2, Arrays.stream(inc).sum(), 1e-3);
        // with no loss and no transform, Sub-1's flow is the storm's depth over its 36 km2 in the hour
        final double[] flow = storedMm(dss, "FLOW");
        // 1 mm on 36 km2 is 36 000 m3; over 3600 s that is 10 m3/s. The flow record has one more
        // value than the precipitation record, so its first value is dropped before the two are
        // compared.
        assertArrayEquals(Arrays.stream(inc).map(v -> v * 10).toArray(), Arrays.copyOfRange(flow, 1, flow.length), 1e-3);
        engine.closeProject();
    }

    @Test
    void hmr52StormWithoutAStormAreaTakesTheAreaOfTheSubbasins() throws Exception {
        // Sub-1's 36 km2 = 13.9 mi2, counted once (not again as the total above Reach-1)
        final double w = Math.log(36 / 2.589988110336 / 10) / Math.log(20);
        assertEquals(25.4 * (1 - w / 2) * 9.2, Arrays.stream(storedMm(hmr52Storm("Hmr52Summed", null), "PRECIP-INC")).sum(), 1e-3);
        engine.closeProject();
    }

    /** The run's results file, Sub-1 under an HMR 52 storm of the given storm area (km2, or none). */
    private static String hmr52Storm(String dirName, String stormArea) throws Exception {
        final Path dir = work.resolve(dirName);
        final String dss = computeRun(dir, PrecipMethodType.HMR_52, met -> {
            // Sub-1's polygon (6 km square, 36 km2) in the basin's data source, read through GDAL.
            gdal.AllRegister();
            // The polygon goes into the basin's own data source file, found through the open
            // project's "Basin" proxy.
            final String data = BasinFileLocator.getDataSourceFile(
                    ProjectDataRegistry.getProject().getBasinProxy("Basin")).toString();
            final DataSource ds = ogr.GetDriverByName("SQLite").CreateDataSource(data);
            final SpatialReference albers = new SpatialReference();
            albers.ImportFromEPSG(5070);
            // The feature's name field carries the element name "Sub-1", which is what ties the
            // polygon to the subbasin.
            final Layer layer = ds.CreateLayer("subbasin2d", albers, ogr.wkbPolygon);
            layer.CreateField(new FieldDefn("name", ogr.OFTString));
            final Feature polygon = new Feature(layer.GetLayerDefn());
            polygon.SetField("name", "Sub-1");
            // 6000 × 6000 coordinate units, the 36 km2 given to Sub-1 as its area.
            polygon.SetGeometry(Geometry.CreateFromWkt("POLYGON ((0 0,6000 0,6000 6000,0 6000,0 0))"));
            layer.CreateFeature(polygon);
            // Deleting the data source object releases it, so the layer is written before the run
            // reads it.
            ds.delete();
            // The storm's isohyets, user-supplied: the subbasin lies within the one of 100 000 mi2 (100 %).
            try {
                Files.writeString(dir.resolve("hmr52_isohyets.txt"), "100000 100 100 100 100\n");
            } catch (java.io.IOException e) {
                // The Consumer cannot throw a checked exception, so the IOException is rethrown
                // unchecked.
                throw new java.io.UncheckedIOException(e);
            }
            // depth-duration curves (in) of the six storm areas (mi2): over 10 mi2 6 in in 6 hours, 8 in 12,
            // 12 in 72; over the larger areas half as much
            final MetParameters storm = (MetParameters) met.getPrecipMethod();
            // One duration-depth table per storm area, named "DAD <area>" and linked to that area
            // by setDepthTableName.
            for (double area : new double[] {10, 200, 1000, 5000, 10000, 20000}) {
                final String name = "DAD " + (int) area;
                DataStore.getPairedDataContainer().createPairedData(name, "", PairedDataType.DURATION_PRECIP);
                final DataObserver table = DataStore.getTypedElement(name, PairedDataType.DURATION_PRECIP);
                // Durations in hours, depths in inches, whatever the met model's unit system.
                table.setUnits("HR", "IN", false);
                final double scale = area == 10 ? 1 : 0.5;
                assertEquals(0, table.setValues(new HecDoubleArray(new double[] {6, 12, 72}),
                        new HecDoubleArray(new double[] {6 * scale, 8 * scale, 12 * scale})));
                storm.setDepthTableName(area, name);
            }
            if (stormArea != null) {
                // The storm area text is given in km2 for this metric met model; status 0 means it
                // was accepted. With no storm area the subbasin's area is used.
                assertEquals(0, storm.setStormArea(stormArea));
            }
            // The preferred and storm orientations are equal, and each setter returns 0 when the
            // value is accepted.
            assertEquals(0, storm.setPreferredOrientation("200"));
            assertEquals(0, storm.setStormOrientation("200"));
            assertEquals(0, storm.setRatio("0.3"));
            assertEquals(0, storm.setPeakHour("24"));
        }, new HecTime("02Jan2020", "06:00"));
        return dss;
    }

    @Test
    void frequencyStormReducesTheDepthByTp40ForItsAreaInSquareKilometres() {
        final String dss = computeRun(work.resolve("FreqTp40"), PrecipMethodType.FREQ_HYPOTHETICAL, met -> {
            final FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.getPrecipMethod();
            storm.setConvertToAnnual(false);
            storm.setDepthAreaMethod(DepthAreaMethodType.TP_40_TP_49);
            // A user-given storm size of 100 km2 drives the TP-40 reduction.
            storm.setUserSpecifiedArea(true);
            storm.setStormSize("100");
            storm.setTotalDuration("360");
            storm.setTimeInterval("60");
            storm.setPercentBeforePeak("50");
            final double[] depths = {10, 15, 18, 24, 30, 40, 45, 54};
            for (int i = 0; i < depths.length; i++) {
                storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i]));
            }
        });
        // 100 km2 = 38.61 mi2: the 6-hour factor 1 - 0.17 x (1 - e^(-0.015 x 38.61)) = 0.9253
        final double factor = 1 - 0.17 * (1 - Math.exp(-0.015 * 100 / 2.589988));
        // 54 × 0.92525 ≈ 49.96 mm over the run.
        assertEquals(54.0 * factor, Arrays.stream(storedMm(dss, "PRECIP-INC")).sum(), 1e-3);
        engine.closeProject();
    }

    @Test
    void monthlyEvapotranspirationSpreadsPanTimesCoefficientOverTheMonth() {
        final String dss = computeRun(work.resolve("Et"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            met.setEvapMethod(EtType.MONTHLY_EVAP);
            final MonthlyEvapState et = (MonthlyEvapState) met.getSubbasin("Sub-1").getEvapotranspiration();
            final String[] pan = new String[12];
            final String[] coefficient = new String[12];
            // Every month gets 62 mm of pan evaporation and a 0.5 coefficient, except January,
            // which gets 31 mm and 0.7; only January's values apply to this run.
            Arrays.fill(pan, "62");
            Arrays.fill(coefficient, "0.5");
            pan[0] = "31";
            coefficient[0] = "0.7";
            // Each setter takes 12 monthly strings and returns 0 when all of them are accepted.
            assertEquals(0, et.setPanEvap(pan, 12));
            assertEquals(0, et.setCoefficients(coefficient, 12));
        });
        final double[] et = storedMm(dss, "ET-REFERENCE");
        // January: 31 mm x 0.7 over 31 days, for each hour
        for (double hourly : et) {
            // 21.7 mm over 744 hours is about 0.0292 mm for every hourly value.
            assertEquals(31.0 * 0.7 / (31 * 24), hourly, 1e-6);
        }
        engine.closeProject();
    }

    @Test
    void inverseDistanceWeighsTheGagesByTheirDistanceToTheNode() {
        final String dss = computeRun(work.resolve("Idw"), PrecipMethodType.INVERSE_DISTANCE, met -> {
            // G1 and G2 (twice G1) on one parallel; the node a third of the way from G1
            for (String name : new String[] {"G1", "G2"}) {
                final DataEntry gage = DataStore.getGageData().getSeries(name, GageType.PRECIP_GAGE);
                // Both gages are placed at 40 degrees in the window start; the window end holds
                // −100 for G1 and −99 for G2.
                gage.getWindowStart().setDegrees(40.0);
                gage.getWindowEnd().setDegrees(name.equals("G1") ? -100.0 : -99.0);
                met.getGageData().getOrCreateGage(name, ComputationCategory.RECORDING);
            }
            ((ComputeOptions) met.getPrecipMethod()).setSearchDistanceText("500");
            final IdwNode node = ((InverseDistanceMethod) met.getSubbasin("Sub-1").getPrecipitation()).addNode("N");
            node.getLatitude().setDegrees(40.0);
            // At −99.667 degrees the node lies 1/3 degree from G1 and 2/3 degree from G2, a 1 : 2
            // ratio.
            node.getLongitude().setDegrees(-100.0 + 1.0 / 3.0);
            node.setWeight(new HecDouble(1.0));
        });
        // weights 1/d^2: G1 at d, G2 at 2d -> 4/5 and 1/5 of the weight: 0.8 x 1 + 0.2 x 2 = 1.2 x G1
        assertArrayEquals(Arrays.stream(MM).map(v -> 1.2 * v).toArray(), storedMm(dss, "PRECIP-INC"), 1e-3);
        engine.closeProject();
    }

    @Test
    void gageTemperatureGivesTheSubbasinTheGageRecord() {
        final double[] celsius = {-2, -1, 0, 1.5, 3, 4, 5, 4, 3, 2, 1, 0};
        final String dss = computeRun(work.resolve("Temp"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            // The temperature record goes into the same gages.dss file in the project directory
            // that already holds G1 and G2.
            final Path dir = Path.of(DataStore.getProject().projectDirectory());
            final TimeSeriesContainer air = new TimeSeriesContainer();
            air.fullName = "//T1/TEMPERATURE/01JAN2020/1HOUR/GAGE/";
            air.values = celsius;
            air.numberValues = celsius.length;
            air.interval = 60;
            air.units = "DEG C";
            // Period-average values stamped from 01:00, one for each of the run's 12 steps, as the
            // precipitation records are.
            air.type = "PER-AVER";
            air.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
            assertEquals(0, new HecTimeSeries(dir.resolve("gages.dss").toString()).write(air));
            final DataEntry gage = DataStore.getGageData().createGage("T1", "", GageType.TEMPERATURE_GAGE);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dir.resolve("gages.dss").toString());
            gage.setRelativePath(air.fullName);
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
            // Sub-1 takes its air temperature from gage T1, named by its parameter string.
            met.getSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
        });
        final String path = Arrays.stream(HecDss.open(dss).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//SUB-1/TEMPERATURE"))
                .findFirst().orElseThrow(() -> new AssertionError(Arrays.toString(HecDss.open(dss).getCatalog(false, "*"))));
        final TimeSeriesContainer stored = new TimeSeriesContainer();
        stored.fullName = path;
        assertEquals(0, new HecTimeSeries(dss).read(stored, false));
        // The stored record keeps the gage's DEG C units and values unchanged.
        assertEquals("DEG C", stored.units);
        assertArrayEquals(celsius, stored.values, 1e-6);
        engine.closeProject();
    }

    @Test
    void gageWindSpeedGivesTheSubbasinTheGageRecord() {
        // instantaneous readings from the run's start; each step takes the mean of its two ends
        final double[] kph = {8, 10, 12, 15, 20, 18, 16, 14, 12, 10, 8, 6, 5};
        final String dss = computeRun(work.resolve("Wind"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            final Path dir = Path.of(DataStore.getProject().projectDirectory());
            final TimeSeriesContainer wind = new TimeSeriesContainer();
            wind.fullName = "//W1/WINDSPEED/01JAN2020/1HOUR/GAGE/";
            wind.values = kph;
            wind.numberValues = kph.length;
            wind.interval = 60;
            wind.units = "KPH";
            wind.type = "INST-VAL";
            // Stamped from 00:00, so the first instantaneous value lies at the run's start.
            wind.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
            assertEquals(0, new HecTimeSeries(dir.resolve("gages.dss").toString()).write(wind));
            final DataEntry gage = DataStore.getGageData().createGage("W1", "", GageType.WINDSPEED);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dir.resolve("gages.dss").toString());
            gage.setRelativePath(wind.fullName);
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            met.setWindMethod(WindSpeedMethod.GAGE_WIND);
            ((GageWindSpeedController) met.getSubbasin("Sub-1").getWindSpeed()).setGageName("W1");
        });
        final String path = Arrays.stream(HecDss.open(dss).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//SUB-1/WIND"))
                .findFirst().orElseThrow(() -> new AssertionError(Arrays.toString(HecDss.open(dss).getCatalog(false, "*"))));
        final TimeSeriesContainer stored = new TimeSeriesContainer();
        stored.fullName = path;
        assertEquals(0, new HecTimeSeries(dss).read(stored, false));
        // A record in m/s is scaled by 3.6 to km/h; anything other than M/S or KPH fails the next
        // assertion.
        final double scale = "M/S".equalsIgnoreCase(stored.units) ? 3.6 : 1.0;
        assertTrue(scale == 3.6 || "KPH".equalsIgnoreCase(stored.units), stored.units);
        final double[] means = new double[12];
        // Each step's expected value is the mean of its two ends; the first is (8 + 10) / 2 = 9
        // km/h.
        Arrays.setAll(means, i -> (kph[i] + kph[i + 1]) / 2);
        assertArrayEquals(means, Arrays.stream(stored.values).map(v -> v * scale).toArray(), 1e-6);
        engine.closeProject();
    }

    @Test
    void gagePressureGivesTheSubbasinTheGageRecord() {
        // instantaneous readings (the gage type's data type) from the run's start; each step takes the mean of its two ends
        final double[] kpa = {101.0, 101.2, 101.1, 100.8, 100.5, 100.6, 100.9, 101.3, 101.4, 101.2, 101.0, 100.9, 100.7};
        final String dss = computeRun(work.resolve("Pressure"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            final Path dir = Path.of(DataStore.getProject().projectDirectory());
            final TimeSeriesContainer air = new TimeSeriesContainer();
            air.fullName = "//P1/PRESSURE/01JAN2020/1HOUR/GAGE/";
            air.values = kpa;
            air.numberValues = kpa.length;
            air.interval = 60;
            air.units = "KPA";
            air.type = "INST-VAL";
            air.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
            assertEquals(0, new HecTimeSeries(dir.resolve("gages.dss").toString()).write(air));
            final DataEntry gage = DataStore.getGageData().createGage("P1", "", GageType.AIR_PRESSURE);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dir.resolve("gages.dss").toString());
            gage.setRelativePath(air.fullName);
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            met.setPressureMethod(PressureMethod.GAGE_PRESSURE);
            ((GagePressureMethod) met.getSubbasin("Sub-1").getPressureComponent()).setGageName("P1");
        });
        final String path = Arrays.stream(HecDss.open(dss).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//SUB-1/") && p.toUpperCase().contains("PRESSURE"))
                .findFirst().orElseThrow(() -> new AssertionError(Arrays.toString(HecDss.open(dss).getCatalog(false, "*"))));
        final TimeSeriesContainer stored = new TimeSeriesContainer();
        stored.fullName = path;
        assertEquals(0, new HecTimeSeries(dss).read(stored, false));
        // Units are compared in upper case, so any case of KPA passes.
        assertEquals("KPA", stored.units.toUpperCase());
        for (int i = 0; i < 12; i++) {
            // The first hour expects (101.0 + 101.2) / 2 = 101.1 kPa.
            assertEquals((kpa[i] + kpa[i + 1]) / 2, stored.values[i], 1e-6, "hour " + (i + 1));
        }
        engine.closeProject();
    }
}
