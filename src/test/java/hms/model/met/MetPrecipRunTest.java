package hms.model.met;

import static hms.gui.actions2.MainWindowDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.NodeType;
import hms.d.a.spatial.GridReader;
import hms.geo.BasinFileLocator;
import hms.geo.GeometryUtil;
import hms.grid.GridDefinition;
import hms.interpolation.AdjustmentType;
import hms.interpolation.GridPointsBuilder;
import hms.interpolation.InterpolationMethod;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.discretization.FileDiscretizationBuilder;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.met.MetModel;
import hms.model.met.gridded.GriddedPrecipComponent;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.gridded.InterpolatedPrecipController;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.interpolation.GageRecord;
import hms.model.met.interpolation.GriddedDssWriter;
import hms.model.met.interpolation.MetStationData;
import hms.model.project.Control;
import hms.model.project.RunManager;
import hms.model.project.RunProject;
import hms.task.CreateDataTask;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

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

import tech.units.indriya.unit.Units;

/**
 * Interpolated and gridded precipitation computed within a simulation run on a small project made by
 * the test (one subbasin with no loss or baseflow, draining to a reach; a 12-hour metric run): the
 * subbasin's precipitation is interpolated from the gages at its location, or averaged from the
 * grid over its cells.
 */
class MetPrecipRunTest {

    private static final double[] MM = {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0};

    private static ProjectManager engine;
    private static Path work;
    /** Applied by computeRun to the run before it computes. */
    private static Consumer<RunProject> runSetup = run -> { };
    /** Sub-1's summary of the last gridded or interpolated run computed. */
    private static hms.cache.SubbasinResults summary;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-precip");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** A precipitation gage at 40 N and the longitude given, hourly depths (mm) from 01:00 in gages.dss. */
    private static void gage(Path dir, String name, double longitude, double[] mm) {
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
        gage.getWindowStart().setDegrees(40.0);
        gage.getWindowEnd().setDegrees(longitude);
    }

    /** The run of basin (Sub-1 of 36 km2, to Reach-1; set up by the caller), met "Met" (set up by the caller), control "Day"; computed (null when the run stops). */
    private static String computeRun(Path dir, Consumer<Subbasin> subSetup, Consumer<MetModel> metSetup) {
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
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
        subSetup.accept(sub);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        metSetup.accept(met);
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        assertEquals(0, project.saveAll());
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Day"));
        runSetup.accept(runs.getRun("Run 1"));
        return runs.computeRunUnspecified("Run 1", true) ? runs.getRun("Run 1").getDssFileName() : null;
    }

    private static MetStationData spec(InterpolationMethod method, String... gages) {
        final Set<GageRecord> records = new HashSet<>();
        for (String name : gages) {
            records.add(new GageRecord(name, 500f, Units.METRE.multiply(1000.0)));
        }
        return MetStationData.builder().gageType(GageType.PRECIP_GAGE).interpolationMethod(method)
                .adjustmentMethod(AdjustmentType.NONE).gages(records).build();
    }

    /** The subbasin's stored record of the C part (a record in inches given in mm). */
    private static double[] stored(String dssFile, String cPart) {
        final String path = Arrays.stream(HecDss.open(dssFile).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//SUB-1/" + cPart + "/01JAN2020/"))
                .findFirst().orElseThrow(() -> new AssertionError("no " + cPart + " of Sub-1 in " + dssFile));
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = path;
        assertEquals(0, new HecTimeSeries(dssFile).read(series, false));
        final double scale = "IN".equalsIgnoreCase(series.units) ? 25.4 : 1.0;
        return Arrays.stream(series.values).map(v -> v * scale).toArray();
    }

    /** Sub-1 at 40 N, -100 + 1/3 E (G1 at d, G2 at 2d) interpolated by inverse distance squared; G2 holds twice G1. */
    private static double[] interpolatedRun(String name, double[] g2) {
        final Path dir = work.resolve(name);
        final String dss = computeRun(dir, sub -> {
            gage(dir, "G1", -100.0, MM);
            gage(dir, "G2", -99.0, g2);
            sub.getLatitude().setDegrees(40.0);
            sub.getLongitude().setDegrees(-100.0 + 1.0 / 3.0);
        }, met -> {
            met.setPrecipMethod(PrecipMethodType.INTERPOLATED);
            met.addStation("Sub-1");
            ((InterpolatedPrecipController) met.getPrecipMethod())
                    .addSpec(spec(InterpolationMethod.INVERSE_DISTANCE_SQUARED, "G1", "G2"));
        });
        assertNotNull(dss, "run not computed");
        final double[] mm = stored(dss, "PRECIP-INC");
        summary = (hms.cache.SubbasinResults) hms.model.data.ProjectDataRegistry.getRunManager()
                .getRunElement("Run 1", "Sub-1", false).getResults();
        engine.closeProject();
        return mm;
    }

    @Test
    void interpolatedPrecipitationWeighsTheGagesByTheSquareOfTheirDistance() {
        // weights 4/5 and 1/5 -> 1.2 x G1
        assertArrayEquals(Arrays.stream(MM).map(v -> 1.2 * v).toArray(),
                interpolatedRun("Idw", Arrays.stream(MM).map(v -> 2 * v).toArray()), 1e-3);
    }

    /**
     * Bilinear precipitation from 7 gages, G1 .. G4 at the corners of 39 .. 41 N, -101 .. -99 E holding MM and G5 .. G7
     * inside holding twice MM: of their 8 triangles, Sub-1 (40.4 N, -99.675 E) lies in the last, G7 G3 G6 (index 7, not
     * below the gage count), at a quarter of the way to G3 and to G6 from G7, and gets 1/4 MM + 3/4 2 MM (it got none).
     */
    @Test
    void bilinearPrecipitationReachesASubbasinInALaterTriangleOfTheGages() {
        final Path dir = work.resolve("Bilinear");
        final double[][] at = {{39, -101}, {39, -99}, {41, -99}, {41, -101}, {39.8, -100.3}, {39.8, -99.7}, {40.4, -100}};
        final String dss = computeRun(dir, sub -> {
            for (int g = 0; g < at.length; g++) {
                gage(dir, "G" + (g + 1), at[g][1], g < 4 ? MM : Arrays.stream(MM).map(v -> 2 * v).toArray());
                DataStore.getGageData().getSeries("G" + (g + 1), GageType.PRECIP_GAGE).getWindowStart().setDegrees(at[g][0]);
            }
            sub.getLatitude().setDegrees(40.4);
            sub.getLongitude().setDegrees(-99.675);
        }, met -> {
            met.setPrecipMethod(PrecipMethodType.INTERPOLATED);
            met.addStation("Sub-1");
            ((InterpolatedPrecipController) met.getPrecipMethod())
                    .addSpec(spec(InterpolationMethod.BILINEAR, "G1", "G2", "G3", "G4", "G5", "G6", "G7"));
        });
        try {
            assertNotNull(dss, "run not computed");
            assertArrayEquals(Arrays.stream(MM).map(v -> 1.75 * v).toArray(), stored(dss, "PRECIP-INC"), 1e-3);
        } finally {
            engine.closeProject();
        }
    }

    @Test
    void aPrecipitationRatioScalesTheSummaryFromTheFirstHour() {
        final double[] g2 = Arrays.stream(MM).map(v -> 2 * v).toArray();
        g2[0] = 10;
        runSetup = run -> {
            run.setOptions(hms.model.project.RatioType.PRECIP_RATIO);
            run.getParameters().setRatio(new hec.heclib.util.HecDouble(0.5));
        };
        try {
            interpolatedRun("IdwRatio", g2);
        } finally {
            runSetup = run -> { };
        }
        // half of 2 mm in hour 1 (10 / 5) and 1.2 x 35 mm after it
        assertEquals(22.0, summary.precipDepth.value(), 1e-3);
        assertEquals(22.0, summary.excessDepth.value(), 1e-3);
    }

    @Test
    void aGageMissingAnHourIsLeftOutOfThatHourOnly() {
        final double[] g2 = Arrays.stream(MM).map(v -> 2 * v).toArray();
        g2[2] = -Float.MAX_VALUE;
        final double[] expected = Arrays.stream(MM).map(v -> 1.2 * v).toArray();
        expected[2] = MM[2];
        assertArrayEquals(expected, interpolatedRun("IdwMissing", g2), 1e-3);
    }

    /**
     * A grid of the columns given by 2 rows of 2 km cells from cell (10, 20), written as the interpolation writes
     * its grids, for the hours 1 .. 12 but the one skipped: hour h holds h mm in (10, 20), 2h in (11, 20) and
     * 100 mm in the other cells. Sub-1 (ModClark, no delay, R = dt / 2) covers (10, 20) with 12 km2 and (11, 20)
     * with 24 km2: its rain in hour h is (12 h + 24 2h) / 36 = 5h/3 mm, and the outflow of an hour is its mean
     * inflow (1 mm in an hour on 36 km2 = 10 m3/s). The method's grid is read with the columns and rows written.
     * Returns Sub-1's stored record of the C part, or null when the run stops.
     */
    private static double[] griddedRun(String name, int columns, int skippedHour, boolean missingToDefault,
            String cPart) throws Exception {
        final Path dir = work.resolve(name);
        final String radar = dir.resolve("radar.dss").toString();
        final String pathname = "/SHG/BASIN/PRECIP/*/*/RADAR/";
        final Path cells = Files.createDirectories(dir).resolve("cells.mod");
        Files.writeString(cells, "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n\nSubbasin: Sub-1\n"
                + "     GridCell: 10 20 0.00 12.0\n     GridCell: 11 20 0.00 24.0\nEnd:\n");
        final String dss = computeRun(dir, sub -> {
            final GriddedDssWriter writer = new GriddedDssWriter(DssDataType.PER_CUM, radar, pathname);
            writer.open(new GridPointsBuilder().setGrid(GridDefinition.builder().setOriginX(20000).setOriginY(40000)
                    .setCellWidth(2000).setCellHeight(2000).setColumns(columns).setRows(2).setCrs(GeometryUtil.albersCrs())
                    .build()).build(), "MM", 12);
            for (int h = 1; h <= 12; h++) {
                if (h != skippedHour) {
                    final float[] mm = new float[2 * columns];
                    Arrays.fill(mm, 100);
                    mm[0] = h;
                    mm[1] = 2 * h;
                    writer.write(mm, h, 60, new HecTime("01Jan2020", String.format("%02d:00", h)));
                }
            }
            writer.close();
            try {
                EventBus.submit(new CreateDataTask(NodeType.PRECIP_GRIDSETS, "Radar", "")).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            final CropGrid grid = DataStore.getGridData().getGrid("Radar", DataType.fromPlugin(NodeType.PRECIP_GRIDSETS));
            grid.setWindowFromCode(radar);
            grid.setWindowFromLabel(pathname);
            if (lumpedCells != null) {
                lumpedCells.accept(sub);
                return;
            }
            ((ModClarkTransform) sub.setTransformMethod(TransformMethod.MOD_CLARK)).setTimeOfConcentration("1");
            ((ModClarkTransform) sub.getTransform()).setStorageCoefficient("0.5");
            sub.setDiscretization(new FileDiscretizationBuilder().path(cells.toString()).build());
        }, met -> {
            met.setPrecipMethod(PrecipMethodType.GRIDDED_PRECIP);
            met.setMissingDataToDefault(missingToDefault);
            met.addStation("Sub-1");
            ((GriddedPrecipComponent) met.getPrecipMethod()).setPrecipGridName("Radar");
            final GridDefinition read = ((GriddedPrecipComponent) met.getPrecipMethod()).getPrecipGrid().getIndexer();
            assertEquals(List.of(columns, 2), List.of(read.getColumns(), read.getRows()));
            extraMet.accept(met);
        });
        final double[] values = dss == null ? null : stored(dss, cPart);
        summary = dss == null ? null : (hms.cache.SubbasinResults) hms.model.data.ProjectDataRegistry.getRunManager()
                .getRunElement("Run 1", "Sub-1", false).getResults();
        afterRun.run();
        engine.closeProject();
        return values;
    }

    /** Set by a test: griddedRun runs it before it closes the project. */
    private static Runnable afterRun = () -> { };

    /**
     * The precipitation grid renamed in the grid manager stays the met model's gridded precipitation grid (the model
     * is told through replaceDataCategories): the run computes again, with the same flows.
     */
    @Test
    void aPrecipitationGridRenamedInTheGridManagerStaysTheMetModelsGrid() throws Exception {
        final double[][] again = new double[1][];
        afterRun = () -> {
            try {
                assertEquals("Radar 2", EventBus.submit(new hms.task.RenameTask(NodeType.PRECIP_GRIDSETS, "Radar", "Radar 2",
                        java.util.Optional.empty())).get());
                final hms.model.met.MetProxy proxy = engine.project().getMetProxy("Met");
                waitUntil(() -> {
                    final String name = ((GriddedPrecipComponent) proxy.acquire().getPrecipMethod()).getPrecipGridName();
                    proxy.release();
                    return "Radar 2".equals(name);
                });
                assertTrue(engine.project().getRunManager().computeRunUnspecified("Run 1", true), "run not computed after the rename");
                again[0] = stored(engine.project().getRunManager().getRun("Run 1").getDssFileName(), "FLOW");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        try {
            assertArrayEquals(griddedRun("Renamed", 2, 0, false, "FLOW"), again[0], 1e-9);
        } finally {
            afterRun = () -> { };
        }
    }

    /** Set by a test: griddedRun applies it to the met model once its gridded precipitation is set. */
    private static Consumer<MetModel> extraMet = met -> { };

    /**
     * Air temperature of the method Grid, its grid (10 and 20 C) added as the grid manager adds one: the run copies
     * the met model with its grid name and computes, Sub-1 taking the grid's rain as before.
     */
    @Test
    void aGridTemperatureMetModelComputes() throws Exception {
        extraMet = met -> gridTemperature(met, work.resolve("GridTemp"));
        final double[] flow;
        try {
            flow = griddedRun("GridTemp", 2, 0, false, "FLOW");
        } finally {
            extraMet = met -> { };
        }
        assertNotNull(flow, "run not computed");
        for (int h = 1; h <= 12; h++) {
            assertEquals(10 * 5.0 * h / 3, flow[h], 1e-3 * h, "hour " + h + ": " + Arrays.toString(flow));
        }
    }

    /** Air temperature of the method Grid, its grid "Temp" (10 and 20 C in cells (10, 20) and (11, 20)) in dir. */
    private static void gridTemperature(MetModel met, Path dir) {
        final String dss = dir.resolve("temp.dss").toString();
        final String pathname = "/SHG/BASIN/TEMPERATURE/*/*/T/";
        final GriddedDssWriter writer = new GriddedDssWriter(DssDataType.PER_AVER, dss, pathname);
        writer.open(new GridPointsBuilder().setGrid(GridDefinition.builder().setOriginX(20000).setOriginY(40000)
                .setCellWidth(2000).setCellHeight(2000).setColumns(2).setRows(2).setCrs(GeometryUtil.albersCrs())
                .build()).build(), "DEG C", 12);
        for (int h = 1; h <= 12; h++) {
            writer.write(new float[] {10, 20, 0, 0}, h, 60, new HecTime("01Jan2020", String.format("%02d:00", h)));
        }
        writer.close();
        try {
            EventBus.submit(new CreateDataTask(NodeType.TEMP_GRIDSETS, "Temp", "")).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        final CropGrid grid = DataStore.getGridData().getGrid("Temp", DataType.fromPlugin(NodeType.TEMP_GRIDSETS));
        grid.setWindowFromPeriod(EntryType.EXTERNAL_DSS);
        grid.setWindowFromCode(dss);
        grid.setWindowFromLabel(pathname);
        met.setTemperatureMethod(AirTemperatureType.GRID_TEMPERATURE).setGridName("Temp");
    }

    /**
     * Grid air temperature and Hamon evapotranspiration on Sub-1's grid cells (ModClark on the cells of its polygon, at
     * 40 N): the run computes (it recursed until the stack overflowed), Sub-1's air temperature the grid's over its
     * polygon (15 C) and its evapotranspiration Hamon's, nothing before sunrise and more each hour after.
     */
    @Test
    void gridTemperatureWithHamonEvapotranspirationOnGridCellsComputes() throws Exception {
        lumpedCells = sub -> {
            polygon(sub);
            sub.getLatitude().setDegrees(40.0);
            sub.getLongitude().setDegrees(-100.0);
            ((ModClarkTransform) sub.setTransformMethod(TransformMethod.MOD_CLARK)).setTimeOfConcentration("1");
            ((ModClarkTransform) sub.getTransform()).setStorageCoefficient("0.5");
        };
        extraMet = met -> {
            gridTemperature(met, work.resolve("GridTempEt"));
            met.setEvapMethod(hms.model.met.evap.EtType.HAMON);
        };
        final double[][] et = new double[1][];
        afterRun = () -> et[0] = stored(engine.project().getRunManager().getRun("Run 1").getDssFileName(), "ET-REFERENCE");
        final double[] temperature;
        try {
            temperature = griddedRun("GridTempEt", 2, 0, false, "TEMPERATURE-AIR");
        } finally {
            lumpedCells = null;
            extraMet = met -> { };
            afterRun = () -> { };
        }
        assertNotNull(temperature, "run not computed");
        assertArrayEquals(java.util.stream.IntStream.range(0, 12).mapToDouble(h -> 15).toArray(), temperature, 1e-6);
        for (int h = 0; h < 12; h++) {
            assertTrue(h < 7 ? et[0][h] == 0 : et[0][h] > et[0][h - 1], "hour " + (h + 1) + ": " + Arrays.toString(et[0]));
        }
    }

    /**
     * MetSim air temperature (Bohn, time of maximum fixed at 10:00) from daily grids, minimum 0 and 10 C and maximum 20
     * and 30 C in the cells of Sub-1's polygon (100 C in the others), and Hamon evapotranspiration, Sub-1 at 40 N on
     * file-specified cells (ModClark): the run computes (it recursed until the stack overflowed), Sub-1's daily maximum
     * the maximum grid's over its polygon (25 C), which the curve takes at 10:00.
     */
    @Test
    void metSimTemperatureWithHamonEvapotranspirationOnGridCellsComputes() throws Exception {
        final Path dir = work.resolve("MetSimEt");
        lumpedCells = sub -> {
            polygon(sub);
            sub.getLatitude().setDegrees(40.0);
            sub.getLongitude().setDegrees(-100.0);
            ((ModClarkTransform) sub.setTransformMethod(TransformMethod.MOD_CLARK)).setTimeOfConcentration("1");
            ((ModClarkTransform) sub.getTransform()).setStorageCoefficient("0.5");
            sub.setDiscretization(new FileDiscretizationBuilder().path(dir.resolve("cells.mod").toString()).build());
        };
        extraMet = met -> {
            final String dss = dir.resolve("temp.dss").toString();
            for (String name : new String[] {"TMIN", "TMAX"}) {
                final String pathname = "/SHG/BASIN/TEMPERATURE-" + name.substring(1) + "/*/*/T/";
                final GriddedDssWriter writer = new GriddedDssWriter(DssDataType.PER_AVER, dss, pathname);
                writer.open(new GridPointsBuilder().setGrid(GridDefinition.builder().setOriginX(20000).setOriginY(40000)
                        .setCellWidth(2000).setCellHeight(2000).setColumns(2).setRows(2).setCrs(GeometryUtil.albersCrs())
                        .build()).build(), "DEG C", 4);
                final float low = name.equals("TMIN") ? 0 : 20;
                for (int d = 0; d < 4; d++) {
                    final HecTime end = new HecTime("31Dec2019", "24:00");
                    end.addDays(d);
                    writer.write(new float[] {low, low + 10, 100, 100}, d + 1, 1440, end);
                }
                writer.close();
                try {
                    EventBus.submit(new CreateDataTask(NodeType.TEMP_GRIDSETS, name, "")).get();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                final CropGrid grid = DataStore.getGridData().getGrid(name, DataType.fromPlugin(NodeType.TEMP_GRIDSETS));
                grid.setWindowFromPeriod(EntryType.EXTERNAL_DSS);
                grid.setWindowFromCode(dss);
                grid.setWindowFromLabel(pathname);
            }
            final hms.model.met.temperature.MetSimTemperature2 metSim = (hms.model.met.temperature.MetSimTemperature2) met
                    .setTemperatureMethod(AirTemperatureType.METSIM_TEMPERATURE);
            metSim.setMinTemperatureGridName("TMIN");
            metSim.setMaxTemperatureGridName("TMAX");
            metSim.setTimeOfMaxMethod(hms.model.met.gridded.TimeOfMaxTempMethod.FIXED_VALUE);
            metSim.setTimeOfMaxValue("600");
            met.setEvapMethod(hms.model.met.evap.EtType.HAMON);
        };
        final double[] maximum;
        try {
            maximum = griddedRun("MetSimEt", 2, 0, false, "TEMPERATURE-MAXIMUM");
        } finally {
            lumpedCells = null;
            extraMet = met -> { };
        }
        assertNotNull(maximum, "run not computed");
        assertArrayEquals(new double[] {25}, maximum, 1e-6);
    }

    /** Gridded Hamon, then Gridded Hargreaves, chosen in the met editor's Evapotranspiration list for a met model of Sub-1. */
    @Test
    void griddedHamonAndHargreavesCanBeChosen() {
        final Path dir = work.resolve("GridEt");
        final MetProxy metProxy = engine.createProject("GridEt", dir.toString(), "").createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.addStation("Sub-1");
        try {
            met.setEtMethod(hms.model.met.evap.EtType.GRIDDED_HAMON);
            met.setEtMethod(hms.model.met.evap.EtType.GRIDDED_HARGREAVES);
            assertEquals(hms.model.met.evap.EtType.GRIDDED_HARGREAVES, met.getEtMethod());
        } finally {
            metProxy.release();
            engine.closeProject();
        }
    }

    /** Set by a test: griddedRun leaves Sub-1 of lumped methods, on the cells this lays out (see polygon). */
    private static Consumer<Subbasin> lumpedCells;

    /**
     * Sub-1's polygon in the basin's data source and coordinate system (Albers), over the middle of cells (10, 20) and
     * (11, 20) alike; the editor's structured discretization (2 km cells in Albers) laid over it as GIS > Compute
     * Grid Cells lays it.
     */
    private static void polygon(Subbasin sub) {
        ogr.RegisterAll();
        final DataSource ds = ogr.GetDriverByName("SQLite")
                .CreateDataSource(BasinFileLocator.getDataSourceFile(sub.getBasinModel()).toString());
        final SpatialReference albers = new SpatialReference();
        albers.ImportFromEPSG(5070);
        final Layer layer = ds.CreateLayer("subbasin2d", albers, ogr.wkbPolygon);
        layer.CreateField(new FieldDefn("name", ogr.OFTString));
        final Feature feature = new Feature(layer.GetLayerDefn());
        feature.SetField("name", "Sub-1");
        feature.SetGeometry(Geometry.CreateFromWkt("POLYGON ((20100 40100,23900 40100,23900 41900,20100 41900,20100 40100))"));
        layer.CreateFeature(feature);
        ds.delete();
        sub.getBasinModel().getSpatialProperties().setCoordinateSystem(albers.ExportToWkt());
        sub.setDiscretization(Discretization.createDefault(sub, DiscretizationType.STRUCTURED));
        sub.getBasinModel().refreshSubbasinGrid();
    }

    @Test
    void griddedPrecipitationOnASubbasinOfLumpedMethodsAveragesTheCellsOfItsPolygon() throws Exception {
        lumpedCells = MetPrecipRunTest::polygon;
        final double[] mm;
        try {
            mm = griddedRun("GridPolygon", 2, 0, false, "PRECIP-INC");
        } finally {
            lumpedCells = null;
        }
        assertNotNull(mm, "run not computed");
        // hour h: h and 2h mm on cells of equal area
        assertArrayEquals(java.util.stream.IntStream.rangeClosed(1, 12).mapToDouble(h -> 1.5 * h).toArray(), mm, 1e-3);
    }

    /**
     * Sub-1's File-Specified cells in the user's own SQLite file: (10, 20) of 12 km2 and (11, 20) of 24 km2, as the
     * cells.mod of griddedRun; GIS > Compute Grid Cells run on the basin; the file's cells of Sub-1 after the run.
     */
    @Test
    void griddedPrecipitationOnFileSpecifiedSqliteCellsAfterComputeGridCells() throws Exception {
        final Path file = work.resolve("GridSqlite").resolve("cells.sqlite");
        lumpedCells = sub -> {
            ogr.RegisterAll();
            final DataSource ds = ogr.GetDriverByName("SQLite").CreateDataSource(file.toString());
            final SpatialReference albers = new SpatialReference();
            albers.ImportFromEPSG(5070);
            final Layer layer = ds.CreateLayer("discretization", albers, ogr.wkbPolygon);
            for (String field : new String[] {"subbasin", "index_i", "index_j", "centroid_latitude", "centroid_longitude",
                    "area_sqkm", "traveldist_km"}) {
                layer.CreateField(new FieldDefn(field, field.equals("subbasin") ? ogr.OFTString
                        : field.startsWith("index") ? ogr.OFTInteger : ogr.OFTReal));
            }
            for (int i = 10; i <= 11; i++) {
                final Feature cell = new Feature(layer.GetLayerDefn());
                cell.SetField("subbasin", "Sub-1");
                cell.SetField("index_i", i);
                cell.SetField("index_j", 20);
                cell.SetField("area_sqkm", 12.0 * (i - 9));
                final int x = 2000 * i;
                cell.SetGeometry(Geometry.CreateFromWkt(String.format("POLYGON ((%d 40000,%d 40000,%d 42000,%d 42000,%d 40000))",
                        x, x + 2000, x + 2000, x, x)));
                layer.CreateFeature(cell);
            }
            ds.delete();
            sub.setDiscretization(new FileDiscretizationBuilder().path(file.toString()).build());
            sub.getBasinModel().refreshSubbasinGrid();
        };
        final double[] mm;
        try {
            mm = griddedRun("GridSqlite", 2, 0, false, "PRECIP-INC");
        } finally {
            lumpedCells = null;
        }
        final DataSource ds = ogr.Open(file.toString());
        final long kept = ds.GetLayer("discretization").GetFeatureCount();
        ds.delete();
        assertEquals(2, kept, "cells left in " + file);
        assertNotNull(mm, "run not computed");
        // hour h: h mm on 12 km2 and 2h on 24 km2, 5h/3 mm
        assertArrayEquals(java.util.stream.IntStream.rangeClosed(1, 12).mapToDouble(h -> 5.0 * h / 3).toArray(), mm, 1e-3);
    }

    /**
     * Shortwave radiation from a gage on Sub-1's grid cells, in the run ending at noon: the run computes (the cells read
     * the gage's daily maximum, whose window held no day when the run ended on the hour before midnight).
     */
    @Test
    void gageShortwaveOnGridCellsComputes() throws Exception {
        extraMet = met -> {
            final Path dir = work.resolve("GridShortwave");
            final TimeSeriesContainer solar = new TimeSeriesContainer();
            solar.fullName = "//S1/RADIATION-SHORT/01JAN2020/1HOUR/GAGE/";
            solar.values = new double[] {0, 0, 0, 0, 0, 0, 100, 200, 300, 400, 500, 600};
            solar.numberValues = 12;
            solar.interval = 60;
            solar.units = "WATT/M2";
            solar.type = "PER-AVER";
            solar.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
            assertEquals(0, new HecTimeSeries(dir.resolve("gages.dss").toString()).write(solar));
            final DataEntry gage = DataStore.getGageData().createGage("S1", "", GageType.RADIATION);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dir.resolve("gages.dss").toString());
            gage.setRelativePath(solar.fullName);
            met.setShortwaveType(hms.model.met.radiation.shortwave.ShortwaveType.GAGE_SHORTWAVE);
            ((hms.model.met.radiation.shortwave.GageShortwaveRadiation) met.getSubbasin("Sub-1").getShortwaveRadiation()).setGageName("S1");
        };
        final double[] flow;
        try {
            flow = griddedRun("GridShortwave", 2, 0, false, "FLOW");
        } finally {
            extraMet = met -> { };
        }
        assertNotNull(flow, "run not computed");
        assertEquals(10 * 5.0 * 12 / 3, flow[12], 1e-2);
    }

    @Test
    void griddedPrecipitationAveragesTheSubbasinCellsByArea() throws Exception {
        final double[] flow = griddedRun("Grid", 2, 0, false, "FLOW");
        assertNotNull(flow, "run not computed");
        for (int h = 1; h <= 12; h++) {
            assertEquals(10 * 5.0 * h / 3, flow[h], 1e-3 * h, "hour " + h + ": " + Arrays.toString(flow));
        }
    }

    @Test
    void griddedPrecipitationIsStoredAsTheSubbasinIncrementalPrecipitation() throws Exception {
        final double[] mm = griddedRun("GridPrecip", 2, 0, false, "PRECIP-INC");
        assertNotNull(mm, "run not computed");
        // hour h: 5h/3 mm, the cells' area-weighted depth
        assertArrayEquals(new double[] {5.0 / 3, 10.0 / 3, 5, 20.0 / 3, 25.0 / 3, 10, 35.0 / 3, 40.0 / 3, 15, 50.0 / 3,
                55.0 / 3, 20}, mm, 1e-3);
    }

    @Test
    void theGriddedSummaryTotalsTheCellsPrecipitation() throws Exception {
        assertNotNull(griddedRun("GridSummary", 2, 0, false, "FLOW"), "run not computed");
        // 5/3 (1 + .. + 12) = 130 mm, 4680 (1000 m3) on 36 km2, none lost
        assertEquals(List.of(130.0, 4680.0, 0.0, 130.0), List.of(summary.precipDepth.value(), summary.precipVolume.value(),
                summary.lossDepth.value(), summary.excessDepth.value()).stream().map(v -> Math.round(v * 1000) / 1000.0).toList());
    }

    @Test
    void griddedPrecipitationIsStoredCumulativelyWithTheDeviationOfItsCells() throws Exception {
        final double[] cum = griddedRun("GridCum", 2, 0, false, "PRECIP-CUM");
        assertNotNull(cum, "run not computed");
        // after hour h: 5/3 (1 + .. + h) mm
        assertEquals(13, cum.length, Arrays.toString(cum));
        for (int h = 0; h <= 12; h++) {
            assertEquals(5.0 / 3 * h * (h + 1) / 2, cum[h], 1e-3, "hour " + h + ": " + Arrays.toString(cum));
        }
        // h mm on 12 km2 and 2h on 24 km2: standard deviation h sqrt(2) / 3
        final double[] sd = griddedRun("GridStdDev", 2, 0, false, "PRECIP-STAND DEV");
        assertNotNull(sd, "run not computed");
        assertArrayEquals(java.util.stream.IntStream.rangeClosed(1, 12).mapToDouble(h -> h * Math.sqrt(2) / 3).toArray(),
                sd, 1e-3);
    }

    @Test
    void aGriddedRunWithSpatialResultsWritesThemAtTheGridInterval() throws Exception {
        final String[] file = new String[1];
        runSetup = run -> {
            run.setSpatialResults(true);
            run.setGridInterval(60);
            file[0] = run.getOrCreateSpatialResults((hms.model.project.Project2) null).getFilePath(true);
        };
        try {
            assertNotNull(griddedRun("GridSpatial", 2, 0, false, "PRECIP-INC"), "run not computed");
        } finally {
            runSetup = run -> { };
        }
        assertTrue(Files.exists(Path.of(file[0])), "no spatial results file " + file[0]);
        final GridReader reader = new GridReader(file[0], false);
        final SpatialVariable precip = reader.getRecords().stream()
                .filter(v -> v.getType() == SpatialVariableType.INC_PRECIP).findFirst()
                .orElseThrow(() -> new AssertionError("no INC_PRECIP in " + file[0]));
        assertEquals(60, precip.getWriteInterval());
        assertTrue(reader.getTimes(precip).size() >= 12, reader.getTimes(precip).toString());
    }

    @Test
    void aGridOfMoreColumnsThanRowsIsReadByItsRowsAndColumns() throws Exception {
        final double[] flow = griddedRun("GridWide", 3, 0, false, "FLOW");
        assertNotNull(flow, "run not computed");
        for (int h = 1; h <= 12; h++) {
            assertEquals(10 * 5.0 * h / 3, flow[h], 1e-3 * h, "hour " + h + ": " + Arrays.toString(flow));
        }
    }

    @Test
    void aMissingGridHourStopsTheRunUnlessMissingDataIsSetToDefault() throws Exception {
        assertNull(griddedRun("GridMissing", 2, 3, false, "FLOW"));
        final double[] flow = griddedRun("GridDefault", 2, 3, true, "FLOW");
        assertNotNull(flow, "run not computed");
        assertEquals(0, flow[3], 1e-6, Arrays.toString(flow));
        assertEquals(10 * 5.0 * 4 / 3, flow[4], 4e-3, Arrays.toString(flow));
    }
}
