/*
 * Runs hydrologic computes through the main window and checks the results in the run's DSS file.
 * project builds a complete project on disk: a DSS rain series, a gage reading it, a one-subbasin
 * basin, a meteorologic model pointing the subbasin at the gage, a control and Run 1. Tests then
 * start the compute from the toolbar button or Multiple Compute, some after File > Rename.
 * assertPeak waits on the serial event queue, reads the subbasin's flow and closes the project, so
 * each test ends with no project open; tests that skip it close the project themselves.
 */
package hms.gui.actions2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.FlowMethod;
import hms.model.basin.SourceBasin;
import hms.model.basin.Subbasin;
import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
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
 * The main window's Compute Current Run button computes the run selected for compute: a 36 km2
 * subbasin (no loss, no transform) under 20 mm of rain in an hour gives 200 m3/s.
 */
class ComputeCurrentRunTest {

    /**
     * The engine shared by all tests; each test creates its own project in it and closes it.
     */
    private static ProjectManager engine;
    /**
     * Temporary parent folder. Each test's project gets a subfolder named after it, and the rename
     * tests expect both the old and the new name under it.
     */
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-toolbar");
    }

    @AfterAll
    static void shutdown() throws Exception {
        // The interface shuts down first; then an empty invokeAndWait lets any events already
        // queued on the event thread run before the engine goes.
        Hms.shutdownInterface();
        SwingUtilities.invokeAndWait(() -> { });
        Hms.shutdownEngine();
    }

    @Test
    void computeButtonComputesTheSelectedRun() throws Exception {
        final Project project = project("Tool");
        final RunProject run = project.getRunManager().getRun("Run 1");
        // Makes Run 1 the run the toolbar computes. The button is the first one found whose Action
        // is a RunComputeAction, and get throws if there is none.
        DataStore.setComputeSpec(run, ComputeCurrentRunTest.class);
        SwingUtilities.invokeAndWait(() -> find(Hms.hmsFrame().getContentPane(), AbstractButton.class).stream()
                .filter(b -> b.getAction() instanceof RunComputeAction).findFirst().get().doClick());
        assertPeak(run);
    }

    /** File > Rename (Ex2 to Ex3): the gage reads Ex3's copy of its DSS file, and the run computed from the toolbar then writes into Ex3's folder, named in Ex3.run. */
    @Test
    void renamedProjectsRunWritesInItsOwnFolder() throws Exception {
        project("Ex2");
        // The rename dialog's third text field takes the new name. The wait then needs both the
        // engine's project renamed and the frame's glass pane hidden before the files are read.
        MainWindowDriver.click("MainFrame_Menu_File", "MainFrame_Menu_Rename");
        final javax.swing.JDialog dialog = MainWindowDriver.dialog(hms.Messages.getText("RenamePrj_Title"));
        MainWindowDriver.edt(() -> find(dialog, javax.swing.JTextField.class).get(2).setText("Ex3"));
        MainWindowDriver.press(dialog, hms.Messages.getText("RenamePrj_Rename"));
        MainWindowDriver.waitUntil(() -> "Ex3".equals(engine.project().name()) && !Hms.hmsFrame().getGlassPane().isVisible());
        final RunProject run = engine.project().getRunManager().getRun("Run 1");
        // Both files are read from the new folder and name their DSS files by bare file name, so
        // they point at the copies beside Ex3.run.
        assertTrue(Files.readString(work.resolve("Ex3/Ex3.run")).contains("DSS File: Run_1.dss"));
        assertTrue(Files.readString(work.resolve("Ex3/Ex3.gage")).contains("Filename: rain.dss"));
        DataStore.setComputeSpec(run, ComputeCurrentRunTest.class);
        SwingUtilities.invokeAndWait(() -> find(Hms.hmsFrame().getContentPane(), AbstractButton.class).stream()
                .filter(b -> b.getAction() instanceof RunComputeAction).findFirst().get().doClick());
        // The run's DSS path resolves inside Ex3, not Ex2.
        assertEquals(work.resolve("Ex3/Run_1.dss").toString(), run.getDssFileName());
        assertPeak(run);
    }

    /** File > Rename (Ex4 to Ex5) of a project whose gage reads a DSS file in its data folder: the gage reads Ex5's copy there, and the run computes from the toolbar. */
    @Test
    void renamedProjectsGageReadsItsCopyInASubfolder() throws Exception {
        final Project project = project("Ex4");
        // Closes any DSS files the library has open, so rain.dss, written by project, can be moved
        // into data.
        hec.heclib.dss.HecDSSFileAccess.closeAllFiles();
        Files.createDirectories(work.resolve("Ex4/data"));
        Files.move(work.resolve("Ex4/rain.dss"), work.resolve("Ex4/data/rain.dss"));
        // The gage is pointed at the moved file and saved, so the rename must carry a path below
        // the project folder; Ex5.gage then holds it relative, as data/rain.dss.
        DataStore.getGageData().getGage("G1", GageType.PRECIP_GAGE).setDirectoryPath(work.resolve("Ex4/data/rain.dss").toString());
        assertEquals(0, project.saveAll());
        MainWindowDriver.click("MainFrame_Menu_File", "MainFrame_Menu_Rename");
        final javax.swing.JDialog dialog = MainWindowDriver.dialog(hms.Messages.getText("RenamePrj_Title"));
        MainWindowDriver.edt(() -> find(dialog, javax.swing.JTextField.class).get(2).setText("Ex5"));
        MainWindowDriver.press(dialog, hms.Messages.getText("RenamePrj_Rename"));
        MainWindowDriver.waitUntil(() -> "Ex5".equals(engine.project().name()) && !Hms.hmsFrame().getGlassPane().isVisible());
        assertTrue(Files.readString(work.resolve("Ex5/Ex5.gage")).contains("Filename: data/rain.dss"));
        final RunProject run = engine.project().getRunManager().getRun("Run 1");
        DataStore.setComputeSpec(run, ComputeCurrentRunTest.class);
        SwingUtilities.invokeAndWait(() -> find(Hms.hmsFrame().getContentPane(), AbstractButton.class).stream()
                .filter(b -> b.getAction() instanceof RunComputeAction).findFirst().get().doClick());
        assertPeak(run);
    }

    /** File > Rename (Ex6 to Ex7) of a project whose run was computed from the toolbar: the old folder goes, computed files and all. */
    @Test
    void renameTakesAwayTheOldFolderWithItsComputedFiles() throws Exception {
        final RunProject run = project("Ex6").getRunManager().getRun("Run 1");
        DataStore.setComputeSpec(run, ComputeCurrentRunTest.class);
        SwingUtilities.invokeAndWait(() -> find(Hms.hmsFrame().getContentPane(), AbstractButton.class).stream()
                .filter(b -> b.getAction() instanceof RunComputeAction).findFirst().get().doClick());
        // An empty task on the serial queue, waited on for up to five minutes, is how these tests
        // wait for the compute before looking at its files.
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);
        assertTrue(Files.exists(work.resolve("Ex6/Run_1.dss")));
        MainWindowDriver.click("MainFrame_Menu_File", "MainFrame_Menu_Rename");
        final javax.swing.JDialog dialog = MainWindowDriver.dialog(hms.Messages.getText("RenamePrj_Title"));
        MainWindowDriver.edt(() -> find(dialog, javax.swing.JTextField.class).get(2).setText("Ex7"));
        MainWindowDriver.press(dialog, hms.Messages.getText("RenamePrj_Rename"));
        MainWindowDriver.waitUntil(() -> "Ex7".equals(engine.project().name()) && !Hms.hmsFrame().getGlassPane().isVisible());
        assertTrue(Files.exists(work.resolve("Ex7/Run_1.dss")));
        // The old folder is gone entirely, along with the Run_1.dss computed there, while the new
        // folder has its own.
        assertFalse(Files.exists(work.resolve("Ex6")));
        // There is no assertPeak here, so the project is closed directly.
        engine.closeProject();
    }

    /** Compute > Multiple Compute: its one run ticked as a user ticks it enables Compute, which computes the run. */
    @Test
    void multipleComputeComputesTheRunTicked() throws Exception {
        final RunProject run = project("Multi").getRunManager().getRun("Run 1");
        MainWindowDriver.click("MainFrame_Menu_Compute", "CO_MultipleCompute_L");
        final javax.swing.JDialog dialog = MainWindowDriver.dialog(hms.Messages.get("CO_MultipleCompute_L"));
        final javax.swing.JTable table = find(dialog, javax.swing.JTable.class).get(0);
        MainWindowDriver.edt(() -> {
            // Starting an edit on row 0, column 0 and clicking the editor's check box ticks the
            // run as a user does, through the editor rather than by setting the table value.
            table.editCellAt(0, 0);
            ((hms.gui.dsspath.CheckBoxTableCellEditor) table.getCellEditor()).checkBox.doClick();
        });
        MainWindowDriver.press(dialog, hms.Messages.get("Compute_Label"));
        // Compute closes the dialog; assertPeak then waits for the compute itself.
        MainWindowDriver.waitUntil(() -> !dialog.isDisplayable());
        assertPeak(run);
    }

    /** Multiple Compute applies what is typed but not yet applied, as the Run button does: the control tab's 30 minutes. */
    @Test
    void multipleComputeUsesTheControlTypedButNotYetApplied() throws Exception {
        final RunProject run = project("Typed").getRunManager().getRun("Run 1");
        final javax.swing.JTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        MainWindowDriver.waitUntil(() -> MainWindowDriver.path(tree, "Day") != null);
        MainWindowDriver.edt(() -> tree.setSelectionPath(MainWindowDriver.path(tree, "Day")));
        final List<hms.gui.basin.ProcessType> tab = new ArrayList<>();
        // addAll returns true only when it added something, so the wait repeats until the control
        // tab's ProcessType panel is present.
        MainWindowDriver.waitUntil(() -> tab.addAll(find(MainWindowDriver.frame.getExplorer().getTabs(), hms.gui.basin.ProcessType.class)));
        // Chooses 30 minutes in the tab's first combo box without applying it; Multiple Compute is
        // expected to take it up.
        MainWindowDriver.edt(() -> find(tab.get(0), javax.swing.JComboBox.class).get(0).setSelectedItem(hms.Messages.getText("Control_30min")));
        MainWindowDriver.click("MainFrame_Menu_Compute", "CO_MultipleCompute_L");
        final javax.swing.JDialog dialog = MainWindowDriver.dialog(hms.Messages.get("CO_MultipleCompute_L"));
        final javax.swing.JTable table = find(dialog, javax.swing.JTable.class).get(0);
        MainWindowDriver.edt(() -> {
            table.editCellAt(0, 0);
            ((hms.gui.dsspath.CheckBoxTableCellEditor) table.getCellEditor()).checkBox.doClick();
        });
        MainWindowDriver.press(dialog, hms.Messages.get("Compute_Label"));
        MainWindowDriver.waitUntil(() -> !dialog.isDisplayable());
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        // The 30MIN path holds output only if the typed interval was applied; the same 200 m3/s
        // peak, within 1, is expected there.
        flows.fullName = "//SUB-1/FLOW/01JAN2020/30MIN/RUN:RUN 1/";
        // read returns 0 on success, so a missing record fails here.
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(flows, false));
        assertEquals(200.0, Arrays.stream(flows.values).max().getAsDouble(), 1.0);
        engine.closeProject();
    }

    /** A source reading a flow gage in CFS, computed from the toolbar in a metric basin: its peak of 300 CFS is 8.495 m3/s. */
    @Test
    void sourcesFlowGageInCfsGivesItsFlowsInTheBasinsUnits() throws Exception {
        final Path dir = work.resolve("Gage");
        final Project project = engine.createProject("Gage", dir.toString(), "");
        final String dss = dir.resolve("flow.dss").toString();
        final TimeSeriesContainer flow = new TimeSeriesContainer();
        flow.fullName = "//Q1/FLOW/01JAN2020/1HOUR/GAGE/";
        // Seven hourly values from 00:00 to 06:00 cover the control's whole window, with a peak of
        // 300 CFS.
        flow.values = new double[] {100, 200, 300, 200, 100, 100, 100};
        flow.numberValues = 7;
        flow.interval = 60;
        flow.units = "CFS";
        flow.type = "INST-VAL";
        flow.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(flow));
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(flow.fullName);
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        // The basin takes the unit system the test's comment calls metric while the gage stays in
        // CFS, so the compute must convert the flows.
        basin.setUnitSystem(2);
        ((FlowGageMethod) ((SourceBasin) basin.createElement("Source-1", ElementType.SOURCE))
                .selectFlowMethod(FlowMethod.GAGE_FLOW)).setGageName("Q1");
        basinProxy.release();
        basinProxy.release();
        project.createNewMet("Met", "", false);
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertEquals(0, project.saveAll());
        final RunProject run = project.getRunManager().getRun("Run 1");
        DataStore.setComputeSpec(run, ComputeCurrentRunTest.class);
        SwingUtilities.invokeAndWait(() -> find(Hms.hmsFrame().getContentPane(), AbstractButton.class).stream()
                .filter(b -> b.getAction() instanceof RunComputeAction).findFirst().get().doClick());
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);

        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = "//SOURCE-1/FLOW/01JAN2020/1HOUR/RUN:RUN 1/";
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(flows, false));
        // One cubic foot is 0.028316846592 m3, so 300 CFS is about 8.495 m3/s; the tolerance is
        // 0.001.
        assertEquals(300 * 0.028316846592, Arrays.stream(flows.values).max().getAsDouble(), 1e-3);
        engine.closeProject();
    }

    /** A project of a run "Run 1" of a 36 km2 subbasin under 20 mm of rain in an hour. */
    private static Project project(String name) throws Exception {
        // Each call writes its own rain.dss and project files under work/name, and creates gage G1
        // in the gage data DataStore holds.
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();
        final TimeSeriesContainer rain = new TimeSeriesContainer();
        rain.fullName = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        // Six hourly period-cumulative values, 01:00 through 06:00, put all 20 mm in the period
        // ending 02:00 and fill the control's 00:00 to 06:00 window.
        rain.values = new double[] {0, 20, 0, 0, 0, 0};
        rain.numberValues = 6;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(rain));
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        // The directory path is the DSS file, and the relative path is the record's pathname
        // within it.
        gage.setDirectoryPath(dss);
        gage.setRelativePath(rain.fullName);

        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // With no loss, transform or baseflow, the outflow is the rain over the area: 36 km2 is
        // 36,000,000 m2, times 0.020 m gives 720,000 m3, and over 3,600 s that is the 200 m3/s
        // assertPeak expects.
        sub.setArea("36.0");
        sub.setLossMethod(LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        // Run 1 ties the basin, met model and control together by name; createRun is expected to
        // return true.
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertEquals(0, project.saveAll());
        return project;
    }

    /** The run's peak of 200 m3/s, read from its DSS file once the compute is done; the project then closed. */
    private static void assertPeak(RunProject run) throws Exception {
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);

        final TimeSeriesContainer flows = new TimeSeriesContainer();
        // The record name is in upper case with the run named in its F part; read returns 0 when
        // the record is found.
        flows.fullName = "//SUB-1/FLOW/01JAN2020/1HOUR/RUN:RUN 1/";
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(flows, false));
        assertEquals(200.0, Arrays.stream(flows.values).max().getAsDouble(), 1.0);
        engine.closeProject();
    }

    /**
     * Collects every match under root depth-first, each parent before its children, so callers
     * pick components by their position in that order.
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
}
