/*
 * Drives the Project Properties dialog against a real engine. A project is created, the dialog is
 * shown off the test thread, and its fields are read and edited on the event thread before OK is
 * clicked. The test then checks the project file's text. It closes the project, reopens it from
 * that file and compares the description and DSS file name, so the values must survive both a
 * write and a read.
 */
package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * File > Project Properties: the description and DSS file given are written to the project file
 * and read back when the project opens again; name and directory are shown, not edited.
 */
class ProjectPropertiesTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display the whole class is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Pointing user.home at a fresh temporary folder before the engine starts means anything
        // later resolved from that property lands in a throwaway place.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-props");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void descriptionAndDssFileAreSavedAndReadBack() throws Exception {
        final Path dir = work.resolve("Study");
        final Project project = engine.createProject("Study", dir.toString(), "first");
        final ProjectPropertiesDialog dialog = new ProjectPropertiesDialog(null, project);
        // showDialog goes through invokeLater so the test thread stays free. The loop then polls
        // up to 200 times at 50 ms, about ten seconds, and simply falls through if the dialog
        // never shows.
        SwingUtilities.invokeLater(dialog::showDialog);
        for (int i = 0; i < 200 && !dialog.isShowing(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> {
            // Indices follow find's depth-first order: 0 is the read-only name, 1 the description
            // and 3 the DSS file, so reordering the dialog's fields shifts which one each index
            // reaches.
            final List<JTextField> fields = find(dialog, JTextField.class);
            assertEquals("Study", fields.get(0).getText());
            assertFalse(fields.get(0).isEditable());
            assertEquals("first", fields.get(1).getText());
            fields.get(1).setText("Upper basin study");
            fields.get(3).setText(dir.resolve("results.dss").toString());
            find(dialog, JButton.class).stream().filter(b -> Messages.getText("PrjProperties_OK").equals(b.getText()))
                    .findFirst().get().doClick();
        });
        // After OK the dialog is expected to be disposed, which leaves it not displayable.
        assertFalse(dialog.isDisplayable());
        final String text = Files.readString(dir.resolve("Study.hms"));
        assertTrue(text.contains("Description: Upper basin study"), text);
        assertTrue(text.contains("results.dss"), text);

        engine.closeProject();
        // Reading back after closeProject makes the values come from Study.hms, not from the
        // Project object edited above.
        final Project read = engine.openProject(dir.resolve("Study.hms").toFile(), new HashMap<>());
        assertEquals("Upper basin study", read.description());
        assertEquals(dir.resolve("results.dss").toString(), read.getProjectDSSFileName());
        engine.closeProject();
    }

    /**
     * Collects every component of the given type under root, each parent before its children,
     * searching each container recursively in getComponents order.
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
