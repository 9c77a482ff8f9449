/*
 * UI tests for the main window's toolbars, run through the static MainWindowDriver helpers (frame,
 * waitUntil, edt, window, errors). The driver starts once for the class and stops after it. Each
 * test changes engine state, either program settings flags or a new project and basin. It then
 * polls the Swing components until they show the change and checks that the driver collected no
 * errors. The frame and the settings object are shared, so flags left off by one test stay off for
 * the rest of the class.
 */
package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.ProgramSettings;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main window's toolbars: the program settings' display flags show and hide the File,
 * Elements, Results, Map and spatial results toolbars; the 2-D toolbar follows the map frame and
 * its Generate Mesh button opens the 2-D mesh wizard of the basin.
 */
class ToolbarsTest {

    @BeforeAll
    static void start() throws Exception {
        // The assumption makes the whole class skip rather than fail when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    @Test
    void theDisplayFlagsShowAndHideTheToolbars() throws Exception {
        // All five toolbars must be showing first, so each hide below is seen as a change and not
        // as the starting state.
        waitUntil(() -> frame.fileToolbar.isShowing() && frame.elementsToolbar.isShowing() && frame.toolbar.isShowing()
                && frame.mapToolbar.isShowing() && frame.getAnimationToolbar().isShowing());
        final ProgramSettings settings = Hms.hmsEngine().programSettings();
        settings.setDisplayToolbarResults(false);
        settings.setDisplayToolbarFile(false);
        settings.setDisplayToolbarSpatialResults(false);
        // Three flags are changed before a single wait, and the result is polled rather than
        // asserted at once.
        waitUntil(() -> !frame.toolbar.isShowing() && !frame.fileToolbar.isShowing() && !frame.getAnimationToolbar().isShowing());
        settings.setDisplayToolbarElements(false);
        settings.setDisplayToolbarMap(false);
        waitUntil(() -> !frame.elementsToolbar.isShowing() && !frame.mapToolbar.isShowing());
        // Hiding every toolbar must not hide the main window itself.
        assertTrue(frame.isShowing());
        // Only the Results toolbar is turned back on; File, Elements, Map and spatial results stay
        // hidden afterwards.
        settings.setDisplayToolbarResults(true);
        waitUntil(() -> frame.toolbar.isShowing());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void generateMeshOpensTheMeshWizardOfTheMappedBasin() throws Exception {
        // A fresh temporary directory means no earlier project exists at that path.
        final Project project = Hms.hmsEngine().createProject("Mesh",
                Files.createTempDirectory("hms-mesh").resolve("Mesh").toString(), "");
        final BasinModel3 basin = project.createNewBasin("Basin", "", true);
        basin.release();
        // Component 0 of the 2-D toolbar is taken as Generate Mesh; it must stay disabled until a
        // basin is selected.
        final AbstractButton generate = (AbstractButton) frame.twoDToolbar.getComponent(0);
        assertFalse(generate.isEnabled());
        final JTree tree = frame.getExplorer().getProjectTree();
        // Expanding a row adds its children to the row count, so nodes below it are reached in the
        // same pass; returning false makes waitUntil retry until a node reads "Basin".
        waitUntil(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
                if ("Basin".equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
                    tree.setSelectionRow(row);
                    return true;
                }
            }
            return false;
        });
        // Selecting the node must make the registry's basin record this very instance and enable
        // the button; both are polled together.
        waitUntil(() -> ProjectDataRegistry.getBasinRecord() == basin && generate.isEnabled());
        // The second 2-D toolbar button stays disabled even with the basin selected.
        assertFalse(((AbstractButton) frame.twoDToolbar.getComponent(1)).isEnabled());
        edt(generate::doClick);
        // The wizard is found by its localized title.
        window(Messages.getString("CreateTwoDMeshWizNameTitle"));
        assertTrue(errors.isEmpty(), errors::toString);
    }
}
