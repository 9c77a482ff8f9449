package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.gfx2d.Viewport;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.geo.GeometryUtil;
import hms.gui.results.SnowGraphWindow;
import hms.grid.GridDefinition;
import hms.interpolation.GridPointsBuilder;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.discretization.FileDiscretizationBuilder;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlternateModelOwner;
import hms.model.basin.snow.BandedEnergyBudgetSnow;
import hms.model.basin.snow.BandedSnowBase;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.EnergyBudgetElevationBand;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.SnowModel2;
import hms.model.basin.snow.SnowMethodType;
import hms.model.basin.snow.WetMeltMethod;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.summary.StatisticType;
import hms.model.met.evap.EtType;
import hms.model.met.evap.PercentPatternEt;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.pressure.GagePressureMethod;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveGage;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.GageShortwaveRadiation;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.windspeed.GageWindSpeedController;
import hms.model.met.windspeed.WindSpeedMethod;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.met.interpolation.GriddedDssWriter;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunManager;
import hms.task.CreateDataTask;
import hms.task.RenameTask;
import hms.util.EventBus;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Temperature index snow with elevation bands on a subbasin, computed within a simulation run
 * with the met model's gage temperature: 35 mm of precipitation falls in the first hours of the
 * first day. The subbasin of 36 km2 (1 mm in an hour = 10 m3/s) has no loss, transform or
 * baseflow.
 */
class SnowRunTest {

    private static final double[] MM = new double[48];
    private static final double[] CELSIUS = new double[48];
    private static final double M3S_PER_MM = 10.0;

    static {
        MM[1] = 5;
        MM[2] = 20;
        MM[3] = 10;
        Arrays.fill(CELSIUS, 0, 24, -20.0);
        Arrays.fill(CELSIUS, 24, 48, 10.0);
    }

    private static ProjectManager engine;
    private static Path work;
    private static int projects;
    private static RunManager runs;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-snow");
        Files.writeString(work.resolve("cells.mod"), "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n\nSubbasin: Sub-1\n"
                + "     GridCell: 10 20 0.00 12.0\n     GridCell: 11 20 0.00 24.0\nEnd:\n");
    }

    @AfterEach
    void close() {
        engine.closeProject();
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    private static void gage(Path dir, String name, GageType type, String path, double[] values, String units) {
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = path;
        // air pressure is instantaneous (the gage type's data type), from the run's start
        final boolean instant = type == GageType.AIR_PRESSURE;
        series.values = instant ? java.util.stream.DoubleStream.concat(java.util.stream.DoubleStream.of(values[0]), Arrays.stream(values)).toArray() : values;
        series.numberValues = series.values.length;
        series.interval = 60;
        series.units = units;
        series.type = type == GageType.PRECIP_GAGE ? "PER-CUM" : instant ? "INST-VAL" : "PER-AVER";
        series.startTime = new HecTime("01Jan2020", instant ? "00:00" : "01:00").getMinutes();
        final String dss = dir.resolve("gages.dss").toString();
        assertEquals(0, new HecTimeSeries(dss).write(series));
        final DataEntry gage = DataStore.getGageData().createGage(name, "", type);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(path);
    }

    /**
     * Computes "Run 1" over 48 hours on a subbasin with temperature index snow (rain below 1 C,
     * melt above 0 C) and the gage temperatures given; returns its hourly flows.
     */
    private static double[] compute(double[] celsius, Consumer<BandedTemperatureIndexSnow> snowSetup) {
        return compute(SnowMethod.TEMPERATURE_INDEX, celsius, sub -> { }, snow -> snowSetup.accept((BandedTemperatureIndexSnow) snow));
    }

    private static double[] compute(SnowMethod method, double[] celsius, Consumer<Subbasin> subSetup, Consumer<BandedSnowBase> snowSetup) {
        return compute(method, celsius, subSetup, snowSetup, met -> { });
    }

    private static double[] compute(SnowMethod method, double[] celsius, Consumer<Subbasin> subSetup, Consumer<BandedSnowBase> snowSetup,
            Consumer<MetModel> metSetup) {
        final Path dir = work.resolve("P" + (++projects));
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        gage(dir, "G1", GageType.PRECIP_GAGE, "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/", MM, "MM");
        gage(dir, "T1", GageType.TEMPERATURE_GAGE, "//T1/TEMPERATURE/01JAN2020/1HOUR/GAGE/", celsius, "DEG C");

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        subSetup.accept(sub);
        if (sub.updateSnowMethod(method) instanceof BandedSnowBase) {
            final BandedSnowBase snow = (BandedSnowBase) sub.getSnow();
            snow.setPxTemperature("1");
            snow.setBaseTemperature("0");
            snow.getTemperatureIndexParameters().setDryMeltRateMethod(SnowMethodType.FIXED_VALUE);
            snow.setDryMeltRate("5");
            snow.setMeltPatternType(WetMeltMethod.FIXED_VALUE);
            snow.setWetMeltRate("5");
            snow.setLiquidWaterCapacity("0");
            snowSetup.accept(snow);
        }
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
        met.setSnowMethod(method);
        met.addStation("Sub-1");
        ((SpecifiedAveragePrecip) met.getSubbasin("Sub-1").getPrecipitation()).setGageName("G1");
        met.getSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
        metSetup.accept(met);
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final Control control = project.createNewControl("Days", "", true);
        control.setStartTime(new HecTime("01Jan2020", "00:00"));
        control.setEndTime(new HecTime("03Jan2020", "00:00"));
        control.setInterval(60);
        assertEquals(0, project.saveAll());

        runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Days"));
        assertTrue(runs.computeRunUnspecified("Run 1", true));
        final String file = runs.getRun("Run 1").getDssFileName();
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/FLOW/"))
                .filter(p -> p.toUpperCase().endsWith("/RUN:RUN 1/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of Sub-1 in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        return flows.values;
    }

    /** A band of the given elevation, share of the subbasin and index precipitation, without snow at the start. */
    private static void band(BandedTemperatureIndexSnow snow, String name, String elevation, String percent, String indexPrecip) {
        final AlternateModelOwner band = snow.findOrAddBand(name);
        band.setElevationFromString(elevation);
        band.setPercentFromString(percent);
        band.setIndexPrecipFromString(indexPrecip);
        band.setSweText("0");
        band.setInitialColdContentText("0");
        band.setColdContentAtiText("0");
        band.setLiquidWaterContentText("0");
        band.setMeltRateAtiText("0");
    }

    @Test
    void bandedTemperatureIndexHoldsTheColdDaysSnowAndMeltsItOnTheWarmDay() {
        final double[] q = compute(CELSIUS, snow -> band(snow, "Band 1", "1000", "100", ""));
        // 35 mm fell as snow at -20 C: nothing runs off on the cold day; all of it melts at +10 C.
        assertEquals(0.0, Arrays.stream(q, 0, 25).sum(), 1e-6, Arrays.toString(q));
        assertEquals(35.0, Arrays.stream(q, 25, q.length).sum() / M3S_PER_MM, 1e-3, Arrays.toString(q));
    }

    @Test
    void eachBandTakesTheRainByItsIndexPrecipitationAndItsShareOfTheArea() {
        // Warm throughout: the rain runs off at once. Half the subbasin gets the subbasin's index
        // precipitation, the other half twice it: 1.5 times the gage's rain in all.
        final double[] warm = new double[48];
        Arrays.fill(warm, 10.0);
        final double[] q = compute(warm, snow -> {
            snow.setIndexPrecip(new HecDouble(1000));
            band(snow, "Band 1", "500", "50", "1000");
            band(snow, "Band 2", "1500", "50", "2000");
        });
        assertEquals(1.5 * 20 * M3S_PER_MM, q[3], 1e-3, Arrays.toString(q));
        assertEquals(1.5 * 35.0, Arrays.stream(q).sum() / M3S_PER_MM, 1e-3, Arrays.toString(q));
    }

    @Test
    void onlyABandBelowTheTreeLineInterceptsTheRain() {
        // Warm throughout: 5 mm of interception capacity hold back rain on the band below the tree
        // line at 1000 m only.
        final double[] warm = new double[48];
        Arrays.fill(warm, 10.0);
        final double[] q = compute(warm, snow -> {
            band(snow, "Band 1", "500", "50", "");
            band(snow, "Band 2", "1500", "50", "");
            for (String name : new String[] {"Band 1", "Band 2"}) {
                snow.findOrAddBand(name).getParameters().setInterceptionCapacity("5");
                snow.findOrAddBand(name).getParameters().setTreeLineElev("1000");
            }
        });
        assertEquals(0.5 * 30.0 + 0.5 * 35.0, Arrays.stream(q).sum() / M3S_PER_MM, 1e-3, Arrays.toString(q));
    }

    @Test
    void metricMeltRateMeltsFiveMillimetersPerDegreeCelsiusDay() {
        // 5 mm/C-day at 10 C above the base melts 50/24 mm an hour once the pack has warmed, not
        // the whole pack in the first warm hour.
        final double[] q = compute(CELSIUS, snow -> band(snow, "Band 1", "1000", "100", ""));
        assertEquals(50.0 / 24.0 * M3S_PER_MM, q[26], 1e-3, Arrays.toString(q));
        // The first +10 C hour adds 10/24 C-day to the melt index, stored in DEGC-DAY.
        assertEquals(10.0 / 24.0, record("/SUB-1/ATI-MELT/")[25], 1e-3, Arrays.toString(record("/SUB-1/ATI-MELT/")));
        assertEquals(35.0, Arrays.stream(q, 25, q.length).sum() / M3S_PER_MM, 1e-3, Arrays.toString(q));
    }

    @Test
    void temperatureIndexBandMeltsInTheWarmHoursOfTheDay() {
        // -5 C until 12:00, +5 C after (a daily mean of 0 C on the first day): the 35 mm fall as
        // snow, and from the second warm hour the pack melts 5 mm/C-day x 5 C = 25/24 mm an hour
        // until it is gone, about 33.6 hours after 12:00.
        final double[] celsius = new double[48];
        Arrays.fill(celsius, 0, 12, -5.0);
        Arrays.fill(celsius, 12, 48, 5.0);
        final double[] q = compute(celsius, snow -> band(snow, "Band 1", "1000", "100", ""));
        assertEquals(0.0, Arrays.stream(q, 0, 13).sum(), 1e-6, Arrays.toString(q));
        for (int h = 14; h <= 45; h++) {
            assertEquals(25.0 / 24.0 * M3S_PER_MM, q[h], 1e-3, "hour " + h + ": " + Arrays.toString(q));
        }
        assertEquals(35.0, Arrays.stream(q).sum() / M3S_PER_MM, 1e-3, Arrays.toString(q));
    }

    @Test
    void bandsStoreTheSubbasinsSweAndMeltRecords() {
        compute(CELSIUS, snow -> band(snow, "Band 1", "1000", "100", ""));
        final hms.cache.SimulationResult summary = runs.getRun("Run 1").getStateStore().findElement("Sub-1");
        // The cold day's 35 mm lie in the pack; the warm day melts them at 50/24 mm an hour.
        assertEquals(35.0, Double.parseDouble(summary.getMeasure(StatisticType.SWE_MAXIMUM).getValue().toString()), 1e-3);
        assertEquals(35.0, Double.parseDouble(summary.getMeasure(StatisticType.LWASS_TOTAL).getValue().toString()), 1e-3);
        assertEquals(50.0 / 24.0, Double.parseDouble(summary.getMeasure(StatisticType.LWASS_MAXIMUM).getValue().toString()), 1e-3);
    }

    /**
     * The subbasin's snow state records are made from its bands' records, weighted by their shares of its area (a
     * quarter and three quarters), to the run's last hour; and its potential ET from its bands' (4.8 mm a day of
     * annual ET: 0.2 mm an hour).
     */
    @Test
    void bandsMakeTheSubbasinsSnowStateRecords() {
        compute(SnowMethod.TEMPERATURE_INDEX, CELSIUS, sub -> { }, snow -> {
            band((BandedTemperatureIndexSnow) snow, "Band 1", "500", "25", "1000");
            band((BandedTemperatureIndexSnow) snow, "Band 2", "1500", "75", "2000");
        }, met -> {
            met.setEvapMethod(EtType.ANNUAL_EVAP);
            assertEquals(0, ((PercentPatternEt) met.getSubbasin("Sub-1").getEvapotranspiration()).applyRate("4.8"));
        });
        Arrays.stream(record("/SUB-1/ET-POTENTIAL/")).forEach(et -> assertEquals(0.2, et, 1e-6));
        for (String c : new String[] {"COLD CONTENT", "ATI-COLD", "LIQUID WATER", "ATI-MELT"}) {
            final double[] sub = record("/SUB-1/" + c + "/"), one = record("/SUB-1-BAND 1/" + c + "/"), two = record("/SUB-1-BAND 2/" + c + "/");
            // (the records end at the run's end; a band's starts an hour after the subbasin's)
            for (int i = 1; i <= one.length; i++) {
                assertEquals(0.25 * one[one.length - i] + 0.75 * two[two.length - i], sub[sub.length - i], 1e-6, c + ": " + Arrays.toString(sub));
            }
        }
        assertEquals(-20, record("/SUB-1/ATI-COLD/")[12], 1e-6);
    }

    @Test
    void aMetricBandsInitialSweIsMillimeters() {
        // Warm throughout: the rain runs off and the band's 10 mm of snow melt at 50 mm a day.
        final double[] warm = new double[48];
        Arrays.fill(warm, 10.0);
        final double[] q = compute(warm, snow -> {
            band(snow, "Band 1", "1000", "100", "");
            snow.findOrAddBand("Band 1").setSweText("10");
        });
        assertEquals(45.0, Arrays.stream(q).sum() / M3S_PER_MM, 1e-3, Arrays.toString(q));
    }

    @Test
    void theRunStoresTheSubbasinsSweAndMeltRecords() {
        compute(CELSIUS, snow -> band(snow, "Band 1", "1000", "100", ""));
        assertStoresTheColdDaysSnowAndItsMelt();
    }

    /** The snow graph of the run, with Sub-1 turned to energy budget snow (snow below 0 C, rain above 2 C), marks each threshold at its own temperature. */
    @Test
    void theSnowGraphMarksEachEnergyBudgetThresholdAtItsTemperature() throws Exception {
        compute(CELSIUS, snow -> band(snow, "Band 1", "1000", "100", ""));
        final BasinModel3 proxy = DataStore.getProject().getBasinProxy("Basin");
        final BandedEnergyBudgetSnow snow = (BandedEnergyBudgetSnow) ((Subbasin) proxy.getElements().getElement("Sub-1")).updateSnowMethod(SnowMethod.ENERGY_BUDGET);
        snow.setSnowThresholdTemp("0");
        snow.setRainThresholdTemp("2");
        proxy.release();
        final SnowGraphWindow window = new SnowGraphWindow(runs.getRun("Run 1"), null, null, "Sub-1");
        SwingUtilities.invokeAndWait(window::initialize);
        SwingUtilities.invokeAndWait(() -> { });
        final Map<String, Double> marks = new HashMap<>();
        for (Component c : viewports(window.getContentPane())) {
            ((Viewport) c).getAxisMarkers().forEach(m -> marks.put(m.getProperties().markerLabel, m.getProperties().markerValue));
        }
        SwingUtilities.invokeAndWait(window::dispose);
        assertEquals(Map.of(Messages.getText("SubSnowGraph_SnowThresholdTemperature"), 0.0,
                Messages.getText("SubSnowGraph_RainThresholdTemperature"), 2.0), marks);
    }

    private static List<Component> viewports(Container parent) {
        final List<Component> found = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (c instanceof Viewport) {
                found.add(c);
            } else if (c instanceof Container) {
                found.addAll(viewports((Container) c));
            }
        }
        return found;
    }

    @Test
    void griddedTemperatureIndexCellsStoreTheSubbasinsSweAndMeltRecords() throws Exception {
        compute(SnowMethod.GRIDDED_TEMPERATURE_INDEX, CELSIUS, SnowRunTest::onCells, snow -> { });
        assertStoresTheColdDaysSnowAndItsMelt();
    }

    /**
     * Temperature index snow (one band) on the cells: the cells' packs hold the cold day's 35 mm and melt them on the
     * warm day at 5 mm a degree C a day, 50/24 mm an hour at 10 C.
     */
    @Test
    void temperatureIndexCellsStoreTheSubbasinsSweAndMeltRecords() throws Exception {
        compute(SnowMethod.TEMPERATURE_INDEX, CELSIUS, SnowRunTest::onCells, snow -> band((BandedTemperatureIndexSnow) snow, "Band 1", "1000", "100", ""));
        assertStoresTheColdDaysSnowAndItsMelt();
        assertEquals(50.0 / 24.0, record("/SUB-1/PRECIP-LWASS/")[30], 1e-6);
    }

    /**
     * Temperature index snow (one band) on the cells under a temperature grid, -20 C on the first day and 10 and 20 C in
     * cells (10, 20) and (11, 20) on the second: the cells' packs hold the cold day's 35 mm and melt them at 50/24 and
     * 100/24 mm an hour, (12 x 50/24 + 24 x 100/24) / 36 = 125/36 mm an hour over Sub-1.
     */
    @Test
    void temperatureIndexCellsMeltByTheTemperatureGrid() throws Exception {
        compute(SnowMethod.TEMPERATURE_INDEX, CELSIUS, SnowRunTest::onCells, snow -> band((BandedTemperatureIndexSnow) snow, "Band 1", "1000", "100", ""), met -> {
            final String dss = Path.of(DataStore.getProject().projectDirectory()).resolve("temp.dss").toString();
            final String pathname = "/SHG/BASIN/TEMPERATURE/*/*/T/";
            final GriddedDssWriter writer = new GriddedDssWriter(DssDataType.PER_AVER, dss, pathname);
            writer.open(new GridPointsBuilder().setGrid(GridDefinition.builder().setOriginX(20000).setOriginY(40000)
                    .setCellWidth(2000).setCellHeight(2000).setColumns(2).setRows(2).setCrs(GeometryUtil.albersCrs())
                    .build()).build(), "DEG C", 48);
            for (int h = 1; h <= 48; h++) {
                writer.write(h <= 24 ? new float[] {-20, -20, 0, 0} : new float[] {10, 20, 0, 0}, h, 60,
                        new HecTime(h <= 24 ? "01Jan2020" : "02Jan2020", String.format("%02d:00", h <= 24 ? h : h - 24)));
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
        });
        assertStoresTheColdDaysSnowAndItsMelt();
        assertEquals(125.0 / 36.0, record("/SUB-1/PRECIP-LWASS/")[30], 1e-6);
    }

    /**
     * The gridded hybrid snow's initial snow water equivalent grid renamed in the grid manager while its basin model is
     * closed: the rename opens the model from its file, and the snow's grid name follows the rename there too.
     */
    @Test
    void aGriddedSnowsInitialGridRenamedInTheGridManagerIsItsGridStill() throws Exception {
        final Path dir = work.resolve("Renamed");
        final Project project = engine.createProject("Renamed", dir.toString(), "");
        EventBus.submit(new CreateDataTask(NodeType.SWE_GRIDS, "SWE", "")).get();
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final Subbasin sub = (Subbasin) proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        onCells(sub);
        ((SnowModel2) sub.updateSnowMethod(SnowMethod.GRIDDED_HYBRID)).setSnowWaterEquivalentGridName("SWE");
        proxy.loadFromDirectory(dir.toString());
        proxy.release();
        proxy.release();
        assertEquals("SWE 2", EventBus.submit(new RenameTask(NodeType.SWE_GRIDS, "SWE", "SWE 2", Optional.empty())).get());
        final SnowModel2 snow = (SnowModel2) ((Subbasin) proxy.acquireModel().getElement("Sub-1")).getSnow();
        assertEquals("SWE 2", snow.getSnowWaterEquivalentGridName());
        proxy.release();
    }

    /** Sub-1 on cells (10, 20) and (11, 20) of 12 and 24 km2, ModClark R = dt / 2. */
    private static void onCells(Subbasin sub) {
        sub.setDiscretization(new FileDiscretizationBuilder().path(work.resolve("cells.mod").toString()).build());
        ((ModClarkTransform) sub.setTransformMethod(TransformMethod.MOD_CLARK)).setTimeOfConcentration("1");
        ((ModClarkTransform) sub.getTransform()).setStorageCoefficient("0.5");
    }

    /**
     * Gridded hybrid snow on the cells under 300 W/m2 of shortwave and Stefan-Boltzmann longwave (dew point at the air's): the
     * pack holds only the precipitation, and it melts on the warm day only with the longwave (300 W/m2 on an albedo of 0.38 and
     * 0.55 mm/h of temperature index melt at 10 C leave a net loss of 130 W/m2 without it).
     */
    @Test
    void griddedHybridCellsStoreTheSweAndMeltOfThePackThatTheLongwaveMelts() throws Exception {
        final double[] solar = new double[48], kpa = new double[48];
        Arrays.fill(solar, 300);
        Arrays.fill(kpa, 90);
        compute(SnowMethod.GRIDDED_HYBRID, CELSIUS, SnowRunTest::onCells, snow -> { }, met -> {
            final Path dir = Path.of(DataStore.getProject().projectDirectory());
            gage(dir, "S1", GageType.RADIATION, "//S1/RADIATION-SHORT/01JAN2020/1HOUR/GAGE/", solar, "WATT/M2");
            gage(dir, "P1", GageType.AIR_PRESSURE, "//P1/PRESSURE/01JAN2020/1HOUR/GAGE/", kpa, "KPA");
            met.setDewPointType(DewPointMethodType.GAGE_DEW_POINT);
            met.getSubbasin("Sub-1").getDewPoint().setDewPointGageName("T1");
            met.setShortwaveType(ShortwaveType.GAGE_SHORTWAVE);
            ((GageShortwaveRadiation) met.getSubbasin("Sub-1").getShortwaveRadiation()).setGageName("S1");
            met.setLongwaveType(LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE);
            met.setPressureMethod(PressureMethod.GAGE_PRESSURE);
            ((GagePressureMethod) met.getSubbasin("Sub-1").getPressureComponent()).setGageName("P1");
        });
        assertStoresTheColdDaysSnowAndItsMelt();
    }

    @Test
    void energyBudgetBandHoldsTheColdDaysSnowAndMeltsOnTheWarmSunnyDay() {
        // 35 mm of snow fall at -20 C under 200 W/m2 of longwave; the next day is +10 C, 420 W/m2 and sunny
        final double[] percent = new double[49], wind = new double[48], solar = new double[48], longwave = new double[48], kpa = new double[48];
        Arrays.fill(wind, 3.0);
        Arrays.fill(kpa, 90.0);
        for (int i = 0; i < 48; i++) {
            longwave[i] = i < 24 ? 200 : 420;
            solar[i] = Math.max(0, 1000 * Math.sin(Math.PI * ((i + 1) % 24 - 6) / 12));
        }
        final Function<Double, double[]> run = rh -> compute(SnowMethod.ENERGY_BUDGET, CELSIUS, sub -> {
            final BandedEnergyBudgetSnow snow = (BandedEnergyBudgetSnow) sub.updateSnowMethod(SnowMethod.ENERGY_BUDGET);
            snow.setSnowThresholdTemp("0");
            snow.setRainThresholdTemp("2");
            snow.setNewSnowAlbedo("0.75");
            snow.setMinSnowAlbedo("0.5");
            snow.setAlbedoDecayMethod(AlbedoDecayMethod.FIXED_VALUE);
            snow.setDecayCoef("100");
            snow.setRefreshDepth("1");
            snow.setThermalConductivity("300");
            snow.setCapillaryRetention("0.05");
            snow.setHydraulicConductivity("0.005");
            snow.setGroundDepth("0.1");
            final EnergyBudgetElevationBand band = snow.getOrCreateBand("Band 1");
            band.setElevation(new HecDouble(1000));
            band.setPercent(new HecDouble(100));
            band.setSwe("0");
            band.setSlope("0");
            band.setAspect("0");
        }, snow -> { }, met -> {
            final Path dir = Path.of(DataStore.getProject().projectDirectory());
            Arrays.fill(percent, rh);
            // relative humidity readings from the run's start
            final TimeSeriesContainer humidity = new TimeSeriesContainer();
            humidity.fullName = "//H1/HUMIDITY/01JAN2020/1HOUR/GAGE/";
            humidity.values = percent;
            humidity.numberValues = percent.length;
            humidity.interval = 60;
            humidity.units = "%";
            humidity.type = "INST-VAL";
            humidity.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
            assertEquals(0, new HecTimeSeries(dir.resolve("gages.dss").toString()).write(humidity));
            final DataEntry gage = DataStore.getGageData().createGage("H1", "", GageType.HUMIDITY);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dir.resolve("gages.dss").toString());
            gage.setRelativePath(humidity.fullName);
            gage(dir, "W1", GageType.WINDSPEED, "//W1/WINDSPEED/01JAN2020/1HOUR/GAGE/", wind, "M/S");
            gage(dir, "S1", GageType.RADIATION, "//S1/RADIATION-SHORT/01JAN2020/1HOUR/GAGE/", solar, "WATT/M2");
            gage(dir, "L1", GageType.RADIATION, "//L1/RADIATION-LONG/01JAN2020/1HOUR/GAGE/", longwave, "WATT/M2");
            gage(dir, "P1", GageType.AIR_PRESSURE, "//P1/PRESSURE/01JAN2020/1HOUR/GAGE/", kpa, "KPA");
            // the pressure gage stands at the band's elevation, so its record needs no lapse rate
            DataStore.getGageData().getSeries("P1", GageType.AIR_PRESSURE).setUnits("1000");
            met.setDewPointType(DewPointMethodType.GAGE_HUMIDITY);
            met.getSubbasin("Sub-1").getDewPoint().setHumidityGageName("H1");
            met.setWindMethod(WindSpeedMethod.GAGE_WIND);
            ((GageWindSpeedController) met.getSubbasin("Sub-1").getWindSpeed()).setGageName("W1");
            met.setShortwaveType(ShortwaveType.GAGE_SHORTWAVE);
            ((GageShortwaveRadiation) met.getSubbasin("Sub-1").getShortwaveRadiation()).setGageName("S1");
            met.setLongwaveType(LongwaveMethod.GAGE_LONGWAVE);
            ((LongwaveGage) met.getSubbasin("Sub-1").getLongwaveRadiation()).setGageName("L1");
            met.setPressureMethod(PressureMethod.GAGE_PRESSURE);
            ((GagePressureMethod) met.getSubbasin("Sub-1").getPressureComponent()).setGageName("P1");
        });
        run.apply(100.0);
        final double saturated = Arrays.stream(record("/SUB-1/SWE/")).max().getAsDouble();
        final double[] q = run.apply(70.0);
        final double[] swe = record("/SUB-1/SWE/"), lwass = record("/SUB-1/PRECIP-LWASS/");
        final double sweMaximum = Arrays.stream(swe).max().getAsDouble();
        final double melt = Arrays.stream(q).sum() / M3S_PER_MM;
        // the cold day holds the snow: the pack takes the 35 mm (less what sublimates) and nothing runs off
        assertEquals(35.0, sweMaximum, 0.5, Arrays.toString(q));
        assertEquals(0.0, Arrays.stream(q, 0, 25).sum(), 1e-6, Arrays.toString(q));
        // the warm sunny day melts the pack: its melt is the snow less the little the cold day sublimated
        assertTrue(melt > 0.0 && melt <= 35.0, Arrays.toString(q));
        assertEquals(35.0, melt, 1.5, Arrays.toString(q));
        assertEquals(0.0, q[q.length - 1], 1e-9, Arrays.toString(q));
        // the records of the run: the pack empties, and its melt over each step is the subbasin's runoff
        assertEquals(0.0, swe[swe.length - 1], 1e-6, Arrays.toString(swe));
        assertEquals(melt, Arrays.stream(lwass).sum(), 1e-3, Arrays.toString(lwass));
        // saturated air sublimates less of the pack than the 70 % humid air
        assertTrue(saturated > sweMaximum, saturated + " " + sweMaximum);
        // the band, the whole subbasin, stores its own pack's records from the end of the first step
        assertArrayEquals(Arrays.copyOfRange(swe, 1, swe.length), record("/SUB-1-BAND 1/SWE/"), 1e-3);
    }

    /**
     * Warm throughout, 5 mm/h of constant loss on bands of a quarter and three quarters getting 1 and 2 times the
     * rain (5, 20, 10 and 10, 40, 20 mm): each band's soil takes 5 mm in each hour of rain, over the substeps of the
     * hour, and so does the subbasin's (INFILTRATION), the bands' average; with the excess it holds their rain.
     */
    @Test
    void bandsMakeTheSubbasinsInfiltrationOfTheirWholeSteps() {
        final double[] warm = new double[48];
        Arrays.fill(warm, 10.0);
        compute(SnowMethod.TEMPERATURE_INDEX, warm, sub -> {
            final InitialConstantState loss = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
            loss.setInitialLossByName("10");
            loss.setConstantRateByName("5");
        }, snow -> {
            ((BandedTemperatureIndexSnow) snow).setIndexPrecip(new HecDouble(1000));
            band((BandedTemperatureIndexSnow) snow, "Band 1", "500", "25", "1000");
            band((BandedTemperatureIndexSnow) snow, "Band 2", "1500", "75", "2000");
        });
        final double[] sub = record("/SUB-1/INFILTRATION/"), one = record("/SUB-1-BAND 1/INFILTRATION/"),
                two = record("/SUB-1-BAND 2/INFILTRATION/"), excess = record("/SUB-1/PRECIP-EXCESS/");
        // 10 mm initial, then 5 mm/h: band 1's 5, 20, 10 mm lose 5, 8.75, 5; band 2's 10, 40, 20 lose 10, 5, 5
        for (int h = 1; h < sub.length; h++) {
            assertEquals(h <= 3 ? new double[] {8.75, 5.9375, 5}[h - 1] : 0, sub[h], 1e-6, "hour " + h + ": " + Arrays.toString(sub));
            assertEquals(0.25 * one[h] + 0.75 * two[h], sub[h], 1e-6, "hour " + h + ": " + Arrays.toString(sub));
        }
        assertEquals(0.25 * 35 + 0.75 * 70, Arrays.stream(sub).sum() + Arrays.stream(excess).sum(), 1e-6);
        // its precipitation loss, the bands' precipitation less their excess, is that infiltration
        assertArrayEquals(sub, record("/SUB-1/PRECIP-LOSS/"), 1e-6);
        // and so is each band's, whose cumulative loss ends at its 5 + 8.75 + 5 and 10 + 5 + 5 mm
        for (int b = 1; b <= 2; b++) {
            final double[] cum = record("/SUB-1-BAND " + b + "/PRECIP-LOSS-CUM/");
            assertEquals(b == 1 ? 18.75 : 20, cum[cum.length - 1], 1e-6, "band " + b + ": " + Arrays.toString(cum));
        }
    }

    /**
     * Warm throughout, bands of a quarter and three quarters getting 5, 20, 10 and 10, 40, 20 mm under a simple canopy of
     * 2 mm and a simple surface of 5 mm over 10 mm of initial and 5 mm/h of constant loss: each canopy keeps 2 mm; band 1's
     * soil takes 3, 7 + 5 x 13/20, 5 and the full surface's 5 mm, band 2's 8, 2 + 5 x 19/20, 5 and 5; the rest runs off.
     */
    @Test
    void bandsKeepTheRainInTheirCanopyAndSurface() {
        final double[] warm = new double[48];
        Arrays.fill(warm, 10.0);
        final double[] q = compute(SnowMethod.TEMPERATURE_INDEX, warm, sub -> {
            final SimpleCanopy canopy = (SimpleCanopy) sub.setCanopyMethod(CanopyMethod.SIMPLE);
            canopy.setInitialStoragePercent("0");
            canopy.setStorageCapacity("2");
            final StorageBase surface = (StorageBase) sub.setSurfaceMethod(SurfaceMethod.SIMPLE);
            surface.setInitialPercent("0");
            surface.setStorageCapacity("5");
            final InitialConstantState loss = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
            loss.setInitialLossByName("10");
            loss.setConstantRateByName("5");
        }, snow -> {
            ((BandedTemperatureIndexSnow) snow).setIndexPrecip(new HecDouble(1000));
            band((BandedTemperatureIndexSnow) snow, "Band 1", "500", "25", "1000");
            band((BandedTemperatureIndexSnow) snow, "Band 2", "1500", "75", "2000");
        });
        final double[][] hand = {{0, 3, 10.25, 5, 5, 0}, {0, 8, 6.75, 5, 5, 0}};
        for (int b = 0; b < 2; b++) {
            final String band = "/SUB-1-BAND " + (b + 1) + "/";
            final double[] infiltration = record(band + "INFILTRATION/"), canopy = record(band + "STORAGE-CANOPY/");
            for (int h = 1; h < hand[b].length; h++) {
                assertEquals(hand[b][h], infiltration[h], 1e-6, band + "hour " + h + ": " + Arrays.toString(infiltration));
            }
            assertEquals(5, record(band + "STORAGE-SURFACE/")[2], 1e-6, band);
            // the band's rain is in its canopy, its soil and its excess
            assertEquals((b + 1) * 35, canopy[canopy.length - 1] + Arrays.stream(infiltration).sum()
                    + Arrays.stream(record(band + "PRECIP-EXCESS/")).sum(), 1e-6, band);
        }
        final double[] canopy = record("/SUB-1/STORAGE-CANOPY/");
        // and the subbasin's surface holds its bands' 5 mm at 03:00 (its records start at 00:00)
        assertEquals(5, record("/SUB-1/STORAGE-SURFACE/")[3], 1e-6);
        assertEquals(0.25 * 9.75 + 0.75 * 43.25, Arrays.stream(q).sum() / M3S_PER_MM, 1e-6, Arrays.toString(q));
        assertEquals(0.25 * 35 + 0.75 * 70, canopy[canopy.length - 1] + Arrays.stream(record("/SUB-1/INFILTRATION/")).sum()
                + Arrays.stream(q).sum() / M3S_PER_MM, 1e-6);
    }

    /**
     * Soil moisture accounting on the bands, 30 mm of soil taking 10 (1 - S / 30) mm/h at most, without percolation: band 1's
     * soil takes all its 5 mm of the first hour of rain, band 2's of 10 mm S = 30 (1 - e^(-1/3)); the subbasin's soil holds
     * the bands' area-weighted water. Their groundwater of 20 mm, half full, without percolation, drains through 10 h.
     */
    @Test
    void bandsAndTheSubbasinStoreTheSoilMoistureAccountingSoilsWater() {
        final double[] warm = new double[48];
        Arrays.fill(warm, 10.0);
        compute(SnowMethod.TEMPERATURE_INDEX, warm, sub -> {
            final SoilMoistureAccount sma = (SoilMoistureAccount) sub.setLossMethod(LossMethod.SOIL_MOISTURE_ACCOUNT);
            sma.setSoilInitialStorage("0");
            sma.setMaximumInfiltration("10");
            sma.setSoilStorageCapacity("30");
            sma.setSoilTensionCapacity("20");
            sma.setSoilPercRate("0");
            sma.setGw1StorageCapacity("20");
            sma.setGw1InitialStorage("50");
            sma.setGw1PercRate("0");
            sma.setGw1RouteCoeff("10");
        }, snow -> {
            ((BandedTemperatureIndexSnow) snow).setIndexPrecip(new HecDouble(1000));
            band((BandedTemperatureIndexSnow) snow, "Band 1", "500", "25", "1000");
            band((BandedTemperatureIndexSnow) snow, "Band 2", "1500", "75", "2000");
        });
        final double[] one = record("/SUB-1-BAND 1/STORAGE-SOIL/"), two = record("/SUB-1-BAND 2/STORAGE-SOIL/"), sub = record("/SUB-1/STORAGE-SOIL/");
        assertEquals(5, one[1], 1e-6, Arrays.toString(one));
        assertEquals(30 * (1 - Math.exp(-1 / 3.0)), two[1], 0.05, Arrays.toString(two));
        final double[] saturation = record("/SUB-1/SATURATION"), oneSaturation = record("/SUB-1-BAND 1/SATURATION");
        // (the subbasin's record starts at 00:00, its bands' at 01:00)
        for (int i = 0; i < one.length; i++) {
            assertEquals(0.25 * one[i] + 0.75 * two[i], sub[i + 1], 1e-6, Arrays.toString(sub));
            assertEquals(sub[i + 1] / 30, saturation[i + 1], 1e-6, Arrays.toString(saturation));
            assertEquals(one[i] / 30, oneSaturation[i], 1e-6, Arrays.toString(oneSaturation));
        }
        // the subbasin's groundwater holds the bands' 10 e^(-h / 10) mm, releases the difference each hour and
        // percolates none (its records of the hours start at 01:00)
        final double[] gw = record("/SUB-1/STORAGE-GW-1/"), release = record("/SUB-1/OUTFLOW-GW-1/"), perc = record("/SUB-1/PERC-GW-1/");
        for (int h = 0; h < gw.length; h++) {
            assertEquals(10 * Math.exp(-h / 10.0), gw[h], 1e-5, Arrays.toString(gw));
        }
        for (int h = 1; h < gw.length; h++) {
            assertEquals(10 * (Math.exp((1 - h) / 10.0) - Math.exp(-h / 10.0)), release[h - 1], 1e-5, Arrays.toString(release));
            assertEquals(0, perc[h - 1], 1e-9, Arrays.toString(perc));
        }
    }

    /** The values of the run's first record whose path holds the given parts. */
    private static double[] record(String parts) {
        final String file = runs.getRun("Run 1").getDssFileName();
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains(parts)).findFirst().orElseThrow(() -> new AssertionError("no " + parts));
        assertEquals(0, new HecTimeSeries(file).read(series, false));
        return series.values;
    }

    private static void assertStoresTheColdDaysSnowAndItsMelt() {
        final double[][] values = {record("/SUB-1/SWE/"), record("/SUB-1/PRECIP-LWASS/")};
        // The cold day's 35 mm lie in the pack; the warm day melts them.
        assertEquals(35.0, Arrays.stream(values[0]).max().getAsDouble(), 1e-3, Arrays.toString(values[0]));
        assertEquals(0.0, values[0][values[0].length - 1], 1e-3, Arrays.toString(values[0]));
        assertEquals(35.0, Arrays.stream(values[1]).sum(), 1e-3, Arrays.toString(values[1]));
    }
}
