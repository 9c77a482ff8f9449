/*
 * Starts the main window once through MainWindowDriver and builds each test's project with
 * makeProject, which saves a basin of one subbasin draining to one reach, selects it in the
 * explorer and waits until ProjectDataRegistry holds a basin record. Tests then open managers and
 * dialogs from the menus, find them by class with waitFor or by title with window, and drive them
 * with press and edt. Results are read both live, through the basin proxy, and from the saved
 * files or a project closed and opened again. The engine, the explorer selection and the
 * registry's compute spec and selected items are shared across tests, and some tests set and clear
 * these themselves.
 */
package hms.gui.basin;

import static hms.gui.actions2.MainWindowDriver.click;
import static hms.gui.actions2.MainWindowDriver.edt;
import static hms.gui.actions2.MainWindowDriver.find;
import static hms.gui.actions2.MainWindowDriver.press;
import static hms.gui.actions2.MainWindowDriver.waitUntil;
import static hms.gui.actions2.MainWindowDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.gui.actions2.MainWindowDriver;
import hms.gui.explorer.ProjectListTreeNode;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The basin's components from the main window's Components and Parameters menus: zone
 * configurations, computation points, break points, characteristics and the erosion methods.
 */
class BasinComponentsTest {

    /**
     * Temporary folder made once in start; makeProject puts each project in a subfolder named
     * after it, where the file checks read, e.g. Zones/Basin.basin.
     */
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        // Skips the class where AWT has no display, since the managers and dialogs are real
        // windows.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-components");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /**
     * A zone configuration made through its manager, its zone named and renamed, Sub-1 assigned,
     * then saved and read back from a reopened project.
     */
    @Test
    void zoneConfigurationAssignsSubbasinsAndIsReadBack() throws Exception {
        final Project project = makeProject("Zones");
        // The Components menu item opens the zone configuration manager, found first by its title.
        click("MainFrame_Menu_Components", "PM_ZoneConfigMgr_L");
        final Window manager = window(Messages.getString("ZoneConfigMD_Title"));
        press(manager, Messages.getString("ZoneConfigMD_New"));
        final Window create = waitFor(hms.gui.NewZoneDialog.class);
        final JTextField name = find(create, JTextField.class).get(0);
        edt(() -> name.setText("Soils"));
        press(create, Messages.getString("NewComp_Create"));
        // The live basin model is acquired so the waits below can see what the dialogs change in
        // it.
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        waitUntil(() -> basin.getZoneConfiguration("Soils") != null);
        final ZoneConfiguration config = basin.getZoneConfiguration("Soils");
        // the manager's list is built when it opens (the basin model tells no observer of a new configuration)
        edt(((hms.gui.base.ManagedWindow) manager)::closeWindow);
        click("MainFrame_Menu_Components", "PM_ZoneConfigMgr_L");
        final Window reopened = waitFor(hms.gui.forecast.ZoneConfigDialog.class);
        final JList<?> zones = find(reopened, JList.class).get(0);
        // Only Soils exists, so the configuration list must hold one entry and index 0 is Soils.
        waitUntil(() -> zones.getModel().getSize() == 1);
        edt(() -> zones.setSelectedIndex(0));
        // the configuration's Zones window makes a zone, under the name typed, and renames it
        press(reopened, Messages.getString("ZoneConfigMD_Zones_L"));
        final Window zonesWindow = window(Messages.getString("ZoneConfigMD_ZonesTitle"));
        press(zonesWindow, Messages.getString("ZoneConfigMD_New"));
        // A new zone opens the name dialog on the default Zone 1, which nameZone waits to see
        // before typing Lower.
        nameZone("Zone 1", "Lower");
        waitUntil(() -> config.getElementByName("Lower") != null);
        final javax.swing.JTable table = find(zonesWindow, javax.swing.JTable.class).get(0);
        waitUntil(() -> table.getRowCount() == 1);
        edt(() -> table.setRowSelectionInterval(0, 0));
        press(zonesWindow, Messages.getString("ZoneConfigMD_Rename"));
        nameZone("Lower", "Upper");
        // A size of 1 shows the rename changed the zone rather than adding a second one.
        waitUntil(() -> config.getElementByName("Upper") != null && config.getElements().size() == 1);
        press(reopened, Messages.getString("ZoneConfigMD_Elements_L"));
        final Window elements = waitFor(hms.gui.forecast.ZoneConfigDialog2.class);
        final JList<?> unassigned = find(elements, JList.class).get(0);
        // The elements window's first list holds the subbasins in no zone, here only Sub-1.
        waitUntil(() -> unassigned.getModel().getSize() == 1);
        edt(() -> unassigned.setSelectedIndex(0));
        press(elements, Messages.getText("ZoneConfigElementsMD_Add_L"));
        waitUntil(() -> config.getElementByName("Upper").getElements().contains("Sub-1"));
        // a subbasin added later waits in the configuration's unassigned zone
        basin.createElement("Sub-2", ElementType.SUBBASIN);
        // Sub-2 is created after Sub-1 was assigned, so it alone is unassigned.
        assertEquals(List.of("Sub-2"), config.getUnassignedNames());
        // saveAll is expected to give 0, and the basin file must then name Sub-1 as a zone
        // element.
        assertEquals(0, project.saveAll());
        assertTrue(Files.readString(work.resolve("Zones/Basin.basin")).contains("Element Name: Sub-1"));

        // Closing and reopening makes the checks below read the configuration from the saved file,
        // not from the live model.
        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(work.resolve("Zones/Zones.hms").toFile(), new HashMap<>());
        final ZoneConfiguration read = opened.getBasinProxy("Basin").acquireModel().getZoneConfiguration("Soils");
        assertEquals(List.of("Sub-1"), read.getElementByName("Upper").getElements());
        assertEquals(ElementType.SUBBASIN, read.getElementType());
    }

    /** The zones window, turned by the manager to another configuration, makes its new zone in that one. */
    @Test
    void zonesWindowTurnedToAnotherConfigurationMakesTheZoneThere() throws Exception {
        final Project project = makeProject("Turned");
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        // Both configurations are added to the model before the manager opens, since its list is
        // built on open; Soils takes subbasins and Reaches takes reaches.
        final ZoneConfiguration soils = new ZoneConfiguration("Soils", ElementType.SUBBASIN, basin);
        final ZoneConfiguration reaches = new ZoneConfiguration("Reaches", ElementType.REACH, basin);
        basin.addZoneConfiguration(soils);
        basin.addZoneConfiguration(reaches);
        click("MainFrame_Menu_Components", "PM_ZoneConfigMgr_L");
        final Window manager = waitFor(hms.gui.forecast.ZoneConfigDialog.class);
        final JList<?> configurations = find(manager, JList.class).get(0);
        waitUntil(() -> configurations.getModel().getSize() == 2);
        // Each name is selected in turn and Zones pressed; both use the same zones window title,
        // so after the loop that window is turned to Reaches, the last one selected.
        for (String name : List.of("Soils", "Reaches")) {
            edt(() -> {
                for (int i = 0; i < configurations.getModel().getSize(); i++) {
                    if (name.equals(configurations.getModel().getElementAt(i))) {
                        configurations.setSelectedIndex(i);
                    }
                }
            });
            press(manager, Messages.getString("ZoneConfigMD_Zones_L"));
            // The window lookup follows each press, so the next selection waits until the zones
            // window is showing.
            window(Messages.getString("ZoneConfigMD_ZonesTitle"));
        }
        final Window zonesWindow = window(Messages.getString("ZoneConfigMD_ZonesTitle"));
        press(zonesWindow, Messages.getString("ZoneConfigMD_New"));
        nameZone("Zone 1", "Lower");
        // The new zone must land in Reaches, and Soils must stay empty.
        waitUntil(() -> reaches.getElementByName("Lower") != null);
        assertTrue(soils.getElements().isEmpty());
        // The zones window and the manager are closed together before the error check.
        edt(() -> {
            zonesWindow.dispose();
            ((hms.gui.base.ManagedWindow) manager).closeWindow();
        });
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
    }

    /** In the zone name dialog showing the name given, types the new name and presses Rename. */
    private static void nameZone(String shown, String name) throws Exception {
        final Window dialog = waitFor(hms.gui.RenameZoneDialog.class);
        final JTextField field = find(dialog, JTextField.class).get(0);
        // Waits for the field to show the current name before typing, so typing starts only once
        // the dialog shows the zone being named.
        waitUntil(() -> shown.equals(field.getText()));
        edt(() -> field.setText(name));
        press(dialog, Messages.getString("RenameZoneComp_Rename"));
    }

    /**
     * The computation points dialog opens on the selected point, or on the first one when none is
     * selected, and a point set in the model is saved and read back.
     */
    @Test
    void computationPointsOpenOnTheSelectedOneAndAreReadBack() throws Exception {
        final Project project = makeProject("Points");
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        // Two points are set straight on the model; openPoints reports which one the dialog opens
        // on.
        basin.findElementByName("Sub-1").setComputationPoint(true);
        basin.findElementByName("Reach-1").setComputationPoint(true);
        project.createNewMet("Met", "", true);
        project.createNewControl("Day", "", true);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        // Run 1 becomes the registry's compute spec before the dialog is opened.
        hms.model.data.ProjectDataRegistry.setComputeSpec(project.getRunManager().getRun("Run 1"), BasinComponentsTest.class);
        assertEquals("Sub-1", openPoints(), "none selected: the first point");
        // Selecting Reach-1 in the registry must make the dialog open on it instead of Sub-1.
        hms.model.data.ProjectDataRegistry.setSelectedItems(List.of(basin.findElementByName("Reach-1")), BasinComponentsTest.class);
        assertEquals("Reach-1", openPoints());
        // The selection is emptied again before the window check and the save.
        hms.model.data.ProjectDataRegistry.setSelectedItems(List.of(), BasinComponentsTest.class);
        edt(() -> { });
        // the new met's editor applies as it is when the selection moves: no "save failed" message
        for (Window w : Window.getWindows()) {
            assertTrue(!w.isShowing() || !(w instanceof javax.swing.JDialog) || !"Points".equals(((javax.swing.JDialog) w).getTitle()));
        }
        // The basin file must then carry a computation point, and the reopened project must still
        // have one on Reach-1.
        assertEquals(0, project.saveAll());
        assertTrue(Files.readString(work.resolve("Points/Basin.basin")).contains("Computation Point: Yes"));

        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(work.resolve("Points/Points.hms").toFile(), new HashMap<>());
        assertTrue(opened.getBasinProxy("Basin").acquireModel().findElementByName("Reach-1").isComputationPoint());
    }

    /** With no current run the dialog opens on the point all the same (its graphs show a run's results: none). */
    @Test
    void computationPointsOpenWithNoCurrentRun() throws Exception {
        final Project project = makeProject("NoRun");
        project.getBasinProxy("Basin").acquireModel().findElementByName("Reach-1").setComputationPoint(true);
        // The basin is released before the dialog opens, and a null compute spec leaves no current
        // run.
        project.getBasinProxy("Basin").release();
        hms.model.data.ProjectDataRegistry.setComputeSpec(null, BasinComponentsTest.class);
        assertEquals("Reach-1", openPoints());
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors::toString);
    }

    /** Components > computation points: the point the dialog opens on (closed again). */
    private static Object openPoints() throws Exception {
        click("MainFrame_Menu_Components", "PM_CompPoints_L");
        final Window dialog = waitFor(hms.gui.forecast.ZoneConfigPanel.class);
        // Waits until the dialog holds exactly one combo box; its selected item is the point the
        // dialog opened on.
        waitUntil(() -> find(dialog, JComboBox.class).size() == 1);
        final Object point = find(dialog, JComboBox.class).get(0).getSelectedItem();
        // The dialog is closed by its own button and waited out, so the next openPoints starts
        // with no dialog showing.
        press(dialog, Messages.getText("CompPt_Close_L"));
        waitUntil(() -> !dialog.isShowing());
        return point;
    }

    /**
     * A break point made by a task is renamed through the manager's Rename dialog, saved, then
     * deleted with its confirmation.
     */
    @Test
    void breakPointRenamedAndDeletedFromTheManager() throws Exception {
        final Project project = makeProject("Breaks");
        // The task places BP-1 at 10, 20; execute is expected to return null.
        assertEquals(null, new hms.task.ElementCreateTask("BP-1", ElementType.BREAK_POINT, 10.0, 20.0).execute());
        // The break-point layer is kept to follow the rename and the delete in the model.
        final hms.model.basin.layer.BasinExtent points = project.getBasinProxy("Basin").acquireModel().getBreakPoints();
        click("MainFrame_Menu_Components", "GS_BreakPoints_L");
        final Window manager = waitFor(hms.gui.base.BasinManagerDialog.class);
        final JList<?> list = find(manager, JList.class).get(0);
        waitUntil(() -> list.getModel().getSize() == 1);
        edt(() -> list.setSelectedIndex(0));
        press(manager, Messages.get("BPMD_Rename"));
        final Window rename = waitFor(hms.gui.ItemPropertiesDialog.class);
        waitUntil(() -> !find(rename, JTextField.class).isEmpty());
        edt(() -> find(rename, JTextField.class).get(0).setText("BP-A"));
        press(rename, Messages.getText("RenameComp_Rename"));
        // Waits for the model to know BP-A and for the list to show it.
        waitUntil(() -> points.findBreakPoint("BP-A") != null && "BP-A".equals(list.getModel().getElementAt(0)));
        assertEquals(0, project.saveAll());
        final String file = Files.readString(work.resolve("Breaks/Basin.basin"));
        // The saved file must hold the new name only.
        assertTrue(file.contains("BP-A") && !file.contains("BP-1"), file);

        edt(() -> list.setSelectedIndex(0));
        press(manager, Messages.get("BPMD_Delete"));
        // The delete confirmation is found by its title, the basin's name.
        final Window confirm = window("Basin");
        // OK is pressed by the look-and-feel's OK text, the label a JOptionPane gives its OK
        // button.
        press(confirm, javax.swing.UIManager.getString("OptionPane.okButtonText"));
        waitUntil(() -> points.getBreakPointCount() == 0 && list.getModel().getSize() == 0);
    }

    /**
     * A rename that carries a description, as the properties dialog would send it, keeps the
     * description through the save.
     */
    @Test
    void breakPointRenamedWithADescriptionKeepsItOnSave() throws Exception {
        final Project project = makeProject("BreakNotes");
        assertEquals(null, new hms.task.ElementCreateTask("BP-1", ElementType.BREAK_POINT, 10.0, 20.0).execute());
        final BasinModel3 proxy = project.getBasinProxy("Basin");
        final hms.model.basin.layer.BasinExtent points = proxy.acquireModel().getBreakPoints();
        // as the break point's properties dialog does on Rename with a description typed
        final hms.task.RenameTask task = new hms.task.RenameTask(hms.NodeType.BREAK_POINT, "BP-1", "BP-A",
                java.util.Optional.of("Upper gauge"));
        // The task is pointed at the basin proxy before it is submitted.
        task.setTarget(proxy);
        // get blocks until the task is done, and its result must be the new name.
        assertEquals("BP-A", hms.util.EventBus.submit(task).get());
        assertEquals("Upper gauge", points.findBreakPoint("BP-A").getDescription());
        assertEquals(0, project.saveAll());
        final String file = Files.readString(work.resolve("BreakNotes/Basin.basin"));
        assertTrue(file.contains("Description: Upper gauge"), file);
    }

    /** The tables themselves read the basin's GIS statistics (native GDAL, not here): only the way to them. */
    @Test
    void subbasinCharacteristicsWarnWhileTheBasinHasNone() throws Exception {
        makeProject("Characteristics");
        // Errors are counted before the action, so only those it adds fail the test and any left
        // by earlier tests do not.
        final int errors = MainWindowDriver.errors.size();
        click("MainFrame_Menu_Gis", "GlobalSubbasinCharacteristicsTitle");
        final Window warning = window(Messages.getText("STPM_Characteristics_L"));
        press(warning, Messages.getText("STPM_Characteristics_Cancel"));
        waitUntil(() -> !warning.isShowing());
        edt(() -> { });
        // After Cancel no showing frame may have a title starting with the subbasin
        // characteristics title.
        for (Window w : Window.getWindows()) {
            assertTrue(!w.isShowing() || !(w instanceof javax.swing.JFrame)
                    || !((javax.swing.JFrame) w).getTitle().startsWith(Messages.getText("GlobalSubbasinCharacteristicsTitle")));
        }
        assertEquals(errors, MainWindowDriver.errors.size(), MainWindowDriver.errors.toString());
    }

    @Test
    void reachCharacteristicsOfABasinWithoutTerrain() throws Exception {
        makeProject("ReachCharacteristics");
        // Counted the same way: the table opened and disposed must add no errors.
        final int errors = MainWindowDriver.errors.size();
        click("MainFrame_Menu_Gis", "GlobalReachCharacteristicsTitle");
        final Window table = window(Messages.getText("GlobalReachCharacteristicsTitle"));
        edt(table::dispose);
        assertEquals(errors, MainWindowDriver.errors.size(), MainWindowDriver.errors.toString());
    }

    /**
     * The Hamon evapotranspiration table of a met model, edited and applied, writes the
     * coefficient to the .met file.
     */
    @Test
    void evapotranspirationTableWritesTheCoefficient() throws Exception {
        final Project project = makeProject("Evap");
        final hms.model.met.MetProxy metProxy = project.createNewMet("Met", "", false);
        final hms.model.met.MetModel met = metProxy.acquire();
        // One station for Sub-1 with the Hamon method, released before the save.
        met.addStation("Sub-1");
        met.setEtMethod(hms.model.met.evap.EtType.HAMON);
        metProxy.release();
        assertEquals(0, project.saveAll());
        // The met is selected in the explorer and its registry record waited for before the
        // Parameters menu item is clicked.
        select("Met");
        waitUntil(() -> hms.model.data.ProjectDataRegistry.getMetRecord() != null);
        final javax.swing.JMenuItem item = MainWindowDriver.item("MainFrame_Menu_Parameters", "HamonET_Name");
        // invokeLater does not wait for the click's handling; the window it opens is looked for
        // with waitFor just after.
        javax.swing.SwingUtilities.invokeLater(item::doClick);
        // Any showing frame that is not the main frame is taken as the table.
        final Window table = waitFor(javax.swing.JFrame.class, w -> !(w instanceof hms.gui.actions2.MainFrame));
        final javax.swing.JTable rows = find(table, javax.swing.JTable.class).get(0);
        waitUntil(() -> rows.getRowCount() == 1);
        // Column 1 of the table's one row is set to 0.25, and Apply must bring that value into
        // Hamon's coefficient.
        edt(() -> rows.getModel().setValueAt("0.25", 0, 1));
        press(table, Messages.getString("Global_Apply"));
        final hms.model.met.evap.HamonEt hamon = (hms.model.met.evap.HamonEt) metProxy.acquire().getStation("Sub-1").getEvapotranspiration();
        // The coefficient is compared exactly with 0.25, the value typed.
        waitUntil(() -> hamon.getCoefficientValue().getValue().value() == 0.25);
        assertEquals(0, project.saveAll());
        assertTrue(Files.readString(work.resolve("Evap/Met.met")).contains("0.25"));
    }

    /**
     * The erosion methods dialog changes Sub-1's erosion method to MUSLE.
     */
    @Test
    void erosionMethodsDialogSetsTheMethod() throws Exception {
        final Project project = makeProject("Erosion");
        final Subbasin sub = (Subbasin) project.getBasinProxy("Basin").acquireModel().findElementByName("Sub-1");
        // The item is looked up in the erosion submenu by its title text.
        final javax.swing.JMenuItem open = MainWindowDriver.item(erosionMenu(), Messages.getText("Change_Methods_Title"));
        // The item's first action listener is called with a null event instead of a click.
        edt(() -> open.getActionListeners()[0].actionPerformed(null));
        final Window dialog = window(Messages.getText("Change_Methods_Title"));
        final JComboBox<?> box = find(dialog, JComboBox.class).get(0);
        // MUSLE is picked by its display text.
        edt(() -> box.setSelectedItem(Messages.getText("EMU_Name")));
        press(dialog, Messages.getText("Change_Methods_Change"));
        waitUntil(() -> !dialog.isShowing());
        assertEquals(hms.model.basin.sediment.ErosionMethodType.MUSLE, sub.getErosionMethod());
    }

    /**
     * Searches the direct items of each top-level menu for a submenu titled with the erosion
     * category's display name; fails when there is none.
     */
    private static javax.swing.JMenu erosionMenu() {
        for (int i = 0; i < MainWindowDriver.frame.getJMenuBar().getMenuCount(); i++) {
            final javax.swing.JMenu menu = MainWindowDriver.frame.getJMenuBar().getMenu(i);
            for (java.awt.Component c : menu.getMenuComponents()) {
                if (c instanceof javax.swing.JMenu && hms.model.MethodCategory.EROSION.getDisplayName().equals(((javax.swing.JMenu) c).getText())) {
                    return (javax.swing.JMenu) c;
                }
            }
        }
        throw new AssertionError("no erosion menu");
    }

    /** A project with basin "Basin": Sub-1 (metric) draining to Reach-1, selected in the explorer. */
    private static Project makeProject(String name) throws Exception {
        // The project folder is named after the project under work, which is where the file checks
        // read.
        final Project project = Hms.hmsEngine().createProject(name, work.resolve(name).toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("10");
        // Sub-1's downstream is set to a newly created Reach-1.
        sub.setDownstream(basin.createElement("Reach-1", ElementType.REACH), false);
        // The hold from acquireModel is let go before saveAll.
        proxy.release();
        assertEquals(0, project.saveAll());
        // The basin is selected in the explorer, and the wait holds the test until the registry
        // has a basin record.
        select("Basin");
        waitUntil(() -> hms.model.data.ProjectDataRegistry.getBasinRecord() != null);
        return project;
    }

    /**
     * Finds the explorer node with the name breadth first, waiting while the tree builds it; the
     * first node with that name is selected on the event thread.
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
    }

    private static Window waitFor(Class<? extends Window> type) throws Exception {
        return waitFor(type, w -> true);
    }

    /**
     * Polls every window for a showing one of the class that also passes the filter; the first one
     * found is returned.
     */
    private static Window waitFor(Class<? extends Window> type, java.util.function.Predicate<Window> which) throws Exception {
        final Window[] found = new Window[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && type.isInstance(w) && which.test(w)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
