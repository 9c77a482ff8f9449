package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.Hms;
import hms.gui.actions2.MainWindowDriver;
import hms.model.Project;
import hms.model.analysis.DepthAreaAnalysis;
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
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.DepthAreaMethodType;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.project.ElementType;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The results of the analyses, opened from the main window's explorer (its Results tab) after the
 * main window's compute button computed them.
 */
class AnalysisResultsTest {

    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-analysis-results");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /**
     * A 36 km2 subbasin (no loss, no transform) under a frequency storm of 54 mm in six hours, 30 mm
     * of it in the peak hour: the depth-area table shows the outlet point's peak of 300 m3/s.
     */
    @Test
    void depthAreaSummaryShowsTheComputedPeak() throws Exception {
        final Path dir = work.resolve("Areas");
        final Project project = Hms.hmsEngine().createProject("Areas", dir.toString(), "");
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
        analysis.addAnalysisPoint("Reach-1");
        assertEquals(0, project.saveAll());

        DataStore.setComputeSpec(analysis, AnalysisResultsTest.class);
        MainWindowDriver.edt(() -> MainWindowDriver.find(MainWindowDriver.frame.getContentPane(), javax.swing.AbstractButton.class).stream()
                .filter(b -> b.getAction() != null && b.getAction().getClass().getSimpleName().equals("RunComputeAction"))
                .findFirst().get().doClick());
        EventBus.submitSerial(() -> { }).get(5, TimeUnit.MINUTES);
        EventBus.submit(() -> { }).get(5, TimeUnit.MINUTES);

        final List<Window> before = showing();
        // what the explorer's Results tab opens for the analysis' peak-flow summary node
        MainWindowDriver.edt(() -> Hms.hmsDialogManager().showPeakFlowSummary("Depth Area 1"));
        final JTable table = table(before);
        final List<String> cells = new ArrayList<>();
        MainWindowDriver.edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int col = 0; col < table.getColumnCount(); col++) {
                    cells.add(String.valueOf(table.getValueAt(row, col)));
                }
            }
        });
        assertTrue(cells.contains("Reach-1"), cells.toString());
        assertTrue(cells.stream().anyMatch(c -> c.replace(",", "").matches("300(\\.0+)?")), cells.toString());
        Hms.hmsEngine().closeProject();
    }

    /** The first table of a window opened since before, or of the main window's desktop. */
    static JTable table(List<Window> before) throws Exception {
        final JTable[] table = new JTable[1];
        MainWindowDriver.waitUntil(() -> {
            for (Window w : showing()) {
                if (!before.contains(w) && !MainWindowDriver.find(w, JTable.class).isEmpty()) {
                    table[0] = MainWindowDriver.find(w, JTable.class).get(0);
                }
            }
            return table[0] != null;
        });
        return table[0];
    }

    static List<Window> showing() {
        final List<Window> now = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                now.add(w);
            }
        }
        return now;
    }
}
