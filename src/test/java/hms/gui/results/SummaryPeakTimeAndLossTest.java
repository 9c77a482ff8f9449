/*
 * Checks that a computed run's summary windows, global summary and time-series table show the
 * peaks, times, totals and units that match the records stored in the run's DSS file. Each test
 * builds a new project through RunResultsTest.computedRun, often adds a reservoir, diversion,
 * gages or paired-data tables to its basin, saves and recomputes, then selects an element through
 * DataStore and opens a results window by its menu message key. A new window is found by comparing
 * RunResultsTest.showing() before the menu action with the windows open afterwards, and its labels
 * are read by message key. Unit system 1 is taken as U.S. customary and 2 as SI.
 */
package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.RouteMethod;
import hms.model.basin.reservoir.TableType;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.ElementType;
import hms.model.project.RunProject;

import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The summaries of RunResultsTest's run (rain 5, 20, 10 mm ending 02:00, 03:00, 04:00; no loss):
 * the peak of 200 m3/s is at 03:00 (the stored series and the time-series table say so) and the
 * loss is 0. Needs RunResultsTest (its project maker) on the test path. The result windows stay
 * open: the next project closes them, as it does for a user.
 */
class SummaryPeakTimeAndLossTest {

    @BeforeAll
    static void engine() throws Exception {
        // The engine and main window are started once for the whole class; every test below opens
        // its own project in it.
        RunResultsTest.engine();
    }

    @AfterAll
    static void shutdown() throws Exception {
        // Shuts down what engine() started, after the last test of the class has run.
        RunResultsTest.shutdown();
    }

    @Test
    void peakTimeIsTheTimeOfThePeakAndNoLossMethodLosesNothing() throws Exception {
        // A new temporary directory each time, so this project never shares files with another
        // test's project.
        RunResultsTest.computedRun(Files.createTempDirectory("hms-peak").resolve("Peak"));
        // Selecting the element as the explorer would is what decides which element's summary the
        // Summary menu item opens.
        DataStore.setSelectedItems(List.of(Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel()
                .getElement("Sub-1")), hms.gui.explorer.ExplorerPanel.class);
        // Windows already showing before the menu action, so opened(before) returns only the
        // windows that action created.
        final List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_Summary");
        final Window summary = RunResultsTest.opened(before).get(0);
        // The rain ends 02:00, 03:00 and 04:00 with 20 mm in the middle hour and no loss, so the
        // flow peaks at 03:00.
        assertEquals("01Jan2020, 03:00", RunResultsTest.after(summary, "SubSum_PeakDischargeTime_L"));
        // The prefix check ignores the units text that follows the number.
        assertTrue(RunResultsTest.after(summary, "SubSum_TotalLoss_L").startsWith("0.00 "));
    }

    /** The leading number of a summary text such as "1,234.5 (units)". */
    private static double number(String text) {
        // Takes the first space-separated token and drops thousands separators, so "18,293.4
        // (CFS)" gives 18293.4; text that is not a number throws NumberFormatException.
        return Double.parseDouble(text.split(" ")[0].replace(",", ""));
    }

    /** The run in U.S. units (36 MI2): 20 mm in the peak hour is 18,293 cfs, 35 mm 1.38 in or 2,645.7 AC-FT. */
    @Test
    void usCustomaryBasinShowsItsValuesInItsUnits() throws Exception {
        // The trailing 1 asks computedRun for the U.S. customary unit system.
        RunResultsTest.computedRun(Files.createTempDirectory("hms-us").resolve("Us"), 1);
        DataStore.setSelectedItems(List.of(Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel()
                .getElement("Sub-1")), hms.gui.explorer.ExplorerPanel.class);
        List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_Summary");
        final Window summary = RunResultsTest.opened(before).get(0);
        // 36 MI2 is 93.24 km2, and 20 mm over it in an hour is 93.24e6 m2 × 0.02 m / 3600 s = 518
        // m3/s, or 518 / 0.028317 = 18,293 cfs.
        assertEquals(18293, number(RunResultsTest.after(summary, "SubSum_PeakDischarge_L")), 1);
        // The 35 mm of rain all leaves as discharge because nothing is lost, and 35 / 25.4 = 1.378
        // in.
        assertEquals(1.378, number(RunResultsTest.after(summary, "SubSum_TotalDischarge_L")), 0.005);
        // the volumes
        SwingUtilities.invokeAndWait(() -> RunResultsTest.find(summary, javax.swing.JRadioButton.class).get(1).doClick());
        // An empty task run on the event thread waits until the events queued by the radio
        // button's click have been handled, before the labels are read.
        SwingUtilities.invokeAndWait(() -> { });
        // 35 mm over 93.24 km2 is 3.263e6 m3, and 3.263e6 / 1233.48 gives 2,645.7 AC-FT for both
        // precipitation and discharge.
        assertEquals(2645.7, number(RunResultsTest.after(summary, "SubSum_TotalPrecip_L")), 1);
        assertEquals(2645.7, number(RunResultsTest.after(summary, "SubSum_TotalDischarge_L")), 1);

        // The list is taken again because the summary window opened above now counts among the
        // windows already showing.
        before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_GlobalSummary");
        final Window global = RunResultsTest.opened(before).get(0);
        // The global summary's table can appear after its window does, so the test waits for it
        // before reading any cell.
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> !RunResultsTest.find(global, javax.swing.JTable.class).isEmpty());
        final javax.swing.JTable table = RunResultsTest.find(global, javax.swing.JTable.class).get(0);
        // Row 0 is taken as Sub-1's row: column 2 holds the peak discharge, rounded here, and
        // column 4 the 1.38 in depth.
        assertEquals(List.of(18293.0, 1.38), List.of(Math.rint(number((String) table.getValueAt(0, 2))),
                number((String) table.getValueAt(0, 4))));
    }

    /** In SI the volumes (35 mm over 36 km2, 1,260 1000 M3) stay as they are when the summary shows them again. */
    @Test
    void volumesStayWhenTheSummaryShowsThemAgain() throws Exception {
        RunResultsTest.computedRun(Files.createTempDirectory("hms-vol").resolve("Vol"));
        DataStore.setSelectedItems(List.of(Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel()
                .getElement("Sub-1")), hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_Summary");
        final Window summary = RunResultsTest.opened(before).get(0);
        // Radio button 1 shows volumes and 0 shows depths, so this shows volumes, then depths,
        // then volumes again before reading.
        for (int i : new int[] {1, 0, 1}) {
            SwingUtilities.invokeAndWait(() -> RunResultsTest.find(summary, javax.swing.JRadioButton.class).get(i).doClick());
            SwingUtilities.invokeAndWait(() -> { });
        }
        // 35 mm over 36 km2 is 0.035 m × 36e6 m2 = 1.26e6 m3, which is 1,260 thousand M3.
        assertEquals(1260, number(RunResultsTest.after(summary, "SubSum_TotalPrecip_L")), 1);
        assertEquals(1260, number(RunResultsTest.after(summary, "SubSum_TotalDischarge_L")), 1);
    }

    /** A reservoir (storage 10 x outflow) added below the reach and the run computed again. */
    @Test
    void reservoirSummaryShowsThePeakOutflowAndTheTotals() throws Exception {
        final RunProject run = RunResultsTest.computedRun(Files.createTempDirectory("hms-pond").resolve("Pond"));
        final BasinModel2 basin = Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel();
        // The storage-outflow table belongs to the current project's paired data and is named by
        // the reservoir below.
        final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                .createPairedData("Pond", "", PairedDataType.STORAGE_OUTFLOW_TABLE);
        // The ordinates 0 to 10000 thousand M3 against 0 to 1000 M3/S make storage ten times
        // outflow, and writeOrdinates returns 0 on success.
        assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {0, 10000}), new HecDoubleArray(new double[] {0, 1000})));
        final Reservoir pond = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
        pond.setRouteMethod(RouteMethod.MODIFIED_PULS);
        pond.getRouteElement().setTableType(TableType.STORAGE_OUTFLOW);
        pond.getRouteElement().setStorageOutflowTable("Pond");
        pond.getRouteElement().setOutflowEqualsInflow(true);
        ((BasinModel) basin.getElement("Reach-1")).setDownstream(pond, false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        // The run object from computedRun is computed again, so the stored records now include
        // Reservoir-1.
        RunResultsTest.compute(run);
        final TimeSeriesContainer out = new TimeSeriesContainer();
        // The run's DSS pathname for the reservoir's outflow; the reader is given the first
        // block's date.
        out.fullName = "//RESERVOIR-1/FLOW/01JAN2020/1HOUR/RUN:RUN 1/";
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(out, false));
        // The peak comes from the stored record itself, so the summary is compared with what the
        // run wrote and not with a value fixed by hand.
        final double peak = Arrays.stream(out.values).max().getAsDouble();

        DataStore.setSelectedItems(List.of(pond), hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_Summary");
        final Window summary = RunResultsTest.opened(before).get(0);
        assertEquals(peak, number(RunResultsTest.after(summary, "ResSum_PeakOutflow_L")), 0.05);
        final HecTime time = new HecTime();
        // indexOf on the boxed values finds the first hour that holds the peak, and that hour's
        // time is what the summary must show.
        time.set(out.times[Arrays.stream(out.values).boxed().toList().indexOf(peak)]);
        assertEquals(DataUtil.formatDateTime(time, false), RunResultsTest.after(summary, "ResSum_PeakOutflowTime_L"));
        // 35 mm in, less what the pool holds at the end
        assertEquals(35, number(RunResultsTest.after(summary, "ResSum_TotalInflow_L")), 0.01);
        // All 35 mm reach the reservoir, but the pool still holds water at the end, so its outflow
        // depth lies between 10 and 35 mm.
        final double outDepth = number(RunResultsTest.after(summary, "ResSum_TotalOutflow_L"));
        assertTrue(outDepth > 10 && outDepth < 35, "outflow depth " + outDepth);
    }

    /** A constant diversion's summary times its peaks as its records do: the outflow's at 03:00, the full 10 m3/s diverted from 02:00
     * (the first hour's inflow is none). */
    @Test
    void diversionSummaryTimesItsPeaksAsItsRecords() throws Exception {
        final RunProject run = RunResultsTest.computedRun(Files.createTempDirectory("hms-divert").resolve("Divert"));
        final BasinModel2 basin = Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel();
        final hms.model.basin.Diversion diversion = (hms.model.basin.Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
        // The constant diverter is set to 10 m3/s, and setFlowText2 returns 0 when it accepts the
        // text.
        assertEquals(0, ((hms.model.basin.diverter.ConstantDiverter) diversion.setDiverterType(
                hms.model.basin.diverter.DiversionCapEvent.CONSTANT)).setFlowText2("10"));
        ((BasinModel) basin.getElement("Reach-1")).setDownstream(diversion, false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        RunResultsTest.compute(run);
        final TimeSeriesContainer out = new TimeSeriesContainer();
        out.fullName = "//DIVERSION-1/FLOW/01JAN2020/1HOUR/RUN:RUN 1/";
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(out, false));
        // Index 3 is the 03:00 value: the reach's 200 m3/s peak less the 10 m3/s diverted leaves
        // 190.
        assertEquals(190, out.values[3], 0.01);

        DataStore.setSelectedItems(List.of(diversion), hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_Summary");
        final Window summary = RunResultsTest.opened(before).get(0);
        assertEquals("01Jan2020, 03:00", RunResultsTest.after(summary, "DivSum_PeakOutflowTime_L"));
        // No inflow arrives in the first hour, so 02:00 is the first hour with the full 10 m3/s,
        // and it is the time the summary gives.
        assertEquals("01Jan2020, 02:00", RunResultsTest.after(summary, "DivSum_PeakDiversionTime_L"));
    }

    /**
     * The U.S. run with Sub-1 compared with gage Q1 (peak 6,000 cfs) and the reservoir below the
     * reach on tables in SI (outflow 10 x storage, elevation 100 m + storage / 100).
     */
    @Test
    void usCustomaryBasinShowsObservedFlowStorageAndPoolInItsUnits() throws Exception {
        final RunProject run = RunResultsTest.computedRun(Files.createTempDirectory("hms-uspond").resolve("UsPond"), 1);
        // The gage's DSS file is placed beside the run's DSS file, in the project's directory.
        final String dss = java.nio.file.Path.of(run.getDssFileName()).resolveSibling("q1.dss").toString();
        final TimeSeriesContainer q = new TimeSeriesContainer();
        q.fullName = "//Q1/FLOW/01JAN2020/1HOUR/OBS/";
        // Hourly values from 00:00 to 06:00, with the 6,000 cfs peak at 03:00.
        q.values = new double[] {0, 0, 1000, 6000, 3000, 0, 0};
        q.numberValues = q.values.length;
        q.interval = 60;
        q.units = "CFS";
        q.type = "INST-VAL";
        q.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        // HecTimeSeries.write returns 0 when the record is written.
        assertEquals(0, new HecTimeSeries(dss).write(q));
        final DataEntry gage = DataStore.getGageData().createGage("Q1", "", GageType.FLOW_GAGE);
        // The gage reads an external DSS file: the directory path names the file, and the relative
        // path names the record in it.
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(q.fullName);
        final DataObserver curve = (DataObserver) DataStore.getPairedDataContainer()
                .createPairedData("Pond", "", PairedDataType.STORAGE_OUTFLOW_TABLE);
        curve.setUnits("THOU M3", "M3/S", false);
        // 0 to 10000 thousand M3 against 0 to 100000 M3/S makes outflow ten times storage in SI
        // units.
        assertEquals(0, curve.writeOrdinates(new HecDoubleArray(new double[] {0, 10000}), new HecDoubleArray(new double[] {0, 100000})));
        final DataObserver pool = (DataObserver) DataStore.getPairedDataContainer()
                .createPairedData("Pool", "", PairedDataType.ELEVATION_STORAGE_TABLE);
        pool.setUnits("M", "THOU M3", false);
        // The pool is 100 m when empty and 200 m at 10000 thousand M3, so it rises 1 m for every
        // 100 thousand M3.
        assertEquals(0, pool.writeOrdinates(new HecDoubleArray(new double[] {100, 200}), new HecDoubleArray(new double[] {0, 10000})));
        final BasinModel2 basin = Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel();
        basin.getElement("Sub-1").setObservedFlowGage("Q1");
        final Reservoir pond = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
        pond.setRouteMethod(RouteMethod.MODIFIED_PULS);
        pond.getRouteElement().setTableType(TableType.ELEVATION_STORAGE_OUTFLOW);
        pond.getRouteElement().setStorageOutflowTable("Pond");
        pond.getRouteElement().setElevationStorageTable("Pool");
        pond.getRouteElement().setOutflowEqualsInflow(true);
        ((BasinModel) basin.getElement("Reach-1")).setDownstream(pond, false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        RunResultsTest.compute(run);

        final TimeSeriesContainer observed = new TimeSeriesContainer();
        observed.fullName = "//SUB-1/FLOW-OBSERVED/01JAN2020/1HOUR/RUN:RUN 1/";
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(observed, false));
        // The run copies the observed gage into its own DSS file under FLOW-OBSERVED, and its peak
        // must still be the gage's 6,000 cfs.
        assertEquals(6000, Arrays.stream(observed.values).max().getAsDouble(), 0.5);
        DataStore.setSelectedItems(List.of(basin.getElement("Sub-1")), hms.gui.explorer.ExplorerPanel.class);
        List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_Summary");
        // Sub-1's summary reports the same observed peak.
        assertEquals(6000, number(RunResultsTest.after(RunResultsTest.opened(before).get(0), "ElementSum_ObsFlowPeakValue_L")), 0.5);

        DataStore.setSelectedItems(List.of(pond), hms.gui.explorer.ExplorerPanel.class);
        before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_Summary");
        final Window summary = RunResultsTest.opened(before).get(0);
        // the peak storage (1000 M3) is a tenth of the peak outflow (M3/S)
        final double storage = number(RunResultsTest.after(summary, "ResSum_PeakOutflow_L")) * 0.028316846592 / 10;
        // 0.8107132 turns thousands of M3 into AC-FT (1000 / 1233.48), so 28.317 thousand M3 is
        // 22.96 AC-FT.
        assertEquals(storage * 0.8107132, number(RunResultsTest.after(summary, "ResSum_PeakStorage_L")), 0.05);
        // The pool in metres is 100 + storage / 100, then divided by 0.3048 to give feet: 100.283
        // m is 329.01 FT.
        assertEquals((100 + storage / 100) / 0.3048, number(RunResultsTest.after(summary, "ResSum_PeakElevation_L")), 0.05);
    }

    /** A paired-data table of the current project, its first column x. */
    private static void table(String name, PairedDataType type, String xUnits, String yUnits, double[] x, double[] y) {
        // Creates the table in the current project's paired-data container, so it must be called
        // after that project is opened.
        final DataObserver table = (DataObserver) DataStore.getPairedDataContainer().createPairedData(name, "", type);
        // Units are set before the ordinates, and the values given to writeOrdinates are in these
        // units.
        table.setUnits(xUnits, yUnits, false);
        assertEquals(0, table.writeOrdinates(new HecDoubleArray(x), new HecDoubleArray(y)));
    }

    /** Stage gage NAME reading the hourly values (in UNITS, from 01Jan2020 00:00) from a file beside the run's. */
    private static void stageGage(RunProject run, String name, String units, double... values) {
        // The record is hourly, starts 01Jan2020 00:00, and its length follows the varargs values.
        final TimeSeriesContainer c = new TimeSeriesContainer();
        c.fullName = "//" + name + "/STAGE/01JAN2020/1HOUR/OBS/";
        c.values = values;
        c.numberValues = values.length;
        c.interval = 60;
        c.units = units;
        c.type = "INST-VAL";
        c.startTime = new HecTime("01Jan2020", "00:00").getMinutes();
        // Every stage gage writes to the one stage.dss file beside the run's file; the gage name
        // in the pathname keeps the records apart.
        final String dss = java.nio.file.Path.of(run.getDssFileName()).resolveSibling("stage.dss").toString();
        assertEquals(0, new HecTimeSeries(dss).write(c));
        final DataEntry gage = DataStore.getGageData().createGage(name, "", GageType.STAGE_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(c.fullName);
    }

    /** A run's record of the element (the first block holds the run). */
    private static TimeSeriesContainer stored(RunProject run, String element, String type) {
        // The pathname follows the run's own naming: element, parameter, the first block's date,
        // hourly, and the run's name as the F part.
        final TimeSeriesContainer c = new TimeSeriesContainer();
        c.fullName = "//" + element + "/" + type + "/01JAN2020/1HOUR/RUN:RUN 1/";
        // The pathname is the failure message, so a missing record is named in the report.
        assertEquals(0, new HecTimeSeries(run.getDssFileName()).read(c, false), c.fullName);
        return c;
    }

    /**
     * Element and parameter pairs that runRecords reads in this order; the units and si_per_us
     * arrays of the unit test are indexed to match it.
     */
    private static final String[][] RECORDS = {{"REACH-1", "FLOW"}, {"REACH-1", "FLOW-COMBINE"}, {"REACH-1", "FLOW-LOSS"},
        {"RESERVOIR-1", "STORAGE"}, {"RESERVOIR-1", "ELEVATION"}, {"RESERVOIR-1", "ELEVATION-OBSERVED"},
        {"SUB-1", "FLOW-DIRECT"}, {"REACH-1", "STAGE-SIM"}, {"REACH-1", "STAGE-RESIDUAL"}};

    /**
     * The run on 36 MI2 (93.24 KM2) in the given unit system, its tables in the basin's units: Reach-1
     * Modified Puls (1000 M3 10 times the M3/S, its stage 10 M at 1000 M3/S; the reach's stage table
     * "Low" ends at 100 M3/S, so no stage above it, observed stage P1) into Reservoir-1 (1000 M3 a
     * tenth of the M3/S, pool 100 M + 1000 M3 / 100, observed pool P1); the records of RECORDS.
     */
    private static List<TimeSeriesContainer> runRecords(int unitSystem) throws Exception {
        // Each call opens a new project, so the U.S. and SI runs compared below do not share
        // tables or gages.
        final RunProject run = RunResultsTest.computedRun(Files.createTempDirectory("hms-rec").resolve("Rec"), unitSystem);
        final boolean us = unitSystem == 1;
        // Factors from SI to the U.S. units, all 1 in SI: 10000 thousand M3 × s is 8,107 AC-FT,
        // 1000 M3/S × q is 35,315 CFS, and 10 M × e is 32.81 FT.
        final double s = us ? 1 / 1.23348183754752 : 1, q = us ? 1 / 0.028316846592 : 1, e = us ? 1 / 0.3048 : 1;
        final String storage = us ? "AC-FT" : "THOU M3", flow = us ? "CFS" : "M3/S";
        // The reach stores ten times its outflow, since 10000 thousand M3 matches 1000 M3/S.
        table("Reach", PairedDataType.STORAGE_OUTFLOW_TABLE, storage, flow, new double[] {0, 10000 * s}, new double[] {0, 1000 * q});
        // The reservoir's outflow is ten times its storage, since 100000 M3/S matches 10000
        // thousand M3.
        table("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE, storage, flow, new double[] {0, 10000 * s}, new double[] {0, 100000 * q});
        table("Pool", PairedDataType.ELEVATION_STORAGE_TABLE, us ? "FT" : "M", storage, new double[] {100 * e, 200 * e}, new double[] {0, 10000 * s});
        table("Rating", PairedDataType.STAGE_FLOW_TABLE, us ? "FT" : "M", flow, new double[] {0, 10 * e}, new double[] {0, 1000 * q});
        // The stage table Low stops at 5 M and 100 M3/S, so flows above 100 M3/S fall past its
        // end.
        table("Low", PairedDataType.STAGE_FLOW_TABLE, us ? "FT" : "M", flow, new double[] {0, 5 * e}, new double[] {0, 100 * q});
        final BasinModel2 basin = Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel();
        // 36 MI2 and 93.239571972 km2 are the same area, so both runs carry the same volume.
        basin.getElement("Sub-1").setArea(us ? "36" : "93.239571972");
        final ModifiedPulsReach puls = (ModifiedPulsReach) ((BasinModel) basin.getElement("Reach-1"))
                .setRouteMethod(hms.model.basin.RouteMethod.MODIFIED_PULS);
        puls.setStorageOutflowTable("Reach");
        puls.setElevDischargeTable("Rating");
        basin.getElement("Reach-1").setStageFlowTableName("Low");
        basin.getElement("Reach-1").setObservedStageGage("P1");
        final Reservoir pond = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
        pond.setRouteMethod(RouteMethod.MODIFIED_PULS);
        pond.getRouteElement().setTableType(TableType.ELEVATION_STORAGE_OUTFLOW);
        pond.getRouteElement().setStorageOutflowTable("Pond");
        pond.getRouteElement().setElevationStorageTable("Pool");
        // One gage, P1, serves as the reach's observed stage and the reservoir's observed pool,
        // from 100 M up to 102 M (converted to FT for U.S.).
        stageGage(run, "P1", us ? "FT" : "M", 100 * e, 101 * e, 102 * e, 101 * e, 100 * e, 100 * e, 100 * e);
        pond.getRouteElement().setObservedGage("P1");
        // the copy a run and a result update make of a reservoir with no initial condition chosen yet
        final BasinModel2 copy = new BasinModel2(basin);
        assertEquals("Pool", ((Reservoir) copy.getElement("Reservoir-1")).getRouteElement().getElevationStorageName());
        // The copy's references are released so that it holds none of the basin's data once the
        // check is done.
        copy.releaseReferences();
        pond.getRouteElement().setOutflowEqualsInflow(true);
        ((BasinModel) basin.getElement("Reach-1")).setDownstream(pond, false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        RunResultsTest.compute(run);
        // The records come back in the order of RECORDS, so index r names the same element and
        // parameter in both runs.
        return Arrays.stream(RECORDS).map(r -> stored(run, r[0], r[1])).toList();
    }

    @Test
    void usCustomaryRunStoresItsRecordsInItsUnits() throws Exception {
        // The U.S. run is made first and the SI run after it, each in its own project.
        final List<TimeSeriesContainer> us = runRecords(1), si = runRecords(2);
        final String[] units = {"CFS", "CFS", "CFS", "AC-FT", "FT", "FT", "CFS", "FT", "FT"};
        final double c = 0.028316846592, f = 0.3048;
        // The factors that turn each U.S. value into SI, by the order of RECORDS: cfs to M3/S,
        // AC-FT to thousand M3 (1.2335), and FT to M.
        final double[] si_per_us = {c, c, c, 1.23348183754752, f, f, c, f, f};
        for (int r = 0; r < RECORDS.length; r++) {
            final String name = String.join("/", RECORDS[r]);
            assertEquals(units[r], us.get(r).units, name);
            for (int i = 0; i < si.get(r).numberValues; i++) {
                final double v = si.get(r).values[i];
                // Values of 1e38 or more fail the test in both runs, so a hole in either record is
                // reported instead of being converted.
                assertTrue(v < 1e38 && us.get(r).values[i] < 1e38, name + " " + i + " missing is a value");
                // Values below -1e38 are compared unconverted, and all others after conversion,
                // within a relative 1e-6 plus 1e-6; e.g. 35,315 CFS × 0.028317 gives 1000 M3/S.
                assertEquals(v, v < -1e38 ? us.get(r).values[i] : us.get(r).values[i] * si_per_us[r], Math.abs(v) * 1e-6 + 1e-6,
                        name + " " + i + " " + Arrays.toString(us.get(r).values));
            }
        }
    }

    /**
     * The U.S. run with Reach-1 on a stage-flow table (32.8 FT at 35,315 CFS: 10 M at 1000 M3/S) and
     * observed stage S1 (peak 9.84 FT): its stage is stored in FT and the summary shows the observed peak (9.8 at the elevation precision).
     */
    @Test
    void reachStageIsStoredAndSummarizedInUsCustomaryUnits() throws Exception {
        final RunProject run = RunResultsTest.computedRun(Files.createTempDirectory("hms-stage").resolve("Stage"), 1);
        // The rating is linear: 0 at 0, and 32.81 FT at 35,315 CFS.
        table("Rating", PairedDataType.STAGE_FLOW_TABLE, "FT", "CFS", new double[] {0, 10 / 0.3048}, new double[] {0, 1000 / 0.028316846592});
        // Observed stage for S1, hourly from 00:00, with its 9.84 FT peak at 03:00.
        stageGage(run, "S1", "FT", 3, 3, 5, 9.84, 6, 3, 3);
        final BasinModel2 basin = Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel();
        basin.getElement("Reach-1").setStageFlowTableName("Rating");
        basin.getElement("Reach-1").setObservedStageGage("S1");
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        RunResultsTest.compute(run);

        final TimeSeriesContainer flow = stored(run, "REACH-1", "FLOW"), stage = stored(run, "REACH-1", "STAGE");
        assertEquals("FT", stage.units);
        for (int i = 0; i < flow.numberValues; i++) {
            // Flow in cfs becomes M3/S, divided by 100 gives metres on the linear rating, then
            // feet: 35,315 CFS is 1000 M3/S, which is 10 M or 32.81 FT.
            assertEquals(flow.values[i] * 0.028316846592 / 100 / 0.3048, stage.values[i], 1e-6, Arrays.toString(stage.values));
        }
        DataStore.setSelectedItems(List.of(basin.getElement("Reach-1")), hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_Summary");
        // The 9.84 FT observed peak is shown rounded to one decimal, as 9.8.
        assertEquals(9.8, number(RunResultsTest.after(RunResultsTest.opened(before).get(0), "ElementSum_ObsStagePeakValue_L")), 1e-6);
    }

    /** Reservoir-1 below Reach-1 with observed pool elevation P1 (peak 331.2 FT): its summary shows the observed peak. */
    @Test
    void reservoirSummaryShowsTheObservedPoolElevation() throws Exception {
        final RunProject run = RunResultsTest.computedRun(Files.createTempDirectory("hms-obspool").resolve("ObsPool"), 1);
        // These tables are in SI although the run is in U.S. units, so the reservoir must convert
        // them.
        table("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE, "THOU M3", "M3/S", new double[] {0, 10000}, new double[] {0, 100000});
        table("Pool", PairedDataType.ELEVATION_STORAGE_TABLE, "M", "THOU M3", new double[] {100, 200}, new double[] {0, 10000});
        // The observed pool in FT, peaking at 331.2 at 02:00.
        stageGage(run, "P1", "FT", 328, 329, 331.2, 330, 328, 328, 328);
        final BasinModel2 basin = Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel();
        final Reservoir pond = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
        pond.setRouteMethod(RouteMethod.MODIFIED_PULS);
        pond.getRouteElement().setTableType(TableType.ELEVATION_STORAGE_OUTFLOW);
        pond.getRouteElement().setStorageOutflowTable("Pond");
        pond.getRouteElement().setElevationStorageTable("Pool");
        pond.getRouteElement().setObservedGage("P1");
        pond.getRouteElement().setOutflowEqualsInflow(true);
        ((BasinModel) basin.getElement("Reach-1")).setDownstream(pond, false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        RunResultsTest.compute(run);
        DataStore.setSelectedItems(List.of(pond), hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_Summary");
        // The summary must show the gage's peak in FT, within 0.01.
        assertEquals(331.2, number(RunResultsTest.after(RunResultsTest.opened(before).get(0), "ElementSum_ObsPoolElevPeakValue_L")), 0.01);
    }

    /** Reservoir-1 below Reach-1 of a U.S. customary run: its time-series table heads its flows and storage in U.S. units. */
    @Test
    void reservoirTimeSeriesTableHeadsItsColumnsInUsCustomaryUnits() throws Exception {
        final RunProject run = RunResultsTest.computedRun(Files.createTempDirectory("hms-restable").resolve("ResTable"), 1);
        table("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE, "AC-FT", "CFS", new double[] {0, 10000}, new double[] {0, 100000});
        final BasinModel2 basin = Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel();
        final Reservoir pond = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
        pond.setRouteMethod(RouteMethod.MODIFIED_PULS);
        pond.getRouteElement().setTableType(TableType.STORAGE_OUTFLOW);
        pond.getRouteElement().setStorageOutflowTable("Pond");
        pond.getRouteElement().setOutflowEqualsInflow(true);
        ((BasinModel) basin.getElement("Reach-1")).setDownstream(pond, false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        RunResultsTest.compute(run);
        DataStore.setSelectedItems(List.of(pond), hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = RunResultsTest.showing();
        // This message key opens the time-series table instead of the summary.
        RunResultsTest.results("RM_Run_TStable_L");
        // The window and its table can appear at different moments, so the test waits until
        // exactly one new window holds a table.
        hms.gui.actions2.MainWindowDriver.waitUntil(() -> RunResultsTest.opened(before).size() == 1
                && !RunResultsTest.find(RunResultsTest.opened(before).get(0), javax.swing.JTable.class).isEmpty());
        final javax.swing.JTable rows = RunResultsTest.find(RunResultsTest.opened(before).get(0), javax.swing.JTable.class).get(0);
        final StringBuilder heads = new StringBuilder();
        for (int col = 0; col < rows.getColumnCount(); col++) {
            heads.append(rows.getColumnName(col)).append('|');
        }
        // The U.S. flow and flow-volume headings must appear after the start of the joined
        // headings, and no heading may mention (SI).
        assertTrue(heads.indexOf(hms.Messages.getText("Summary_Flow_US")) > 0 && heads.indexOf(hms.Messages.getText("Summary_Flow_Volume_US")) > 0
                && heads.indexOf("(SI)") < 0, heads.toString());
    }

    /** The summary and time-series table of a run, opened again after another project was opened. */
    @Test
    void resultWindowsOpenAfterAnotherProjectWasOpened() throws Exception {
        final List<Throwable> errors = new ArrayList<>();
        // Collects exceptions that reach the default handler from any thread, so failures inside
        // the result windows are reported with the assertion.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        // Two projects, opened one after the other; the second checks that the windows still open
        // once another project has taken the first one's place.
        for (String name : new String[] {"First", "Second"}) {
            RunResultsTest.computedRun(Files.createTempDirectory("hms-again").resolve(name));
            DataStore.setSelectedItems(List.of(Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel()
                    .getElement("Sub-1")), hms.gui.explorer.ExplorerPanel.class);
            for (String item : new String[] {"MainFrame_Menu_Summary", "RM_Run_TStable_L"}) {
                final List<Window> before = RunResultsTest.showing();
                RunResultsTest.results(item);
                // The collected errors are part of the message, so a window that fails to open
                // shows its cause.
                assertEquals(1, RunResultsTest.opened(before).size(), name + " " + item + ": " + errors);
            }
        }
        // Even when every window opened, an exception on another thread still fails the test.
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /** A second run whose met names a gage that does not exist fails; its global summary opens. */
    @Test
    void globalSummaryOfAFailedRunOpens() throws Exception {
        // Run 1 is computed first so the project already holds a computed run, its basin and the
        // control Day that Run 2 reuses.
        RunResultsTest.computedRun(Files.createTempDirectory("hms-fail").resolve("Fail"));
        final Project project = Hms.hmsEngine().project();
        final MetProxy metProxy = project.createNewMet("No gage", "", true);
        final MetModel met = metProxy.acquire();
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("Missing");
        metProxy.release();
        assertTrue(project.getRunManager().createRun("Run 2", "", "Basin", "No gage", "Day"));
        assertEquals(0, project.saveAll());
        final RunProject run = project.getRunManager().getRun("Run 2");
        RunResultsTest.compute(run);
        // A run that fails leaves its last compute time undefined.
        assertFalse(run.getLastComputeTime().isDefined());
        final List<Throwable> errors = new ArrayList<>();
        // The handler is set only after the failed compute, so errors from the compute itself are
        // not collected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        DataStore.setSelectedItems(List.of(project.getBasinProxy("Basin").acquireModel().getElement("Sub-1")),
                hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_GlobalSummary");
        // Exactly one window must open for the failed run, and any collected errors are printed
        // with the failure.
        assertEquals(1, RunResultsTest.opened(before).size(), errors.toString());
        assertTrue(errors.isEmpty(), errors.toString());
    }
}
