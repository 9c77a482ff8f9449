package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Hms;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.RunProject;

import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
        RunResultsTest.engine();
    }

    @AfterAll
    static void shutdown() throws Exception {
        RunResultsTest.shutdown();
    }

    @Test
    void peakTimeIsTheTimeOfThePeakAndNoLossMethodLosesNothing() throws Exception {
        RunResultsTest.computedRun(Files.createTempDirectory("hms-peak").resolve("Peak"));
        DataStore.setSelectedItems(List.of(Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel()
                .getElement("Sub-1")), hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_Summary");
        final Window summary = RunResultsTest.opened(before).get(0);
        assertEquals("01Jan2020, 03:00", RunResultsTest.after(summary, "SubSum_PeakDischargeTime_L"));
        assertTrue(RunResultsTest.after(summary, "SubSum_TotalLoss_L").startsWith("0.00 "));
    }

    /** The summary and time-series table of a run, opened again after another project was opened. */
    @Test
    void resultWindowsOpenAfterAnotherProjectWasOpened() throws Exception {
        final List<Throwable> errors = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        for (String name : new String[] {"First", "Second"}) {
            RunResultsTest.computedRun(Files.createTempDirectory("hms-again").resolve(name));
            DataStore.setSelectedItems(List.of(Hms.hmsEngine().project().getBasinProxy("Basin").acquireModel()
                    .getElement("Sub-1")), hms.gui.explorer.ExplorerPanel.class);
            for (String item : new String[] {"MainFrame_Menu_Summary", "RM_Run_TStable_L"}) {
                final List<Window> before = RunResultsTest.showing();
                RunResultsTest.results(item);
                assertEquals(1, RunResultsTest.opened(before).size(), name + " " + item + ": " + errors);
            }
        }
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /** A second run whose met names a gage that does not exist fails; its global summary opens. */
    @Test
    void globalSummaryOfAFailedRunOpens() throws Exception {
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
        assertFalse(run.getLastComputeTime().isDefined());
        final List<Throwable> errors = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        DataStore.setSelectedItems(List.of(project.getBasinProxy("Basin").acquireModel().getElement("Sub-1")),
                hms.gui.explorer.ExplorerPanel.class);
        final List<Window> before = RunResultsTest.showing();
        RunResultsTest.results("MainFrame_Menu_GlobalSummary");
        assertEquals(1, RunResultsTest.opened(before).size(), errors.toString());
        assertTrue(errors.isEmpty(), errors.toString());
    }
}
