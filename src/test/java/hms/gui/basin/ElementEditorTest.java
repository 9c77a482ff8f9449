package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.gui.actions2.MainFrame;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ProjectListTreeNode;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The element editor tabs of the main window, opened as the explorer opens them when an element
 * is selected: a value typed into a field reaches the model and the .basin file on File > Save.
 */
class ElementEditorTest {

    private static MainFrame frame;
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        assertTrue(Hms.launchInterface(true));
        frame = Hms.hmsFrame();
        work = Files.createTempDirectory("hms-editors");
    }

    @AfterAll
    static void stop() {
        Hms.shutdownInterface();
        Hms.shutdownEngine();
    }

    /** A project with basin "Basin": Sub-1 (metric, 10 km2) draining to Reach-1, and one element of each other type given. */
    private static Project makeProject(String name, ElementType... others) {
        final Path dir = work.resolve(name);
        final Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel2 reachHolder = basin;
        sub.setArea("10");
        sub.setDownstream(reachHolder.createElement("Reach-1", ElementType.REACH), false);
        for (ElementType type : others) {
            basin.createElement(type.toString() + "-1", type);
        }
        proxy.release();
        assertEquals(0, project.saveAll());
        return project;
    }

    @Test
    void subbasinAreaReachesModelAndBasinFile() throws Exception {
        final Project project = makeProject("Area");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor editor = (BasinEditor) waitForPanel(BasinEditor.class);
        edt(() -> commit(editor.nameField, "12.5"));
        save();
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        assertEquals(12.5, basin.findElementByName("Sub-1").getArea().value(), 1e-9);
        project.getBasinProxy("Basin").release();
        assertTrue(Files.readString(work.resolve("Area/Basin.basin")).contains("Area: 12.5\n     Downstream: Reach-1\n"));

        edt(() -> commit(editor.nameField, "-3"));
        save();
        assertEquals(12.5, project.getBasinProxy("Basin").acquireModel().findElementByName("Sub-1").getArea().value(), 1e-9);
        project.getBasinProxy("Basin").release();
        assertTrue(Files.readString(work.resolve("Area/Basin.basin")).contains("Area: 12.5"));
    }

    @Test
    void otherElementTabsWriteTheirFieldsToBasinFile() throws Exception {
        makeProject("Elements", ElementType.JUNCTION, ElementType.SINK, ElementType.SOURCE,
                ElementType.DIVERSION, ElementType.RESERVOIR);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        for (String name : new String[] {"Junction-1", "Sink-1", "Source-1", "Diversion-1", "Reservoir-1", "Reach-1"}) {
            select(tree, name);
            final ElementEditorPanel panel = (ElementEditorPanel) waitForPanel(ElementEditorPanel.class);
            assertEquals(name, panel.getElement().getName());
            edt(() -> commit(panel.descriptionField, "about " + name));
        }
        save();
        final String file = Files.readString(work.resolve("Elements/Basin.basin"));
        for (String name : new String[] {"Junction-1", "Sink-1", "Source-1", "Diversion-1", "Reservoir-1", "Reach-1"}) {
            assertTrue(file.contains(name + "\n     Description: about " + name + "\n"), name);
        }
    }

    @Test
    void subbasinLossTransformAndBaseflowTabsWriteTheirParameters() throws Exception {
        final Project project = makeProject("Methods");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasePanel loss = waitForPanel(BasinElementPanel2.class);
        edt(() -> {
            commit(field(loss, "LIC_Init_L"), "12");
            commit(field(loss, "LIC_Const_L"), "2.5");
            commit(field(loss, "LAM_Imperv_L"), "150");
        });
        final BasePanel transform = waitForPanel(hms.gui.timeconcentration.TransformPanel.class);
        edt(() -> {
            commit(field(transform, "TCL_Time_L"), "3");
            commit(field(transform, "TCL_Store_L"), "4.5");
        });
        final BasePanel baseflow = waitForPanel(RecessionPanel.class);
        edt(() -> {
            commit(field(baseflow, "BRE_InitialFlow_L"), "1.2");
            commit(field(baseflow, "BRE_Recession_L"), "0.8");
        });
        save();
        final String file = Files.readString(work.resolve("Methods/Basin.basin"));
        assertTrue(file.contains("     Initial Loss: 12\n     Constant Loss Rate: 2.5\n"), file);
        assertFalse(file.contains("Percent Impervious Area: 150"), "150 % refused");
        assertTrue(file.contains("Time of Concentration: 3\n     Storage Coefficient: 4.5\n"), file);
        assertTrue(file.contains("Recession Factor: 0.8\n     Initial Baseflow: 1.2\n"), file);
    }

    @Test
    void reachRoutingMethodChosenThenItsTabWritesItsParameters() throws Exception {
        makeProject("Route");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reach-1");
        final ElementReachPanel reach = (ElementReachPanel) waitForPanel(ElementReachPanel.class);
        SwingUtilities.invokeLater(() -> reach.routeMethodBox.setSelectedItem(Messages.getText("HMU_Name")));
        answerConfirm("Yes");
        // the routing tab follows the new method once the reach is shown again
        select(tree, "Sub-1");
        select(tree, "Reach-1");
        final BasePanel route = waitForPanel(MuskingumPanel.class);
        edt(() -> {
            commit(field(route, "HMU_K_L"), "2");
            commit(field(route, "HMU_X_L"), "0.7");
            commit(field(route, "HMU_Steps_L"), "3");
        });
        save();
        final String file = Files.readString(work.resolve("Route/Basin.basin"));
        assertTrue(file.contains("Route: Muskingum\n     Initial Variable: Combined Inflow\n     Muskingum K: 2\n     Muskingum Steps: 3\n"), file);
        assertFalse(file.contains("Muskingum x"), "x = 0.7 refused (0 to 0.5)");
    }

    @Test
    void reservoirInitialConditionWrittenToBasinFile() throws Exception {
        makeProject("Reservoir", ElementType.RESERVOIR);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel shown = waitForPanel(hms.gui.g.element.BasinTable.class);
        edt(() -> comboAfter(shown, "ElementReservoir_Store_L").setSelectedItem(
                hms.model.basin.reservoir.TableType.ELEVATION_STORAGE_OUTFLOW.getDisplayName()));
        save(); // the initial conditions offered follow the stored routing curve
        edt(() -> comboAfter(shown, "ElementReservoir_Init_L").setSelectedItem(
                hms.model.basin.reservoir.ReservoirVariable.ELEVATION.getDisplayName()));
        waitUntil(() -> reservoirField(shown) != null);
        edt(() -> commit(reservoirField(shown), "212.5"));
        save();
        final String file = Files.readString(work.resolve("Reservoir/Basin.basin"));
        assertTrue(file.contains("Reservoir: Reservoir-1\n"), file);
        assertTrue(file.contains("     Routing Curve: Elevation-Storage-Outflow\n     Initial Elevation: 212.5\n"), file);
    }

    @Test
    void downstreamChoiceConnectsDisconnectsAndSinkHasNone() throws Exception {
        makeProject("Links", ElementType.JUNCTION, ElementType.SINK);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final ElementEditorPanel sub = (ElementEditorPanel) waitForPanel(BasinEditor.class);
        edt(() -> {
            assertEquals("Reach-1", sub.downstreamCombo.getSelectedItem());
            sub.downstreamCombo.setSelectedItem("Junction-1");
        });
        save();
        assertTrue(Files.readString(work.resolve("Links/Basin.basin")).contains("Area: 10\n     Downstream: Junction-1\n"));

        edt(() -> sub.downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name")));
        save();
        final String file = Files.readString(work.resolve("Links/Basin.basin"));
        final String block = file.substring(file.indexOf("Subbasin: Sub-1"), file.indexOf("End:", file.indexOf("Subbasin: Sub-1")));
        assertFalse(block.contains("Downstream:"), block);

        select(tree, "Sink-1");
        final ElementEditorPanel sink = (ElementEditorPanel) waitForPanel(SinkPanel.class);
        edt(() -> assertFalse(sink.downstreamCombo.isEnabled()));
    }

    private static javax.swing.JComboBox<?> comboAfter(Container panel, String labelKey) {
        final String label = Messages.getText(labelKey);
        boolean seen = false;
        for (Component c : find(panel, Component.class)) {
            if (c instanceof javax.swing.JLabel && label.equals(((javax.swing.JLabel) c).getText())) {
                seen = true;
            } else if (seen && c instanceof javax.swing.JComboBox) {
                return (javax.swing.JComboBox<?>) c;
            }
        }
        throw new AssertionError("no combo for " + labelKey);
    }

    /** The initial value field, shown once a variable with a value is chosen. */
    private static ValueField reservoirField(Container panel) {
        try {
            final ValueField f = field(panel, "ElementReservoir_InitE_Val_L");
            return f.isShowing() ? f : null;
        } catch (AssertionError e) {
            return null;
        }
    }

    /** Answers the confirmation the program asks, if it asks (the program setting may turn it off). */
    private static void answerConfirm(String answer) throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing()
                        && !find((Container) w, javax.swing.JOptionPane.class).isEmpty()) {
                    final javax.swing.AbstractButton button = find((Container) w, javax.swing.AbstractButton.class).stream()
                            .filter(b -> answer.equals(b.getText())).findFirst().orElseThrow();
                    SwingUtilities.invokeLater(button::doClick);
                    return;
                }
            }
        }
    }

    /** The value field on the row of the label named by the key. */
    private static ValueField field(Container panel, String labelKey) {
        final String label = Messages.getText(labelKey);
        boolean seen = false;
        for (Component c : find(panel, Component.class)) {
            if (c instanceof javax.swing.JLabel && ((javax.swing.JLabel) c).getText() != null
                    && ((javax.swing.JLabel) c).getText().startsWith(label)) {
                seen = true;
            } else if (seen && c instanceof ValueField) {
                return (ValueField) c;
            }
        }
        throw new AssertionError("no field for " + labelKey + " (" + label + ")");
    }

    /** Types the text and fires the focus loss a user's leaving the field gives. */
    private static void commit(ValueField field, String text) {
        assertTrue(field.isEnabled() && field.isShowing(), "field can be typed into");
        field.setText(text);
        field.postActionEvent();
        field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
    }

    private static void save() throws Exception {
        final String file = Messages.getText("MainFrame_Menu_File");
        final String save = Messages.getText("MainFrame_Menu_Save");
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            final JMenu menu = frame.getJMenuBar().getMenu(i);
            if (file.equals(menu.getText())) {
                for (Component c : menu.getMenuComponents()) {
                    if (c instanceof JMenuItem && save.equals(((JMenuItem) c).getText())) {
                        // the item's own action, as a click gives it (its enabled state is the menu enabler's)
                        edt(() -> ((JMenuItem) c).getActionListeners()[0].actionPerformed(
                                new ActionEvent(c, ActionEvent.ACTION_PERFORMED, save)));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no File > Save");
    }

    private static void select(JTree tree, String name) throws Exception {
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
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            edt(() -> { });
        }
    }

    private static BasePanel waitForPanel(Class<? extends BasePanel> type) throws Exception {
        final JTabbedPane tabs = frame.getExplorer().getTabs();
        final BasePanel[] found = new BasePanel[1];
        waitUntil(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                final Component c = tabs.getComponentAt(i);
                final Component view = c instanceof JScrollPane ? ((JScrollPane) c).getViewport().getView() : c;
                if (type.isInstance(view)) {
                    tabs.setSelectedIndex(i); // the user clicks the tab
                    found[0] = (BasePanel) view;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            final boolean[] ok = new boolean[1];
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static <T> List<T> find(Container root, Class<T> type) {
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
