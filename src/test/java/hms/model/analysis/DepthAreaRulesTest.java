/*
 * Checks that the depth-area flag task refuses an analysis before computing. With no analysis
 * point it reports ERROR 14007. With a point but a basin name that does not exist it still fails,
 * without that error. Messages are caught by an observer for the display list, which is released
 * in a finally block even when an assertion fails.
 */
package hms.model.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorObserver;
import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.project.ElementType;
import hms.task.DepthAreaFlagTask;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A depth-area analysis with no analysis point, or naming a basin model that is gone, is refused before any compute. */
class DepthAreaRulesTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display the class is skipped.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // user.home is redirected to a new temporary directory before the engine is created.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-da-rules");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void analysisWithoutPointsOrWithAMissingBasinIsRefused() throws Exception {
        // A thread-safe list holds the messages whichever thread calls observeError.
        final List<String> log = new CopyOnWriteArrayList<>();
        // The observer is built for the DISPLAYLIST destination, and each message it observes is
        // kept as text for the checks below.
        final ErrorObserver messages = new ErrorObserver(ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        try {
            final Project project = engine.createProject("Rules", work.resolve("Rules").toString(), "");
            final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
            final BasinModel2 basin = basinProxy.acquireModel();
            final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
            final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
            reach.setRouteMethod(RouteMethod.ROUTE_NONE);
            sub.setArea("36.0");
            sub.setDownstream(reach, false);
            basinProxy.release();
            project.createNewMet("Storm", "", true);
            final DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
            analysis.setBasin("Basin");
            analysis.setMetModelName("Storm");
            analysis.setStartTime(new HecTime("01Jan2020", "00:00"));
            analysis.setEndTime(new HecTime("01Jan2020", "12:00"));
            analysis.setTimeInterval(60);
            assertEquals(0, project.saveAll());

            // With no analysis point, execute returns -1 and a message beginning ERROR 14007 is
            // logged, so 14007 serves below as the sign of the no-point refusal.
            assertEquals(-1, new DepthAreaFlagTask("Depth Area 1", false).execute());
            assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 14007")), log::toString);

            analysis.addAnalysisPoint("Reach-1");
            analysis.setBasin("Gone");
            // Clearing the log keeps the earlier 14007 from satisfying the next check.
            log.clear();
            assertEquals(-1, new DepthAreaFlagTask("Depth Area 1", false).execute());
            // Now a point exists but the basin named Gone does not. The task still returns -1, and
            // the absence of 14007 shows the refusal came from the missing basin, not from the
            // point check.
            assertFalse(log.stream().anyMatch(m -> m.startsWith("ERROR 14007")), log::toString);
            engine.closeProject();
        } finally {
            // Releasing the observer in finally frees its references even when the test fails.
            messages.releaseReferences();
        }
    }
}
