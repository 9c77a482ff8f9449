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
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hec.heclib.util.HecDouble;
import hms.model.met.gage.DewPointMethodType;
import hms.model.data.gage.GageType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.met.radiation.longwave.LongwaveGage;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.GageShortwaveRadiation;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.gridded.StandardProjectStorm;
import hms.model.met.gridded.TransposedPrecipMethod;
import hms.model.project.Control;
import hms.model.project.RunManager;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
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
        final String dss = dir.resolve("gages.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = "//" + name + "/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        rain.values = mm;
        rain.numberValues = mm.length;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage(name, "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(rain.fullName);
    }

    /** Project, basin (Sub-1 of 36 km2 to Reach-1), met "Met" set up by the caller, control "Day"; the run computed. */
    private static String computeRun(Path dir, PrecipMethodType precip, Consumer<MetModel> setUp) {
        return computeRun(dir, precip, setUp, new HecTime("01Jan2020", "12:00"));
    }

    private static String computeRun(Path dir, PrecipMethodType precip, Consumer<MetModel> setUp, HecTime end) {
        final RunManager runs = makeRun(dir, precip, setUp, end);
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        return runs.getRun("Run 1").getDssFileName();
    }

    private static RunManager makeRun(Path dir, PrecipMethodType precip, Consumer<MetModel> setUp, HecTime end) {
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        gage(dir, "G1", MM);
        gage(dir, "G2", Arrays.stream(MM).map(v -> 2 * v).toArray());
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", hms.model.project.ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", hms.model.project.ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("36.0");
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
        met.setPrecipMethod(precip);
        met.addStation("Sub-1");
        setUp.accept(met);
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(end);
        day.setInterval(60);
        assertEquals(0, project.saveAll());
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Day"));
        return runs;
    }

    /** The subbasin's stored record of the C part, in mm whatever units the record names. */
    private static double[] storedMm(String dssFile, String cPart) {
        final String path = Arrays.stream(HecDss.open(dssFile).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//SUB-1/" + cPart + "/01JAN2020/"))
                .findFirst().orElseThrow(() -> new AssertionError("no " + cPart + " of Sub-1 in " + dssFile));
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = path;
        assertEquals(0, new HecTimeSeries(dssFile).read(series, false));
        final double scale = "IN".equalsIgnoreCase(series.units) ? 25.4 : 1.0;
        assertTrue(scale == 25.4 || "MM".equalsIgnoreCase(series.units), series.units);
        return Arrays.stream(series.values).map(v -> v * scale).toArray();
    }

    /** A gage of the given type with hourly values from 01:00, its record in gages.dss. */
    private static void record(String name, String cPart, GageType type, String units, double[] values) {
        final Path dir = Path.of(DataStore.getProject().projectDirectory());
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = "//" + name + "/" + cPart + "/01JAN2020/1HOUR/GAGE/";
        series.values = values;
        series.numberValues = values.length;
        series.interval = 60;
        series.units = units;
        series.type = "PER-AVER";
        series.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dir.resolve("gages.dss").toString()).write(series));
        final DataEntry gage = DataStore.getGageData().createGage(name, "", type);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dir.resolve("gages.dss").toString());
        gage.setRelativePath(series.fullName);
    }

    /** The subbasin's stored record whose C part starts with the given text. */
    private static TimeSeriesContainer stored(String dss, String cPart) {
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
        assertArrayEquals(celsius, dew.values, 1e-6);
        engine.closeProject();
    }

    @Test
    void standardProjectStormSpreadsTheIndexDepthOverFourDays() {
        final String dss = computeRun(work.resolve("Sps"), PrecipMethodType.STANDARD_PROJECT, met -> {
            final StandardProjectStorm storm = (StandardProjectStorm) met.getPrecipMethod();
            assertEquals(0, storm.setIndexPrecipitation(new HecDouble(254.0)));
            assertEquals(0, storm.setStormSize(new HecDouble(200 * 2.589988110336)));
            assertEquals(0, ((TransposedPrecipMethod) met.getSubbasin("Sub-1").getPrecipitation()).setTransposition("0.8"));
        }, new HecTime("05Jan2020", "00:00"));
        final double[] inc = storedMm(dss, "PRECIP-INC");
        assertEquals(96, inc.length);
        // each day takes its percent of the index depth (the third one by the 200 mi2 storm area), times 0.8
        final double[] percent = {3.5, 15.5, 182.15 - 14.3537 * Math.log(200 + 80), 6};
        for (int day = 0; day < 4; day++) {
            assertEquals(254.0 * 0.8 * percent[day] / 100, Arrays.stream(inc, 24 * day, 24 * day + 24).sum(), 1e-6, "day " + (day + 1));
        }
        // the day's peak six hours come third, the rest spread evenly
        assertEquals(inc[0], inc[5], 1e-9);
        assertTrue(Arrays.stream(inc, 60, 66).sum() > Arrays.stream(inc, 48, 54).sum());
        engine.closeProject();
    }

    @Test
    void gageShortwaveAndLongwaveGiveTheSubbasinTheGageRecords() {
        final double[] solar = {0, 0, 0, 0, 0, 0, 0, 50, 150, 300, 420, 500};
        final double[] longwave = {300, 302, 304, 306, 308, 310, 312, 314, 316, 318, 320, 322};
        final String dss = computeRun(work.resolve("Radiation"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
            record("S1", "RADIATION-SHORT", GageType.RADIATION, "WATT/M2", solar);
            record("L1", "RADIATION-LONG", GageType.RADIATION, "WATT/M2", longwave);
            ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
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
            record("T1", "TEMPERATURE", GageType.TEMPERATURE_GAGE, "DEG C", air);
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
            assertEquals(expected, stored[i], 0.5, "hour " + (i + 1));
        }
        engine.closeProject();
    }

    @Test
    void aRunWhoseDewPointGageIsMissingIsRefusedWithTheMethodsMessage() {
        final List<String> log = new CopyOnWriteArrayList<>();
        final ErrorObserver messages = new ErrorObserver(ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        try {
            assertFalse(makeRun(work.resolve("NoDew"), PrecipMethodType.SPECIFIED_AVERAGE, met -> {
                ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
                met.setDewPointType(DewPointMethodType.GAGE_DEW_POINT);
                met.getSubbasin("Sub-1").getDewPoint().setDewPointGageName("Missing");
            }, new HecTime("01Jan2020", "12:00")).computeRunUnspecified("Run 1", true));
            assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 24551") && m.contains("Missing")), log::toString);
            engine.closeProject();
        } finally {
            messages.releaseReferences();
        }
    }
}
