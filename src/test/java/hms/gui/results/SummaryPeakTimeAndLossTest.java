package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Hms;
import hms.model.data.DataStore;

import java.awt.Window;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The subbasin summary of RunResultsTest's run (rain 5, 20, 10 mm ending 02:00, 03:00, 04:00; no
 * loss): the peak of 200 m3/s is at 03:00 (the stored series and the time-series table say so) and
 * the loss is 0. Needs RunResultsTest (its project maker) on the test path.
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
        SwingUtilities.invokeAndWait(summary::dispose);
    }
}
