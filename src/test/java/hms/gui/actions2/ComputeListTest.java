/*
 * Drives the shared main window through MainWindowDriver and checks that the toolbar's compute
 * combo box keeps up with a project changed through its managers, tasks, menus, wizards and
 * dialogs. Each test makes its own project in a new temporary directory, adds or renames computes,
 * and then polls with waitUntil until the combo's items, read by listed, hold the labels that
 * MainToolbar's label methods build. The last test instead blocks the event thread with a latch,
 * to order a rename and a project open against the work they queue. Each test ends by checking
 * that MainWindowDriver's errors collection stayed empty.
 */
package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.task.OpenProjectTask;
import hms.task.RenameProjectTask;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The toolbar's compute list follows the trials, forecasts, depth-area, uncertainty, frequency and ensemble analyses
 * added to and renamed in the open project, as it follows its runs.
 */
class ComputeListTest {

    @BeforeAll
    static void start() throws Exception {
        // Skips the class rather than failing it when there is no display, because every test
        // drives a real Swing frame.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Must follow the assumption; the frame and errors that the tests read are
        // MainWindowDriver's static state set up here.
        MainWindowDriver.start();
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /**
     * Copies the combo's items afresh on each call, so a waitUntil condition that calls it sees
     * the model as it is at that poll.
     */
    private static List<String> listed() {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < frame.getComputeCombo().getItemCount(); i++) {
            items.add(frame.getComputeCombo().getItemAt(i));
        }
        return items;
    }

    @Test
    void theComputeListFollowsAnalysesAddedAndRenamed() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Computes",
                Files.createTempDirectory("hms-computes").resolve("Computes").toString(), "");
        // The combo is enabled once the window shows the new project, so the computes below are
        // added to a project the window already follows.
        waitUntil(() -> frame.getComputeCombo().isEnabled());
        project.getOptimizationManager().getOrCreate("Trial 1");
        project.getMonteCarloManager().getOrCreateComponent("Uncertainty 1");
        project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
        project.getForecastManager().addAlternative(project.getForecastManager().createAlternative("Forecast 1", new HashMap<>()));
        // containsAll, not equals, because the combo also holds entries other than these four,
        // such as the no-compute entry; a forecast label takes an empty second argument here.
        waitUntil(() -> listed().containsAll(List.of(MainToolbar.trialLabel("Trial 1"),
                MainToolbar.uncertaintyLabel("Uncertainty 1"), MainToolbar.depthAreaLabel("Depth Area 1"),
                MainToolbar.forecastLabel("Forecast 1", ""))));

        // Each rename returns true on success; asserting that keeps a refused rename apart from a
        // list that fails to follow it.
        assertTrue(project.getOptimizationManager().renameOptimization("Trial 1", "Trial 2"));
        assertTrue(project.getMonteCarloManager().renameComponent("Uncertainty 1", "Uncertainty 2"));
        // The old trial label must be gone as well, so a list that only appended the new name
        // would not pass.
        waitUntil(() -> listed().contains(MainToolbar.trialLabel("Trial 2")) && !listed().contains(MainToolbar.trialLabel("Trial 1"))
                && listed().contains(MainToolbar.uncertaintyLabel("Uncertainty 2")));
        // The supplier builds the message only if the assertion fails.
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** An ensemble analysis made by the Ensemble Analysis wizard's task, then renamed, is listed at once in the compute list. */
    @Test
    void theComputeListFollowsAnEnsembleAddedAndRenamed() throws Exception {
        createProject(Files.createTempDirectory("hms-ensembles"), "Ensembles", "");
        final Project project = Hms.hmsEngine().project();
        // The basin is released at once; only its name is used, by createRun below.
        project.createNewBasin("Basin", "", true).release();
        project.createNewMet("Met", "", true);
        project.createNewControl("Day", "", true);
        // The run is made from the names of the basin, met model and control made just above, and
        // it must exist because the ensemble set up below is given its name.
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        waitUntil(() -> listed().contains(MainToolbar.runLabel("Run 1")));
        final hms.task.AnalysisSetupTask setup = new hms.task.AnalysisSetupTask("Ensemble 1");
        // The run type is passed as the task's name, while the ensemble's own name came to the
        // constructor.
        setup.setName(hms.Messages.getText("EnsembleAnalysis_RunType"));
        setup.setSubbasins(List.of("Run 1"));
        setup.run();
        waitUntil(() -> listed().contains(MainToolbar.ensembleLabel("Ensemble 1")));
        assertTrue(project.getEnsembleAnalysisManager().renameEnsemble("Ensemble 1", "Ensemble 2"));
        waitUntil(() -> listed().contains(MainToolbar.ensembleLabel("Ensemble 2")) && !listed().contains(MainToolbar.ensembleLabel("Ensemble 1")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A frequency analysis made by Compute > Create Frequency Analysis, renamed and deleted: the compute list follows it at once. */
    @Test
    void theComputeListFollowsAFrequencyAnalysisAddedRenamedAndDeleted() throws Exception {
        createProject(Files.createTempDirectory("hms-frequencies"), "Frequencies", "");
        final Project project = Hms.hmsEngine().project();
        click("MainFrame_Menu_Compute", "CO_CreateFrequencyAnalysis_L");
        final javax.swing.JDialog wizard = dialog(hms.Messages.getText("FrequencyAnalysisWizNameTitle"));
        // The wizard's first text field takes the analysis name.
        edt(() -> find(wizard, javax.swing.JTextField.class).get(0).setText("Peaks 1"));
        press(wizard, hms.Messages.getText("FrequencyAnalysisWizNext"));
        press(wizard, hms.Messages.getText("FrequencyAnalysisWizFinish"));
        waitUntil(() -> listed().contains(MainToolbar.frequencyLabel("Peaks 1")));
        assertTrue(project.getFrequencyAnalysisManager().renameAnalysis("Peaks 1", "Peaks 2"));
        waitUntil(() -> listed().contains(MainToolbar.frequencyLabel("Peaks 2")) && !listed().contains(MainToolbar.frequencyLabel("Peaks 1")));
        // an ordinate, as Add Ordinate makes it
        assertEquals(0, new hms.task.CreateFrequencyCurveTask("Peaks 2").execute());
        edt(() -> { }); // its node, added on the event thread
        // 0 from deleteAnalysis means the delete succeeded, after the ordinate's node has been
        // added.
        assertEquals(0, project.getFrequencyAnalysisManager().deleteAnalysis("Peaks 2"));
        waitUntil(() -> !listed().contains(MainToolbar.frequencyLabel("Peaks 2")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Rename: a run and an uncertainty analysis made in the renamed project are listed at once in the compute list and the Compute tab. */
    @Test
    void theComputeListFollowsTheRunsOfARenamedProject() throws Exception {
        createProject(Files.createTempDirectory("hms-renamed"), "Before", "");
        click("MainFrame_Menu_File", "MainFrame_Menu_Rename");
        final javax.swing.JDialog dialog = dialog(hms.Messages.getText("RenamePrj_Title"));
        // Index 2 is the third text field of the rename dialog, the one this test fills with the
        // new name; it depends on the dialog's layout.
        edt(() -> find(dialog, javax.swing.JTextField.class).get(2).setText("After"));
        press(dialog, hms.Messages.getText("RenamePrj_Rename"));
        // Both the engine's project name and a hidden glass pane are awaited, so the basin below
        // is made only after the rename has finished in the window.
        waitUntil(() -> "After".equals(Hms.hmsEngine().project().name()) && !frame.getGlassPane().isVisible());
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).release();
        project.createNewMet("Met", "", true);
        project.createNewControl("Day", "", true);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        project.getMonteCarloManager().getOrCreateComponent("Uncertainty 1");
        // Tree 1 is the explorer's Compute tab, which must show the new run and analysis as well
        // as the combo.
        waitUntil(() -> listed().containsAll(List.of(MainToolbar.runLabel("Run 1"), MainToolbar.uncertaintyLabel("Uncertainty 1")))
                && path(frame.getExplorer().getTree(1), "Run 1") != null && path(frame.getExplorer().getTree(1), "Uncertainty 1") != null);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * File > Rename, and File > Recent Projects clicked while the rename runs: its open waits for the rename on the
     * event thread, so the rename's explorer tasks run after the renamed project is closed.
     */
    @Test
    void aRecentProjectOpenedWhileTheRenameRunsLeavesNoError() throws Exception {
        createProject(Files.createTempDirectory("hms-recent"), "Recent", "");
        // The recent project's file is kept before a second project replaces it as the open one.
        final File recent = new File(Hms.hmsEngine().project().projectFileName());
        createProject(Files.createTempDirectory("hms-renaming"), "Renaming", "");
        // The event-thread task queued below waits on this latch, so whatever the rename and the
        // open queue to the event thread stays behind it until countDown.
        final CountDownLatch opened = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                opened.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // resolveSibling puts the renamed directory beside the current project directory rather
        // than inside it.
        final String renamed = Path.of(Hms.hmsEngine().project().projectDirectory()).resolveSibling("Renamed").toString();
        // Both tasks run on the test thread and 0 means success; the open starts while the
        // rename's event-thread work is still held back.
        assertEquals(0, new RenameProjectTask("Renamed", renamed, "").call());
        assertEquals(0, new OpenProjectTask(recent, new HashMap<>()).call());
        // Frees the event thread; the empty edt call after it returns only once the queued work
        // ahead of it has run, so any error it raised is in errors.
        opened.countDown();
        edt(() -> { });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The current compute renamed in the Compute tab, a run and then a forecast alternative: the Compute menu's item and the Run button name its new name, as the compute list does. */
    @Test
    void theComputeItemFollowsTheCurrentComputeRenamed() throws Exception {
        createProject(Files.createTempDirectory("hms-current"), "Current", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).release();
        project.createNewMet("Met", "", true);
        project.createNewControl("Day", "", true);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        // The task takes the forecast name in its constructor and the basin name through setName.
        final hms.task.ForecastCreateTask create = new hms.task.ForecastCreateTask("Fc");
        create.setName("Basin");
        assertEquals(0, create.call());
        final javax.swing.JTree computes = frame.getExplorer().getTree(1);
        // Each row holds the old name, the new name and the combo label expected afterwards: first
        // the run, then the forecast alternative.
        for (String[] rename : new String[][] {{"Run 1", "Run 1b", MainToolbar.runLabel("Run 1b")}, {"Fc", "FcA", MainToolbar.forecastLabel("FcA", "")}}) {
            waitUntil(() -> path(computes, rename[0]) != null);
            edt(() -> computes.setSelectionPath(path(computes, rename[0])));
            // Selecting the node makes it the current compute, which the Compute menu's item then
            // names.
            waitUntil(() -> frame.computeNoneItem.getText().endsWith(rename[0]));
            // valueForPathChanged is what an in-place edit of a tree cell commits, so this renames
            // the compute as the Compute tab's editor would.
            edt(() -> computes.getModel().valueForPathChanged(path(computes, rename[0]), rename[1]));
            waitUntil(() -> rename[2].equals(frame.getComputeCombo().getSelectedItem()));
            edt(() -> { }); // the tasks the rename queued
            // Both texts are read in one event-thread call, so they are compared at the same
            // moment.
            edt(() -> assertEquals(List.of(rename[2], rename[2]), List.of(frame.computeNoneItem.getText(), frame.getRunToolButton().getToolTipText())));
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }
}
