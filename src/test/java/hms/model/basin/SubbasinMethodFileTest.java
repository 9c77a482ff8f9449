/*
 * Checks that the methods and parameters set on subbasins survive being saved with a project and
 * read back from the basin model file. The first test builds seven subbasins, A to G, in one basin
 * of a new project. Between them they cover every canopy, surface, loss, transform and baseflow
 * class the test imports, plus the kinematic wave's planes, channels and routing. It saves the
 * project, checks the file's text, closes the project, reopens it from its .hms file and compares
 * each value. The second test writes a basin file by hand, saves it and reopens it, to check that
 * a grid cell file in a sibling folder is still found.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.loss.DeficitConstantMethod;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.ExponentialLoss;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.InitialVariable;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.ScsLoss2;
import hms.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.MonthlyBaseflow;
import hms.model.basin.recession.RecessionLayer;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SubbasinElement;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.TabularTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The subbasin's methods in the basin model file: subbasins whose canopy, surface, loss,
 * transform and baseflow are set as the editors set them are saved with the project, and the
 * basin model read back from its file holds the same methods and parameters.
 */
class SubbasinMethodFileTest {

    /**
     * The engine is shared by both tests; it is set once in the class setup and shut down after
     * the last test.
     */
    private static ProjectManager engine;
    /**
     * A temporary folder shared by both tests, each of which works in its own subfolder (Methods,
     * Grid, Grid2).
     */
    private static Path work;

    /**
     * Runs once before any test, so the home folder, engine and work folder are shared across both
     * tests.
     */
    @BeforeAll
    static void engine() throws Exception {
        // With no display, every test of the class is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Pointing user.home at a fresh temporary folder before the engine starts keeps anything
        // the engine writes under the user's home out of the real one.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        // The application is constructed before Hms.hmsEngine() is asked for on the next line.
        new Hms(false, true);
        engine = Hms.hmsEngine();
        // Created after the engine starts; each test resolves its own subfolder here.
        work = Files.createTempDirectory("hms-basin");
    }

    @AfterAll
    static void shutdown() {
        // Stops the engine started in the class setup once both tests have run.
        Hms.shutdownEngine();
    }

    @Test
    void methodsAndParametersComeBackFromTheBasinFile() throws Exception {
        // The project folder; the saved basin file and Methods.hms are later read from here.
        final Path dir = work.resolve("Methods");
        final Project project = engine.createProject("Methods", dir.toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        // The editable model behind the proxy; every element below is created on it before the
        // proxy saves.
        final BasinModel2 basin = proxy.acquireModel();
        // The second test opens its basin with the same unit system value, 2.
        basin.setUnitSystem(2);

        // Subbasin A sets all five method kinds; each parameter setter returns 0 when it accepts
        // the text, which the assertEquals(0, ...) calls require.
        final Subbasin a = (Subbasin) basin.createElement("A", ElementType.SUBBASIN);
        a.setArea("12.5");
        final SimpleCanopy canopy = (SimpleCanopy) a.setCanopyMethod(CanopyMethod.SIMPLE);
        assertEquals(0, canopy.setInitialStoragePercent("10"));
        assertEquals(0, canopy.setStorageCapacity("2.5"));
        final StorageBase surface = (StorageBase) a.setSurfaceMethod(SurfaceMethod.SIMPLE);
        assertEquals(0, surface.setInitialPercent("20"));
        assertEquals(0, surface.setStorageCapacity("7"));
        // Each setXMethod call returns the new component, cast here to the class the method is
        // expected to create; a different class would throw ClassCastException and fail the test.
        final InitialConstantState ic = (InitialConstantState) a.setLossMethod(LossMethod.INITIAL_CONSTANT);
        assertEquals(0, ic.setInitialLossByName("15"));
        assertEquals(0, ic.setConstantRateByName("3"));
        final ClarkTransform clark = (ClarkTransform) a.setTransformMethod(TransformMethod.CLARK);
        assertEquals(0, clark.setTimeOfConcentration("4"));
        assertEquals(0, clark.setStorageCoefficient("6"));
        final RecessionBaseflow recession = (RecessionBaseflow) a.setBaseflowMethod(BaseflowMethod.RECESSION);
        assertEquals(0, recession.loadInitialBaseflow("1.5"));
        assertEquals(0, recession.loadRecessionFactor("0.8"));
        assertEquals(0, recession.loadThresholdFlowToPeak("0.2"));

        // B leaves its canopy unset, so after reading the file its canopy method is expected to be
        // NONE.
        final Subbasin b = (Subbasin) basin.createElement("B", ElementType.SUBBASIN);
        b.setArea("30");
        final ScsLoss2 scs = (ScsLoss2) b.setLossMethod(LossMethod.SCS_LOSS);
        assertEquals(0, scs.setCurveNumber("75"));
        assertEquals(0, scs.setInitialAbstraction("8"));
        assertEquals(0, ((ScsTransform) b.setTransformMethod(TransformMethod.SCS_TRANSFORM)).setLag("90"));
        final MonthlyBaseflow monthly = (MonthlyBaseflow) b.setBaseflowMethod(BaseflowMethod.MONTHLY_CONSTANT);
        // Only slots 0 and 6 of the monthly rates are set; the other months keep whatever the
        // method starts with.
        assertEquals(0, monthly.setMonthlyRate(0, "1.2"));
        assertEquals(0, monthly.setMonthlyRate(6, "0.3"));

        final Subbasin c = (Subbasin) basin.createElement("C", ElementType.SUBBASIN);
        c.setArea("5");
        final DeficitConstantMethod deficit = (DeficitConstantMethod) c.setLossMethod(LossMethod.DEFICIT_CONSTANT);
        assertEquals(0, deficit.setInitialDeficit("10"));
        assertEquals(0, deficit.setMaximumDeficit("40"));
        assertEquals(0, deficit.setPercolationRate("2"));
        final SnyderTransform snyder = (SnyderTransform) c.setTransformMethod(TransformMethod.SNYDER);
        assertEquals(0, snyder.setTp("3"));
        assertEquals(0, snyder.setCp("0.6"));
        // Only layer 1 of the linear reservoir baseflow is filled in, and only layer 1 is compared
        // after reading.
        final RecessionLayer gw1 = ((LinearReservoirMethod) c.setBaseflowMethod(BaseflowMethod.LINEAR_RESERVOIR)).getLayer(1);
        assertEquals(0, gw1.updateInitialFlow("0.5"));
        assertEquals(0, gw1.updateFraction("0.4"));
        assertEquals(0, gw1.updateCoefficient("20"));
        assertEquals(0, gw1.updateSteps("3"));

        // D gets no area; only its methods are compared after reading.
        final Subbasin d = (Subbasin) basin.createElement("D", ElementType.SUBBASIN);
        final EnergyBudgetLossRate ga = (EnergyBudgetLossRate) d.setLossMethod(LossMethod.GREEN_AMPT);
        // The initial variable is chosen before the contents are set, so the initial content is
        // given as a water content.
        ga.setInitialVariable(InitialVariable.WATER_CONTENT);
        assertEquals(0, ga.setInitialContent("0.1"));
        assertEquals(0, ga.setSaturatedContent("0.45"));
        assertEquals(0, ga.setWettingFrontSuction("110"));
        assertEquals(0, ga.setHydraulicConductivity("1.5"));
        ((TabularTransform) d.setTransformMethod(TransformMethod.TABULAR_TRANSFORM)).setUnitHydrographName("UH-1");
        // BoundedRecession.setMonthlyLimit takes the value first and the slot second, the reverse
        // of MonthlyBaseflow.setMonthlyRate.
        final BoundedRecession bounded = (BoundedRecession) d.setBaseflowMethod(BaseflowMethod.BOUNDED_RECESSION);
        assertEquals(0, bounded.loadRecessionFactor("0.7"));
        assertEquals(0, bounded.setMonthlyLimit("4", 2));

        final Subbasin e = (Subbasin) basin.createElement("E", ElementType.SUBBASIN);
        final SoilMoistureAccount sma = (SoilMoistureAccount) e.setLossMethod(LossMethod.SOIL_MOISTURE_ACCOUNT);
        assertEquals(0, sma.setSoilInitialStorage("30"));
        assertEquals(0, sma.setMaximumInfiltration("12"));
        assertEquals(0, sma.setSoilStorageCapacity("80"));
        assertEquals(0, sma.setSoilTensionCapacity("40"));
        assertEquals(0, sma.setSoilPercRate("3"));

        final Subbasin f = (Subbasin) basin.createElement("F", ElementType.SUBBASIN);
        // F uses the dynamic surface, whose setters differ from the simple surface's StorageBase
        // setters used on A.
        final SubbasinElement dynamic = (SubbasinElement) f.setSurfaceMethod(SurfaceMethod.DYNAMIC);
        assertEquals(0, dynamic.setInitialStorageValue("5"));
        assertEquals(0, dynamic.setStorageCapacityValue("9"));
        final ExponentialLoss exp = (ExponentialLoss) f.setLossMethod(LossMethod.EXPONENTIAL);
        assertEquals(0, exp.setInitialLoss("6"));
        assertEquals(0, exp.setLossCoeffRatio("1.2"));
        assertEquals(0, exp.setPrecipExponent("0.7"));
        assertEquals(0, exp.setStartLossCoeff("0.5"));
        final ModClarkTransform mod = (ModClarkTransform) f.setTransformMethod(TransformMethod.MOD_CLARK);
        assertEquals(0, mod.setTimeOfConcentration("5"));
        assertEquals(0, mod.setStorageCoefficient("7"));

        final Subbasin g = (Subbasin) basin.createElement("G", ElementType.SUBBASIN);
        // Plane 1 and channels 1 and 3 are set; channel 2 is left alone so its default shape,
        // TRAPEZOID, can be checked after reading.
        final KinematicWave wave = (KinematicWave) g.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
        assertEquals(0, wave.getPlane(1).setLength("300"));
        assertEquals(0, wave.getPlane(1).setRoughness("0.05"));
        wave.getChannel(1).setShape(ChannelShape.TRIANGLE);
        wave.getChannel(3).setShape(ChannelShape.RECTANGLE);
        // the Parameters menu's kinematic wave table sets the upstream routing
        wave.setRouteUpstream(true);
        // Muskingum-Cunge routing is switched on together with the three Manning's n values and
        // the cross section name that go with it.
        wave.setMuskingumCunge(true);
        assertEquals(0, wave.setManningsN("0.04"));
        assertEquals(0, wave.setLeftManningsN("0.06"));
        assertEquals(0, wave.setRightManningsN("0.07"));
        assertEquals(0, wave.setCrossSectionName("XS-1"));

        // The model is loaded from the project folder and released before saveAll writes the
        // project.
        proxy.loadFromDirectory(dir.toString());
        proxy.release();
        proxy.release();
        // saveAll returns 0 when every part of the project is written.
        assertEquals(0, project.saveAll());
        // getFilenameSync names the basin file relative to the project folder; its full text is
        // kept and used as the failure message of every later assertion.
        final String file = Files.readString(dir.resolve(proxy.getFilenameSync()));
        assertTrue(file.contains("Subbasin: A"), file);
        // indexOf and lastIndexOf give different offsets if the bounded recession's factor line is
        // written twice. Its value is checked separately after the project is reopened.
        assertEquals(file.indexOf("Recession Factor: 0.7\n"), file.lastIndexOf("Recession Factor: 0.7\n"), "bounded recession's written once: " + file);
        // Closing before reopening makes the values compared below come from the file rather than
        // from the objects still in memory.
        engine.closeProject();

        // The project file is named after the project, Methods; the empty map is passed as the
        // open call's second argument.
        final Project opened = engine.openProject(dir.resolve("Methods.hms").toFile(), new HashMap<>());
        final BasinModel2 read = opened.getBasinProxy("Basin").acquireModel();
        final Subbasin ra = (Subbasin) read.getElement("A");
        // Every number is compared within 1e-9, so the value must come back as written, not merely
        // close to it.
        assertEquals(12.5, ra.getArea().value(), 1e-9);
        final SimpleCanopy rc = (SimpleCanopy) ra.getCanopy();
        assertEquals(10, rc.getInitialStoragePercentCopy().value(), 1e-9, file);
        assertEquals(2.5, rc.getStorageCapacityCopy().value(), 1e-9, file);
        final StorageBase rs = (StorageBase) ra.getSurface();
        assertEquals(20, rs.getInitialPercent().value(), 1e-9, file);
        assertEquals(7, rs.getMaximumStorage().value(), 1e-9, file);
        final InitialConstantState ric = (InitialConstantState) ra.getLossRate();
        assertEquals(15, ric.getInitialLoss().value(), 1e-9, file);
        assertEquals(3, ric.getConstantRate().value(), 1e-9, file);
        final ClarkTransform rclark = (ClarkTransform) ra.getTransform();
        assertEquals(4, rclark.getTimeOfConcentration().value(), 1e-9, file);
        assertEquals(6, rclark.getStorageCoefficient().value(), 1e-9, file);
        final RecessionBaseflow rrec = (RecessionBaseflow) ra.getBaseflow();
        assertEquals(1.5, rrec.getInitialBaseflowSpec().value(), 1e-9, file);
        assertEquals(0.8, rrec.getRecessionFactorSpec().value(), 1e-9, file);
        assertEquals(0.2, rrec.getThresholdFlowToPeakSpec().value(), 1e-9, file);

        final Subbasin rb = (Subbasin) read.getElement("B");
        // B's canopy was never set, so NONE is what the file must give back.
        assertEquals(CanopyMethod.NONE, rb.getCanopyMethod());
        assertEquals(75, ((ScsLoss2) rb.getLossRate()).getCurveNumber().value(), 1e-9, file);
        assertEquals(8, ((ScsLoss2) rb.getLossRate()).getInitialAbstraction().value(), 1e-9, file);
        assertEquals(90, ((ScsTransform) rb.getTransform()).getLag().value(), 1e-9, file);
        assertEquals(1.2, ((MonthlyBaseflow) rb.getBaseflow()).getMonthlyRate(0).value(), 1e-9, file);
        assertEquals(0.3, ((MonthlyBaseflow) rb.getBaseflow()).getMonthlyRate(6).value(), 1e-9, file);

        final Subbasin rcc = (Subbasin) read.getElement("C");
        final DeficitConstantMethod rd = (DeficitConstantMethod) rcc.getLossRate();
        assertEquals(10, rd.getInitialDeficit().value(), 1e-9, file);
        assertEquals(40, rd.getMaximumDeficit().value(), 1e-9, file);
        assertEquals(2, rd.getPercolationRate().value(), 1e-9, file);
        final SnyderTransform rsn = (SnyderTransform) rcc.getTransform();
        assertEquals(3, rsn.getTpValue().value(), 1e-9, file);
        assertEquals(0.6, rsn.getCpValue().value(), 1e-9, file);
        // Layer 1 is read back from the reopened linear reservoir, as it was written.
        final RecessionLayer rgw1 = ((LinearReservoirMethod) rcc.getBaseflow()).getLayer(1);
        assertEquals(0.5, rgw1.getInitialFlow().value(), 1e-9, file);
        assertEquals(0.4, rgw1.getFraction().value(), 1e-9, file);
        assertEquals(20, rgw1.getCoefficient().value(), 1e-9, file);
        assertEquals(3, rgw1.getSteps().value(), 1e-9, file);

        final Subbasin rd4 = (Subbasin) read.getElement("D");
        final EnergyBudgetLossRate rga = (EnergyBudgetLossRate) rd4.getLossRate();
        assertEquals(0.1, rga.getInitialContent().value(), 1e-9, file);
        assertEquals(0.45, rga.getSaturatedContent().value(), 1e-9, file);
        assertEquals(110, rga.getWettingFrontSuction().value(), 1e-9, file);
        assertEquals(1.5, rga.getHydraulicConductivity().value(), 1e-9, file);
        assertEquals("UH-1", ((TabularTransform) rd4.getTransform()).getUnitHydrographName(), file);
        final BoundedRecession rbr = (BoundedRecession) rd4.getBaseflow();
        assertEquals(0.7, rbr.getRecessionFactorSpec().value(), 1e-9, file);
        assertEquals(4, rbr.getMonthlyLimit(2).value(), 1e-9, file);

        final SoilMoistureAccount rsma = (SoilMoistureAccount) ((Subbasin) read.getElement("E")).getLossRate();
        assertEquals(30, rsma.copyInitialStorage().value(), 1e-9, file);
        assertEquals(12, rsma.copyInfiltrationRate().value(), 1e-9, file);
        assertEquals(80, rsma.copyStorageCapacity().value(), 1e-9, file);
        assertEquals(40, rsma.copyTensionCapacity().value(), 1e-9, file);
        assertEquals(3, rsma.copyPercRate().value(), 1e-9, file);

        final Subbasin rf = (Subbasin) read.getElement("F");
        assertEquals(5, ((SubbasinElement) rf.getSurface()).getInitialStorageParameter().value(), 1e-9, file);
        assertEquals(9, ((SubbasinElement) rf.getSurface()).getStorageCapacityParameter().value(), 1e-9, file);
        final ExponentialLoss rexp = (ExponentialLoss) rf.getLossRate();
        assertEquals(6, rexp.getInitialLoss().value(), 1e-9, file);
        assertEquals(1.2, rexp.getLossCoeffRatio().value(), 1e-9, file);
        assertEquals(0.7, rexp.getPrecipExponent().value(), 1e-9, file);
        assertEquals(0.5, rexp.getStartLossCoeff().value(), 1e-9, file);
        assertEquals(5, ((ModClarkTransform) rf.getTransform()).getTimeOfConcentration().value(), 1e-9, file);
        assertEquals(7, ((ModClarkTransform) rf.getTransform()).getStorageCoefficient().value(), 1e-9, file);
        final KinematicWave rwave = (KinematicWave) ((Subbasin) read.getElement("G")).getTransform();
        assertEquals(300, rwave.getPlane(1).getLength().value(), 1e-9, file);
        assertEquals(0.05, rwave.getPlane(1).getRoughness().value(), 1e-9, file);
        assertEquals(ChannelShape.TRIANGLE, rwave.getChannel(1).getShape(), file);
        // Channel 2 was never given a shape, so the default TRAPEZOID must survive the save and
        // read.
        assertEquals(ChannelShape.TRAPEZOID, rwave.getChannel(2).getShape(), file);
        assertEquals(ChannelShape.RECTANGLE, rwave.getChannel(3).getShape(), file);
        // Both routing flags are checked in one assertion; either one missing fails it.
        assertTrue(rwave.isRouteUpstream() && rwave.isMuskingumCunge(), file);
        assertEquals(0.04, rwave.getManningsN().value(), 1e-9, file);
        assertEquals(0.06, rwave.getLeftManningsN().value(), 1e-9, file);
        assertEquals(0.07, rwave.getRightManningsN().value(), 1e-9, file);
        assertEquals("XS-1", rwave.getCrossSectionName(), file);
        // Closed so the next test starts with no project open.
        engine.closeProject();
    }

    /**
     * The folder names Grid and Grid2 share a prefix, so a cell file in Grid2 could be mistaken
     * for one inside Grid if paths were compared as text. The test checks that the same file is
     * reached after a save and a reopen.
     */
    @Test
    void aGridCellFileInASiblingFolderIsFoundAgainAfterTheBasinIsSaved() throws Exception {
        // the basin in folder Grid names cells.mod in folder Grid2, whose name starts as Grid's does
        final Path dir = Files.createDirectories(work.resolve("Grid"));
        // The cell file has only its header line and End:, with no subbasin cells.
        final Path cells = Files.createDirectories(work.resolve("Grid2")).resolve("cells.mod");
        Files.writeString(cells, "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n");
        final String file = dir.resolve("Basin.basin").toString();
        // The hand-written basin names the cell file by its absolute path.
        Files.writeString(Path.of(file), "Basin: Basin\n     Grid Cell File: " + cells + "\nEnd:\n");
        // Opened with the basin's own folder and unit system 2, then saved over the same file;
        // saveToFile returns 0 on success.
        assertEquals(0, BasinModel2.open(file, dir.toString(), 2, false, false).saveToFile(file));
        final BasinModel2 read = BasinModel2.open(file, dir.toString(), 2, false, false);
        // isSameFile accepts any spelling of the name that reaches the same file, and the saved
        // basin text is the failure message.
        assertTrue(Files.isSameFile(cells, Path.of(read.getGridCellFileName())), Files.readString(Path.of(file)));
    }
}
