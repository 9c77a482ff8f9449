/*
 * Sends met models through the tasks that the manager posts to EventBus, and waits on each future
 * so the work is done before any assertion. The first test follows create, copy, rename and delete
 * on disk, then reopens the .hms file. The second test checks that direct Project calls refuse
 * taken names, and that runs follow a rename or a delete. The last two tests rename gages and poll
 * until a closed model, and then an open one, carries the new name.
 */
package hms.model.met;

import static hms.gui.actions2.MainWindowDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.NodeType;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.RunManager;
import hms.task.CopyTask;
import hms.task.CreateDataTask;
import hms.task.DeleteTask;
import hms.task.RenameTask;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Met models through the tasks the Meteorologic Models Manager posts: create, copy, rename and
 * delete, with the .met files on disk and the project file.
 */
class MetModelManagerTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-mets");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void createCopyRenameDeleteFollowOnDisk() throws Exception {
        final Path dir = work.resolve("mets");
        final Project project = engine.createProject("Mets", dir.toString(), "");
        // get() blocks until the task has run, so the file already exists for the reads below.
        EventBus.submit(new CreateDataTask(NodeType.MET, "Storm", "design storm")).get();
        // The file name comes from the proxy, so the test does not assume how a model name maps to
        // a file.
        final Path storm = dir.resolve(project.getMetProxy("Storm").getFilename());
        assertTrue(Files.readString(storm).startsWith("Meteorology: Storm"), Files.readString(storm));
        assertTrue(Files.readString(storm).contains("Description: design storm"));

        EventBus.submit(new CopyTask(NodeType.MET, "Storm", "Storm Copy", "the copy")).get();
        final Path copy = dir.resolve(project.getMetProxy("Storm Copy").getFilename());
        assertTrue(Files.readString(copy).startsWith("Meteorology: Storm Copy"), Files.readString(copy));
        assertTrue(Files.readString(copy).contains("Description: the copy"));
        // Copying leaves the source file in place.
        assertTrue(Files.exists(storm));

        EventBus.submit(new RenameTask(NodeType.MET, "Storm Copy", "Wet", Optional.empty())).get();
        assertFalse(project.isMetInList("Storm Copy"));
        // Renaming removes the old file; the new file is found again through its proxy.
        assertFalse(Files.exists(copy));
        final Path wet = dir.resolve(project.getMetProxy("Wet").getFilename());
        assertTrue(Files.readString(wet).startsWith("Meteorology: Wet"), Files.readString(wet));

        EventBus.submit(new DeleteTask(NodeType.MET, "Storm")).get();
        assertFalse(project.isMetInList("Storm"));
        assertFalse(Files.exists(storm));

        // saveAll returns 0 on success. Reopening then shows that only Wet is left, both in the
        // name list and as a Precipitation entry in the project file.
        assertEquals(0, project.saveAll());
        engine.closeProject();
        final Project reopened = engine.openProject(dir.resolve("Mets.hms").toFile(), new HashMap<>());
        assertEquals(List.of("Wet"), reopened.getMetNameList());
        assertTrue(Files.readString(dir.resolve("Mets.hms")).contains("Precipitation: Wet"));
        engine.closeProject();
    }

    @Test
    void takenNamesAreRefusedAndRunsFollowARenameOrADelete() throws Exception {
        final Path dir = work.resolve("rules");
        final Project project = engine.createProject("Rules", dir.toString(), "");
        project.createNewBasin("Basin", "", false);
        project.createNewControl("Day", "", false);
        assertTrue(project.createNewMet("A", "", false) != null);
        // A second create with a name already taken returns null.
        assertNull(project.createNewMet("A", "", false));
        project.createNewMet("B", "", false);
        // Because B is taken, the rename returns "A", the name the model keeps. Copying onto B
        // returns null, and deleting an unknown name returns -1.
        assertEquals("A", project.renameMet("A", "B"));
        assertNull(project.copyMet(project.getMetProxy("A"), "B", false));
        assertEquals(-1, project.deleteMet("Nothing"));

        final RunManager runs = project.getRunManager();
        assertTrue(runs.createRun("Run A", "", "Basin", "A", "Day"));
        assertTrue(runs.createRun("Run B", "", "Basin", "B", "Day"));
        EventBus.submit(new RenameTask(NodeType.MET, "A", "C", Optional.empty())).get();
        // The run that used A now names C.
        assertEquals("C", runs.getRun("Run A").getMetName());
        EventBus.submit(new DeleteTask(NodeType.MET, "B")).get();
        // Deleting B also removes the run that used it, leaving only Run A.
        assertNull(runs.getRun("Run B"));
        assertEquals(List.of("Run A"), runs.getRuns().stream().map(r -> r.getName()).toList());
        engine.closeProject();
    }

    /**
     * A precipitation gage renamed in the Time-Series Data Manager while a closed met model's Specified Average
     * method names it: the model takes the new name, kept through a save and reopen.
     */
    @Test
    void aGageRenamedInTheManagerStaysTheSubbasinsGage() throws Exception {
        final Path dir = work.resolve("gages");
        final Project project = engine.createProject("Gages", dir.toString(), "");
        EventBus.submit(new CreateDataTask(NodeType.TS_PRECIP_GAGE, "G1", "")).get();
        final MetProxy proxy = project.createNewMet("Met", "", true);
        final MetModel met = proxy.acquire();
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        proxy.loadFromPath(dir.toString());
        // Two releases follow the one acquire in view. The test relies on them leaving the model
        // closed when the gage is renamed.
        proxy.release();
        proxy.release();
        EventBus.submit(new RenameTask(NodeType.TS_PRECIP_GAGE, "G1", "G2", Optional.empty())).get();
        // The rename reaches the model asynchronously, so the test polls. Each poll pairs an
        // acquire with a release, so the model stays closed between polls.
        waitUntil(() -> {
            final String name = ((SpecifiedAveragePrecip) proxy.acquire().getSubbasinMet("Sub-1").getPrecipitation()).getGageName();
            proxy.release();
            return "G2".equals(name);
        });
        assertEquals(0, project.saveAll());
        engine.closeProject();
        // The reopened model is read from disk, so G2 here shows the rename was saved, not just
        // held in memory.
        final MetProxy reopened = engine.openProject(dir.resolve("Gages.hms").toFile(), new HashMap<>()).getMetProxy("Met");
        assertEquals("G2", ((SpecifiedAveragePrecip) reopened.acquire().getSubbasinMet("Sub-1").getPrecipitation()).getGageName());
        reopened.release();
        engine.closeProject();
    }

    /** A temperature gage renamed in the Time-Series Data Manager while the met model is open: its Gage method takes the new name. */
    @Test
    void aTemperatureGageRenamedWhileTheMetModelIsOpenStaysItsGage() throws Exception {
        engine.createProject("Temps", work.resolve("temps").toString(), "");
        EventBus.submit(new CreateDataTask(NodeType.TS_TEMPERATURE_GAGE, "T1", "")).get();
        final MetProxy proxy = engine.project().createNewMet("Met", "", true);
        final MetModel met = proxy.acquire();
        met.setTemperatureMethod(hms.model.met.temperature.AirTemperatureType.GAGE_TEMPERATURE);
        // For the Gage temperature method, the parameter string holds the gage name.
        met.addStation("Sub-1").getAirTemperature().setParameterString("T1");
        EventBus.submit(new RenameTask(NodeType.TS_TEMPERATURE_GAGE, "T1", "T2", Optional.empty())).get();
        // The model stays acquired while polling, which covers a rename made while it is open.
        waitUntil(() -> "T2".equals(met.getSubbasinMet("Sub-1").getAirTemperature().getParameterString()));
        // This balances the acquire made when the model was created above.
        proxy.release();
        engine.closeProject();
    }
}
