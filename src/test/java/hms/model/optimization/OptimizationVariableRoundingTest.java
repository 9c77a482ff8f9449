/*
 * Checks that an optimization variable rounds its constraints and scaled values to whole numbers
 * only when the targeted parameter is a count. One project holds a subbasin with initial and
 * constant loss and a Muskingum reach, and a trial gets two variables: one on the subbasin's
 * constant loss rate and one on the reach's Muskingum steps. The same inputs, a lower bound of 2.6
 * and a value of 7.4 passed to applyScale, are given to each variable and the results are
 * compared. The engine is started once for the class and needs a display.
 */
package hms.model.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.LossMethod;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Trial variables keep whole numbers only for the parameters that are counts (a Muskingum reach's
 * subreaches); a rate such as the constant loss rate keeps its decimals.
 */
class OptimizationVariableRoundingTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skipped without a display; user.home points at a temporary folder so the engine's
        // settings stay out of the real home.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-round");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void onlyCountParametersAreRoundedToWholeNumbers() throws Exception {
        final Path dir = work.resolve("Rounding");
        final Project project = engine.createProject("Rounding", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        ((InitialConstantState) sub.getLossRate()).setConstantRateByName("5.00");
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        // Muskingum routing gives the reach the Muskingum Steps parameter that the second variable
        // targets.
        reach.setRouteMethod(RouteMethod.MUSKINGUM);
        sub.setDownstream(reach, false);
        basinProxy.release();
        project.createNewMet("Met", "", true);

        final TrialProject trial = project.getOptimizationManager().getOrCreate("Trial");
        trial.setBasinName("Basin");
        trial.setMetName("Met");
        trial.setLocationName("Reach-1");

        final OptimizationVariable rate = trial.addVariable();
        rate.setTargetName("Sub-1", true);
        assertEquals(0, rate.assignTarget("Constant Loss Rate", false));
        // For a rate, the bound 2.6 is kept as typed and applyScale returns 7.4 unchanged.
        assertEquals(0, rate.setMinConstraintText("2.6"));
        assertEquals(2.6, rate.getMinConstraint().value(), 1e-9);
        assertEquals(7.4, rate.applyScale(7.4), 1e-9);

        final OptimizationVariable steps = trial.addVariable();
        steps.setTargetName("Reach-1", true);
        assertEquals(0, steps.assignTarget("Muskingum Steps", false));
        // For the step count both values go to the nearest whole number: the bound 2.6 is stored
        // as 3.0, and applyScale turns 7.4 into 7.0.
        assertEquals(0, steps.setMinConstraintText("2.6"));
        assertEquals(3.0, steps.getMinConstraint().value(), 1e-9);
        assertEquals(7.0, steps.applyScale(7.4), 1e-9);
        engine.closeProject();
    }
}
