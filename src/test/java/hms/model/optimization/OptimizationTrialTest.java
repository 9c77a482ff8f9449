/*
 * Builds a one-subbasin, one-reach project, then defines an optimization trial through the
 * project's optimization manager with a basin, a met model, a time window, an objective location
 * and statistic, a search type and one parameter variable. Saving writes the trial to its own
 * .optim file under the optimizer folder. The project is then closed and reopened, and every
 * setting and the variable's bounds are compared with what was set. Setup runs once for the class
 * and needs a display, because the engine is started as the application starts it.
 */
package hms.model.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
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
import hms.model.objective.ObjectiveStatistic;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An optimization trial made through the project's optimization manager (as the Compute menu's
 * trial manager does), saved with the project and read back from its .optim file.
 */
class OptimizationTrialTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display the whole class is skipped rather than failed; a temporary user.home
        // keeps the engine's user settings out of the real home folder.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-trial");
    }

    @AfterAll
    static void shutdown() {
        // Stops the engine started in the setup so its threads do not outlive the test class.
        Hms.shutdownEngine();
    }

    @Test
    void trialIsSavedWithTheProjectAndReadBackFromItsFile() throws Exception {
        final Path dir = work.resolve("Trials");
        final Project project = engine.createProject("Trials", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        // The basin is edited through the model acquired from the proxy, and the proxy is released
        // once the elements and their link are in place.
        final BasinModel2 basin = basinProxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        // With no routing the reach carries the subbasin's flow unchanged, so the trial's location
        // has a valid upstream element.
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setDownstream(reach, false);
        basinProxy.release();
        project.createNewMet("Met", "", true);

        // getOrCreate returns the trial named "Trial 1", making it if the manager has none by that
        // name.
        final OptimizationCollection trials = project.getOptimizationManager();
        final TrialProject trial = trials.getOrCreate("Trial 1");
        trial.setDescription("calibrate the outlet");
        trial.setBasinName("Basin");
        trial.setMetName("Met");
        trial.setStartTime(new HecTime("01Jan2020", "00:00"));
        trial.setEndTime(new HecTime("02Jan2020", "06:00"));
        trial.setInterval(60);
        trial.setLocationName("Reach-1");
        trial.setStatistic(ObjectiveStatistic.PEAK_WEIGHTED_RMS_ERROR);
        trial.setSearchType(SearchType.UNIVARIATE);
        final OptimizationVariable variable = trial.addVariable();
        variable.setTargetName("Sub-1", true);
        // These setters return 0 when they accept the text; the variable targets the subbasin's
        // Initial Loss with start 5 and bounds 1 to 10.
        assertEquals(0, variable.assignTarget("Initial Loss", false));
        assertEquals(0, variable.setInitialValueText("5"));
        assertEquals(0, variable.setMinConstraintText("1"));
        assertEquals(0, variable.setMaxConstraintText("10"));
        assertEquals(0, project.saveAll());
        // The file name comes from the trial name with its space replaced by an underscore: "Trial
        // 1" gives Trial_1.optim.
        assertTrue(Files.exists(dir.resolve("optimizer").resolve("Trial_1.optim")));

        engine.closeProject();
        final Project opened = engine.openProject(dir.resolve("Trials.hms").toFile(), new HashMap<>());
        final TrialProject read = opened.getOptimizationManager().findByName("Trial 1");
        assertNotNull(read);
        assertEquals("calibrate the outlet", read.getDescription());
        assertEquals("Basin", read.getBasinName());
        assertEquals("Met", read.getMetName());
        // Times are compared through their date-and-time strings, not as HecTime objects.
        assertEquals(new HecTime("01Jan2020", "00:00").dateAndTime(), read.getStartTime().dateAndTime());
        assertEquals(new HecTime("02Jan2020", "06:00").dateAndTime(), read.getEndTime().dateAndTime());
        assertEquals(60, read.getInterval());
        assertEquals("Reach-1", read.getLocationName());
        assertEquals(ObjectiveStatistic.PEAK_WEIGHTED_RMS_ERROR, read.getStatistic());
        assertEquals(SearchType.UNIVARIATE, read.getSearchType());
        assertEquals(1, read.getVariables().size());
        final OptimizationVariable readVariable = read.getVariables().get(0);
        assertEquals("Sub-1", readVariable.getName());
        assertEquals("Initial Loss", readVariable.getParameter().getName());
        // The text values "5", "1" and "10" come back as numbers, compared within 1e-9.
        assertEquals(5.0, readVariable.getInitialValue().value(), 1e-9);
        assertEquals(1.0, readVariable.getMinConstraint().value(), 1e-9);
        assertEquals(10.0, readVariable.getMaxConstraint().value(), 1e-9);
        engine.closeProject();
    }
}
