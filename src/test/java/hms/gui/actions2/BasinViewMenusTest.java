package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinSchematicProperties;
import hms.model.data.DataStore;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The basin map's menus: Edit > Select Upstream selects an element with the elements upstream of
 * it (ordered as the basin's element list orders them); the View menu sets the map's extent method and its flow-direction arrows,
 * and shows the basin's settings. Sub-1 drains through reach R1 to junction Out, as Sub-2 does
 * directly; Sub-3 drains nowhere.
 */
class BasinViewMenusTest {

    private static BasinModel3 basinProxy;

    @BeforeAll
    static void open() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        final Project project = Hms.hmsEngine().createProject("Views",
                Files.createTempDirectory("hms-views").resolve("Views").toString(), "");
        basinProxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = basinProxy.acquireModel();
        final BasinElement2 out = basin.createElement("Out", ElementType.JUNCTION);
        final BasinElement2 reach = basin.createElement("R1", ElementType.REACH);
        reach.setDownstream(out, false);
        basin.createElement("Sub-1", ElementType.SUBBASIN).setDownstream(reach, false);
        basin.createElement("Sub-2", ElementType.SUBBASIN).setDownstream(out, false);
        basin.createElement("Sub-3", ElementType.SUBBASIN);
        basinProxy.release();
        basinProxy.release();
        final JTree tree = frame.getExplorer().getProjectTree();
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
        waitUntil(() -> DataStore.getBasinRecord() == basinProxy);
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    private static void select(String name) {
        DataStore.setSelectedItems(List.of(basinProxy.acquireModel().getElement(name)), hms.gui.explorer.ExplorerPanel.class);
        basinProxy.release();
    }

    @Test
    void selectUpstreamSelectsTheElementWithTheElementsUpstreamOfIt() throws Exception {
        select("R1");
        waitUntil(() -> item("MainFrame_Menu_Edit", "MainFrame_Menu_SelectUpstream").isEnabled());
        click("MainFrame_Menu_Edit", "MainFrame_Menu_SelectUpstream");
        waitUntil(() -> DataStore.getSelectionCount() == 2);
        assertEquals(Set.of("Sub-1", "R1"), Set.of(DataStore.getSelectedNames()));
        select("Out");
        waitUntil(() -> DataStore.getSelectionCount() == 1);
        click("MainFrame_Menu_Edit", "MainFrame_Menu_SelectUpstream");
        waitUntil(() -> DataStore.getSelectionCount() == 4);
        assertEquals(Set.of("Sub-1", "R1", "Sub-2", "Out"), Set.of(DataStore.getSelectedNames()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** With a 2D connection selected on the map, not an element, Select Upstream keeps the selection. */
    @Test
    void selectUpstreamWithAConnectionSelectedKeepsTheSelection() throws Exception {
        final hms.model.basin.transform.TwoDConnection link = new hms.model.basin.transform.TwoDConnection("Link-1", 0, 0, 0, 0);
        DataStore.setSelectedItems(List.of(link), hms.map.MapPanel.class);
        waitUntil(() -> item("MainFrame_Menu_Edit", "MainFrame_Menu_SelectUpstream").isEnabled());
        click("MainFrame_Menu_Edit", "MainFrame_Menu_SelectUpstream");
        edt(() -> { });
        assertEquals(Set.of(link), DataStore.getSelectedSet());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Edit > Copy and Paste work on the focused component that offers them, else on the selected elements: with Sub-2
     * chosen in the explorer's tree they paste a copy of it (Sub-2-1); with a field of its editor focused, Copy puts
     * the field's text on the clipboard and Paste puts it in another field.
     */
    @Test
    void editCopyAndPasteCopyTheSelectedElementOrTheFocusedFieldsText() throws Exception {
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> path(tree, "Sub-2") != null);
        edt(() -> {
            tree.requestFocusInWindow();
            tree.setSelectionPath(path(tree, "Sub-2"));
        });
        waitUntil(() -> tree.isFocusOwner() && DataStore.getSelectionCount() == 1);
        edit("MainFrame_Menu_Copy");
        edit("MainFrame_Menu_Paste");
        waitUntil(() -> basinProxy.acquireModel().getElement("Sub-2-1") != null);
        basinProxy.release();
        final List<hms.gui.dsspath.ValueField> fields = find(frame.getExplorer(), hms.gui.dsspath.ValueField.class);
        edt(() -> {
            fields.get(0).setText("12.5");
            fields.get(0).requestFocusInWindow();
        });
        waitUntil(fields.get(0)::isFocusOwner);
        edit("MainFrame_Menu_Copy");
        waitUntil(() -> "12.5".equals(clipboardText()));
        edt(fields.get(1)::requestFocusInWindow);
        waitUntil(fields.get(1)::isFocusOwner);
        edit("MainFrame_Menu_Paste");
        waitUntil(() -> "12.5".equals(fields.get(1).getText()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Opens the Edit menu, as the user does (it takes the clipboard target), till the item is enabled, and chooses it. */
    static void edit(String itemKey) throws Exception {
        final JMenuItem item = item("MainFrame_Menu_Edit", itemKey);
        final javax.swing.JMenu menu = (javax.swing.JMenu) ((javax.swing.JPopupMenu) item.getParent()).getInvoker();
        waitUntil(() -> {
            menu.setSelected(true);
            menu.setSelected(false);
            return item.isEnabled();
        });
        edt(item::doClick);
    }

    private static String clipboardText() {
        try {
            return String.valueOf(frame.getToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor));
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    void theViewMenuSetsTheExtentMethodAndTheFlowArrows() throws Exception {
        final BasinSchematicProperties map = basinProxy.acquireModel().getSchematicProperties();
        basinProxy.release();
        waitUntil(() -> frame.optimizationOnItem.isSelected());
        click("MainFrame_Menu_View", "MainFrame_Menu_ExtentManual");
        waitUntil(() -> map.getExtentMethod() == 0);
        click("MainFrame_Menu_View", "MainFrame_Menu_ExtentElements");
        waitUntil(() -> map.getExtentMethod() == 1);
        click("MainFrame_Menu_View", "MainFrame_Menu_FlowDirection");
        waitUntil(map::isDrawFlowDirection);
        click("MainFrame_Menu_View", "MainFrame_Menu_FlowDirection");
        waitUntil(() -> !map.isDrawFlowDirection());
        // the items show the basin's own settings: a view set by hand makes the extent manual
        edt(() -> map.setMaximumView(new hec.map.WorldRect(0, 10, 10, 0)));
        waitUntil(() -> frame.optimizationOffItem.isSelected() && !frame.optimizationOnItem.isSelected());
        // Extent Elements fits the view to the elements (the others at the origin), and the map shows them
        basinProxy.acquireModel().getElement("Sub-3").getLocation().setPositions(900, 700, 900, 700);
        basinProxy.release();
        click("MainFrame_Menu_View", "MainFrame_Menu_ExtentElements");
        waitUntil(() -> frame.optimizationOnItem.isSelected() && map.getMaximumView().equals(new hec.map.WorldRect(0, 700, 900, 0))
                && frame.getMapPanel().getMapView().getWorldRect().contains(new hec.map.WorldPt(899, 699)));
        assertTrue(errors.isEmpty(), errors::toString);
    }
}
