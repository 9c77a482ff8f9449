package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.NodeType;
import app.grid.GridCell;

import hms.db.ParameterSet;
import hms.geo.BasinFileLocator;
import hms.geo.GeometryUtil;
import hms.grid.GridDefinition;
import hms.interpolation.GridPointsBuilder;
import hms.model.Project;
import hms.model.Descriptor;
import hms.model.ProjectManager;
import hms.model.basin.discretization.FileDiscretizationBuilder;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.loss.BasinParameter;
import hms.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.GriddedSoilMoistureAccount;
import hms.model.basin.loss.InitialVariable;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.ScsLoss2;
import hms.model.basin.loss.ScsLossParameter;
import hms.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.gage.HumidityGrid;
import hms.model.met.SubbasinMet;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.GridShortwaveComponent;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.interpolation.GriddedDssWriter;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunManager;
import hms.model.project.RunProject;
import hms.task.CreateDataTask;
import hms.task.RenameTask;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The gridded loss methods and the ModClark transform computed within a simulation run: a subbasin of two grid
 * cells of 18 km2 at the outlet takes the hourly rain of a gage (1 mm in an hour on 36 km2 = 10 m3/s); with
 * R = dt / 2 the flow of an hour is the excess of that hour.
 */
class GriddedRunTest {

    private static final String RAIN = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
    private static final double[] MM = new double[24];

    static {
        MM[1] = 5;
        MM[2] = 20;
        MM[3] = 10;
    }

    private static ProjectManager engine;
    private static Path work;
    private static int projects;
    private static String runFile;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-gridded");
    }

    @AfterEach
    void close() {
        engine.closeProject();
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** Sub-1 on cells (10, 20) and (11, 20), ModClark R = dt / 2, loss set up by the caller; the stored hourly flows. */
    private static double[] computeCells(Consumer<Subbasin> setup) throws Exception {
        return computeCells(setup, met -> { });
    }

    private static double[] computeCells(Consumer<Subbasin> setup, Consumer<MetModel> metSetup) throws Exception {
        final Path dir = work.resolve("P" + (++projects));
        final Project project = engine.createProject(dir.getFileName().toString(), dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        final TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = RAIN;
        tsc.values = MM;
        tsc.numberValues = MM.length;
        tsc.interval = 60;
        tsc.units = "MM";
        tsc.type = "PER-CUM";
        tsc.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(tsc));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(RAIN);
        final Path cells = Files.writeString(dir.resolve("cells.mod"),
                "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n\nSubbasin: Sub-1\n"
                + "     GridCell: 10 20 0.00 18.0\n     GridCell: 11 20 0.00 18.0\nEnd:\n");

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        final ModClarkTransform t = (ModClarkTransform) sub.setTransformMethod(TransformMethod.MOD_CLARK);
        t.setTimeOfConcentration("1");
        t.setStorageCoefficient("0.5");
        sub.setDiscretization(new FileDiscretizationBuilder().path(cells.toString()).build());
        setup.accept(sub);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();

        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        final SubbasinMet station = met.addStation("Sub-1");
        ((SpecifiedAveragePrecip) station.getPrecipitation()).setGageName("G1");
        metSetup.accept(met);
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final Control control = project.createNewControl("Day", "", true);
        control.setStartTime(new HecTime("01Jan2020", "00:00"));
        control.setEndTime(new HecTime("02Jan2020", "00:00"));
        control.setInterval(60);
        assertEquals(0, project.saveAll());

        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run 1", "", "Basin", "Met", "Day"));
        assertTrue(runs.computeRunUnspecified("Run 1", true), "run not computed");
        final RunProject run = runs.getRun("Run 1");
        final String file = runFile = run.getDssFileName();
        final String path = Arrays.stream(HecDss.open(file).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/FLOW/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of Sub-1 in " + file));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(file).read(flows, false));
        return flows.values;
    }

    /**
     * A parameter grid of the type given, named as its C part, holding the values of cells (10, 20) and (11, 20)
     * (0 in the 2 cells above them) at the start of the run, in a DSS file of the subbasin's project; its name.
     */
    private static String grid(NodeType type, String name, String units, float first, float second) {
        final String dss = work.resolve("P" + projects).resolve("grids.dss").toString();
        final String pathname = "/SHG/BASIN/" + name + "/*//TEST/";
        final GriddedDssWriter writer = new GriddedDssWriter(DssDataType.INST_VAL, dss, pathname);
        writer.open(new GridPointsBuilder().setGrid(GridDefinition.builder().setOriginX(20000).setOriginY(40000)
                .setCellWidth(2000).setCellHeight(2000).setColumns(2).setRows(2).setCrs(GeometryUtil.albersCrs())
                .build()).build(), units, 1);
        writer.write(new float[] {first, second, 0, 0}, 0, 60, new HecTime("01Jan2020", "00:00"));
        writer.close();
        try {
            EventBus.submit(new CreateDataTask(type, name, "")).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        final CropGrid grid = DataStore.getGridData().getGrid(name, DataType.fromPlugin(type));
        grid.setWindowFromPeriod(EntryType.EXTERNAL_DSS);
        grid.setWindowFromCode(dss);
        grid.setWindowFromLabel(pathname);
        return name;
    }

    /** Sub-1's record of the last run whose C part is given, by the hour from 00:00. */
    private static double[] hourly(String cPart) {
        final TimeSeriesContainer series = new TimeSeriesContainer();
        series.fullName = Arrays.stream(HecDss.open(runFile).getCatalog(false, "*"))
                .filter(p -> p.contains("/SUB-1/" + cPart + "/")).findFirst().orElseThrow(AssertionError::new);
        assertEquals(0, new HecTimeSeries(runFile).read(series, false));
        final double[] values = new double[25];
        final int start = new HecTime("01Jan2020", "00:00").getMinutes();
        for (int i = 0; i < series.numberValues; i++) {
            values[(series.times[i] - start) / 60] = series.values[i];
        }
        return values;
    }

    /** SCS excess (mm) of a cumulative rain P on a cell of the curve number, Ia = 0.2 S. */
    private static double scs(double p, double cn) {
        final double s = 25400 / cn - 254;
        return p > 0.2 * s ? (p - 0.2 * s) * (p - 0.2 * s) / (p + 0.8 * s) : 0;
    }

    @Test
    void griddedScsTakesEachCellsOwnCurveNumber() throws Exception {
        final double[] q = computeCells(sub -> ((GriddedScsLoss) sub.setLossMethod(LossMethod.GRIDDED_SCS_LOSS))
                .setCurveNumberGrid(grid(NodeType.SCSCURVE_GRIDS, "CURVE NUMBER", "", 80, 90)));
        // with canopy None all of each hour's rain passes the canopy, and the cumulative excess at the end of each
        // hour is the excess up to then
        final double[] canopy = hourly("EXCESS-CANOPY");
        final double[] cumulative = hourly("PRECIP-EXCESS-CUM");
        double p = 0;
        double before = 0;
        for (int h = 1; h < 8; h++) {
            p += MM[h - 1];
            final double now = (scs(p, 80) + scs(p, 90)) / 2;
            // (the cells convert 1 mm a minute on 1 km2 to 16.667 m3/s: 2e-5 off)
            assertEquals(10 * (now - before), q[h], 1e-4 * q[h] + 1e-6, "hour " + h + ": " + Arrays.toString(q));
            assertEquals(MM[h - 1], canopy[h], 1e-6, "hour " + h + ": " + Arrays.toString(canopy));
            assertEquals(now, cumulative[h], 1e-6, "hour " + h + ": " + Arrays.toString(cumulative));
            before = now;
        }
        // the lumped method on the cells: each cell loses as the subbasin's curve number
        final double[] lumped = computeCells(sub -> ((ScsLoss2) sub.setLossMethod(LossMethod.SCS_LOSS)).setCurveNumber("80"));
        p = 0;
        before = 0;
        for (int h = 1; h < 8; h++) {
            p += MM[h - 1];
            final double now = scs(p, 80);
            assertEquals(10 * (now - before), lumped[h], 1e-4 * lumped[h] + 1e-6, "hour " + h + ": " + Arrays.toString(lumped));
            before = now;
        }
    }

    /** Valid curve numbers of the cells (80 and 90, Ia = 0.2 S) give no warning of their initial abstraction. */
    @Test
    void griddedScsOfValidCurveNumbersLogsNoAbstractionWarning() throws Exception {
        final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
        final hms.ErrorObserver messages = new hms.ErrorObserver(hms.ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeWarning(String message) {
                log.add(message);
            }
        };
        try {
            computeCells(sub -> ((GriddedScsLoss) sub.setLossMethod(LossMethod.GRIDDED_SCS_LOSS))
                    .setCurveNumberGrid(grid(NodeType.SCSCURVE_GRIDS, "CURVE NUMBER", "", 80, 90)));
        } finally {
            messages.releaseReferences();
        }
        assertTrue(log.stream().noneMatch(m -> m.startsWith("WARNING 41743")), log::toString);
    }

    @Test
    void aCurveNumberGridRenamedInTheGridManagerStaysTheGriddedScsLossGrid() throws Exception {
        final double[] q = computeCells(sub -> ((GriddedScsLoss) sub.setLossMethod(LossMethod.GRIDDED_SCS_LOSS))
                .setCurveNumberGrid(grid(NodeType.SCSCURVE_GRIDS, "CURVE NUMBER", "", 80, 90)));
        // the basin model is closed: the rename opens it from its file, which names the grid by its old name
        assertEquals("CN", EventBus.submit(new RenameTask(NodeType.SCSCURVE_GRIDS, "CURVE NUMBER", "CN", Optional.empty())).get());
        final BasinModel3 proxy = engine.project().getBasinProxy("Basin");
        assertEquals("CN", ((GriddedScsLoss) ((Subbasin) proxy.acquireModel().getElement("Sub-1")).getLossRate()).getCurveNumberGrid());
        proxy.release();
        assertTrue(engine.project().getRunManager().computeRunUnspecified("Run 1", true), "run not computed after the rename");
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = Arrays.stream(HecDss.open(runFile).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().contains("/SUB-1/FLOW/")).findFirst().orElseThrow(AssertionError::new);
        assertEquals(0, new HecTimeSeries(runFile).read(flows, false));
        assertArrayEquals(q, flows.values, 1e-9);
    }

    @Test
    void curveNumbersKeptForEachCellInTheBasinDataSourceAreUsedByTheRun() throws Exception {
        final double[] q = computeCells(sub -> {
            // The basin has no coordinate system and so no data source yet: storing the values makes it.
            final GriddedScsLoss loss = (GriddedScsLoss) sub.setLossMethod(LossMethod.GRIDDED_SCS_LOSS);
            loss.setCurveNumberInitialType(GridType.SPECIFIED_VALUES);
            final List<GridCell> cells = sub.getCells();
            final ParameterSet[] typed = new ParameterSet[cells.size()];
            for (int i = 0; i < typed.length; i++) {
                typed[i] = ParameterSet.of(cells.get(i).getCell());
                typed[i].setValue(ScsLossParameter.CURVE_NUMBER, cells.get(i).getIndexI() == 10 ? 80 : 90);
            }
            loss.setCurveNumberRecords(typed);
        });
        double p = 0;
        double before = 0;
        for (int h = 1; h < 8; h++) {
            p += MM[h - 1];
            final double now = (scs(p, 80) + scs(p, 90)) / 2;
            assertEquals(10 * (now - before), q[h], 1e-4 * q[h] + 1e-6, "hour " + h + ": " + Arrays.toString(q));
            before = now;
        }
    }

    @Test
    void griddedDeficitConstantFillsEachCellsDeficitThenLosesItsPercolationRate() throws Exception {
        // No evapotranspiration: a cell with a deficit of 10 mm loses 0, 6.5 and 2 mm of the 5, 20 and 10 mm, a cell
        // with none 2 mm in each hour (as the lumped method).
        final double[] q = computeCells(sub -> {
            final GriddedDeficitConstant loss = (GriddedDeficitConstant) sub.setLossMethod(LossMethod.GRIDDED_DEFICIT_CONSTANT);
            loss.setInitialDeficitGrid(grid(NodeType.MOISTURE_DEFICIT_GRIDS, "INITIAL DEFICIT", "MM", 10, 0));
            loss.setMaximumDeficitGrid(grid(NodeType.MOISTURE_DEFICIT_GRIDS, "MAXIMUM DEFICIT", "MM", 40, 40));
            loss.setPercolationRateGrid(grid(NodeType.PR_GRIDS, "PERCOLATION RATE", "MM/HR", 2, 2));
        });
        assertArrayEquals(new double[] {0, 0, 15, 157.5, 80, 0}, Arrays.copyOf(q, 6), 1e-2, Arrays.toString(q));
        // the subbasin's deficit is its cells' area-weighted deficit, (10, 5, 0 and 0 mm) / 2 at the end of each hour,
        // its saturation 1 - deficit / 40 mm and its percolation (0, 1.5, 2 and 2, 2, 2 mm) / 2 in the hours of rain
        final double[] deficit = hourly("MOISTURE DEFICIT"), saturation = hourly("SATURATION FRACTION");
        final double[] perc = hourly("PERC-SOIL");
        for (int h = 1; h < 24; h++) {
            final double d = h < 2 ? 5 : h < 3 ? 2.5 : 0;
            assertEquals(d, deficit[h], 1e-6, "hour " + h + ": " + Arrays.toString(deficit));
            assertEquals(1 - d / 40, saturation[h], 1e-6, "hour " + h + ": " + Arrays.toString(saturation));
            assertEquals(h == 2 ? 1 : h == 3 ? 1.75 : h == 4 ? 2 : 0, perc[h], 1e-6, "hour " + h + ": " + Arrays.toString(perc));
        }
    }

    @Test
    void griddedGreenAndAmptPondsOnlyTheCellOfLowConductivity() throws Exception {
        // Deficit 0.35, suction 100 mm: with K = 1 mm/h the 5 mm of the second hour all infiltrate and through the
        // third F rises from 5 by K t = F - 5 - S ln((F + S) / 40), S = 35 mm; with K = 25 mm/h nothing ponds.
        final double[] q = computeCells(sub -> {
            final GriddedGreenAmptLoss loss = (GriddedGreenAmptLoss) sub.setLossMethod(LossMethod.GRIDDED_GREEN_AMPT);
            loss.setInitialVariable(InitialVariable.MOISTURE_DEFICIT);
            loss.setMoistureDeficitGrid(grid(NodeType.WATER_CONTENT_GRIDS, "WATER CONTENT", "", 0.35f, 0.35f));
            loss.setSuctionGrid(grid(NodeType.WATER_POTENTIAL_GRIDS, "WATER POTENTIAL", "MM", 100, 100));
            loss.setConductivityGrid(grid(NodeType.PR_GRIDS, "PERCOLATION RATE", "MM/HR", 1, 25));
            loss.setImperviousGrid(grid(NodeType.IMP_AREA_GRIDS, "IMPERVIOUS", "%", 0, 0));
        });
        double f = 10;
        for (int i = 0; i < 50; i++) {
            f = 5 + 1 + 35 * Math.log((f + 35) / 40);
        }
        assertEquals(0.0, q[2], 1e-6, Arrays.toString(q));
        assertEquals((20 - (f - 5)) * 10 / 2, q[3], 1e-4 * q[3], Arrays.toString(q));
        // the subbasin's infiltration of the hour is the cells' average
        assertEquals((f - 5 + 20) / 2, hourly("INFILTRATION")[3], 1e-6);
    }

    /**
     * A simple surface of 5 mm over 10 mm of initial and 5 mm/h of constant loss on the cells: the soil takes the first
     * hour's 5 mm, then the 5 mm left of the initial loss and 5 mm/h over the 3/4 of the hour after it, the surface fills
     * and 6.25 mm run off; it stays full through the third hour and the soil drains it in the fourth.
     */
    @Test
    void simpleSurfaceOnTheCellsStoresTheirWater() throws Exception {
        final double[] q = computeCells(sub -> {
            final StorageBase surface = (StorageBase) sub.setSurfaceMethod(SurfaceMethod.SIMPLE);
            surface.setInitialPercent("0");
            surface.setStorageCapacity("5");
            final InitialConstantState loss = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
            loss.setInitialLossByName("10");
            loss.setConstantRateByName("5");
        });
        assertArrayEquals(new double[] {0, 0, 0, 62.5, 50, 0}, Arrays.copyOf(q, 6), 1e-2, Arrays.toString(q));
        assertArrayEquals(new double[] {0, 0, 0, 5, 5, 0}, Arrays.copyOf(hourly("STORAGE-SURFACE"), 6), 1e-6);
        // without ET the surface loses nothing to it
        assertArrayEquals(new double[6], Arrays.copyOf(hourly("ET-SURFACE"), 6), 1e-6);
        // and the gridded simple surface of 5 mm on each cell holds the same
        computeCells(sub -> {
            final GriddedSimpleSurface surface = (GriddedSimpleSurface) sub.setSurfaceMethod(SurfaceMethod.GRIDDED_SIMPLE);
            surface.setStorageCapacityGrid(grid(NodeType.SC_GRIDS, "SURFACE STORAGE CAPACITY", "MM", 5, 5));
            surface.setParameter(surface.getParameters().get(0), new HecDouble(0));
            final InitialConstantState loss = (InitialConstantState) sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
            loss.setInitialLossByName("10");
            loss.setConstantRateByName("5");
        });
        assertArrayEquals(new double[] {0, 0, 0, 5, 5, 0}, Arrays.copyOf(hourly("STORAGE-SURFACE"), 6), 1e-6);
    }

    /**
     * The lumped soil moisture accounting on the cells, its groundwater of 20 mm half full, without percolation, draining
     * through 10 h: the subbasin's groundwater holds 10 e^(-h / 10) mm and releases the difference each hour.
     */
    @Test
    void soilMoistureAccountingOnTheCellsReleasesItsGroundwater() throws Exception {
        computeCells(sub -> {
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
        });
        final double[] gw = hourly("STORAGE-GW-1"), release = hourly("OUTFLOW-GW-1");
        for (int h = 1; h < 24; h++) {
            assertEquals(10 * Math.exp(-h / 10.0), gw[h], 1e-5, Arrays.toString(gw));
            assertEquals(10 * (Math.exp((1 - h) / 10.0) - Math.exp(-h / 10.0)), release[h], 1e-5, Arrays.toString(release));
        }
    }

    /**
     * The Green and Ampt and the soil moisture accounting cells above, their values kept for each cell in the basin's
     * data source (as the loss rate tables keep them): the runs match those from the grids.
     */
    @Test
    void griddedGreenAmptAndSoilMoistureTakeTheValuesKeptForEachCell() throws Exception {
        final double[] ampt = computeCells(sub -> {
            final GriddedGreenAmptLoss loss = (GriddedGreenAmptLoss) sub.setLossMethod(LossMethod.GRIDDED_GREEN_AMPT);
            loss.setInitialVariable(InitialVariable.MOISTURE_DEFICIT);
            final Map<Descriptor, double[]> values = Map.of(GreenAmptParameter.MOISTURE_DEFICIT, new double[] {0.35, 0.35},
                    GreenAmptParameter.WETTING_FRONT_SUCTION, new double[] {100, 100},
                    GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, new double[] {1, 25}, GreenAmptParameter.PERCENT_IMPERVIOUS, new double[] {0, 0});
            values.keySet().forEach(p -> loss.setStateType((GreenAmptParameter) p, GridType.SPECIFIED_VALUES));
            loss.setStates(cellValues(sub, values));
        });
        double f = 10;
        for (int i = 0; i < 50; i++) {
            f = 5 + 1 + 35 * Math.log((f + 35) / 40);
        }
        assertEquals(0.0, ampt[2], 1e-6, Arrays.toString(ampt));
        assertEquals((20 - (f - 5)) * 10 / 2, ampt[3], 1e-4 * ampt[3], Arrays.toString(ampt));
        final double[] q = computeCells(sub -> {
            final GriddedSoilMoistureAccount loss =
                    (GriddedSoilMoistureAccount) sub.setLossMethod(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT);
            loss.applySoilStorageValue(new HecDouble(0));
            final Map<Descriptor, double[]> values = Map.of(BasinParameter.SOIL_STORAGE_CAPACITY, new double[] {100, 0},
                    BasinParameter.SOIL_TENSION_CAPACITY, new double[] {50, 0}, BasinParameter.SOIL_INFILTRATION_RATE, new double[] {2, 0},
                    BasinParameter.SOIL_PERC_RATE, new double[] {0, 0}, BasinParameter.GW1_STORAGE_CAPACITY, new double[] {0, 0},
                    BasinParameter.GW1_PERC_RATE, new double[] {0, 0}, BasinParameter.GW1_ROUTE_COEFF, new double[] {100, 100},
                    BasinParameter.GW2_STORAGE_CAPACITY, new double[] {0, 0}, BasinParameter.GW2_PERC_RATE, new double[] {0, 0},
                    BasinParameter.GW2_ROUTE_COEFF, new double[] {100, 100});
            loss.setSoilStorageCapacityState(GridType.SPECIFIED_VALUES);
            loss.setSoilTensionCapacityState(GridType.SPECIFIED_VALUES);
            loss.setSoilInfiltrationRateState(GridType.SPECIFIED_VALUES);
            loss.setSoilPercRateState(GridType.SPECIFIED_VALUES);
            loss.setGw1StorageCapacityState(GridType.SPECIFIED_VALUES);
            loss.setGw1PercRateState(GridType.SPECIFIED_VALUES);
            loss.setGw1RouteCoeffState(GridType.SPECIFIED_VALUES);
            loss.setGw2StorageCapacityState(GridType.SPECIFIED_VALUES);
            loss.setGw2PercRateState(GridType.SPECIFIED_VALUES);
            loss.setGw2RouteCoeffState(GridType.SPECIFIED_VALUES);
            loss.setGridResults(cellValues(sub, values));
        });
        assertArrayEquals(new double[] {0, 0, 5 * (3 + 5), 5 * (18 + 20), 5 * (8 + 10), 0}, Arrays.copyOf(q, 6), 1.0,
                Arrays.toString(q));
    }

    /** The basin's data source (made by GDAL's OGR) and records of each parameter's values for cells (10, 20) and (11, 20). */
    private static ParameterSet[] cellValues(Subbasin sub, Map<Descriptor, double[]> values) {
        BasinFileLocator.createDataSource(sub.getBasinModel(), GeometryUtil.albersCrs()).delete();
        final List<GridCell> cells = sub.getCells();
        final ParameterSet[] typed = new ParameterSet[cells.size()];
        for (int i = 0; i < typed.length; i++) {
            final ParameterSet row = typed[i] = ParameterSet.of(cells.get(i).getCell());
            final int cell = cells.get(i).getIndexI() - 10;
            values.forEach((p, v) -> row.setValue(p, v[cell]));
        }
        return typed;
    }

    @Test
    void griddedSoilMoistureAccountInfiltratesOnlyOnTheCellWithSoil() throws Exception {
        // Empty soil of 100 mm, 2 mm/h at most (falling a little as the soil fills), no percolation and groundwater
        // of 20 mm (40 on the other cell) half full, draining through 10 h: that cell loses about 2 mm in each hour (as
        // the lumped method), the other cell, whose soil takes 0 mm/h, none.
        final double[] q = computeCells(sub -> {
            final GriddedSoilMoistureAccount loss =
                    (GriddedSoilMoistureAccount) sub.setLossMethod(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT);
            loss.applySoilStorageValue(new HecDouble(0));
            loss.setSoilStorageCapacityGrid(grid(NodeType.SC_GRIDS, "SOIL STORAGE CAPACITY", "MM", 100, 100));
            loss.setSoilTensionCapacityGrid(grid(NodeType.SC_GRIDS, "TENSION STORAGE CAPACITY", "MM", 50, 50));
            loss.setSoilInfiltrationRateGrid(grid(NodeType.PR_GRIDS, "INFILTRATION PERCOLATION RATE", "MM/HR", 2, 0));
            loss.setSoilPercRateGrid(grid(NodeType.PR_GRIDS, "PERCOLATION RATE", "MM/HR", 0, 0));
            loss.setGw1StorageCapacityGrid(grid(NodeType.SC_GRIDS, "GW STORAGE CAPACITY", "MM", 20, 40));
            loss.applyGw1StorageValue(new HecDouble(50));
            loss.setGw2StorageCapacityGrid(grid(NodeType.SC_GRIDS, "GW2 STORAGE CAPACITY", "MM", 0, 0));
            loss.setGw1PercRateGrid("PERCOLATION RATE");
            loss.setGw2PercRateGrid("PERCOLATION RATE");
            loss.setGw1RouteCoeffGrid(grid(NodeType.STORE_GRIDS, "STORAGE COEFFICIENT", "HR", 10, 10));
            loss.setGw2RouteCoeffGrid("STORAGE COEFFICIENT");
        });
        assertArrayEquals(new double[] {0, 0, 5 * (3 + 5), 5 * (18 + 20), 5 * (8 + 10), 0}, Arrays.copyOf(q, 6), 1.0,
                Arrays.toString(q));
        // the subbasin holds the cells' area-weighted water: the soil half of 100 (1 - e^(-0.02 t)) mm over t hours of
        // rain, its saturation that over the cells' 100 mm, the groundwater 15 e^(-h / 10) mm, releasing the difference
        // each hour
        final double[] soil = hourly("STORAGE-SOIL"), gw = hourly("STORAGE-GW-1"), release = hourly("OUTFLOW-GW-1");
        final double[] saturation = hourly("SATURATION FRACTION");
        for (int h = 1; h < 8; h++) {
            assertEquals(50 * (1 - Math.exp(-0.02 * Math.min(h - 1, 3))), soil[h], 1e-3, Arrays.toString(soil));
            assertEquals(soil[h] / 100, saturation[h], 1e-9, Arrays.toString(saturation));
            assertEquals(15 * Math.exp(-h / 10.0), gw[h], 1e-5, Arrays.toString(gw));
            assertEquals(15 * (Math.exp((1 - h) / 10.0) - Math.exp(-h / 10.0)), release[h], 1e-5, Arrays.toString(release));
        }
    }

    /** An hourly grid set made as the grid manager makes one (CreateDataTask, then its source's kind, file and record). */
    private static void gridSet(NodeType type, String name, String part, String units, float first, float second) {
        final String dss = work.resolve("P" + projects).resolve(name + ".dss").toString();
        final String pathname = "/SHG/BASIN/" + part + "/*/*/GRID/";
        final GriddedDssWriter writer = new GriddedDssWriter(DssDataType.INST_VAL, dss, pathname);
        writer.open(new GridPointsBuilder().setGrid(GridDefinition.builder().setOriginX(20000).setOriginY(40000)
                .setCellWidth(2000).setCellHeight(2000).setColumns(2).setRows(2).setCrs(GeometryUtil.albersCrs())
                .build()).build(), units, 25);
        final HecTime time = new HecTime("01Jan2020", "00:00");
        for (int h = 0; h <= 24; h++, time.add(60)) {
            writer.write(new float[] {first, second, 0, 0}, h, 60, time);
        }
        writer.close();
        try {
            EventBus.submit(new CreateDataTask(type, name, "")).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        final CropGrid grid = DataStore.getGridData().getGrid(name, DataType.fromPlugin(type));
        grid.setWindowFromPeriod(EntryType.EXTERNAL_DSS);
        grid.setWindowFromCode(dss);
        grid.setWindowFromLabel(pathname);
    }

    /**
     * A humidity grid made as the grid manager makes one (CreateDataTask, then its source's kind, file and record):
     * the grid validator takes it and a run of grid humidity on the cells computes; the subbasin's record is the
     * area-weighted mean of its cells' 50 and 70 %.
     */
    @Test
    void gridHumidityOnTheCellsComputes() throws Exception {
        computeCells(sub -> { }, met -> {
            gridSet(NodeType.HUMIDITY_GRIDSETS, "Moist", "HUMIDITY", "%", 50, 70);
            ((HumidityGrid) met.setDewPointType(DewPointMethodType.GRID_HUMIDITY)).setGridName("Moist");
            assertTrue(DataStore.getGridData().getGridInfo("Moist", DataType.HUMIDITY).isStoredLocally());
            // the dew point of each step is worked out from the humidity and the air temperature (10 C)
            final TimeSeriesContainer air = new TimeSeriesContainer();
            air.fullName = "//T1/TEMPERATURE/01JAN2020/1HOUR/GAGE/";
            air.values = new double[24];
            Arrays.fill(air.values, 10);
            air.numberValues = 24;
            air.interval = 60;
            air.units = "DEG C";
            air.type = "PER-AVER";
            air.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
            final String gages = work.resolve("P" + projects).resolve("gages.dss").toString();
            assertEquals(0, new HecTimeSeries(gages).write(air));
            final DataEntry gage = DataStore.getGageData().createGage("T1", "", GageType.TEMPERATURE_GAGE);
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(gages);
            gage.setRelativePath(air.fullName);
            met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
            met.getSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
        });
        final TimeSeriesContainer rh = new TimeSeriesContainer();
        rh.fullName = Arrays.stream(HecDss.open(runFile).getCatalog(false, "*"))
                .filter(p -> p.contains("/SUB-1/RELATIVE HUMIDITY/")).findFirst().orElseThrow(AssertionError::new);
        assertEquals(0, new HecTimeSeries(runFile).read(rh, false));
        assertEquals(24, rh.numberValues);
        Arrays.stream(rh.values).forEach(v -> assertEquals(60, v, 1e-6, Arrays.toString(rh.values)));
    }

    /**
     * Stefan-Boltzmann longwave on the cells (air 10 C, dew point 5 C): the run computes, the rain reaches the flow
     * and the subbasin stores the cells' longwave and grid shortwave.
     */
    @Test
    void stefanBoltzmannLongwaveOnTheCellsComputes() throws Exception {
        final double[] q = computeCells(sub -> { }, met -> {
            final String gages = work.resolve("P" + projects).resolve("gages.dss").toString();
            for (String name : new String[] {"T1", "D1"}) {
                final TimeSeriesContainer air = new TimeSeriesContainer();
                air.fullName = "//" + name + "/TEMPERATURE/01JAN2020/1HOUR/GAGE/";
                air.values = new double[24];
                Arrays.fill(air.values, name.equals("T1") ? 10 : 5);
                air.numberValues = 24;
                air.interval = 60;
                air.units = "DEG C";
                air.type = "PER-AVER";
                air.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
                assertEquals(0, new HecTimeSeries(gages).write(air));
                final DataEntry gage = DataStore.getGageData().createGage(name, "", GageType.TEMPERATURE_GAGE);
                gage.setPathPart(EntryType.EXTERNAL_DSS);
                gage.setDirectoryPath(gages);
                gage.setRelativePath(air.fullName);
            }
            met.setTemperatureMethod(AirTemperatureType.GAGE_TEMPERATURE);
            met.getSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
            met.setDewPointType(DewPointMethodType.GAGE_DEW_POINT);
            met.getSubbasin("Sub-1").getDewPoint().setDewPointGageName("D1");
            met.setLongwaveType(LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE);
            gridSet(NodeType.RADIATION_GRIDSETS, "Sun", "RADIATION-SHORT", "WATT/M2", 100, 300);
            ((GridShortwaveComponent) met.setShortwaveType(ShortwaveType.GRID_SHORTWAVE)).setGridName("Sun");
        });
        assertArrayEquals(new double[] {0, 0, 50, 200, 100, 0}, Arrays.copyOf(q, 6), 1e-2, Arrays.toString(q));
        // the subbasin's record is the mean of its cells' (Bras: emissivity 0.74 + 0.0049 e (mb), e at the dew point)
        final TimeSeriesContainer lw = new TimeSeriesContainer();
        lw.fullName = Arrays.stream(HecDss.open(runFile).getCatalog(false, "*"))
                .filter(p -> p.contains("/SUB-1/RADIATION-LONG/")).findFirst().orElseThrow(AssertionError::new);
        assertEquals(0, new HecTimeSeries(runFile).read(lw, false));
        assertEquals(24, lw.numberValues);
        final double expected = (0.74 + 0.0049 * 10 * 0.6108 * Math.exp(17.27 * 5 / (5 + 237.3))) * 5.6703728287e-8
                * Math.pow(283.15, 4);
        Arrays.stream(lw.values).forEach(v -> assertEquals(expected, v, 0.1, Arrays.toString(lw.values)));
        // and the mean of its cells' shortwave of the grid (100 and 300 W/m2)
        final TimeSeriesContainer sw = new TimeSeriesContainer();
        sw.fullName = Arrays.stream(HecDss.open(runFile).getCatalog(false, "*"))
                .filter(p -> p.contains("/SUB-1/RADIATION-SHORT/")).findFirst().orElseThrow(AssertionError::new);
        assertEquals(0, new HecTimeSeries(runFile).read(sw, false));
        assertEquals(24, sw.numberValues);
        Arrays.stream(sw.values).forEach(v -> assertEquals(200, v, 1e-6, Arrays.toString(sw.values)));
    }
}
