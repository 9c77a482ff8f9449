/*
 * Exercises the Data References window on a real display against a running engine, started once
 * for the class and shut down after all tests. Each test creates its own project under a temporary
 * work directory, builds the window on the event thread and drives it through its components. The
 * tests check that an edited gage path reaches the project's gage file, and that rows follow
 * changes to subbasins and forecasts. They also check that closing all windows closes one that was
 * requested twice. All Swing access goes through invokeAndWait, and find locates components by
 * walking the window's tree.
 */
package hms.gui.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.FileDiscretization;
import hms.model.basin.discretization.NoneDiscretization;
import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.project.ElementType;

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
 * Tools > Data References (the data source window of the main window): a gage's DSS file, edited
 * in its row and applied, is written to the project's .gage file.
 */
class DataReferencesTest {

    /**
     * Shared by every test; each test opens one project on it and closes it before returning, so
     * the next test starts with no open project.
     */
    private static ProjectManager engine;
    /**
     * Parent of each test's project directory, created once per run.
     */
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // A failed assumption in the class setup skips every test instead of failing them when no
        // display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Startup writes its settings under a fresh home directory, keeping runs independent of
        // the user's real one.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        // The interface must be up before the dialog can be built, and the engine is fetched only
        // after launch.
        assertTrue(Hms.launchInterface(true));
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-refs");
    }

    @AfterAll
    static void shutdown() throws Exception {
        Hms.shutdownInterface();
        // The empty task waits for any events queued while closing the interface before the engine
        // stops.
        SwingUtilities.invokeAndWait(() -> { });
        Hms.shutdownEngine();
    }

    @Test
    void aGagePathEditedInItsRowIsAppliedAndSaved() throws Exception {
        final Path dir = work.resolve("Refs");
        // The project's default gage file, read back at the end, lives in this directory.
        final Project project = engine.createProject("Refs", dir.toString(), "");
        final DataEntry gage = DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dir.resolve("old.dss").toString());
        gage.setRelativePath("//G1/PRECIP-INC//1HOUR/GAGE/");
        final String moved = dir.resolve("moved.dss").toString();

        // A one-element array lets the lambda on the event thread hand the dialog back to the test
        // thread.
        final DataSourceDialog[] dialog = new DataSourceDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new DataSourceDialog(project));
        SwingUtilities.invokeAndWait(() -> {
            final DataSourceTable table = find(dialog[0], DataSourceTable.class).get(0);
            assertEquals(1, table.getRowCount());
            assertEquals("G1", table.getValueAt(0, 0));
            // Column 2 is the cell this test edits to change the gage's file path; column 0 holds
            // its name.
            table.editCellAt(0, 2);
            find((Container) table.getEditorComponent(), JTextField.class).get(0).setText(moved);
            // Committing the edit moves the typed text into the table, so that Apply sees the new
            // path and not the old one.
            table.getCellEditor().stopCellEditing();
            // The Apply button is found by its localized label, so the test does not depend on the
            // language in use.
            find(dialog[0], JButton.class).stream().filter(b -> Messages.getText("Global_Apply").equals(b.getText()))
                    .findFirst().get().doClick();
        });

        // Only the file part changes; the DSS pathname label set above must survive the edit
        // unchanged.
        assertEquals(moved, gage.getPathname().getFilePath());
        assertEquals("//G1/PRECIP-INC//1HOUR/GAGE/", gage.getPathname().getLabel());
        // Reading the file proves the change was saved, not just held in memory.
        final String text = Files.readString(Path.of(project.getDefaultGageFilePath()));
        assertTrue(text.contains("moved.dss"), text);
        SwingUtilities.invokeAndWait(dialog[0]::closeWindow);
        engine.closeProject();
    }

    /** A subbasin whose discretization is no longer file-specified leaves the window's rows. */
    @Test
    void aSubbasinNoLongerFileSpecifiedLeavesTheRows() throws Exception {
        final Project project = engine.createProject("Cells", work.resolve("Cells").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final Subbasin sub = (Subbasin) proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        proxy.release();
        sub.setDiscretization(FileDiscretization.builder().setPath(work.resolve("cells.sqlite").toString()).build());
        final DataSourceDialog[] dialog = new DataSourceDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new DataSourceDialog(project));
        final DataSourceTable table = find(dialog[0], DataSourceTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> assertEquals("Sub-1", table.getValueAt(0, 0)));
        // Switching to no discretization means the subbasin no longer names a file, so its only
        // row must go.
        SwingUtilities.invokeAndWait(() -> sub.setDiscretization(NoneDiscretization.fromPath("")));
        SwingUtilities.invokeAndWait(() -> assertEquals(0, table.getRowCount()));
        SwingUtilities.invokeAndWait(dialog[0]::closeWindow);
        engine.closeProject();
    }

    /** A forecast deleted while the window is shown takes its rows with it, the row of its second compute too. */
    @Test
    void aDeletedForecastTakesTheRowsOfItsComputesWithIt() throws Exception {
        final Project project = engine.createProject("Forecasts", work.resolve("Forecasts").toString(), "");
        final ForecastManager forecasts = project.getForecastManager();
        final Forecast forecast = forecasts.createAlternative("Fc", new HashMap<>());
        // A compute name set before the run config is built yields a row labelled "Fc(Second)",
        // the forecast name followed by its compute in parentheses.
        forecast.setCurrentComputeName("Second");
        forecast.toRunConfig();
        assertTrue(forecasts.addAlternative(forecast));
        final DataSourceDialog[] dialog = new DataSourceDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new DataSourceDialog(project));
        final DataSourceTable table = find(dialog[0], DataSourceTable.class).get(0);
        // The forecast's compute row is expected last in the table.
        SwingUtilities.invokeAndWait(() -> assertEquals("Fc(Second)", table.getValueAt(table.getRowCount() - 1, 0)));
        SwingUtilities.invokeAndWait(() -> assertTrue(forecasts.removeAlternative(forecast)));
        SwingUtilities.invokeAndWait(() -> assertEquals(0, table.getRowCount()));
        SwingUtilities.invokeAndWait(dialog[0]::closeWindow);
        engine.closeProject();
    }

    /** Asked for again while shown, the window is only brought forward; closing all windows then closes it. */
    @Test
    void closeAllAfterTheWindowWasAskedForTwice() throws Exception {
        final Project project = engine.createProject("Twice", work.resolve("Twice").toString(), "");
        final DataSourceDialog[] dialog = new DataSourceDialog[2];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new DataSourceDialog(project));
        // The second request should only bring the existing window forward, so closeAll must still
        // close the first one.
        SwingUtilities.invokeAndWait(() -> dialog[1] = new DataSourceDialog(project));
        SwingUtilities.invokeAndWait(DataSourceDialog::closeAll);
        SwingUtilities.invokeAndWait(() -> assertFalse(dialog[0].isShowing()));
        engine.closeProject();
    }

    /**
     * Depth-first search that includes the root itself and keeps matches in component order, so
     * get(0) is the first match in that order. Swing components are containers, so they are
     * reached through the recursive branch.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (Component c : root.getComponents()) {
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            } else if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
        }
        return found;
    }
}
