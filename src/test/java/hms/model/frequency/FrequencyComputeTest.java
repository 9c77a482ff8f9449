/*
 * Builds a small metric project whose one subbasin turns rain into flow with a fixed loss. It adds
 * frequency ordinates through the add-ordinate task and the ordinate editor, then computes each
 * analysis, mostly by running FrequencyDeleteTask and then FrequencyCountTask. Tests read the
 * resulting curve from the analysis and from its DSS file, open the Frequency Table window, and
 * delete an analysis together with its record. They also check that a duplicate AEP, a failing run
 * or an empty analysis leaves no curve. Each test builds a fresh project in its own subdirectory
 * and closes it at the end.
 */
package hms.model.frequency;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecPairedData;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.gui.actions2.MainWindowDriver;
import hms.gui.basin.FrequencyOrdinatePanel;
import hms.gui.results.SummaryTableFrame3;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.InitialConstantState;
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
import hms.model.project.ElementType;
import hms.task.CreateFrequencyCurveTask;
import hms.task.FrequencyCountTask;
import hms.task.FrequencyDeleteTask;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A frequency analysis computed by the tasks the main window's compute action posts for it
 * (ShowFrequencyDialogs: FrequencyDeleteTask readies it, FrequencyCountTask computes it).
 */
class FrequencyComputeTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display every test in the class is skipped.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-freqc");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** A met model whose subbasin takes the hourly rain (mm) of a gage of its own name. */
    private static void storm(Project project, String name, String dss, double... rain) throws Exception {
        // Hourly per-cumulative rain starting at 01:00, with the gage name as B part; every storm
        // of a project goes into the same gages.dss.
        final TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = "//" + name + "/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        tsc.values = rain;
        tsc.numberValues = rain.length;
        tsc.interval = 60;
        tsc.units = "MM";
        tsc.type = "PER-CUM";
        tsc.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(tsc));
        final DataEntry gage = DataStore.getGageData().createGage(name, "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(tsc.fullName);
        // The met model shares the gage's name; its Sub-1 station takes specified-average rain
        // from that gage.
        final MetProxy metProxy = project.createNewMet(name, "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName(name);
        metProxy.loadFromPath(project.getDirectory());
        metProxy.release();
        metProxy.release();
    }

    private static void ordinate(FrequencyAnalysis analysis, String aep, String basin, String met) throws Exception {
        // The task appends the new ordinate, so the last element is the one just made, and earlier
        // ordinates keep their indices.
        assertEquals(0, new CreateFrequencyCurveTask(analysis.getName()).execute());
        final AnalysisPoint ordinate = analysis.getElements().get(analysis.getElementCount() - 1);
        // The ordinate name "<aep> percent" is set before the editor is built, because the editor
        // is opened on that name.
        ordinate.setOrdinateName(aep + " percent");
        ordinate.setBasinModelName(basin);
        ordinate.setMetModelName(met);
        ordinate.setElementName("Sub-1");
        ordinate.setTimeSeriesType(SeriesType.create(SeriesKind.OUTFLOW));
        ordinate.setStartTime(new HecTime("01Jan2020", "00:00"));
        ordinate.setEndTime(new HecTime("01Jan2020", "12:00"));
        ordinate.setTimeInterval(60);
        // the AEP is chosen in the ordinate editor and saved by its apply
        final FrequencyOrdinatePanel editor = new FrequencyOrdinatePanel(engine.project(), analysis, ordinate.getOrdinateName());
        // The label key spells the percent as a fraction through Double's text form: "10" gives
        // 0.1 and FrequencyOrd_AEP_0.1, "1" gives 0.01 and FrequencyOrd_AEP_0.01.
        final String label = Messages.get("FrequencyOrd_AEP_" + Double.parseDouble(aep) / 100);
        // The editor's components are changed on the event thread, and apply must return true for
        // the chosen AEP to count as stored.
        SwingUtilities.invokeAndWait(() -> {
            // Picks the first combo box whose model lists the label; the cast assumes each combo
            // box found has a DefaultComboBoxModel.
            find(editor).stream().filter(c -> ((DefaultComboBoxModel<?>) c.getModel()).getIndexOf(label) >= 0)
                    .findFirst().orElseThrow().setSelectedItem(label);
            assertTrue(editor.apply());
        });
    }

    /**
     * Collects combo boxes depth-first but does not descend into a combo box itself, so components
     * inside one are never returned.
     */
    private static List<JComboBox<?>> find(Container root) {
        final List<JComboBox<?>> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof JComboBox) {
                found.add((JComboBox<?>) c);
            } else if (c instanceof Container) {
                found.addAll(find((Container) c));
            }
        }
        return found;
    }

    /**
     * A project whose subbasin (36 km2 losing 2 mm/h, without transform or baseflow: 1 mm/h = 10
     * m3/s) takes the rain of met "Ten" (peak 20 mm/h) or "One" (peak 50 mm/h); in basin "Bare" the
     * subbasin has no area.
     */
    private static Project project(String name) throws Exception {
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final String dss = dir.resolve("gages.dss").toString();
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // 36 km2 with 0 initial loss and 2 mm/h constant loss: Ten's peak of 20 mm/h leaves 18
        // mm/h, or 180 m3/s, and One's 50 mm/h leaves 48 mm/h, or 480 m3/s.
        sub.setArea("36");
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        ((InitialConstantState) sub.getLossRate()).setInitialLossByName("0");
        ((InitialConstantState) sub.getLossRate()).setConstantRateByName("2");
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        storm(project, "Ten", dss, 0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0);
        storm(project, "One", dss, 0, 10, 50, 20, 0, 0, 0, 0, 0, 0, 0, 0);
        // Bare's Sub-1 gets no area or methods, so an ordinate that uses this basin has a run that
        // fails.
        final BasinModel3 bareProxy = project.createNewBasin("Bare", "", true);
        final BasinModel2 bare = bareProxy.acquireModel();
        bare.setUnitSystem(2);
        bare.createElement("Sub-1", ElementType.SUBBASIN);
        bareProxy.loadFromDirectory(dir.toString());
        bareProxy.release();
        bareProxy.release();
        return project;
    }

    /**
     * The curve holds the peaks of the 10 and 1 percent storms, 180 and 480 m3/s, frequent first,
     * computed in the reopened project into the analysis's own DSS file; computing it again at
     * once, twice, gives the same curve.
     */
    @Test
    void curveHoldsThePeakOfEachOrdinatesRun() throws Exception {
        final Project made = project("Curve");
        // The DSS file name is captured before save and reopen and must be the same afterwards.
        final String dssFile = made.getFrequencyAnalysisManager().createAnalysis("Peaks").getDssFileName();
        // Ordinates are added rarest first (1 percent, then 10), yet the curve below lists 10 then
        // 1, so the compute orders them frequent first.
        ordinate(made.getFrequencyAnalysisManager().getAnalysis("Peaks"), "1", "Basin", "One");
        ordinate(made.getFrequencyAnalysisManager().getAnalysis("Peaks"), "10", "Basin", "Ten");
        assertEquals(0, made.saveAll());
        engine.closeProject();
        final Project project = engine.openProject(work.resolve("Curve").resolve("Curve.hms").toFile(), new HashMap<>());
        final FrequencyAnalysis analysis = project.getFrequencyAnalysisManager().getAnalysis("Peaks");
        assertEquals(dssFile, analysis.getDssFileName());

        // Both tasks return 0 on success; the delete task runs first, as the compute action posts
        // it.
        assertEquals(0, new FrequencyDeleteTask("Peaks").execute());
        assertEquals(0, new FrequencyCountTask("Peaks").execute());
        final PairedDataContainer curve = analysis.buildPairedData();
        assertArrayEquals(new double[] {10, 1}, curve.xOrdinates);
        assertArrayEquals(new double[] {180, 480}, curve.yOrdinates[0], 1e-6);
        final PairedDataContainer stored = new PairedDataContainer();
        stored.fullName = curve.fullName;
        // Reading the record back from the DSS file under the curve's full name shows that the
        // peaks were written, not only held in memory.
        assertEquals(0, new HecPairedData(analysis.getDssFileName()).read(stored));
        assertArrayEquals(new double[] {180, 480}, stored.yOrdinates[0], 1e-6);
        // Two more rounds of delete then count must give the same peaks, so a repeated compute
        // neither adds nor drops ordinates.
        for (int again = 0; again < 2; again++) {
            assertEquals(0, new FrequencyDeleteTask("Peaks").execute());
            assertEquals(0, new FrequencyCountTask("Peaks").execute());
            assertArrayEquals(new double[] {180, 480}, analysis.buildPairedData().yOrdinates[0], 1e-6);
        }
        // the Results tab's Frequency Table shows each ordinate's peak, and closes
        SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showFrequencyCurveTable("Peaks"));
        // A one-element array lets the polling lambda hand the table it finds to the code after
        // it.
        final JTable[] table = new JTable[1];
        // waitUntil polls until a showing SummaryTableFrame3 holds a JTable, and the table is
        // captured while the match is tested.
        MainWindowDriver.waitUntil(() -> Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof SummaryTableFrame3 && w.isShowing())
                .anyMatch(w -> (table[0] = MainWindowDriver.find(w, JTable.class).stream().findFirst().orElse(null)) != null));
        // Row 0 holds the area 36 in column 1; column 3 holds the peaks 480 then 180, rarest
        // first. Trailing ".0" digits are stripped so that "36.0" compares as "36".
        SwingUtilities.invokeAndWait(() -> assertEquals(List.of("36", "480", "180"), List.of(table[0].getValueAt(0, 1), table[0].getValueAt(0, 3), table[0].getValueAt(1, 3)).stream().map(v -> v.toString().replaceAll("\\.0+$", "")).toList()));
        final java.awt.Window frame = SwingUtilities.getWindowAncestor(table[0]);
        // A WINDOW_CLOSING event stands for the close button; once it is handled the frame must no
        // longer be showing.
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertFalse(frame.isShowing());
        engine.closeProject();
    }

    /** The Frequency Table of a computed analysis, opened in the saved project reopened, still shows the ordinate's drainage area, 36 km2. */
    @Test
    void reopenedCurveTableKeepsTheDrainageArea() throws Exception {
        final Project made = project("Kept");
        ordinate(made.getFrequencyAnalysisManager().createAnalysis("Peaks"), "10", "Basin", "Ten");
        assertEquals(0, new FrequencyDeleteTask("Peaks").execute());
        assertEquals(0, new FrequencyCountTask("Peaks").execute());
        assertEquals(0, made.saveAll());
        engine.closeProject();
        // The table opened in the reopened project must still take the drainage area from the
        // saved files; dispose then removes the frame without a closing event.
        engine.openProject(work.resolve("Kept").resolve("Kept.hms").toFile(), new HashMap<>());
        SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showFrequencyCurveTable("Peaks"));
        final JTable[] table = new JTable[1];
        MainWindowDriver.waitUntil(() -> Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof SummaryTableFrame3 && w.isShowing())
                .anyMatch(w -> (table[0] = MainWindowDriver.find(w, JTable.class).stream().findFirst().orElse(null)) != null));
        SwingUtilities.invokeAndWait(() -> assertEquals("36", String.valueOf(table[0].getValueAt(0, 1)).replaceAll("\\.0+$", "")));
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(table[0]).dispose());
        engine.closeProject();
    }

    /**
     * Deleting a computed analysis, as the explorer and the analysis dialog submit it, deletes the
     * analysis and its curve's record.
     */
    @Test
    void deletingTheAnalysisDeletesItsCurve() throws Exception {
        final Project project = project("Gone");
        final FrequencyAnalysis analysis = project.getFrequencyAnalysisManager().createAnalysis("Peaks");
        ordinate(analysis, "10", "Basin", "Ten");
        assertEquals(0, project.saveAll());
        assertEquals(0, new FrequencyDeleteTask("Peaks").execute());
        assertEquals(0, new FrequencyCountTask("Peaks").execute());
        final PairedDataContainer stored = new PairedDataContainer();
        // The record name comes from buildPairedData; a read result of 0 shows that the curve
        // exists before the analysis is deleted.
        stored.fullName = analysis.buildPairedData().fullName;
        assertEquals(0, new HecPairedData(analysis.getDssFileName()).read(stored));

        assertEquals(0, new hms.task.FrequencyStatusTask("Peaks").execute());
        assertEquals(null, project.getFrequencyAnalysisManager().getAnalysis("Peaks"));
        // The same container, and so the same record name, is read again; -1 shows that the record
        // went with the analysis.
        assertEquals(-1, new HecPairedData(analysis.getDssFileName()).read(stored));
        engine.closeProject();
    }

    /**
     * Two ordinates of one AEP fail the validation: nothing computes. An ordinate whose run fails
     * (its subbasin has no area) stops the compute: no later ordinate runs, the run's log is kept
     * and no curve is written.
     */
    @Test
    void invalidOrFailingOrdinatesLeaveNoCurve() throws Exception {
        final Project project = project("Fail");
        final FrequencyAnalysis same = project.getFrequencyAnalysisManager().createAnalysis("Same");
        ordinate(same, "1", "Basin", "One");
        ordinate(same, "1", "Basin", "Ten");
        final FrequencyAnalysis bare = project.getFrequencyAnalysisManager().createAnalysis("Bare");
        ordinate(bare, "1", "Bare", "One");
        ordinate(bare, "10", "Basin", "Ten");
        assertEquals(0, project.saveAll());

        // Two ordinates with AEP 1 make the count return -1 before any run starts, so no log
        // exists for the first ordinate.
        assertEquals(-1, new FrequencyCountTask("Same").execute());
        assertFalse(Files.exists(work.resolve("Fail").resolve("log").resolve("Same__1.log")));
        // Logs are named after the analysis and the ordinate's position counted from 1:
        // Bare__1.log belongs to the failing Bare-basin ordinate, and Bare__2.log to the Ten
        // ordinate, which never runs.
        assertEquals(0, new FrequencyDeleteTask("Bare").execute());
        // The count still returns 0 although its first run fails.
        assertEquals(0, new FrequencyCountTask("Bare").execute());
        assertTrue(Files.exists(work.resolve("Fail").resolve("log").resolve("Bare__1.log")));
        assertFalse(Files.exists(work.resolve("Fail").resolve("log").resolve("Bare__2.log")));
        assertFalse(bare.getLastExecutionTime().isDefined());
        // An empty catalog shows that no curve record reached the analysis's DSS file.
        assertEquals(0, hec.heclib.dss.DssStore.catalog(bare.getDssFileName(), null).length);
        engine.closeProject();
    }

    /** An analysis without ordinates computes nothing: the compute ends without an error and leaves no last execution. */
    @Test
    void analysisWithoutOrdinatesComputesNothing() throws Exception {
        final Project project = project("Empty");
        final FrequencyAnalysis empty = project.getFrequencyAnalysisManager().createAnalysis("Empty");
        assertEquals(0, new FrequencyCountTask("Empty").execute());
        assertFalse(empty.getLastExecutionTime().isDefined());
        engine.closeProject();
    }
}
