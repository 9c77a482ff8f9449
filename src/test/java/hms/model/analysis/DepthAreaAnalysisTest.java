/*
 * Builds a project whose subbasin drains to a reach with no routing, adds an empty met model, then
 * defines a depth-area analysis through the project's manager and checks that every setting and
 * its single analysis point survive a save, close and reopen. One engine is started for the whole
 * class in a temporary home directory and shut down after all tests, and each project is closed
 * before the next is opened.
 */
package hms.model.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A depth-area analysis made through the project's depth-area manager, with an analysis point at
 * the outlet, saved with the project and read back from the manager's file.
 */
class DepthAreaAnalysisTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display the class is reported as skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // user.home is pointed at a fresh temporary directory before the engine starts, so
        // anything the engine reads or writes under it starts empty.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-da");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void analysisWithAPointIsSavedAndReadBackAndDuplicateNamesAreRefused() throws Exception {
        final Path dir = work.resolve("Areas");
        final Project project = engine.createProject("Areas", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setDownstream(reach, false);
        // The analysis refers to the basin only by name, so the model can be released once its
        // elements are linked.
        basinProxy.release();
        project.createNewMet("Storm", "", true);

        final DepthAreaManager manager = project.getDepthAreaAnalysisManager();
        final DepthAreaAnalysis analysis = manager.addAnalysis("Depth Area 1");
        analysis.setDescription("outlet curve");
        analysis.setBasin("Basin");
        analysis.setMetModelName("Storm");
        analysis.setStartTime(new HecTime("01Jan2020", "00:00"));
        analysis.setEndTime(new HecTime("02Jan2020", "00:00"));
        analysis.setTimeInterval(15);
        assertNotNull(analysis.addAnalysisPoint("Reach-1"));
        // A second point at the same element is refused with null, so the saved analysis must hold
        // exactly one point.
        assertNull(analysis.addAnalysisPoint("Reach-1"));
        assertNull(manager.addAnalysis("Depth Area 1"));
        // DepthArea1 differs from the existing name only by its spaces, and the manager refuses it
        // as a duplicate too.
        assertNull(manager.addAnalysis("DepthArea1"));
        assertEquals(0, project.saveAll());

        engine.closeProject();
        // Reopening reads the project from Areas.hms in its directory, so the checks below see
        // what was written to disk, not the object built above.
        final Project opened = engine.openProject(dir.resolve("Areas.hms").toFile(), new HashMap<>());
        final DepthAreaAnalysis read = opened.getDepthAreaAnalysisManager().findByName("Depth Area 1", false);
        assertNotNull(read);
        assertEquals("outlet curve", read.getDescription());
        assertEquals("Basin", read.getBasinModelName());
        assertEquals("Storm", read.getMetModelName());
        // Times are compared as their date-and-time text rather than as HecTime objects.
        assertEquals(new HecTime("01Jan2020", "00:00").dateAndTime(), read.getStartTime().dateAndTime());
        assertEquals(new HecTime("02Jan2020", "00:00").dateAndTime(), read.getEndTime().dateAndTime());
        assertEquals(15, read.getTimeInterval());
        assertEquals(List.of("Reach-1"), read.getAnalysisPoints().stream().map(AnalysisPoint::getName).toList());
        engine.closeProject();
    }
}
