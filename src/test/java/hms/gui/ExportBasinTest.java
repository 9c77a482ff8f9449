/*
 * Checks File > Export > Basin Model end to end, against a running engine on a real display. The
 * one-time setup starts the engine with user.home moved to a temporary folder. The test builds and
 * saves a project whose basin Upper holds one subbasin. It then opens ExportBasinDialog and
 * presses Export twice: first with no destination, then with one. waitShowing polls until the
 * window is up, and find walks the component tree to reach the dialog's button and text field.
 */
package hms.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * File > Export > Basin Model: the chosen basin model's file is written where the user says.
 */
class ExportBasinTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // assumeFalse skips the whole class, rather than failing it, when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Code that reads user.home during this run works in a fresh folder instead of the real
        // home directory.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-export");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void exportWritesTheBasinFileAndAnEmptyDestinationKeepsTheDialogOpen() throws Exception {
        final Path dir = work.resolve("Exp");
        final Project project = engine.createProject("Exp", dir.toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Upper", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.createElement("Sub-1", ElementType.SUBBASIN);
        // createNewBasin(..., true) and acquireModel each hold the basin, so both references are
        // released before the save.
        proxy.loadFromDirectory(dir.toString());
        proxy.release();
        proxy.release();
        // saveAll must report 0 here, because Upper.basin written now is the file the export is
        // compared against.
        assertEquals(0, project.saveAll());

        final ExportBasinDialog dialog = new ExportBasinDialog(null);
        // Posted with invokeLater rather than invokeAndWait, so the test thread is not held if
        // display blocks while the dialog is open.
        SwingUtilities.invokeLater(dialog::display);
        waitShowing(dialog);
        final JButton export = find(dialog, JButton.class).stream()
                .filter(b -> Messages.getText("ExportBasin_Export").equals(b.getText())).findFirst().get();
        // The text field is still empty here, so this Export must leave the dialog showing.
        SwingUtilities.invokeAndWait(export::doClick);
        assertTrue(dialog.isShowing());

        final Path target = work.resolve("out").resolve("copy");
        Files.createDirectories(target.getParent());
        // The path is typed and Export clicked in one event-thread task, so the click sees the new
        // text.
        SwingUtilities.invokeAndWait(() -> {
            find(dialog, JTextField.class).get(0).setText(target.toString());
            export.doClick();
        });
        // A closed and disposed dialog is no longer displayable.
        assertFalse(dialog.isDisplayable());
        // The export appends the extension to the name typed: out/copy is written as
        // out/copy.basin.
        final Path written = target.resolveSibling("copy.basin");
        assertArrayEquals(Files.readAllBytes(dir.resolve("Upper.basin")), Files.readAllBytes(written));
        assertTrue(Files.readString(written).contains("Subbasin: Sub-1"));
        engine.closeProject();
    }

    private static void waitShowing(Window window) throws InterruptedException {
        // Polls every 50 ms, at most 200 times, about 10 s, before the final assertion decides.
        for (int i = 0; i < 200 && !window.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(window.isShowing());
    }

    /**
     * Depth first: each match is added before the matches nested in it, and the root itself is
     * never included.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
