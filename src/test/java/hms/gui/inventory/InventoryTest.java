/*
 * Drives the real Swing interface against a temporary user home and checks the element inventory
 * window of a basin. The first test builds a basin in which a subbasin drains to a reach, opens
 * the inventory through the menu item bearing its title, and finds the frame by its title ending
 * in the bracketed basin name. It then checks that the inventory follows description edits, unit
 * changes, new elements and a basin rename. The second test opens the inventory directly, closes
 * it as a user would, and checks that a later rename no longer reaches it. Empty invokeAndWait
 * calls act as barriers, letting events the model posted to the event thread run before each
 * check.
 */
package hms.gui.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The element inventory of a basin (Sub-1, 36 km2, draining to Reach-1): one row an element with
 * its type, drainage area and description; a description edited in the basin shows in its row.
 */
class InventoryTest {

    private static ProjectManager engine;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // user.home is redirected before Hms is constructed, so settings stay in the temporary
        // directory.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        assertTrue(Hms.launchInterface(true));
        engine = Hms.hmsEngine();
    }

    @AfterAll
    static void shutdown() throws Exception {
        Hms.shutdownInterface();
        // Events posted by the interface's shutdown run before the engine stops.
        SwingUtilities.invokeAndWait(() -> { });
        Hms.shutdownEngine();
    }

    @Test
    void inventoryListsTheElementsWithTypeDrainageAreaAndDescription() throws Exception {
        final java.nio.file.Path dir = Files.createTempDirectory("hms-inv").resolve("Inv");
        final Project project = engine.createProject("Inv", dir.toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        // The basin starts in unit system 2; the switch to 1 later must show MI2 in the area
        // header.
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        sub.setArea("36.0");
        sub.setDescription("upper");
        // Reach-1 lies downstream of Sub-1, so its drainage area is Sub-1's 36.
        sub.setDownstream(reach, false);

        // the basin open in the main window, its inventory from the Results menu
        hms.model.data.ProjectDataRegistry.setCurrentBasin(proxy, InventoryTest.class);
        final javax.swing.JMenuBar bar = ((javax.swing.JFrame) Hms.hmsFrame()).getJMenuBar();
        SwingUtilities.invokeAndWait(() -> {
            // The loop scans every menu and clicks each item whose text is the inventory title.
            for (int i = 0; i < bar.getMenuCount(); i++) {
                for (Component item : bar.getMenu(i).getMenuComponents()) {
                    if (item instanceof javax.swing.JMenuItem && Messages.getText("Global_Element_Inventory_Title").equals(((javax.swing.JMenuItem) item).getText())) {
                        ((javax.swing.JMenuItem) item).doClick();
                    }
                }
            }
        });
        // A second barrier lets the window the click posted appear before the frames are searched.
        SwingUtilities.invokeAndWait(() -> { });
        final Frame frame = List.of(Frame.getFrames()).stream().filter(Component::isShowing)
                .filter(f -> f.getTitle().equals(Messages.getText("Global_Element_Inventory_Title") + " [Basin]"))
                .findFirst().orElseThrow(() -> new AssertionError("no inventory"));
        final JTable table = find(frame, JTable.class).get(0);
        // Rows follow creation order; column 0 holds the name, 2 the drainage area and 3 the
        // description.
        assertEquals(2, table.getRowCount());
        assertEquals("Sub-1", table.getValueAt(0, 0));
        assertEquals("Reach-1", table.getValueAt(1, 0));
        // The area cell is parsed because its value need not be a String.
        assertEquals(36.0, Double.parseDouble(table.getValueAt(0, 2).toString()), 1e-9);
        assertEquals(36.0, Double.parseDouble(table.getValueAt(1, 2).toString()), 1e-9);
        assertEquals("upper", table.getValueAt(0, 3));

        sub.setDescription("upper part");
        // The edit is made off the event thread; this barrier lets the row update run before the
        // cell is read.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> assertEquals("upper part", table.getValueAt(0, 3)));
        // the basin's editor switching it to English units retitles the area column
        SwingUtilities.invokeAndWait(() -> basin.setUnitSystem(1));
        // The header puts the label and the unit on separate lines.
        SwingUtilities.invokeAndWait(() -> assertEquals(Messages.getText("Global_Element_Inventory_Area") + "\n(MI2)", table.getColumnModel().getColumn(2).getHeaderValue()));
        // a subbasin added to the open basin gains a row
        basin.createElement("Sub-2", ElementType.SUBBASIN);
        SwingUtilities.invokeAndWait(() -> { });
        // A subbasin created later must appear as the last row.
        SwingUtilities.invokeAndWait(() -> assertEquals("Sub-2", table.getValueAt(table.getRowCount() - 1, 0)));
        // and its title follows a rename of the basin model
        project.renameBasin("Basin", "Upland");
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> assertEquals(Messages.getText("Global_Element_Inventory_Title") + " [Upland]", frame.getTitle()));
        // The frame is disposed before the proxy is released and the project closed.
        SwingUtilities.invokeAndWait(frame::dispose);
        proxy.release();
        engine.closeProject();
    }

    @Test
    void aClosedInventoryStopsFollowingTheBasin() throws Exception {
        final java.nio.file.Path dir = Files.createTempDirectory("hms-inv").resolve("Shut");
        final Project project = engine.createProject("Shut", dir.toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        final String title = Messages.getText("Global_Element_Inventory_Title") + " [Basin]";
        // The inventory is opened with an explicit list of element names rather than through the
        // menu.
        SwingUtilities.invokeAndWait(() -> InventoryFrame.show(proxy, List.of("Sub-1")));
        SwingUtilities.invokeAndWait(() -> { });
        final Frame frame = List.of(Frame.getFrames()).stream().filter(Component::isShowing)
                .filter(f -> f.getTitle().equals(title)).findFirst().orElseThrow(() -> new AssertionError("no inventory"));
        // the user closes the window
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        SwingUtilities.invokeAndWait(() -> { });
        project.renameBasin("Basin", "Upland");
        SwingUtilities.invokeAndWait(() -> { });
        // The old title proves the closed frame ignored the rename to Upland.
        SwingUtilities.invokeAndWait(() -> assertEquals(title, frame.getTitle()));
        proxy.release();
        engine.closeProject();
    }

    /**
     * The search is depth-first, so get(0) is the first JTable in component order.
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
