/*
 * Runs the application in the test's own process: start gives Hms a temporary user.home, launches
 * the interface and keeps its MainFrame, and every test builds its project through makeProject,
 * reservoirRun or buildUpWashOff before working the explorer. A test selects nodes in the project
 * tree, waits for a panel's tab with waitForPanel, types with commit (text, action event, focus
 * loss) and applies with save, which runs File > Save's own action. It then reads the .basin file
 * or the model, or computes Run 1 with the toolbar button and reads the DSS records with stored.
 * The file's own edt, waitUntil and find keep Swing access on the event thread and poll for about
 * ten seconds. The frame, explorer and registry are shared by all tests, so those that change a
 * program setting or the default uncaught-exception handler put it back in a finally block.
 */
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
import hms.model.data.ProjectDataRegistry;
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

    /**
     * The application's main frame, kept by start; the helpers reach the explorer tree, its tabs,
     * the map and the menus through it.
     */
    private static MainFrame frame;
    /**
     * Temporary folder holding every project of the class, one subfolder each, where the file
     * checks read, e.g. Area/Basin.basin.
     */
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        // Skips the class where AWT has no display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // user.home is pointed at a new temporary folder before Hms is built, so whatever the
        // program keeps under the user's home does not touch the real one.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        // launchInterface must report true before the frame is taken.
        assertTrue(Hms.launchInterface(true));
        frame = Hms.hmsFrame();
        work = Files.createTempDirectory("hms-editors");
    }

    @AfterAll
    static void stop() {
        // The interface is shut down before the engine.
        Hms.shutdownInterface();
        Hms.shutdownEngine();
    }

    /** A project with basin "Basin": Sub-1 (metric, 10 km2) draining to Reach-1, and one element of each other type given. */
    private static Project makeProject(String name, ElementType... others) throws Exception {
        final Path dir = work.resolve(name);
        // the explorer loads a new project on the event thread: it is let run before the basin is changed
        edt(() -> { });
        final Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        edt(() -> { });
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel2 reachHolder = basin;
        sub.setArea("10");
        sub.setDownstream(reachHolder.createElement("Reach-1", ElementType.REACH), false);
        // Each extra type gets one element named after the type's text plus -1, e.g. JUNCTION
        // gives Junction-1, the name the tests select.
        for (ElementType type : others) {
            basin.createElement(type.toString() + "-1", type);
        }
        // The hold taken by acquireModel is let go before saveAll, which must return 0.
        proxy.release();
        assertEquals(0, project.saveAll());
        return project;
    }

    /**
     * An area committed on the Subbasin tab reaches the model and the file; a negative one is
     * refused.
     */
    @Test
    void subbasinAreaReachesModelAndBasinFile() throws Exception {
        final Project project = makeProject("Area");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        // Selecting Sub-1 opens its tabs; waitForPanel finds the Subbasin tab and brings it to the
        // front.
        final BasinEditor editor = (BasinEditor) waitForPanel(BasinEditor.class);
        edt(() -> commit(editor.areaField, "12.5"));
        save();
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        assertEquals(12.5, basin.findElementByName("Sub-1").getArea().value(), 1e-9);
        project.getBasinProxy("Basin").release();
        // Checking the line after Area too shows the area is written in place, followed by Sub-1's
        // Downstream line.
        assertTrue(Files.readString(work.resolve("Area/Basin.basin")).contains("Area: 12.5\n     Downstream: Reach-1\n"));

        // A negative area is expected to be refused: both the model and the file must still hold
        // 12.5.
        edt(() -> commit(editor.areaField, "-3"));
        save();
        assertEquals(12.5, project.getBasinProxy("Basin").acquireModel().findElementByName("Sub-1").getArea().value(), 1e-9);
        project.getBasinProxy("Basin").release();
        assertTrue(Files.readString(work.resolve("Area/Basin.basin")).contains("Area: 12.5"));
    }

    /** Text that is not a number typed as the latitude in decimal degrees is refused: the stored latitude stays. */
    @Test
    void latitudeInDecimalDegreesKeptWhenTheTextTypedIsNotANumber() throws Exception {
        // The display mode is kept and set to 1 for this test, then put back in finally, since the
        // program settings outlive the test.
        final int display = ProjectDataRegistry.getSettings().getLatitudeLongitudeDisplay();
        ProjectDataRegistry.getSettings().setLatitudeLongitudeDisplay(1);
        try {
            final Project project = makeProject("Latitude");
            // 40.5 degrees is set on the model first, so a refused text leaves a known value to
            // compare with.
            project.getBasinProxy("Basin").acquireModel().findElementByName("Sub-1").getLatitude().setDegrees(40.5);
            project.getBasinProxy("Basin").release();
            final JTree tree = frame.getExplorer().getProjectTree();
            select(tree, "Basin");
            select(tree, "Sub-1");
            final BasinEditor editor = (BasinEditor) waitForPanel(BasinEditor.class);
            // The text is committed and saved as a number would be, so only the field's own check
            // can keep it out.
            edt(() -> commit(editor.latDegField, "north"));
            save();
            assertEquals(40.5, project.getBasinProxy("Basin").acquireModel().findElementByName("Sub-1").getLatitude().getDegrees(), 1e-9);
            project.getBasinProxy("Basin").release();
        } finally {
            ProjectDataRegistry.getSettings().setLatitudeLongitudeDisplay(display);
        }
    }

    /** An area typed after the selection was emptied (a click on an empty spot of the map) is kept when another element is chosen. */
    @Test
    void areaTypedAfterTheSelectionWasEmptiedIsKept() throws Exception {
        makeProject("Emptied");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor editor = (BasinEditor) waitForPanel(BasinEditor.class);
        edt(() -> tree.clearSelection());
        // setText alone, with no action or focus event: the value is typed but not applied, and
        // selecting Reach-1 must take it up.
        edt(() -> editor.areaField.setText("12.5"));
        select(tree, "Reach-1");
        save();
        // The file must hold the typed area exactly, with the line ending after it.
        assertTrue(Files.readString(work.resolve("Emptied/Basin.basin")).contains("Area: 12.5\n"));
    }

    /**
     * An area typed in Sub-1's editor is kept when the basin's map window is closed by its close button: the
     * editor closes with the map, the run computes with the area and File > Save writes it.
     */
    @Test
    void areaTypedBeforeTheMapWindowIsClosedIsKept() throws Exception {
        final Project project = makeProject("MapClosed");
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        // With no loss, transform, baseflow or routing, Sub-1 passes on the rain over its area, so
        // the peak flow shows which area the run used.
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        ((hms.model.basin.BasinModel) basin.findElementByName("Reach-1")).setRouteMethod(hms.model.basin.RouteMethod.ROUTE_NONE);
        // this and makeProject's hold let go, as Components > Create Basin Model holds none
        project.getBasinProxy("Basin").release();
        project.getBasinProxy("Basin").release();
        // The 20 mm hour gives the peak.
        final String run = rainRun(project, new double[] {0, 20, 10, 0, 0, 0});
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor editor = (BasinEditor) waitForPanel(BasinEditor.class);
        // The map window must be showing, since closing it is what is tested.
        waitUntil(() -> frame.getMapPanel() != null && frame.getMapPanel().isShowing());
        // Typed only; closing the map must apply it.
        edt(() -> editor.areaField.setText("12.5"));
        // doDefaultCloseAction closes the internal frame holding the map panel as its close button
        // would.
        edt(() -> ((javax.swing.JInternalFrame) SwingUtilities.getAncestorOfClass(javax.swing.JInternalFrame.class,
                frame.getMapPanel())).doDefaultCloseAction());
        // Waits until the frame has no map panel before computing.
        waitUntil(() -> frame.getMapPanel() == null);
        compute(project);
        // 20 mm over 12.5 km2 in an hour
        assertEquals(69.444, java.util.Arrays.stream(stored(run, "//SUB-1/FLOW/01JAN2020/")).max().getAsDouble(), 0.01);
        save();
        assertTrue(Files.readString(work.resolve("MapClosed/Basin.basin")).contains("Area: 12.5\n"));
        // The editor must have closed with the map.
        edt(() -> assertFalse(editor.isShowing()));
    }

    /** An element placed or deleted while Sub-1's editor is open leaves Sub-1's downstream offered and chosen. */
    @Test
    void subbasinKeepsItsDownstreamWhenElementsArePlacedOrDeleted() throws Exception {
        final Project project = makeProject("Placed");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor editor = (BasinEditor) waitForPanel(BasinEditor.class);
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        // The junction is made on the event thread while the editor is open; the wait sees it
        // reach the Downstream combo's model.
        edt(() -> basin.createElement("Junction-1", ElementType.JUNCTION));
        waitUntil(() -> ((javax.swing.DefaultComboBoxModel<?>) editor.downstreamCombo.getModel()).getIndexOf("Junction-1") > 0);
        // Removing it must take it out of the combo's model again, leaving Reach-1 selected.
        edt(() -> basin.removeElement(basin.findElementByName("Junction-1")));
        waitUntil(() -> ((javax.swing.DefaultComboBoxModel<?>) editor.downstreamCombo.getModel()).getIndexOf("Junction-1") < 0);
        project.getBasinProxy("Basin").release();
        edt(() -> assertEquals("Reach-1", editor.downstreamCombo.getSelectedItem()));
        save();
        // The saved block must still name Reach-1 downstream.
        assertTrue(Files.readString(work.resolve("Placed/Basin.basin")).contains("     Downstream: Reach-1\n"));
    }

    /** The subbasin's discretization tab is the editor of its kind: grid settings, or a chosen file. */
    @Test
    void discretizationTabsWriteTheSubbasinsDiscretization() throws Exception {
        final BasinModel2 basin = makeProject("Grid").getBasinProxy("Basin").acquireModel();
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        // A structured discretization on the basin's file path is set first, so Sub-1 opens with
        // the grid settings tab.
        sub.setDiscretization(hms.model.basin.discretization.StructuredDiscretization.builder()
                .setFilePath(hms.geo.BasinFileLocator.getPath(basin).toString()).setProjection(5070).setCellSize(2000).build());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final GridSettingsPanel grid = (GridSettingsPanel) waitForPanel(GridSettingsPanel.class);
        edt(() -> {
            // Projection and cell size are chosen by display text; after the save the model must
            // hold 32615 and 500.
            grid.projectionCombo.setSelectedItem("UTM 15 N");
            grid.cellSizeCombo.setSelectedItem("500");
        });
        save();
        final hms.model.basin.discretization.StructuredDiscretization cells =
                (hms.model.basin.discretization.StructuredDiscretization) sub.getDiscretization();
        assertEquals(32615, cells.getProjection());
        assertEquals(500, cells.getCellSize(), 0);

        // Switching the model to a file discretization on the event thread must bring the file
        // tab, whose path field is typed and saved.
        edt(() -> sub.setDiscretization(hms.model.basin.discretization.FileDiscretization.builder().setPath("").build()));
        final DiscretizationPanel file = (DiscretizationPanel) waitForPanel(DiscretizationPanel.class);
        final String path = work.resolve("cells.sqlite").toString();
        edt(() -> file.fileField.setText(path));
        save();
        // The path read back must be the one typed.
        assertEquals(path, sub.getDiscretization().getPath());
    }

    /**
     * Description fields of the junction, sink, source, diversion, reservoir and reach tabs are
     * committed and all saved at once.
     */
    @Test
    void otherElementTabsWriteTheirFieldsToBasinFile() throws Exception {
        makeProject("Elements", ElementType.JUNCTION, ElementType.SINK, ElementType.SOURCE,
                ElementType.DIVERSION, ElementType.RESERVOIR);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        for (String name : new String[] {"Junction-1", "Sink-1", "Source-1", "Diversion-1", "Reservoir-1", "Reach-1"}) {
            // Each element's tab is found by the shared ElementEditorPanel type and checked to
            // edit the element selected.
            select(tree, name);
            final ElementEditorPanel panel = (ElementEditorPanel) waitForPanel(ElementEditorPanel.class);
            assertEquals(name, panel.getElement().getName());
            edt(() -> commit(panel.descriptionField, "about " + name));
        }
        save();
        final String file = Files.readString(work.resolve("Elements/Basin.basin"));
        for (String name : new String[] {"Junction-1", "Sink-1", "Source-1", "Diversion-1", "Reservoir-1", "Reach-1"}) {
            // Each description must follow its element's header line directly, e.g. the line after
            // Junction-1.
            assertTrue(file.contains(name + "\n     Description: about " + name + "\n"), name);
        }
    }

    /**
     * Loss, transform and baseflow tabs of Sub-1, filled in, write their values; an impervious
     * percent over 100 is refused.
     */
    @Test
    void subbasinLossTransformAndBaseflowTabsWriteTheirParameters() throws Exception {
        final Project project = makeProject("Methods");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        // BasinElementPanel2 is the loss tab here, its fields found by their labels.
        final BasePanel loss = waitForPanel(BasinElementPanel2.class);
        edt(() -> {
            commit(field(loss, "LIC_Init_L"), "12");
            commit(field(loss, "LIC_Const_L"), "2.5");
            // 150 % impervious is over 100 and must not reach the file.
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
        // Lines are checked with their neighbours, so their order within the block is checked too.
        assertTrue(file.contains("     Initial Loss: 12\n     Constant Loss Rate: 2.5\n"), file);
        assertFalse(file.contains("Percent Impervious Area: 150"), "150 % refused");
        assertTrue(file.contains("Time of Concentration: 3\n     Storage Coefficient: 4.5\n"), file);
        assertTrue(file.contains("Recession Factor: 0.8\n     Initial Baseflow: 1.2\n"), file);
    }

    /**
     * A routing method chosen on the reach tab brings its own tab and node at once, and the tab's
     * fields are saved.
     */
    @Test
    void reachRoutingMethodChosenThenItsTabWritesItsParameters() throws Exception {
        makeProject("Route");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reach-1");
        final ElementReachPanel reach = (ElementReachPanel) waitForPanel(ElementReachPanel.class);
        // Posted with invokeLater so the test thread stays free to answer the confirmation the
        // change may raise; an edt call would wait for the selection's handling, including any
        // modal dialog it shows.
        SwingUtilities.invokeLater(() -> reach.routeMethodBox.setSelectedItem(Messages.getText("HMU_Name")));
        answerConfirm("Yes");
        // the routing tab, one only, and the reach's node follow the new method at once
        final BasePanel route = waitForPanel(MuskingumPanel.class);
        edt(() -> {
            final JTabbedPane tabs = frame.getExplorer().getTabs();
            int routeTabs = 0;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // Tabs are counted by the route tab's title; exactly one must exist.
                routeTabs += Messages.getText("ElementReach_Route_Tab").equals(tabs.getTitleAt(i)) ? 1 : 0;
            }
            assertEquals(1, routeTabs);
            // The reach's first child node must already carry the Muskingum name.
            final javax.swing.tree.TreeNode reachNode = (javax.swing.tree.TreeNode) hms.gui.actions2.MainWindowDriver.path(tree, "Reach-1").getLastPathComponent();
            assertEquals(Messages.getText("HMU_Name"), reachNode.getChildAt(0).toString());
        });
        edt(() -> {
            commit(field(route, "HMU_K_L"), "2");
            commit(field(route, "HMU_X_L"), "0.7");
            commit(field(route, "HMU_Steps_L"), "3");
        });
        save();
        final String file = Files.readString(work.resolve("Route/Basin.basin"));
        // Initial Variable stays at Combined Inflow, and Steps follows K directly because the
        // refused x is left out.
        assertTrue(file.contains("Route: Muskingum\n     Initial Variable: Combined Inflow\n     Muskingum K: 2\n     Muskingum Steps: 3\n"), file);
        assertFalse(file.contains("Muskingum x"), "x = 0.7 refused (0 to 0.5)");
    }

    /**
     * Each routing method chosen on the reach in turn writes its tab's fields, and values out of
     * range are refused.
     */
    @Test
    void reachRoutingTabsOfEachMethodWriteTheirParameters() throws Exception {
        makeProject("Routes");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reach-1");
        // The reach opens on a Lag tab with no method chosen, as the file check below confirms.
        final BasePanel lag = waitForPanel(LagPanel.class);
        edt(() -> commit(field(lag, "HLG_Lag_L"), "30"));
        save();
        assertTrue(Files.readString(work.resolve("Routes/Basin.basin")).contains("Route: Lag\n     Initial Variable: Combined Inflow\n     Lag: 30\n"));
        // After the save the field shows 30 and is not marked modified: the tab has taken the
        // saved value as its baseline.
        waitUntil(() -> "30".equals(field(lag, "HLG_Lag_L").getText()) && !field(lag, "HLG_Lag_L").isModified());

        // route picks the method, reopens the reach and gives the method's tab.
        final BasePanel cunge = route(tree, "HMC_Name", ReachEditPanel.class);
        edt(() -> {
            commit(field(cunge, "HMC_Length_L"), "1200");
            commit(field(cunge, "HMC_Slope_L"), "0.002");
            commit(field(cunge, "HMC_Manning_L"), "0.04");
        });
        save();
        String file = Files.readString(work.resolve("Routes/Basin.basin"));
        // The channel written is a trapezoid, and Mannings n comes before Energy Slope whatever
        // the order they were typed in.
        assertTrue(file.contains("Route: Muskingum Cunge\n     Channel: Trapezoid\n     Length: 1200\n     Mannings n: 0.04\n"
                + "     Energy Slope: 0.002\n"), file);
        // another method chosen while the Muskingum-Cunge tab is still open
        final ElementReachPanel onReach = (ElementReachPanel) waitForPanel(ElementReachPanel.class);
        // Lag is picked while the Muskingum-Cunge tab is still showing, then Sub-1 is selected
        // before the save.
        SwingUtilities.invokeLater(() -> onReach.routeMethodBox.setSelectedItem(Messages.getText("HLG_Name")));
        answerConfirm("Yes");
        select(tree, "Sub-1");
        save();
        assertTrue(Files.readString(work.resolve("Routes/Basin.basin")).contains("Route: Lag\n"), "Lag kept");

        final BasePanel kinematic = route(tree, "HKW_Name", KinematicWavePanel.class);
        edt(() -> {
            commit(field(kinematic, "HKW_Length_L"), "900");
            commit(field(kinematic, "HKW_Slope_L"), "0.003");
            commit(field(kinematic, "HKW_Mannings_L"), "0.05");
            commit(field(kinematic, "HKW_Subreaches_L"), "4");
        });
        save();
        file = Files.readString(work.resolve("Routes/Basin.basin"));
        // Kinematic Wave writes its channel and shape separately, with the four subreaches last.
        assertTrue(file.contains("Route: Kinematic Wave\n     Channel: Kinematic Wave\n     Length: 900\n     Mannings n: 0.05\n"
                + "     Energy Slope: 0.003\n     Shape: Trapezoid\n     Number of Subreaches: 4\n"), file);

        final BasePanel lagK = route(tree, "HLK_Name", LagAndKPanel.class);
        edt(() -> {
            commit(field(lagK, "HLK_Lag_L"), "20");
            // A K of -2 is expected to be refused.
            commit(field(lagK, "HLK_K_L"), "-2");
        });
        save();
        file = Files.readString(work.resolve("Routes/Basin.basin"));
        // With K refused, Lag is followed straight by Channel Loss.
        assertTrue(file.contains("Route: Lag & K\n     Initial Variable: Combined Inflow\n     Lag: 20\n     Channel Loss: None\n"),
                "K -2 refused: " + file);

        final BasePanel straddle = route(tree, "HSS_Name", StraddleStaggerPanel.class);
        edt(() -> {
            commit(field(straddle, "HSS_Lag_L"), "15");
            // A span of -30 is expected to be refused, leaving Straddle Duration empty.
            commit(field(straddle, "HSS_Span_L"), "-30");
        });
        save();
        file = Files.readString(work.resolve("Routes/Basin.basin"));
        assertTrue(file.contains("Route: Straddle Stagger\n     Initial Variable: Combined Inflow\n     Lag: 15\n     Straddle Duration:\n"),
                "span -30 refused: " + file);
        // the tab shows the route again: its initial condition chosen, the lag kept, the refused span empty
        final StraddleStaggerPanel stagger = (StraddleStaggerPanel) straddle;
        // The initial condition combo is changed on the open tab and saved alone.
        edt(() -> stagger.initDischargeCombo.setSelectedItem(Messages.getText("HSS_Init_SpecifiedDischarge")));
        save();
        assertTrue(Files.readString(work.resolve("Routes/Basin.basin")).contains("Route: Straddle Stagger\n     Initial Variable: Specified Outflow\n"));
        // The tab must show its saved values as baseline: combo not modified, lag 15, span empty.
        waitUntil(() -> !stagger.initDischargeCombo.isModified() && "15".equals(field(stagger, "HSS_Lag_L").getText())
                && field(stagger, "HSS_Span_L").getText().isEmpty());

        final BasePanel normal = route(tree, "HND_Name", ChannelReachPanel.class);
        edt(() -> {
            commit(field(normal, "HND_Length_L"), "800");
            commit(field(normal, "HND_Slope_L"), "0.004");
            commit(field(normal, "HND_Manning_L"), "0.03");
        });
        save();
        file = Files.readString(work.resolve("Routes/Basin.basin"));
        // Normal Depth is written with the same trapezoid channel lines as Muskingum-Cunge.
        assertTrue(file.contains("Route: Normal Depth\n     Channel: Trapezoid\n     Length: 800\n     Mannings n: 0.03\n"
                + "     Energy Slope: 0.004\n"), file);

        // another method chosen while the normal depth tab is still open
        final ElementReachPanel reach = (ElementReachPanel) waitForPanel(ElementReachPanel.class);
        // Lag is picked while the normal depth tab is still open; the save must write it.
        SwingUtilities.invokeLater(() -> reach.routeMethodBox.setSelectedItem(Messages.getText("HLG_Name")));
        answerConfirm("Yes");
        save();
        assertTrue(Files.readString(work.resolve("Routes/Basin.basin")).contains("Route: Lag\n"));
    }

    /** Chooses the routing method on the reach tab, shows the reach again and returns its routing tab. */
    private static BasePanel route(JTree tree, String nameKey, Class<? extends BasePanel> type) throws Exception {
        // Selects the reach, picks the method on its tab and answers Yes, then selects Sub-1 and
        // the reach again so the tabs are built anew for the method, and waits for the one of the
        // given class.
        select(tree, "Reach-1");
        final ElementReachPanel reach = (ElementReachPanel) waitForPanel(ElementReachPanel.class);
        SwingUtilities.invokeLater(() -> reach.routeMethodBox.setSelectedItem(Messages.getText(nameKey)));
        answerConfirm("Yes");
        select(tree, "Sub-1");
        select(tree, "Reach-1");
        return waitForPanel(type);
    }

    @Test
    void reservoirInitialConditionWrittenToBasinFile() throws Exception {
        makeProject("Reservoir", ElementType.RESERVOIR);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        // The reservoir's main tab is of class BasinTable; its combos are found by the label
        // before each.
        final BasePanel shown = waitForPanel(hms.gui.g.element.BasinTable.class);
        // Choosing elevation-storage-outflow curves, and saving them, decides which initial
        // conditions the Init combo offers.
        edt(() -> comboAfter(shown, "ElementReservoir_Store_L").setSelectedItem(
                hms.model.basin.reservoir.TableType.ELEVATION_STORAGE_OUTFLOW.getDisplayName()));
        save(); // the initial conditions offered follow the stored routing curve
        edt(() -> comboAfter(shown, "ElementReservoir_Init_L").setSelectedItem(
                hms.model.basin.reservoir.ReservoirVariable.ELEVATION.getDisplayName()));
        // The initial value field shows only once a variable with a value is chosen, so the wait
        // comes before the commit.
        waitUntil(() -> reservoirField(shown) != null);
        edt(() -> commit(reservoirField(shown), "212.5"));
        save();
        final String file = Files.readString(work.resolve("Reservoir/Basin.basin"));
        assertTrue(file.contains("Reservoir: Reservoir-1\n"), file);
        // The file must name the routing curve and then the initial elevation typed.
        assertTrue(file.contains("     Routing Curve: Elevation-Storage-Outflow\n     Initial Elevation: 212.5\n"), file);
    }

    /** A storage method chosen in the reservoir's editor offers its own primary tables (elevation-discharge and elevation-area) before it is saved. */
    @Test
    void storageMethodChosenOffersItsPrimaryTablesBeforeSaving() throws Exception {
        makeProject("Primary", ElementType.RESERVOIR);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel shown = waitForPanel(hms.gui.g.element.BasinTable.class);
        edt(() -> comboAfter(shown, "ElementReservoir_Store_L").setSelectedItem(
                hms.model.basin.reservoir.TableType.ELEVATION_AREA_OUTFLOW.getDisplayName()));
        // The primary table combo appears once the method is chosen; the wait is for it to exist.
        waitUntil(() -> comboAfter(shown, "ElementReservoir_Primary_L") != null);
        edt(() -> {
            final javax.swing.JComboBox<?> primary = comboAfter(shown, "ElementReservoir_Primary_L");
            final List<Object> items = new ArrayList<>();
            for (int i = 0; i < primary.getItemCount(); i++) {
                items.add(primary.getItemAt(i));
            }
            // Compared as sets, so the order of the two items does not matter; they are display
            // keys, as the combo holds them.
            assertEquals(java.util.Set.of(hms.model.basin.reservoir.ReservoirTableType.ELEVATION_DISCHARGE.getDisplayKey(),
                    hms.model.basin.reservoir.ReservoirTableType.ELEVATION_AREA.getDisplayKey()), new java.util.HashSet<>(items));
        });
    }

    /** With outlet structures, an initial elevation saved in the editor is still chosen when the reservoir is selected again. */
    @Test
    void reservoirWithOutletStructuresKeepsItsInitialElevation() throws Exception {
        final Project project = makeProject("Outlets", ElementType.RESERVOIR);
        ((hms.model.basin.Reservoir) project.getBasinProxy("Basin").acquireModel().findElementByName("Reservoir-1"))
                .setRouteMethod(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW);
        // The route method is set on the model and released before the reservoir's tab is opened.
        project.getBasinProxy("Basin").release();
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel shown = waitForPanel(hms.gui.g.element.BasinTable.class);
        edt(() -> comboAfter(shown, "ElementReservoir_Init_L").setSelectedItem(
                hms.model.basin.reservoir.ReservoirVariable.ELEVATION.getDisplayName()));
        waitUntil(() -> reservoirField(shown) != null);
        // 101 m is committed and saved; Sub-1 and Reservoir-1 are then selected again so the tab
        // is rebuilt from the model.
        edt(() -> commit(reservoirField(shown), "101"));
        save();
        select(tree, "Sub-1");
        select(tree, "Reservoir-1");
        final BasePanel again = waitForPanel(hms.gui.g.element.BasinTable.class);
        edt(() -> assertEquals(hms.model.basin.reservoir.ReservoirVariable.ELEVATION.getDisplayName(),
                comboAfter(again, "ElementReservoir_Init_L").getSelectedItem()));
        save();
        // The second save must still write the elevation.
        assertTrue(Files.readString(work.resolve("Outlets/Basin.basin")).contains("     Initial Elevation: 101\n"));
    }

    /** Dam Break, Dam Seepage and Evaporation chosen in the reservoir's editor show their nodes under the reservoir at once. */
    @Test
    void reservoirStructuresChosenInItsEditorShowTheirNodesAtOnce() throws Exception {
        final Project project = makeProject("Seeping", ElementType.RESERVOIR);
        ((hms.model.basin.Reservoir) project.getBasinProxy("Basin").acquireModel().findElementByName("Reservoir-1"))
                .setRouteMethod(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW);
        project.getBasinProxy("Basin").release();
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel shown = waitForPanel(hms.gui.g.element.BasinTable.class);
        final List<String> nodes = List.of("ElementReservoir_DamBreak", "ElementReservoir_DamSeepage", "ElementReservoir_Evaporation");
        for (String key : nodes) {
            // Yes is chosen in each structure's Include combo, each in its own event-thread call.
            edt(() -> comboAfter(shown, key + "_Include_L").setSelectedItem(hms.gui.choice.YesNoBox.yesLabel));
        }
        // Collects the children of every node named Reservoir-1 and waits until they hold the
        // three structures' display names.
        waitUntil(() -> {
            final List<String> children = new ArrayList<>();
            final Enumeration<?> all = ((ProjectListTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
            while (all.hasMoreElements()) {
                final ProjectListTreeNode node = (ProjectListTreeNode) all.nextElement();
                if ("Reservoir-1".equals(node.getName())) {
                    for (int i = 0; i < node.getChildCount(); i++) {
                        children.add(((ProjectListTreeNode) node.getChildAt(i)).getName());
                    }
                }
            }
            return children.containsAll(nodes.stream().map(Messages::getText).toList());
        });
    }

    @Test
    void reservoirSpecifiedReleaseAndOutletTabsWriteTheirParameters() throws Exception {
        makeProject("Outflow", ElementType.RESERVOIR);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel shown = waitForPanel(hms.gui.g.element.BasinTable.class);
        edt(() -> comboAfter(shown, "ElementReservoir_RouteMethod_L").setSelectedItem(
                hms.model.basin.reservoir.RouteMethod.SPECIFIED_OUTFLOW.getDisplayName()));
        // The release rows appear only with specified outflow, so the wait is on shownField giving
        // a field.
        waitUntil(() -> shownField(shown, "ElementReservoir_MaxRelease_L") != null);
        edt(() -> {
            commit(shownField(shown, "ElementReservoir_MaxRelease_L"), "500");
            // A capacity of -1 is expected to be refused.
            commit(shownField(shown, "ElementReservoir_MaxCapacity_L"), "-1");
        });
        save();
        String file = Files.readString(work.resolve("Outflow/Basin.basin"));
        // With the capacity refused, Maximum Allowable Discharge is the block's last line before
        // End:.
        assertTrue(file.contains("Route: Specified Outflow\n     Routing Curve: Elevation-Storage\n"
                + "     Maximum Allowable Discharge: 500\nEnd:"), "capacity -1 refused: " + file);

        edt(() -> comboAfter(shown, "ElementReservoir_RouteMethod_L").setSelectedItem(
                hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW.getDisplayName()));
        // The outlet count spinner shows with controlled outflow; 1 makes one outlet.
        waitUntil(() -> find(shown, hms.gui.dsspath.SpinnerEditorWidget.class).stream().anyMatch(Component::isShowing));
        edt(() -> find(shown, hms.gui.dsspath.SpinnerEditorWidget.class).get(0).setValue(1));
        // the tree rebuilds the reservoir's nodes once the count is set: the outlet is selected when it stays selected
        final String outletName = Messages.getText("ElementReservoir_Outlet") + " 1";
        // Up to 20 selections, each with select's own wait and half-second settle, until the
        // outlet's node is still the selection.
        for (int i = 0; i < 20 && !selected(tree, outletName); i++) {
            select(tree, outletName);
        }
        final BasePanel outlet = waitForPanel(hms.gui.outflow.editors.ControlledOutflowRouteEditor.class);
        edt(() -> {
            commit(field(outlet, "ROR_Elev_L"), "100");
            commit(field(outlet, "ROR_Area_L"), "2");
            commit(field(outlet, "ROR_Coef_L"), "0.6");
        });
        save();
        file = Files.readString(work.resolve("Outflow/Basin.basin"));
        assertTrue(file.contains("Route: Controlled Outflow\n"), file);
        // The orifice lines come in the file's order, coefficient, area, then centerline
        // elevation, the reverse of how they were typed.
        assertTrue(file.contains("     Conduit: Orifice\n     Conduit Outlet: Main\n     Orifice Coefficient: 0.6\n     Orifice Area: 2\n"
                + "     Centerline Elevation: 100\n"), file);
    }

    @Test
    void reservoirPumpTabEditableAndWritesItsNumberOfUnits() throws Exception {
        final Project project = makeProject("Pump", ElementType.RESERVOIR);
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        final hms.model.basin.reservoir.ControlledOutflowRoute route = (hms.model.basin.reservoir.ControlledOutflowRoute)
                ((hms.model.basin.Reservoir) basin.findElementByName("Reservoir-1"))
                        .setRouteMethod(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW);
        // One head-discharge pump is set on the model and saved before the tab opens.
        route.setPump(hms.model.basin.hydraulics.StructureType.HEAD_DISCHARGE_PUMP, 1);
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        // as the outlet's, the pump's node is selected when it stays selected
        final String pumpName = Messages.getText("ElementReservoir_Pump") + " 1";
        for (int i = 0; i < 20 && !selected(tree, pumpName); i++) {
            select(tree, pumpName);
        }
        final ReleaseEditorPanel pump = (ReleaseEditorPanel) waitForPanel(ReleaseEditorPanel.class);
        // Waits until the tab has enabled its count spinner and intake field while its release
        // combo stays disabled.
        waitUntil(() -> pump.spinner.isEnabled() && pump.intakeElevationField.isEnabled() && !pump.releaseCombo.isEnabled());
        edt(() -> {
            // 3 pumps and a 95 intake elevation are given together, then saved.
            pump.spinner.setValue(3);
            commit(field(pump, "DHD_IntakeElev_L"), "95");
        });
        save();
        final String file = Files.readString(work.resolve("Pump/Basin.basin"));
        assertTrue(file.contains("     Number Of Pumps: 3\n     Intake Elevation: 95\n"), file);
        // no head curve chosen: the name stays empty, as the reader takes it
        assertTrue(file.contains("     Head-Discharge Table Name: \n"), file);
        // The spinner must then show 3 as its saved, unmodified value.
        waitUntil(() -> !pump.spinner.isModified() && pump.spinner.getIntValue() == 3);
    }

    /**
     * Reads the selection on the event thread; true only when a path is selected and its last node
     * has the name.
     */
    private static boolean selected(JTree tree, String name) throws Exception {
        final boolean[] is = new boolean[1];
        edt(() -> is[0] = tree.getSelectionPath() != null
                && name.equals(((ProjectListTreeNode) tree.getSelectionPath().getLastPathComponent()).getName()));
        return is[0];
    }

    /** The value field on the row of the label named by the key, once it shows. */
    private static ValueField shownField(Container panel, String labelKey) {
        try {
            // field throws AssertionError when no label matches; that and a hidden field both give
            // null, so the result can be polled with waitUntil.
            final ValueField f = field(panel, labelKey);
            return f.isShowing() ? f : null;
        } catch (AssertionError e) {
            return null;
        }
    }

    /**
     * The Downstream combo connects Sub-1 to a junction, disconnects it, and is disabled on a
     * sink.
     */
    @Test
    void downstreamChoiceConnectsDisconnectsAndSinkHasNone() throws Exception {
        makeProject("Links", ElementType.JUNCTION, ElementType.SINK);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final ElementEditorPanel sub = (ElementEditorPanel) waitForPanel(BasinEditor.class);
        edt(() -> {
            // Sub-1 starts connected to Reach-1 by makeProject.
            assertEquals("Reach-1", sub.downstreamCombo.getSelectedItem());
            sub.downstreamCombo.setSelectedItem("Junction-1");
        });
        save();
        assertTrue(Files.readString(work.resolve("Links/Basin.basin")).contains("Area: 10\n     Downstream: Junction-1\n"));

        // Choosing the no-downstream entry must drop the Downstream line from Sub-1's block, cut
        // out below from its header to the next End:.
        edt(() -> sub.downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name")));
        save();
        final String file = Files.readString(work.resolve("Links/Basin.basin"));
        final String block = file.substring(file.indexOf("Subbasin: Sub-1"), file.indexOf("End:", file.indexOf("Subbasin: Sub-1")));
        assertFalse(block.contains("Downstream:"), block);

        select(tree, "Sink-1");
        final ElementEditorPanel sink = (ElementEditorPanel) waitForPanel(SinkPanel.class);
        // A sink has no downstream to choose, so its combo must be disabled.
        edt(() -> assertFalse(sink.downstreamCombo.isEnabled()));
    }

    /** The reservoir's Downstream box makes its downstream link and the auxiliary box, its diverted-flow one. */
    @Test
    void reservoirDownstreamAndAuxiliaryChoicesConnect() throws Exception {
        makeProject("ResLinks", ElementType.RESERVOIR, ElementType.JUNCTION, ElementType.SINK);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final ElementEditorPanel res = (ElementEditorPanel) waitForPanel(hms.gui.g.element.BasinTable.class);
        edt(() -> res.downstreamCombo.setSelectedItem("Junction-1"));
        save();
        assertTrue(Files.readString(work.resolve("ResLinks/Basin.basin")).contains("     Downstream: Junction-1\n"));
        edt(() -> comboAfter(res, "ElementReservoir_RouteMethod_L").setSelectedItem(
                hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW.getDisplayName()));
        // The auxiliary box shows with controlled outflow; it is the tab's first SubbasinComboBox.
        waitUntil(() -> find(res, hms.gui.choice.SubbasinComboBox.class).stream().anyMatch(Component::isShowing));
        edt(() -> find(res, hms.gui.choice.SubbasinComboBox.class).get(0).setSelectedItem("Sink-1"));
        save();
        final String file = Files.readString(work.resolve("ResLinks/Basin.basin"));
        assertTrue(file.contains("     Downstream: Junction-1\n"), file);
        assertTrue(file.contains("     Auxiliary Flow To: Sink-1\n"), file);
        select(tree, "Junction-1");
        final ElementEditorPanel junction = (ElementEditorPanel) waitForPanel(JunctionPanel.class);
        // Junction-1's Downstream list must not offer Reservoir-1 (index -1), as Reservoir-1 now
        // drains to Junction-1.
        edt(() -> assertEquals(-1, ((javax.swing.DefaultComboBoxModel<?>) junction.downstreamCombo.getModel()).getIndexOf("Reservoir-1")));
    }

    /** A Downstream choice made just before the route method is changed stays, is saved and takes the run's outflow. */
    @Test
    void downstreamChoiceKeptWhenTheRouteMethodIsChangedRightAfter() throws Exception {
        // An empty structures consumer leaves the controlled-outflow reservoir with no structures
        // of its own.
        final Project project = reservoirRun("DownRoute", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, route -> { });
        // Storage-outflow table Out: 0 to 2000 (1000 m3) gives 0 to 200 m3/s, so outflow is a
        // tenth of storage.
        final hms.model.data.DataObserver so = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Out", "", hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
        assertEquals(0, so.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {0, 2000}),
                new hec.heclib.util.HecDoubleArray(new double[] {0, 200})));
        project.getBasinProxy("Basin").acquireModel().createElement("Junction-1", ElementType.JUNCTION);
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final ElementEditorPanel res = (ElementEditorPanel) waitForPanel(hms.gui.g.element.BasinTable.class);
        // The downstream is chosen first, then the route method and the storage curves right
        // after, each in its own event-thread call.
        edt(() -> res.downstreamCombo.setSelectedItem("Junction-1"));
        edt(() -> comboAfter(res, "ElementReservoir_RouteMethod_L").setSelectedItem(
                hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS.getDisplayName()));
        edt(() -> comboAfter(res, "ElementReservoir_Store_L").setSelectedItem(
                hms.model.basin.reservoir.TableType.ELEVATION_STORAGE_OUTFLOW.getDisplayName()));
        // The Downstream choice must survive the method change.
        edt(() -> assertEquals("Junction-1", res.downstreamCombo.getSelectedItem()));
        save();
        assertTrue(Files.readString(work.resolve("DownRoute/Basin.basin")).contains("     Downstream: Junction-1\n"));
        edt(() -> {
            // Every PercentTableEditor gets the table of its owner type: Out for the
            // storage-outflow one, Pool for any other.
            find(res, hms.gui.choice.PercentTableEditor.class).forEach(t -> t.setSelectedItem(
                    t.getOwner() == hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE ? "Out" : "Pool"));
            comboAfter(res, "ElementReservoir_Init_L").setSelectedItem(hms.model.basin.reservoir.ReservoirVariable.ELEVATION.getDisplayName());
        });
        waitUntil(() -> reservoirField(res) != null);
        edt(() -> commit(reservoirField(res), "105"));
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        // out[12], the last hour, must exceed the 10 m3/s inflow of those hours, so the reservoir
        // is still releasing what it stored.
        assertTrue(out[12] > 10, java.util.Arrays.toString(out));
        // Junction-1's only inflow is the reservoir, so its record must equal the reservoir's
        // value for value.
        assertEquals(java.util.Arrays.toString(out), java.util.Arrays.toString(stored(dss, "//JUNCTION-1/FLOW/")));
    }

    /** A reservoir whose route method is None in the editor is saved as such and passes its inflow through in the run. */
    @Test
    void routeMethodNoneSavedAndTheRunPassesTheInflowThrough() throws Exception {
        final double[] cms = {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};
        final Project project = reservoirRun("RouteNone", cms, route -> { });
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel res = waitForPanel(hms.gui.g.element.BasinTable.class);
        edt(() -> comboAfter(res, "ElementReservoir_RouteMethod_L").setSelectedItem(
                hms.model.basin.reservoir.RouteMethod.NONE.getDisplayName()));
        save();
        assertTrue(Files.readString(work.resolve("RouteNone/Basin.basin")).contains("     Route: None\n"));
        compute(project);
        // With no routing the reservoir's outflow equals the gage's inflow at every step.
        assertEquals(java.util.Arrays.toString(cms),
                java.util.Arrays.toString(stored(project.getRunManager().getRun("Run 1").getDssFileName(), "//RESERVOIR-1/FLOW/")));
    }

    /**
     * None in the reservoir's auxiliary box drops its diverted-flow link, and a Dam Break No chosen with it leaves
     * the run's pool to its outlet alone.
     */
    @Test
    void auxiliaryNoneAndDamBreakNoChosenTogetherBothApply() throws Exception {
        final Project project = reservoirRun("AuxNone", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, route -> {
            // An overtop breach and a one-barrel orifice at 101 m, both set on the model before
            // the tab opens.
            final hms.model.basin.hydraulics.BreachBase breach = route.setBreach(hms.model.basin.hydraulics.StructureType.OVERTOP_BREACH);
            breach.setTopElevationFromString("107");
            breach.setBottomElevationFromString("101");
            breach.setBottomWidthFromString("10");
            breach.setLeftSideSlopeFromString("1");
            breach.setRightSideSlopeFromString("1");
            breach.setDevelopmentTimeFromString("1");
            breach.setProgressionMethodFromString("Linear");
            breach.setTriggerMethodFromString("Elevation");
            breach.setTriggerElevationFromString("106");
            final hms.model.basin.hydraulics.Orifice outlet =
                    (hms.model.basin.hydraulics.Orifice) route.setConduit(hms.model.basin.hydraulics.StructureType.ORIFICE, 0);
            outlet.setCenterElevation("101");
            outlet.setCrossSectionArea("1");
            outlet.setDischargeCoefficient("0.6");
            outlet.setNumberBarrels("1");
        });
        project.getBasinProxy("Basin").acquireModel().createElement("Sink-2", ElementType.SINK);
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel res = waitForPanel(hms.gui.g.element.BasinTable.class);
        // Sink-2 is chosen first as the auxiliary target and saved, so there is a link to drop.
        edt(() -> find(res, hms.gui.choice.SubbasinComboBox.class).get(0).setSelectedItem("Sink-2"));
        save();
        assertTrue(Files.readString(work.resolve("AuxNone/Basin.basin")).contains("     Auxiliary Flow To: Sink-2\n"));
        // None and the dam break's No are set in one event-thread call, before a single save.
        edt(() -> {
            find(res, hms.gui.choice.SubbasinComboBox.class).get(0).setSelectedItem(hms.gui.dsspath.ComboBox.NONE_LABEL);
            comboAfter(res, "ElementReservoir_DamBreak_Include_L").setSelectedItem(hms.gui.choice.YesNoBox.noLabel);
        });
        save();
        final String file = Files.readString(work.resolve("AuxNone/Basin.basin"));
        // Neither the auxiliary link nor the breach may remain in the file.
        assertFalse(file.contains("Auxiliary Flow To:") || file.contains("Dam Breach:"), file);
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] pool = stored(dss, "//RESERVOIR-1/ELEVATION/");
        for (int i = 0; i < 13; i++) {
            // Each step must then match the orifice alone within 1 %, e.g. at the 105 m start 0.6
            // x 1 m2 x sqrt(2 x 9.80665 x 4) = 5.314 m3/s.
            assertEquals(0.6 * Math.sqrt(2 * 9.80665 * (pool[i] - 101)), out[i], 0.01 * out[i], "outflow step " + i);
        }
    }

    /** A structure node clicked once right after another structure's edit opens its tab, with no exception. */
    @Test
    void structureNodeClickedRightAfterAnEditOpensItsTab() throws Exception {
        // Two broad-crested spillways give two spillway nodes.
        reservoirRun("Structures", new double[] {10, 10},
                route -> route.resizeSpillways(hms.model.basin.hydraulics.StructureType.BROAD_CRESTED_SPILLWAY, 2));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.getText("ElementReservoir_Spillway") + " 1");
        final BasePanel first = waitForPanel(hms.gui.editor.SpillwayStructureEditor.class);
        final List<Throwable> thrown = new ArrayList<>();
        // The default handler is swapped to collect every uncaught exception, the event thread's
        // included; the old one is put back in finally.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            final String second = Messages.getText("ElementReservoir_Spillway") + " 2";
            final TreePath path = hms.gui.actions2.MainWindowDriver.path(tree, second);
            // the crest typed, then the other spillway's node clicked: the tab's edit is taken as the selection moves
            edt(() -> {
                field(first, "RXS_CrestElevation_L").setText("105");
                tree.setSelectionPath(path);
            });
            // Waits until Spillway 2 is the selection and a spillway tab other than the first one
            // is among the tabs.
            waitUntil(() -> tree.getSelectionPath() != null
                    && second.equals(((ProjectListTreeNode) tree.getSelectionPath().getLastPathComponent()).getName())
                    && find(frame.getExplorer().getTabs(), hms.gui.editor.SpillwayStructureEditor.class).stream().anyMatch(p -> p != first));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No exception may have been collected meanwhile.
        assertTrue(thrown.isEmpty(), thrown::toString);
    }

    /** The spillway tab takes the spillway's type and coefficient, and the run releases by the weir equation. */
    @Test
    void spillwayTabTakesTypeAndCoefficientAndTheRunReleasesOverIt() throws Exception {
        // The spillway starts as ogee, and the tab changes its type to broad-crested.
        final Project project = reservoirRun("Spillway", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10},
                route -> route.resizeSpillways(hms.model.basin.hydraulics.StructureType.OGEE_SPILLWAY, 1));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.getText("ElementReservoir_Spillway") + " 1");
        final BasePanel tab = waitForPanel(hms.gui.editor.SpillwayStructureEditor.class);
        edt(() -> {
            comboAfter(tab, "RXS_Type_L").setSelectedItem(hms.model.basin.hydraulics.StructureType.BROAD_CRESTED_SPILLWAY.getDisplayName());
            commit(field(tab, "RXS_CrestElevation_L"), "105");
            commit(field(tab, "RXS_CrestLength_L"), "10");
            commit(field(tab, "RBS_Coef_L"), "1.7");
        });
        save();
        assertTrue(Files.readString(work.resolve("Spillway/Basin.basin")).contains("Spillway Coefficient: 1.7"));
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] pool = stored(dss, "//RESERVOIR-1/ELEVATION/");
        for (int i = 0; i < 13; i++) {
            // Broad-crested weir: 1.7 x 10 m x head^1.5 over the 105 m crest, nothing below it;
            // e.g. a 106 m pool gives 17 m3/s. The added 1e-3 covers steps with no flow, where 1 %
            // of zero is zero.
            assertEquals(1.7 * 10 * Math.pow(Math.max(0, pool[i] - 105), 1.5), out[i], 0.01 * out[i] + 1e-3, "outflow step " + i);
        }
        assertTrue(out[12] > 10, java.util.Arrays.toString(out));
    }

    /** In a U.S.-customary reservoir the spillway tab takes its crest in feet: 344.49 FT and 32.81 FT are 105 m and 10 m. */
    @Test
    void spillwayTabOfAUsCustomaryReservoirTakesFeet() throws Exception {
        // The 1 after the flows is the U.S. customary unit system; the consumer gives one
        // broad-crested spillway.
        final Project project = reservoirRun("SpillwayUS", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, 1,
                route -> route.resizeSpillways(hms.model.basin.hydraulics.StructureType.BROAD_CRESTED_SPILLWAY, 1));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.getText("ElementReservoir_Spillway") + " 1");
        final BasePanel tab = waitForPanel(hms.gui.editor.SpillwayStructureEditor.class);
        edt(() -> {
            commit(field(tab, "RXS_CrestElevation_L"), "344.49");
            commit(field(tab, "RXS_CrestLength_L"), "32.81");
            commit(field(tab, "RBS_Coef_L"), "1.7");
        });
        save();
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] cfs = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] feet = stored(dss, "//RESERVOIR-1/ELEVATION/");
        for (int i = 0; i < 13; i++) {
            // Feet over the crest are turned to metres, the weir flow found in m3/s, then turned
            // to CFS; e.g. 347.77 FT is 1 m over the crest, 17 m3/s, about 600 CFS.
            final double q = 35.3147 * 1.7 * 10 * Math.pow(Math.max(0, (feet[i] - 344.49) * 0.3048), 1.5);
            assertEquals(q, cfs[i], 0.01 * q + 1e-3, "outflow step " + i);
        }
        assertTrue(cfs[12] > 100, java.util.Arrays.toString(cfs));
    }

    /**
     * The spillway tab's ogee type takes its design head, apron, approach and abutments, and the run releases by
     * the ogee's weir equation: past 1.3 design heads C = 4.09 (feet), the crest shortened by 0.1 He per concrete abutment.
     */
    @Test
    void spillwayTabTakesTheOgeesParametersAndTheRunReleasesOverIt() throws Exception {
        final Project project = reservoirRun("Ogee", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10},
                route -> route.resizeSpillways(hms.model.basin.hydraulics.StructureType.BROAD_CRESTED_SPILLWAY, 1));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.getText("ElementReservoir_Spillway") + " 1");
        final BasePanel tab = waitForPanel(hms.gui.editor.SpillwayStructureEditor.class);
        // Ogee is chosen alone first, so the tab shows the ogee rows before they are filled.
        edt(() -> comboAfter(tab, "RXS_Type_L").setSelectedItem(hms.model.basin.hydraulics.StructureType.OGEE_SPILLWAY.getDisplayName()));
        edt(() -> {
            final String[][] typed = {{"RXS_CrestElevation_L", "105"}, {"RXS_CrestLength_L", "10"}, {"RXS_DesignHead_L", "0.1"},
                {"RXS_ApronElevation_L", "100"}, {"RXS_ApronWidth_L", "10"}, {"RXS_ApproachDepth_L", "0.1"},
                {"RXS_ApproachLoss_L", "0"}, {"RXS_AbutmentCount_L", "2"}};
            for (String[] t : typed) {
                commit(field(tab, t[0]), t[1]);
            }
            comboAfter(tab, "RXS_AbutmentType_L").setSelectedItem(hms.model.basin.hydraulics.AbutmentType.CONCRETE.toString());
        });
        save();
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] pool = stored(dss, "//RESERVOIR-1/ELEVATION/");
        int checked = 0;
        // Only steps with the pool at least 0.13 m over the crest are checked, 1.3 times the 0.1 m
        // design head, where C is 4.09.
        for (int i = 0; i < 13; i++) {
            final double he = pool[i] - 105;
            if (he >= 0.13) {
                // 4.09 x sqrt(0.3048) makes the feet coefficient metric, as Q = C L H^1.5 scales
                // by the square root of the foot; the two concrete abutments take 0.2 he off the
                // crest. E.g. he = 1 m gives 2.2581 x 9.8 = 22.13 m3/s.
                assertEquals(4.09 * Math.sqrt(0.3048) * (10 - 2 * 0.1 * he) * Math.pow(he, 1.5), out[i], 0.01 * out[i], "outflow step " + i);
                checked++;
            }
        }
        // At least 9 of the 13 steps must have passed 1.3 heads, and the last hour must still
        // release more than 10 m3/s.
        assertTrue(checked > 8 && out[12] > 10, java.util.Arrays.toString(out));
    }

    /**
     * The gate tab's width is taken in the reservoir's metres: an ogee spillway with two 5 m sluice gates (open above
     * the pool) releases as the ogee over its 10 m crest, shortened per head by 0.1 at each concrete abutment and
     * -0.013 on each side of its pier.
     */
    @Test
    void gateTabOfAnOgeeSpillwayTakesItsWidthInMetresAndTheRunReleasesOverIt() throws Exception {
        final Project project = reservoirRun("OgeeGates", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, route -> {
            final hms.model.basin.hydraulics.OgeeSpillway ogee = (hms.model.basin.hydraulics.OgeeSpillway)
                    route.setSpillway(hms.model.basin.hydraulics.StructureType.OGEE_SPILLWAY, 0);
            // The ogee and one sluice gate at a fixed 10 m opening are made on the model; the gate
            // tab then sets the gate count and sizes.
            ogee.setCrestElevation("105");
            ogee.setCrestLength("10");
            ogee.setDesignHead("0.1");
            ogee.setApronElevation("100");
            ogee.setApronWidth("10");
            ogee.setApproachDepth("0.1");
            ogee.setApproachLoss("0");
            ogee.setAbutmentType(hms.model.basin.hydraulics.AbutmentType.CONCRETE);
            ((hms.model.basin.hydraulics.FixedOpeningGateControl) ogee.insertGate(hms.model.basin.hydraulics.GateType.SLUICE, 1)
                    .changeControlType(hms.model.basin.hydraulics.GateControlMethod.FIXED_OPENING)).setOpeningFromText("10");
        });
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.get("ElementReservoir_Gate_Tree") + " 1");
        final BasePanel tab = waitForPanel(hms.gui.editor.element.spillway.SpillwayEditor.class);
        edt(() -> {
            // The spinner sets 2 gates, each 5 m wide, together the 10 m of the crest.
            find(tab, hms.gui.dsspath.SpinnerEditorWidget.class).get(0).setValue(2);
            commit(field(tab, "RXS_SLC_Width_L"), "5");
            commit(field(tab, "RXS_SLC_GateCoef_L"), "0.6");
            commit(field(tab, "RXS_SLC_OrificeCoef_L"), "0.7");
        });
        save();
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] pool = stored(dss, "//RESERVOIR-1/ELEVATION/");
        // Step 0 is left out; every later step is checked against the ogee.
        for (int i = 1; i < 13; i++) {
            final double he = pool[i] - 105;
            // The pier's -0.013 on two sides takes back part of the abutments' 2 x 0.1, so the
            // crest is 10 - 0.174 he; e.g. he = 1 m gives 2.2581 x 9.826 = 22.19 m3/s.
            assertEquals(4.09 * Math.sqrt(0.3048) * (10 - he * (2 * 0.1 - 2 * 0.013)) * Math.pow(he, 1.5), out[i], 0.01 * out[i], "outflow step " + i);
        }
    }

    /**
     * A radial gate on a broad-crested spillway, its trunnion height typed in the gate tab (2 m): the run reports no
     * error of the gate and releases by the radial gate's equation, 4.42869 C W T^0.16 B^0.72 H^0.62 (in steps 2 .. 9
     * the head is above 1.25 times the 0.5 m opening).
     */
    @Test
    void gateTabOfARadialGateTakesItsTrunnionHeightAndTheRunReleasesThroughIt() throws Exception {
        final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Collects the messages this observer is sent; releaseReferences is called in finally
        // whatever the outcome.
        final hms.ErrorObserver messages = new hms.ErrorObserver(hms.ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        try {
            final Project project = reservoirRun("Radial", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, route -> {
                final hms.model.basin.hydraulics.BroadCrestedSpillway spillway = (hms.model.basin.hydraulics.BroadCrestedSpillway)
                        route.setSpillway(hms.model.basin.hydraulics.StructureType.BROAD_CRESTED_SPILLWAY, 0);
                // A broad-crested spillway at 105 m with one radial gate held at a fixed 0.5 m
                // opening, set on the model.
                spillway.setCrestElevation("105");
                spillway.setCrestLength("10");
                spillway.setCoefficient("1.7");
                ((hms.model.basin.hydraulics.FixedOpeningGateControl) spillway.insertGate(hms.model.basin.hydraulics.GateType.RADIAL, 1)
                        .changeControlType(hms.model.basin.hydraulics.GateControlMethod.FIXED_OPENING)).setOpeningFromText("0.5");
            });
            final JTree tree = frame.getExplorer().getProjectTree();
            select(tree, "Basin");
            select(tree, "Reservoir-1");
            selectStructure(tree, Messages.get("ElementReservoir_Gate_Tree") + " 1");
            final BasePanel tab = waitForPanel(hms.gui.editor.element.spillway.SpillwayEditor.class);
            edt(() -> {
                // Width, coefficients, trunnion height and the three exponents are typed on the
                // gate tab.
                final String[][] typed = {{"RXS_RAD_Width_L", "10"}, {"RXS_RAD_GateCoef_L", "0.6"}, {"RXS_RAD_OrificeCoef_L", "0.7"},
                    {"RXS_RAD_TrunnHeight_L", "2"}, {"RXS_RAD_TrunnExp_L", "0.16"}, {"RXS_RAD_OpenExp_L", "0.72"}, {"RXS_RAD_HeadExp_L", "0.62"}};
                for (String[] t : typed) {
                    commit(field(tab, t[0]), t[1]);
                }
            });
            save();
            compute(project);
            final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
            final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
            final double[] pool = stored(dss, "//RESERVOIR-1/ELEVATION/");
            for (int i = 2; i < 10; i++) {
                // E.g. a head of 1 m: 4.42869 x 0.6 x 10 x 1.1173 x 0.6071 = 18.02 m3/s, where
                // 1.1173 is 2^0.16 and 0.6071 is 0.5^0.72.
                final double q = 4.42869 * 0.6 * 10 * Math.pow(2, 0.16) * Math.pow(0.5, 0.72) * Math.pow(pool[i] - 105, 0.62);
                assertEquals(q, out[i], 1e-3 * q, "outflow step " + i);
            }
            // No message at all may have reached the observer.
            assertTrue(log.isEmpty(), log::toString);
        } finally {
            messages.releaseReferences();
        }
    }

    /** The radial gate above in a U.S.-customary reservoir, typed in feet (its opening 1.6404 FT), releases as in metres. */
    @Test
    void gateTabOfAUsCustomaryReservoirTakesTheOpeningInFeet() throws Exception {
        final Project project = reservoirRun("RadialUS", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, 1, route -> {
            final hms.model.basin.hydraulics.BroadCrestedSpillway spillway = (hms.model.basin.hydraulics.BroadCrestedSpillway)
                    route.setSpillway(hms.model.basin.hydraulics.StructureType.BROAD_CRESTED_SPILLWAY, 0);
            spillway.setCrestElevation("344.4882");
            spillway.setCrestLength("32.8084");
            spillway.setCoefficient("1.7");
            // The gate is inserted with no opening set; the tab types it in feet.
            spillway.insertGate(hms.model.basin.hydraulics.GateType.RADIAL, 1);
        });
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.get("ElementReservoir_Gate_Tree") + " 1");
        final BasePanel tab = waitForPanel(hms.gui.editor.element.spillway.SpillwayEditor.class);
        edt(() -> {
            // In feet: 32.8084 FT is 10 m and 6.5617 FT the 2 m trunnion height, each times
            // 0.3048.
            final String[][] typed = {{"RXS_RAD_Width_L", "32.8084"}, {"RXS_RAD_GateCoef_L", "0.6"}, {"RXS_RAD_OrificeCoef_L", "0.7"},
                {"RXS_RAD_TrunnHeight_L", "6.5617"}, {"RXS_RAD_TrunnExp_L", "0.16"}, {"RXS_RAD_OpenExp_L", "0.72"},
                {"RXS_RAD_HeadExp_L", "0.62"}, {"GateControl_Opening_L", "1.6404"}};
            for (String[] t : typed) {
                commit(field(tab, t[0]), t[1]);
            }
        });
        save();
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] cfs = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] feet = stored(dss, "//RESERVOIR-1/ELEVATION/");
        for (int i = 2; i < 10; i++) {
            // The metric equation on the head in metres, times 35.3147 for CFS.
            final double q = 35.3147 * 4.42869 * 0.6 * 10 * Math.pow(2, 0.16) * Math.pow(0.5, 0.72) * Math.pow((feet[i] - 344.4882) * 0.3048, 0.62);
            assertEquals(q, cfs[i], 1e-3 * q, "outflow step " + i + " " + java.util.Arrays.toString(feet));
        }
    }

    /**
     * A U.S.-customary reservoir takes its initial elevation, orifice and dam top in feet: it releases what the metric
     * reservoir typed in metres does.
     */
    @Test
    void outletsAndDamTopOfAUsCustomaryReservoirTakeFeet() throws Exception {
        // Indexed by unit system: out[1] holds the U.S. customary run, out[2] the metric one;
        // out[0] is unused.
        final double[][] out = new double[3][];
        for (int units = 1; units <= 2; units++) {
            // m is the basin's length unit in metres; dividing by it gives the metric values in
            // feet, e.g. 101 m as 331.36 FT, and the area is divided twice.
            final double m = units == 1 ? 0.3048 : 1;
            final Project project = reservoirRun("OutletsUS" + units, new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, units, route -> {
                final hms.model.basin.hydraulics.Orifice orifice =
                        (hms.model.basin.hydraulics.Orifice) route.setConduit(hms.model.basin.hydraulics.StructureType.ORIFICE, 0);
                // The setters' results are summed, so each must return 0.
                assertEquals(0, orifice.setCenterElevation(String.valueOf(101 / m)) + orifice.setCrossSectionArea(String.valueOf(1 / m / m))
                        + orifice.setDischargeCoefficient("0.6"));
                final hms.model.basin.hydraulics.DamTopElement top = (hms.model.basin.hydraulics.DamTopElement)
                        route.setDamTop(hms.model.basin.hydraulics.StructureType.LEVEL_DAM_TOP, 0);
                assertEquals(0, top.setTopElevation(new hec.heclib.util.HecDouble(105.5 / m)) + top.setTopLength(new hec.heclib.util.HecDouble(10 / m))
                        + top.setCoefficient("1.7"));
            });
            final JTree tree = frame.getExplorer().getProjectTree();
            select(tree, "Basin");
            select(tree, "Reservoir-1");
            final BasePanel res = waitForPanel(hms.gui.g.element.BasinTable.class);
            waitUntil(() -> reservoirField(res) != null);
            // 105 m, typed as 344.49 FT in the first pass.
            edt(() -> commit(reservoirField(res), String.valueOf(105 / m)));
            save();
            compute(project);
            out[units] = stored(project.getRunManager().getRun("Run 1").getDssFileName(), "//RESERVOIR-1/FLOW/");
        }
        for (int i = 0; i < 13; i++) {
            // The CFS run must be 35.3147 times the CMS run at each step, within 0.1 %.
            assertEquals(35.3147 * out[2][i], out[1][i], 1e-3 * out[1][i], java.util.Arrays.toString(out[1]) + java.util.Arrays.toString(out[2]));
        }
        assertTrue(out[2][12] > 10, java.util.Arrays.toString(out[2]));
    }

    /**
     * A U.S.-customary reservoir of specified outflow takes its initial elevation in feet and its allowable discharge and
     * storage capacity in CFS and acre-feet: releasing its inflow, the pool stays at the 344.4882 FT (105 m) typed, the
     * gage's 30, 60 and 40 m3/s pass 706.29 CFS (20 m3/s) and the 405 AC-FT held stay below 486.4 AC-FT (600,000 m3).
     */
    @Test
    void specifiedOutflowOfAUsCustomaryReservoirTakesFeetAndCfs() throws Exception {
        final Project project = reservoirRun("ReleaseUS", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, 1, route -> { });
        // The reservoir is changed to specified outflow on the model, with the Pool table, the Q1
        // gage and a 344.4882 FT start.
        final hms.model.basin.reservoir.SpecifiedOutflowRoute route = (hms.model.basin.reservoir.SpecifiedOutflowRoute)
                ((hms.model.basin.Reservoir) project.getBasinProxy("Basin").acquireModel().findElementByName("Reservoir-1"))
                        .setRouteMethod(hms.model.basin.reservoir.RouteMethod.SPECIFIED_OUTFLOW);
        route.setTableType(hms.model.basin.reservoir.TableType.ELEVATION_STORAGE);
        route.setElevationStorageTable("Pool");
        route.setOutflowGageName("Q1");
        assertEquals(0, route.setInitialValueFromString(hms.model.basin.reservoir.ReservoirVariable.ELEVATION, "344.4882"));
        project.getBasinProxy("Basin").release();
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel res = waitForPanel(hms.gui.g.element.BasinTable.class);
        waitUntil(() -> shownField(res, "ElementReservoir_MaxRelease_L") != null);
        edt(() -> {
            commit(shownField(res, "ElementReservoir_MaxRelease_L"), "706.29");
            commit(shownField(res, "ElementReservoir_MaxCapacity_L"), "486.4");
        });
        save();
        final List<String> log = new ArrayList<>();
        // A second observer collects warnings during the compute only; releaseReferences follows
        // at once in finally.
        final hms.ErrorObserver observer = new hms.ErrorObserver() {
            @Override
            public void observeWarning(String message) {
                log.add(message);
            }
        };
        try {
            compute(project);
        } finally {
            observer.releaseReferences();
        }
        // Every stored elevation must stay at the 344.4882 FT start within 0.001.
        for (double feet : stored(project.getRunManager().getRun("Run 1").getDssFileName(), "//RESERVOIR-1/ELEVATION/")) {
            assertEquals(344.4882, feet, 1e-3);
        }
        // One warning code must be among the warnings and the other must be absent; they are
        // matched by the start of the message.
        assertTrue(log.stream().anyMatch(m -> m.startsWith("WARNING 42773")) && log.stream().noneMatch(m -> m.startsWith("WARNING 42771")),
                log::toString);
    }

    /** The dam top tab's Main direction sends the overflow to the reservoir's outflow, by the weir equation. */
    @Test
    void damTopTabSendsItsOverflowAsChosenAndTheRunComputesIt() throws Exception {
        // One level dam top is set on the model; the tab fills in its direction, crest, length and
        // coefficient.
        final Project project = reservoirRun("DamTop", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10},
                route -> route.resizeDamTops(hms.model.basin.hydraulics.StructureType.LEVEL_DAM_TOP, 1));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.getText("ElementReservoir_DamTop") + " 1");
        final DamTopEditor tab = (DamTopEditor) waitForPanel(DamTopEditor.class);
        edt(() -> {
            tab.levelDirectionCombo.setSelectedItem(Messages.getText("RLO_DirectionMain"));
            commit(tab.crestField, "105");
            commit(tab.lengthField, "10");
            commit(tab.coefField, "1.7");
        });
        save();
        assertTrue(Files.readString(work.resolve("DamTop/Basin.basin")).contains("     Dam Top Outlet: Main\n"));
        // as the file is read back, the coefficient too
        final BasinModel2 read = BasinModel2.open(work.resolve("DamTop/Basin.basin").toString(), work.resolve("DamTop").toString(), 2, false, true);
        // Dam top 1 of the route read from the file must hold the 1.7 typed.
        assertEquals(1.7, ((hms.model.basin.reservoir.ControlledOutflowRoute) ((hms.model.basin.Reservoir) read.getElement("Reservoir-1"))
                .getRouteElement()).getDamTop(1).getOverflowCoefficient().getHecDouble().value(), 1e-9);
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] pool = stored(dss, "//RESERVOIR-1/ELEVATION/");
        for (int i = 0; i < 13; i++) {
            // The same weir as the broad-crested spillway: 1.7 x 10 x head^1.5 over 105 m, nothing
            // below it.
            assertEquals(1.7 * 10 * Math.pow(Math.max(0, pool[i] - 105), 1.5), out[i], 0.01 * out[i] + 1e-3, "outflow step " + i);
        }
        assertTrue(out[12] > 10, java.util.Arrays.toString(out));
    }

    /**
     * The reservoir's Dam Seepage node opens the seepage tab, whose table the run's reservoir then seeps by
     * (2 m3/s over the whole pool).
     */
    @Test
    void seepageNodeOpensItsTabAndTheRunSeepsByItsTable() throws Exception {
        final Project project = reservoirRun("Seepage", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, route -> { });
        final hms.model.data.DataObserver seep = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Seep", "", hms.model.data.PairedDataType.STAGE_FLOW_TABLE);
        // A flat table: 2 m3/s of seepage at any stage from 0 to 200.
        assertEquals(0, seep.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {0, 200}),
                new hec.heclib.util.HecDoubleArray(new double[] {2, 2})));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel res = waitForPanel(hms.gui.g.element.BasinTable.class);
        // Include is set to Yes and saved, so the seepage node exists before it is selected.
        edt(() -> comboAfter(res, "ElementReservoir_DamSeepage_Include_L").setSelectedItem(hms.gui.choice.YesNoBox.yesLabel));
        save();
        selectStructure(tree, Messages.getText("ElementReservoir_DamSeepage"));
        final BasinElementEditor tab = (BasinElementEditor) waitForPanel(BasinElementEditor.class);
        edt(() -> tab.outflowBox.setSelectedItem("Seep"));
        save();
        compute(project);
        final double[] out = stored(project.getRunManager().getRun("Run 1").getDssFileName(), "//RESERVOIR-1/FLOW/");
        // From step 1 the outflow must be exactly the 2 m3/s seepage, as the route was given no
        // structure.
        for (int i = 1; i < 13; i++) {
            assertEquals(2, out[i], 1e-6, java.util.Arrays.toString(out));
        }
    }

    /** The dam break tab's overtop and piping breaches, filled in, open at their trigger and drain the pool in the run. */
    @Test
    void damBreakTabsBreachesOpenAtTheirTriggerInTheRun() throws Exception {
        final Project project = reservoirRun("Breach", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10},
                route -> route.setBreach(hms.model.basin.hydraulics.StructureType.OVERTOP_BREACH));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        // Overtop first, then piping: the second pass switches the same tab's method, waits for
        // the pipe coefficient field and fills the tab again.
        for (String method : new String[] {"ROB_Name", "RPI_Name"}) {
            selectStructure(tree, Messages.getText("ElementReservoir_DamBreak"));
            BreachEditPanel tab = (BreachEditPanel) waitForPanel(BreachEditPanel.class);
            if (method.equals("RPI_Name")) {
                final BreachEditPanel overtop = tab;
                edt(() -> overtop.dambreakMethodBox.setSelectedItem(Messages.get(method)));
                waitUntil(() -> overtop.pipeCoefField != null && overtop.pipeCoefField.isShowing());
            }
            fillBreach(tab, method.equals("RPI_Name"));
            save();
            // Each pass saves and computes the run afresh.
            compute(project);
            final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
            final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
            final double[] pool = stored(dss, "//RESERVOIR-1/ELEVATION/");
            // closed until the pool passes 106 m in step 2, open from the next; drained towards 101 m at the end
            assertEquals(0, out[1], 1e-9, method + java.util.Arrays.toString(out));
            assertTrue(pool[2] > 106 && out[3] > 40, method + java.util.Arrays.toString(out));
            assertTrue(pool[12] > 101 && pool[12] < 102, method + java.util.Arrays.toString(pool));
        }
    }

    /** The dam break tab's Specific Time trigger, chosen on a new breach, shows its date and time rows; the breach opens then. */
    @Test
    void damBreakTabTriggeredAtASpecificTimeOpensThen() throws Exception {
        final Project project = reservoirRun("BreachTime", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10},
                route -> route.setBreach(hms.model.basin.hydraulics.StructureType.OVERTOP_BREACH));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.getText("ElementReservoir_DamBreak"));
        final BreachEditPanel tab = (BreachEditPanel) waitForPanel(BreachEditPanel.class);
        fillBreach(tab, false);
        // The trigger is switched to time after the breach is filled, and its date and time rows
        // must then show.
        edt(() -> tab.triggerMethodBox.setSelectedItem(Messages.get("ROB_TriggerMethod_Time")));
        waitUntil(() -> tab.triggerTimeField.isShowing());
        edt(() -> {
            commit(tab.triggerDateField, "01Jan2020");
            commit(tab.triggerTimeField, "05:00");
        });
        save();
        compute(project);
        final double[] out = stored(project.getRunManager().getRun("Run 1").getDssFileName(), "//RESERVOIR-1/FLOW/");
        // Steps are hourly from 00:00, so out[5] is 05:00, still closed, and out[6] the first open
        // hour.
        assertEquals(0, out[5], 1e-9, java.util.Arrays.toString(out));
        assertTrue(out[6] > 40, java.util.Arrays.toString(out));
    }

    /**
     * A piping breach beside an orifice outlet drains the pool past its trigger step: once full (10 m wide at 101 m,
     * 1:1 sides up to 107 m, 16 m mean width) it passes 1.7 x 16 x h^1.5 and the outlet 0.6 x 1 m2 x (2 g h)^0.5.
     */
    @Test
    void pipingBreachBesideAnOutletDrainsByTheWeirAndOrificeEquations() throws Exception {
        final Project project = reservoirRun("PipingOutlet", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, route -> {
            // A piping breach with an orifice beside it, so the tab opens on the piping rows.
            route.setBreach(hms.model.basin.hydraulics.StructureType.PIPING_BREACH);
            final hms.model.basin.hydraulics.Orifice outlet =
                    (hms.model.basin.hydraulics.Orifice) route.setConduit(hms.model.basin.hydraulics.StructureType.ORIFICE, 0);
            outlet.setCenterElevation("101");
            outlet.setCrossSectionArea("1");
            outlet.setDischargeCoefficient("0.6");
            outlet.setNumberBarrels("1");
        });
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.getText("ElementReservoir_DamBreak"));
        final BreachEditPanel breach = (BreachEditPanel) waitForPanel(BreachEditPanel.class);
        // The pipe coefficient field exists only for piping; the wait is for it to show.
        waitUntil(() -> breach.pipeCoefField != null && breach.pipeCoefField.isShowing());
        fillBreach(breach, true);
        save();
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] pool = stored(dss, "//RESERVOIR-1/ELEVATION/");
        // From step 4 the breach is full; 16 m is the mean of the 10 m bottom and the 22 m top
        // that 6 m of 1:1 sides make. E.g. h = 2 m gives 1.7 x 16 x 2.83 = 76.93 plus 0.6 x
        // sqrt(39.23) = 3.76, together 80.69 m3/s.
        for (int i = 4; i < 13; i++) {
            final double h = pool[i] - 101;
            assertEquals(1.7 * 16 * Math.pow(h, 1.5) + 0.6 * Math.sqrt(2 * 9.80665 * h), out[i], 0.01 * out[i], "outflow step " + i);
        }
        // By the end the pool must be below 102 m, within 1 m of the breach bottom.
        assertTrue(pool[12] < 102, java.util.Arrays.toString(pool));
    }

    /**
     * The pump and evaporation tabs, filled in, run: the pump takes 5 m3/s off its head curve once the pool
     * passes its switch-on elevation, and 24 mm in January evaporates 24 / 1000 / 31 / 24 x 100,000 m2 an hour
     * from the pool's area (the elevation-area table's, 100,000 m2 at every elevation).
     */
    @Test
    void pumpAndEvaporationTabsFilledInAndTheRunComputesThem() throws Exception {
        final double[] cms = {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};
        final Project project = reservoirRun("PumpEvap", cms, route -> {
            // One head-discharge pump, monthly evaporation and a flat elevation-area table Area of
            // 100 between 100 and 120 m.
            route.resizePumps(hms.model.basin.hydraulics.StructureType.HEAD_DISCHARGE_PUMP, 1);
            route.setEvaporation(hms.model.basin.reservoir.LossType.MONTHLY_EVAPORATION);
            final hms.model.data.DataObserver area = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                    .createPairedData("Area", "", hms.model.data.PairedDataType.ELEVATION_AREA_TABLE);
            assertEquals(0, area.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {100, 120}),
                    new hec.heclib.util.HecDoubleArray(new double[] {100, 100})));
            route.setTableType(hms.model.basin.reservoir.TableType.ELEVATION_AREA);
            route.setElevationAreaTable("Area");
        });
        final hms.model.data.DataObserver head = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Head", "", hms.model.data.PairedDataType.STAGE_FLOW_TABLE);
        // The head curve gives 5 m3/s at any head from 0 to 100.
        assertEquals(0, head.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {0, 100}),
                new hec.heclib.util.HecDoubleArray(new double[] {5, 5})));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.getText("ElementReservoir_Pump") + " 1");
        final ReleaseEditorPanel pump = (ReleaseEditorPanel) waitForPanel(ReleaseEditorPanel.class);
        waitUntil(() -> pump.intakeElevationField.isEnabled());
        edt(() -> {
            // Switch-on at 105.2 m and switch-off at 105.1 m against the 105 m start; zero run and
            // rest times put no minimum on either state.
            commit(pump.intakeElevationField, "100");
            commit(pump.dischargeElevationField, "110");
            commit(pump.switchOnElevationField, "105.2");
            commit(pump.switchOffElevationField, "105.1");
            commit(pump.minimumRunTimeField, "0");
            commit(pump.minimumRestTimeField, "0");
            commit(pump.headLossField, "0");
            pump.headCurveCombo.setSelectedItem("Head");
        });
        save();
        selectStructure(tree, Messages.getText("ElementReservoir_Evaporation"));
        final EvaporationPanel evaporation = (EvaporationPanel) waitForPanel(EvaporationPanel.class);
        // Every value field of the evaporation tab gets 24, so each month evaporates 24 mm.
        edt(() -> find(evaporation, ValueField.class).forEach(f -> commit(f, "24")));
        save();
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] storage = stored(dss, "//RESERVOIR-1/STORAGE/");
        // No pumping at the start, the pool being at 105 m, below the switch-on.
        assertEquals(0, out[0], 1e-9);
        for (int i = 2; i < cms.length; i++) {
            assertEquals(5, out[i], 1e-9, java.util.Arrays.toString(out));
            // Storage balance in 1000 m3: the hour's mean inflow less the 5 pumped, x 3.6 (3600 s
            // / 1000), less January's 24 mm over 31 x 24 hours on 100 (1000 m2). E.g. step 2:
            // storage[1] + (20 - 5) x 3.6 - 0.0032.
            final double balance = storage[i - 1] + ((cms[i - 1] + cms[i]) / 2 - 5) * 3.6 - 0.024 / 31 / 24 * 100;
            // Scaled by 1000, the storages are compared in m3 to within 0.001.
            assertEquals(balance * 1000, storage[i] * 1000, 1e-3, "storage step " + i);
        }
    }

    /**
     * In a U.S.-customary reservoir the pump tab takes its elevations in feet: the intake at 328.1 FT above the pool
     * table's 100 m, switched on at 345.14 FT (105.2 m), the pump takes the head curve's 5 m3/s off the pool.
     */
    @Test
    void pumpTabOfAUsCustomaryReservoirTakesFeet() throws Exception {
        final Project project = reservoirRun("PumpUS", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, 1,
                route -> route.resizePumps(hms.model.basin.hydraulics.StructureType.HEAD_DISCHARGE_PUMP, 1));
        final hms.model.data.DataObserver head = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Head", "", hms.model.data.PairedDataType.STAGE_FLOW_TABLE);
        assertEquals(0, head.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {0, 100}),
                new hec.heclib.util.HecDoubleArray(new double[] {5, 5})));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        selectStructure(tree, Messages.getText("ElementReservoir_Pump") + " 1");
        final ReleaseEditorPanel pump = (ReleaseEditorPanel) waitForPanel(ReleaseEditorPanel.class);
        waitUntil(() -> pump.intakeElevationField.isEnabled());
        // The intake row's label must show FT before anything is typed.
        assertUnits(pump, "DHD_IntakeElev", "FT");
        edt(() -> {
            // 328.1 FT is the table's 100 m and 345.14 FT the 105.2 m switch-on, each times
            // 0.3048; 360.89 and 344.82 FT are 110 and 105.1 m in the same way.
            commit(pump.intakeElevationField, "328.1");
            commit(pump.dischargeElevationField, "360.89");
            commit(pump.switchOnElevationField, "345.14");
            commit(pump.switchOffElevationField, "344.82");
            commit(pump.minimumRunTimeField, "0");
            commit(pump.minimumRestTimeField, "0");
            commit(pump.headLossField, "0");
            pump.headCurveCombo.setSelectedItem("Head");
        });
        save();
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        for (int i = 2; i < out.length; i++) {
            // 5 m3/s is 176.57 CFS, checked to 0.01 from step 2 on.
            assertEquals(5 * 35.3147, out[i], 0.01, java.util.Arrays.toString(out));
        }
    }

    /**
     * Outflow curves chosen and computed right away from the toolbar: the elevation-storage and storage-outflow
     * curves (100,000 m2 of pool, 0.1 m3/s of outflow per 1000 m3 stored) route the inflow by the storage balance.
     */
    @Test
    void outflowCurvesChosenThenComputedRouteByTheStorageBalance() throws Exception {
        final double[] cms = {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};
        final Project project = reservoirRun("Curves", cms, route -> { });
        final hms.model.data.DataObserver so = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Out", "", hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
        // Out maps 0 to 2000 (1000 m3) to 0 to 200 m3/s, so outflow is storage / 10.
        assertEquals(0, so.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {0, 2000}),
                new hec.heclib.util.HecDoubleArray(new double[] {0, 200})));
        ((hms.model.basin.Reservoir) project.getBasinProxy("Basin").acquireModel().findElementByName("Reservoir-1"))
                .setRouteMethod(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS).setOutflowEqualsInflow(true);
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel res = waitForPanel(hms.gui.g.element.BasinTable.class);
        // Only the curve type is chosen and saved; the two tables are then picked but not saved,
        // so compute must take them up itself.
        edt(() -> comboAfter(res, "ElementReservoir_Store_L").setSelectedItem(
                hms.model.basin.reservoir.TableType.ELEVATION_STORAGE_OUTFLOW.getDisplayName()));
        save();
        edt(() -> find(res, hms.gui.choice.PercentTableEditor.class).forEach(t -> t.setSelectedItem(
                t.getOwner() == hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE ? "Out" : "Pool")));
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] storage = stored(dss, "//RESERVOIR-1/STORAGE/");
        for (int i = 1; i < cms.length; i++) {
            // E.g. storage 500 (1000 m3) gives 50 m3/s.
            assertEquals(storage[i] / 10, out[i], 1e-6, "outflow step " + i);
            // The hour's storage change is the mean inflow less the mean outflow, x 3.6 to turn
            // m3/s over an hour into 1000 m3.
            assertEquals(storage[i - 1] + ((cms[i - 1] + cms[i]) - (out[i - 1] + out[i])) / 2 * 3.6, storage[i], 1e-6, "storage step " + i);
        }
    }

    /**
     * Elevation-area-outflow curves chosen in the editor (100,000 m2 of pool from 100 m, 10 m3/s per metre of pool)
     * keep their elevation-outflow table shown once saved, and the run computed from the toolbar starts at the
     * initial outflow typed (50 m3/s, 500,000 m3) and routes by the storage balance.
     */
    @Test
    void elevationAreaOutflowCurvesKeepTheirTablesAndStartAtTheOutflowTyped() throws Exception {
        final double[] cms = {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10};
        final Project project = reservoirRun("AreaCurves", cms, route -> { });
        // Both tables are written over the same 100 to 120 m elevations; only their values differ.
        for (Object[] t : new Object[][] {{"Area", hms.model.data.PairedDataType.ELEVATION_AREA_TABLE, new double[] {100, 100}},
                {"Rating", hms.model.data.PairedDataType.STAGE_FLOW_TABLE, new double[] {0, 200}}}) {
            assertEquals(0, ((hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer().createPairedData((String) t[0], "",
                    (hms.model.data.PairedDataType) t[1])).writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {100, 120}),
                    new hec.heclib.util.HecDoubleArray((double[]) t[2])));
        }
        ((hms.model.basin.Reservoir) project.getBasinProxy("Basin").acquireModel().findElementByName("Reservoir-1"))
                .setRouteMethod(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS).setOutflowEqualsInflow(true);
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel res = waitForPanel(hms.gui.g.element.BasinTable.class);
        edt(() -> comboAfter(res, "ElementReservoir_Store_L").setSelectedItem(
                hms.model.basin.reservoir.TableType.ELEVATION_AREA_OUTFLOW.getDisplayName()));
        save();
        edt(() -> {
            find(res, hms.gui.choice.PercentTableEditor.class).forEach(t -> t.setSelectedItem(
                    t.getOwner() == hms.model.data.PairedDataType.STAGE_FLOW_TABLE ? "Rating" : "Area"));
            // Outflow becomes the initial variable, so the value row turns into the outflow one
            // waited for below.
            comboAfter(res, "ElementReservoir_Init_L").setSelectedItem(hms.model.basin.reservoir.ReservoirVariable.OUTFLOW.getDisplayName());
        });
        waitUntil(() -> shownField(res, "ElementReservoir_InitQ_Val_L") != null);
        edt(() -> commit(shownField(res, "ElementReservoir_InitQ_Val_L"), "50"));
        save();
        // After the save the two table combos must still show Rating and Area.
        edt(() -> find(res, hms.gui.choice.PercentTableEditor.class).forEach(t -> assertEquals(
                t.getOwner() == hms.model.data.PairedDataType.STAGE_FLOW_TABLE ? "Rating" : "Area", t.getSelectedItem())));
        compute(project);
        final String dss = project.getRunManager().getRun("Run 1").getDssFileName();
        final double[] out = stored(dss, "//RESERVOIR-1/FLOW/");
        final double[] storage = stored(dss, "//RESERVOIR-1/STORAGE/");
        // 50 m3/s at the start, as typed.
        assertEquals(50, out[0], 1e-6);
        for (int i = 1; i < cms.length; i++) {
            // 100 (1000 m2) of area makes 1 m of pool hold 100 and release 10, so outflow is
            // storage / 10 here as well; e.g. 500 gives 50.
            assertEquals(storage[i] / 10, out[i], 1e-6, "outflow step " + i);
            assertEquals(storage[i - 1] + ((cms[i - 1] + cms[i]) - (out[i - 1] + out[i])) / 2 * 3.6, storage[i], 1e-6, "storage step " + i);
        }
    }

    /**
     * A reservoir on outflow curves keeps its initial elevation in its unit system: 105 m given, the basin switched to
     * U.S. customary, it starts at 344.4882 FT holding 500,000 m3 of the pool, which release 50 m3/s (1765.735 CFS).
     */
    @Test
    void outflowCurvesKeepTheInitialElevationTypedWhenTheBasinTurnsUsCustomary() throws Exception {
        final Project project = reservoirRun("CurvesUS", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, route -> { });
        final hms.model.data.DataObserver so = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Out", "", hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
        assertEquals(0, so.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {0, 2000}),
                new hec.heclib.util.HecDoubleArray(new double[] {0, 200})));
        // The route is put on outflow curves with a 105 m initial elevation while the basin is
        // still metric.
        final hms.model.basin.reservoir.ReservoirEvent route = ((hms.model.basin.Reservoir) project.getBasinProxy("Basin")
                .acquireModel().findElementByName("Reservoir-1")).setRouteMethod(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS);
        route.setTableType(hms.model.basin.reservoir.TableType.ELEVATION_STORAGE_OUTFLOW);
        route.setElevationStorageTable("Pool");
        route.setStorageOutflowTable("Out");
        assertEquals(0, route.setInitialValueFromString(hms.model.basin.reservoir.ReservoirVariable.ELEVATION, "105"));
        // The unit system switches to U.S. customary only after the initial elevation is set.
        project.getBasinProxy("Basin").acquireModel().setUnitSystem(1);
        project.getBasinProxy("Basin").release();
        // Two releases, for the two acquireModel calls above.
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        compute(project);
        // 105 m holds (105 - 100) / 20 x 2000 = 500 in Pool, releasing 500 / 10 = 50 m3/s, which
        // is 50 x 35.3147 = 1765.735 CFS.
        assertEquals(1765.735, stored(project.getRunManager().getRun("Run 1").getDssFileName(), "//RESERVOIR-1/FLOW/")[0], 0.01);
    }

    /**
     * A gated orifice of a fixed opening releases by the orifice equation for the gate's opening area: 0.6 x (2 m x
     * 0.5 m) x sqrt(2g x (105 - 101 m)) = 5.3144 m3/s from the initial pool.
     */
    @Test
    void gatedOrificeOfAFixedOpeningReleasesThroughTheOpeningArea() throws Exception {
        final Project project = reservoirRun("GatedOrifice", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, route -> {
            final hms.model.basin.hydraulics.ChannelElement gated =
                    (hms.model.basin.hydraulics.ChannelElement) route.setConduit(hms.model.basin.hydraulics.StructureType.GATED_ORIFICE, 0);
            // Invert 101 m, width 2 m, three coefficients and a 0.5 m fixed opening; each setter
            // must return 0.
            assertEquals(0, gated.setInvertElev("101") + gated.setWidth("2") + gated.setGateCoefficient("0.6")
                    + gated.setOrificeCoefficient("0.8") + gated.setWeirCoefficient("1.7")
                    + ((hms.model.basin.hydraulics.FixedOpeningGateControl) gated.getGateModel().getElement()).setOpeningFromText("0.5"));
        });
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel res = waitForPanel(hms.gui.g.element.BasinTable.class);
        waitUntil(() -> reservoirField(res) != null);
        // The 105 m initial elevation is typed on the reservoir tab.
        edt(() -> commit(reservoirField(res), "105"));
        save();
        compute(project);
        // 0.6 x (2 x 0.5) x sqrt(2 x 9.80665 x 4) = 0.6 x 8.857 = 5.3144 m3/s at step 0.
        assertEquals(5.3144, stored(project.getRunManager().getRun("Run 1").getDssFileName(), "//RESERVOIR-1/FLOW/")[0], 1e-3);
    }

    /**
     * Under release rules an outlet's node opens its Conduit tab, which offers the gated orifice: chosen there with a
     * 0.5 m fixed opening of a 2 m wide gate at 101 m, the run releases 0.6 x 1 m2 x sqrt(2g x 4 m) = 5.3144 m3/s
     * from the initial pool (one zone: top 120 m, guide 500,000 m3).
     */
    @Test
    void gatedOrificeChosenInTheConduitTabOfReleaseRulesReleasesThroughTheOpening() throws Exception {
        final Project project = reservoirRun("RuleGated", new double[] {10, 10, 30, 60, 40, 20, 10, 10, 10, 10, 10, 10, 10}, route -> { });
        // Rule-based release on the Pool table from 105 m with a plain orifice first; the Conduit
        // tab turns it into a gated orifice.
        final hms.model.basin.reservoir.RuleBasedRelease rules = (hms.model.basin.reservoir.RuleBasedRelease)
                ((hms.model.basin.Reservoir) project.getBasinProxy("Basin").acquireModel().findElementByName("Reservoir-1"))
                        .setRouteMethod(hms.model.basin.reservoir.RouteMethod.RULE_BASED);
        rules.setTableType(hms.model.basin.reservoir.TableType.ELEVATION_STORAGE);
        rules.setElevationStorageTable("Pool");
        assertEquals(0, rules.setInitialValueFromString(hms.model.basin.reservoir.ReservoirVariable.ELEVATION, "105"));
        rules.setConduit(hms.model.basin.hydraulics.StructureType.ORIFICE, 0);
        // One storage zone whose top and guide curves are flat annual patterns.
        final hms.model.basin.reservoir.StorageZone zone = rules.newRule(1);
        zone.setTopElevationCurveName(pattern("Top", hms.model.data.PairedDataType.DAILY_ELEVATION_PATTERN, 120));
        zone.setStorageGuideCurveName(pattern("Guide", hms.model.data.PairedDataType.STORAGE_PATTERN, 500));
        rules.addRule(zone);
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        // The outlet's node opens the Conduit tab, where the gated orifice is chosen.
        selectStructure(tree, Messages.getText("ElementReservoir_Outlet") + " 1");
        final BasePanel tab = waitForPanel(hms.gui.outflow.editors.ControlledOutflowRouteEditor.class);
        edt(() -> comboAfter(tab, "ElementReservoir_Conduit_Method_L").setSelectedItem(
                hms.model.basin.hydraulics.StructureType.GATED_ORIFICE.getDisplayName()));
        // The opening row shows only once the gated orifice is chosen.
        waitUntil(() -> shownField(tab, "GateControl_Opening_L") != null);
        edt(() -> {
            commit(field(tab, "RGOO_GateCoefficient_L"), "0.6");
            commit(field(tab, "RGOO_OrificeCoefficient_L"), "0.8");
            commit(field(tab, "RGOO_WeirCoefficient_L"), "1.7");
            commit(field(tab, "RGOO_Width_L"), "2");
            commit(field(tab, "RGOO_InvertElevation_L"), "101");
            commit(field(tab, "GateControl_Opening_L"), "0.5");
        });
        save();
        compute(project);
        // The same 5.3144 m3/s as the gated orifice set on the model.
        assertEquals(5.3144, stored(project.getRunManager().getRun("Run 1").getDssFileName(), "//RESERVOIR-1/FLOW/")[0], 1e-3);
    }

    /** An annual pattern of the type given, of one value on every day of the year; its name. */
    private static String pattern(String name, hms.model.data.PairedDataType type, double value) {
        final hms.model.data.AnnualPatternData data = (hms.model.data.AnnualPatternData)
                hms.model.data.DataStore.getPairedDataContainer().createPairedData(name, "", type);
        // 366 days from 01Jan2000, a leap year, so 29 February has its own value.
        final hec.heclib.util.HecTimeArray times = new hec.heclib.util.HecTimeArray(366);
        final double[] values = new double[366];
        for (int day = 0; day < 366; day++) {
            // A new time for each day, moved that many days on from 1 January.
            final hec.heclib.util.HecTime time = new hec.heclib.util.HecTime("01Jan2000", "00:00");
            time.addDays(day);
            times.set(day, time);
            values[day] = value;
        }
        // writeData must return 0; the name is returned for the zone's setters.
        assertEquals(0, data.writeData(times, new hec.heclib.util.HecDoubleArray(values)));
        return name;
    }

    /** The diversion's diverted-flow targets: a junction draining to the same sink, and no element upstream of it. */
    @Test
    void diversionOffersItsTargetsWithoutLoops() throws Exception {
        final Project project = makeProject("DivLinks", ElementType.DIVERSION, ElementType.JUNCTION, ElementType.SINK);
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        // Reach-1 to Diversion-1 to Sink-1, and Junction-1 to Sink-1: the junction is a fit
        // target, while Reach-1 upstream and the diversion itself are not.
        basin.findElementByName("Reach-1").setDownstream(basin.findElementByName("Diversion-1"), false);
        basin.findElementByName("Diversion-1").setDownstream(basin.findElementByName("Sink-1"), false);
        basin.findElementByName("Junction-1").setDownstream(basin.findElementByName("Sink-1"), false);
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Diversion-1");
        final DiversionPanel div = (DiversionPanel) waitForPanel(DiversionPanel.class);
        edt(() -> {
            final javax.swing.ComboBoxModel<?> targets = div.connectBox.getModel();
            final List<Object> names = new ArrayList<>();
            for (int i = 0; i < targets.getSize(); i++) {
                names.add(targets.getElementAt(i));
            }
            assertTrue(names.contains("Junction-1") && !names.contains("Reach-1") && !names.contains("Diversion-1"), names.toString());
            div.connectBox.setSelectedItem("Junction-1");
        });
        save();
        assertTrue(Files.readString(work.resolve("DivLinks/Basin.basin")).contains("Divert To: Junction-1"));
    }

    /**
     * Canopy, surface, loss, transform and baseflow methods chosen on the Subbasin tab, their tabs
     * filled and saved; values out of range are refused.
     */
    @Test
    void subbasinMethodsChosenThenTheirTabsWriteTheirParameters() throws Exception {
        makeProject("Sub");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor sub = (BasinEditor) waitForPanel(BasinEditor.class);
        // choose posts the choice and answers Yes.
        choose(sub.canopyBox, "CSM_Name");
        choose(sub.surfaceBox, "USM_Name");
        choose(sub.lossBox, "LSC_Name");
        choose(sub.transformBox, "TSC_Name");
        choose(sub.baseflowBox, "BLR_Name");
        // Leaving for Reach-1 and coming back reopens Sub-1 with the chosen methods' tabs.
        select(tree, "Reach-1");
        select(tree, "Sub-1");
        final BasePanel canopy = waitForPanel(hms.gui.canopy.CanopyComponentPanel.class);
        edt(() -> {
            commit(field(canopy, "CSM_Canopy_L"), "20");
            commit(field(canopy, "CSM_MaxCanopy_L"), "4");
            commit(field(canopy, "CSM_CropCoef_L"), "-1");
        });
        final BasePanel surface = waitForPanel(hms.gui.infiltration.SurfacePanel.class);
        edt(() -> {
            commit(field(surface, "USM_Surface_L"), "30");
            commit(field(surface, "USM_MaxSurface_L"), "6");
        });
        final BasePanel loss = waitForPanel(ScsLossPanel.class);
        edt(() -> {
            commit(field(loss, "LSC_InitialAbstraction_L"), "5");
            commit(field(loss, "LSC_CurveNumber_L"), "75");
            commit(field(loss, "LSC_Imperv_L"), "10");
        });
        final BasePanel transform = waitForPanel(TscPanel.class);
        edt(() -> commit(field(transform, "TSC_Lag_L"), "90"));
        save();
        String file = Files.readString(work.resolve("Sub/Basin.basin"));
        assertTrue(file.contains("Canopy: Simple\n"), file);
        // The file keeps a crop coefficient of 1.0 rather than the refused -1.
        assertTrue(file.contains("Initial Canopy Storage Percent: 20\n     Canopy Storage Capacity: 4\n     Crop Coefficient: 1.0\n"), "crop coefficient -1 refused: " + file);
        assertTrue(file.contains("Surface: Simple\n     Initial Surface Storage Percent: 30\n     Surface Storage Capacity: 6\n"), file);
        assertTrue(file.contains("Percent Impervious Area: 10\n     Curve Number: 75\n     Initial Abstraction: 5\n"), file);
        assertTrue(file.contains("Transform: SCS\n     Lag: 90\n"), file);

        final BasePanel shownLoss = waitForPanel(ScsLossPanel.class);
        // A curve number of 120 is committed on the shown loss tab and must be refused.
        edt(() -> commit(field(shownLoss, "LSC_CurveNumber_L"), "120"));
        save();
        file = Files.readString(work.resolve("Sub/Basin.basin"));
        assertTrue(file.contains("Curve Number: 75\n"), "CN 120 refused (1 to 99): " + file);
    }

    /**
     * Sub-1's temperature index Snow tab, its dry melt by an ATI-meltrate function and its cold content by an ATI-coldrate
     * function: a PX temperature typed there and saved keeps each function in its own place.
     */
    @Test
    void temperatureIndexSnowTabKeepsItsMeltAndColdRateFunctions() throws Exception {
        final Project project = makeProject("SnowTab");
        final hms.model.basin.snow.BandedTemperatureIndexSnow snow = (hms.model.basin.snow.BandedTemperatureIndexSnow)
                ((Subbasin) project.getBasinProxy("Basin").acquireModel().findElementByName("Sub-1"))
                        .updateSnowMethod(hms.model.basin.snow.SnowMethod.TEMPERATURE_INDEX);
        // The two tables exist before their names are set on the snow method.
        hms.model.data.DataStore.getPairedDataContainer().createPairedData("Melt", "", hms.model.data.PairedDataType.ATI_MELTRATE);
        hms.model.data.DataStore.getPairedDataContainer().createPairedData("Cold", "", hms.model.data.PairedDataType.ATI_COLDRATE);
        snow.setDryMeltMethod(hms.model.basin.snow.SnowMethodType.ATI_FUNCTION);
        snow.setMrAtiMeltRateTableName("Melt");
        snow.setMrAtiColdValueRateTableName("Cold");
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasePanel tab = waitForPanel(hms.gui.energybudget.ProcessPanel.class);
        // Only the PX temperature is typed; saving it must leave the melt and cold rate table
        // names where they were.
        edt(() -> commit(field(tab, "TempIndex_RainTemp_L"), "2"));
        save();
        final String file = Files.readString(work.resolve("SnowTab/Basin.basin"));
        assertEquals(2, snow.getPxTemperature().getValue().value(), 1e-9, file);
        assertEquals("Melt", snow.getMrAtiMeltRateTableName(), file);
        assertEquals("Cold", snow.getMrAtiColdValueRateTableName(), file);
        assertTrue(file.contains("ATI Cold Rate Table: Cold\n"), file);
    }

    /** A method picked on the Subbasin tab brings its own tab at once, without selecting the element again. */
    @Test
    void methodTabsFollowTheSubbasinTabsChoice() throws Exception {
        makeProject("Follow");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor sub = (BasinEditor) waitForPanel(BasinEditor.class);
        // choose brings each method's tab; the waits show it appears without selecting the element
        // again.
        choose(sub.lossBox, "LSC_Name");
        choose(sub.transformBox, "TSC_Name");
        waitForPanel(ScsLossPanel.class);
        waitForPanel(TscPanel.class);
        choose(sub.baseflowBox, "BLR_Name");
        waitForPanel(LinearReservoirPanel.class);
        // The structured discretization brings the grid settings tab the same way.
        choose(sub.discretizationBox, "discretization_structured_name");
        waitForPanel(GridSettingsPanel.class);
    }

    /**
     * Deficit and constant loss, Snyder transform and bounded recession, their tabs filled and
     * saved.
     */
    @Test
    void deficitSnyderAndBoundedRecessionTabsWriteTheirParameters() throws Exception {
        makeProject("Deficit");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor sub = (BasinEditor) waitForPanel(BasinEditor.class);
        choose(sub.lossBox, "LDC_Name");
        choose(sub.transformBox, "TSN_Name");
        choose(sub.baseflowBox, "BBO_Name");
        select(tree, "Reach-1");
        select(tree, "Sub-1");
        final BasePanel loss = waitForPanel(DeficitConstantPanel.class);
        edt(() -> {
            commit(field(loss, "LDC_InitialDeficit_L"), "3");
            commit(field(loss, "LDC_MaximumDeficit_L"), "40");
            commit(field(loss, "LDC_ConstantRate_L"), "2");
            // 101 % impervious must be refused.
            commit(field(loss, "LDC_Imperv_L"), "101");
        });
        final BasePanel transform = waitForPanel(SnyderPanel.class);
        edt(() -> {
            commit(field(transform, "TSN_Tp_L"), "5");
            commit(field(transform, "TSN_Cp_L"), "0.6");
        });
        final BasePanel baseflow = waitForPanel(BasinPanel.class);
        edt(() -> {
            commit(field(baseflow, "BBO_Init_L"), "1.5");
            commit(field(baseflow, "BBO_Const_L"), "0.9");
        });
        save();
        final String file = Files.readString(work.resolve("Deficit/Basin.basin"));
        // With the 101 refused, Percent Impervious Area stays 0 as the block's first line.
        assertTrue(file.contains("LossRate: Deficit Constant\n     Percent Impervious Area: 0\n     Initial Deficit: 3\n"
                + "     Maximum Deficit: 40\n     Percolation Rate: 2\n"), "101 % refused: " + file);
        assertTrue(file.contains("Transform: Snyder\n     Snyder Method: Standard\n     Snyder Tp: 5\n     Snyder Cp: 0.6\n"), file);
        assertTrue(file.contains("Baseflow: Bounded Recession\n     Recession Factor: 0.9\n     Initial Baseflow: 1.5\n"), file);
    }

    /**
     * Dynamic canopy and linear deficit constant loss, their tabs filled and saved.
     */
    @Test
    void dynamicCanopyAndLinearDeficitTabsWriteTheirParameters() throws Exception {
        makeProject("Dynamic");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor sub = (BasinEditor) waitForPanel(BasinEditor.class);
        choose(sub.canopyBox, "CDY_Name");
        choose(sub.lossBox, "LLinearDC_Name");
        select(tree, "Reach-1");
        select(tree, "Sub-1");
        final BasePanel canopy = waitForPanel(CanopyPanel.class);
        edt(() -> {
            commit(field(canopy, "CDY_Canopy_L"), "20");
            // 2000 is over the interception capacity limit and must be refused.
            commit(field(canopy, "CDY_FixedStorage_L"), "2000");
        });
        final BasePanel loss = waitForPanel(hms.gui.loss.editor.LossRateView.class);
        edt(() -> {
            commit(field(loss, "LLinearDC_Init_L"), "3");
            commit(field(loss, "LLinearDC_Max_L"), "40");
            commit(field(loss, "LLinearDC_Const_L"), "2");
            commit(field(loss, "LLinearDC_Decay_L"), "-1.5");
            commit(field(loss, "LLinearDC_Imperv_L"), "101");
        });
        save();
        final String file = Files.readString(work.resolve("Dynamic/Basin.basin"));
        assertTrue(file.contains("Canopy: Dynamic\n"), file);
        assertTrue(file.contains("Initial Canopy Storage Percent: 20\n"), file);
        assertFalse(file.contains("Interception Capacity: 2000"), "2000 refused (0 to 1500): " + file);
        // Decay Factor -1.5 is written, while the refused 101 % impervious leaves 0.
        assertTrue(file.contains("LossRate: Linear Deficit Constant\n     Percent Impervious Area: 0\n     Initial Deficit: 3\n"
                + "     Maximum Deficit: 40\n     Percolation Rate: 2\n     Recovery Factor: 1.0\n     Decay Factor: -1.5\n"),
                "101 % refused: " + file);
    }

    /**
     * Soil moisture accounting, modified Clark and linear reservoir tabs filled and saved.
     */
    @Test
    void soilMoistureModClarkAndLinearReservoirTabsWriteTheirParameters() throws Exception {
        makeProject("Sma");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor sub = (BasinEditor) waitForPanel(BasinEditor.class);
        choose(sub.lossBox, "LSM_Name");
        choose(sub.transformBox, "TMO_Name");
        choose(sub.baseflowBox, "BLR_Name");
        select(tree, "Reach-1");
        select(tree, "Sub-1");
        final BasePanel loss = waitForPanel(SoilMoisturePanel.class);
        edt(() -> {
            commit(field(loss, "LSM_SoilInitial_L"), "20");
            commit(field(loss, "LSM_MaxInfiltration_L"), "8");
            commit(field(loss, "LSM_SoilStorage_L"), "150");
            commit(field(loss, "LSM_TensionStorage_L"), "100");
            commit(field(loss, "LSM_Gw1Coefficient_L"), "-5");
        });
        final BasePanel transform = waitForPanel(hms.gui.timeconcentration.TransformPanel.class);
        edt(() -> {
            commit(field(transform, "TMO_Time_L"), "6");
            commit(field(transform, "TMO_Store_L"), "7");
        });
        final BasePanel baseflow = waitForPanel(LinearReservoirPanel.class);
        edt(() -> {
            commit(field(baseflow, "BLR_Layer1Initial_L"), "0.5");
            commit(field(baseflow, "BLR_Layer1Coefficient_L"), "30");
        });
        save();
        final String file = Files.readString(work.resolve("Sma/Basin.basin"));
        // The soil lines must end in a blank line, with no GW-1 coefficient line for the refused
        // -5 before it.
        assertTrue(file.contains("LossRate: Soil Moisture Account\n     Percent Impervious Area: 0\n     Initial Soil Storage Percent: 20\n"
                + "     Soil Maximum Infiltration: 8\n     Soil Storage Capacity: 150\n     Soil Tension Capacity: 100\n\n"),
                "GW-1 coefficient -5 refused: " + file);
        assertTrue(file.contains("Transform: Modified Clark\n     Mod Clark Method: Specified\n     Time of Concentration: 6\n"
                + "     Storage Coefficient: 7\n"), file);
        // GW-1 Number Reservoirs 1 is written between the two values typed.
        assertTrue(file.contains("GW-1 Initial Baseflow: 0.5\n     GW-1 Number Reservoirs: 1\n     GW-1 Routing Coefficient: 30\n"), file);
    }

    /** The linear reservoir's Number Layers spinner takes one layer, and the basin file gets it. */
    @Test
    void linearReservoirSetToOneLayer() throws Exception {
        makeProject("OneLayer");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        choose(((BasinEditor) waitForPanel(BasinEditor.class)).baseflowBox, "BLR_Name");
        final LinearReservoirPanel baseflow = (LinearReservoirPanel) waitForPanel(LinearReservoirPanel.class);
        edt(() -> baseflow.layerCount.setValue(1));
        edt(() -> assertEquals(1, baseflow.layerCount.getValue()));
        save();
        assertTrue(Files.readString(work.resolve("OneLayer/Basin.basin")).contains("Number Layers: 1\n"));
    }

    /** A Number Layers spinner moved from one layer straight to three gives the basin file three layers. */
    @Test
    void linearReservoirSetFromOneToThreeLayers() throws Exception {
        makeProject("ThreeLayers");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        choose(((BasinEditor) waitForPanel(BasinEditor.class)).baseflowBox, "BLR_Name");
        final LinearReservoirPanel baseflow = (LinearReservoirPanel) waitForPanel(LinearReservoirPanel.class);
        // The two values are set in separate event-thread calls, so the change to one layer is
        // handled before the change to three.
        edt(() -> baseflow.layerCount.setValue(1));
        edt(() -> baseflow.layerCount.setValue(3));
        edt(() -> assertEquals(3, baseflow.layerCount.getValue()));
        save();
        assertTrue(Files.readString(work.resolve("ThreeLayers/Basin.basin")).contains("Number Layers: 3\n"));
    }

    /**
     * Green and Ampt loss, user-specified S-graph and monthly constant baseflow tabs filled and
     * saved.
     */
    @Test
    void greenAmptSGraphAndMonthlyBaseflowTabsWriteTheirParameters() throws Exception {
        makeProject("Ampt");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor sub = (BasinEditor) waitForPanel(BasinEditor.class);
        choose(sub.lossBox, "LAM_Name");
        choose(sub.transformBox, "TSG_Name");
        choose(sub.baseflowBox, "BCM_Name");
        select(tree, "Reach-1");
        select(tree, "Sub-1");
        final BasePanel loss = waitForPanel(hms.gui.loss.editor.LossRateView.class);
        edt(() -> {
            commit(field(loss, "LAM_InitialContent_L"), "0.1");
            commit(field(loss, "LAM_SatContent_L"), "0.4");
            commit(field(loss, "LAM_Wetting_L"), "110");
            commit(field(loss, "LAM_Cond_L"), "3");
            // -4 % impervious must be refused.
            commit(field(loss, "LAM_Imperv_L"), "-4");
        });
        final BasePanel transform = waitForPanel(SGraphPanel.class);
        edt(() -> commit(field(transform, "TSG_Lag_L"), "2.5"));
        final BasePanel baseflow = waitForPanel(BasinPanel6.class);
        edt(() -> {
            commit(field(baseflow, "Month_January"), "4");
            commit(field(baseflow, "Month_February"), "-1");
        });
        save();
        final String file = Files.readString(work.resolve("Ampt/Basin.basin"));
        assertTrue(file.contains("LossRate: Green and Ampt\n     Percent Impervious Area: 0\n     Initial Variable: Initial Content\n"
                + "     Capillarity Method: SUCTION\n     Initial Content: 0.1\n     Saturated Content: 0.4\n"
                + "     Wetting Front Suction: 110\n     Hydraulic Conductivity: 3\n"), "-4 % refused: " + file);
        assertTrue(file.contains("Transform: User-Specified S-Graph\n     Lag Method: Specified\n     Lag: 2.5\n"), file);
        // Two Monthly rate lines: January's 4 and February's, left empty by the refused -1.
        assertTrue(file.contains("Baseflow: Monthly Constant\n     Monthly rate: 4\n     Monthly rate: \n"), "-1 refused: " + file);
    }

    /**
     * Exponential loss and nonlinear Boussinesq baseflow tabs filled and saved.
     */
    @Test
    void exponentialAndBoussinesqTabsWriteTheirParameters() throws Exception {
        makeProject("Exponential");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasinEditor sub = (BasinEditor) waitForPanel(BasinEditor.class);
        choose(sub.lossBox, "LEX_Name");
        choose(sub.baseflowBox, "BLB_Name");
        select(tree, "Reach-1");
        select(tree, "Sub-1");
        final BasePanel loss = waitForPanel(ExponentialLossPanel.class);
        edt(() -> {
            commit(field(loss, "LEX_InitialRange_L"), "10");
            commit(field(loss, "LEX_InitialCoef_L"), "0.2");
            commit(field(loss, "LEX_CoefRatio_L"), "1.5");
            commit(field(loss, "LEX_Exponent_L"), "0.7");
            commit(field(loss, "LEX_Imperv_L"), "200");
        });
        final BasePanel baseflow = waitForPanel(BoussinesqPanel.class);
        edt(() -> {
            commit(field(baseflow, "BLB_InitialFlow_L"), "2");
            commit(field(baseflow, "BLB_Length_L"), "500");
            commit(field(baseflow, "BLB_Porosity_L"), "3");
        });
        save();
        final String file = Files.readString(work.resolve("Exponential/Basin.basin"));
        assertTrue(file.contains("LossRate: Exponential\n     Percent Impervious Area: 0\n     Precip Exponent: 0.7\n     Initial Loss: 10\n"
                + "     Start Loss Coefficient: 0.2\n     Loss Coefficient Ratio: 1.5\n"), "200 % refused: " + file);
        // The block ends right after Initial Baseflow, so the refused porosity 3 wrote no line.
        assertTrue(file.contains("Baseflow: Nonlinear Boussinesq\n     Characteristic Length: 500\n     Initial Baseflow: 2\nEnd:"),
                "porosity 3 refused: " + file);
    }

    /**
     * A U.S. customary basin's Boussinesq tab checks its values against limits given in metric units: 160000 FT
     * (48.8 km, under 50 km) is taken, 20 IN/HR (508 MM/HR, over 250 MM/HR) is refused.
     */
    @Test
    void boussinesqTabOfAUsCustomaryBasinChecksInTheLimitsUnits() throws Exception {
        final Project project = makeProject("UsLength");
        // The basin is switched to U.S. customary before its tabs are opened.
        project.getBasinProxy("Basin").acquireModel().setUnitSystem(1);
        project.getBasinProxy("Basin").release();
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        choose(((BasinEditor) waitForPanel(BasinEditor.class)).baseflowBox, "BLB_Name");
        select(tree, "Reach-1");
        select(tree, "Sub-1");
        final BasePanel baseflow = waitForPanel(BoussinesqPanel.class);
        edt(() -> {
            commit(field(baseflow, "BLB_Length_L"), "160000");
            commit(field(baseflow, "BLB_Conductivity_L"), "20");
        });
        save();
        final String file = Files.readString(work.resolve("UsLength/Basin.basin"));
        // The block ends right after Characteristic Length, so the refused conductivity wrote no
        // line.
        assertTrue(file.contains("Baseflow: Nonlinear Boussinesq\n     Characteristic Length: 160000\nEnd:"), file);
    }

    /**
     * Smith Parlange and layered Green and Ampt loss tabs filled and saved, the latter also
     * showing a value set on the model.
     */
    @Test
    void smithParlangeAndLayeredGreenAmptTabsWriteTheirParameters() throws Exception {
        final Project project = makeProject("Layers");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        choose(((BasinEditor) waitForPanel(BasinEditor.class)).lossBox, "SPG_Name");
        select(tree, "Reach-1");
        select(tree, "Sub-1");
        // TemperatureGagePanel is the Smith Parlange loss tab here, found by that class.
        final BasePanel smith = waitForPanel(TemperatureGagePanel.class);
        edt(() -> {
            commit(field(smith, "SPG_InitialContent_L"), "0.15");
            commit(field(smith, "SPG_SaturatedContent_L"), "0.45");
            commit(field(smith, "SPG_SaturatedConductivity_L"), "4");
            commit(field(smith, "SPG_Imperv_L"), "150");
        });
        save();
        String file = Files.readString(work.resolve("Layers/Basin.basin"));
        assertTrue(file.contains("LossRate: Smith Parlange\n     Percent Impervious Area: 0\n     Initial Content: 0.15\n"
                + "     Saturated Content: 0.45\n     Saturated Conductivity: 4\n"), "150 % refused: " + file);
        // the tab shows the loss's values again as its baseline
        waitUntil(() -> "0.15".equals(field(smith, "SPG_InitialContent_L").getText())
                && !field(smith, "SPG_InitialContent_L").isModified() && !field(smith, "SPG_SaturatedContent_L").isModified());

        // Layered Green and Ampt is chosen the same way, and the element selected again for its
        // tab.
        choose(((BasinEditor) waitForPanel(BasinEditor.class)).lossBox, "LGR_Name");
        select(tree, "Reach-1");
        select(tree, "Sub-1");
        final BasePanel layered = waitForPanel(BasinPanel5.class);
        edt(() -> {
            commit(field(layered, "LGR_L1_InitialContent_L"), "0.2");
            commit(field(layered, "LGR_Wetting_L"), "90");
            commit(field(layered, "LGR_Cond_L"), "-1");
        });
        save();
        file = Files.readString(work.resolve("Layers/Basin.basin"));
        assertTrue(file.contains("LossRate: Layered Green and Ampt\n     Percent Impervious Area: 0\n     Layer 1 Initial Content: 0.2\n"
                + "     Wetting Front Suction: 90\n     Minimum Dry Duration: 12\n\n"), "conductivity -1 refused: " + file);
        // a value the loss takes elsewhere (as a parameter table gives it) shows in the open tab
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        final hms.model.basin.loss.LayeredGreenAmpt loss =
                (hms.model.basin.loss.LayeredGreenAmpt) ((Subbasin) basin.findElementByName("Sub-1")).getLossRate();
        // The conductivity is changed on the model from the event thread; the open tab must show
        // it as its new unmodified value.
        edt(() -> loss.parseHydraulicConductivity("7"));
        project.getBasinProxy("Basin").release();
        waitUntil(() -> "7".equals(field(layered, "LGR_Cond_L").getText()) && !field(layered, "LGR_Cond_L").isModified());
    }

    /**
     * Kinematic wave transform: plane and channel tabs filled and saved, then the channel changed
     * to a triangle.
     */
    @Test
    void kinematicWaveTransformPlaneAndChannelTabsWriteTheirParameters() throws Exception {
        final Project project = makeProject("Kinematic");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        choose(((BasinEditor) waitForPanel(BasinEditor.class)).transformBox, "TKW_Name");
        select(tree, "Reach-1");
        select(tree, "Sub-1");
        final BasePanel plane = waitForPanel(KinematicPlanePanel.class);
        edt(() -> {
            commit(field(plane, "TKW_Plane_Length_L"), "150");
            commit(field(plane, "TKW_Plane_Slope_L"), "0.01");
            commit(field(plane, "TKW_Plane_Roughness_L"), "0.3");
            // 160 % of the area must be refused.
            commit(field(plane, "TKW_Plane_Area_L"), "160");
        });
        final KinematicChannelPanel channel = (KinematicChannelPanel) waitForPanel(KinematicChannelPanel.class);
        edt(() -> commit(field(channel, "TKW_Collect_Length_L"), "2500"));
        save();
        String file = Files.readString(work.resolve("Kinematic/Basin.basin"));
        assertTrue(file.contains("Transform: Kinematic Wave\n     Plane 1 Length: 150\n     Plane 1 Slope: 0.01\n"
                + "     Plane 1 Roughness: 0.3\n     Channel Length: 2500\n     Subcollector Shape: Trapezoid\n"
                + "     Collector Shape: Trapezoid\n     Channel Shape: Trapezoid\n\n"), "160 % of the area refused: " + file);

        // a trapezoid shows its bottom width and side slope rows; a triangle has one row, its side slope
        waitUntil(() -> channel.sideSlopeField.isVisible() && !channel.lengthField.isModified()
                && channel.widthLabel.getText().startsWith(Messages.getText("TKW_Collect_Bwidth_L")));
        // A triangle turns the width row's label to side slope and hides the separate side slope
        // row.
        edt(() -> channel.shapeCombo.setSelectedItem(Messages.getText("TKW_Collect_Trian_L")));
        waitUntil(() -> !channel.sideSlopeField.isVisible()
                && channel.widthLabel.getText().startsWith(Messages.getText("TKW_Collect_Side_L")));
        edt(() -> {
            // The width field now takes the side slope, 2, and the spinner sets 3 steps.
            commit(channel.widthField, "2");
            channel.spinner.setValue(3);
        });
        save();
        file = Files.readString(work.resolve("Kinematic/Basin.basin"));
        assertTrue(file.contains("Channel Number of Steps: 3\n     Channel Side Slope: 2\n"), file);
        assertTrue(file.contains("     Channel Shape: Triangle\n"), file);
        final Subbasin sub = (Subbasin) project.getBasinProxy("Basin").acquireModel().findElementByName("Sub-1");
        // The model's channel 3 must now be a triangle.
        assertEquals(hms.model.basin.ChannelShape.TRIANGLE,
                ((hms.model.basin.transform.KinematicWave) sub.getTransform()).getChannel(3).getShape());
        project.getBasinProxy("Basin").release();
    }

    /**
     * Sub-1 eroding by MUSLE (its tab filled in, the gradation curve chosen) drains to Reach-1, whose
     * Muskingum-Cunge tab takes both steps specified; the run, computed from the toolbar, routes the
     * subbasin's sediment through the reach with its deposition and erosion limits.
     */
    @Test
    void subbasinErosionIsRoutedByTheReachInARunFromTheToolbar() throws Exception {
        final Project project = makeProject("Sediment");
        final hms.model.data.DataObserver curve = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Grades", "", hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE);
        // Gradation table Grades: percents 25 to 100 against diameters 0.004 to 64.
        assertEquals(0, curve.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {0.004, 0.0625, 2, 64}),
                new hec.heclib.util.HecDoubleArray(new double[] {25, 50, 75, 100})));
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        // Sediment is switched on for the basin with the SIMPLE_4 grade scale and Engelund-Hansen
        // transport.
        basin.setSedimentRoutingEnabled(true);
        basin.getSedimentRouting().setGradeScale(hms.model.basin.sediment.GradeScaleType.SIMPLE_4);
        basin.getSedimentRouting().setCohesiveTransportPotentialMethod(hms.model.basin.sediment.TransportMethod.ENGELUND_HANSEN);
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        // With no loss, transform or baseflow, Sub-1 passes the rain straight on.
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        final hms.model.basin.BasinModel reach = (hms.model.basin.BasinModel) basin.findElementByName("Reach-1");
        final hms.model.basin.routing.MuskingumCungeRoute route = (hms.model.basin.routing.MuskingumCungeRoute)
                reach.setRouteMethod(hms.model.basin.RouteMethod.MUSKINGUM_CUNGE);
        // The channel is set rectangular and then filled in through the TrapezoidSection the route
        // gives.
        route.setChannelType(hms.model.basin.routing.ChannelShape.RECTANGULAR);
        final hms.model.basin.routing.TrapezoidSection channel = (hms.model.basin.routing.TrapezoidSection) route.getChannel();
        channel.setLength("3000");
        channel.setSlope("0.002");
        channel.setManningsN("0.04");
        channel.setBottomWidth("20");
        reach.setSedimentEnabled(true);
        final hms.model.basin.sediment.GrainSedimentRouter router = (hms.model.basin.sediment.GrainSedimentRouter)
                reach.createSediment(hms.model.basin.sediment.SedimentMethod.MUSKINGUM);
        reach.getSedimentContext().setDepositionLimit(hms.model.basin.sediment.DepositionLimit.PERCENT);
        reach.getSedimentContext().setErosionLimit(hms.model.basin.sediment.ErosionLimit.CHARACTERISTIC_LENGTH);
        // Every grain type gets travel time 1, attenuation 0.2 and a deposition value of 50.
        for (hms.model.basin.sediment.GrainType type : hms.model.basin.sediment.GrainType.values()) {
            router.setTravelTime(type, "1");
            router.setAttenuation(type, "0.2");
            ((hms.model.basin.sediment.DepositionLimitMethod2) reach.getSedimentContext().getDepositionMethod())
                    .setDepositionValue(type, "50");
        }
        project.getBasinProxy("Basin").release();
        final String run = rainRun(project, new double[] {0, 20, 10, 0, 0, 0});

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        // the erosion tab follows the method chosen on the Subbasin tab
        choose(((BasinEditor) waitForPanel(BasinEditor.class)).erosionBox, "EMU_Name");
        final ErosionInputPanel musle = (ErosionInputPanel) waitForPanel(ErosionInputPanel.class);
        edt(() -> {
            commit(field(musle, "EMU_Erodibility_L"), "0.3");
            commit(field(musle, "EMU_Slope_L"), "1.2");
            commit(field(musle, "EMU_Cover_L"), "0.5");
            commit(field(musle, "EMU_ErosionControl_L"), "1");
            commit(field(musle, "EMU_Threshold_L"), "0.03");
            commit(field(musle, "EMU_ConcExponent_L"), "1");
            musle.gradeCurveBox.setSelectedItem("Grades");
        });
        select(tree, "Reach-1");
        // both steps specified: the tab shows no index flow, and the route asks for none
        final ReachEditPanel cunge = (ReachEditPanel) waitForPanel(ReachEditPanel.class);
        // Both space and time steps specified.
        edt(() -> cunge.spaceTimeCombo.setSelectedItem(Messages.getText("HMC_SpaceTime_SpecDX_SpecDT")));
        // Sub-1 is selected again before the save.
        select(tree, "Sub-1");
        save();
        assertTrue(Files.readString(work.resolve("Sediment/Basin.basin")).contains("Erosion: MUSLE\n     Gradation Curve Name: Grades\n"));

        compute(project);
        final double[] eroded = stored(run, "//SUB-1/SEDIMENT LOAD/");
        final double[] in = stored(run, "//REACH-1/SEDIMENT LOAD-COMBINE/");
        final double[] out = stored(run, "//REACH-1/SEDIMENT LOAD/");
        // Sub-1 must have eroded something.
        assertTrue(java.util.Arrays.stream(eroded).sum() > 0.0);
        assertEquals(in.length, eroded.length, "the subbasin's load ends with the run");
        // The reach's combined inflow load equals Sub-1's load step for step, Sub-1 being its only
        // upstream element.
        for (int i = 0; i < in.length; i++) {
            assertEquals(eroded[i], in[i], 1e-9);
        }
        // half of the load above the reach's capacity settles there
        final double passed = java.util.Arrays.stream(out).sum();
        assertTrue(passed > 0.0 && passed < java.util.Arrays.stream(in).sum(), passed + " of " + java.util.Arrays.stream(in).sum());
    }

    /**
     * Sub-1's MUSLE load routed by Reach-1's Muskingum sediment routing: the run, computed from the toolbar,
     * stores the volume of the load leaving the reach, which Reach-1's Sediment Volume in the Results tab draws.
     */
    @Test
    void reachSedimentVolumeIsDrawnFromTheResultsTab() throws Exception {
        final Project project = makeProject("ReachVolume");
        final hms.model.data.DataObserver curve = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Grades", "", hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE);
        assertEquals(0, curve.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {0.004, 0.0625, 2, 64}),
                new hec.heclib.util.HecDoubleArray(new double[] {25, 50, 75, 100})));
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        basin.setSedimentRoutingEnabled(true);
        basin.getSedimentRouting().setGradeScale(hms.model.basin.sediment.GradeScaleType.SIMPLE_4);
        basin.getSedimentRouting().setCohesiveTransportPotentialMethod(hms.model.basin.sediment.TransportMethod.ENGELUND_HANSEN);
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        sub.setErosionMethod(hms.model.basin.sediment.ErosionMethodType.MUSLE);
        final hms.model.basin.sediment.MusleErosion musle = (hms.model.basin.sediment.MusleErosion) sub.getErosion();
        musle.setErodibility("0.3");
        musle.setLengthSlope("1.2");
        musle.setCoverFactor("0.5");
        musle.setErosionControl("1");
        musle.setFlowRateThreshold("0.03");
        musle.setConcentrationExponent("1");
        musle.getGradationCurve().setCurveName("Grades");
        final hms.model.basin.BasinModel reach = (hms.model.basin.BasinModel) basin.findElementByName("Reach-1");
        final hms.model.basin.routing.MuskingumCungeRoute route = (hms.model.basin.routing.MuskingumCungeRoute)
                reach.setRouteMethod(hms.model.basin.RouteMethod.MUSKINGUM_CUNGE);
        // An index flow of 50 is set on the route.
        route.setIndexFlow("50");
        route.setChannelType(hms.model.basin.routing.ChannelShape.RECTANGULAR);
        final hms.model.basin.routing.TrapezoidSection channel = (hms.model.basin.routing.TrapezoidSection) route.getChannel();
        channel.setLength("3000");
        channel.setSlope("0.002");
        channel.setManningsN("0.04");
        channel.setBottomWidth("20");
        reach.setSedimentEnabled(true);
        final hms.model.basin.sediment.GrainSedimentRouter router = (hms.model.basin.sediment.GrainSedimentRouter)
                reach.createSediment(hms.model.basin.sediment.SedimentMethod.MUSKINGUM);
        // Travel time and attenuation for each grain type; no deposition limit is set here.
        for (hms.model.basin.sediment.GrainType type : hms.model.basin.sediment.GrainType.values()) {
            router.setTravelTime(type, "1");
            router.setAttenuation(type, "0.2");
        }
        project.getBasinProxy("Basin").release();
        final String run = rainRun(project, new double[] {0, 20, 10, 0, 0, 0});
        // The peak is read first, from the record the run stored.
        compute(project);
        final double peak = java.util.Arrays.stream(stored(run, "//REACH-1/SEDIMENT VOLUME/")).max().getAsDouble();
        assertTrue(peak > 0.0);

        // getTree(2) is the explorer's results tree.
        final JTree results = frame.getExplorer().getTree(2);
        final String[] volume = {"Run 1", "Reach-1", Messages.getText("PE3_SedimentResults"),
            hms.model.data.SeriesType.create(hms.model.data.SeriesKind.SEDIMENT_VOLUME).toString()};
        // Selects the path one level at a time, run, reach, sediment results, then the volume
        // series, waiting each time until resultsPath finds that prefix.
        for (int i = 1; i <= volume.length; i++) {
            final String[] part = java.util.Arrays.copyOf(volume, i);
            waitUntil(() -> hms.gui.actions2.ResultButtonsTest.resultsPath(results, part) != null);
            edt(() -> results.setSelectionPath(hms.gui.actions2.ResultButtonsTest.resultsPath(results, part)));
        }
        // Waits until a plot in the main window draws a curve whose highest y value equals the
        // stored peak exactly.
        waitUntil(() -> find(frame.getContentPane(), ResultsPlotPanel.class).stream()
                .flatMap(p -> find(p, hec.gfx2d.G2dPanel.class).stream()).flatMap(p -> p.getPlotObjects().stream())
                .anyMatch(c -> java.util.Arrays.stream(c.getYValues(0)).max().orElse(0) == peak));
    }

    /**
     * Sub-1 (no losses, no transform) erodes by build-up/wash-off, typed into its erosion tab: 100 kg/km of
     * solids at most, half built up in 2 days, 2 days built up at the start, wash-off 0.2 1/mm, exponent 1,
     * 100 m of curb a hectare, no sweeping, the gradation curve "Grades"; the run "Run 1" rains 20 and 10 mm in its second and third hours.
     */
    private static Project buildUpWashOff(String name) throws Exception {
        return buildUpWashOff(name, 60);
    }

    /** As above, the control computing at the interval of minutes given. */
    private static Project buildUpWashOff(String name, int interval) throws Exception {
        final Project project = makeProject(name);
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        // Sediment on with the SIMPLE_4 scale; with no loss or transform, Sub-1's excess is the
        // rain itself.
        basin.setSedimentRoutingEnabled(true);
        basin.getSedimentRouting().setGradeScale(hms.model.basin.sediment.GradeScaleType.SIMPLE_4);
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        ((hms.model.basin.BasinModel) basin.findElementByName("Reach-1")).setRouteMethod(hms.model.basin.RouteMethod.ROUTE_NONE);
        project.getBasinProxy("Basin").release();
        rainRun(project, new double[] {0, 20, 10, 0, 0, 0});
        // The interval is changed after rainRun's 60 minutes and saved again, so the 15-minute
        // variant keeps the same run.
        project.control().setInterval(interval);
        assertEquals(0, project.saveAll());
        final hms.model.data.DataObserver curve = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Grades", "", hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE);
        assertEquals(0, curve.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {0.004, 0.0625, 2, 64}),
                new hec.heclib.util.HecDoubleArray(new double[] {25, 50, 75, 100})));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        choose(((BasinEditor) waitForPanel(BasinEditor.class)).erosionBox, "EBW_Name");
        final BuildupWashoffPanel buwo = (BuildupWashoffPanel) waitForPanel(BuildupWashoffPanel.class);
        edt(() -> {
            commit(field(buwo, "EBW_MaxSolids_L"), "100");
            commit(field(buwo, "EBW_HalfBuildUp_L"), "2");
            commit(field(buwo, "EBW_InitialTime_L"), "2");
            commit(field(buwo, "EBW_WashOffCoefficient_L"), "0.2");
            commit(field(buwo, "EBW_WashOffExponent_L"), "1");
            commit(field(buwo, "EBW_CurbDensity_L"), "100");
            // A sweeping percent of 0 leaves the 7-day interval and 50 % efficiency without
            // effect.
            commit(field(buwo, "EBW_SweepInterval_L"), "7");
            commit(field(buwo, "EBW_SweepPercent_L"), "0");
            commit(field(buwo, "EBW_SweepEfficiency_L"), "50");
            buwo.gradeCurveBox.setSelectedItem("Grades");
        });
        // Reach-1 is selected before the save.
        select(tree, "Reach-1");
        save();
        return project;
    }

    /** The build-up/wash-off values typed and the curve chosen in the erosion tab are written to the basin file by File > Save. */
    @Test
    void buildUpWashOffTabValuesAreSaved() throws Exception {
        buildUpWashOff("Buwo");
        final String file = Files.readString(work.resolve("Buwo/Basin.basin"));
        // The block is matched through the next element's header, so its order and End lines are
        // checked too.
        assertTrue(file.contains("     Erosion: Build-up/Wash-off\n     Gradation Curve Name: Grades\n"
                + "     Sediment Concentration Exponent: 1\n     Percent Of Direct Runoff: 100\n     Maximum Solids Build-Up: 100\n"
                + "     Initial Time: 2\n     Half Build-Up Time: 2\n     Wash-Off Coefficient: 0.2\n     Curb Density: 100\n"
                + "     Sweeping Percent: 0\n     Sweeping Efficiency: 50\n     Sweep Interval: 7\n     End Erosion:\nEnd:\n\nReach: Reach-1\n"), file);
    }

    /**
     * The run's build-up/wash-off load, computed from the toolbar, follows the excess to the power 1 + 1: the
     * hours of 0-20, 20-10 and 10-0 mm carry 200, 250 and 50 of 500 parts of it (trapezoids of the squares).
     */
    @Test
    void buildUpWashOffLoadFollowsTheExcess() throws Exception {
        final Project project = buildUpWashOff("BuwoRun");
        compute(project);
        final double[] load = stored(project.getRunManager().getRun("Run 1").getDssFileName(), "//SUB-1/SEDIMENT LOAD/");
        final double total = java.util.Arrays.stream(load).sum();
        assertTrue(total > 0.0, java.util.Arrays.toString(load));
        // Hours of 0-20, 20-10 and 10-0 mm give (0 + 400) / 2 = 200, (400 + 100) / 2 = 250 and
        // (100 + 0) / 2 = 50 of 500 parts: 0.4, 0.5 and 0.1 in steps 1 to 3.
        final double[] parts = {0, 0.4, 0.5, 0.1, 0, 0};
        for (int i = 0; i < parts.length; i++) {
            assertEquals(parts[i], load[i] / total, 1e-9, java.util.Arrays.toString(load));
        }
    }

    /**
     * The run starts Sub-1's build-up/wash-off with the solids built up over its Initial Build-Up Days: 2 days of
     * a 2-day half build-up give 50 of 100 kg/km, built up to 100 x 49/97 by the first hour's end, where a run
     * from none holds 100 x 1/49; what the hours wash off follows the solids.
     */
    @Test
    void buildUpWashOffStartsFromItsInitialBuildUp() throws Exception {
        final Project project = buildUpWashOff("BuwoStart");
        final String run = project.getRunManager().getRun("Run 1").getDssFileName();
        compute(project);
        final double built = java.util.Arrays.stream(stored(run, "//SUB-1/SEDIMENT LOAD/")).sum();
        final hms.model.basin.sediment.BuildUpWashOff erosion = (hms.model.basin.sediment.BuildUpWashOff)
                ((Subbasin) project.getBasinProxy("Basin").acquireModel().findElementByName("Sub-1")).getErosion();
        project.getBasinProxy("Basin").release();
        // Initial time 0 is set on the model from the event thread, and the same run computed
        // again.
        edt(() -> assertEquals(0, erosion.setInitialTime("0")));
        compute(project);
        final double none = java.util.Arrays.stream(stored(run, "//SUB-1/SEDIMENT LOAD/")).sum();
        // The ratio of the totals: 100 x 49/97 = 50.52 against 100 / 49 = 2.04, about 24.75.
        assertEquals((100.0 * 49 / 97) / (100.0 / 49), built / none, 1e-9);
    }

    /**
     * Sub-1's event (0, 20, 10, 0 mm over three hours) washes off the 100 x 49/97 built up by its start at 0.2
     * per mm of its 20 mm peak hour: 1 - e^-(0.2 x 20 x 3) of it, scaled by curb density and area.
     */
    @Test
    void buildUpWashOffWashesOffByTheExcessInMillimeters() throws Exception {
        final Project project = buildUpWashOff("BuwoMm");
        compute(project);
        final double total = java.util.Arrays.stream(stored(project.getRunManager().getRun("Run 1").getDssFileName(),
                "//SUB-1/SEDIMENT LOAD/")).sum();
        // The exponent 12 is 0.2 x 20 x 3; the 15-minute test below differs only in it.
        assertEquals(100.0 * 49 / 97 * (1 - Math.exp(-12)) / 1000 * 100 * 2000 / 27878400 * 10, total, 1e-9);
    }

    /**
     * At a 15-minute interval the same storm's excess comes 5 and 2.5 mm a quarter hour, an event of 2.25 hours
     * (01:00 to 03:15) whose highest 60 minutes give 20 mm an hour: 1 - e^-(0.2 x 20 x 2.25) of the solids wash off.
     */
    @Test
    void buildUpWashOffWashesOffByTheExcessOfItsHighestHourAtFifteenMinutes() throws Exception {
        final Project project = buildUpWashOff("BuwoQuarter", 15);
        compute(project);
        final double total = java.util.Arrays.stream(stored(project.getRunManager().getRun("Run 1").getDssFileName(),
                "//SUB-1/SEDIMENT LOAD/")).sum();
        // 0.2 x 20 x 2.25 = 9.
        assertEquals(100.0 * 49 / 97 * (1 - Math.exp(-9)) / 1000 * 100 * 2000 / 27878400 * 10, total, 1e-9);
    }

    /**
     * Sub-1's build-up/wash-off load drains to Reservoir-1, a Chen Variable-Trap reservoir on outflow curves
     * (elevation-area-outflow: 10 of area from 100 to 120 m, 0 to 20 m3/s, from 100.5 m): the run computed from
     * the toolbar gives the reservoir's outflowing load, no more than what came in.
     */
    @Test
    void chenReservoirBelowAnErodingSubbasinComputesItsLoad() throws Exception {
        final String dss = chenReservoir("Chen");
        final double in = java.util.Arrays.stream(stored(dss, "//RESERVOIR-1/SEDIMENT LOAD-COMBINE/")).sum();
        final double out = java.util.Arrays.stream(stored(dss, "//RESERVOIR-1/SEDIMENT LOAD/")).sum();
        assertTrue(out > 0.0 && out <= in, out + " of " + in);
        // what stayed lies on the bottom or is held in suspension at the end
        final double[] bottom = stored(dss, "//RESERVOIR-1/SEDIMENT-BOTTOM/01JAN2020/");
        final double[] held = stored(dss, "//RESERVOIR-1/SEDIMENT-SUSP/");
        // in less out equals the last bottom and suspended amounts, within a millionth of in.
        assertEquals(in - out, bottom[bottom.length - 1] + held[held.length - 1], 1e-6 * in);
    }

    /**
     * Chen's trap retains 1 - exp(-w A / Q) of a grade settling at w: the gravel grade (2-64 mm, some tenths of a
     * metre a second) over 10,000 m2 at 20 m3/s at most is all retained, where the clay grade passes.
     */
    @Test
    void chenReservoirRetainsTheGradesByTheirFallVelocity() throws Exception {
        final String dss = chenReservoir("ChenGrades");
        // Not a trace of gravel may leave.
        assertEquals(0.0, java.util.Arrays.stream(stored(dss, "//RESERVOIR-1/SEDIMENT LOAD-GRAVEL/")).sum(), 0.0);
        assertTrue(java.util.Arrays.stream(stored(dss, "//RESERVOIR-1/SEDIMENT LOAD-CLAY/")).sum() > 0.0);
    }

    /**
     * An All Trapped reservoir below Sub-1 (build-up/wash-off, as above) keeps all the load that comes in: the volume
     * of its combined inflow, computed from the toolbar, is the volume of Sub-1's load, and no load leaves.
     */
    @Test
    void allTrappedReservoirKeepsTheVolumeComingIn() throws Exception {
        final String dss = chenReservoir("Trapped", hms.model.basin.reservoir.SedimentMethod.ZERO);
        final double in = java.util.Arrays.stream(stored(dss, "//RESERVOIR-1/SEDIMENT VOLUME-COMBINE/")).sum();
        // The combined inflow's volume equals Sub-1's, within a billionth.
        assertEquals(java.util.Arrays.stream(stored(dss, "//SUB-1/SEDIMENT VOLUME/")).sum(), in, 1e-9 * in);
        assertTrue(in > 0.0);
        assertEquals(0.0, java.util.Arrays.stream(stored(dss, "//RESERVOIR-1/SEDIMENT LOAD/")).sum(), 0.0);
    }

    /**
     * A Pass-Through reservoir below Sub-1 (as above) hands on all that comes in: the volume of its outflow, whose
     * record the Results tab draws, is the volume of its combined inflow.
     */
    @Test
    void passThroughReservoirWritesTheVolumeGoingOut() throws Exception {
        final String dss = chenReservoir("PassThrough", hms.model.basin.reservoir.SedimentMethod.PASS_THROUGH);
        final double in = java.util.Arrays.stream(stored(dss, "//RESERVOIR-1/SEDIMENT VOLUME-COMBINE/")).sum();
        assertTrue(in > 0.0);
        assertEquals(in, java.util.Arrays.stream(stored(dss, "//RESERVOIR-1/SEDIMENT VOLUME/")).sum(), 1e-9 * in);
    }

    /** The build-up/wash-off project with Sub-1 draining to Reservoir-1 as above, computed from the toolbar; its DSS file. */
    private static String chenReservoir(String name) throws Exception {
        return chenReservoir(name, hms.model.basin.reservoir.SedimentMethod.CHEN_VARIABLE_TRAP);
    }

    /** As above, the reservoir's sediment method the one given. */
    private static String chenReservoir(String name, hms.model.basin.reservoir.SedimentMethod method) throws Exception {
        final Project project = buildUpWashOff(name);
        final hms.model.data.DataObserver area = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Area", "", hms.model.data.PairedDataType.ELEVATION_AREA_TABLE);
        // Area flat at 10 from 100 to 120 m, and Q rising from 0 to 20 m3/s over the same span.
        assertEquals(0, area.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {100, 120}),
                new hec.heclib.util.HecDoubleArray(new double[] {10, 10})));
        final hms.model.data.DataObserver q = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Q", "", hms.model.data.PairedDataType.STAGE_FLOW_TABLE);
        assertEquals(0, q.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {100, 120}),
                new hec.heclib.util.HecDoubleArray(new double[] {0, 20})));
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        // Reservoir-1 takes Reach-1's place below Sub-1.
        final hms.model.basin.Reservoir pond = (hms.model.basin.Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
        basin.removeElement(basin.findElementByName("Reach-1"));
        ((Subbasin) basin.findElementByName("Sub-1")).setDownstream(pond, false);
        final hms.model.basin.reservoir.ReservoirEvent route = pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS);
        route.setTableType(hms.model.basin.reservoir.TableType.ELEVATION_AREA_OUTFLOW);
        route.setElevationAreaTable("Area");
        route.setStageFlowTable("Q");
        // 100.5 m is half a metre above the tables' bottom.
        assertEquals(0, route.setInitialValueFromString(hms.model.basin.reservoir.ReservoirVariable.ELEVATION, "100.5"));
        pond.setSedimentMethod(method);
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        compute(project);
        return project.getRunManager().getRun("Run 1").getDssFileName();
    }

    /** Snyder's Fort Worth lag takes its parameters and the peaking coefficient typed right after the method is chosen. */
    @Test
    void snyderFortWorthTabTakesItsValuesAndTheRunComputesFromTheToolbar() throws Exception {
        final Project project = makeProject("FortWorth");
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        ((hms.model.basin.BasinModel) basin.findElementByName("Reach-1")).setRouteMethod(hms.model.basin.RouteMethod.ROUTE_NONE);
        project.getBasinProxy("Basin").release();
        final String run = rainRun(project, new double[] {0, 20, 10, 0, 0, 0});
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        choose(((BasinEditor) waitForPanel(BasinEditor.class)).transformBox, "TSN_Name");
        final SnyderPanel snyder = (SnyderPanel) waitForPanel(SnyderPanel.class);
        // The Fort Worth method is chosen in one event-thread call and the values typed in the
        // next, so its rows are there when typed.
        edt(() -> snyder.methodBox.setSelectedItem(hms.model.basin.transform.SnyderMethod.FT_WORTH.getDisplayName()));
        edt(() -> {
            commit(field(snyder, "TSN_Length_L"), "10");
            commit(field(snyder, "TSN_Centroid_L"), "5");
            commit(field(snyder, "TSN_Slope_L"), "20");
            commit(field(snyder, "TSN_Sand_L"), "30");
            commit(field(snyder, "TSN_Urban_L"), "10");
            commit(field(snyder, "TSN_Cp_L"), "0.6");
        });
        select(tree, "Reach-1");
        save();
        final String file = Files.readString(work.resolve("FortWorth/Basin.basin"));
        assertTrue(file.contains("Snyder Method: Ft Worth\n     Stream Length: 10\n     Centroid Length: 5\n     Weighted Slope: 20\n"
                + "     Percent Sand: 30\n     Percent Urban: 10\n     Snyder Cp: 0.6\n"), file);
        compute(project);
        // The peak flow must pass 1 m3/s.
        assertTrue(java.util.Arrays.stream(stored(run, "//SUB-1/FLOW/01JAN2020/")).max().getAsDouble() > 1.0);
    }

    /** Sub-1 eroding by None with the basin's sediment on: the run computes from the toolbar and Sub-1 passes on no sediment. */
    @Test
    void subbasinWithoutErosionComputesWithSedimentOn() throws Exception {
        final Project project = makeProject("NoErosion");
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        basin.setSedimentRoutingEnabled(true);
        basin.getSedimentRouting().setGradeScale(hms.model.basin.sediment.GradeScaleType.SIMPLE_4);
        basin.getSedimentRouting().setCohesiveTransportPotentialMethod(hms.model.basin.sediment.TransportMethod.ENGELUND_HANSEN);
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        sub.setErosionMethod(hms.model.basin.sediment.ErosionMethodType.NONE);
        ((hms.model.basin.BasinModel) basin.findElementByName("Reach-1")).setRouteMethod(hms.model.basin.RouteMethod.ROUTE_NONE);
        project.getBasinProxy("Basin").release();
        final String run = rainRun(project, new double[] {0, 20, 10, 0, 0, 0});
        compute(project);
        // With no erosion, Sub-1's load sums to exactly zero while the reach still carries flow.
        assertEquals(0.0, java.util.Arrays.stream(stored(run, "//SUB-1/SEDIMENT LOAD/")).sum(), 0.0);
        assertTrue(java.util.Arrays.stream(stored(run, "//REACH-1/FLOW/")).sum() > 0.0);
    }

    /** The toolbar's compute applies the values typed on a method tab first, as File > Save does. */
    @Test
    void toolbarComputeUsesTheValuesTypedButNotYetApplied() throws Exception {
        final Project project = makeProject("Pending");
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        ((Subbasin) basin.findElementByName("Sub-1")).setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        ((Subbasin) basin.findElementByName("Sub-1")).setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        ((hms.model.basin.BasinModel) basin.findElementByName("Reach-1")).setRouteMethod(hms.model.basin.RouteMethod.ROUTE_NONE);
        project.getBasinProxy("Basin").release();
        final String run = rainRun(project, new double[] {0, 20, 10, 0, 0, 0});
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        final BasePanel transform = waitForPanel(hms.gui.timeconcentration.TransformPanel.class);
        edt(() -> {
            commit(field(transform, "TCL_Time_L"), "3");
            commit(field(transform, "TCL_Store_L"), "4.5");
        });
        // Computed without a save, so compute itself must take up the committed values.
        compute(project);
        assertTrue(java.util.Arrays.stream(stored(run, "//SUB-1/FLOW/01JAN2020/")).max().getAsDouble() > 1.0);
    }

    /** Both kinematic-wave planes typed on their tabs take their share of the excess in a run computed right after. */
    @Test
    void kinematicWaveSecondPlaneTypedIsComputed() throws Exception {
        final Project project = makeProject("TwoPlanes");
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.KINEMATIC_WAVE);
        // The transform's channel 3 gets its dimensions on the model, so only the planes are typed
        // on tabs.
        final hms.model.basin.transform.ChannelSegment channel = ((hms.model.basin.transform.KinematicWave) sub.getTransform()).getChannel(3);
        channel.setLength("100");
        channel.setSlope("0.05");
        channel.setManningsN("0.02");
        channel.setBottomWidth("50");
        channel.setSideSlope("1");
        ((hms.model.basin.BasinModel) basin.findElementByName("Reach-1")).setRouteMethod(hms.model.basin.RouteMethod.ROUTE_NONE);
        project.getBasinProxy("Basin").release();
        final String run = rainRun(project, new double[] {0, 20, 10, 0, 0, 0});
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        waitForPanel(KinematicPlanePanel.class);
        final JTabbedPane tabs = frame.getExplorer().getTabs();
        // Every tab whose view is a KinematicPlanePanel is brought to the front and filled alike,
        // so both planes take 50 % of the area.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            final int index = i;
            final Component view = ((JScrollPane) tabs.getComponentAt(i)).getViewport().getView();
            if (view instanceof KinematicPlanePanel plane) {
                edt(() -> {
                    tabs.setSelectedIndex(index);
                    commit(field(plane, "TKW_Plane_Length_L"), "50");
                    commit(field(plane, "TKW_Plane_Slope_L"), "0.1");
                    commit(field(plane, "TKW_Plane_Roughness_L"), "0.05");
                    commit(field(plane, "TKW_Plane_Area_L"), "50");
                });
            }
        }
        select(tree, "Reach-1");
        compute(project);
        // 30 mm over 10 km2 is 300,000 m3; plane 2 left out would pass half of it
        final double volume = java.util.Arrays.stream(stored(run, "//SUB-1/FLOW/01JAN2020/")).sum() * 3600.0;
        // Hourly m3/s summed and multiplied by 3600 gives the volume in m3.
        assertTrue(volume > 250000.0, volume + " m3");
    }

    /** The element editor window of a kinematic-wave subbasin with layered Green and Ampt losses has a loss tab for each plane. */
    @Test
    void layeredGreenAmptSecondPlaneTabEditsThePlane2Loss() throws Exception {
        final Project project = makeProject("LayeredPlanes");
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.KINEMATIC_WAVE);
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LAYERED_GREEN_AMPT);
        project.getBasinProxy("Basin").release();
        final hms.gui.ElementEditor[] editor = new hms.gui.ElementEditor[1];
        // The element editor window is opened through the dialog manager rather than the explorer,
        // with null as the third argument.
        edt(() -> editor[0] = Hms.hmsDialogManager().openElementEditor("Basin", "Sub-1", null));
        final List<BasinPanel5> loss = new ArrayList<>();
        // Waits until exactly two BasinPanel5 tabs are found in the window.
        waitUntil(() -> {
            loss.clear();
            loss.addAll(find(editor[0], BasinPanel5.class));
            return loss.size() == 2;
        });
        // The first tab is mode 1 and the second mode 2, and the second edits the model's second
        // loss.
        assertEquals(1, loss.get(0).mode);
        assertEquals(2, loss.get(1).mode);
        assertTrue(loss.get(1).element == sub.getLossRate2(), "plane 2 tab edits the plane 2 loss");
        edt(() -> editor[0].closeEditor(false));
    }

    /** Kinematic-wave reach routing typed on its tab, with its index flow, computes from the toolbar. */
    @Test
    void kinematicWaveReachTabComputesWithItsIndexFlow() throws Exception {
        final Project project = makeProject("KinematicReach");
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        ((Subbasin) basin.findElementByName("Sub-1")).setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        ((Subbasin) basin.findElementByName("Sub-1")).setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        ((Subbasin) basin.findElementByName("Sub-1")).setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        project.getBasinProxy("Basin").release();
        final String run = rainRun(project, new double[] {0, 20, 10, 0, 0, 0});
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        // route picks Kinematic Wave on the reach and returns its tab.
        final KinematicWavePanel kinematic = (KinematicWavePanel) route(tree, "HKW_Name", KinematicWavePanel.class);
        edt(() -> {
            kinematic.shapeBox.setSelectedItem(hms.model.basin.ChannelShape.TRAPEZOID.toString());
            kinematic.indexBox.setSelectedItem(hms.model.basin.routing.IndexMethod.INDEX_FLOW.getDisplayName());
            commit(field(kinematic, "HKW_Length_L"), "900");
            commit(field(kinematic, "HKW_Slope_L"), "0.003");
            commit(field(kinematic, "HKW_Mannings_L"), "0.05");
            commit(field(kinematic, "HKW_Subreaches_L"), "4");
            commit(field(kinematic, "HKW_Width_L"), "20");
            commit(field(kinematic, "HKW_SideSlope_L"), "1");
            // The index flow row is found by the Muskingum-Cunge key's label.
            commit(field(kinematic, "HMC_IndexFlow_L"), "50");
        });
        select(tree, "Sub-1");
        compute(project);
        assertTrue(java.util.Arrays.stream(stored(run, "//REACH-1/FLOW/01JAN2020/")).max().getAsDouble() > 1.0);
    }

    /** Gage G1 of the given hourly depths (mm) from 01:00 over Sub-1, control and run "Run 1" of six hours. */
    private static String rainRun(Project project, double[] mm) throws Exception {
        // The rain DSS file sits in the project's folder.
        final Path dss = work.resolve(project.name()).resolve("rain.dss");
        final hec.io.TimeSeriesContainer rain = new hec.io.TimeSeriesContainer();
        // Record G1, PRECIP-INC, hourly, in MM; PER-CUM values are each hour's depth.
        rain.fullName = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        rain.values = mm;
        rain.numberValues = mm.length;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new hec.heclib.util.HecTime("01Jan2020", "01:00").getMinutes();
        // write must return 0.
        assertEquals(0, new hec.heclib.dss.HecTimeSeries(dss.toString()).write(rain));
        final hms.model.data.gage.DataEntry gage = hms.model.data.DataStore.getGageData().createGage("G1", "",
                hms.model.data.gage.GageType.PRECIP_GAGE);
        // The gage points to the external DSS file and the record's path.
        gage.setPathPart(hms.model.data.entry.EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss.toString());
        gage.setRelativePath(rain.fullName);
        // made on the event thread, so the met tab the explorer opens for the new model shows it whole
        edt(() -> {
            final hms.model.met.MetProxy metProxy = project.createNewMet("Met", "", true);
            final hms.model.met.MetModel met = metProxy.acquire();
            met.setUnitSystem(2);
            met.setPrecipMethod(hms.model.met.gridded.PrecipMethodType.SPECIFIED_AVERAGE);
            ((hms.model.met.gridded.SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
            metProxy.release();
            metProxy.release();
        });
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        // Six hourly steps from 00:00 to 06:00.
        day.setStartTime(new hec.heclib.util.HecTime("01Jan2020", "00:00"));
        day.setEndTime(new hec.heclib.util.HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertEquals(0, project.saveAll());
        // The run's DSS file name, which stored reads the results from.
        return project.getRunManager().getRun("Run 1").getDssFileName();
    }

    /**
     * Source-1 (flow gage Q1 of the hourly CMS) to Reservoir-1 (controlled outflow on the elevation-storage
     * table "Pool": 100 m empty, 120 m 2,000,000 m3, from 105 m; the structures set by the caller) to Sink-1;
     * met "Met", control "Day" of twelve hours and run "Run 1".
     */
    private static Project reservoirRun(String name, double[] cms,
            java.util.function.Consumer<hms.model.basin.reservoir.ControlledOutflowRoute> structures) {
        // Metric (2) unless a unit system is given.
        return reservoirRun(name, cms, 2, structures);
    }

    /** As above, in a basin of the unit system given (1 U.S. customary, 2 metric). */
    private static Project reservoirRun(String name, double[] cms, int units,
            java.util.function.Consumer<hms.model.basin.reservoir.ControlledOutflowRoute> structures) {
        final Project project = Hms.hmsEngine().createProject(name, work.resolve(name).toString(), "");
        final Path dss = work.resolve(name).resolve("flow.dss");
        final hec.io.TimeSeriesContainer flow = new hec.io.TimeSeriesContainer();
        // Q1 flow in CMS, instantaneous, hourly from 00:00.
        flow.fullName = "//Q1/FLOW/01JAN2020/1HOUR/GAGE/";
        flow.values = cms;
        flow.numberValues = cms.length;
        flow.interval = 60;
        flow.units = "CMS";
        flow.type = "INST-VAL";
        flow.startTime = new hec.heclib.util.HecTime("01Jan2020", "00:00").getMinutes();
        assertEquals(0, new hec.heclib.dss.HecTimeSeries(dss.toString()).write(flow));
        final hms.model.data.gage.DataEntry gage = hms.model.data.DataStore.getGageData().createGage("Q1", "",
                hms.model.data.gage.GageType.FLOW_GAGE);
        gage.setPathPart(hms.model.data.entry.EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss.toString());
        gage.setRelativePath(flow.fullName);
        final hms.model.data.DataObserver curve = (hms.model.data.DataObserver) hms.model.data.DataStore.getPairedDataContainer()
                .createPairedData("Pool", "", hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE);
        // Pool: 0 at 100 m and 2000 (1000 m3) at 120 m, so each metre holds 100.
        assertEquals(0, curve.writeOrdinates(new hec.heclib.util.HecDoubleArray(new double[] {100, 120}),
                new hec.heclib.util.HecDoubleArray(new double[] {0, 2000})));
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(units);
        final hms.model.basin.SourceBasin source = (hms.model.basin.SourceBasin) basin.createElement("Source-1", ElementType.SOURCE);
        ((hms.model.basin.flowmethod.FlowGageMethod) source.selectFlowMethod(hms.model.basin.FlowMethod.GAGE_FLOW)).setGageName("Q1");
        final hms.model.basin.Reservoir pond = (hms.model.basin.Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
        final hms.model.basin.reservoir.ControlledOutflowRoute route = (hms.model.basin.reservoir.ControlledOutflowRoute)
                pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW);
        route.setTableType(hms.model.basin.reservoir.TableType.ELEVATION_STORAGE);
        route.setElevationStorageTable("Pool");
        // 344.4882 FT is the same 105 m, times 0.3048.
        assertEquals(0, route.setInitialValueFromString(hms.model.basin.reservoir.ReservoirVariable.ELEVATION, units == 1 ? "344.4882" : "105"));
        // The caller's structures are added before the links and the save.
        structures.accept(route);
        source.setDownstream(pond, false);
        pond.setDownstream(basin.createElement("Sink-1", ElementType.SINK), false);
        proxy.release();
        project.createNewMet("Met", "", false);
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new hec.heclib.util.HecTime("01Jan2020", "00:00"));
        // 00:00 to 12:00 hourly is 13 steps, one for each flow value, which the tests' 13-step
        // loops count on.
        day.setEndTime(new hec.heclib.util.HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertEquals(0, project.saveAll());
        return project;
    }

    /** Selects the reservoir's structure node of that name (the tree may rebuild the reservoir's nodes meanwhile). */
    private static void selectStructure(JTree tree, String name) throws Exception {
        // Up to 20 tries, each select waiting for the node and half a second after.
        for (int i = 0; i < 20 && !selected(tree, name); i++) {
            select(tree, name);
        }
    }

    /** Computes "Run 1" with the main window's Compute Current Run button. */
    private static void compute(Project project) throws Exception {
        // Run 1 is made the compute spec so the toolbar button computes it.
        hms.model.data.DataStore.setComputeSpec(project.getRunManager().getRun("Run 1"), ElementEditorTest.class);
        // Finds the button whose action's class is named RunComputeAction and clicks it on the
        // event thread; a missing one throws from get.
        edt(() -> find(frame.getContentPane(), javax.swing.AbstractButton.class).stream()
                .filter(b -> b.getAction() != null && "RunComputeAction".equals(b.getAction().getClass().getSimpleName()))
                .findFirst().get().doClick());
        // The compute is waited for by an empty task on the EventBus's serial queue, given up to
        // five minutes.
        hms.util.EventBus.submitSerial(() -> { }).get(5, java.util.concurrent.TimeUnit.MINUTES);
    }

    /** The values of the run's record whose path starts with the given parts. */
    private static double[] stored(String dss, String parts) {
        final hec.io.TimeSeriesContainer series = new hec.io.TimeSeriesContainer();
        // The first catalog path starting with parts; e.g. //SUB-1/FLOW/01JAN2020/ keeps the
        // subbasin's flow of that block. No match fails with "no" and the parts.
        series.fullName = java.util.Arrays.stream(hec.heclib.dss.HecDss.open(dss).getCatalog(false, "*"))
                .filter(p -> p.startsWith(parts)).findFirst().orElseThrow(() -> new AssertionError("no " + parts));
        // read must return 0; the values are the record's own.
        assertEquals(0, new hec.heclib.dss.HecTimeSeries(dss).read(series, false));
        return series.values;
    }

    /** In a U.S.-customary basin the method tabs show the units they take the values in. */
    @Test
    void methodTabsLabelTheirValuesInTheBasinsUnits() throws Exception {
        final Project project = makeProject("Customary", ElementType.DIVERSION);
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        // U.S. customary is set on the model before the tabs open.
        basin.setUnitSystem(1);
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.KINEMATIC_WAVE);
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        // The kinematic wave tabs first, then the methods chosen one by one with their units
        // checked.
        assertUnits(waitForPanel(KinematicPlanePanel.class), "TKW_Plane_Length", "FT");
        assertUnits(waitForPanel(KinematicChannelPanel.class), "TKW_Collect_Area", "MI2");
        assertUnits(waitForPanel(KinematicChannelPanel.class), "TKW_Collect_Bwidth", "FT");
        // methods chosen on the Subbasin tab
        final BasinEditor tab = (BasinEditor) waitForPanel(BasinEditor.class);
        choose(tab.transformBox, "TSN_Name");
        assertUnits(waitForPanel(SnyderPanel.class), "TSN_Slope", "FT/MI");
        choose(tab.transformBox, "TSG_Name");
        assertUnits(waitForPanel(SGraphPanel.class), "TSG_StreamLength", "MI");
        choose(tab.lossBox, "LSC_Name");
        assertUnits(waitForPanel(ScsLossPanel.class), "LSC_InitialAbstraction", "IN");
        choose(tab.surfaceBox, "USM_Name");
        assertUnits(waitForPanel(hms.gui.infiltration.SurfacePanel.class), "USM_MaxSurface", "IN");
        choose(tab.baseflowBox, "BBO_Name");
        assertUnits(waitForPanel(BasinPanel.class), "BBO_Init", "CFS");
        // a routing method chosen on the reach tab, and the diversion's limits
        final BasePanel cunge = route(tree, "HMC_Name", ReachEditPanel.class);
        assertUnits(cunge, "HMC_Length", "FT");
        assertUnits(cunge, "HMC_IndexFlow", "CFS");
        select(tree, "Diversion-1");
        assertUnits(waitForPanel(DiversionPanel.class), "ElementDiversion_MaxQ", "CFS");
    }

    /** Chen Variable-Trap chosen in the reservoir's sediment box brings its Sediment tab and names the sediment node at once. */
    @Test
    void reservoirSedimentMethodShowsItsTabAndNodeAtOnce() throws Exception {
        final Project project = makeProject("Trap", ElementType.RESERVOIR);
        // Basin sediment on, so the reservoir offers a sediment method.
        project.getBasinProxy("Basin").acquireModel().setSedimentRoutingEnabled(true);
        project.getBasinProxy("Basin").release();
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reservoir-1");
        final BasePanel shown = waitForPanel(hms.gui.g.element.BasinTable.class);
        edt(() -> comboAfter(shown, "ElementReservoir_SedMethod_L").setSelectedItem(
                hms.model.basin.reservoir.SedimentMethod.CHEN_VARIABLE_TRAP.getDisplayName()));
        waitForPanel(hms.gui.basin.ReservoirPanel.class);
        final javax.swing.tree.TreeNode reservoir = (javax.swing.tree.TreeNode) hms.gui.actions2.MainWindowDriver
                .path(tree, "Reservoir-1").getLastPathComponent();
        // The reservoir's last child node must carry the Chen method's name.
        waitUntil(() -> Messages.getText("RSV_Name").equals(reservoir.getChildAt(reservoir.getChildCount() - 1).toString()));
    }

    /** Muskingum chosen in the reach's sediment box brings its Sediment tab and names the reach's sediment node at once. */
    @Test
    void reachSedimentMethodShowsItsTabAndNodeAtOnce() throws Exception {
        final Project project = makeProject("Routed");
        project.getBasinProxy("Basin").acquireModel().setSedimentRoutingEnabled(true);
        project.getBasinProxy("Basin").release();
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reach-1");
        final ElementReachPanel reachTab = (ElementReachPanel) waitForPanel(ElementReachPanel.class);
        // The choice is posted and answered Yes, then the Sediment tab and node are waited for.
        SwingUtilities.invokeLater(() -> reachTab.sedimentMethodBox.setSelectedItem(Messages.getText("HMR_Name")));
        answerConfirm("Yes");
        waitForPanel(EmuPanel.class);
        final javax.swing.tree.TreeNode reach = (javax.swing.tree.TreeNode) hms.gui.actions2.MainWindowDriver
                .path(tree, "Reach-1").getLastPathComponent();
        waitUntil(() -> Messages.getText("HMR_Name").equals(reach.getChildAt(reach.getChildCount() - 1).toString()));
    }

    /** Constant chosen in the reach's loss/gain box brings its Loss/Gain tab at once. */
    @Test
    void reachLossMethodShowsItsTabAtOnce() throws Exception {
        makeProject("Lost");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Reach-1");
        final ElementReachPanel reachTab = (ElementReachPanel) waitForPanel(ElementReachPanel.class);
        SwingUtilities.invokeLater(() -> reachTab.lossMethodBox.setSelectedItem(Messages.getText("HCC_Name")));
        answerConfirm("Yes");
        waitForPanel(ConstantLossPanel.class);
    }

    /** The basin's Sediment option turned on, then off, in the basin's tab adds, then removes, the reach's sediment node at once. */
    @Test
    void basinSedimentOptionAddsAndRemovesSedimentNodesAtOnce() throws Exception {
        makeProject("Toggled");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        final routingConfigBox basinTab = (routingConfigBox) waitForPanel(routingConfigBox.class);
        // True when Reach-1 has a child whose node type is CHANNELSEDIMENT.
        final BooleanSupplier sedimentNode = () -> {
            final ProjectListTreeNode reach = (ProjectListTreeNode) hms.gui.actions2.MainWindowDriver.path(tree, "Reach-1").getLastPathComponent();
            for (int i = 0; i < reach.getChildCount(); i++) {
                if (((hms.NodeData) ((ProjectListTreeNode) reach.getChildAt(i)).getUserObject()).getType() == hms.NodeType.CHANNELSEDIMENT) {
                    return true;
                }
            }
            return false;
        };
        // No sediment node before the option is turned on.
        assertFalse(sedimentNode.getAsBoolean());
        SwingUtilities.invokeLater(() -> basinTab.sedimentCombo.setSelectedItem(Messages.getText("Basin_Yes")));
        waitUntil(sedimentNode);
        // Only turning it off is followed by answerConfirm.
        SwingUtilities.invokeLater(() -> basinTab.sedimentCombo.setSelectedItem(Messages.getText("Basin_No")));
        answerConfirm("Yes");
        waitUntil(() -> !sedimentNode.getAsBoolean());
    }

    /** Flow Ratio No in the basin's tab: Sub-1's ratio of 0.5 no longer scales its flow, nor is it saved (which reads as Yes). */
    @Test
    void basinFlowRatioNoDropsTheSubbasinsRatio() throws Exception {
        final Project project = makeProject("Ratio");
        final BasinModel2 basin = project.getBasinProxy("Basin").acquireModel();
        final Subbasin sub = (Subbasin) basin.findElementByName("Sub-1");
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        ((hms.model.basin.BasinModel) basin.findElementByName("Reach-1")).setRouteMethod(hms.model.basin.RouteMethod.ROUTE_NONE);
        basin.setFlowRatioEnabled(true);
        // Ratio 0.5 on Sub-1, with the basin's flow ratio on.
        sub.setFlowRatio("0.5");
        project.getBasinProxy("Basin").release();
        // One 20 mm hour.
        final String run = rainRun(project, new double[] {0, 20, 0, 0, 0, 0});
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        final routingConfigBox basinTab = (routingConfigBox) waitForPanel(routingConfigBox.class);
        edt(() -> basinTab.flowRatioCombo.setSelectedItem(Messages.getText("Basin_No")));
        compute(project);
        // 20 mm over 10 km2 in an hour
        assertEquals(55.556, java.util.Arrays.stream(stored(run, "//SUB-1/FLOW/01JAN2020/")).max().getAsDouble(), 0.01);
        save();
        assertFalse(Files.readString(work.resolve("Ratio/Basin.basin")).contains("Flow Ratio: 0.5"));
    }

    /** Unregulated Outputs turned on in the basin while its tab is open, with Missing Flow To Zero, is kept on File > Save. */
    @Test
    void basinUnregulatedOutputsSetWhileItsTabIsOpenIsKeptOnSave() throws Exception {
        final Project project = makeProject("Unregulated");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        waitForPanel(routingConfigBox.class);
        final BasinModel3 proxy = project.getBasinProxy("Basin");
        final BasinModel2 basin = proxy.acquireModel();
        // Both flags are set on the event thread while the basin tab is open.
        edt(() -> {
            basin.setUnregulatedOutputRequired(true);
            basin.setMissingFlowToZero(true);
        });
        // An empty event-thread call lets the work queued by the change finish before the save.
        edt(() -> { });
        save();
        // The save must leave the flag on.
        assertTrue(basin.isUnregulatedOutputRequired());
        proxy.release();
    }

    /** Flow Ratio Yes saved from the basin's tab brings the Ratio row into the Options tab of a subbasin's map editor left open. */
    @Test
    void basinFlowRatioYesShowsInAnOpenMapEditorsOptions() throws Exception {
        makeProject("Options");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        waitUntil(() -> frame.getMapPanel() != null && frame.getMapPanel().isShowing());
        final hms.map.MapPanel map = frame.getMapPanel();
        // The element placed at (100, 60) is the one opened below as Subbasin-1.
        place(map, 3, 100, 60);
        edt(() -> frame.selectMapTool(0));
        final ElementOptionsPanel options = find(openMapEditor(map, 100, 60, "Subbasin-1"), ElementOptionsPanel.class).get(0);
        // No ratio row while the flow ratio is off.
        edt(() -> assertFalse(options.isAncestorOf(options.ratioField)));
        final routingConfigBox basinTab = (routingConfigBox) waitForPanel(routingConfigBox.class);
        edt(() -> basinTab.flowRatioCombo.setSelectedItem(Messages.getText("Basin_Yes")));
        save();
        // After the save the row must join the open panel.
        waitUntil(() -> options.isAncestorOf(options.ratioField));
    }

    /** A method chosen on the diversion's or the source's tab brings its tab and names the element's node at once. */
    @Test
    void diversionAndSourceMethodsShowTheirTabAndNodeAtOnce() throws Exception {
        makeProject("Chosen", ElementType.DIVERSION, ElementType.SOURCE);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Diversion-1");
        final DiversionPanel diversion = (DiversionPanel) waitForPanel(DiversionPanel.class);
        SwingUtilities.invokeLater(() -> diversion.divertMethodBox.setSelectedItem(Messages.getText("DCO_Name")));
        answerConfirm("Yes");
        waitForPanel(DcoPanel.class);
        // firstChild reads the diversion's first child node.
        waitUntil(() -> Messages.getText("DCO_Name").equals(firstChild(tree, "Diversion-1")));
        select(tree, "Source-1");
        final SourcePanel source = (SourcePanel) waitForPanel(SourcePanel.class);
        SwingUtilities.invokeLater(() -> source.flowMethodBox.setSelectedItem(Messages.getText("SFC_Name")));
        answerConfirm("Yes");
        waitForPanel(SfcPanel.class);
        waitUntil(() -> Messages.getText("SFC_Name").equals(firstChild(tree, "Source-1")));
    }

    /**
     * A reach, a diversion and a source placed with the map's tools: the editor a double-click on
     * each opens shows the tab of the method chosen in it.
     */
    @Test
    void mapEditorShowsTheTabOfTheMethodChosenInIt() throws Exception {
        makeProject("Popup");
        select(frame.getExplorer().getProjectTree(), "Basin");
        waitUntil(() -> frame.getMapPanel() != null && frame.getMapPanel().isShowing());
        final hms.map.MapPanel map = frame.getMapPanel();
        // Two clicks at 300 and 380 make a reach, opened below at its midpoint 340 as Reach-2,
        // Reach-1 being taken by makeProject.
        place(map, 4, 300, 60, 380, 60);
        place(map, 7, 100, 60);
        place(map, 8, 200, 60);
        edt(() -> frame.selectMapTool(0));

        final Container reach = openMapEditor(map, 340, 60, "Reach-2");
        final ElementReachPanel route = find(reach, ElementReachPanel.class).get(0);
        SwingUtilities.invokeLater(() -> route.routeMethodBox.setSelectedItem(Messages.getText("HMU_Name")));
        answerConfirm("Yes");
        waitUntil(() -> !find(reach, MuskingumPanel.class).isEmpty());

        final Container diversion = openMapEditor(map, 100, 60, "Diversion-1");
        final DiversionPanel divert = find(diversion, DiversionPanel.class).get(0);
        SwingUtilities.invokeLater(() -> divert.divertMethodBox.setSelectedItem(Messages.getText("DPU_Name")));
        answerConfirm("Yes");
        waitUntil(() -> !find(diversion, HeadDischargePumpPanel.class).isEmpty());

        final Container source = openMapEditor(map, 200, 60, "Source-1");
        final SourcePanel inflow = find(source, SourcePanel.class).get(0);
        SwingUtilities.invokeLater(() -> inflow.flowMethodBox.setSelectedItem(Messages.getText("SFC_Name")));
        answerConfirm("Yes");
        waitUntil(() -> !find(source, SfcPanel.class).isEmpty());
    }

    /** A diversion's map editor left open when the next project opens closes once, with no exception. */
    @Test
    void mapEditorLeftOpenClosesWithItsProject() throws Exception {
        makeProject("Left");
        select(frame.getExplorer().getProjectTree(), "Basin");
        waitUntil(() -> frame.getMapPanel() != null && frame.getMapPanel().isShowing());
        final hms.map.MapPanel map = frame.getMapPanel();
        place(map, 7, 100, 60);
        edt(() -> frame.selectMapTool(0));
        final Container editor = openMapEditor(map, 100, 60, "Diversion-1");
        final List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            // the project's closing and its basin's closing each ask the editor to close
            makeProject("Next");
            // isDisplayable turns false once the editor window is disposed.
            waitUntil(() -> !editor.isDisplayable());
            // An empty event-thread call lets any queued close work run before the handler is
            // restored.
            edt(() -> { });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertTrue(thrown.isEmpty(), thrown::toString);
    }

    /** A diversion's map editor closed with a description typed but not applied asks first, and its yes applies it. */
    @Test
    void mapEditorOfADiversionClosesAndAppliesWhatWasTyped() throws Exception {
        final Project project = makeProject("Closed");
        select(frame.getExplorer().getProjectTree(), "Basin");
        waitUntil(() -> frame.getMapPanel() != null && frame.getMapPanel().isShowing());
        final hms.map.MapPanel map = frame.getMapPanel();
        place(map, 7, 100, 60);
        edt(() -> frame.selectMapTool(0));
        final Container editor = openMapEditor(map, 100, 60, "Diversion-1");
        // The description is committed but not applied; the Close button then asks to apply it.
        edt(() -> commit(find(editor, DiversionPanel.class).get(0).descriptionField, "Canal"));
        // Posted with invokeLater so the question can be answered while the click's handling waits
        // on it.
        SwingUtilities.invokeLater(() -> find(editor, javax.swing.JButton.class).stream()
                .filter(b -> Messages.getText("CompEditor_Close").equals(b.getText())).findFirst().get().doClick());
        answerConfirm("Yes");
        waitUntil(() -> !editor.isShowing());
        // Yes must have applied the description.
        assertEquals("Canal", project.getBasinProxy("Basin").acquireModel().findElementByName("Diversion-1").getDescription());
        project.getBasinProxy("Basin").release();
    }

    /**
     * A constant diversion of 4 m3/s below a 10 m3/s source, run three hours (nothing diverted at the start, 4 m3/s
     * from the first hour): its summary, in volume units, gives the 36 (1000 m3) its target received, the run's
     * inflow (108) less its outflow (72).
     */
    @Test
    void diversionSummaryTotalsTheDiversionFromTheRunStart() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Totals", work.resolve("Totals").toString(), "");
        // Lets the explorer's load of the new project finish before the basin is built.
        edt(() -> { });
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final hms.model.basin.SourceBasin source = (hms.model.basin.SourceBasin) basin.createElement("Source-1", ElementType.SOURCE);
        ((hms.model.basin.flowmethod.ConstantFlowMethod) source.selectFlowMethod(hms.model.basin.FlowMethod.CONSTANT_FLOW)).setFlowParam("10");
        final hms.model.basin.Diversion diversion = (hms.model.basin.Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
        // A constant 4 m3/s diversion; setFlowText2 must return 0.
        assertEquals(0, ((hms.model.basin.diverter.ConstantDiverter) diversion.setDiverterType(
                hms.model.basin.diverter.DiversionCapEvent.CONSTANT)).setFlowText2("4"));
        source.setDownstream(diversion, false);
        diversion.setDownstream(basin.createElement("Sink-1", ElementType.SINK), false);
        // The diverted flow goes to Sink-2 and the rest to Sink-1.
        diversion.setDivertTo((hms.model.basin.Basin) basin.createElement("Sink-2", ElementType.SINK), false);
        proxy.release();
        project.createNewMet("Met", "", false);
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new hec.heclib.util.HecTime("01Jan2020", "00:00"));
        // Three hourly steps from 00:00.
        day.setEndTime(new hec.heclib.util.HecTime("01Jan2020", "03:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        assertEquals(0, project.saveAll());
        compute(project);
        // The diversion becomes the explorer's selection before the summary is opened.
        hms.model.data.DataStore.setSelectedItems(List.of(diversion), hms.gui.explorer.ExplorerPanel.class);
        // Windows open before the menu click, so the summary is the first new showing window.
        final List<java.awt.Window> before = List.of(java.awt.Window.getWindows());
        // Clicks Results > Summary through the menu bar.
        edt(() -> {
            final javax.swing.JMenuBar bar = frame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                if (Messages.getText("MainFrame_Menu_Results").equals(bar.getMenu(i).getText())) {
                    for (Component c : bar.getMenu(i).getMenuComponents()) {
                        if (c instanceof JMenuItem && Messages.getText("MainFrame_Menu_Summary").equals(((JMenuItem) c).getText())) {
                            ((JMenuItem) c).doClick();
                        }
                    }
                }
            }
        });
        final java.awt.Window[] summary = new java.awt.Window[1];
        waitUntil(() -> (summary[0] = java.util.Arrays.stream(java.awt.Window.getWindows())
                .filter(w -> w.isShowing() && !before.contains(w)).findFirst().orElse(null)) != null);
        waitUntil(() -> find(summary[0], javax.swing.JRadioButton.class).size() == 2);
        // The second radio button switches to volume units.
        edt(() -> find(summary[0], javax.swing.JRadioButton.class).get(1).doClick());
        final String total = Messages.getText("DivSum_TotalDiversion_L");
        final String[] value = new String[1];
        // The total is the label right after the Total Diversion label, once its text holds a
        // bracket.
        waitUntil(() -> {
            final List<javax.swing.JLabel> labels = find(summary[0], javax.swing.JLabel.class);
            for (int i = 0; i < labels.size() - 1; i++) {
                if (total.equals(labels.get(i).getText()) && labels.get(i + 1).getText().contains("(")) {
                    value[0] = labels.get(i + 1).getText();
                    return true;
                }
            }
            return false;
        });
        // Closed before the check, so a failure leaves no window open.
        edt(() -> summary[0].dispatchEvent(new java.awt.event.WindowEvent(summary[0], java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // The number before the first space, without thousands commas; 36 comes from the diverted
        // flow's trapezoids, (0 + 4) / 2 + 4 + 4 = 10 m3/s hours, x 3.6.
        assertEquals(36, Double.parseDouble(value[0].substring(0, value[0].indexOf(' ')).replace(",", "")), 1e-6, value[0]);
    }

    /** Clicks the map with the tool (a reach takes a second click) and creates the element offered. */
    private static void place(hms.map.MapPanel map, int tool, int... xy) throws Exception {
        // Selects the tool, then sends a press and a release at each point in turn.
        edt(() -> frame.selectMapTool(tool));
        for (int i = 0; i < xy.length; i += 2) {
            final int x = xy[i], y = xy[i + 1];
            edt(() -> {
                for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED}) {
                    map.dispatchEvent(new java.awt.event.MouseEvent(map, id, System.currentTimeMillis(), 0, x, y, 1, false,
                            java.awt.event.MouseEvent.BUTTON1));
                }
            });
        }
        // Waits for a Create button in any showing window and clicks it.
        final javax.swing.JButton[] create = new javax.swing.JButton[1];
        waitUntil(() -> (create[0] = java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing)
                .flatMap(w -> find(w, javax.swing.JButton.class).stream())
                .filter(b -> Messages.getText("NewElement_Create").equals(b.getText())).findFirst().orElse(null)) != null);
        edt(create[0]::doClick);
    }

    /** Double-clicks the named element at the point of the map and returns the editor it opens. */
    private static Container openMapEditor(hms.map.MapPanel map, int x, int y, String name) throws Exception {
        // One MOUSE_CLICKED with a click count of 2 stands for the double-click.
        edt(() -> map.dispatchEvent(new java.awt.event.MouseEvent(map, java.awt.event.MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, x, y, 2, false, java.awt.event.MouseEvent.BUTTON1)));
        final Container[] editor = new Container[1];
        // The editor is the showing ElementEditor whose element name matches.
        waitUntil(() -> (editor[0] = java.util.Arrays.stream(java.awt.Window.getWindows())
                .filter(w -> w instanceof hms.gui.ElementEditor && w.isShowing() && name.equals(((hms.gui.ElementEditor) w).getElementName()))
                .findFirst().orElse(null)) != null);
        return editor[0];
    }

    /**
     * The text of the first child of the named node.
     */
    private static String firstChild(JTree tree, String name) {
        return ((javax.swing.tree.TreeNode) hms.gui.actions2.MainWindowDriver.path(tree, name).getLastPathComponent()).getChildAt(0).toString();
    }

    /** The constant diversion's tab writes the flow it diverts, not the diversion's maximum flow. */
    @Test
    void constantDiversionTabWritesItsConstantFlow() throws Exception {
        final Project project = makeProject("Constant", ElementType.DIVERSION);
        ((hms.model.basin.Diversion) project.getBasinProxy("Basin").acquireModel().findElementByName("Diversion-1"))
                .setDiverterType(hms.model.basin.diverter.DiversionCapEvent.CONSTANT);
        project.getBasinProxy("Basin").release();
        assertEquals(0, project.saveAll());
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Diversion-1");
        final BasePanel tab = waitForPanel(DcoPanel.class);
        // a U.S. user's program settings: the thousands separator is not a decimal one
        final hms.model.ProgramSettings settings = hms.model.data.ProjectDataRegistry.getSettings();
        final int units = settings.getDefaultUnitSystem();
        // U.S. customary as the default unit system while the value is typed and saved, put back
        // in finally.
        settings.setDefaultUnitSystem(1);
        try {
            // "7,000" must read as 7000.
            edt(() -> commit(field(tab, "DCO_ConstantFlow_L"), "7,000"));
            save();
        } finally {
            settings.setDefaultUnitSystem(units);
        }
        final hms.model.basin.diverter.ConstantDiverter diverter = (hms.model.basin.diverter.ConstantDiverter)
                ((hms.model.basin.Diversion) project.getBasinProxy("Basin").acquireModel().findElementByName("Diversion-1")).getDiverter();
        project.getBasinProxy("Basin").release();
        assertEquals(7000, diverter.getFlowValue().value(), 1e-9);
        // The diverter's own flow stays undefined; the constant value alone holds 7000.
        assertFalse(diverter.getFlow().isDefined());
        assertTrue(Files.readString(work.resolve("Constant/Basin.basin")).contains("Constant Flow: 7000"));
    }

    @Test
    void usgsLongTermTabWritesItsBurnDate() throws Exception {
        final Project project = makeProject("Burn");
        project.getBasinProxy("Basin").acquireModel().setSedimentRoutingEnabled(true);
        project.getBasinProxy("Basin").release();
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        select(tree, "Sub-1");
        choose(((BasinEditor) waitForPanel(BasinEditor.class)).erosionBox, "EUSGS_LT_Name");
        final BasePanel tab = waitForPanel(DebrisFlowPanel.class);
        // The burn date in the field's date form.
        edt(() -> commit(field(tab, "EUSGS_BurnDate_L"), "01Jul2019"));
        save();
        final String file = Files.readString(work.resolve("Burn/Basin.basin"));
        assertTrue(file.contains("Burn Date: 01Jul2019\n"), file);
    }

    /** The label of the key's row names the units. */
    private static void assertUnits(Container panel, String key, String units) throws Exception {
        // The row's label must start with the key's text and name the units in brackets, e.g.
        // (FT).
        final String title = Messages.getText(key + "_L");
        waitUntil(() -> find(panel, javax.swing.JLabel.class).stream().map(javax.swing.JLabel::getText)
                .anyMatch(t -> t != null && t.startsWith(title) && t.contains("(" + units + ")")));
    }

    /** Picks the method named by the key in the subbasin tab's box and says yes to the change. */
    private static void choose(javax.swing.JComboBox<?> box, String nameKey) throws Exception {
        // Posted with invokeLater so the confirmation can be answered; the check then reads the
        // box on the event thread.
        SwingUtilities.invokeLater(() -> box.setSelectedItem(Messages.getText(nameKey)));
        answerConfirm("Yes");
        edt(() -> assertEquals(Messages.getText(nameKey), box.getSelectedItem()));
    }

    /**
     * Walks the panel in find's order and returns the first combo after the label whose text
     * equals the key's exactly; AssertionError when none follows.
     */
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
        return shownField(panel, "ElementReservoir_InitE_Val_L");
    }

    /** Answers the confirmation the program asks, if it asks (the program setting may turn it off). */
    private static void answerConfirm(String answer) throws Exception {
        // Looks ten times a second for two seconds for a showing dialog holding a JOptionPane; its
        // button with the answer's text is clicked later on the event thread. No dialog within
        // that time returns quietly.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing()
                        && !find((Container) w, javax.swing.JOptionPane.class).isEmpty()) {
                    // A dialog with no button of that text throws.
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
        // Like comboAfter, but labels match by their start, so a label with units after its text
        // still matches; the first ValueField after it is returned.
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
    /** The breach tab filled in: 10 m wide at 101 m, 1:1 sides up to 107 m, in 1 h once the pool passes 106 m (a pipe at 102 m). */
    private static void fillBreach(BreachEditPanel breach, boolean piping) throws Exception {
        // Main direction, 107 to 101 m, 10 m wide, 1:1 sides, 1 h, an elevation trigger at 106 m
        // and linear progression; the pipe rows are filled for piping only.
        edt(() -> {
            breach.directionBox.setSelectedItem(Messages.get("ROB_DirectionMain"));
            commit(breach.topElevField, "107");
            commit(breach.bottomElevField, "101");
            commit(breach.widthField, "10");
            commit(breach.leftSideField, "1");
            commit(breach.rightSideField, "1");
            commit(breach.timeField, "1");
            breach.triggerMethodBox.setSelectedItem(Messages.get("ROB_TriggerMethod_Elev"));
            commit(breach.triggerElevField, "106");
            breach.progressionMethodBox.setSelectedItem(Messages.get("ROB_ProgressionMethod_Linear"));
            if (piping) {
                commit(breach.pipeElevField, "102");
                commit(breach.pipeCoefField, "0.6");
            }
        });
    }

    /**
     * Fails unless the field is enabled and showing; the action event stands for Enter and the
     * focus event for leaving the field.
     */
    private static void commit(ValueField field, String text) {
        assertTrue(field.isEnabled() && field.isShowing(), "field can be typed into");
        field.setText(text);
        field.postActionEvent();
        field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
    }

    private static void save() throws Exception {
        // File and Save are found by their menu texts.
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

    /**
     * Finds the node by name breadth first, waiting while the tree builds it, and selects its
     * path.
     */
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
        // Five rounds of a 100 ms sleep and an empty event-thread call give the explorer about
        // half a second to build the new tabs.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            edt(() -> { });
        }
    }

    /**
     * Checks every tab, taking a scroll pane's view, for the first one of the class; that tab is
     * selected.
     */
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

    /**
     * Runs r on the event thread and waits; an exception from r reaches the caller wrapped in
     * InvocationTargetException. It must not be called on the event thread, where invokeAndWait
     * throws.
     */
    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Evaluates the condition on the event thread up to 200 times, 50 ms apart, about ten seconds,
     * then fails with "timed out"; an exception from the condition ends the wait at once.
     */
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

    /**
     * Depth first over the container's children, each parent before its descendants; windows the
     * root owns are not searched.
     */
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
