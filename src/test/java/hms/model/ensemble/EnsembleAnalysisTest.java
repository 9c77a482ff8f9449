/*
 * Builds a project with one basin, met models, a control and two simulation runs, then makes an
 * ensemble of the runs with the same task the ensemble wizard posts. The first test saves the
 * ensemble and reopens the project to check that members, run type and basin come back from the
 * file. The second gives each run its own rain gage in a shared DSS file and ticks an analysis
 * point in the output control panel. It then computes the ensemble and reads back the mean,
 * minimum and maximum outflow series that the compute writes.
 */
package hms.model.ensemble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.gui.results.outputcontrols.EnsembleOutputControlsPanel;
import hms.Messages;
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
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.ComputeBase;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunManager;
import hms.task.AnalysisSetupTask;
import hms.task.EnsembleAnalysisJob;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An ensemble analysis of two simulation runs made by the task the ensemble wizard posts on
 * finish, saved with the project and read back from its .ens file.
 */
class EnsembleAnalysisTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display every test in the class is skipped.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-ens");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void ensembleOfTwoRunsIsMadeByTheWizardTaskSavedAndReadBack() throws Exception {
        final Path dir = work.resolve("Ens");
        final Project project = engine.createProject("Ens", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        // Sub-1 drains into Reach-1, which has no routing method, so the basin has one connected
        // path; the model acquired above is released once the elements are made.
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setDownstream(reach, false);
        basinProxy.release();
        project.createNewMet("Met", "", true);
        // Twelve hours at a 60-minute interval, from 01Jan2020 00:00 to 12:00.
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        final RunManager runs = project.getRunManager();
        // createRun reports success as true; both runs use the same basin, met and control, which
        // the ensemble reports below as its basin and met.
        assertTrue(runs.createRun("Run A", "", "Basin", "Met", "Day"));
        assertTrue(runs.createRun("Run B", "", "Basin", "Met", "Day"));

        // The run type is the text behind the message key, passed through setName, and the
        // reopened ensemble must report the same text; setSubbasins receives the member run names
        // in order.
        final String runType = Messages.getText("EnsembleAnalysis_RunType");
        final AnalysisSetupTask task = new AnalysisSetupTask("Ensemble 1");
        task.setName(runType);
        task.setSubbasins(List.of("Run A", "Run B"));
        // run is called directly, so the ensemble is in the manager as soon as it returns.
        task.run();
        final EnsembleAnalysis ensemble = project.getEnsembleAnalysisManager().findEnsemble("Ensemble 1");
        assertNotNull(ensemble);
        // Members keep the order in which their names were given.
        assertEquals(List.of("Run A", "Run B"), ensemble.getMembers().stream().map(ComputeBase::getName).toList());
        assertEquals("Basin", ensemble.getBasinName());
        assertEquals("Met", ensemble.getMeteorologyName());
        assertEquals(0, project.saveAll());

        engine.closeProject();
        final Project opened = engine.openProject(dir.resolve("Ens.hms").toFile(), new HashMap<>());
        final EnsembleAnalysis read = opened.getEnsembleAnalysisManager().findEnsemble("Ensemble 1");
        assertNotNull(read);
        assertEquals(runType, read.getRunType());
        // After reopening, members are checked both as the names stored in the file and as
        // resolved run objects.
        assertEquals(List.of("Run A", "Run B"), read.getMemberNames());
        assertEquals(2, read.getMembers().size());
        assertEquals("Basin", read.getBasinName());
        engine.closeProject();
    }

    /**
     * Writes hourly rain for one gage into rain.dss, creates a precipitation gage pointing at that
     * record, and makes a met model whose Sub-1 takes specified-average rain from the gage. Values
     * are per-cumulative with the first stamped 01:00, so each value is the depth over the hour
     * ending at its stamp. Gages differ only in the pathname's B part, so several can share the
     * file.
     */
    private static void rainMet(Project project, Path dir, String met, String gage, double[] mm) {
        final String dss = dir.resolve("rain.dss").toString();
        final String path = "//" + gage + "/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = path;
        rain.values = mm;
        rain.numberValues = mm.length;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // A write result of 0 means the record was stored; the runs later read it through the gage
        // entry.
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry entry = DataStore.getGageData().createGage(gage, "", GageType.PRECIP_GAGE);
        entry.setPathPart(EntryType.EXTERNAL_DSS);
        entry.setDirectoryPath(dss);
        entry.setRelativePath(path);
        final MetProxy metProxy = project.createNewMet(met, "", true);
        final MetModel model = metProxy.acquire();
        model.setUnitSystem(2);
        model.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) model.addStation("Sub-1").getPrecipitation()).setGageName(gage);
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
    }

    /** Two runs of one basin under rain that differs by a factor 2: peaks 200 and 400 m3/s. */
    @Test
    void ensembleComputedByTheMainWindowJobStoresTheMeanMinimumAndMaximumOfItsMembers() throws Exception {
        final Path dir = work.resolve("EnsCompute");
        final Project project = engine.createProject("EnsCompute", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // With no loss, transform or baseflow on 36 km2, 1 mm/h gives 36e6 m2 × 0.001 m / 3600 s =
        // 10 m3/s, so peak rain of 20 and 40 mm/h gives 200 and 400 m3/s.
        sub.setArea("36");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        // Wet and Wetter differ by a factor of 2 in every hour, so with no loss Run B's flow is
        // twice Run A's at every step.
        rainMet(project, dir, "Wet", "G1", new double[] {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0});
        rainMet(project, dir, "Wetter", "G2", new double[] {0, 10, 40, 20, 0, 0, 0, 0, 0, 0, 0, 0});
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run A", "", "Basin", "Wet", "Day"));
        assertTrue(runs.createRun("Run B", "", "Basin", "Wetter", "Day"));
        assertEquals(0, project.saveAll());

        final AnalysisSetupTask task = new AnalysisSetupTask("Both");
        task.setName(Messages.getText("EnsembleAnalysis_RunType"));
        task.setSubbasins(List.of("Run A", "Run B"));
        task.run();
        final EnsembleAnalysis ensemble = project.getEnsembleAnalysisManager().findEnsemble("Both");
        // The analysis point is ticked in the Output Control panel and kept by its OK button.
        final EnsembleOutputControlsPanel panel = new EnsembleOutputControlsPanel(ensemble, new JDialog());
        // Rows are matched by element name in column 1 and series type in column 2; only the box
        // in column 0 of the Sub-1 outflow row is ticked, through the table model.
        final JTable table = find(panel, JTable.class).get(0);
        for (int row = 0; row < table.getRowCount(); row++) {
            if ("Sub-1".equals(table.getValueAt(row, 1)) && SeriesType.forKind(SeriesKind.OUTFLOW).equals(table.getValueAt(row, 2))) {
                table.getModel().setValueAt(Boolean.TRUE, row, 0);
            }
        }
        // The OK button is found by its message text; orElseThrow fails the test if no button
        // carries it.
        find(panel, JButton.class).stream().filter(b -> b.getText().equals(Messages.getString("TS_Output_Controls_OK")))
                .findFirst().orElseThrow().doClick();
        assertEquals(List.of("Sub-1"), ensemble.getAnalysisPoints().stream().map(AnalysisPoint::getName).toList());
        // compute returns 0 when the ensemble ran; its statistics go to the ensemble's own DSS
        // file, read below.
        assertEquals(0, new EnsembleAnalysisJob(List.of("Both")).compute());

        final String out = ensemble.getDssFileName();
        final String[] records = HecDss.open(out).getCatalog(false, "*");
        // Both peaks fall in the same hour, so the mean series peaks at (200 + 400) / 2 = 300;
        // each tolerance is about one percent.
        assertEquals(200.0 * 1.5, peak(out, records, "FLOW-MEAN"), 3.0, () -> out + " " + Arrays.toString(records));
        assertEquals(200.0, peak(out, records, "FLOW-MINIMUM"), 2.0);
        assertEquals(400.0, peak(out, records, "FLOW-MAXIMUM"), 4.0);
        engine.closeProject();
    }

    /**
     * Depth-first search of a component tree: a match is added and then searched in turn, so
     * nested matches are also found, in pre-order.
     */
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

    private static double peak(String dss, String[] records, String cPart) {
        // Takes the first catalog record whose upper-cased pathname has SUB-1 as B part and cPart
        // as C part; if there is none, the error lists the file and all records.
        final String path = Arrays.stream(records).filter(p -> p.toUpperCase().contains("/SUB-1/" + cPart + "/"))
                .findFirst().orElseThrow(() -> new AssertionError("no " + cPart + " in " + dss + " " + Arrays.toString(records)));
        final TimeSeriesContainer values = new TimeSeriesContainer();
        values.fullName = path;
        assertEquals(0, new HecTimeSeries(dss).read(values, false));
        assertEquals("M3/S", values.units);
        // The peak is the largest value of the series; getAsDouble would throw on a series with no
        // values.
        return Arrays.stream(values.values).max().getAsDouble();
    }
}
