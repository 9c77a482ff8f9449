/*
 * Checks that importing from another project copies basin, met and control files into the open
 * project under their names and rebuilds their contents, and that a run can be imported along with
 * the control it names. One engine is started for the whole class, and a temporary work folder
 * holds both the source and the target projects. Each test first builds a source with makeSource,
 * which saves and closes it. It then creates a target project and calls ProjectImportTask or
 * ImportRunTask on it directly. Each test closes its target when it ends.
 */
package hms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
import hms.task.ImportRunTask;
import hms.task.ProjectImportTask;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Basin, met and control files of one project imported into another (File > Import), and a run of
 * one project imported into another, as the import actions post their tasks.
 */
class ProjectImportTest {

    /**
     * Shared by both tests; makeSource closes its project so that each test's target becomes the
     * engine's current project.
     */
    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Starting Hms needs a display, so the class is skipped rather than failed on a headless
        // machine.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Pointed at a fresh temporary folder before Hms starts, so any settings the engine keeps
        // under the home folder land in a throwaway directory.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-import");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** A source project: basin "Wet" (Sub-1, 36 km2, into Reach-1), met "Rain" (gage G1), control "Day", run "R". */
    private static Path makeSource(String name) {
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final BasinModel3 basinProxy = project.createNewBasin("Wet", "", true);
        // The model is taken from the proxy so elements can be added; the proxy is released twice
        // below after its contents are written out.
        final BasinModel2 basin = basinProxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        // No routing is set on the reach, so it only serves as the subbasin's downstream element.
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setArea("36.0");
        sub.setDownstream(reach, false);
        // Writes the basin into the project folder as Wet.basin, the file the import test resolves
        // by name.
        basinProxy.loadFromDirectory(dir.toString());
        basinProxy.release();
        basinProxy.release();
        final MetProxy metProxy = project.createNewMet("Rain", "", true);
        final MetModel met = metProxy.acquire();
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        // Writes the met model into the project folder as Rain.met.
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("02Jan2020", "00:00"));
        day.setInterval(60);
        // The run ties the three components together by name; ImportRunTask later reads it back
        // from the source's project file.
        assertTrue(project.getRunManager().createRun("R", "", "Wet", "Rain", "Day"));
        assertEquals(0, project.saveAll());
        // Closed so that the caller's target project can be created next.
        engine.closeProject();
        // The folder also holds the project file named after the project, e.g. "Other" gives
        // Other.hms, which the run import reads.
        return dir;
    }

    @Test
    void basinMetAndControlFilesAreImportedUnderTheirNames() throws Exception {
        final Path from = makeSource("From");
        final Project project = engine.createProject("Into", work.resolve("Into").toString(), "");
        final String[] files = {"Wet.basin", "Rain.met", "Day.control"};
        final String[] names = {"Wet", "Rain", "Day"};
        // The kind index follows the arrays' order: 0 imports Wet.basin, 1 Rain.met and 2
        // Day.control.
        for (int kind = 0; kind < 3; kind++) {
            final ProjectImportTask task = new ProjectImportTask(kind, names[kind], from.resolve(files[kind]).toString());
            task.setProject(project);
            // A result of 0 means the import succeeded; the file is then expected in the target
            // folder under the same name.
            assertEquals(0, task.call());
            assertTrue(Files.isRegularFile(work.resolve("Into").resolve(files[kind])));
        }
        final BasinModel3 basinProxy = project.getBasinProxy("Wet");
        final Subbasin sub = (Subbasin) basinProxy.acquireModel().getElement("Sub-1");
        // The area was set as the text "36.0" and is read back as a number, compared within a
        // small tolerance.
        assertEquals(36.0, sub.getArea().getValue().value(), 1e-9);
        assertEquals("Reach-1", sub.getDownstream().getName());
        basinProxy.release();
        final MetProxy metProxy = project.getMetProxy("Rain");
        assertEquals("G1", ((SpecifiedAveragePrecip) metProxy.acquire().getSubbasinMet("Sub-1").getPrecipitation()).getGageName());
        metProxy.release();
        final Control day = project.openControl("Day");
        // Times are compared by their numeric value, so the end time must survive the import
        // exactly.
        assertEquals(new HecTime("02Jan2020", "00:00").value(), day.getEndTime().value());
        assertEquals(60, day.getInterval());
        // A second import of the same basin is refused: the name is taken.
        final ProjectImportTask again = new ProjectImportTask(0, "Wet", from.resolve("Wet.basin").toString());
        again.setProject(project);
        // A taken name gives -1.
        assertEquals(-1, again.call());
        engine.closeProject();
    }

    @Test
    void aRunOfAnotherProjectIsImportedWithItsControl() throws Exception {
        final Path from = makeSource("Other");
        final Project project = engine.createProject("Target", work.resolve("Target").toString(), "");
        // Only the basin and met are imported; the control "Day" is left out so that the run
        // import must bring it.
        for (int kind = 0; kind < 2; kind++) {
            final ProjectImportTask task = new ProjectImportTask(kind, kind == 0 ? "Wet" : "Rain",
                    from.resolve(kind == 0 ? "Wet.basin" : "Rain.met").toString());
            task.setProject(project);
            assertEquals(0, task.call());
        }
        // The target has no run "R" before the import, so finding it afterwards shows the import
        // created it.
        assertNull(project.getRunManager().getRun("R"));
        final ImportRunTask task = new ImportRunTask(from.resolve("Other.hms").toString());
        // Sets the name of the run taken from the source and the description the imported run
        // receives, checked below.
        task.setRunDetails("R", "from Other");
        task.setProject(project);
        assertEquals(0, task.call());

        final RunProject run = project.getRunManager().getRun("R");
        assertNotNull(run);
        assertEquals("from Other", run.getDescription());
        assertEquals("Wet", run.getBasinName());
        // The run keeps the control name from the source, and the next two checks show that
        // control was added to the project list and copied into the target folder.
        assertEquals("Day", run.getControlName());
        assertTrue(project.isControlInList("Day"));
        assertTrue(Files.isRegularFile(work.resolve("Target").resolve("Day.control")));
        engine.closeProject();
    }
}
