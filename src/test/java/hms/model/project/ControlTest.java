/*
 * Exercises control specifications, which hold a start time, an end time and an interval for a
 * project, each stored in a .control file. The first test posts create, copy, rename and delete
 * tasks on the event bus as the manager dialog does, and waits for each one. It reads the files
 * back directly and finally reopens the project to see which controls remain. The second test
 * calls the project's control methods directly to check refusals of taken or unknown names, a
 * missing file, and a date-only change to the start time.
 */
package hms.model.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.NodeType;
import hms.model.Project;
import hms.model.ProjectManager;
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
 * Control specifications through the tasks the Control Specifications Manager posts: create,
 * edit of start, end and interval, copy, rename and delete, with the .control files.
 */
class ControlTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skipped without a display; a temporary user.home keeps engine settings out of the real
        // home folder.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-controls");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void createEditCopyRenameDeleteAndReadBack() throws Exception {
        final Path dir = work.resolve("ctl");
        final Project project = engine.createProject("Ctl", dir.toString(), "");
        // get() blocks until the task has run, so the control exists before openControl is called.
        EventBus.submit(new CreateDataTask(NodeType.CONTROL, "Jan", "january")).get();
        final Control jan = project.openControl("Jan");
        final HecTime start = new HecTime("01Jan2020", "12:00");
        final HecTime end = new HecTime("03Jan2020", "18:30");
        jan.setStartTime(start);
        jan.setEndTime(end);
        jan.setInterval(15);
        // saveControl returns 0 on success and writes the open control to its .control file.
        assertEquals(0, project.saveControl());

        // A control's info id is its file name relative to the project folder, so resolving it
        // against dir gives the file to read.
        final Control read = Control.readFromFile(dir.resolve(project.getControlInfo("Jan").getId()).toString());
        assertEquals("Jan", read.name());
        assertEquals("january", read.description());
        // The date-and-time string is the failure message, so a mismatch shows the time that was
        // read.
        assertTrue(read.getStartTime().equalTo(start), read.getStartTime().dateAndTime());
        assertTrue(read.getEndTime().equalTo(end), read.getEndTime().dateAndTime());
        assertEquals(15, read.getInterval());

        // The copy takes its own description, "february", but keeps Jan's end time and 15-minute
        // interval.
        EventBus.submit(new CopyTask(NodeType.CONTROL, "Jan", "Feb", "february")).get();
        final Control feb = Control.readFromFile(dir.resolve(project.getControlInfo("Feb").getId()).toString());
        assertEquals("february", feb.description());
        assertTrue(feb.getEndTime().equalTo(end));
        assertEquals(15, feb.getInterval());

        // The file name is taken before the rename because the renamed control gets a new file and
        // the old one must be checked as gone.
        final String febFile = project.getControlInfo("Feb").getId();
        EventBus.submit(new RenameTask(NodeType.CONTROL, "Feb", "March", Optional.empty())).get();
        assertFalse(project.isControlInList("Feb"));
        assertFalse(Files.exists(dir.resolve(febFile)));
        assertTrue(Files.exists(dir.resolve(project.getControlInfo("March").getId())));

        final String marchFile = project.getControlInfo("March").getId();
        EventBus.submit(new DeleteTask(NodeType.CONTROL, "March")).get();
        assertFalse(project.isControlInList("March"));
        assertFalse(Files.exists(dir.resolve(marchFile)));

        // After the save and reopen, only Jan is listed: Feb was renamed and March deleted.
        assertEquals(0, project.saveAll());
        engine.closeProject();
        final Project reopened = engine.openProject(dir.resolve("Ctl.hms").toFile(), new HashMap<>());
        assertEquals(List.of("Jan"), reopened.getControlNameList());
        assertEquals(15, reopened.openControl("Jan").getInterval());
        engine.closeProject();
    }

    @Test
    void takenNamesMissingFilesAndDateOnlyEdits() throws Exception {
        final Path dir = work.resolve("rules");
        final Project project = engine.createProject("Rules", dir.toString(), "");
        assertNotNull(project.createNewControl("A", "", true));
        assertNotNull(project.createNewControl("B", "", true));
        // A second control named "A" is refused with null, deleting an unknown control returns -1,
        // and reading a file that does not exist gives null.
        assertNull(project.createNewControl("A", "", true));
        assertEquals(-1, project.deleteControl("Nothing"));
        assertNull(Control.readFromFile(dir.resolve("nothing.control").toString()));

        final Control a = project.openControl("A");
        // With A open, copying or renaming to the taken name B is refused: the copy returns null,
        // the rename returns the unchanged name "A", and A's file is still there.
        assertNull(project.copyControl("B"));
        assertEquals("A", project.renameControl("B"));
        assertTrue(Files.exists(dir.resolve(project.getControlInfo("A").getId())));

        a.setStartTime(new HecTime("05Mar2021", "06:45"));
        // setStartDate changes only the date, so the start moves from 05Mar2021 06:45 to 07Mar2021
        // 06:45.
        a.setStartDate("07Mar2021");
        assertEquals("06:45", a.getStartTime().time());
        assertEquals(new HecTime("07Mar2021", "06:45").value(), a.getStartTime().value());
        engine.closeProject();
    }
}
