/*
 * Builds a project with a one-subbasin, one-reach basin and a met model, then defines an
 * uncertainty analysis whose single parameter is sampled from a uniform distribution. It saves
 * everything, closes the project, and reopens it from its .hms file to check that each setting
 * comes back. The engine is started once per class and shared through static fields. The test
 * needs a display and is skipped without one.
 */
package hms.model.montecarlo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.model.Parameter;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.UniformDistributionData;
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
 * An uncertainty (Monte Carlo) analysis made through the project's manager and set up as the
 * uncertainty parameter editor sets it (element, variable, uniform sampling), saved with the
 * project and read back from its .mca file.
 */
class UncertaintyAnalysisTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // assumeFalse skips the class rather than failing it when there is no display, so the
        // engine is never started in that case.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Pointing user.home at a fresh temporary directory keeps anything written under the home
        // directory out of the real user's.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        // The Hms instance is not kept; its project manager is read back through the static
        // accessor.
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-mca");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void analysisWithAUniformParameterIsSavedAndReadBack() throws Exception {
        final Path dir = work.resolve("Uncertain");
        // The project file lands at dir/Uncertain.hms, the path reopened below.
        final Project project = engine.createProject("Uncertain", dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        // The reach with no routing only gives the subbasin a downstream element to link to.
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setDownstream(reach, false);
        // Releases the model taken by acquireModel once the edits are done.
        basinProxy.release();
        project.createNewMet("Met", "", true);

        // The name "Uncertainty 1" is the key getAnalysis uses after the reload.
        final MonteCarloAnalysis mca = project.getMonteCarloManager().getOrCreateComponent("Uncertainty 1");
        mca.setDescription("area range");
        mca.setBasinName("Basin");
        mca.setMetName("Met");
        mca.setStartTime(new HecTime("01Jan2020", "00:00"));
        mca.setEndTime(new HecTime("01Jan2020", "12:00"));
        mca.setInterval(60);
        mca.setSeed(1234);
        // Realizations are set as the string "25" and checked as the numeric value 25 after
        // reading back.
        mca.setRealizations("25");
        final MonteCarloParameter parameter = mca.addParameter();
        parameter.setTargetName("Sub-1");
        // The variables offered depend on the target element; the first one is chosen, and its
        // type name is compared after the reload.
        final List<? extends Parameter<?>> variables = mca.getVariables("Sub-1");
        assertFalse(variables.isEmpty());
        parameter.setVariable(variables.get(0));
        parameter.setSamplingMethod(SamplingMethodType.PDF);
        // The uniform distribution returned here is the one later read back through
        // getDistribution, so its limits must survive the save.
        final UniformDistributionData uniform = (UniformDistributionData)
                ((PdfSamplingMethod) parameter.getSampling()).createDistribution(DistributionType.UNIFORM);
        uniform.setLowerLimit("2.5");
        uniform.setUpperLimit("7.5");
        // saveAll must return 0 for the save to count as successful.
        assertEquals(0, project.saveAll());

        // Closing before reopening makes every value below come from the saved files rather than
        // from memory.
        engine.closeProject();
        final Project opened = engine.openProject(dir.resolve("Uncertain.hms").toFile(), new HashMap<>());
        final MonteCarloAnalysis read = opened.getMonteCarloManager().getAnalysis("Uncertainty 1");
        assertNotNull(read);
        assertEquals("area range", read.getDescription());
        assertEquals("Basin", read.getBasinName());
        assertEquals("Met", read.getMetName());
        // The end times are compared as dateAndTime strings rather than as HecTime objects; the
        // start time is not checked.
        assertEquals(new HecTime("01Jan2020", "12:00").dateAndTime(), read.getEndTime().dateAndTime());
        assertEquals(60, read.getInterval());
        assertEquals(1234, read.getSeed());
        assertEquals(25, (int) read.getRealizations().value());
        assertEquals(1, read.getParameterList().size());
        final MonteCarloParameter readParameter = read.getParameterList().get(0);
        assertEquals("Sub-1", readParameter.getTargetName());
        assertTrue(readParameter.hasVariable());
        // The variable is matched only by type name, because the reloaded parameter holds its own
        // data container.
        assertEquals(variables.get(0).getTypeName(), readParameter.getDataContainer().getTypeName());
        final UniformDistributionData readUniform = (UniformDistributionData)
                ((PdfSamplingMethod) readParameter.getSampling()).getDistribution();
        // Limits of "2.5" and "7.5" come back as the minimum and maximum values, compared within
        // 1e-9.
        assertEquals(2.5, readUniform.getMinimum().value(), 1e-9);
        assertEquals(7.5, readUniform.getMaximum().value(), 1e-9);
        // Closes the reopened project so that no project is left open when the engine shuts down.
        engine.closeProject();
    }
}
