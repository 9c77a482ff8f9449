/*
 * Exercises the Parameters menu's change-method dialogs through the running main window. Each test
 * builds a basin in a new project and selects it in the explorer tree with select, optionally
 * narrowing the selection to chosen elements. It then calls change once per method category;
 * change finds the category's submenu, opens the dialog, picks a choice by its display text and
 * presses Change. The first test also saves the project and reads the written .basin text.
 */
package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.dialog;
import static hms.gui.actions2.MainWindowDriver.edt;
import static hms.gui.actions2.MainWindowDriver.find;
import static hms.gui.actions2.MainWindowDriver.press;
import static hms.gui.actions2.MainWindowDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.gui.explorer.ProjectListTreeNode;
import hms.model.MethodCategory;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Parameters menu of the main window: the change-method dialogs set the chosen method on the
 * basin's elements (all of them when none is selected), and the .basin file written shows it.
 */
class ChangeMethodsTest {

    /**
     * Parent folder for both tests' projects; each test uses its own subfolder name, so their
     * files never meet.
     */
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        // Skips the class, rather than failing it, when no display is present.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-methods");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    @Test
    void dialogsSetTheChosenMethodOnEveryElement() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Methods", work.resolve("Methods").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final BasinModel r1 = (BasinModel) basin.createElement("R-1", ElementType.REACH);
        final BasinModel r2 = (BasinModel) basin.createElement("R-2", ElementType.REACH);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        proxy.release();
        // saveAll is expected to return 0 here and again after the changes; the second save is
        // what the file check reads.
        assertEquals(0, project.saveAll());
        select("Basin");

        // Each choice is the display text the dialog's combo box must hold. setSelectedItem with
        // text that matches no entry leaves the box as it was, so a changed message would apply
        // whichever method the box already shows.
        change(MethodCategory.CHANNEL_ROUTE, Messages.get("HMU_Name"));
        change(MethodCategory.CHANNEL_LOSS_GAIN, Messages.get("HPL_Name"));
        change(MethodCategory.SEDIMENT_ROUTE, Messages.get("HLR_Name"));
        change(MethodCategory.SNOW, SnowMethod.TEMPERATURE_INDEX.getDisplayName());
        change(MethodCategory.CANOPY, Messages.getText("CSM_Name"));
        change(MethodCategory.SURFACE, Messages.getText("USM_Name"));

        // Nothing but the basin was selected, so the reach methods are expected on both reaches
        // and the subbasin methods on Sub-1.
        for (BasinModel reach : new BasinModel[] {r1, r2}) {
            assertEquals(RouteMethod.MUSKINGUM, reach.getRouteMethod());
            assertEquals(BasinFlag.PERCOLATION, reach.getLossType());
            assertEquals(SedimentMethod.LINEAR_RESERVOIR, reach.getSedimentType());
        }
        assertEquals(SnowMethod.TEMPERATURE_INDEX, sub.getSnowMethod());
        assertEquals(hms.model.basin.canopy.CanopyMethod.SIMPLE, sub.getCanopyMethod());
        assertEquals(hms.model.basin.surface.SurfaceMethod.SIMPLE, sub.getSurfaceMethod());
        assertEquals(0, project.saveAll());
        final String file = Files.readString(work.resolve("Methods/Basin.basin"));
        // Cuts R-2's block from its header to the first End: after it. If the header is missing,
        // indexOf gives -1 and substring throws.
        final String reach2 = file.substring(file.indexOf("Reach: R-2"), file.indexOf("End:", file.indexOf("Reach: R-2")));
        assertTrue(reach2.contains("Route: Muskingum\n") && reach2.contains("Percolation"), reach2);
    }

    @Test
    void onlyTheSelectedReachesChange() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Chosen", work.resolve("Chosen").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Picked", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinModel r1 = (BasinModel) basin.createElement("R-1", ElementType.REACH);
        final BasinModel r2 = (BasinModel) basin.createElement("R-2", ElementType.REACH);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        proxy.release();
        select("Picked");
        // Set after select, which waits for a basin record, so R-2 and Sub-1 are the selection
        // when the dialogs open and R-1 is left out.
        hms.model.data.ProjectDataRegistry.setSelectedItems(java.util.List.of(r2, sub), ChangeMethodsTest.class);

        // The choices named by these message keys are asserted below to give ROUTE_NONE and
        // CONSTANT on R-2, while R-1 keeps LAG and NONE.
        change(MethodCategory.CHANNEL_ROUTE, Messages.get("HNN_Name"));
        change(MethodCategory.CHANNEL_LOSS_GAIN, Messages.get("HCC_Name"));

        assertEquals(RouteMethod.LAG, r1.getRouteMethod(), "not selected");
        assertEquals(BasinFlag.NONE, r1.getLossType(), "not selected");
        assertEquals(RouteMethod.ROUTE_NONE, r2.getRouteMethod());
        assertEquals(BasinFlag.CONSTANT, r2.getLossType());
    }

    /** Parameters > the method category's submenu > change methods; picks the choice and presses change. */
    private static void change(MethodCategory category, String choice) throws Exception {
        JMenuItem item = null;
        // Only the Parameters menu's components are scanned; every other menu yields an empty
        // array. A submenu matches by the category's display name, and if none matches, item stays
        // null and the call through open fails.
        for (int i = 0; i < MainWindowDriver.frame.getJMenuBar().getMenuCount(); i++) {
            final JMenu menu = MainWindowDriver.frame.getJMenuBar().getMenu(i);
            for (Component c : menu.getText().equals(Messages.getText("MainFrame_Menu_Parameters")) ? menu.getMenuComponents() : new Component[0]) {
                if (c instanceof JMenu && category.getDisplayName().equals(((JMenu) c).getText())) {
                    item = MainWindowDriver.item((JMenu) c, Messages.getText("Change_Methods_Title"));
                }
            }
        }
        final JMenuItem open = item;
        // Calls the item's first action listener directly with a null event on the event thread,
        // so that listener must not read its event.
        edt(() -> open.getActionListeners()[0].actionPerformed(null));
        final JDialog dialog = dialog(Messages.getText("Change_Methods_Title"));
        // The first combo box in the content pane, in find's order, is taken as the method choice.
        final JComboBox<?> box = find(dialog.getContentPane(), JComboBox.class).get(0);
        edt(() -> box.setSelectedItem(choice));
        press(dialog, Messages.getText("Change_Methods_Change"));
        // Waiting for the dialog to close keeps the next change call, which looks for a dialog of
        // the same title, from finding this one.
        waitUntil(() -> !dialog.isShowing());
    }

    /**
     * The node may not exist yet, so the breadth-first search is retried until a node of that name
     * is found. The shallowest match wins, held in a one-slot array because the lambda cannot
     * assign a local.
     */
    private static void select(String name) throws Exception {
        final JTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        final TreePath[] path = new TreePath[1];
        waitUntil(() -> {
            final Enumeration<?> nodes = ((ProjectListTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                final ProjectListTreeNode node = (ProjectListTreeNode) nodes.nextElement();
                if (name.equals(node.getName())) {
                    path[0] = new TreePath(node.getPath());
                    return true;
                }
            }
            return false;
        });
        edt(() -> tree.setSelectionPath(path[0]));
        // Returns only once choosing the node has made a basin record current.
        waitUntil(() -> hms.model.data.ProjectDataRegistry.getBasinRecord() != null);
    }
}
