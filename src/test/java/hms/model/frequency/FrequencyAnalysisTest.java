/*
 * Makes a frequency analysis with the manager and adds one ordinate with the add-ordinate task. It
 * fills in the ordinate's AEP, models, element, time window and interval, saves the project and
 * reopens it to check that these fields come back from the saved file.
 */
package hms.model.frequency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import hms.task.CreateFrequencyCurveTask;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A frequency analysis made as the frequency wizard makes it (the manager's createAnalysis), with
 * one ordinate added by the explorer's add-ordinate task and set as the ordinate editor sets it,
 * saved with the project and read back from its file.
 */
class FrequencyAnalysisTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display every test in the class is skipped.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-freq");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void analysisWithAnOrdinateIsSavedAndReadBack() throws Exception {
        final Path dir = work.resolve("Freq");
        final Project project = engine.createProject("Freq", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        // Sub-1 drains into Reach-1, which has no routing, so the ordinate can name Reach-1 as a
        // downstream element.
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setDownstream(reach, false);
        basinProxy.release();
        project.createNewMet("Storm", "", true);

        // createAnalysis returns the live analysis, so the description set on it is the one saved.
        final FrequencyAnalysis analysis = project.getFrequencyAnalysisManager().createAnalysis("Frequency 1");
        analysis.setDescription("peak curve");
        // execute returns 0 and appends one ordinate, which is then the only element, at index 0.
        assertEquals(0, new CreateFrequencyCurveTask("Frequency 1").execute());
        assertEquals(1, analysis.getElementCount());
        final AnalysisPoint ordinate = analysis.getElements().get(0);
        ordinate.setOrdinateName("1 percent");
        // The AEP is given as the percent string "1" and must be read back as the same string.
        ordinate.setAEP("1");
        ordinate.setBasinModelName("Basin");
        ordinate.setMetModelName("Storm");
        ordinate.setElementName("Reach-1");
        ordinate.setStartTime(new HecTime("01Jan2020", "00:00"));
        ordinate.setEndTime(new HecTime("02Jan2020", "00:00"));
        // The start time is set but, after reopening, only the end time and the interval are
        // compared.
        ordinate.setTimeInterval(30);
        assertEquals(0, project.saveAll());

        engine.closeProject();
        // Reopening from Freq.hms with an empty map means every value checked below comes from the
        // files written by saveAll.
        final Project opened = engine.openProject(dir.resolve("Freq.hms").toFile(), new HashMap<>());
        final FrequencyAnalysis read = opened.getFrequencyAnalysisManager().getAnalysis("Frequency 1");
        assertNotNull(read);
        assertEquals("peak curve", read.getDescription());
        assertEquals(1, read.getElementCount());
        final AnalysisPoint readOrdinate = read.getElements().get(0);
        assertEquals("1 percent", readOrdinate.getOrdinateName());
        assertEquals("1", readOrdinate.getAEP());
        assertEquals("Basin", readOrdinate.getBasinModelName());
        assertEquals("Storm", readOrdinate.getMetModelName());
        assertEquals("Reach-1", readOrdinate.getElementName());
        // The two HecTime objects are compared through their dateAndTime text, so separate
        // instances for the same moment compare equal.
        assertEquals(new HecTime("02Jan2020", "00:00").dateAndTime(), readOrdinate.getEndTime().dateAndTime());
        assertEquals(30, readOrdinate.getTimeInterval());
        engine.closeProject();
    }
}
