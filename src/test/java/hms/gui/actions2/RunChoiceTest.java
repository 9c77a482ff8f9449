package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.RunProject;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Simulation runs from the main window: the create-run wizard, the current-compute choice on the
 * toolbar, and the run manager's copy, rename and delete.
 */
class RunChoiceTest {

    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-projects");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    @Test
    void createChooseAndManageRuns() throws Exception {
        createProject(work, "Runs", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Upper", "", false);
        project.createNewBasin("Lower", "", false);
        project.createNewMet("Storm", "", false);
        project.createNewControl("Jan", "", false);

        click("MainFrame_Menu_Compute", "CO_CreateRun_L");
        final JDialog wizard = dialog(Messages.getText("CO_CreateRun_L"));
        final JTextField name = find(wizard, JTextField.class).get(0);
        edt(() -> name.setText("Run 1"));
        press(wizard, Messages.getText("RunWiz_Next"));
        final JComboBox<?> basins = find(wizard, JComboBox.class).get(0);
        edt(() -> basins.setSelectedItem("Lower"));
        press(wizard, Messages.getText("RunWiz_Next"));
        press(wizard, Messages.getText("RunWiz_Next"));
        waitUntil(() -> find(wizard, javax.swing.JButton.class).stream()
                .anyMatch(b -> Messages.getText("RunWiz_Finish").equals(b.getText())));
        press(wizard, Messages.getText("RunWiz_Finish"));
        waitUntil(() -> project.getRunManager().getRun("Run 1") != null);
        final RunProject run = project.getRunManager().getRun("Run 1");
        assertEquals(List.of("Lower", "Storm", "Jan"), List.of(run.getBasinName(), run.getMeteorologyName(), run.getControlName()));

        final JComboBox<String> choice = MainWindowDriver.frame.computeCombo;
        final String label = MainToolbar.runLabel("Run 1");
        waitUntil(() -> choice.isEnabled() && items(choice).contains(label));
        edt(() -> choice.setSelectedItem(label));
        waitUntil(() -> ProjectDataRegistry.getComputeSpec() == project.getRunManager().getRun("Run 1"));
        edt(() -> { });
        assertEquals(label, choice.getSelectedItem());

        click("MainFrame_Menu_Compute", "CO_RunMgr_L");
        final JDialog manager = dialog(Messages.getText("RunMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        select(list, "Run 1");
        press(manager, Messages.getText("RunMD_Copy"));
        accept(manager, "Run2");
        waitUntil(() -> project.getRunManager().getRun("Run2") != null && list.getModel().getSize() == 2);
        assertEquals("Lower", project.getRunManager().getRun("Run2").getBasinName());

        select(list, "Run2");
        press(manager, Messages.getText("RunMD_Rename"));
        accept(manager, "Run3");
        waitUntil(() -> project.getRunManager().getRun("Run3") != null && project.getRunManager().getRun("Run2") == null
                && shown(list).contains("Run3"));

        select(list, "Run 1");
        press(manager, Messages.getText("RunMD_Delete"));
        final JDialog confirm = dialog(project.name());
        edt(() -> find(confirm, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
        waitUntil(() -> project.getRunManager().getRun("Run 1") == null && list.getModel().getSize() == 1);
        waitUntil(() -> items(choice).contains(MainToolbar.runLabel("Run3")) && !items(choice).contains(label));

        // a run chosen in the explorer's compute tab becomes the toolbar's current compute
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        waitUntil(() -> path((javax.swing.tree.TreeNode) computes.getModel().getRoot(), "Run3") != null);
        edt(() -> computes.setSelectionPath(path((javax.swing.tree.TreeNode) computes.getModel().getRoot(), "Run3")));
        waitUntil(() -> MainToolbar.runLabel("Run3").equals(choice.getSelectedItem()));

        assertEquals(0, project.saveAll());
        final String runs = read(Path.of(project.projectDirectory(), "Runs.run"));
        assertTrue(runs.contains("Run: Run3") && runs.contains("Basin: Lower") && !runs.contains("Run: Run 1"), runs);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Compute > Create Run beside the current run: the compute list and the Compute menu's item still name the current run, also after a run is deleted. */
    @Test
    void createRunKeepsTheCurrentRunListed() throws Exception {
        final Project project = withRun("Beside", "Run 1");
        final JComboBox<String> choice = MainWindowDriver.frame.computeCombo;
        final String label = MainToolbar.runLabel("Run 1");
        waitUntil(() -> choice.isEnabled() && items(choice).contains(label));
        edt(() -> choice.setSelectedItem(label));
        waitUntil(() -> ProjectDataRegistry.getComputeSpec() == project.getRunManager().getRun("Run 1")
                && label.equals(MainWindowDriver.frame.computeNoneItem.getText()));

        click("MainFrame_Menu_Compute", "CO_CreateRun_L");
        final JDialog wizard = dialog(Messages.getText("CO_CreateRun_L"));
        edt(() -> find(wizard, JTextField.class).get(0).setText("Run 2"));
        press(wizard, Messages.getText("RunWiz_Next"));
        press(wizard, Messages.getText("RunWiz_Next"));
        press(wizard, Messages.getText("RunWiz_Next"));
        waitUntil(() -> find(wizard, javax.swing.JButton.class).stream()
                .anyMatch(b -> Messages.getText("RunWiz_Finish").equals(b.getText())));
        press(wizard, Messages.getText("RunWiz_Finish"));
        waitUntil(() -> items(choice).contains(MainToolbar.runLabel("Run 2")));
        edt(() -> { });
        assertEquals(label, choice.getSelectedItem());
        assertEquals(label, MainWindowDriver.frame.computeNoneItem.getText());

        assertTrue(project.getRunManager().deleteRun("Run 2"));
        waitUntil(() -> !items(choice).contains(MainToolbar.runLabel("Run 2")));
        edt(() -> { });
        assertEquals(label, choice.getSelectedItem());
        assertEquals(label, MainWindowDriver.frame.computeNoneItem.getText());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The run manager's Copy keeps the name offered ("Run 1 - Copy"), spaces and all. */
    @Test
    void copyKeepsTheNameOffered() throws Exception {
        final Project project = withRun("Copies", "Run 1");
        click("MainFrame_Menu_Compute", "CO_RunMgr_L");
        final JDialog manager = dialog(Messages.getText("RunMD_Title"));
        select(find(manager, JList.class).get(0), "Run 1");
        press(manager, Messages.getText("RunMD_Copy"));
        final JDialog copy = owned(manager);
        final String offered = find(copy, JTextField.class).get(0).getText();
        assertEquals("Run 1 - Copy", offered);
        edt(() -> copy.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> project.getRunManager().getRuns().size() == 2);
        assertEquals(offered, project.getRunManager().getRuns().get(1).getName());
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Compute > Run Manager opened again after its window was closed lists the runs and acts on the one selected. */
    @Test
    void runManagerOpenedAgainActsOnTheSelectedRun() throws Exception {
        final Project project = withRun("Again", "Run 1");
        click("MainFrame_Menu_Compute", "CO_RunMgr_L");
        final JDialog first = dialog(Messages.getText("RunMD_Title"));
        edt(() -> first.dispatchEvent(new java.awt.event.WindowEvent(first, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        waitUntil(() -> !first.isShowing());
        click("MainFrame_Menu_Compute", "CO_RunMgr_L");
        final JDialog manager = dialog(Messages.getText("RunMD_Title"));
        select(find(manager, JList.class).get(0), "Run 1");
        press(manager, Messages.getText("RunMD_Copy"));
        accept(manager, "Run2");
        waitUntil(() -> project.getRunManager().getRun("Run2") != null);
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The run manager's Edit opens the editor of the run selected, not the one opened before for another run. */
    @Test
    void editOpensTheSelectedRun() throws Exception {
        final Project project = withRun("Edits", "Run A");
        assertTrue(project.getRunManager().createRun("Run B", "", "Basin", "Met", "Jan"));
        click("MainFrame_Menu_Compute", "CO_RunMgr_L");
        final JDialog manager = dialog(Messages.getText("RunMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        select(list, "Run A");
        press(manager, Messages.getText("RunMD_Edit"));
        dialog("Run A");
        select(list, "Run B");
        press(manager, Messages.getText("RunMD_Edit"));
        final JDialog editor = dialog("Run B");
        edt(() -> editor.dispatchEvent(new java.awt.event.WindowEvent(editor, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A new project of the given name with the basin Basin, the met Met, the control Jan and a run of theirs of the given name. */
    private static Project withRun(String name, String run) throws Exception {
        createProject(work, name, "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", false);
        project.createNewMet("Met", "", false);
        project.createNewControl("Jan", "", false);
        assertTrue(project.getRunManager().createRun(run, "", "Basin", "Met", "Jan"));
        return project;
    }

    /** Waits for the tasks submitted so far and the event thread after them. */
    private static void tasksRun() throws Exception {
        hms.util.EventBus.submitSerial(() -> { }).get(1, java.util.concurrent.TimeUnit.MINUTES);
        edt(() -> { });
    }

    /** A new project's Run 1 (beside the {@code others} runs) renamed in the explorer's Compute tab (its Rename item), {@code typed} entered, and the rename's task run. */
    private static Project renameRunInPlace(String name, String typed, String... others) throws Exception {
        final Project project = withRun(name, "Run 1");
        for (String other : others) {
            assertTrue(project.getRunManager().createRun(other, "", "Basin", "Met", "Jan"));
        }
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        waitUntil(() -> MainWindowDriver.path(computes, "Run 1") != null);
        edt(() -> computes.setSelectionPath(MainWindowDriver.path(computes, "Run 1")));
        edt(() -> MainWindowDriver.frame.getExplorer().actionPerformed(new java.awt.event.ActionEvent(computes, 0, "computable_rename")));
        edt(() -> {
            final JTextField field = find(computes, JTextField.class).get(0);
            field.setText(typed);
            field.postActionEvent();
        });
        tasksRun();
        return project;
    }

    /** The run's Rename in the explorer's Compute tab: the name typed renames the run, not only its node. */
    @Test
    void explorerRenameRenamesTheRun() throws Exception {
        final Project project = renameRunInPlace("Renames", "Wet Run");
        waitUntil(() -> project.getRunManager().getRun("Wet Run") != null && project.getRunManager().getRun("Run 1") == null);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A run renamed in place to an empty name keeps its name, in the run manager and in its node, which opens its editor. */
    @Test
    void explorerRenameToAnEmptyNameKeepsTheRun() throws Exception {
        final Project project = renameRunInPlace("EmptyRenames", "");
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        assertEquals(List.of("Run 1"), project.getRunManager().getRuns().stream().map(RunProject::getName).toList());
        edt(() -> assertTrue(MainWindowDriver.path(computes, "") == null && MainWindowDriver.path(computes, "Run 1") != null));
        edt(() -> computes.setSelectionPath(MainWindowDriver.path(computes, "Run 1")));
        edt(() -> { });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A run renamed in place to another run's name is refused with the project tree's warning: its node reads the name it keeps. */
    @Test
    void explorerRenameToAnotherRunsNameKeepsTheNodesName() throws Exception {
        final Project project = renameRunInPlace("ClashRenames", "Run 2", "Run 2");
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        assertEquals(List.of("Run 1", "Run 2"), project.getRunManager().getRuns().stream().map(RunProject::getName).sorted().toList());
        edt(() -> assertEquals(List.of("Run 1", "Run 2"), java.util.Collections.list(((javax.swing.tree.TreeNode)
                MainWindowDriver.path(computes, "Run 2").getParentPath().getLastPathComponent()).children()).stream().map(String::valueOf).sorted().toList()));
        final JDialog warning = dialog(Messages.getText("ErrPr_Warn"));
        edt(() -> find(warning, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A run renamed in place to a reserved name is refused by the run manager (ERROR 12300): its node reads the name it keeps. */
    @Test
    void explorerRenameToAReservedNameKeepsTheNodesName() throws Exception {
        final Project project = renameRunInPlace("ReservedRenames", "Gage");
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        assertEquals(List.of("Run 1"), project.getRunManager().getRuns().stream().map(RunProject::getName).toList());
        edt(() -> assertTrue(MainWindowDriver.path(computes, "Gage") == null && MainWindowDriver.path(computes, "Run 1") != null));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A run's in-place rename closed on its own name starts no rename and logs no error. */
    @Test
    void explorerRenameToItsOwnNameLogsNoError() throws Exception {
        final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
        final hms.ErrorObserver messages = new hms.ErrorObserver(hms.ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        try {
            final Project project = renameRunInPlace("SameRenames", "Run 1");
            assertEquals(List.of("Run 1"), project.getRunManager().getRuns().stream().map(RunProject::getName).toList());
        } finally {
            messages.releaseReferences();
        }
        assertEquals(List.of(), log);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A depth-area analysis's Rename in the explorer's Compute tab renames the analysis, as its manager's Rename does. */
    @Test
    void explorerRenameRenamesTheDepthAreaAnalysis() throws Exception {
        createProject(work, "AreaRenames", "");
        final Project project = Hms.hmsEngine().project();
        project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        waitUntil(() -> MainWindowDriver.path(computes, "Depth Area 1") != null);
        edt(() -> computes.setSelectionPath(MainWindowDriver.path(computes, "Depth Area 1")));
        edt(() -> MainWindowDriver.frame.getExplorer().actionPerformed(new java.awt.event.ActionEvent(computes, 0, "computable_rename")));
        edt(() -> {
            final JTextField field = find(computes, JTextField.class).get(0);
            field.setText("Outlet Curve");
            field.postActionEvent();
        });
        waitUntil(() -> project.getDepthAreaAnalysisManager().findByName("Outlet Curve", false) != null
                && project.getDepthAreaAnalysisManager().findByName("Depth Area 1", false) == null);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A run, a trial and an uncertainty analysis sharing names, each renamed in its manager to the
     * name another kind holds: the Compute and Results tabs keep the other kinds' nodes, and each
     * node opens its own editor.
     */
    @Test
    void renamesKeepTheNodesOfOtherKindsOfTheirNames() throws Exception {
        final Project project = withRun("SameNames", "A");
        project.getOptimizationManager().getOrCreate("A");
        project.getMonteCarloManager().getOrCreateComponent("B");
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        final javax.swing.JTree results = MainWindowDriver.frame.getExplorer().getTree(2);
        waitUntil(() -> under(computes, "PE2_Run", "A") != null && under(computes, "PE2_Trial", "A") != null
                && under(computes, "PE2_Uncertainty", "B") != null && "[A] [A] [B]".equals(folders(results, RESULTS)));
        renameIn("CO_TrialMgr_L", "ComputeMgr_Title_TRIAL", "ComputeMgr_Rename", "A", "B");
        edt(() -> assertEquals("[A] [B] [B]", folders(computes, COMPUTES)));
        edt(() -> assertEquals("[A] [B] [B]", folders(results, RESULTS)));
        renameIn("CO_UncertaintyManager_L", "ComputeMgr_Title_MONTE_CARLO", "ComputeMgr_Rename", "B", "A");
        edt(() -> assertEquals("[A] [B] [A]", folders(computes, COMPUTES)));
        edt(() -> assertEquals("[A] [B] [A]", folders(results, RESULTS)));
        renameIn("CO_RunMgr_L", "RunMD_Title", "RunMD_Rename", "A", "B");
        edt(() -> assertEquals("[B] [B] [A]", folders(computes, COMPUTES)));
        edt(() -> assertEquals("[B] [B] [A]", folders(results, RESULTS)));
        opens(computes, "PE2_Run", "B", hms.gui.basin.RunPanel.class);
        opens(computes, "PE2_Trial", "B", hms.gui.basin.OptimizationTrialPanel.class);
        opens(computes, "PE2_Uncertainty", "A", hms.gui.basin.UncertaintyAnalysisPanel.class);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A run, a trial, an uncertainty analysis and a frequency analysis all named A: a parameter
     * added to the uncertainty analysis, an ordinate added to the frequency analysis and a
     * parameter added to the trial and deleted show under their own nodes in the Compute tab, and
     * none under the run's.
     */
    @Test
    void parametersAndOrdinatesShowUnderTheNodesOfTheirKind() throws Exception {
        final Project project = withRun("SameNamedChildren", "A");
        final hms.model.optimization.TrialProject trial = project.getOptimizationManager().getOrCreate("A");
        final hms.model.montecarlo.MonteCarloAnalysis uncertainty = project.getMonteCarloManager().getOrCreateComponent("A");
        final hms.model.frequency.FrequencyAnalysis frequency = project.getFrequencyAnalysisManager().createAnalysis("A");
        final javax.swing.JTree computes = MainWindowDriver.frame.getExplorer().getTree(1);
        final java.util.function.Supplier<String> counts = () -> java.util.stream.Stream.of("PE2_Run", "PE2_Trial", "PE2_Uncertainty", "PE2_Frequency")
                .map(key -> under(computes, key, "A"))
                .map(p -> p == null ? "-" : "" + ((javax.swing.tree.TreeNode) p.getLastPathComponent()).getChildCount()).toList().toString();
        waitUntil(() -> "[0, 0, 0, 0]".equals(counts.get()));

        opens(computes, "PE2_Uncertainty", "A", hms.gui.basin.UncertaintyAnalysisPanel.class);
        waitUntil(() -> item("MainFrame_Menu_Compute", "CO_UncertaintyAddParameter_L").isEnabled());
        click("MainFrame_Menu_Compute", "CO_UncertaintyAddParameter_L");
        waitUntil(() -> uncertainty.getParameterList().size() == 1);
        tasksRun();
        edt(() -> assertEquals("[0, 0, 1, 0]", counts.get()));

        edt(() -> {
            computes.setSelectionPath(under(computes, "PE2_Frequency", "A"));
            MainWindowDriver.frame.getExplorer().actionPerformed(new java.awt.event.ActionEvent(computes, 0, "frequency_add_ordinate"));
        });
        waitUntil(() -> frequency.getElements().size() == 1);
        tasksRun();
        edt(() -> assertEquals("[0, 0, 1, 1]", counts.get()));

        opens(computes, "PE2_Trial", "A", hms.gui.basin.OptimizationTrialPanel.class);
        waitUntil(() -> item("MainFrame_Menu_Compute", "CO_TrialAddParameter_L").isEnabled());
        click("MainFrame_Menu_Compute", "CO_TrialAddParameter_L");
        waitUntil(() -> trial.getVariables().size() == 1 && "[0, 1, 1, 1]".equals(counts.get()));
        edt(() -> {
            computes.setSelectionPath(under(computes, "PE2_Trial", "A").pathByAddingChild(
                    ((javax.swing.tree.TreeNode) under(computes, "PE2_Trial", "A").getLastPathComponent()).getChildAt(0)));
            MainWindowDriver.frame.getExplorer().actionPerformed(new java.awt.event.ActionEvent(computes, 0, "optimization_remove_parameter"));
        });
        waitUntil(() -> trial.getVariables().isEmpty());
        tasksRun();
        edt(() -> assertEquals("[0, 0, 1, 1]", counts.get()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A run, an uncertainty analysis and a trial made in that order: the Results tab lists their folders in the Compute tab's order. */
    @Test
    void resultsFoldersTakeTheComputeTabsOrder() throws Exception {
        final Project project = withRun("FolderOrder", "Run 1");
        project.getMonteCarloManager().getOrCreateComponent("U");
        project.getOptimizationManager().getOrCreate("T");
        final javax.swing.JTree results = MainWindowDriver.frame.getExplorer().getTree(2);
        final String expected = java.util.stream.Stream.of("PE3_Runs", "PE3_Trial", "PE3_Uncertainty").map(Messages::getText).toList().toString();
        final java.util.function.Supplier<String> shown = () -> java.util.Collections.list(
                ((javax.swing.tree.TreeNode) results.getModel().getRoot()).children()).toString();
        waitUntil(() -> "[Run 1] [T] [U]".equals(folders(results, RESULTS)));
        tasksRun();
        edt(() -> assertEquals(expected, shown.get()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Renames in the manager of the Compute menu's item (its title and Rename keys), closed once it lists the new name and the explorer's update has run. */
    private static void renameIn(String item, String title, String rename, String from, String to) throws Exception {
        waitUntil(() -> item("MainFrame_Menu_Compute", item).isEnabled());
        click("MainFrame_Menu_Compute", item);
        final JDialog manager = dialog(Messages.getText(title));
        final JList<?> list = find(manager, JList.class).get(0);
        select(list, from);
        press(manager, Messages.getText(rename));
        accept(manager, to);
        waitUntil(() -> shown(list).contains(to) && !shown(list).contains(from));
        tasksRun();
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    }

    /** The title keys of the run, trial and uncertainty folders of the Compute tab and of the Results tab. */
    private static final String[] COMPUTES = {"PE2_Run", "PE2_Trial", "PE2_Uncertainty"}, RESULTS = {"PE3_Runs", "PE3_Trial", "PE3_Uncertainty"};

    /** The names in the tree's folders of the title keys, a list a folder. */
    private static String folders(javax.swing.JTree tree, String... folderKeys) {
        return java.util.Arrays.stream(folderKeys).map(key -> folder(tree, key).toString()).collect(java.util.stream.Collectors.joining(" "));
    }

    /** The node of the name in the tree's folder of the title key, or null. */
    private static javax.swing.tree.TreePath under(javax.swing.JTree tree, String folderKey, String name) {
        return folder(tree, folderKey).stream().filter(node -> name.equals(node.toString())).findFirst()
                .map(node -> new javax.swing.tree.TreePath(node.getPath())).orElse(null);
    }

    /** The nodes in the tree's folder of the title key (none when it has no such folder). */
    private static List<javax.swing.tree.DefaultMutableTreeNode> folder(javax.swing.JTree tree, String folderKey) {
        final javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) tree.getModel().getRoot();
        final List<javax.swing.tree.DefaultMutableTreeNode> nodes = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (Messages.getText(folderKey).equals(root.getChildAt(i).toString())) {
                java.util.Collections.list(root.getChildAt(i).children()).forEach(n -> nodes.add((javax.swing.tree.DefaultMutableTreeNode) n));
            }
        }
        return nodes;
    }

    /** The node of the name in the folder of the title key, chosen, opens an editor of the type. */
    private static void opens(javax.swing.JTree tree, String folderKey, String name, Class<?> editor) throws Exception {
        edt(() -> tree.setSelectionPath(under(tree, folderKey, name)));
        waitUntil(() -> !find(MainWindowDriver.frame.getExplorer().getTabs(), editor).isEmpty());
    }

    private static JDialog owned(JDialog manager) throws Exception {
        final JDialog[] opened = new JDialog[1];
        waitUntil(() -> {
            for (Window w : manager.getOwnedWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    opened[0] = (JDialog) w;
                }
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    private static void accept(JDialog manager, String name) throws Exception {
        final JDialog[] opened = new JDialog[1];
        waitUntil(() -> {
            for (Window w : manager.getOwnedWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    opened[0] = (JDialog) w;
                }
            }
            return opened[0] != null;
        });
        final JTextField field = find(opened[0], JTextField.class).get(0);
        edt(() -> field.setText(name));
        edt(() -> opened[0].getRootPane().getDefaultButton().doClick());
    }

    private static javax.swing.tree.TreePath path(javax.swing.tree.TreeNode node, String name) {
        if (name.equals(node.toString())) {
            return new javax.swing.tree.TreePath(((javax.swing.tree.DefaultMutableTreeNode) node).getPath());
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            final javax.swing.tree.TreePath found = path(node.getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> shown(JList<?> list) {
        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            shown.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return shown;
    }

    private static void select(JList<?> list, String name) throws Exception {
        waitUntil(() -> shown(list).contains(name));
        edt(() -> list.setSelectedIndex(shown(list).indexOf(name)));
    }

    private static List<String> items(JComboBox<String> combo) {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        return items;
    }
}
