package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorObserver;
import hms.Hms;
import hms.Messages;
import hms.gui.basin.DepthAreaPanel;
import hms.gui.basin.DepthPointsPanel;
import hms.gui.dsspath.ValueField;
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
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.DepthAreaMethodType;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.project.ElementType;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;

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
     * of it in the peak hour: a depth-area analysis created from the Compute menu and set in its
     * editor computes, and its table shows the outlet point's peak of 300 m3/s.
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
        assertEquals(0, project.saveAll());

        // Compute > Create: a new analysis; its node in the explorer's Compute tab opens its editor (its time unset)
        MainWindowDriver.click("MainFrame_Menu_Compute", "CO_CreateAnalysis_L");
        final JDialog create = MainWindowDriver.dialog(Messages.getText("ComputeMgr_Create_DEPTH_AREA"));
        MainWindowDriver.edt(() -> MainWindowDriver.find(create, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
        MainWindowDriver.waitUntil(() -> project.getDepthAreaAnalysisManager().listAnalyses().size() == 1);
        final DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().listAnalyses().get(0);
        final JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        MainWindowDriver.waitUntil(() -> MainWindowDriver.path(computes, analysis.getName()) != null);
        for (int i = 0; i < 5; i++) {
            MainWindowDriver.edt(() -> { }); // the explorer's refreshes after the new analysis
        }
        MainWindowDriver.edt(() -> computes.setSelectionPath(MainWindowDriver.path(computes, analysis.getName())));
        final Container explorer = MainWindowDriver.frame.getExplorer();
        MainWindowDriver.waitUntil(() -> !MainWindowDriver.find(explorer, DepthPointsPanel.class).isEmpty());
        // its basin, met model, time window and interval, and its point at Reach-1, then applied as another node is chosen
        final DepthAreaPanel editor = MainWindowDriver.find(explorer, DepthAreaPanel.class).get(0);
        final DepthPointsPanel points = MainWindowDriver.find(explorer, DepthPointsPanel.class).get(0);
        MainWindowDriver.edt(() -> {
            for (JComboBox<?> combo : MainWindowDriver.find(editor, JComboBox.class)) {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (List.of("Basin", "Storm", Messages.getString("DepthArea_1hr")).contains(combo.getItemAt(i))) {
                        combo.setSelectedIndex(i);
                    }
                }
            }
            final List<ValueField> fields = MainWindowDriver.find(editor, ValueField.class);
            fields.get(2).setText("01Jan2020");
            fields.get(3).setText("00:00");
            fields.get(4).setText("01Jan2020");
            fields.get(5).setText("12:00");
            MainWindowDriver.find(points, JTable.class).get(0).setValueAt("Reach-1", 0, 1);
        });
        MainWindowDriver.edt(() -> computes.setSelectionRow(0));
        MainWindowDriver.waitUntil(() -> analysis.getAnalysisPoints().size() == 1 && analysis.getTimeWindow().getEndTime().isDefined());
        assertEquals("Storm", analysis.getMetModelName());

        // the compute reports no error
        final List<String> reported = new ArrayList<>();
        final ErrorObserver observer = new ErrorObserver(ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                reported.add(message);
            }
        };
        MainWindowDriver.edt(() -> MainWindowDriver.find(MainWindowDriver.frame.getContentPane(), javax.swing.AbstractButton.class).stream()
                .filter(b -> b.getAction() != null && b.getAction().getClass().getSimpleName().equals("RunComputeAction"))
                .findFirst().get().doClick());
        MainWindowDriver.waitUntil(() -> analysis.hasLastExecution() && MainWindowDriver.frame.getCursor().getType() == Cursor.DEFAULT_CURSOR);
        observer.releaseReferences();
        assertTrue(reported.isEmpty(), reported::toString);

        final List<Window> before = showing();
        // what the explorer's Results tab opens for the analysis' peak-flow summary node
        MainWindowDriver.edt(() -> Hms.hmsDialogManager().showPeakFlowSummary(analysis.getName()));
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
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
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
