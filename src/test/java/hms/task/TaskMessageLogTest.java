/*
 * Creates one Hms engine for the class with a temporary user.home, then submits project tasks on
 * the EventBus executors and checks two things: each Future yields 0 on success or -1 on failure,
 * and the notes and errors reach the log. Each test builds a fresh ErrorObserver that appends
 * every note, warning and error to a shared list, and releases the observer's references
 * afterwards. Messages are matched by their "NOTE nnnnn" or "ERROR nnnnn" prefix, and each
 * assertion prints the whole log when it fails.
 */
package hms.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.ErrorDestination;
import hms.ErrorObserver;
import hms.Hms;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tasks posted on the EventBus executors, as the dialogs post them, report what they did and
 * what went wrong through the message log.
 */
class TaskMessageLogTest {

    private static Path work;
    /**
     * Copy-on-write so the list can be appended to from task threads while the test thread streams
     * over it.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private ErrorObserver messages;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display the whole class is skipped, not failed. Setting user.home before
        // constructing Hms points any code that reads it at an empty temporary directory.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        work = Files.createTempDirectory("hms-tasks");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @BeforeEach
    void listen() {
        messages = new ErrorObserver(ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeNote(String message) {
                log.add(message);
            }

            @Override
            public void observeWarning(String message) {
                log.add(message);
            }

            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
    }

    @AfterEach
    void release() {
        messages.releaseReferences();
    }

    @Test
    void serialTasksRunInOrderAndReportToTheLog() throws Exception {
        // Both tasks go to the serial submit, so the delete runs after the create has finished and
        // removes the project that was just made, leaving no project and no Tasks.hms file.
        final Future<?> created = EventBus.submit(new CreateProjectTask("Tasks", work.resolve("tasks").toString(), "", 0));
        final Future<?> deleted = EventBus.submit(new DeleteProjectTask(true, true));
        assertEquals(0, created.get());
        assertEquals(0, deleted.get());
        assertTrue(log.stream().anyMatch(m -> m.startsWith("NOTE 10019")), log::toString);
        assertTrue(log.stream().anyMatch(m -> m.startsWith("NOTE 10008")), log::toString);
        assertEquals(null, Hms.hmsEngine().project());
        assertTrue(Files.notExists(work.resolve("tasks").resolve("Tasks.hms")));
    }

    @Test
    void failedAndThrowingTasksReportErrors() throws Exception {
        // The pooled executor reports a failed create the same way: status -1 and an ERROR 10003
        // message.
        assertEquals(-1, EventBus.submitPooled(new CreateProjectTask("Projects", work.resolve("r").toString(), "", 0)).get());
        assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 10003")), log::toString);

        assertEquals(-1, EventBus.submit(new DeleteProjectTask(true, true)).get());

        // A null project name makes the task throw; the failure comes back as status -1 and an
        // ERROR 10000 line with text after its prefix.
        assertEquals(-1, EventBus.submit(new CreateProjectTask(null, work.toString(), "", 0)).get());
        final String thrown = log.stream().filter(m -> m.startsWith("ERROR 10000")).findFirst().orElse(null);
        assertNotNull(thrown, log::toString);
        assertTrue(thrown.length() > "ERROR 10000:  ".length());
    }
}
