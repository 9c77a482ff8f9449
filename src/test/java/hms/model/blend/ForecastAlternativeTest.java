/*
 * Builds a project whose basin has Sub-1 draining into Reach-1 and which has a met model, then
 * makes a forecast alternative with ForecastCreateTask and checks the basin and met names it
 * records. The first test saves the project, closes it, reopens it from its project file and
 * checks the names and the interval again. The second test saves and then refreshes the
 * alternative in place while the project stays open. Both tests share one engine and one temporary
 * root set up in engine(), and each test closes the project it made before it ends.
 */
package hms.model.blend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.project.ElementType;
import hms.task.ForecastCreateTask;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A forecast alternative made by the task the forecast wizard posts on finish (basin, met and
 * interval from the wizard's tables), saved with the project and read back from its file.
 */
class ForecastAlternativeTest {

    /**
     * Engine shared by both tests. It is started once in engine() and shut down once in
     * shutdown().
     */
    private static ProjectManager engine;
    /**
     * Temporary root under which each test makes its own project directory.
     */
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skips every test on a machine without a display, before any engine state is created.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points user.home at a fresh temporary directory before the engine starts, so anything it
        // resolves against the home directory lands there.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        // Read only after the Hms constructor above has run.
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-fcst");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void alternativeMadeByTheWizardTaskIsSavedAndReadBack() throws Exception {
        final Path dir = work.resolve("Fcst");
        final Project project = engine.createProject("Fcst", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setDownstream(reach, false);
        basinProxy.release();
        project.createNewMet("Met", "", true);

        // The basin and met names go in through setName and setDescription, and the interval goes
        // in through setDuration, as the assertions below check. A return of 0 from call is the
        // status the test requires.
        final ForecastCreateTask task = new ForecastCreateTask("Forecast 1");
        task.setName("Basin");
        task.setDescription("Met");
        task.setDuration(60);
        assertEquals(0, task.call());
        final Forecast forecast = project.getForecastManager().getForecast("Forecast 1");
        assertNotNull(forecast);
        assertEquals("Basin", forecast.getBasinName());
        assertEquals("Met", forecast.getMetName());
        // Saving before the close puts the alternative into the project's files, where the reopen
        // reads it.
        assertEquals(0, project.saveAll());

        engine.closeProject();
        // Reopens from the .hms file named after the project inside its directory, so the forecast
        // read below comes from disk.
        final Project opened = engine.openProject(dir.resolve("Fcst.hms").toFile(), new HashMap<>());
        final Forecast read = opened.getForecastManager().getForecast("Forecast 1");
        assertNotNull(read);
        assertEquals("Basin", read.getBasinName());
        assertEquals("Met", read.getMetName());
        // The interval is checked only after the reload, where it must come back as the 60 passed
        // to setDuration.
        assertEquals(60, read.getInterval());
        engine.closeProject();
    }

    @Test
    void savedAlternativeIsReloadedFromItsFile() throws Exception {
        final Project project = engine.createProject("Reload", work.resolve("Reload").toString(), "");
        // An empty basin and a bare met model are enough here, since only the names are checked.
        project.createNewBasin("Basin", "", true).release();
        project.createNewMet("Met", "", true);
        final ForecastCreateTask task = new ForecastCreateTask("Forecast 1");
        task.setName("Basin");
        task.setDescription("Met");
        task.setDuration(60);
        assertEquals(0, task.call());
        assertEquals(0, project.saveAll());

        // refreshForecast re-reads the saved alternative while the project stays open; it must
        // return 0, and the basin name must survive the reload.
        assertEquals(0, project.getForecastManager().refreshForecast("Forecast 1"));
        assertEquals("Basin", project.getForecastManager().getForecast("Forecast 1").getBasinName());
        engine.closeProject();
    }
}
