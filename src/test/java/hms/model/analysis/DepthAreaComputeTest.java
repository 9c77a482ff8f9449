package hms.model.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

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
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.DepthAreaMethodType;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.util.EventBus;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main window's compute button computes the depth-area analysis selected for compute: a 36 km2
 * subbasin (no loss, no transform) under a frequency storm of 54 mm in six hours, 30 mm of it in the
 * peak hour, gives at the outlet point a peak of 300 m3/s and a volume of 54 mm over the area.
 */
class DepthAreaComputeTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        assertTrue(Hms.launchInterface(true));
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-da");
    }

    @AfterAll
    static void shutdown() throws Exception {
        Hms.shutdownInterface();
        SwingUtilities.invokeAndWait(() -> { });
        Hms.shutdownEngine();
    }

    @Test
    void computeButtonComputesTheAnalysisPointFromTheStorm() throws Exception {
        final DepthAreaAnalysis analysis = analysisOf("Areas");
        analysis.addAnalysisPoint("Reach-1");
        assertEquals(0, engine.project().saveAll());

        DataStore.setComputeSpec(analysis, DepthAreaComputeTest.class);
        SwingUtilities.invokeAndWait(() -> find(Hms.hmsFrame().getContentPane(), AbstractButton.class).stream()
                .filter(b -> b.getAction() != null && b.getAction().getClass().getSimpleName().equals("RunComputeAction"))
                .findFirst().get().doClick());
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);
        EventBus.submit(() -> { }).get(5, TimeUnit.MINUTES);

        // the storm takes the point's drainage area
        assertTrue(analysis.readLogLines().stream().anyMatch(l -> l.contains("15405") && l.contains("36.00")),
                () -> analysis.readLogLines().toString());
        final String dss = analysis.getDssFileName();
        final String path = Arrays.stream(HecDss.open(dss).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//REACH-1/FLOW/01JAN2020/"))
                .findFirst().orElseThrow(() -> new AssertionError("no flow of Reach-1 in " + dss));
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = path;
        assertEquals(0, new HecTimeSeries(dss).read(flows, false));
        assertEquals(300.0, Arrays.stream(flows.values).max().getAsDouble(), 1e-3);
        // 54 mm over 36 km2 = 1.944e6 m3, in hourly steps
        assertEquals(1.944e6, Arrays.stream(flows.values).sum() * 3600, 1.0);
        // the analysis' results are stored and the compute ends (15312)
        assertTrue(analysis.readLogLines().stream().anyMatch(l -> l.contains("15312")), () -> analysis.readLogLines().toString());
        engine.closeProject();
    }

    /**
     * The analysis' table opened from the Results tab shows the point's peak and volume at the program's precision, as
     * the global summary does: 300.0 m3/s and 54 mm over 36 km2, 1944000.0 m3 (it showed 1943999.999999996).
     */
    @Test
    void summaryTableShowsThePeakAndVolumeAtTheProgramsPrecision() throws Exception {
        final DepthAreaAnalysis analysis = analysisOf("Table");
        analysis.addAnalysisPoint("Reach-1");
        assertEquals(0, engine.project().saveAll());
        assertEquals(0, analysis.compute(true));
        engine.programSettings().setDisplayResultsOutsideDesktop(true);
        SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showPeakFlowSummary("Depth Area 1"));
        final javax.swing.JTable[] table = new javax.swing.JTable[1];
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> Arrays.stream(java.awt.Window.getWindows())
                .filter(w -> w instanceof hms.gui.results.DepthAreaSummaryFrame && w.isShowing())
                .anyMatch(w -> (table[0] = find(w, javax.swing.JTable.class).stream().findFirst().orElse(null)) != null));
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(List.of("300.0", "1944000.0"), List.of(table[0].getValueAt(0, 1), table[0].getValueAt(0, 3)));
            SwingUtilities.getWindowAncestor(table[0]).dispose();
        });
        engine.closeProject();
    }

    /**
     * A depth-area analysis' points keep copies of the elements upstream of them, not the basin's own: after a
     * compute that fails at a point of no area (15404), an element added to the basin rebuilds the points' lists, and
     * the basin's run still computes (the list disposed was the basin's subbasin: NullPointerException at
     * BasinElement2.copyFrom for every later run).
     */
    @Test
    void basinEditedAfterAFailedAnalysisStillComputesItsRun() throws Exception {
        final DepthAreaAnalysis analysis = analysisOf("Edited");
        final Project project = engine.project();
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        basin.createElement("Junction-1", ElementType.JUNCTION);
        analysis.addAnalysisPoint("Reach-1");
        analysis.addAnalysisPoint("Junction-1");
        final Control control = project.createNewControl("Day", "", true);
        control.setStartTime(new HecTime("01Jan2020", "00:00"));
        control.setEndTime(new HecTime("01Jan2020", "12:00"));
        control.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Storm", "Day"));
        assertEquals(0, project.saveAll());

        assertEquals(-1, analysis.compute(true));
        basin.createElement("Junction-2", ElementType.JUNCTION);
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        project.getBasinProxy("Basin").release();
        engine.closeProject();
    }

    /**
     * Each point's subbasin precipitation is written under that point's F part, as its flows are: with TP-40 reduction
     * Reach-1 (36 km2) and Out (100 km2) take different storms, and Sub-1's one record under the analysis' F part held
     * the last point's storm.
     */
    @Test
    void eachPointWritesItsSubbasinPrecipitationUnderItsOwnName() throws Exception {
        final DepthAreaAnalysis analysis = analysisOf("Points");
        final Project project = engine.project();
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        final hms.model.basin.BasinElement2 out = basin.createElement("Out", ElementType.JUNCTION);
        final Subbasin sub2 = (Subbasin) basin.createElement("Sub-2", ElementType.SUBBASIN);
        sub2.setArea("64.0");
        sub2.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub2.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub2.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub2.setDownstream(out, false);
        basin.getElement("Reach-1").setDownstream(out, false);
        project.getBasinProxy("Basin").release();
        final MetModel met = project.getMetProxy("Storm").acquire();
        met.addStation("Sub-2");
        ((FrequencyHypotheticalMethod) met.getPrecipMethod()).setDepthAreaMethod(DepthAreaMethodType.TP_40_TP_49);
        project.getMetProxy("Storm").release();
        analysis.addAnalysisPoint("Reach-1");
        analysis.addAnalysisPoint("Out");
        assertEquals(0, project.saveAll());
        assertEquals(0, analysis.compute(true));

        final String dss = analysis.getDssFileName();
        final List<String> paths = Arrays.stream(HecDss.open(dss).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//SUB-1/PRECIP-INC/")).toList();
        assertTrue(paths.stream().anyMatch(p -> p.toUpperCase().endsWith(">REACH-1/")), paths::toString);
        assertTrue(paths.stream().anyMatch(p -> p.toUpperCase().endsWith(">OUT/")), paths::toString);
        engine.closeProject();
    }

    /** An analysis point at an element renamed (as the element name editor renames it) computes at the element under its new name. */
    @Test
    void pointFollowsItsElementRenamed() throws Exception {
        final DepthAreaAnalysis analysis = analysisOf("Renamed");
        analysis.addAnalysisPoint("Reach-1");
        assertEquals(0, engine.project().saveAll());
        engine.project().getBasinProxy("Basin").acquireModel().renameElementByName("Reach-1", "Reach-2");
        engine.project().getBasinProxy("Basin").release();
        assertEquals(0, analysis.compute(true), () -> analysis.readLogLines().toString());
        engine.closeProject();
    }

    /**
     * A project of the name with basin "Basin" (a 36 km2 subbasin Sub-1, no loss, no transform, into Reach-1),
     * met "Storm" (the frequency storm) and a depth-area analysis of them over 12 hours, without points.
     */
    private static DepthAreaAnalysis analysisOf(String name) {
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("36.0");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setDownstream(reach, false);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        final MetProxy metProxy = project.createNewMet("Storm", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.FREQ_HYPOTHETICAL);
        met.addStation("Sub-1");
        final FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.getPrecipMethod();
        storm.setConvertToAnnual(false);
        storm.setDepthAreaMethod(DepthAreaMethodType.NONE);
        storm.setUserSpecifiedArea(false);
        storm.setTotalDuration("360");
        storm.setTimeInterval("60");
        storm.setPercentBeforePeak("50");
        final double[] depths = {10, 15, 18, 24, 30, 40, 45, 54};
        for (int i = 0; i < depths.length; i++) {
            storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i]));
        }
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();

        final DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
        analysis.setBasin("Basin");
        analysis.setMetModelName("Storm");
        analysis.setStartTime(new HecTime("01Jan2020", "00:00"));
        analysis.setEndTime(new HecTime("01Jan2020", "12:00"));
        analysis.setTimeInterval(60);
        return analysis;
    }

    private static <T> List<T> find(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
