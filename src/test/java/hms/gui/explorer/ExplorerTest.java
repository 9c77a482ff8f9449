/*
 * Drives the main window's explorer through MainWindowDriver's statically imported helpers to
 * check that the project, compute and results trees and their popups keep up with the model. Each
 * test creates a fresh project under one shared temporary folder. It then changes the model
 * directly, through tasks on the event bus, or through menus, popups and dialogs, and polls with
 * waitUntil until the tree shows the expected labels. Tree updates arrive later on the event
 * thread, so assertions on nodes sit inside waitUntil or edt rather than running straight after a
 * change. Most tests finish by asserting that the driver's collected errors list is empty.
 */
package hms.gui.explorer;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.gui.actions2.MainWindowDriver;
import hms.model.Project;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The explorer's project tree: selecting a component opens its editor; the node's popup menu copies,
 * renames (in the tree) and deletes it.
 */
class ExplorerTest {

    /**
     * Made once for the class; createProject puts each test's project in it, under the name the
     * test passes.
     */
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Started once for the whole class and paired with stop in the teardown, so all tests
        // share one main window.
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-projects");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    @Test
    void selectOpensEditorAndPopupCopiesRenamesDeletes() throws Exception {
        // The basin, met and control models all exist before explore runs, so each folder already
        // holds its model when its node is looked up.
        createProject(work, "Explored", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Upper", "", false);
        project.createNewMet("Storm", "", false);
        project.createNewControl("Week", "", false);
        // Each call derives its keys from its arguments. For "Basin" the folder key is PE1_Basin
        // and the items are PE1_Popup_Basin_CreateCopy, PE1_Popup_Basin_Rename and
        // PE1_Popup_Basin_Delete.
        explore("Basin", "Upper", "PE1_Popup_Basin_", "CreateCopy", project::getBasinNameList);
        explore("Met", "Storm", "PE1_Popup_Met_", "CreateCopy", project::getMetNameList);
        // The control popup's copy item has the key suffix Copy rather than CreateCopy, giving
        // PE1_Popup_Control_Copy.
        explore("Control", "Week", "PE1_Popup_Control_", "Copy", project::getControlNameList);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** An element added to or moved in a basin shows under the basin's node at once if the node is opened, else once it is. */
    @Test
    void addedElementsShowUnderTheirBasinNodes() throws Exception {
        createProject(work, "Added", "");
        final Project project = Hms.hmsEngine().project();
        final ProjectTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        // Both basins get a J1; only Open is selected below, so Shut shows what an unopened node
        // does.
        for (String name : List.of("Open", "Shut")) {
            project.createNewBasin(name, "", true).acquireModel().createElement("J1", hms.model.project.ElementType.JUNCTION, 0, 0, 0, 0);
        }
        // Shut is made last, so the test waits for its node before selecting Open.
        waitUntil(() -> node(tree, "PE1_Basin", "Shut") != null);
        // Selecting Open opens it, so its element children are filled in.
        edt(() -> tree.setSelectionPath(node(tree, "PE1_Basin", "Open")));
        waitUntil(() -> children(tree, "Open").equals(List.of("J1")));
        // J2 goes into both basins; only Open's node has to show it now.
        for (String name : List.of("Open", "Shut")) {
            project.getBasinProxy(name).acquireModel().createElement("J2", hms.model.project.ElementType.JUNCTION, 10, 0, 10, 0);
        }
        waitUntil(() -> children(tree, "Open").equals(List.of("J1", "J2")));
        // moveAfter("J1", "J2") puts J1 after J2, which is why the expected order becomes J2, J1.
        for (String name : List.of("Open", "Shut")) {
            project.getBasinProxy(name).acquireModel().getElementRegistry().moveAfter("J1", "J2");
        }
        waitUntil(() -> children(tree, "Open").equals(List.of("J2", "J1")));
        // Shut was never opened, so its node still has no children although its basin holds two
        // elements.
        edt(() -> assertTrue(children(tree, "Shut").isEmpty()));
        // Opening Shut now must show the current order J2, J1, not the order in which the elements
        // were added.
        edt(() -> tree.setSelectionPath(node(tree, "PE1_Basin", "Shut")));
        waitUntil(() -> children(tree, "Shut").equals(List.of("J2", "J1")));
        // An empty event drains what the selection queued, so errors raised there are counted
        // below.
        edt(() -> { });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A diversion and a sink placed in a new basin whose node is open show under it, the first element too, the basin's name spaced and read back from its file. */
    @Test
    void elementsPlacedInAnOpenEmptyBasinShow() throws Exception {
        createProject(work, "Placed", "");
        final ProjectTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        // The basin's name has a space, and it has no elements yet when its node is opened.
        final hms.model.basin.BasinModel2 basin = Hms.hmsEngine().project().createNewBasin("Basin 1", "", false).acquireModel();
        waitUntil(() -> node(tree, "PE1_Basin", "Basin 1") != null);
        edt(() -> tree.setSelectionPath(node(tree, "PE1_Basin", "Basin 1")));
        // Lets the selection finish opening the empty node before the first element arrives.
        edt(() -> { });
        basin.createElement("Diversion-1", hms.model.project.ElementType.DIVERSION, 0, 0, 0, 0);
        basin.createElement("Sink-1", hms.model.project.ElementType.SINK, 10, 0, 10, 0);
        // Both elements must show in creation order, the first one included.
        waitUntil(() -> children(tree, "Basin 1").equals(List.of("Diversion-1", "Sink-1")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A reservoir added to an open basin shows its outlets once one is added to its outflow structures. */
    @Test
    void addedReservoirShowsItsNewOutlets() throws Exception {
        createProject(work, "Dammed", "");
        final ProjectTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        final hms.model.basin.BasinModel2 basin = Hms.hmsEngine().project().createNewBasin("Lake", "", true).acquireModel();
        waitUntil(() -> node(tree, "PE1_Basin", "Lake") != null);
        // R1 is created before the node is opened, so it shows as the basin's first child.
        final hms.model.basin.Reservoir pond = (hms.model.basin.Reservoir) basin.createElement("R1", hms.model.project.ElementType.RESERVOIR, 0, 0, 0, 0);
        edt(() -> tree.setSelectionPath(node(tree, "PE1_Basin", "Lake")));
        // Switching to controlled outflow returns the route, which is cast so that an orifice can
        // be set at index 0.
        waitUntil(() -> children(tree, "Lake").equals(List.of("R1")));
        ((hms.model.basin.reservoir.ControlledOutflowRoute) pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW))
                .setConduit(hms.model.basin.hydraulics.StructureType.ORIFICE, 0);
        // R1 is child 0 of Lake; its first child has to carry the localized outlets label.
        waitUntil(() -> {
            final TreeNode r1 = ((TreeNode) node(tree, "PE1_Basin", "Lake").getLastPathComponent()).getChildAt(0);
            return r1.getChildCount() > 0 && r1.getChildAt(0).toString().equals(Messages.getText("ElementReservoir_Outlets"));
        });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A gage and its window added by the HEC-1 import's thread show under the gage's node once each, whether the
     * explorer's tasks run after both were added (the gage's node shows the window already), or the gage's node comes
     * first with its default window and the import's window task runs before the default window's, as they raced.
     */
    @Test
    void gageWindowsAddedByTheImportShowOnce() throws Exception {
        createProject(work, "Gaged", "");
        final ProjectTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        final hms.model.data.gage.DataSource2 gages = hms.model.data.ProjectDataRegistry.getGageData();
        // Both gages get the same window, 12:00 to 17:00 on one day.
        final hec.heclib.util.HecTime start = new hec.heclib.util.HecTime("01Jan2000", "1200");
        final hec.heclib.util.HecTime end = new hec.heclib.util.HecTime("01Jan2000", "1700");
        // SUB1: series and window are both added in one event, before any explorer task runs, so
        // the gage's node sees the window already there.
        edt(() -> gages.updateWindow(gages.addSeries("SUB1", "", hms.model.data.gage.GageType.PRECIP_GAGE),
                hms.model.data.variant.TimeWindow.of(start, end)));
        // SUB2: the gage node adder runs first and the window node adder runs right after, inside
        // the same event, before the tasks that the model queued.
        edt(() -> {
            final hms.model.data.gage.DataEntry gage = gages.addSeries("SUB2", "", hms.model.data.gage.GageType.PRECIP_GAGE);
            new GageNodeAdder("SUB2", hms.model.data.gage.GageType.PRECIP_GAGE).run();
            gages.updateWindow(gage, hms.model.data.variant.TimeWindow.of(start, end));
            new TimeWindowNodeAdder(gage, start, end).run();
        });
        // Lets the tasks queued by both additions run before the nodes are counted.
        edt(() -> { });
        for (String name : List.of("SUB1", "SUB2")) {
            final ProjectListTreeNode gage = tree.findGageChild(name, hms.model.data.gage.GageType.PRECIP_GAGE);
            final List<Object> shown = new ArrayList<>();
            for (int i = 0; i < gage.getChildCount(); i++) {
                // Each child's user object is NodeData whose record value is a time window; these
                // go into a list in node order.
                shown.add(((hms.NodeData) ((ProjectListTreeNode) gage.getChildAt(i)).getUserObject()).getRecord().getValue());
            }
            // Equal lists mean each window shows exactly once and in model order; a duplicate from
            // the raced adders would make the list longer.
            assertEquals(gages.getSeries(name, hms.model.data.gage.GageType.PRECIP_GAGE).getTimeWindows(), shown, name);
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The tab of a new met model, whose radiation methods were never chosen, applies when the explorer leaves it. */
    @Test
    void newMetModelTabApplies() throws Exception {
        createProject(work, "Weather", "");
        // The met model gets a precipitation method but no radiation methods, which is the state
        // this test needs.
        Hms.hmsEngine().project().createNewMet("Rain", "", true).acquire().setPrecipMethod(hms.model.met.gridded.PrecipMethodType.FREQ_HYPOTHETICAL);
        final ExplorerPanel explorer = MainWindowDriver.frame.getExplorer();
        waitUntil(() -> node(explorer.getProjectTree(), "PE1_Met", "Rain") != null);
        edt(() -> explorer.getProjectTree().setSelectionPath(node(explorer.getProjectTree(), "PE1_Met", "Rain")));
        // The met editor panel appearing in the explorer means the node's tab is open.
        waitUntil(() -> !find(explorer, hms.gui.basin.MetEditPanel.class).isEmpty());
        final boolean[] applied = new boolean[1];
        // canCloseTabs runs on the event thread and its result is carried out through the array;
        // true means the tab applied and let the explorer leave it.
        edt(() -> applied[0] = explorer.canCloseTabs(false));
        assertTrue(applied[0]);
    }

    /** A subbasin added to a basin model shows under the node of a met model, made in the session, that serves the basin. */
    @Test
    void newMetModelNodeFollowsItsBasinsSubbasins() throws Exception {
        createProject(work, "Follow", "");
        final Project project = Hms.hmsEngine().project();
        final hms.model.basin.BasinModel2 basin = project.createNewBasin("Land", "", true).acquireModel();
        basin.createElement("Sub-1", hms.model.project.ElementType.SUBBASIN);
        // The met model is made by a CreateDataTask on the event bus, and get() waits until that
        // task is done.
        hms.util.EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.MET, "Snow", "")).get();
        final hms.model.met.MetModel met = project.getMetProxy("Snow").acquire();
        met.setPrecipMethod(hms.model.met.gridded.PrecipMethodType.FREQ_HYPOTHETICAL);
        // The met model is tied to Land and synchronized, so it has Land's Sub-1 before its node
        // is opened.
        met.setBasinUsed("Land", true);
        met.synchronizeBasins();
        final ProjectTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        waitUntil(() -> node(tree, "PE1_Met", "Snow") != null);
        // Land is opened first, then Snow, so the subbasin added next reaches a basin that is
        // loaded and a met node that is open.
        edt(() -> tree.setSelectionPath(node(tree, "PE1_Basin", "Land")));
        edt(() -> tree.setSelectionPath(node(tree, "PE1_Met", "Snow")));
        // Looks only at the met node's direct children, matching labels exactly.
        final java.util.function.Predicate<String> shown = name -> java.util.Collections.list(
                ((TreeNode) node(tree, "PE1_Met", "Snow").getLastPathComponent()).children()).stream().anyMatch(n -> n.toString().equals(name));
        waitUntil(() -> shown.test("Sub-1"));
        // Sub-2 is added after the met node is shown; it must appear under that node without a new
        // selection.
        basin.createElement("Sub-2", hms.model.project.ElementType.SUBBASIN);
        waitUntil(() -> shown.test("Sub-2"));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The atmospheric pressure node of a met model of gridded pressure opens the grid editor with its time shift. */
    @Test
    void gridPressureNodeOpensGridAndTimeShiftEditor() throws Exception {
        createProject(work, "Pressure", "");
        final hms.model.met.MetModel met = Hms.hmsEngine().project().createNewMet("Air", "", true).acquire();
        met.setPrecipMethod(hms.model.met.gridded.PrecipMethodType.FREQ_HYPOTHETICAL);
        // Gridded pressure is the case where the met node gets an atmospheric pressure child.
        met.setPressureType(hms.model.met.pressure.PressureMethod.GRID_PRESSURE);
        final ExplorerPanel explorer = MainWindowDriver.frame.getExplorer();
        final ProjectTree tree = explorer.getProjectTree();
        waitUntil(() -> node(tree, "PE1_Met", "Air") != null);
        edt(() -> tree.setSelectionPath(node(tree, "PE1_Met", "Air")));
        // The path found inside the polling lambda is handed out through this one-slot array.
        final TreePath[] pressure = new TreePath[1];
        waitUntil(() -> {
            final TreeNode air = (TreeNode) node(tree, "PE1_Met", "Air").getLastPathComponent();
            for (int i = 0; i < air.getChildCount(); i++) {
                if (air.getChildAt(i).toString().equals(Messages.getText("GridAtmosphericPressure_Name"))) {
                    // The scan runs over all children and keeps the last child with the localized
                    // label; the poll ends once one has been found.
                    pressure[0] = node(tree, "PE1_Met", "Air").pathByAddingChild(air.getChildAt(i));
                }
            }
            return pressure[0] != null;
        });
        edt(() -> tree.setSelectionPath(pressure[0]));
        // A DataTypeBox appearing in the explorer is taken as the grid editor being open.
        waitUntil(() -> !find(explorer, hms.gui.choice.DataTypeBox.class).isEmpty());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Two runs created back to back (before the explorer's event thread turns) both show in the runs folder of the results tree. */
    @Test
    void runsCreatedBackToBackShowInTheRunsFolder() throws Exception {
        createProject(work, "Runs", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", false);
        project.createNewMet("Met", "", false);
        project.createNewControl("Day", "", false);
        // Both runs are created in one event, so the explorer's updates for the two are queued
        // before either runs.
        edt(() -> {
            assertTrue(project.getRunManager().createRun("Run A", "", "Basin", "Met", "Day"));
            assertTrue(project.getRunManager().createRun("Run B", "", "Basin", "Met", "Day"));
        });
        final ExplorerTree results = MainWindowDriver.frame.getExplorer().getResultsTree();
        // The Runs folder must hold exactly two children, Run A then Run B, so a lost or doubled
        // node fails the wait.
        waitUntil(() -> {
            final TreeNode runs = results.findFolderNode(Messages.getText("PE3_Runs"));
            return runs != null && runs.getChildCount() == 2
                    && "Run A".equals(runs.getChildAt(0).toString()) && "Run B".equals(runs.getChildAt(1).toString());
        });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Two trials or analyses of each kind created back to back (before the explorer's event thread turns) both show in their folder of the results tree. */
    @Test
    void analysesCreatedBackToBackShowInTheirFolders() throws Exception {
        createProject(work, "Analyses", "");
        final Project project = Hms.hmsEngine().project();
        // Each manager gets A and then B in one event, so all twelve additions come before any
        // tree update.
        edt(() -> {
            for (String name : List.of("A", "B")) {
                project.getOptimizationManager().getOrCreate(name);
                project.getEnsembleAnalysisManager().ensureEnsemble(name);
                project.getForecastManager().addAlternative(project.getForecastManager().createAlternative(name, new java.util.HashMap<>()));
                project.getFrequencyAnalysisManager().createAnalysis(name);
                project.getMonteCarloManager().getOrCreateComponent(name);
                project.getDepthAreaAnalysisManager().addAnalysis(name);
            }
        });
        final ExplorerTree results = MainWindowDriver.frame.getExplorer().getResultsTree();
        // Each folder key is polled in turn; each must hold exactly A then B.
        for (String folder : List.of("PE3_Trial", "PE3_Ensemble", "PE3_Forecasts", "PE3_Frequency", "PE3_Uncertainty", "PE3_DepthArea")) {
            waitUntil(() -> {
                final TreeNode node = results.findFolderNode(Messages.getText(folder));
                return node != null && node.getChildCount() == 2
                        && "A".equals(node.getChildAt(0).toString()) && "B".equals(node.getChildAt(1).toString());
            });
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Ordinates added from a frequency analysis's popup show as named nodes at once; Delete Ord on the second deletes the second. */
    @Test
    void frequencyOrdinatesAddedFromThePopupShowNamedAndDeleteOrdDeletesItsOwn() throws Exception {
        createProject(work, "Ordinates", "");
        final hms.model.frequency.FrequencyAnalysis analysis = Hms.hmsEngine().project().getFrequencyAnalysisManager().createAnalysis("F");
        final ExplorerPanel explorer = MainWindowDriver.frame.getExplorer();
        final ComputeTree tree = explorer.getComputeTree();
        waitUntil(() -> tree.findFrequencyNode("F") != null);
        // Ordinate names are the localized PE2_FrequencyOrd prefix plus a 1-based number, giving
        // "<prefix> 1" and "<prefix> 2".
        final String one = Messages.get("PE2_FrequencyOrd") + " 1";
        final String two = Messages.get("PE2_FrequencyOrd") + " 2";
        // Each pass selects the analysis node again, fires the add command through the explorer,
        // and waits for that name before adding the next.
        for (String shown : List.of(one, two)) {
            edt(() -> {
                tree.setSelectionPath(new TreePath(tree.findFrequencyNode("F").getPath()));
                explorer.actionPerformed(new java.awt.event.ActionEvent(tree, 0, "frequency_add_ordinate"));
            });
            waitUntil(() -> ordinates(tree).contains(shown));
        }
        // The model's ordinate names must match the tree's, in the same order.
        assertEquals(List.of(one, two), analysis.getElements().stream().map(hms.model.frequency.AnalysisPoint::getOrdinateName).toList());
        // Child 1 is the second ordinate; removing it must leave only the first, in both the tree
        // and the model.
        edt(() -> {
            tree.setSelectionPath(new TreePath(((AnalysisTreeNode) tree.findFrequencyNode("F").getChildAt(1)).getPath()));
            explorer.actionPerformed(new java.awt.event.ActionEvent(tree, 0, "frequency_remove_ordinate"));
        });
        waitUntil(() -> ordinates(tree).equals(List.of(one)));
        assertEquals(List.of(one), analysis.getElements().stream().map(hms.model.frequency.AnalysisPoint::getOrdinateName).toList());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Compute > Add Parameter keeps the values typed in the uncertainty analysis' editor and shows the parameter's node at once; Delete Param deletes it. */
    @Test
    void uncertaintyParameterAddedFromTheMenuShowsAndDeleteParamDeletesIt() throws Exception {
        createProject(work, "Uncertain", "");
        final hms.model.montecarlo.MonteCarloAnalysis analysis = Hms.hmsEngine().project().getMonteCarloManager().getOrCreateComponent("U");
        final ExplorerPanel explorer = MainWindowDriver.frame.getExplorer();
        final ComputeTree tree = explorer.getComputeTree();
        waitUntil(() -> tree.findUncertaintyNode("U") != null);
        edt(() -> tree.setSelectionPath(new TreePath(tree.findUncertaintyNode("U").getPath())));
        // The test waits for both the panel and the enabled Add Parameter item, so the menu click
        // below is not lost.
        waitUntil(() -> !find(explorer, hms.gui.basin.UncertaintyAnalysisPanel.class).isEmpty()
                && item("MainFrame_Menu_Compute", "CO_UncertaintyAddParameter_L").isEnabled());
        // The panel's text fields are read once; the second to last one is the field whose value
        // is checked as the realization count, 40, at the end.
        final List<JTextField> fields = find(find(explorer, hms.gui.basin.UncertaintyAnalysisPanel.class).get(0), JTextField.class);
        // The value is typed but not applied; the menu action must keep it.
        edt(() -> fields.get(fields.size() - 2).setText("40"));
        click("MainFrame_Menu_Compute", "CO_UncertaintyAddParameter_L");
        waitUntil(() -> tree.findUncertaintyNode("U").getChildCount() == 1);
        // The field still reads 40 after the parameter node appeared, so adding the parameter did
        // not reload the editor over the typed value.
        edt(() -> assertEquals("40", fields.get(fields.size() - 2).getText()));
        // The parameter is child 0 of U; removing it through its command must empty both the
        // model's list and the node.
        edt(() -> {
            tree.setSelectionPath(new TreePath(((AnalysisTreeNode) tree.findUncertaintyNode("U").getChildAt(0)).getPath()));
            explorer.actionPerformed(new java.awt.event.ActionEvent(tree, 0, "uncertainty_remove_parameter"));
        });
        waitUntil(() -> analysis.getParameterList().isEmpty() && tree.findUncertaintyNode("U").getChildCount() == 0);
        // The typed 40 reached the analysis as its realization count.
        assertEquals(40, (int) analysis.getRealizations().value());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A depth-area analysis renamed in the Compute menu's manager keeps its node, under the new name, in the Compute tab. */
    @Test
    void depthAreaAnalysisRenamedInTheManagerKeepsItsNode() throws Exception {
        createProject(work, "RenamedArea", "");
        final Project project = Hms.hmsEngine().project();
        // The analysis is added on the event thread; tree index 1 is the Compute tab's tree.
        edt(() -> project.getDepthAreaAnalysisManager().addAnalysis("Area"));
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        waitUntil(() -> path(computes, "Area") != null);
        // The Compute menu's manager opens a non-modal window, so the test thread goes on to find
        // it by its localized title.
        click("MainFrame_Menu_Compute", "CO_AnalysisManager_L");
        final JDialog manager = dialog(Messages.getText("ComputeMgr_Title_DEPTH_AREA"));
        // Index 0 selects the only analysis, Area, before Rename is pressed.
        edt(() -> find(manager, javax.swing.JList.class).get(0).setSelectedIndex(0));
        press(manager, Messages.getText("ComputeMgr_Rename"));
        final JDialog rename = dialog(Messages.getText("ComputeMgr_Rename"));
        // Setting the option pane's input and then its value to OK answers the rename prompt as if
        // typed and confirmed.
        edt(() -> {
            find(rename, JOptionPane.class).get(0).setInputValue("Storm Area");
            find(rename, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
        });
        // The same node must carry the new name, with no node left under the old one.
        waitUntil(() -> path(computes, "Storm Area") != null && path(computes, "Area") == null);
        // The manager is closed by a window-closing event, so no button label needs to be known.
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The basin's map, closed by choosing a new uncertainty analysis (of no basin) in the Compute tab, opens again when the basin is chosen again. */
    @Test
    void basinChosenAgainAfterANewUncertaintyAnalysisOpensItsMap() throws Exception {
        createProject(work, "Mapped", "");
        final hms.model.basin.BasinModel3 basin = Hms.hmsEngine().project().createNewBasin("Land", "", true);
        Hms.hmsEngine().project().getMonteCarloManager().getOrCreateComponent("U");
        final ExplorerPanel explorer = MainWindowDriver.frame.getExplorer();
        final ProjectTree tree = explorer.getProjectTree();
        // The explorer's tab pane is picked by its component name; index 0 holds the project tree
        // and index 1 the Compute tree.
        final JTabbedPane tabs = find(explorer, JTabbedPane.class).stream().filter(t -> "watershed_explorer".equals(t.getName())).findFirst().get();
        // Two passes: the second checks that the map opens again after the uncertainty analysis
        // closed it in the first.
        for (int i = 0; i < 2; i++) {
            waitUntil(() -> node(tree, "PE1_Basin", "Land") != null);
            edt(() -> tree.setSelectionPath(node(tree, "PE1_Basin", "Land")));
            // The basin counts as chosen when the registry's basin record is this proxy and the
            // map panel is showing.
            waitUntil(() -> hms.model.data.ProjectDataRegistry.getBasinRecord() == basin && MainWindowDriver.frame.getMapPanel() != null
                    && MainWindowDriver.frame.getMapPanel().isShowing());
            edt(() -> tabs.setSelectedIndex(1));
            waitUntil(() -> explorer.getComputeTree().findUncertaintyNode("U") != null);
            edt(() -> explorer.getComputeTree().setSelectionPath(new TreePath(explorer.getComputeTree().findUncertaintyNode("U").getPath())));
            // Choosing U, which has no basin, must clear the registry's basin record.
            waitUntil(() -> hms.model.data.ProjectDataRegistry.getBasinRecord() == null);
            edt(() -> tabs.setSelectedIndex(0));
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Add Band on the temperature index node of a subbasin made banded after its basin was loaded shows the band under it at once; Delete Band drops it. */
    @Test
    void bandAddedFromThePopupShowsAndDeleteBandDropsIt() throws Exception {
        createProject(work, "Banded", "");
        final ExplorerPanel explorer = MainWindowDriver.frame.getExplorer();
        final ProjectTree tree = explorer.getProjectTree();
        final hms.model.basin.BasinModel2 basin = Hms.hmsEngine().project().createNewBasin("Snowy", "", true).acquireModel();
        waitUntil(() -> node(tree, "PE1_Basin", "Snowy") != null);
        // Snowy is opened before the subbasin exists, so the subbasin is made banded after its
        // basin was loaded.
        edt(() -> tree.setSelectionPath(node(tree, "PE1_Basin", "Snowy")));
        final hms.model.basin.Subbasin sub = (hms.model.basin.Subbasin) basin.createElement("Sub-1", hms.model.project.ElementType.SUBBASIN, 0, 0, 0, 0);
        // Temperature index is what gives the subbasin the folder node that carries the band
        // popup.
        sub.setSnowMethod(hms.model.basin.snow.SnowMethod.TEMPERATURE_INDEX);
        final String folder = Messages.getText("TempIndex_Name");
        // The driver's path finds the folder by its localized label.
        waitUntil(() -> path(tree, folder) != null);
        edt(() -> {
            tree.setSelectionPath(path(tree, folder));
            explorer.actionPerformed(new java.awt.event.ActionEvent(tree, 0, "snow_band_add"));
        });
        // The band has to reach the model before the node count is checked.
        waitUntil(() -> ((hms.model.basin.snow.ElevationBandContainer) sub.getSnowmeltMethod()).getBands().size() == 1);
        waitUntil(() -> ((TreeNode) path(tree, folder).getLastPathComponent()).getChildCount() == 1);
        // Posted with invokeLater rather than through edt, because the delete asks in a modal
        // dialog that would keep edt from returning.
        javax.swing.SwingUtilities.invokeLater(() -> explorer.actionPerformed(new java.awt.event.ActionEvent(tree, 0, "snow_band_delete")));
        // The confirmation dialog is titled with the project's name.
        final JDialog confirm = dialog(Hms.hmsEngine().project().name());
        edt(() -> find(confirm, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
        waitUntil(() -> ((hms.model.basin.snow.ElevationBandContainer) sub.getSnowmeltMethod()).getBands().isEmpty()
                && ((TreeNode) path(tree, folder).getLastPathComponent()).getChildCount() == 0);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** With Program Settings' delete warning turned off, a grid deleted from its node goes at once, unasked. */
    @Test
    void gridDeletedWithTheDeleteWarningOffGoesUnasked() throws Exception {
        createProject(work, "Gridded", "");
        final ProjectTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        final hms.model.data.grid.DataType type = hms.model.data.grid.DataType.fromPlugin(hms.NodeType.PRECIP_GRIDSETS);
        // The grid is made by a task on the event bus; get() waits for the task before the tree is
        // polled.
        hms.util.EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.PRECIP_GRIDSETS, "Radar", "")).get();
        waitUntil(() -> path(tree, "Radar") != null);
        // The warning is turned off for this test only; finally sets it back so later tests still
        // get the prompt.
        Hms.hmsEngine().programSettings().setDisplayWarningDeletingElement(false);
        try {
            edt(() -> tree.setSelectionPath(path(tree, "Radar")));
            // Posted with invokeLater, so a dialog, if one opened, would not block the test
            // thread; the wait then needs the node and the registry's grid both gone with no
            // answer given.
            javax.swing.SwingUtilities.invokeLater(() -> new GridDeleteAction().actionPerformed(null));
            waitUntil(() -> path(tree, "Radar") == null
                    && hms.model.data.ProjectDataRegistry.getGridData().getGrid("Radar", type) == null);
        } finally {
            Hms.hmsEngine().programSettings().setDisplayWarningDeletingElement(true);
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Labels of analysis F's children in tree order; the analysis name is fixed at F.
     */
    private static List<String> ordinates(ComputeTree tree) {
        final TreeNode node = tree.findFrequencyNode("F");
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(node.getChildAt(i).toString());
        }
        return names;
    }

    /**
     * Labels of the basin node's children in tree order. The basin's node must exist, since node
     * returns null when it is absent and the cast call then fails.
     */
    private static List<String> children(ProjectTree tree, String basin) {
        final TreeNode node = (TreeNode) node(tree, "PE1_Basin", basin).getLastPathComponent();
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(node.getChildAt(i).toString());
        }
        return names;
    }

    /** A junction renamed in place to an empty name keeps its name, in the basin and in its node, which opens its editor. */
    @Test
    void elementRenamedInPlaceToAnEmptyNameKeepsItsName() throws Exception {
        createProject(work, "Unnamed", "");
        final ProjectTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        final hms.model.basin.BasinModel2 basin = Hms.hmsEngine().project().createNewBasin("B", "", true).acquireModel();
        basin.createElement("J4", hms.model.project.ElementType.JUNCTION, 0, 0, 0, 0);
        waitUntil(() -> node(tree, "PE1_Basin", "B") != null);
        edt(() -> tree.setSelectionPath(node(tree, "PE1_Basin", "B")));
        waitUntil(() -> children(tree, "B").equals(List.of("J4")));
        // The path to J4 is built from the basin node's child 0, since node only searches the
        // folder level.
        final TreePath j4 = node(tree, "PE1_Basin", "B").pathByAddingChild(((TreeNode) node(tree, "PE1_Basin", "B").getLastPathComponent()).getChildAt(0));
        edt(() -> tree.setSelectionPath(j4));
        // the popup's Rename starts the tree's editor on the selected node
        edt(() -> tree.startEditingAtPath(j4));
        waitUntil(tree::isEditing);
        // An empty text committed by stopEditing is the rename being tested.
        edt(() -> {
            find(tree, JTextField.class).get(0).setText("");
            tree.stopEditing();
        });
        // An empty serial task waited on for up to a minute, then an empty event, let the rename's
        // work finish before the checks.
        hms.util.EventBus.submitSerial(() -> { }).get(1, java.util.concurrent.TimeUnit.MINUTES);
        edt(() -> { });
        // The node keeps J4, and so does the model below.
        edt(() -> assertEquals(List.of("J4"), children(tree, "B")));
        assertEquals(List.of("J4"), basin.getElements().stream().map(e -> e.getName()).toList());
        // Selecting J4 again has to open its editor without adding errors.
        edt(() -> tree.setSelectionPath(node(tree, "PE1_Basin", "B").pathByAddingChild(((TreeNode) node(tree, "PE1_Basin", "B").getLastPathComponent()).getChildAt(0))));
        edt(() -> { });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A met model renamed while a basin model has its old name: the basin keeps its node, the met model's node takes the new name. */
    @Test
    void metModelRenamedBesideABasinOfItsName() throws Exception {
        createProject(work, "SameName", "");
        final Project project = Hms.hmsEngine().project();
        final ProjectTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        project.createNewBasin("Storm", "", false);
        project.createNewMet("Storm", "", false);
        waitUntil(() -> node(tree, "PE1_Basin", "Storm") != null && node(tree, "PE1_Met", "Storm") != null);
        // The met model is renamed while a basin still has the old name, so a rename that matched
        // labels alone could hit the basin's node.
        project.renameMet("Storm", "Storm 2");
        waitUntil(() -> node(tree, "PE1_Met", "Storm 2") != null);
        // node searches by folder key, so the same label under the basin and met folders counts as
        // two different nodes.
        edt(() -> {
            assertTrue(node(tree, "PE1_Basin", "Storm") != null);
            assertTrue(node(tree, "PE1_Met", "Storm") == null);
        });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Runs select, copy, rename and delete on one component of a kind. For explore("Met", "Storm",
     * …) the names go [Storm] → [Storm, StormCopy] → [Storm, StormNew] → [StormNew], checked
     * against both the model and the tree.
     */
    private static void explore(String kind, String name, String popup, String copyKey,
            Supplier<List<String>> names) throws Exception {
        final String folderKey = "PE1_" + kind;
        final ExplorerPanel explorer = MainWindowDriver.frame.getExplorer();
        final ProjectTree tree = explorer.getProjectTree();
        waitUntil(() -> node(tree, folderKey, name) != null);

        edt(() -> tree.setSelectionPath(node(tree, folderKey, name)));
        // The editor's tab pane is picked by its component name; showing with at least one tab
        // means the selection opened the component.
        final JTabbedPane editor = find(explorer, JTabbedPane.class).stream()
                .filter(t -> "component_editor".equals(t.getName())).findFirst().get();
        waitUntil(() -> editor.isShowing() && editor.getTabCount() > 0);

        // popup only posts the item's click, so the copy dialog is looked up afterwards by its
        // localized title.
        popup(tree, folderKey, name, popup + copyKey);
        final JDialog copy = dialog(Messages.getText("CopyComp_Title_" + kind));
        final List<JTextField> fields = find(copy, JTextField.class);
        // Field 0 is taken as the new name's field; the default button confirms, as Enter would.
        edt(() -> fields.get(0).setText(name + "Copy"));
        edt(() -> copy.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> names.get().equals(List.of(name, name + "Copy")) && node(tree, folderKey, name + "Copy") != null);

        // Rename starts the tree's in-place editor instead of opening a dialog, so the wait is for
        // isEditing.
        popup(tree, folderKey, name + "Copy", popup + "Rename");
        waitUntil(tree::isEditing);
        edt(() -> {
            find(tree, JTextField.class).get(0).setText(name + "New");
            tree.stopEditing();
        });
        waitUntil(() -> names.get().equals(List.of(name, name + "New")) && node(tree, folderKey, name + "New") != null
                && node(tree, folderKey, name + "Copy") == null);
        // the renamed component has one node, once the rename's tasks are done
        hms.util.EventBus.submitSerial(() -> { }).get(1, java.util.concurrent.TimeUnit.MINUTES);
        edt(() -> { });
        // The folder must list exactly the original and the renamed component, so a second node
        // left by the rename fails here.
        edt(() -> {
            final TreeNode folder = (TreeNode) node(tree, folderKey, name).getParentPath().getLastPathComponent();
            final List<String> shown = new ArrayList<>();
            for (int i = 0; i < folder.getChildCount(); i++) {
                shown.add(folder.getChildAt(i).toString());
            }
            assertEquals(List.of(name, name + "New"), shown);
        });

        popup(tree, folderKey, name, popup + "Delete");
        // Delete asks in a dialog titled with the project's name; OK is given through its option
        // pane.
        final JDialog confirm = dialog(Hms.hmsEngine().project().name());
        edt(() -> find(confirm, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
        waitUntil(() -> names.get().equals(List.of(name + "New")) && node(tree, folderKey, name) == null);
    }

    /**
     * Right-clicks the node (again while focus still settles and closes the menu, or the tree, rebuilt after a
     * change, had another node at its place so that node was selected) and chooses the item.
     */
    private static void popup(ProjectTree tree, String folderKey, String name, String itemKey) throws Exception {
        // Up to ten tries, each sending a right-button press 2 pixels inside the node's bounds and
        // then waiting 300 ms.
        final JPopupMenu[] menu = new JPopupMenu[1];
        for (int i = 0; i < 10 && menu[0] == null; i++) {
            edt(() -> {
                final Rectangle r = tree.getPathBounds(node(tree, folderKey, name));
                // The boolean true marks the press as a popup trigger, so the tree treats it as a
                // request for the popup menu.
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        MouseEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
            });
            Thread.sleep(300);
            // Keeps the last popup menu found on the menu selection path.
            edt(() -> {
                for (javax.swing.MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
                    menu[0] = e instanceof JPopupMenu ? (JPopupMenu) e : menu[0];
                }
                // A menu opened while another node was selected is closed and discarded, so the
                // loop presses again.
                if (menu[0] != null && !tree.getSelectionPath().getLastPathComponent().toString().equals(name)) {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                    menu[0] = null;
                }
            });
        }
        // The item is matched by the localized text of its key.
        final JMenuItem item = find(menu[0], JMenuItem.class).stream()
                .filter(i -> Messages.getText(itemKey).equals(i.getText())).findFirst().get();
        // Posted with invokeLater, so an item that opens a modal dialog does not block the caller.
        // Clearing the selection path first closes the popup before the click.
        javax.swing.SwingUtilities.invokeLater(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            item.doClick();
        });
    }

    /**
     * Searches two levels only: the root's folders by localized label, then that folder's direct
     * children by name. The first match wins.
     */
    private static TreePath node(ProjectTree tree, String folderKey, String name) {
        final TreeNode root = (TreeNode) tree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            final TreeNode folder = root.getChildAt(i);
            if (folder.toString().equals(Messages.getText(folderKey))) {
                for (int j = 0; j < folder.getChildCount(); j++) {
                    if (folder.getChildAt(j).toString().equals(name)) {
                        // The path runs root → folder → node, so it can be selected or extended
                        // with pathByAddingChild.
                        final List<Object> path = new ArrayList<>(List.of(root, folder, folder.getChildAt(j)));
                        return new TreePath(path.toArray());
                    }
                }
            }
        }
        // Null when either the folder or the name is missing; callers poll for this or compare
        // with it.
        return null;
    }
}
