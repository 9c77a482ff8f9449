/*
 * Runs whole simulations on a small project that each test builds, then compares the records the
 * run stores for Sub-1 with values worked out by hand from the gage inputs and the method's
 * formula. makeRun writes the gage records into the project's gages.dss, builds the basin, lets
 * the caller's Consumer set up the met model and control "Day", and creates "Run 1". computeRun
 * also computes the run and returns its DSS file, and stored and storedMm read results back by C
 * part. The helpers share the engine and the project DataStore holds as current, so record only
 * works once makeRun has created the project. Tests of refused runs collect the engine's messages
 * through an ErrorObserver.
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

import hms.ErrorDestination;
import hms.ErrorObserver;
import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.canopy.UptakeMethod;
import hms.model.basin.loss.DeficitConstantMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hec.heclib.util.HecDouble;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.pressure.GagePressureMethod;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.gage.PrecipIndexHumidityMethod;
import hms.model.data.gage.GageType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.met.radiation.longwave.LongwaveGage;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.evap.EtType;
import hms.model.met.evap.MetDrynessRecord;
import hms.model.met.evap.PercentPatternEt;
import hms.model.met.evap.SpecifiedEt;
import hms.model.met.radiation.shortwave.BristowCampbellShortwave;
import hms.model.met.radiation.shortwave.Fao56ShortwaveMethod;
import hms.model.met.radiation.shortwave.GageShortwaveRadiation;
import hms.model.met.radiation.shortwave.HargreavesMethod;
import hms.model.met.radiation.shortwave.SunshineShortwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.gridded.StandardProjectStorm;
import hms.model.met.windspeed.GageWindSpeedController;
import hms.model.met.windspeed.WindSpeedMethod;
import hms.model.met.gridded.TransposedPrecipMethod;
import hms.model.met.gage.InterpolatedHumidityController;
import hms.model.met.interpolation.GageRecord;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.met.interpolation.MetInterpolation;
import hms.model.met.interpolation.MetStationData;
import hms.model.project.Control;
import hms.model.project.ProjectComputeRun;
import hms.model.project.ProjectModels;
import hms.model.project.RunManager;
import hms.model.project.RunProject;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Met methods computed within a simulation run on a small project made by the test (one subbasin
 * with no loss, transform or baseflow, draining to a reach; a 12-hour metric run): the met values
 * the run stores for the subbasin follow from the gage records and the method's parameters.
 */
class MetRun2Test {

    /**
     * G1's hourly depths in mm, one for each hour of the default 12-hour run. Only hours 2 to 4
     * are wet, 35 mm in all; G2 gets twice these.
     */
    private static final double[] MM = {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0};

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-metrun2");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** A precipitation gage with hourly depths (mm) from 01:00, its record in gages.dss. */
    private static void gage(Path dir, String name, double[] mm) {
        // Every gage of a project shares this one DSS file in the project directory.
        final String dss = dir.resolve("gages.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        // Pathname parts: no A part, the gage name as B, PRECIP-INC as C, the block date as D,
        // 1HOUR as E and GAGE as F; storedMm and stored match results by the same layout.
        rain.fullName = "//" + name + "/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        rain.values = mm;
        rain.numberValues = mm.length;
        rain.interval = 60;
        rain.units = "MM";
        // PER-CUM with the first value at 01:00: each value is the depth of the hour ending at its
        // time, so the first covers the control's first step, 00:00 to 01:00.
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // write returns 0 on success; the gage entry below only points at the record, so the
        // record must exist before the run reads it.
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage(name, "", GageType.PRECIP_GAGE);
        // Marks the gage as an external DSS record, found by the directory path and the pathname
        // set next.
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(rain.fullName);
    }

    /** Project, basin (Sub-1 of 36 km2 to Reach-1), met "Met" set up by the caller, control "Day"; the run computed. */
    private static String computeRun(Path dir, PrecipMethodType precip, Consumer<MetModel> setUp) {
        // Default end of 12:00 with a 60-minute interval from 00:00: 12 steps, matching the 12
        // values of MM.
        return computeRun(dir, precip, setUp, new HecTime("01Jan2020", "12:00"));
    }

    private static String computeRun(Path dir, PrecipMethodType precip, Consumer<MetModel> setUp, HecTime end) {
        final RunManager runs = makeRun(dir, precip, setUp, end);
        // The run must compute without being refused; the DSS file name comes from the run once it
        // has been computed.
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        return runs.getRun("Run 1").getDssFileName();
    }

    private static RunManager makeRun(Path dir, PrecipMethodType precip, Consumer<MetModel> setUp, HecTime end) {
        // Leaves Sub-1 as built: no canopy and the none methods.
        return makeRun(dir, precip, sub -> { }, setUp, end);
    }

    /** As above, Sub-1 set up further by the caller. */
    private static RunManager makeRun(Path dir, PrecipMethodType precip, Consumer<Subbasin> subSetUp, Consumer<MetModel> setUp,
            HecTime end) {
        // Names the project after the last part of its directory, e.g. work/CropKept gives
        // "CropKept", whose CropKept.hms the reopening test opens.
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        // Both precipitation gages are written into every project, whether or not the test's met
        // model uses them.
        gage(dir, "G1", MM);
        gage(dir, "G2", Arrays.stream(MM).map(v -> 2 * v).toArray());
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", hms.model.project.ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", hms.model.project.ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("36.0");
        // 40 N, 100 W: the radiation methods work from the subbasin's location
        sub.getLatitude().setDegrees(40.0);
        sub.getLongitude().setDegrees(-100.0);
        // The none methods are set before subSetUp runs, so a caller's loss or canopy method
        // replaces them (the deficit test sets DEFICIT_CONSTANT this way).
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(reach, false);
        subSetUp.accept(sub);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        // The precipitation method is set before the station is added; setUp then casts Sub-1's
        // precipitation component to the class matching this method (SpecifiedAveragePrecip or
        // TransposedPrecipMethod).
        met.setPrecipMethod(precip);
        met.addStation("Sub-1");
        // setUp runs once Sub-1 exists in the met model and while this project is current in
        // DataStore, which record and twoDayTemperature need for the directory of gages.dss.
        setUp.accept(met);
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final Control day = project.createNewControl("Day", "", true);
        // Hourly steps from 00:00 to the given end: 12 for the default 12:00, 24 for 02Jan 00:00,
        // 48 for 03Jan, 96 for 05Jan.
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(end);
        day.setInterval(60);
        // saveAll returns 0 once basin, met and control are all written, before the run refers to
        // them by name.
        assertEquals(0, project.saveAll());
        final RunManager runs = project.getRunManager();
        // The run ties together the basin, met and control created above by name; it is only
        // created here, not computed.
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Day"));
        return runs;
    }

    /** The subbasin's stored record of the C part, in mm whatever units the record names. */
    private static double[] storedMm(String dssFile, String cPart) {
        // Matches the C part exactly, thanks to the slash after it, and only in the 01JAN2020
        // block, ignoring case. A missing record fails with its C part and the file named.
        final String path = Arrays.stream(HecDss.open(dssFile).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//SUB-1/" + cPart + "/01JAN2020/"))
                .findFirst().orElseThrow(() -> new AssertionError("no " + cPart + " of Sub-1 in " + dssFile));
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = path;
        assertEquals(0, new HecTimeSeries(dssFile).read(series, false));
        // Inch records are turned into mm, e.g. 0.01 IN gives 0.254; units other than IN or MM
        // fail the next assertion, which shows the units found.
        final double scale = "IN".equalsIgnoreCase(series.units) ? 25.4 : 1.0;
        assertTrue(scale == 25.4 || "MM".equalsIgnoreCase(series.units), series.units);
        return Arrays.stream(series.values).map(v -> v * scale).toArray();
    }

    /** A gage of the given type with hourly values from 01:00, its record in gages.dss. */
    private static void record(String name, String cPart, GageType type, String units, double[] values) {
        record(name, cPart, type, units, "PER-AVER", values);
    }

    /**
     * Reads the project directory from DataStore, so it must be called after makeRun has created
     * the project, i.e. inside setUp; the overload above uses the period-average type PER-AVER.
     */
    private static void record(String name, String cPart, GageType type, String units, String dataType, double[] values) {
        final Path dir = Path.of(DataStore.getProject().projectDirectory());
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = "//" + name + "/" + cPart + "/01JAN2020/1HOUR/GAGE/";
        series.values = values;
        series.numberValues = values.length;
        series.interval = 60;
        series.units = units;
        series.type = dataType;
        series.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dir.resolve("gages.dss").toString()).write(series));
        final DataEntry gage = DataStore.getGageData().createGage(name, "", type);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dir.resolve("gages.dss").toString());
        gage.setRelativePath(series.fullName);
    }

    /** The subbasin's stored record whose C part starts with the given text. */
    private static TimeSeriesContainer stored(String dss, String cPart) {
        // A prefix match with no slash, so callers add "/" where a longer C part starts the same
        // way (TEMPERATURE-DEWPOINT/, AIR PRESSURE/). A miss lists the whole catalog, and the
        // values come back in the record's own units.
        final String path = Arrays.stream(HecDss.open(dss).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//SUB-1/" + cPart))
                .findFirst().orElseThrow(() -> new AssertionError(Arrays.toString(HecDss.open(dss).getCatalog(false, "*"))));
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = path;
        assertEquals(0, new HecTimeSeries(dss).read(series, false));
        return series;
    }

    @Test
    void gageDewPointGivesTheSubbasinTheGageRecord() {
        final double[] celsius = {-5, -4.5, -4, -3, -2, -1.5, -1, -1, -2, -3, -3.5, -4};
        final String dss = computeRun(work.resolve("Dew"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            record("D1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", celsius);
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            met.setDewPointType(DewPointMethodType.GAGE_DEW_POINT);
            met.getSubbasin("Sub-1").getDewPoint().setDewPointGageName("D1");
        });
        final TimeSeriesContainer dew = stored(dss, "TEMPERATURE-DEWPOINT/");
        assertEquals("DEG C", dew.units.toUpperCase());
        // An hourly period-average gage on an hourly run reaches the subbasin unchanged, value for
        // value.
        assertArrayEquals(celsius, dew.values, 1e-6);
        engine.closeProject();
    }

    @Test
    void standardProjectStormSpreadsTheIndexDepthOverFourDays() {
        // Runs to 05Jan 00:00: 96 hourly steps, four days of the storm.
        final String dss = computeRun(work.resolve("Sps"), PrecipMethodType.STANDARD_PROJECT, met -> {
            final StandardProjectStorm storm = (StandardProjectStorm) met.getPrecipMethod();
            // Index depth 254 mm; the storm size is 200 mi2 given in km2 (2.589988110336 km2 to
            // the square mile), and Sub-1 takes 0.8 of the storm.
            assertEquals(0, storm.setIndexPrecipitation(new HecDouble(254.0)));
            assertEquals(0, storm.setStormSize(new HecDouble(200 * 2.589988110336)));
            assertEquals(0, ((TransposedPrecipMethod) met.getSubbasin("Sub-1").getPrecipitation()).setTransposition("0.8"));
        }, new HecTime("05Jan2020", "00:00"));
        final double[] inc = storedMm(dss, "PRECIP-INC");
        assertEquals(96, inc.length);
        // each day takes its percent of the index depth (the third one by the 200 mi2 storm area), times 0.8
        final double[] percent = {3.5, 15.5, 182.15 - 14.3537 * Math.log(200 + 80), 6};
        for (int day = 0; day < 4; day++) {
            // Sums day + 1's 24 hours. Day 1, for example, must total 254 x 0.8 x 3.5 / 100 =
            // 7.112 mm.
            assertEquals(254.0 * 0.8 * percent[day] / 100, Arrays.stream(inc, 24 * day, 24 * day + 24).sum(), 1e-6, "day " + (day + 1));
        }
        // the day's peak six hours come third, the rest spread evenly
        assertEquals(inc[0], inc[5], 1e-9);
        // Index 48 starts day 3; hours 61 to 66 are its third six-hour block and must hold more
        // than hours 49 to 54, its first.
        assertTrue(Arrays.stream(inc, 60, 66).sum() > Arrays.stream(inc, 48, 54).sum());
        engine.closeProject();
    }

    /** A standard project storm of an index under six inches stops the run with the storm's message. */
    @Test
    void standardProjectStormUnderSixInchesStopsWithItsMessage() {
        final RunManager runs = makeRun(work.resolve("SpsLow"), PrecipMethodType.STANDARD_PROJECT, met -> {
            final StandardProjectStorm storm = (StandardProjectStorm) met.getPrecipMethod();
            // 100 mm is under six inches (152.4 mm); the setters still return 0, so only the run
            // itself turns the storm down.
            assertEquals(0, storm.setIndexPrecipitation(new HecDouble(100.0)));
            assertEquals(0, storm.setStormSize(new HecDouble(200 * 2.589988110336)));
            assertEquals(0, ((TransposedPrecipMethod) met.getSubbasin("Sub-1").getPrecipitation()).setTransposition("0.8"));
        }, new HecTime("05Jan2020", "00:00"));
        final java.util.List<String> errors = new java.util.ArrayList<>();
        final hms.ErrorObserver observer = new hms.ErrorObserver() {
            @Override
            public void observeError(String message) {
                errors.add(message);
            }
        };
        try {
            // The run is refused, so computeRunUnspecified returns false; the observer is released
            // even if that assertion fails.
            assertFalse(runs.computeRunUnspecified("Run 1", true));
        } finally {
            observer.releaseReferences();
        }
        // The failure message lists every message collected.
        assertTrue(errors.stream().anyMatch(e -> e.startsWith("ERROR 20707")), errors::toString);
        engine.closeProject();
    }

    @Test
    void gageShortwaveAndLongwaveGiveTheSubbasinTheGageRecords() {
        // Shortwave stays at zero for hours 1 to 7, then rises to 500 W/m2; longwave climbs 2 W/m2
        // each hour from 300.
        final double[] solar = {0, 0, 0, 0, 0, 0, 0, 50, 150, 300, 420, 500};
        final double[] longwave = {300, 302, 304, 306, 308, 310, 312, 314, 316, 318, 320, 322};
        final String dss = computeRun(work.resolve("Radiation"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            // Both gages are of type RADIATION; only the C part of the record tells short from
            // long.
            record("S1", "RADIATION-SHORT", GageType.RADIATION, "WATT/M2", solar);
            record("L1", "RADIATION-LONG", GageType.RADIATION, "WATT/M2", longwave);
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            // The gage methods are chosen on the model first; only then are Sub-1's components the
            // gage classes the casts below expect.
            met.setShortwaveType(ShortwaveType.GAGE_SHORTWAVE);
            met.setLongwaveType(LongwaveMethod.GAGE_LONGWAVE);
            ((GageShortwaveRadiation) met.getSubbasin("Sub-1").getShortwaveRadiation()).setGageName("S1");
            ((LongwaveGage) met.getSubbasin("Sub-1").getLongwaveRadiation()).setGageName("L1");
        });
        final TimeSeriesContainer shortwave = stored(dss, "RADIATION-SHORT");
        assertEquals("WATT/M2", shortwave.units.toUpperCase());
        assertArrayEquals(solar, shortwave.values, 1e-6);
        final TimeSeriesContainer stored = stored(dss, "RADIATION-LONG");
        assertEquals("WATT/M2", stored.units.toUpperCase());
        assertArrayEquals(longwave, stored.values, 1e-6);
        engine.closeProject();
    }

    @Test
    void satterlundLongwaveFollowsAirTemperatureAndDewPoint() {
        final double[] air = {-2, -1, 0, 1.5, 3, 4, 5, 4, 3, 2, 1, 0};
        final double[] dew = {-5, -4.5, -4, -3, -2, -1.5, -1, -1, -2, -3, -3.5, -4};
        final String dss = computeRun(work.resolve("Satterlund"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            // Names PER-AVER explicitly, as the four-argument record would by default.
            record("T1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", "PER-AVER", air);
            record("D1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", dew);
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
            met.getSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
            met.setDewPointType(DewPointMethodType.GAGE_DEW_POINT);
            met.getSubbasin("Sub-1").getDewPoint().setDewPointGageName("D1");
            met.setLongwaveType(LongwaveMethod.SATTERLUND);
        });
        final double[] stored = stored(dss, "RADIATION-LONG").values;
        assertEquals(air.length, stored.length);
        for (int i = 0; i < air.length; i++) {
            // 1.08 [1 - exp(-ea^(T/2016))] sigma T^4, ea (mb) the saturation vapor pressure at the dew point
            final double kelvin = air[i] + 273.15;
            final double ea = 6.112 * Math.exp(17.67 * dew[i] / (dew[i] + 243.5));
            final double expected = 1.08 * (1 - Math.exp(-Math.pow(ea, kelvin / 2016))) * 5.670374e-8 * Math.pow(kelvin, 4);
            // Hour 1, for example (air -2 C, dew point -5 C), gives ea of about 4.22 mb and about
            // 233 W/m2; the tolerance is 0.5 W/m2.
            assertEquals(expected, stored[i], 0.5, "hour " + (i + 1));
        }
        engine.closeProject();
    }

    @Test
    void aRunWhoseDewPointGageIsMissingIsRefusedWithTheMethodsMessage() {
        final List<String> log = new CopyOnWriteArrayList<>();
        // The observer is built for the display list and holds its messages in a copy-on-write
        // list; releasing it in finally stops it from collecting beyond this test.
        final ErrorObserver messages = new ErrorObserver(ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        try {
            // Nothing is named Missing, yet the run is still built and saved; only computing it is
            // refused.
            assertFalse(makeRun(work.resolve("NoDew"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
                ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
                met.setDewPointType(DewPointMethodType.GAGE_DEW_POINT);
                met.getSubbasin("Sub-1").getDewPoint().setDewPointGageName("Missing");
            }, new HecTime("01Jan2020", "12:00")).computeRunUnspecified("Run 1", true));
            // The message must carry ERROR 24551 and name the gage that could not be found.
            assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 24551") && m.contains("Missing")), log::toString);
            engine.closeProject();
        } finally {
            messages.releaseReferences();
        }
    }

    /**
     * Hourly air temperatures (DEG C) of two days: 8 to 24 on the first, 10 to 19 on the second,
     * changing each daylight hour.
     */
    private static final double[] TWO_DAYS = twoDays(new double[] {12, 10, 8, 9, 12, 14, 15, 16, 17, 18, 19, 20, 21, 22, 21, 20, 19, 18, 17, 16, 20, 24, 20, 14});

    /** Hourly dew points (DEG C) of the same two days. */
    private static final double[] DEW_TWO_DAYS = twoDays(new double[] {2, 2, 1, 1, 1, 2, 3, 4, 5, 6, 7, 7, 8, 8, 8, 7, 6, 5, 4, 4, 3, 3, 2, 2});

    /** The day's values, then the same day's shape over 10 to 19 (its range 9 for the first day's 16). */
    private static double[] twoDays(double[] day) {
        // copyOf keeps day 1 in the first 24 slots and pads to 48 with zeros, which the loop then
        // overwrites.
        final double[] both = Arrays.copyOf(day, 48);
        for (int i = 0; i < 24; i++) {
            both[24 + i] = 10 + (day[i] - 8) * 9.0 / 16.0;
        }
        return both;
    }

    /** Two days of the given temperature gage as the subbasin's air temperature, under a dry gage G0. */
    private static void twoDayTemperature(MetModel met, String gage) {
        // G0 holds 48 zero depths so two-day runs have a dry precipitation gage for every hour.
        gage(Path.of(DataStore.getProject().projectDirectory()), "G0", new double[48]);
        ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G0");
        record(gage, "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", TWO_DAYS);
        met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
        met.getSubbasin("Sub-1").getAirTemperature().setParameterString(gage);
    }

    /** Saturation vapor pressure (kPa) over water. */
    private static double saturation(double celsius) {
        // FAO 56's form, in kPa; the tests multiply by 10 for mb. At 20 C, for example: 0.6108
        // exp(1.3424) = about 2.338 kPa.
        return 0.6108 * Math.exp(17.27 * celsius / (celsius + 237.3));
    }

    @Test
    void hargreavesShortwaveGrowsWithTheRootOfTheDailyRangeAndPriestleyTaylorTurnsItIntoEt() {
        // Two days (48 steps), so each hour of day 1 can be compared with the same hour of day 2.
        final String dss = computeRun(work.resolve("Hargreaves"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            twoDayTemperature(met, "T1");
            final HargreavesMethod shortwave = (HargreavesMethod) met.setShortwaveType(ShortwaveType.HARGREAVES);
            assertEquals(0, shortwave.setCoefficientFromString("0.17"));
            shortwave.getTimeZoneMeridian().setDegrees(-90.0);
            met.setEvapMethod(EtType.PRIESTLEY_TAYLOR);
            // The dryness text 1.26 is Priestley-Taylor's alpha, used as the 1.26 of the expected
            // ET below.
            assertEquals(0, ((MetDrynessRecord) met.getSubbasin("Sub-1").getEvapotranspiration()).setDrynessText("1.26"));
        }, new HecTime("03Jan2020", "00:00"));
        final double[] solar = stored(dss, "RADIATION-SHORT").values;
        final double[] et = storedMm(dss, "ET-REFERENCE");
        int daylight = 0;
        for (int hour = 0; hour < 24; hour++) {
            // Only hours above 200 W/m2 are compared, which keeps dawn and dusk hours from making
            // the ratio noisy.
            if (solar[hour] > 200) {
                // the same hour of the next day: sqrt(9 / 16) of the radiation
                assertEquals(0.75, solar[24 + hour] / solar[hour], 0.01, "hour " + (hour + 1));
                daylight++;
            }
        }
        // At least four bright hours must have been compared, so the check cannot pass on an empty
        // day.
        assertTrue(daylight >= 4, Arrays.toString(solar));
        assertEquals(0.0, solar[0], 0.0);
        // the sun is highest at 12:43 on the 90 W clock: the hour to 13:00 has the most
        assertEquals(Arrays.stream(solar, 0, 24).max().getAsDouble(), solar[12], 0.0, Arrays.toString(solar));
        // Compares the first 47 of the 48 hours.
        for (int i = 0; i < 47; i++) {
            // alpha delta / (delta + gamma) of the energy the radiation brings in the hour, as water
            // depth, at the hour's air temperature
            final double t = TWO_DAYS[i];
            // Latent heat of vaporization in J/kg, e.g. 2,453,400 at 20 C; delta is the slope of
            // the saturation curve in kPa/C.
            final double latent = 2500800.0 - 2370.0 * t;
            final double delta = 4099.0 * saturation(t) / Math.pow(t + 237.3, 2);
            final double gamma = 101730.3 / (latent * 0.622);
            // W/m2 times 3600 s is the hour's energy in J/m2; dividing by latent heat and by a
            // density of 1000 kg/m3 gives metres, and x 1000 gives mm. The tolerance is 1% of the
            // expected value.
            final double expected = 1.26 * delta / (delta + gamma) * 1000.0 * solar[i] * 3600 / (latent * 1000.0);
            assertEquals(expected, et[i], 0.01 * expected + 1e-9, "hour " + (i + 1));
        }
        engine.closeProject();
    }

    @Test
    void priestleyTaylorTakesEachHoursEtFromThatHoursRadiationInTheMetCompute() throws Exception {
        // 20 C throughout under 0, 40, 80 .. W/m2: the run's met compute alone (the compute's
        // met-only mode, as RunLink sets a run's compute up) stores each hour's ET as alpha
        // delta / (delta + gamma) of that hour's radiation as water depth, the last hour included.
        final double[] air = new double[12];
        Arrays.fill(air, 20.0);
        final double[] radiation = new double[12];
        // 0, 40, 80 .. 440 W/m2 for hours 1 to 12.
        Arrays.setAll(radiation, i -> 40.0 * i);
        final RunManager runs = makeRun(work.resolve("PriestleyTaylor"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            record("T1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", air);
            met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
            met.getSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
            record("S1", "RADIATION-SHORT", GageType.RADIATION, "WATT/M2", radiation);
            met.setShortwaveType(ShortwaveType.GAGE_SHORTWAVE);
            ((GageShortwaveRadiation) met.getSubbasin("Sub-1").getShortwaveRadiation()).setGageName("S1");
            met.setEvapMethod(EtType.PRIESTLEY_TAYLOR);
            assertEquals(0, ((MetDrynessRecord) met.getSubbasin("Sub-1").getEvapotranspiration()).setDrynessText("1.26"));
        }, new HecTime("01Jan2020", "12:00"));
        final Project project = DataStore.getProject();
        final RunProject run = runs.getRun("Run 1");
        // Each proxy is acquired once here and released once in finally, after the models have
        // been detached.
        final BasinModel2 basin = new BasinModel2(project.getBasinProxy("Basin").acquireModel());
        final MetModel met = new MetModel(project.getMetProxy("Met").acquire());
        final ProjectModels models = ProjectModels.create(basin, met);
        try {
            final ProjectComputeRun compute = new ProjectComputeRun(project, run, true);
            compute.setSpecification(run);
            compute.setBasin(basin);
            compute.setMeteorology(met);
            compute.setBasinElements(basin.getElementList());
            // The compute is forced and must report success before the stored ET is read.
            compute.setForced(true);
            assertTrue(compute.computeSafely());
        } finally {
            models.detach();
            project.getMetProxy("Met").release();
            project.getBasinProxy("Basin").release();
        }
        final double[] et = storedMm(run.getDssFileName(), "ET-REFERENCE");
        final double latent = 2500800.0 - 2370.0 * 20;
        final double delta = 4099.0 * saturation(20) / Math.pow(20 + 237.3, 2);
        // At 20 C: delta is about 0.1448 and gamma about 0.0667, so alpha delta / (delta + gamma)
        // is about 0.863.
        final double gamma = 101730.3 / (latent * 0.622);
        assertEquals(12, et.length, Arrays.toString(et));
        for (int i = 0; i < 12; i++) {
            // With a density of 998 kg/m3: hour 2's 40 W/m2 gives 0.863 x 144,000,000 / (2,453,400
            // x 998), about 0.0507 mm. Hour 1's zero radiation must give zero within 1e-9.
            final double expected = 1.26 * delta / (delta + gamma) * 1000.0 * radiation[i] * 3600 / (latent * 998.0);
            assertEquals(expected, et[i], 1e-3 * expected + 1e-9, "hour " + (i + 1) + ": " + Arrays.toString(et));
        }
        engine.closeProject();
    }

    @Test
    void reducedSolarConstantFillsTheRunsStepsEachAtItsEndHour() {
        final String dss = computeRun(work.resolve("Reduced"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            twoDayTemperature(met, "T1");
            // One day (24 steps). The air temperature is set up but the shortwave method takes no
            // parameters here.
            met.setShortwaveType(ShortwaveType.REDUCED_SOLAR_CONSTANT);
        }, new HecTime("02Jan2020", "00:00"));
        final double[] solar = stored(dss, "RADIATION-SHORT").values;
        assertEquals(24, solar.length);
        // The step ending at 01:00 is in the night at 40 N in January, so it gets no sunshine.
        assertEquals(0.0, solar[0], 0.0);
        // the sun at the hour that ends the step: the one ending at noon has the most
        assertEquals(Arrays.stream(solar).max().getAsDouble(), solar[11], 0.0, Arrays.toString(solar));
        engine.closeProject();
    }

    @Test
    void bristowCampbellShortwaveFollowsTheDailyRangeAndStefanBoltzmannTheAirAndDewPoint() {
        final String dss = computeRun(work.resolve("Bristow"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            twoDayTemperature(met, "T1");
            record("D1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", DEW_TWO_DAYS);
            met.setDewPointType(DewPointMethodType.GAGE_DEW_POINT);
            met.getSubbasin("Sub-1").getDewPoint().setDewPointGageName("D1");
            met.setShortwaveType(ShortwaveType.BRISTOW_CAMPBELL);
            final BristowCampbellShortwave shortwave = (BristowCampbellShortwave) met.getSubbasin("Sub-1").getShortwaveRadiation();
            assertEquals(0, shortwave.setTransmittance("0.7"));
            assertEquals(0, shortwave.setTemperatureExponent("1.5"));
            // A temperature range of 12 (its second argument 1) sets the B of the comment below,
            // together with transmittance 0.7 and exponent 1.5.
            assertEquals(0, shortwave.setTemperatureRange(new HecDouble(12.0), 1));
            met.setLongwaveType(LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE);
        }, new HecTime("03Jan2020", "00:00"));
        final double[] solar = stored(dss, "RADIATION-SHORT").values;
        // 1 - exp(-B dT^1.5), B = 0.036 exp(-0.154 x 12); the first day's range reaches the next
        // day's mean: (24 + mean) / 2 - 8, the second day's is 19 - 10
        final double b = 0.036 * Math.exp(-0.154 * 12);
        final double nextMean = Arrays.stream(TWO_DAYS, 24, 48).average().getAsDouble();
        final double first = 1 - Math.exp(-b * Math.pow((24 + nextMean) / 2 - 8, 1.5));
        final double second = 1 - Math.exp(-b * Math.pow(19 - 10, 1.5));
        final double peak = Arrays.stream(solar, 0, 24).max().getAsDouble();
        int daylight = 0;
        for (int hour = 0; hour < 24; hour++) {
            assertTrue(Double.isFinite(solar[hour]) && solar[hour] >= 0, Arrays.toString(solar));
            // Only hours above half the day's peak are compared, so low-sun hours do not make the
            // ratio noisy.
            if (solar[hour] > peak / 2) {
                assertEquals(second / first, solar[24 + hour] / solar[hour], 0.01, "hour " + (hour + 1));
                daylight++;
            }
        }
        assertTrue(daylight >= 4, Arrays.toString(solar));
        // the sun at each step's end, on the clock of the longitude's hour (105 W): highest at
        // 11:43, the step to 12:00 has the most
        assertEquals(peak, solar[11], 0.0, Arrays.toString(solar));
        final double[] longwave = stored(dss, "RADIATION-LONG").values;
        for (int i = 0; i < 48; i++) {
            // Bras: emissivity 0.74 + 0.0049 e (mb), e the saturation vapor pressure at the dew point
            final double expected = (0.74 + 0.0049 * 10 * saturation(DEW_TWO_DAYS[i]))
                    * 5.6703728287e-8 * Math.pow(TWO_DAYS[i] + 273.15, 4);
            assertEquals(expected, longwave[i], 0.1, "hour " + (i + 1));
        }
        engine.closeProject();
    }

    @Test
    void annualEvapotranspirationGivesEachStepItsShareOfTheDailyRate() {
        final String dss = computeRun(work.resolve("Annual"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            met.setEvapMethod(EtType.ANNUAL_EVAP);
            // 4.8 mm a day, so each of the 12 hours should hold 4.8 / 24 = 0.2 mm.
            assertEquals(0, ((PercentPatternEt) met.getSubbasin("Sub-1").getEvapotranspiration()).applyRate("4.8"));
        });
        for (double hourly : storedMm(dss, "ET-REFERENCE")) {
            assertEquals(4.8 / 24, hourly, 1e-6);
        }
        engine.closeProject();
    }

    /** A U.S.-customary met model's annual rate of 0.24 in/day: each hour 0.01 in. */
    @Test
    void annualEvapotranspirationOfAnEnglishMetModelIsInInches() {
        final String dss = computeRun(work.resolve("AnnualEnglish"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            // Overrides the metric unit system makeRun set before calling setUp, so the rate below
            // is read in inches.
            met.setUnitSystem(1);
            met.setEvapMethod(EtType.ANNUAL_EVAP);
            assertEquals(0, ((PercentPatternEt) met.getSubbasin("Sub-1").getEvapotranspiration()).applyRate("0.24"));
        });
        for (double hourly : storedMm(dss, "ET-REFERENCE")) {
            // 0.24 in / 24 = 0.01 in an hour, 0.254 mm once storedMm has converted it.
            assertEquals(0.01 * 25.4, hourly, 1e-6);
        }
        engine.closeProject();
    }

    /** A U.S.-customary met model's monthly evaporation of 2.44 in for January at 0.5: each hour 1.22 in over 31 days. */
    @Test
    void monthlyEvaporationOfAnEnglishMetModelIsInInches() {
        final String dss = computeRun(work.resolve("MonthlyEnglish"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            met.setUnitSystem(1);
            met.setEvapMethod(EtType.MONTHLY_EVAP);
            final String[] pan = new String[12];
            final String[] coefficients = new String[12];
            Arrays.fill(pan, "2.44");
            // Every month gets the same pan depth and coefficient, so only January's 2.44 x 0.5 =
            // 1.22 in matters to this run.
            Arrays.fill(coefficients, "0.5");
            final hms.model.met.evap.MonthlyEvapState monthly = (hms.model.met.evap.MonthlyEvapState) met.getSubbasin("Sub-1").getEvapotranspiration();
            assertEquals(0, monthly.setPanEvap(pan, 12));
            assertEquals(0, monthly.setCoefficients(coefficients, 12));
        });
        for (double hourly : storedMm(dss, "ET-REFERENCE")) {
            // 1.22 in over 31 x 24 = 744 hours is about 0.0417 mm an hour.
            assertEquals(1.22 * 25.4 / (31 * 24), hourly, 1e-6);
        }
        engine.closeProject();
    }

    /** A monthly evaporation with January left blank: the January run stops with the blank month's errors. */
    @Test
    void monthlyEvaporationWithABlankMonthStopsTheRun() {
        final RunManager runs = makeRun(work.resolve("MonthlyBlank"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            met.setEvapMethod(EtType.MONTHLY_EVAP);
            final String[] pan = new String[12];
            final String[] coefficients = new String[12];
            Arrays.fill(pan, "60");
            Arrays.fill(coefficients, "0.7");
            // Only January is blank, and the 12-hour run lies in January; the setters' return
            // codes are not checked here.
            pan[0] = "";
            coefficients[0] = "";
            final hms.model.met.evap.MonthlyEvapState monthly = (hms.model.met.evap.MonthlyEvapState) met.getSubbasin("Sub-1").getEvapotranspiration();
            monthly.setPanEvap(pan, 12);
            monthly.setCoefficients(coefficients, 12);
        }, new HecTime("01Jan2020", "12:00"));
        final List<String> log = stoppedRunsMessages(runs);
        // Two separate messages are expected, one starting ERROR 20450 and one starting ERROR
        // 20451.
        assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 20450")), log::toString);
        assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 20451")), log::toString);
        engine.closeProject();
    }

    @Test
    void penmanMonteithEvapotranspirationTakesTheStepsRadiationHumidityAndWind() {
        final double[] solar = {0, 0, 0, 0, 50, 150, 300, 420, 500, 450, 300, 100};
        final String dss = computeRun(work.resolve("Penman"), PrecipMethodType.SPECIFIED_AVERAGE, met -> penmanMonteith(met, solar, "G1"));
        // with no pressure method, sea-level gamma
        assertFao56(dss, solar, 101.325);
        engine.closeProject();
    }

    /** Each hour's stored reference ET is FAO 56's of the test above's gages, at the given air pressure (kPa). */
    private static void assertFao56(String dss, double[] solar, double kpa) {
        // Expects the run set up by penmanMonteith: air at 16 C, dew points from DEW_TWO_DAYS'
        // first 12 values, 2 m/s wind.
        final double[] longwave = stored(dss, "RADIATION-LONG").values;
        final double[] et = storedMm(dss, "ET-REFERENCE");
        // At 16 C: saturation is about 1.818 kPa and delta about 0.116 kPa/C; gamma at 101.325 kPa
        // is about 0.0674.
        final double delta = 4098.0 * saturation(16) / Math.pow(16 + 237.3, 2);
        final double gamma = 0.000665 * kpa;
        for (int i = 0; i < 12; i++) {
            // FAO 56 hourly: net radiation (MJ/m2) of albedo 0.23 and the surface's own emission,
            // the ground taking a tenth of it by day and half by night; 2 m/s wind
            final double rn = (0.77 * solar[i] + longwave[i] - 0.985 * 5.6703728287e-8 * Math.pow(16 + 273.15, 4)) * 0.0036;
            // Negative results are clipped to 0. An expected 0 also makes the 0.1% tolerance 0, so
            // such hours must store exactly 0.
            final double expected = Math.max(0, (0.408 * delta * rn * (solar[i] > 0 ? 0.9 : 0.5)
                    + gamma * 37 / (16 + 273.15) * 2 * (saturation(16) - saturation(DEW_TWO_DAYS[i])))
                    / (delta + gamma * (1 + 0.34 * 2)));
            assertEquals(expected, et[i], 0.001 * expected, "hour " + (i + 1) + ": " + Arrays.toString(et));
        }
    }

    /** A pressure gage of 95 kPa: Penman-Monteith's psychrometric constant is 0.000665 x 95. */
    @Test
    void penmanMonteithTakesTheAirPressureOfThePressureGage() {
        final double[] solar = {0, 0, 0, 0, 50, 150, 300, 420, 500, 450, 300, 100};
        final double[] kpa = new double[12];
        Arrays.fill(kpa, 95.0);
        final String dss = computeRun(work.resolve("PenmanPressure"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            penmanMonteith(met, solar, "G1");
            // instantaneous readings (the gage type's data type) from the run's start
            final TimeSeriesContainer pressure = new TimeSeriesContainer();
            pressure.fullName = "//P1/PRESSURE/01JAN2020/1HOUR/GAGE/";
            // 13 readings, 00:00 to 12:00, give each of the 12 steps a value at both of its ends.
            pressure.values = new double[13];
            Arrays.fill(pressure.values, 95.0);
            pressure.numberValues = 13;
            pressure.interval = 60;
            pressure.units = "KPA";
            pressure.type = "INST-VAL";
            pressure.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
            final String gages = Path.of(DataStore.getProject().projectDirectory()).resolve("gages.dss").toString();
            assertEquals(0, new HecTimeSeries(gages).write(pressure));
            final DataEntry gage = DataStore.getGageData().createGage("P1", "", GageType.AIR_PRESSURE);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(gages);
            gage.setRelativePath(pressure.fullName);
            met.setPressureMethod(PressureMethod.GAGE_PRESSURE);
            ((GagePressureMethod) met.getSubbasin("Sub-1").getPressureComponent()).setGageName("P1");
        });
        // The stored pressure must be 95 kPa in every hour before the ET itself is checked at 95
        // kPa.
        assertArrayEquals(kpa, stored(dss, "AIR PRESSURE/").values, 1e-6);
        assertFao56(dss, solar, 95.0);
        engine.closeProject();
    }

    /** Penman-Monteith whose pressure gage is left as none: the run stops with the blank gage's message. */
    @Test
    void penmanMonteithWithoutAPressureGageStopsTheRun() {
        final double[] solar = {0, 0, 0, 0, 50, 150, 300, 420, 500, 450, 300, 100};
        final RunManager runs = makeRun(work.resolve("PenmanNoPressure"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            penmanMonteith(met, solar, "G1");
            // Gage pressure is chosen but no gage is named for Sub-1, so the run has no pressure
            // record to read.
            met.setPressureMethod(PressureMethod.GAGE_PRESSURE);
        }, new HecTime("01Jan2020", "12:00"));
        final List<String> log = stoppedRunsMessages(runs);
        assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 24850")), log::toString);
        engine.closeProject();
    }

    /** Gridded air temperature with no grid chosen: the run stops with the blank grid's message. */
    @Test
    void gridTemperatureWithoutAGridStopsTheRun() {
        // The grid temperature method is chosen but no grid is named, which the run's checks turn
        // down.
        final RunManager runs = makeRun(work.resolve("GridTempNoGrid"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            met.setTemperatureMethod(AirTemperatureType.GRID_TEMPERATURE);
        }, new HecTime("01Jan2020", "12:00"));
        final List<String> log = stoppedRunsMessages(runs);
        assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 24350")), log::toString);
        engine.closeProject();
    }

    /** The messages of "Run 1", computed and stopped by its checks. */
    private static List<String> stoppedRunsMessages(RunManager runs) {
        // The observer is built before the compute, so messages from the checks are collected; it
        // is released in finally even when the assertion fails.
        final List<String> log = new CopyOnWriteArrayList<>();
        final ErrorObserver messages = new ErrorObserver(ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        try {
            // The run must be refused; the collected messages are returned for the caller to
            // match.
            assertFalse(runs.computeRunUnspecified("Run 1", true));
        } finally {
            messages.releaseReferences();
        }
        return log;
    }

    /**
     * Penman-Monteith on the gages of the test above (16 C, 2 m/s at 2 m, the two days' dew points, the given
     * shortwave, Stefan-Boltzmann longwave), under the rain of the given gage.
     */
    private static void penmanMonteith(MetModel met, double[] solar, String rain) {
        // 12 values each, one for each hour of the default run, while the dew point record gets
        // all 48 values of DEW_TWO_DAYS.
        final double[] air = new double[12];
        Arrays.fill(air, 16.0);
        final double[] wind = new double[12];
        Arrays.fill(wind, 2.0);
        ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName(rain);
        record("T1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", air);
        met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
        met.getSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
        record("D1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", DEW_TWO_DAYS);
        met.setDewPointType(DewPointMethodType.GAGE_DEW_POINT);
        met.getSubbasin("Sub-1").getDewPoint().setDewPointGageName("D1");
        // Wind records take the type WINDSPEED in M/S; the gage's series is then looked up by name
        // and type to set its height.
        record("W1", "WINDSPEED", GageType.WINDSPEED, "M/S", wind);
        // measured at 2 m
        DataStore.getGageData().getSeries("W1", GageType.WINDSPEED).setUnits("2");
        met.setWindMethod(WindSpeedMethod.GAGE_WIND);
        ((GageWindSpeedController) met.getSubbasin("Sub-1").getWindSpeed()).setGageName("W1");
        record("S1", "RADIATION-SHORT", GageType.RADIATION, "WATT/M2", solar);
        met.setShortwaveType(ShortwaveType.GAGE_SHORTWAVE);
        ((GageShortwaveRadiation) met.getSubbasin("Sub-1").getShortwaveRadiation()).setGageName("S1");
        met.setLongwaveType(LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE);
        // Penman-Monteith draws on every method set above: temperature, dew point, wind, shortwave
        // and longwave.
        met.setEvapMethod(EtType.PENMAN_MONTEITH);
    }

    /**
     * A simple canopy of 2 mm (empty at the start, crop coefficient 0.8) on the lumped Sub-1 under Penman-Monteith, G1's
     * rain in hours 2 to 4: the subbasin's potential ET of each hour is 0.8 of the hour's reference ET, over the hour's
     * substeps, whether the canopy is dry (hour 1) or holds the rain and takes its ET from it (the later hours).
     */
    @Test
    void simpleCanopyUnderPenmanMonteithStoresTheHoursPotentialEt() {
        final double[] solar = {0, 0, 0, 0, 50, 150, 300, 420, 500, 450, 300, 100};
        final RunManager runs = makeRun(work.resolve("PenmanCanopy"), PrecipMethodType.SPECIFIED_AVERAGE, sub -> {
            final SimpleCanopy canopy = (SimpleCanopy) sub.setCanopyMethod(CanopyMethod.SIMPLE);
            // Starts empty, holds up to 2 mm, and scales the reference ET by 0.8.
            canopy.setInitialStoragePercent("0");
            canopy.setStorageCapacity("2");
            canopy.setCropCoefficient("0.8");
        }, met -> penmanMonteith(met, solar, "G1"), new HecTime("01Jan2020", "12:00"));
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        final String dss = runs.getRun("Run 1").getDssFileName();
        final double[] reference = storedMm(dss, "ET-REFERENCE");
        // the canopy still holds rain and takes ET from it in hour 12
        assertTrue(storedMm(dss, "ET-CANOPY")[11] > 0);
        // Every hour, dry or wet, must store a potential ET of 0.8 times the reference ET.
        assertArrayEquals(Arrays.stream(reference).map(et -> 0.8 * et).toArray(), storedMm(dss, "ET-POTENTIAL"), 1e-6);
        engine.closeProject();
    }

    /**
     * A simple canopy's crop coefficient of 0.8, read back from the basin file, is saved again as 0.8 after another
     * edit of the subbasin: the project opened again computes ET-POTENTIAL 0.8 of ET-REFERENCE.
     */
    @Test
    void simpleCanopyKeepsItsCropCoefficientWhenTheBasinIsSavedAgain() {
        final Path dir = work.resolve("CropKept");
        // Builds and saves the project without computing; it is then closed, reopened, edited,
        // saved and reopened again before the run is computed.
        makeRun(dir, PrecipMethodType.SPECIFIED_AVERAGE, sub -> {
            final SimpleCanopy canopy = (SimpleCanopy) sub.setCanopyMethod(CanopyMethod.SIMPLE);
            canopy.setInitialStoragePercent("0");
            canopy.setStorageCapacity("2");
            canopy.setCropCoefficient("0.8");
        }, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            // Annual ET is used only so that the run stores a nonzero reference ET to compare
            // against.
            met.setEvapMethod(EtType.ANNUAL_EVAP);
            assertEquals(0, ((PercentPatternEt) met.getSubbasin("Sub-1").getEvapotranspiration()).applyRate("4.8"));
        }, new HecTime("01Jan2020", "12:00"));
        engine.closeProject();
        final Project project = engine.openProject(dir.resolve("CropKept.hms").toFile(), new java.util.HashMap<>());
        final BasinModel3 proxy = project.getBasinProxy("Basin");
        ((Subbasin) proxy.acquireModel().getElement("Sub-1")).setArea("36.5");
        proxy.release();
        assertEquals(0, project.saveAll());
        engine.closeProject();
        // The project is opened a second time so that the compute reads the basin as saved after
        // the edit, not the copy still held in memory.
        final RunManager runs = engine.openProject(dir.resolve("CropKept.hms").toFile(), new java.util.HashMap<>()).getRunManager();
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        final String dss = runs.getRun("Run 1").getDssFileName();
        assertArrayEquals(Arrays.stream(storedMm(dss, "ET-REFERENCE")).map(et -> 0.8 * et).toArray(), storedMm(dss, "ET-POTENTIAL"), 1e-6);
        engine.closeProject();
    }

    /**
     * A simple canopy of 2 mm, empty, with simple plant uptake, over a deficit and constant loss (10 mm of 40),
     * Penman-Monteith, no rain: the canopy holds no water, so the soil takes the ET it passes on and the moisture deficit
     * grows each hour by the hour's potential ET (the reference ET, crop coefficient 1).
     */
    @Test
    void deficitAndConstantUnderASimpleCanopyTakesTheEtTheCanopyPassesOn() {
        final double[] solar = {0, 0, 0, 0, 50, 150, 300, 420, 500, 450, 300, 100};
        final RunManager runs = makeRun(work.resolve("PenmanDeficit"), PrecipMethodType.SPECIFIED_AVERAGE, sub -> {
            final SimpleCanopy canopy = (SimpleCanopy) sub.setCanopyMethod(CanopyMethod.SIMPLE);
            canopy.setInitialStoragePercent("0");
            canopy.setStorageCapacity("2");
            canopy.setUptakeMethod(UptakeMethod.SIMPLE);
            final DeficitConstantMethod loss = (DeficitConstantMethod) sub.setLossMethod(LossMethod.DEFICIT_CONSTANT);
            // Deficit starts at 10 mm of a 40 mm maximum; with no rain the deficit should only
            // grow by ET.
            loss.setInitialDeficit("10");
            loss.setMaximumDeficit("40");
            loss.setPercolationRate("2");
        }, met -> {
            // A 12-hour dry G0 replaces G1 as the rain gage for this test.
            gage(Path.of(DataStore.getProject().projectDirectory()), "G0", new double[12]);
            penmanMonteith(met, solar, "G0");
        }, new HecTime("01Jan2020", "12:00"));
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        final String dss = runs.getRun("Run 1").getDssFileName();
        final double[] potential = storedMm(dss, "ET-REFERENCE");
        final double[] deficit = storedMm(dss, "MOISTURE DEFICIT");
        // Starts at the initial 10 mm. The stored deficit is read at i + 1, taking index 0 as the
        // value at the run's start.
        double expected = 10;
        for (int i = 0; i < 12; i++) {
            // The crop coefficient stays at its default, so the potential ET equals the reference
            // ET and the reference record is added as stored.
            expected += potential[i];
            assertEquals(expected, deficit[i + 1], 1e-6, "hour " + (i + 1) + ": " + Arrays.toString(deficit));
        }
        engine.closeProject();
    }

    @Test
    void hargreavesEvapotranspirationFollowsTheStepsShortwaveAndTheDailyMeanTemperature() {
        final String dss = computeRun(work.resolve("HargreavesEt"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            twoDayTemperature(met, "T1");
            ((HargreavesMethod) met.setShortwaveType(ShortwaveType.HARGREAVES)).getTimeZoneMeridian().setDegrees(-90.0);
            met.setEvapMethod(EtType.HARGREAVES);
        }, new HecTime("02Jan2020", "00:00"));
        final double[] solar = stored(dss, "RADIATION-SHORT").values;
        final double[] et = storedMm(dss, "ET-REFERENCE");
        // Day 1's mean of 16.75 C applies to every hour of the day, not each hour's own
        // temperature.
        final double mean = Arrays.stream(TWO_DAYS, 0, 24).average().getAsDouble();
        for (int i = 0; i < 24; i++) {
            // 0.0135 (T + 17.8) Rs, Rs of the hour as water depth (MJ/m2 over 2.45 MJ/kg)
            assertEquals(0.0135 * (mean + 17.8) * solar[i] * 0.0036 / 2.45, et[i], 1e-3, "hour " + (i + 1));
        }
        engine.closeProject();
    }

    @Test
    void hamonEvapotranspirationFallsInTheDaylightHoursOnTheDailyMeanTemperature() {
        final String dss = computeRun(work.resolve("Hamon"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            twoDayTemperature(met, "T1");
            met.setEvapMethod(EtType.HAMON);
        }, new HecTime("02Jan2020", "00:00"));
        final double[] et = storedMm(dss, "ET-REFERENCE");
        assertEquals(24, et.length);
        // Hours 1 to 5 and 22 to 24 fall outside daylight and must hold exactly zero.
        for (int hour : new int[] {0, 1, 2, 3, 4, 21, 22, 23}) {
            assertEquals(0.0, et[hour], 0.0, "hour " + (hour + 1));
        }
        for (int hour = 9; hour < 15; hour++) {
            assertTrue(et[hour] > 0, "hour " + (hour + 1) + " " + Arrays.toString(et));
        }
        // the method's air temperature is the day's mean
        final double mean = Arrays.stream(TWO_DAYS, 0, 24).average().getAsDouble();
        // Every stored hour must hold the daily mean, 16.75 C.
        for (double t : stored(dss, "TEMPERATURE-AIR").values) {
            assertEquals(mean, t, 1e-6);
        }
        // the day's total: 0.1651 x daylight / 12 h x the saturation vapor pressure (mb) at the mean (deg C)
        final double declination = 0.409 * Math.sin(2 * Math.PI / 365 - 1.39);
        // For 1 January: the declination is about -0.401 rad, giving about 9.22 hours of daylight
        // at 40 N.
        final double daylight = 24 / Math.PI * Math.acos(-Math.tan(Math.toRadians(40)) * Math.tan(declination));
        // 0.1651 x 9.22 / 12 x 19.07 mb (saturation at 16.75 C) is about 2.42 mm for the day; the
        // tolerance is 0.02 mm.
        assertEquals(0.1651 * daylight / 12 * 10 * saturation(mean), Arrays.stream(et).sum(), 0.02, Arrays.toString(et));
        engine.closeProject();
    }

    @Test
    void fao56ShortwaveFollowsTheSunshineHours() {
        final double[] sunshine = new double[48];
        // Sunshine only in hours 9 to 17 of day 1; all of day 2 stays at zero.
        Arrays.fill(sunshine, 8, 17, 1.0);
        final String dss = computeRun(work.resolve("Fao56"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            twoDayTemperature(met, "T1");
            record("S1", "SUNSHINE", GageType.SUNSHINE_HOURS, "HR", sunshine);
            ((Fao56ShortwaveMethod) met.setShortwaveType(ShortwaveType.FAO_56_SORTWAVE)).getTimeZoneMeridian().setDegrees(-90.0);
            ((SunshineShortwaveMethod) met.getSubbasin("Sub-1").getShortwaveRadiation()).setSunshineGageName("S1");
        }, new HecTime("03Jan2020", "00:00"));
        final double[] solar = stored(dss, "RADIATION-SHORT").values;
        int daylight = 0;
        for (int hour = 0; hour < 24; hour++) {
            // Only hours above 100 W/m2 are compared, and day 2's value must fall between 0.2 and
            // 0.7 of day 1's.
            if (solar[hour] > 100) {
                // the second day had no sunshine: the clear-sky share 0.25 + 0.5 n / N falls to 0.25
                assertTrue(solar[24 + hour] < 0.7 * solar[hour], "hour " + (hour + 1) + " " + Arrays.toString(solar));
                assertTrue(solar[24 + hour] > 0.2 * solar[hour], "hour " + (hour + 1) + " " + Arrays.toString(solar));
                daylight++;
            }
        }
        assertTrue(daylight >= 4, Arrays.toString(solar));
        engine.closeProject();
    }

    @Test
    void precipitationIndexHumidityIsTheWetHumidityWhileItRains() {
        final String dss = computeRun(work.resolve("PrecipIndex"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            final PrecipIndexHumidityMethod humidity = (PrecipIndexHumidityMethod) met.setDewPointType(DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY);
            // Threshold 1, wet humidity 95 %, dry humidity 60 %.
            humidity.setPrecipRateThreshold("1");
            humidity.setWetHumidity("95");
            humidity.setDryHumidity("60");
            // the longwave method asks for the humidity
            record("T1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", Arrays.copyOf(TWO_DAYS, 12));
            met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
            met.getSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
            met.setLongwaveType(LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE);
        });
        final double[] stored = stored(dss, "RELATIVE HUMIDITY").values;
        for (int i = 0; i < MM.length; i++) {
            // a rate of 1 mm/day or more is wet
            assertEquals(MM[i] > 0 ? 95.0 : 60.0, stored[i], 1e-6, "hour " + (i + 1));
        }
        engine.closeProject();
    }

    @Test
    void specifiedEvapotranspirationGivesTheSubbasinTheGageRecord() {
        final double[] mm = {0, 0, 0, 0, 0, 0, 0.1, 0.2, 0.3, 0.4, 0.3, 0.2};
        final String dss = computeRun(work.resolve("SpecifiedEt"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            // An ET gage in mm, cumulative per period, so each value is the depth of the hour
            // ending at its time.
            record("E1", "ET-POTENTIAL", GageType.ET_GAGE, "MM", "PER-CUM", mm);
            met.setEvapMethod(EtType.SPECIFIED_ET);
            ((SpecifiedEt) met.getSubbasin("Sub-1").getEvapotranspiration()).setGageName("E1");
        });
        // The specified record reaches ET-REFERENCE unchanged.
        assertArrayEquals(mm, storedMm(dss, "ET-REFERENCE"), 1e-6);
        engine.closeProject();
    }

    @Test
    void gageHumidityGivesTheSubbasinItsStepMeansAndTheLongwaveItsVaporPressure() {
        // instantaneous readings from the run's start; each step takes the mean of its two ends
        final double[] percent = {50, 55, 60, 65, 70, 75, 80, 85, 90, 85, 80, 75, 70};
        // The first 12 hours of TWO_DAYS: 12, 10, 8 .. C.
        final double[] air = Arrays.copyOf(TWO_DAYS, 12);
        final String dss = computeRun(work.resolve("Humidity"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            record("T1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", "PER-AVER", air);
            met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
            met.getSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
            final TimeSeriesContainer humidity = new TimeSeriesContainer();
            humidity.fullName = "//H1/HUMIDITY/01JAN2020/1HOUR/GAGE/";
            humidity.values = percent;
            humidity.numberValues = percent.length;
            humidity.interval = 60;
            humidity.units = "%";
            humidity.type = "INST-VAL";
            humidity.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
            final String gages = Path.of(DataStore.getProject().projectDirectory()).resolve("gages.dss").toString();
            assertEquals(0, new HecTimeSeries(gages).write(humidity));
            final DataEntry gage = DataStore.getGageData().createGage("H1", "", GageType.HUMIDITY);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(gages);
            gage.setRelativePath(humidity.fullName);
            met.setDewPointType(DewPointMethodType.GAGE_HUMIDITY);
            met.getSubbasin("Sub-1").getDewPoint().setHumidityGageName("H1");
            met.setLongwaveType(LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE);
        });
        final double[] stored = stored(dss, "RELATIVE HUMIDITY").values;
        final double[] longwave = stored(dss, "RADIATION-LONG").values;
        for (int i = 0; i < 12; i++) {
            final double mean = (percent[i] + percent[i + 1]) / 2;
            // Hour 1, for example: (50 + 55) / 2 = 52.5 %.
            assertEquals(mean, stored[i], 1e-6, "hour " + (i + 1));
            // Bras: emissivity 0.74 + 0.0049 e (mb), e the humidity's share of the saturation vapor pressure
            final double expected = (0.74 + 0.0049 * mean / 100 * 10 * saturation(air[i]))
                    * 5.6703728287e-8 * Math.pow(air[i] + 273.15, 4);
            assertEquals(expected, longwave[i], 0.1, "hour " + (i + 1));
        }
        engine.closeProject();
    }

    /**
     * Gages A1 and A2 of the type at 40 N, half a degree west and east of Sub-1, A2 three above A1,
     * interpolated by inverse distance squared: Sub-1 takes A1 + 1.5.
     */
    private static void twoGagesAtEqualDistance(InterpolationSettings settings, String cPart, GageType type, String units,
            String dataType, double[] a1) {
        // A2 holds A1's values plus 3, so the mean of the two is A1 + 1.5.
        record("A1", cPart, type, units, dataType, a1);
        record("A2", cPart, type, units, dataType, Arrays.stream(a1).map(v -> v + 3).toArray());
        for (String name : new String[] {"A1", "A2"}) {
            // Each gage's window start is set to 40 degrees and its window end to -100.5 (A1) or
            // -99.5 (A2), half a degree either side of Sub-1's -100.
            final DataEntry gage = DataStore.getGageData().getSeries(name, type);
            gage.getWindowStart().setDegrees(40.0);
            gage.getWindowEnd().setDegrees(name.equals("A1") ? -100.5 : -99.5);
        }
        // Both gages join the interpolation with no adjustment, and the same two records are
        // handed to the settings.
        settings.setConfig(MetStationData.builder().gageType(type)
                .interpolationMethod(hms.interpolation.InterpolationMethod.INVERSE_DISTANCE_SQUARED)
                .adjustmentMethod(hms.interpolation.AdjustmentType.NONE).gages(Set.of(
                        new GageRecord("A1", 500f, tech.units.indriya.unit.Units.METRE.multiply(1000.0)),
                        new GageRecord("A2", 500f, tech.units.indriya.unit.Units.METRE.multiply(1000.0)))).build());
    }

    @Test
    void interpolatedTemperatureGivesTheSubbasinTheMeanOfTwoGagesAtEqualDistance() {
        final double[] air = Arrays.copyOf(TWO_DAYS, 12);
        final String dss = computeRun(work.resolve("InterpTemp"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            twoGagesAtEqualDistance(((MetInterpolation) met.setTemperatureMethod(AirTemperatureType.INTERPOLATED_TEMPERATURE)).getSource(),
                    "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", "PER-AVER", air);
        });
        final TimeSeriesContainer stored = stored(dss, "TEMPERATURE-AIR");
        assertEquals("DEG C", stored.units.toUpperCase());
        // Hour 1, for example: 12 + 1.5 = 13.5 C; the tolerance is 1e-3.
        assertArrayEquals(Arrays.stream(air).map(t -> t + 1.5).toArray(), stored.values, 1e-3);
        engine.closeProject();
    }

    @Test
    void interpolatedHumidityGivesTheSubbasinTheMeanOfTwoGagesAtEqualDistance() {
        final double[] percent = {50, 55, 60, 65, 70, 75, 80, 85, 90, 85, 80, 75};
        final String dss = computeRun(work.resolve("InterpHumidity"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
            record("T1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", Arrays.copyOf(TWO_DAYS, 12));
            met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
            met.getSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
            twoGagesAtEqualDistance(((InterpolatedHumidityController) met.setDewPointType(DewPointMethodType.INTERPOLATED_HUMIDITY))
                    .getSource(), "HUMIDITY", GageType.HUMIDITY, "%", "INST-VAL", percent);
            met.setLongwaveType(LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE);
        });
        // Each hour is the gages' mean, e.g. 50 + 1.5 = 51.5 % for hour 1; the stored humidity is
        // compared directly, with no averaging of step ends.
        assertArrayEquals(Arrays.stream(percent).map(v -> v + 1.5).toArray(), stored(dss, "RELATIVE HUMIDITY").values, 1e-3);
        engine.closeProject();
    }
}
