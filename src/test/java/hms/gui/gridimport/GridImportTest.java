/*
 * GUI tests for importing grids, run against one engine and interface that are started once and
 * shared by every test. Each test creates and closes its own project. Swing work runs on the event
 * thread through invokeLater or invokeAndWait. The waitFor helper polls for a dialog by its title,
 * and the find helper walks a component tree. The first test drives the import dialog end to end.
 * The others check the grid table model and the table's column editors directly.
 */
package hms.gui.gridimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.ProjectManager;
import hms.model.data.grid.DataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.DataUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Gridded data import: an ASCII grid chosen outside the project is copied into the project's data
 * folder (with its companion .prj) and registered as a precipitation-frequency grid named after
 * the file.
 */
class GridImportTest {

    private static ProjectManager engine;

    @BeforeAll
    static void engine() throws Exception {
        // Every test here is skipped on a headless machine, because the interface has to be
        // launched.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // This is set before the engine is constructed, so the engine starts with a fresh, empty
        // temporary home directory.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        assertTrue(Hms.launchInterface(true));
        engine = Hms.hmsEngine();
    }

    @AfterAll
    static void shutdown() throws Exception {
        Hms.shutdownInterface();
        // The empty task returns only after every event queued before it has run, so events left
        // from closing the interface finish before the engine shuts down.
        SwingUtilities.invokeAndWait(() -> { });
        Hms.shutdownEngine();
    }

    @Test
    void anAsciiGridIsCopiedIntoTheProjectAndRegistered() throws Exception {
        // The resolved Grids folder is not created here; it is only named inside a new temporary
        // directory and handed to createProject.
        final Path project = Files.createTempDirectory("hms-grid").resolve("Grids");
        engine.createProject("Grids", project.toString(), "");
        // A separate temporary directory makes the import start from a file outside the project,
        // which the test later expects to be copied in.
        final Path outside = Files.createTempDirectory("hms-asc");
        final Path asc = outside.resolve("pf100yr.asc");
        // The header describes 3 columns by 2 rows, and the two value lines carry 3 values each.
        Files.writeString(asc, "ncols 3\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 1000\nNODATA_value -9999\n"
                + "10 20 30\n40 50 60\n");
        Files.writeString(outside.resolve("pf100yr.prj"), "PROJCS[\"unknown\"]");

        // The dialog is built on the event thread without waiting for it, and waitFor then finds
        // it by title.
        SwingUtilities.invokeLater(GridImportDialog::new);
        final JDialog dialog = (JDialog) waitFor(Messages.getText("PfGridImport_Title"));
        SwingUtilities.invokeAndWait(() -> find(dialog, GridTable.class).get(0).gridModel().addRow(asc.toString()));
        // the browse button adds the chosen file so; Import then reports the copy in a message window
        SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class).stream()
                .filter(b -> Messages.getText("PfGridImport_Import").equals(b.getText())).findFirst().get().doClick());
        // This waits at most 200 × 50 ms, about 10 s, for the dialog to close, disposing of every
        // message window that shows up in the meantime.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof hms.gui.dsspath.MessageDialog) {
                    SwingUtilities.invokeLater(w::dispose);
                }
            }
        }
        assertTrue(!dialog.isShowing());
        final CropGrid grid = ProjectDataRegistry.getGridData().getGrid("pf100yr", DataType.PRECIPITATION_FREQUENCY);
        assertNotNull(grid);
        // The data directory must sit inside the new project, so the copied files are checked
        // inside the project rather than beside the source.
        assertTrue(Path.of(DataUtil.getDataDir()).startsWith(project), DataUtil.getDataDir());
        assertTrue(Files.isRegularFile(Path.of(DataUtil.getDataDir(), "pf100yr.asc")));
        assertTrue(Files.isRegularFile(Path.of(DataUtil.getDataDir(), "pf100yr.prj")));
        // The copy must be byte-for-byte the same text as the source grid.
        assertEquals(Files.readString(asc), Files.readString(Path.of(DataUtil.getDataDir(), "pf100yr.asc")));
        engine.closeProject();
    }

    @Test
    void aSecondImportReportsEachProblemOnce() throws Exception {
        final Path project = Files.createTempDirectory("hms-grid").resolve("Twice");
        engine.createProject("Twice", project.toString(), "");
        final List<Object> messages = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            final GridTableModel model = new GridTable().gridModel();
            // Every property change the model fires adds its new value here, so the list counts
            // the problems that were reported.
            model.addPropertyChangeListener(e -> messages.add(e.getNewValue()));
            model.addRow(project.resolve("missing.asc").toString());
            assertEquals(1, model.validateRows());
            // Clearing the list leaves only what the second validation reports, so exactly one
            // message means the problem is not reported again.
            messages.clear();
            // Import pressed again on the same rows
            assertEquals(1, model.validateRows());
        });
        assertEquals(1, messages.size(), messages.toString());
        engine.closeProject();
    }

    @Test
    void deletingTheBlankRowLeavesARowForNewInput() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            final GridTableModel model = new GridTable().gridModel();
            model.addRow("rain.asc");
            // After addRow, row 0 holds the path and row 1 is the blank input row. Deleting that
            // blank row must still leave two rows, with a blank one last.
            model.removeRow(1);
            assertEquals(2, model.getRowCount());
            assertTrue(model.getRows().get(1).isBlank());
        });
    }

    @Test
    void thePathCellEditsAfterItsColumnIsDragged() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            final GridTable table = new GridTable();
            // After the swap, view column 1 shows model column 0. editCellAt takes view indexes,
            // so the path editor must follow its column.
            table.moveColumn(0, 1);
            assertTrue(table.editCellAt(0, 1));
            assertTrue(table.getCellEditor() instanceof hms.gui.datasource.FileChooserCellEditor);
            // The open edit is cancelled first so that the next editCellAt can start a new editor.
            table.getCellEditor().cancelCellEditing();
            assertTrue(table.editCellAt(0, 0));
            assertTrue(table.getCellEditor() instanceof javax.swing.DefaultCellEditor);
        });
    }

    private static Window waitFor(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // Only showing JDialogs whose title matches exactly are returned. Windows that
                // have been disposed or hidden are skipped.
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + title);
    }

    /**
     * The search is depth-first and includes nested containers, but not the root itself. Matches
     * come back in tree order, which is why get(0) picks the first table found.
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
