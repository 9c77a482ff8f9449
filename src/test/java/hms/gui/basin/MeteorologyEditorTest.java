/*
 * Drives the program's running main window through Swing to check that the meteorologic model
 * editors put what is typed into the model, the .met file or a computed run. These editors include
 * the met model tab, the method tabs, the Parameters menu tables, and the gage, node and
 * interpolation tabs. A one-time setup launches the program on a display with an empty temporary
 * home directory. Each test then builds its own project through the engine, under its own folder
 * of the shared work directory, and selects explorer nodes. It waits for the editor panel to
 * appear among the explorer's tabs, types into fields or table cells on the event thread, saves
 * through File > Save, and reads the written file, the model or the run's DSS output. The static
 * frame and work directory are shared by every test and helper. All component access goes through
 * edt or waitUntil, so it runs on the event thread, and confirmations are answered by finding the
 * showing option-pane dialog.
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
import hms.model.met.evap.EtType;
import hms.model.met.gridded.PrecipMethodType;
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
 * The meteorologic model editors of the main window: the met model tab, a precipitation method's
 * tab and the evapotranspiration table of the Parameters menu write what is typed to the .met file.
 */
class MeteorologyEditorTest {

    /**
     * The main window obtained in start; the menu bar, the explorer tree and the explorer tabs
     * that every helper searches are all reached through it.
     */
    private static MainFrame frame;
    /**
     * Temporary directory made once in start; each test resolves its own project folder under it,
     * so the projects and the files they write stay apart.
     */
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        // An assumption, not an assertion: without a display the whole class is skipped rather
        // than failed, since every test needs the main window shown.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // user.home is pointed at a fresh temporary directory before the program is built, so
        // whatever the program reads from or writes to the home directory starts empty.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        // launchInterface must report success; hmsFrame then returns the window that the field
        // frame keeps for all the helpers.
        assertTrue(Hms.launchInterface(true));
        frame = Hms.hmsFrame();
        // Made after the interface is up; the tests later read the .met and DSS files from here.
        work = Files.createTempDirectory("hms-met");
    }

    @AfterAll
    static void stop() {
        // The interface is shut before the engine, the reverse of the order in which start brought
        // them up.
        Hms.shutdownInterface();
        Hms.shutdownEngine();
    }

    @Test
    void metModelAndPrecipitationTabsWriteTheMetFile() throws Exception {
        // The project is created through the engine rather than the GUI, in work/Met; the .met
        // file read below is Met/Storm.met in that folder.
        final Project project = Hms.hmsEngine().createProject("Met", work.resolve("Met").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        // Sub-1 is the one subbasin; it becomes the met model's station, so both the
        // evapotranspiration table and the .met file get a block for it.
        basin.createElement("Sub-1", ElementType.SUBBASIN);
        proxy.release();
        final hms.model.met.MetProxy metProxy = project.createNewMet("Storm", "", false);
        // MetProxy.acquire gives the model, and release pairs with it on the next line.
        metProxy.acquire().addStation("Sub-1");
        metProxy.release();
        // saveAll's result must be 0 before the GUI part starts, so the editors open on files
        // already on disk.
        assertEquals(0, project.saveAll());

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        // Selecting the met model node opens MetEditPanel among the explorer tabs; waitForPanel
        // also selects that tab, as a user's click would.
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        // commit types the text, fires the action and the focus loss, so the field's value reaches
        // the model whichever of the two events the field listens to.
        edt(() -> commit(met.description, "design storm"));
        // invokeLater rather than edt: the combo change brings up a modal confirmation, and
        // invokeAndWait would block the test thread until that dialog closed; answerConfirm then
        // clicks Yes from the test thread.
        SwingUtilities.invokeLater(() -> met.precipCombo.setSelectedItem(PrecipMethodType.STANDARD_PROJECT.getDisplayName()));
        answerConfirm("Yes");
        // The evapotranspiration method is changed the same way, with its own confirmation
        // answered Yes.
        SwingUtilities.invokeLater(() -> met.evapotransCombo.setSelectedItem(EtType.HAMON.getDisplayName()));
        answerConfirm("Yes");
        // The chosen precipitation method shows as a node named by its display name; selecting it
        // opens the standard project storm's tab.
        select(tree, PrecipMethodType.STANDARD_PROJECT.getDisplayName());
        final BasePanel storm = waitForPanel(StandardProjectPanel.class);
        edt(() -> {
            // Both labels are looked up by their message keys; field returns the value field that
            // follows the label in the panel's component order.
            commit(field(storm, "SPS_IndexPrecip_L"), "9.5");
            commit(field(storm, "SPS_StormArea_L"), "-40");
        });
        // The first save writes the description, both methods and the index precipitation typed so
        // far.
        save();
        final String met1 = Files.readString(work.resolve("Met/Storm.met"));
        // The checks match exact text, including the five-space indent and the newline after each
        // value, so a change to the writer's layout fails them.
        assertTrue(met1.contains("Meteorology: Storm\n     Description: design storm\n"), met1);
        assertTrue(met1.contains("     Precipitation Method: Standard Project Storm\n"), met1);
        assertTrue(met1.contains("     Evapotranspiration Method: Hamon\n"), met1);
        // Index Precipitation is written as 9.5 while Storm Size follows it empty, which shows -40
        // was not stored.
        assertTrue(met1.contains("     Index Precipitation: 9.5\n     Storm Size: \n"), "storm size -40 refused: " + met1);

        // The met model is selected again before the menu is used, so the Parameters menu acts on
        // this model.
        select(tree, "Storm");
        // menu walks Parameters > Evapotranspiration > Hamon and runs the Hamon item's action on
        // the event thread without waiting for it.
        menu(Messages.getText("MainFrame_Menu_Parameters"), hms.model.MethodCategory.EVAPOTRANSPIRATION.getDisplayName(),
                EtType.HAMON.getDisplayName());
        // The Hamon table opens in its own window; waitForWindow returns the first showing window
        // other than the main frame that holds a JTable.
        final java.awt.Window et = waitForWindow(javax.swing.JTable.class);
        final javax.swing.JTable cells = find((Container) et, javax.swing.JTable.class).get(0);
        edt(() -> {
            // Column 0 of row 0 names the subbasin, so the table lists Sub-1, the station added
            // above.
            assertEquals("Sub-1", String.valueOf(cells.getValueAt(0, 0)));
            // Column 1 is edited through the table's own cell editor: editCellAt opens it, and
            // stopCellEditing pushes the text into the table model as a user's Enter would.
            assertTrue(cells.editCellAt(0, 1));
            ((javax.swing.text.JTextComponent) cells.getEditorComponent()).setText("0.2");
            assertTrue(cells.getCellEditor().stopCellEditing());
        });
        // Apply is found by its localized text among the window's buttons, and its doClick runs on
        // the event thread.
        edt(find((Container) et, javax.swing.AbstractButton.class).stream()
                .filter(b -> Messages.getString("Global_Apply").equals(b.getText())).findFirst().orElseThrow()::doClick);
        // Saved again after Apply; the coefficient in the met model reaches the file only through
        // this save.
        save();
        final String file = Files.readString(work.resolve("Met/Storm.met"));
        // The coefficient lies in Sub-1's Et block right after Begin Et names Hamon.
        assertTrue(file.contains("Subbasin: Sub-1\n") && file.contains("     Begin Et: Hamon\n     Hamon Coefficient: 0.2\n"), file);
        // The second save still leaves Storm Size empty: the refused -40 was not kept anywhere to
        // be written later.
        assertTrue(file.contains("     Index Precipitation: 9.5\n     Storm Size: \n"), "storm size still unset: " + file);
    }

    /** The SCS storm's depth typed on its tab reaches the model and the .met file. */
    @Test
    void scsStormDepthIsSaved() throws Exception {
        // Each test names its project folder differently, so this .met file is Scs/Storm.met.
        final Project project = Hms.hmsEngine().createProject("Scs", work.resolve("Scs").toString(), "");
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        final hms.model.met.MetModel storm = project.createNewMet("Storm", "", false).acquire();
        storm.addStation("Sub-1");
        // The precipitation method and its SCS type II storm are set on the model directly, so the
        // GUI part types only the depth.
        storm.setPrecipMethod(PrecipMethodType.HYPOTHETICAL_STORM);
        ((hms.model.met.gridded.HypotheticalStorm) storm.getPrecipMethod()).setStormType(hms.model.met.gridded.StormType.SCS_TYPE_II);
        assertEquals(0, project.saveAll());

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        select(tree, PrecipMethodType.HYPOTHETICAL_STORM.getDisplayName());
        // The hypothetical storm's node opens a PrecipitationPanel, which is where the depth field
        // is looked up.
        final BasePanel scs = waitForPanel(hms.gui.g.meteorology.PrecipitationPanel.class);
        // 48 typed into the depth field is expected back as the line Storm Depth: 48.
        edt(() -> commit(field(scs, "Hypothetical_Depth_L"), "48"));
        save();
        final String file = Files.readString(work.resolve("Scs/Storm.met"));
        assertTrue(file.contains("     Storm Depth: 48\n"), file);
    }

    /**
     * A subbasin's gage selection tab of weighted gages offers the project's precipitation gages; the one checked is
     * saved and listed on the weights tab.
     */
    @Test
    void weightedGagesSelectionOffersTheProjectGages() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Weights", work.resolve("Weights").toString(), "");
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        // G1 is created in the shared gage store as a precipitation gage, so it is the gage the
        // selection tab should offer.
        hms.model.data.DataStore.getGageData().createGage("G1", "", hms.model.data.gage.GageType.PRECIP_GAGE);
        final hms.model.met.MetModel storm = project.createNewMet("Storm", "", false).acquire();
        storm.addStation("Sub-1");
        // WEIGHTED_GAGES is set on the model before saving, so the subbasin's node in the tree
        // leads to the gage selection tab.
        storm.setPrecipMethod(PrecipMethodType.WEIGHTED_GAGES);
        assertEquals(0, project.saveAll());

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        // child returns the path of the first node under Sub-1 in the tree; selecting that path
        // opens the weighted gages selection panel.
        edt(() -> tree.setSelectionPath(child(tree, "Sub-1")));
        final WeightedGagesSelectionPanel gages = (WeightedGagesSelectionPanel) waitForPanel(WeightedGagesSelectionPanel.class);
        edt(() -> {
            // Exactly one check box is expected, for G1; the box is then checked on the event
            // thread.
            assertEquals(1, gages.gageBoxes.size());
            gages.gageBoxes.get(0).setSelected(true);
        });
        save();
        final String file = Files.readString(work.resolve("Weights/Storm.met"));
        // The Gage: G1 line must be the last one in the block, right before End:.
        assertTrue(file.contains("Subbasin: Sub-1\n") && file.contains("     Gage: G1\nEnd:"), file);
        // the weights tab beside it lists the gage checked, its depth and temporal weights
        final WeightsPanel weights = (WeightsPanel) waitForPanel(WeightsPanel.class);
        // Two value fields are expected on the weights tab for the one gage checked; waitUntil
        // polls until they appear and fails after its timeout if they never do.
        waitUntil(() -> find(weights, ValueField.class).size() == 2);
    }

    /**
     * The Total Storm tab of an English met model with gage weights takes a total-storm gage's depth in inches:
     * 2 in typed, spread by the recording gage's pattern, is 2 in (50.8 mm) in the run, which stores inches.
     */
    @Test
    void totalStormGageOfAnEnglishMetModelTakesItsDepthInInches() throws Exception {
        final Path dir = work.resolve("TotalStorm");
        final Project project = Hms.hmsEngine().createProject("TotalStorm", dir.toString(), "");
        final hms.model.basin.Subbasin sub = (hms.model.basin.Subbasin) project.createNewBasin("Basin", "", true).acquireModel()
                .createElement("Sub-1", ElementType.SUBBASIN);
        // The subbasin has an area, and none for its loss, transform and baseflow, so the run
        // computes it with little beyond the precipitation checked.
        sub.setArea("10");
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        // Rain's hourly increments 0, 1, 2, 3, 4, 0, 0 mm from 00:00 add up to 10 mm; that is the
        // pattern the typed depth is spread by.
        gage(dir, "Rain", "PRECIP-INC", hms.model.data.gage.GageType.PRECIP_GAGE, "MM", new double[] {0, 1, 2, 3, 4, 0, 0});
        final hms.model.met.MetModel met = project.createNewMet("Storm", "", true).acquire();
        // Unit system 1 is what the test's description calls an English met model, so its depth
        // fields are in inches.
        met.setUnitSystem(1);
        met.addStation("Sub-1");
        met.setPrecipMethod(PrecipMethodType.WEIGHTED_GAGES);
        // Rain is registered in the met model's data context as a recording gage and Total as a
        // total-storm gage.
        met.getDataContext().getOrCreateGage("Rain", hms.model.data.ComputationCategory.RECORDING);
        met.getDataContext().getOrCreateGage("Total", hms.model.data.ComputationCategory.TOTAL_STORM);
        final hms.model.met.gridded.WeightedGagesMet weights = (hms.model.met.gridded.WeightedGagesMet) met.getSubbasin("Sub-1").getPrecipitation();
        // Rain has all the temporal weight and Total all the volume weight, so the run's depth
        // comes from Total and its timing from Rain.
        weights.addGage("Rain").setTemporalWeight(new hec.heclib.util.HecDouble(1.0));
        weights.addGage("Total").setVolumeWeight(new hec.heclib.util.HecDouble(1.0));
        // The control runs hourly from 00:00 to 06:00 on 1 Jan 2020, six intervals; this matches
        // the gage's start, so its values fall inside the run.
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new hec.heclib.util.HecTime("01Jan2020", "00:00"));
        day.setEndTime(new hec.heclib.util.HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        // The run joins Basin, Storm and Day; computeRunUnspecified later computes it by this
        // name.
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Storm", "Day"));
        assertEquals(0, project.saveAll());

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        // The weighted gages storm tab is reached through the node with this localized name under
        // the met model.
        select(tree, Messages.getText("PE1_Met_GagesPrecip"));
        final BasePanel storm = waitForPanel(WeightedGagesStormPanel.class);
        // The label's text ends with the unit in parentheses; matching " (IN)" makes the test find
        // the field only when the tab shows inches.
        final String title = "Total " + Messages.getString("Gages_Gage_Total_L") + " (IN)";
        edt(() -> {
            // find lists components depth first with each container before its children, so the
            // component right after the label is taken as its value field.
            final List<Component> parts = find(storm, Component.class);
            // If no label has the expected title, the AssertionError names it.
            commit((ValueField) parts.get(1 + parts.indexOf(parts.stream().filter(c -> c instanceof javax.swing.JLabel
                    && title.equals(((javax.swing.JLabel) c).getText())).findFirst().orElseThrow(() -> new AssertionError(title)))), "2");
        });
        // The selection moves to Basin before File > Save, as in the other tests that compute a
        // run.
        select(tree, "Basin");
        save();
        // computeRunUnspecified must return true; a false result means the run did not compute.
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        // The six hourly increments stored for Sub-1 must add up to 2.0 in inches within 1e-4.
        assertEquals(2.0, java.util.Arrays.stream(stored(project.getRunManager().getRun("Run 1").getDssFileName(), "PRECIP-INC")).sum(), 1e-4);
    }

    /**
     * The Gages tab of an English met model with gage weights takes a recording gage's total in inches:
     * 2 in typed over the record's 10 mm weighs as 50.8 mm, 2 in in the run, which stores inches.
     */
    @Test
    void recordingGageTotalOfAnEnglishMetModelIsInInches() throws Exception {
        final Path dir = work.resolve("GageTotal");
        final Project project = Hms.hmsEngine().createProject("GageTotal", dir.toString(), "");
        final hms.model.basin.Subbasin sub = (hms.model.basin.Subbasin) project.createNewBasin("Basin", "", true).acquireModel()
                .createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("10");
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        // This test uses the same 10 mm Rain record as the total-storm test.
        gage(dir, "Rain", "PRECIP-INC", hms.model.data.gage.GageType.PRECIP_GAGE, "MM", new double[] {0, 1, 2, 3, 4, 0, 0});
        final hms.model.met.MetModel met = project.createNewMet("Storm", "", true).acquire();
        met.setUnitSystem(1);
        met.addStation("Sub-1");
        met.setPrecipMethod(PrecipMethodType.WEIGHTED_GAGES);
        ((hms.model.met.gridded.WeightedGagesMethod) met.getPrecipMethod()).setAllowDepthOverride(true);
        met.getDataContext().getOrCreateGage("Rain", hms.model.data.ComputationCategory.RECORDING);
        final hms.model.met.gridded.WeightedGagesMet weights = (hms.model.met.gridded.WeightedGagesMet) met.getSubbasin("Sub-1").getPrecipitation();
        // Rain is given a temporal weight and then a volume weight of 1.0, so both the timing and
        // the depth come from this one gage.
        weights.addGage("Rain").setTemporalWeight(new hec.heclib.util.HecDouble(1.0));
        weights.addGage("Rain").setVolumeWeight(new hec.heclib.util.HecDouble(1.0));
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new hec.heclib.util.HecTime("01Jan2020", "00:00"));
        day.setEndTime(new hec.heclib.util.HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Storm", "Day"));
        assertEquals(0, project.saveAll());

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        select(tree, Messages.getText("PE1_Met_GagesPrecip"));
        // The first JTable on the Gages tab lists the recording gages, with Rain on row 0.
        final javax.swing.JTable cells = find(waitForPanel(MetGagesPanel.class), javax.swing.JTable.class).get(0);
        edt(() -> {
            assertEquals("Rain", String.valueOf(cells.getValueAt(0, 0)));
            assertTrue(cells.editCellAt(0, 1));
            ((javax.swing.text.JTextComponent) cells.getEditorComponent()).setText("2");
            assertTrue(cells.getCellEditor().stopCellEditing());
        });
        select(tree, "Basin");
        save();
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        // The run stores inches, so the hours must add up to the 2 typed, within 1e-4.
        assertEquals(2.0, java.util.Arrays.stream(stored(project.getRunManager().getRun("Run 1").getDssFileName(), "PRECIP-INC")).sum(), 1e-4);
    }

    /** A recording gage's total typed with a thousands separator on the Gages tab is kept whole under a U.S. user's settings. */
    @Test
    void recordingGageTotalKeepsItsThousandsSeparator() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Thousands", work.resolve("Thousands").toString(), "");
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        // Rain is only created in the gage store here; no record is written, as this test does not
        // compute.
        hms.model.data.DataStore.getGageData().createGage("Rain", "", hms.model.data.gage.GageType.PRECIP_GAGE);
        final hms.model.met.MetModel met = project.createNewMet("Storm", "", true).acquire();
        met.addStation("Sub-1");
        met.setPrecipMethod(PrecipMethodType.WEIGHTED_GAGES);
        ((hms.model.met.gridded.WeightedGagesMethod) met.getPrecipMethod()).setAllowDepthOverride(true);
        assertEquals(0, project.saveAll());

        // The default unit system is kept in units and set to 1 for the typing; the finally block
        // puts it back, so later tests see the earlier setting even when this one fails.
        final hms.model.ProgramSettings settings = hms.model.data.ProjectDataRegistry.getSettings();
        final int units = settings.getDefaultUnitSystem();
        settings.setDefaultUnitSystem(1);
        try {
            final JTree tree = frame.getExplorer().getProjectTree();
            select(tree, "Storm");
            select(tree, Messages.getText("PE1_Met_GagesPrecip"));
            final javax.swing.JTable cells = find(waitForPanel(MetGagesPanel.class), javax.swing.JTable.class).get(0);
            edt(() -> {
                assertTrue(cells.editCellAt(0, 1));
                ((javax.swing.text.JTextComponent) cells.getEditorComponent()).setText("1,200");
                assertTrue(cells.getCellEditor().stopCellEditing());
            });
            select(tree, "Basin");
            save();
        } finally {
            settings.setDefaultUnitSystem(units);
        }
        final String file = Files.readString(work.resolve("Thousands/Storm.met"));
        // Only the start of the line is matched, so the text after 1200 on that line is not
        // checked.
        assertTrue(file.contains("     Total Precipitation: 1200"), file);
    }

    /**
     * A subbasin's node tab of inverse distance offers a blank row for a new node, which is saved, and one
     * blank row again after the save; the
     * project opened again reads the gage blocks the program wrote without unused-entry warnings.
     */
    @Test
    void inverseDistanceNodeTabTakesANewNode() throws Exception {
        final Path dir = work.resolve("Idw");
        final Project project = Hms.hmsEngine().createProject("Idw", dir.toString(), "");
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        final hms.model.met.MetModel storm = project.createNewMet("Storm", "", false).acquire();
        storm.addStation("Sub-1");
        storm.setPrecipMethod(PrecipMethodType.INVERSE_DISTANCE);
        // P1 is a recording gage of the data context, so the file gets a Gage: P1 block that the
        // reopening below must read back.
        storm.getDataContext().getOrCreateGage("P1", hms.model.data.ComputationCategory.RECORDING);
        assertEquals(0, project.saveAll());

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        edt(() -> tree.setSelectionPath(child(tree, "Sub-1")));
        final SubbasinNodePanel nodes = (SubbasinNodePanel) waitForPanel(SubbasinNodePanel.class);
        edt(() -> {
            // Before any node exists, the table holds one row, the blank row for a new node.
            assertEquals(1, nodes.table.getRowCount());
            // setValueAt on the table fills the blank row's name in column 0 and a value in column
            // 1, without opening a cell editor.
            nodes.table.setValueAt("N1", 0, 0);
            nodes.table.setValueAt("1", 0, 1);
        });
        save();
        // The save rebuilds the table, and the wait ends once the row count is no longer 1.
        waitUntil(() -> nodes.table.getRowCount() != 1);
        // Two rows after the save: N1 and, on row 1, a fresh blank row whose name is the empty
        // string.
        edt(() -> assertEquals(List.of(2, ""), List.of(nodes.table.getRowCount(), nodes.table.getValueAt(1, 0))));
        final String file = Files.readString(dir.resolve("Storm.met"));
        assertTrue(file.contains("Gage: P1\n"), file);

        final List<String> warnings = new ArrayList<>();
        // The observer collects every warning text reported while the project is reopened;
        // releaseReferences in the finally block detaches it even when opening throws.
        final hms.ErrorObserver observer = new hms.ErrorObserver() {
            @Override
            public void observeWarning(String message) {
                warnings.add(message);
            }
        };
        try {
            // The project is closed and opened again from Idw.hms, and the met model is acquired
            // so its file is read while the observer still listens.
            Hms.hmsEngine().closeProject();
            Hms.hmsEngine().openProject(dir.resolve("Idw.hms").toFile(), new java.util.HashMap<>()).getMetProxy("Storm").acquire();
        } finally {
            observer.releaseReferences();
        }
        // Any warning whose text contains 12050 fails the test, and the failure message lists all
        // the warnings collected.
        assertTrue(warnings.stream().noneMatch(w -> w.contains("12050")), warnings::toString);
    }

    /** Clearing the name of a middle node row and saving removes that node and keeps the last one. */
    @Test
    void inverseDistanceNodeTabRemovesTheClearedMiddleNode() throws Exception {
        final Path dir = work.resolve("IdwClear");
        final Project project = Hms.hmsEngine().createProject("IdwClear", dir.toString(), "");
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        final hms.model.met.MetModel storm = project.createNewMet("Storm", "", false).acquire();
        storm.addStation("Sub-1");
        storm.setPrecipMethod(PrecipMethodType.INVERSE_DISTANCE);
        storm.getDataContext().getOrCreateGage("P1", hms.model.data.ComputationCategory.RECORDING);
        assertEquals(0, project.saveAll());

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        edt(() -> tree.setSelectionPath(child(tree, "Sub-1")));
        final SubbasinNodePanel nodes = (SubbasinNodePanel) waitForPanel(SubbasinNodePanel.class);
        // Each pass fills the last row, which is the blank one, and saves. The table goes from 1
        // row to 2, then 3, then 4 as N1, N2 and N3 are saved, each time with a blank row last.
        for (String name : List.of("N1", "N2", "N3")) {
            // row is captured as a final local because the lambdas below use it; it is the blank
            // row's index before the save.
            final int row = nodes.table.getRowCount() - 1;
            edt(() -> {
                nodes.table.setValueAt(name, row, 0);
                nodes.table.setValueAt("1", row, 1);
            });
            save();
            // After the save the table has one node more plus the blank row, so row + 2 rows.
            waitUntil(() -> nodes.table.getRowCount() == row + 2);
        }
        // Row 1 holds N2; clearing its name marks it for removal at the next save.
        edt(() -> nodes.table.setValueAt("", 1, 0));
        save();
        // Three rows remain after the save: N1, N3 and the blank row.
        waitUntil(() -> nodes.table.getRowCount() == 3);
        final List<String> names = new ArrayList<>();
        // Node names are read from Sub-1's inverse distance method in the model rather than from
        // the table, so what the save kept is checked, in order.
        for (hms.model.met.gridded.IdwNode node : ((hms.model.met.gridded.InverseDistanceMethod) storm.getStation("Sub-1").getPrecipitation()).getNodes()) {
            names.add(node.getNodeName());
        }
        assertEquals(List.of("N1", "N3"), names);
    }

    /** The MetSim precipitation tab saves the precipitation grid and the disaggregation method chosen. */
    @Test
    void metSimPrecipitationTabSavesGridAndMethod() throws Exception {
        final Project project = Hms.hmsEngine().createProject("MetSim", work.resolve("MetSim").toString(), "");
        // CreateDataTask makes a precipitation grid set named Radar through the EventBus; get()
        // waits for it, so the grid combo can list it.
        hms.util.EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.PRECIP_GRIDSETS, "Radar", "")).get();
        final hms.model.met.MetModel storm = project.createNewMet("Storm", "", false).acquire();
        storm.setPrecipMethod(PrecipMethodType.METSIM_PRECIP);
        assertEquals(0, project.saveAll());

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        select(tree, PrecipMethodType.METSIM_PRECIP.getDisplayName());
        final BasePanel metSim = waitForPanel(hms.gui.g.meteorology.PrecipitationPanel.class);
        edt(() -> {
            // The first grid combo on the tab takes the grid by name.
            find(metSim, hms.gui.choice.GridOptionsComboBox.class).get(0).setSelectedName("Radar");
            // The first MetUnitTypeBox on this tab is the one that takes the disaggregation
            // method's display name.
            find(metSim, hms.gui.choice.MetUnitTypeBox.class).get(0).setSelectedName(
                    hms.model.met.gridded.DisaggMethod.BOHN_2019.getDisplayName());
        });
        save();
        final String file = Files.readString(work.resolve("MetSim/Storm.met"));
        // Both lines must be present; the grid name and the method are written by their display
        // text.
        assertTrue(file.contains("     Precip Grid Name: Radar\n")
                && file.contains("     Temporal Disaggregation Method: Bohn et al. 2019\n"), file);
    }

    /**
     * MetSim precipitation chosen on the met model's tab, with a daily grid of 24 mm in every cell and Bohn et al. 2019
     * set on its own tab, does not compute while the storm's duration and time to peak are blank (its check reports them);
     * with a storm of 240 minutes peaking at 180 typed, each subbasin's 24 mm is spread over the triangle's hours: 6, 12
     * and 6 mm in the hours ending at 02:00, 03:00 and 04:00.
     */
    @Test
    void metSimPrecipitationSpreadsTheDailyDepth() throws Exception {
        // Gages G1 and G2 get seven zero values each, so any precipitation in the run comes from
        // the daily grid.
        final Project project = gridCellProject("MetSimPrecip", "PRECIP-INC", hms.model.data.gage.GageType.PRECIP_GAGE, "MM", new double[7]);
        // The daily grid goes into its own DSS file in the project folder, which the grid entry
        // below points at.
        final String dss = work.resolve("MetSimPrecip/daily.dss").toString();
        final hms.model.met.interpolation.GriddedDssWriter writer = new hms.model.met.interpolation.GriddedDssWriter(
                hec.heclib.dss.DssDataType.PER_CUM, dss, "/SHG/BASIN/PRECIPITATION/*/*/DAILY/");
        // The grid has origin (20000, 40000), 2000 m cells, 2 columns and 1 row, so its cells span
        // x 20000 to 22000 and 22000 to 24000, each holding one of the two subbasins that
        // gridCellProject draws.
        writer.open(new hms.interpolation.GridPointsBuilder().setGrid(hms.grid.GridDefinition.builder().setOriginX(20000)
                .setOriginY(40000).setCellWidth(2000).setCellHeight(2000).setColumns(2).setRows(1)
                .setCrs(hms.geo.GeometryUtil.albersCrs()).build()).build(), "MM", 1);
        // One value of 24 mm is written for each of the two cells.
        writer.write(new float[] {24, 24}, 1, 1440, new hec.heclib.util.HecTime("02Jan2020", "00:00"));
        // The writer is closed before the grid set is created, so the record is complete when the
        // program reads the file.
        writer.close();
        hms.util.EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.PRECIP_GRIDSETS, "Daily", "")).get();
        final hms.model.data.grid.CropGrid grid = hms.model.data.DataStore.getGridData().getGrid("Daily",
                hms.model.data.grid.DataType.PRECIPITATION);
        // The grid entry is marked external DSS and given the file through setWindowFromCode and
        // the pathname through setWindowFromLabel.
        grid.setEntryType(hms.model.data.entry.EntryType.EXTERNAL_DSS);
        grid.setWindowFromCode(dss);
        grid.setWindowFromLabel("/SHG/BASIN/PRECIPITATION/*/*/DAILY/");
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        // MetSim precipitation is chosen on the met model's tab through the combo, with its
        // confirmation answered Yes.
        SwingUtilities.invokeLater(() -> met.precipCombo.setSelectedItem(PrecipMethodType.METSIM_PRECIP.getDisplayName()));
        answerConfirm("Yes");
        select(tree, PrecipMethodType.METSIM_PRECIP.getDisplayName());
        final BasePanel metSim = waitForPanel(hms.gui.g.meteorology.PrecipitationPanel.class);
        edt(() -> {
            find(metSim, hms.gui.choice.GridOptionsComboBox.class).get(0).setSelectedName("Daily");
            find(metSim, hms.gui.choice.MetUnitTypeBox.class).get(0).setSelectedName(
                    hms.model.met.gridded.DisaggMethod.BOHN_2019.getDisplayName());
        });
        select(tree, "Basin");
        save();
        // The first compute must fail: the storm's duration and time to peak are still blank.
        assertFalse(project.getRunManager().computeRunUnspecified("Run 1", true));

        select(tree, PrecipMethodType.METSIM_PRECIP.getDisplayName());
        final BasePanel storm = waitForPanel(hms.gui.g.meteorology.PrecipitationPanel.class);
        edt(() -> {
            // Duration 240 and time to peak 180, in minutes, are typed on the MetSim tab reopened
            // from its node.
            commit(field(storm, "MetSimPrecip_StormDuration_Fixed_L"), "240");
            commit(field(storm, "MetSimPrecip_StormTimeToPeak_Fixed_L"), "180");
        });
        select(tree, "Basin");
        save();
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        // The six hours must add up to the 24 mm of the day: 6, 12 and 6 mm in hours two to four,
        // and 0 elsewhere, within 1e-3.
        org.junit.jupiter.api.Assertions.assertArrayEquals(new double[] {0, 6, 12, 6, 0, 0},
                stored(project.getRunManager().getRun("Run 1").getDssFileName(), "PRECIP-INC"), 1e-3);
    }

    /**
     * Parameters > Evapotranspiration: a table of another method than the met model's (here none)
     * opens empty, and with no met model chosen the menu is off.
     */
    @Test
    void evapotranspirationTableOfAnotherMethodOpensEmpty() throws Exception {
        final Project project = Hms.hmsEngine().createProject("EtNone", work.resolve("EtNone").toString(), "");
        final BasinModel2 basin = project.createNewBasin("Basin", "", true).acquireModel();
        basin.createElement("Sub-1", ElementType.SUBBASIN);
        basin.createElement("J-1", ElementType.JUNCTION);
        // No evapotranspiration method is set, so the model's method differs from the Hamon table
        // opened below.
        project.createNewMet("Storm", "", false).acquire().addStation("Sub-1");
        assertEquals(0, project.saveAll());

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        final List<Throwable> errors = new ArrayList<>();
        // The default handler collects exceptions thrown on any thread, the event thread included,
        // while the table is opened and closed; the finally block resets it to null.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        try {
            menu(Messages.getText("MainFrame_Menu_Parameters"), hms.model.MethodCategory.EVAPOTRANSPIRATION.getDisplayName(),
                    EtType.HAMON.getDisplayName());
            final java.awt.Window et = waitForWindow(javax.swing.JTable.class);
            // The Hamon table of a model whose method is not Hamon opens with no rows.
            edt(() -> assertEquals(0, find((Container) et, javax.swing.JTable.class).get(0).getRowCount()));
            edt(find((Container) et, javax.swing.AbstractButton.class).stream()
                    .filter(b -> Messages.getString("Global_Close").equals(b.getText())).findFirst().orElseThrow()::doClick);
            // The window must close before the menu check, so a later waitForWindow does not find
            // it.
            waitUntil(() -> !et.isShowing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // Any exception the handler caught fails the test and is listed in the message.
        assertTrue(errors.isEmpty(), errors::toString);
        // the met model no longer chosen (as a run of another met model chosen clears it): the menu follows
        hms.model.data.ProjectDataRegistry.setMetRecord(null);
        final String parameters = Messages.getText("MainFrame_Menu_Parameters");
        final String category = hms.model.MethodCategory.EVAPOTRANSPIRATION.getDisplayName();
        // The wait searches the menu bar for the Parameters menu, then for its Evapotranspiration
        // submenu, and ends once no such submenu is enabled.
        waitUntil(() -> java.util.stream.IntStream.range(0, frame.getJMenuBar().getMenuCount()).mapToObj(frame.getJMenuBar()::getMenu)
                .filter(m -> parameters.equals(m.getText())).flatMap(m -> java.util.Arrays.stream(m.getMenuComponents()))
                .filter(c -> c instanceof JMenu && category.equals(((JMenu) c).getText())).noneMatch(Component::isEnabled));
    }

    /** Parameters > Evapotranspiration > Annual: Apply on a row with no pattern writes no pattern name. */
    @Test
    void annualEvapotranspirationApplyWritesNoPatternName() throws Exception {
        final Project project = Hms.hmsEngine().createProject("EtAnnual", work.resolve("EtAnnual").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        proxy.release();
        final hms.model.met.MetModel storm = project.createNewMet("Storm", "", false).acquire();
        storm.addStation("Sub-1");
        // ANNUAL_EVAP is set on the model, so the Annual table opened below belongs to the model's
        // own method and lists Sub-1.
        storm.setEtMethod(EtType.ANNUAL_EVAP);
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Storm");
        menu(Messages.getText("MainFrame_Menu_Parameters"), hms.model.MethodCategory.EVAPOTRANSPIRATION.getDisplayName(),
                EtType.ANNUAL_EVAP.getDisplayName());
        final java.awt.Window et = waitForWindow(javax.swing.JTable.class);
        // One row for Sub-1, with no pattern chosen.
        edt(() -> assertEquals(1, find((Container) et, javax.swing.JTable.class).get(0).getRowCount()));
        // Apply is clicked first and Close second, each on the event thread, so the applied row is
        // stored before the window goes.
        for (String button : new String[] {"Global_Apply", "Global_Close"}) {
            edt(find((Container) et, javax.swing.AbstractButton.class).stream()
                    .filter(b -> Messages.getString(button).equals(b.getText())).findFirst().orElseThrow()::doClick);
        }
        waitUntil(() -> !et.isShowing());
        save();
        final String file = Files.readString(work.resolve("EtAnnual/Storm.met"));
        // No Pattern Name line anywhere in the file: the row's empty pattern was not written.
        assertFalse(file.contains("Pattern Name"), file);
    }

    /** Parameters > Evapotranspiration > Priestley-Taylor: Apply writes the coefficient typed into the table. */
    @Test
    void drynessTableApplyWritesTheCoefficient() throws Exception {
        // etProject leaves the Priestley-Taylor table opening; waitForWindow picks up its window.
        final hms.model.met.MetModel storm = etProject("EtDry", EtType.PRIESTLEY_TAYLOR);
        final java.awt.Window et = waitForWindow(javax.swing.JTable.class);
        final javax.swing.JTable cells = find((Container) et, javax.swing.JTable.class).get(0);
        edt(() -> {
            // The coefficient in column 1 of row 0 is edited through the cell editor, then
            // committed with stopCellEditing.
            assertTrue(cells.editCellAt(0, 1));
            ((javax.swing.text.JTextComponent) cells.getEditorComponent()).setText("1.26");
            assertTrue(cells.getCellEditor().stopCellEditing());
        });
        edt(find((Container) et, javax.swing.AbstractButton.class).stream()
                .filter(b -> Messages.getString("Global_Apply").equals(b.getText())).findFirst().orElseThrow()::doClick);
        // No save is needed: Apply is expected to have put 1.26 on Sub-1's record in the model,
        // and its toString is compared.
        assertEquals("1.26", ((hms.model.met.evap.MetDrynessRecord) storm.getSubbasin("Sub-1").getEvapotranspiration())
                .getDrynessCoefficient().toString());
        // The window is closed so it is not found by later tests' waitForWindow.
        closeEt(et);
    }

    /** Parameters > Evapotranspiration > Hargreaves: the open table redraws when a subbasin's coefficient is applied on its tab. */
    @Test
    void hargreavesTableRedrawsOnACoefficientChange() throws Exception {
        final hms.model.met.MetModel storm = etProject("EtHarg", EtType.HARGREAVES);
        final java.awt.Window et = waitForWindow(javax.swing.JTable.class);
        final javax.swing.JTable cells = find((Container) et, javax.swing.JTable.class).get(0);
        // The counter records each table model event fired after the listener is added.
        final java.util.concurrent.atomic.AtomicInteger redraws = new java.util.concurrent.atomic.AtomicInteger();
        // The listener is added on the event thread before the coefficient changes, so any redraw
        // that follows counts.
        edt(() -> cells.getModel().addTableModelListener(e -> redraws.incrementAndGet()));
        // The coefficient is set on the model as text, as the subbasin's tab would apply it, not
        // through the table.
        edt(() -> ((hms.model.met.evap.HargreavesEt) storm.getSubbasin("Sub-1").getEvapotranspiration()).setCoefficientText("0.003"));
        // At least one table model event must follow the model change.
        waitUntil(() -> redraws.get() > 0);
        closeEt(et);
    }

    /**
     * Clicks the window's Close button, found by its localized text, and waits until the window is
     * gone. A table window left showing would be the one the next waitForWindow(JTable) returns.
     */
    private static void closeEt(java.awt.Window et) throws Exception {
        edt(find((Container) et, javax.swing.AbstractButton.class).stream()
                .filter(b -> Messages.getString("Global_Close").equals(b.getText())).findFirst().orElseThrow()::doClick);
        waitUntil(() -> !et.isShowing());
    }

    /** A project whose met model computes Sub-1's evapotranspiration by the method, with that method's table open. */
    private static hms.model.met.MetModel etProject(String name, EtType method) throws Exception {
        final Project project = Hms.hmsEngine().createProject(name, work.resolve(name).toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        proxy.release();
        final hms.model.met.MetModel storm = project.createNewMet("Storm", "", false).acquire();
        storm.addStation("Sub-1");
        // The chosen method is set on the model, so the menu item opened is the model's own
        // method.
        storm.setEtMethod(method);
        assertEquals(0, project.saveAll());
        select(frame.getExplorer().getProjectTree(), "Storm");
        menu(Messages.getText("MainFrame_Menu_Parameters"), hms.model.MethodCategory.EVAPOTRANSPIRATION.getDisplayName(),
                method.getDisplayName());
        return storm;
    }

    /** The standard project storm's subbasins tab writes a transposition typed into its table. */
    @Test
    void standardProjectSubbasinsTabWritesTransposition() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Sps", work.resolve("Sps").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        proxy.release();
        final hms.model.met.MetModel storm = project.createNewMet("Storm", "", false).acquire();
        storm.addStation("Sub-1");
        storm.setPrecipMethod(PrecipMethodType.STANDARD_PROJECT);
        assertEquals(0, project.saveAll());

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        select(tree, PrecipMethodType.STANDARD_PROJECT.getDisplayName());
        // The standard project storm's node opens a MetPanel whose table lists the subbasins.
        final MetPanel sps = (MetPanel) waitForPanel(MetPanel.class);
        edt(() -> {
            // Column 1 of Sub-1's row takes the transposition, edited and committed through the
            // cell editor.
            assertTrue(sps.table.editCellAt(0, 1));
            ((javax.swing.text.JTextComponent) sps.table.getEditorComponent()).setText("0.8");
            assertTrue(sps.table.getCellEditor().stopCellEditing());
        });
        save();
        // The transposition written for Sub-1 must read 0.8.
        assertTrue(Files.readString(work.resolve("Sps/Storm.met")).contains("     Transposition: 0.8"));
    }

    /** A subbasin added to, removed from or renamed in the storm's basin model (open, as its map holds it) shows in the subbasins tab. */
    @Test
    void standardProjectSubbasinsTabFollowsBasinModel() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Follow", work.resolve("Follow").toString(), "");
        final BasinModel2 basin = project.createNewBasin("Basin", "", true).acquireModel();
        basin.createElement("Sub-1", ElementType.SUBBASIN);
        // The met model is acquired twice for two edits and released twice; the project is not
        // saved before the GUI part.
        final hms.model.met.MetProxy met = project.createNewMet("Storm", "", false);
        // The met model names Basin as its basin model, which the subbasins tab follows.
        met.acquire().setBasinModelName("Basin");
        met.acquire().setPrecipMethod(PrecipMethodType.STANDARD_PROJECT);
        met.release();
        met.release();

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        select(tree, PrecipMethodType.STANDARD_PROJECT.getDisplayName());
        final MetPanel sps = (MetPanel) waitForPanel(MetPanel.class);
        // The table starts with one row, Sub-1.
        waitUntil(() -> sps.table.getRowCount() == 1);
        // A subbasin made on the open basin model must show as a second row without any reselect.
        basin.createElement("Sub-2", ElementType.SUBBASIN);
        waitUntil(() -> sps.table.getRowCount() == 2 && "Sub-2".equals(sps.table.getValueAt(1, 0)));
        // After the delete, Sub-2 moves up to row 0 as the only row.
        basin.deleteElements(List.of("Sub-1"));
        waitUntil(() -> sps.table.getRowCount() == 1 && "Sub-2".equals(sps.table.getValueAt(0, 0)));
        // a rename (as the rename dialog makes it) keeps the subbasin's transposition under the new name
        ((hms.model.met.gridded.TransposedPrecipMethod) sps.model.findSubbasin("Sub-2").getPrecipitation()).setTransposition("0.7");
        basin.renameElementByName("Sub-2", "Sub-3");
        // The row shows the new name without any reselect.
        waitUntil(() -> "Sub-3".equals(sps.table.getValueAt(0, 0)));
        save();
        final String file = Files.readString(work.resolve("Follow/Storm.met"));
        // The block is written under Sub-3 and holds the transposition set under Sub-2.
        assertTrue(file.contains("Subbasin: Sub-3\n") && file.contains("     Transposition: 0.7"), file);
    }

    /**
     * Shapiro shortwave and longwave chosen on the met model's tab read the cloud layers of the
     * gages chosen on the subbasin's cloud tab: the gage names are written to the .met file and read
     * back, and a run computes from the gages (a clear first day, a low overcast second one).
     */
    @Test
    void shapiroRadiationComputesFromTheCloudGagesChosen() throws Exception {
        // the met tab offers the Shapiro methods to a developer's build (the registry's loaded flag)
        hms.model.data.ProjectDataRegistry.setLoaded(true);
        // The finally below resets the loaded flag once the Shapiro node is selected; the cloud
        // tab opened by then is used afterwards.
        final Path dir = work.resolve("Cloud");
        try {
            final Project project = Hms.hmsEngine().createProject("Cloud", dir.toString(), "");
            final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
            final BasinModel2 basin = proxy.acquireModel();
            // Unit system 2 for both the basin and, below, the met model Sky.
            basin.setUnitSystem(2);
            final hms.model.basin.Subbasin sub = (hms.model.basin.Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
            sub.setArea("10");
            // Sub-1 is placed at latitude 40 and longitude -100, the place the radiation methods
            // compute for.
            sub.getLatitude().setDegrees(40.0);
            sub.getLongitude().setDegrees(-100.0);
            sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
            sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
            sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
            proxy.release();
            // two days, hourly from 00:00: the low layer clear the first day and full the second
            final double[] low = new double[49];
            java.util.Arrays.fill(low, 25, 49, 100.0);
            // The cover gages are percent gages, and the altitude gages hold kilometres: base 1
            // and top 6.
            gage(dir, "Low", "PERCENT", hms.model.data.gage.GageType.PERCENT, "%", low);
            gage(dir, "Clear", "PERCENT", hms.model.data.gage.GageType.PERCENT, "%", new double[49]);
            gage(dir, "Base", "ALTITUDE", hms.model.data.gage.GageType.ALTITUDE, "KM", constant(49, 1.0));
            gage(dir, "Top", "ALTITUDE", hms.model.data.gage.GageType.ALTITUDE, "KM", constant(49, 6.0));
            // Air is 5 C and Wet is 60 % at every hour, so the two days differ only in the low
            // cloud cover.
            gage(dir, "Air", "TEMPERATURE", hms.model.data.gage.GageType.TEMPERATURE_GAGE, "DEG C", constant(49, 5.0));
            gage(dir, "Wet", "HUMIDITY", hms.model.data.gage.GageType.HUMIDITY, "%", constant(49, 60.0));
            // Dry holds zero precipitation for every hour; the specified average method reads
            // Sub-1's precipitation from it.
            gage(dir, "Dry", "PRECIP-INC", hms.model.data.gage.GageType.PRECIP_GAGE, "MM", new double[49]);
            final hms.model.met.MetModel sky = project.createNewMet("Sky", "", false).acquire();
            sky.setUnitSystem(2);
            sky.addStation("Sub-1");
            sky.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
            ((hms.model.met.gridded.SpecifiedAveragePrecip) sky.getSubbasin("Sub-1").getPrecipitation()).setGageName("Dry");
            // Temperature and dew point come from the Air and Wet gages named on Sub-1.
            sky.setTemperatureMethod(hms.model.met.temperature.AirTemperatureType.GAGE_TEMPERATURE);
            sky.getSubbasin("Sub-1").getAirTemperature().setParameterString("Air");
            sky.setDewPointType(hms.model.met.gage.DewPointMethodType.GAGE_HUMIDITY);
            sky.getSubbasin("Sub-1").getDewPoint().setHumidityGageName("Wet");
            final hms.model.project.Control days = project.createNewControl("Days", "", true);
            days.setStartTime(new hec.heclib.util.HecTime("01Jan2020", "00:00"));
            days.setEndTime(new hec.heclib.util.HecTime("03Jan2020", "00:00"));
            days.setInterval(60);
            // The run joins Basin, Sky and the two-day hourly control Days.
            assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Sky", "Days"));
            assertEquals(0, project.saveAll());

            final JTree tree = frame.getExplorer().getProjectTree();
            select(tree, "Sky");
            final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
            // Each radiation combo change brings up a confirmation, so it is queued with
            // invokeLater and answered Yes from the test thread.
            SwingUtilities.invokeLater(() -> met.shortwaveCombo.setSelectedItem(
                    hms.model.met.radiation.shortwave.ShortwaveType.SHAPIRO_SHORTWAVE.getDisplayName()));
            answerConfirm("Yes");
            SwingUtilities.invokeLater(() -> met.longwaveCombo.setSelectedItem(
                    hms.model.met.radiation.longwave.LongwaveMethod.SHAPIRO_LONGWAVE.getDisplayName()));
            answerConfirm("Yes");
            // The Shapiro shortwave node opens the subbasin's cloud gage tab, the MetGagePanel
            // found below.
            select(tree, hms.model.met.radiation.shortwave.ShortwaveType.SHAPIRO_SHORTWAVE.getDisplayName());
        } finally {
            hms.model.data.ProjectDataRegistry.setLoaded(false);
        }
        final MetGagePanel cloud = (MetGagePanel) waitForPanel(MetGagePanel.class);
        // the subbasin's tab names the subbasin, and its layers without a gage are saved without one
        edt(() -> assertEquals("Sub-1", cloud.subbasinNameLabel.getText()));
        save();
        // Saving before any gage is chosen must write no altitude gage name line.
        assertFalse(Files.readString(dir.resolve("Sky.met")).contains("Altitude Gage Name"));
        edt(() -> {
            // The high and middle layers take Clear, which is 0 % at every hour, and the low layer
            // takes Low.
            cloud.highPercentGageBox.setSelectedItem("Clear");
            cloud.midPercentGageBox.setSelectedItem("Clear");
            cloud.lowPercentGageBox.setSelectedItem("Low");
            // The high and middle altitudes take Top (6 km), and the low one takes Base (1 km).
            cloud.highAltGageBox.setSelectedItem("Top");
            cloud.midAltGageBox.setSelectedItem("Top");
            cloud.lowAltGageBox.setSelectedItem("Base");
        });
        save();
        final String file = Files.readString(dir.resolve("Sky.met"));
        assertTrue(file.contains("     Shortwave Radiation Method: Shapiro Shortwave\n")
                && file.contains("     Longwave Radiation Method: Shapiro Longwave\n"), file);
        // The layered cloud block must list the six gage names in this exact order, between its
        // begin and end lines.
        assertTrue(file.contains("     Begin Cloud Cover: Layered Cloud Cover\n     High Cover Gage Name: Clear\n"
                + "     Middle Cover Gage Name: Clear\n     Low Cover Gage Name: Low\n     High Altitude Gage Name: Top\n"
                + "     Middle Altitude Gage Name: Top\n     Low Altitude Gage Name: Base\n     End Cloud Cover: \n"), file);

        // opened again, the run computes from the gages named in the file
        Hms.hmsEngine().closeProject();
        // The project is opened again from Cloud.hms, so the run below computes from what the file
        // holds.
        final Project opened = Hms.hmsEngine().openProject(dir.resolve("Cloud.hms").toFile(), new java.util.HashMap<>());
        assertTrue(opened.getRunManager().computeRunUnspecified("Run 1", true));
        // The run's DSS file gives Sub-1's shortwave and longwave records, read through stored.
        final String dss = opened.getRunManager().getRun("Run 1").getDssFileName();
        final double[] shortwave = stored(dss, "RADIATION-SHORT");
        final double[] longwave = stored(dss, "RADIATION-LONG");
        // Two days of hourly values give 48 shortwave values.
        assertEquals(48, shortwave.length);
        double clear = 0;
        double overcast = 0;
        // Hours 1 to 23 of the first day are paired with the same hour of the second day, 24
        // indexes later; hour 0 of each day is left out of the sums and checks.
        for (int hour = 1; hour < 24; hour++) {
            clear += shortwave[hour];
            overcast += shortwave[hour + 24];
            // at the same air temperature and humidity the full low layer (its base at 1 km) adds 94 - 5.8 * 1
            assertEquals(94 - 5.8, longwave[hour + 24] - longwave[hour], 1e-6, "hour " + hour);
        }
        // The first day's shortwave must be positive, and the second day's under half of it.
        assertTrue(clear > 0 && overcast < clear / 2, clear + " and " + overcast);
    }

    /** A time zone meridian typed in decimal degrees that is not a number is refused: the stored meridian stays. */
    @Test
    void hargreavesMeridianInDecimalDegreesKeptWhenTheTextTypedIsNotANumber() throws Exception {
        // The display setting is kept and set to 1, decimal degrees in the test's description; the
        // finally block puts it back whatever happens.
        final int display = hms.model.data.ProjectDataRegistry.getSettings().getLatitudeLongitudeDisplay();
        hms.model.data.ProjectDataRegistry.getSettings().setLatitudeLongitudeDisplay(1);
        try {
            final Project project = Hms.hmsEngine().createProject("Meridian", work.resolve("Meridian").toString(), "");
            project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
            final hms.model.met.MetModel sun = project.createNewMet("Sun", "", false).acquire();
            sun.addStation("Sub-1");
            sun.setShortwaveMethod(hms.model.met.radiation.shortwave.ShortwaveType.GRIDDED_HARGREAVES);
            final hms.model.met.radiation.shortwave.GriddedHargreavesMethod method =
                    (hms.model.met.radiation.shortwave.GriddedHargreavesMethod) sun.getShortwaveMethod();
            // -90 is stored before the GUI part, so the refused text must leave exactly this
            // value.
            method.getTimeZoneMeridian().setDegrees(-90.0);
            assertEquals(0, project.saveAll());

            final JTree tree = frame.getExplorer().getProjectTree();
            select(tree, "Sun");
            select(tree, hms.model.met.radiation.shortwave.ShortwaveType.GRIDDED_HARGREAVES.getDisplayName());
            final HargreavesRadiationPanel panel = (HargreavesRadiationPanel) waitForPanel(HargreavesRadiationPanel.class);
            // Text that is not a number is typed into the meridian's degrees field and committed.
            edt(() -> commit(panel.lonDegValue, "west"));
            save();
            // After the save the meridian is still set and still -90, within 1e-9.
            assertTrue(method.getTimeZoneMeridian().isSet());
            assertEquals(-90.0, method.getTimeZoneMeridian().getDegrees(), 1e-9);
        } finally {
            hms.model.data.ProjectDataRegistry.getSettings().setLatitudeLongitudeDisplay(display);
        }
    }

    /**
     * A precipitation gage made from the Components menu takes an hourly interval and the values typed
     * into its table; a new met model, given the basin on its Basins tab, lists the basin's subbasin in
     * its specified hyetograph table, and a run computes the subbasin's precipitation from the gage.
     */
    @Test
    void manualGageValuesReachARunOfANewMetModel() throws Exception {
        final Path dir = work.resolve("Manual");
        final Project project = Hms.hmsEngine().createProject("Manual", dir.toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        // The basin uses unit system 2, and the gage values typed below are expected back one to
        // one.
        basin.setUnitSystem(2);
        final hms.model.basin.Subbasin sub = (hms.model.basin.Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("10");
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        proxy.release();
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new hec.heclib.util.HecTime("01Jan2000", "00:00"));
        day.setEndTime(new hec.heclib.util.HecTime("01Jan2000", "06:00"));
        // The control runs hourly over 01 Jan 2000, 00:00 to 06:00, six intervals.
        day.setInterval(60);
        assertEquals(0, project.saveAll());

        // Components > Create Component > the gage item opens the naming dialog; Rain is typed and
        // the dialog's create button clicked.
        create("CM_CreateGage", "Rain", Messages.get("NewTimeSeriesData_Create"));
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Rain");
        final GageEditPanel gage = (GageEditPanel) waitForPanel(GageEditPanel.class);
        // The gage tab's interval combo is set to the 1-hour entry by its localized text.
        edt(() -> gage.intervalBox.setSelectedItem(Messages.getText("Gage_1hr")));
        final hms.model.data.gage.DataEntry rain = hms.model.data.DataStore.getGageData()
                .getSeries("Rain", hms.model.data.gage.GageType.PRECIP_GAGE);
        // The wait ends once the gage has a time window and its node in the tree has a child to
        // select.
        waitUntil(() -> !rain.getTimeWindows().isEmpty() && child(tree, "Rain") != null);
        // The first node under Rain opens the gage's table of values.
        edt(() -> tree.setSelectionPath(child(tree, "Rain")));
        // The chosen interval is stored on the gage as 60 minutes.
        assertEquals(60, rain.getIntervalMinutes());
        final GageTablePanel values = (GageTablePanel) waitForPanel(GageTablePanel.class);
        // The table is built after the panel appears, so the wait covers both a null table and a
        // row count other than 25.
        waitUntil(() -> values.table != null && values.table.getRowCount() == 25);
        edt(() -> {
            // Rows 1 to 6 take the values 1 to 6 in column 1; row 0 is left as it is.
            for (int hour = 1; hour <= 6; hour++) {
                values.table.setValueAt(String.valueOf(hour), hour, 1);
            }
        });
        // The met model Storm is made through Components > Create Component with that dialog's
        // create button.
        create("CM_CreateMeteorology", "Storm", Messages.getString("NewComp_Create"));
        select(tree, "Storm");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        // Specified average precipitation is chosen with its confirmation answered Yes.
        SwingUtilities.invokeLater(() -> met.precipCombo.setSelectedItem(PrecipMethodType.SPECIFIED_AVERAGE.getDisplayName()));
        answerConfirm("Yes");
        // Basin and then Storm are selected to open the met model's tabs again, this time with the
        // Basins tab.
        select(tree, "Basin");
        select(tree, "Storm");
        final MetBasinsPanel basins = (MetBasinsPanel) waitForPanel(MetBasinsPanel.class);
        // Row 0 of the Basins table, the one basin, is set to include it by the localized yes text
        // in column 1.
        edt(() -> basins.basinTable.setValueAt(Messages.getText("MetBasins_IncludeYes"), 0, 1));
        select(tree, "Basin");
        select(tree, "Storm");
        select(tree, PrecipMethodType.SPECIFIED_AVERAGE.getDisplayName());
        final SpecifiedAveragePanel hyetograph = (SpecifiedAveragePanel) waitForPanel(SpecifiedAveragePanel.class);
        // After the reselect, the hyetograph table must list the basin's one subbasin.
        waitUntil(() -> hyetograph.gageTable.getRowCount() == 1);
        // Rain is put in column 1, the gage for Sub-1.
        edt(() -> hyetograph.gageTable.setValueAt("Rain", 0, 1));
        select(tree, "Basin");
        save();

        // The run is created after the save, from the basin, Storm and the control.
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Storm", "Day"));
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        final double[] precip = stored(project.getRunManager().getRun("Run 1").getDssFileName(), "PRECIP-INC");
        // Six hourly values are stored, one for each interval of the control.
        assertEquals(6, precip.length);
        for (int hour = 1; hour <= 6; hour++) {
            // The value typed in row h comes back at index h - 1: row 1's 1 is the first stored
            // hour and row 6's 6 the last.
            assertEquals(hour, precip[hour - 1], 1e-6);
        }
    }

    /**
     * The basin's node selected before the precipitation method's confirmation is answered: the
     * met tab applies (asking again) and closes; the first confirmation, answered last, changes
     * nothing more and throws nothing.
     */
    @Test
    void precipitationConfirmedAfterItsTabClosed() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Closed", work.resolve("Closed").toString(), "");
        // Neither component is saved; the tree shows them, and the tabs work on the models as they
        // are.
        project.createNewBasin("Basin", "", false);
        project.createNewMet("Storm", "", false);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        // The Basin node's path is kept so it can be selected again while a confirmation is open.
        final TreePath basin = tree.getSelectionPath();
        select(tree, "Storm");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        final List<Throwable> errors = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        try {
            // On the event thread the combo change raises the first confirmation. The nested
            // invokeLater runs when the event queue is pumped again, which the confirmation's
            // modal loop does, so Basin is selected while that dialog is still open.
            SwingUtilities.invokeLater(() -> {
                met.precipCombo.setSelectedItem(PrecipMethodType.SPECIFIED_AVERAGE.getDisplayName());
                SwingUtilities.invokeLater(() -> tree.setSelectionPath(basin));
            });
            final List<java.awt.Window> answered = new ArrayList<>();
            // Two confirmations are expected. Each pass waits for a showing JDialog not yet
            // answered, taking the last such window in getWindows order and adding it to answered,
            // which ends the wait with true.
            for (int i = 0; i < 2; i++) {
                // the newest confirmation first
                waitUntil(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof javax.swing.JDialog
                        && w.isShowing() && !answered.contains(w)).reduce((a, b) -> b).map(answered::add).orElse(false));
                // The dialog of pass i is answered i-th: the second confirmation, which the tab
                // raised on closing, is answered before the first.
                final java.awt.Window dialog = answered.get(i);
                // The click is queued, not run with invokeAndWait, since closing one modal dialog
                // may return into code that shows or waits on another.
                SwingUtilities.invokeLater(find((Container) dialog, javax.swing.AbstractButton.class).stream()
                        .filter(b -> "Yes".equals(b.getText())).findFirst().orElseThrow()::doClick);
            }
            // Both dialogs must be gone; the empty edt call then lets the event thread finish
            // anything the answers queued.
            waitUntil(() -> answered.stream().noneMatch(java.awt.Window::isShowing));
            edt(() -> { });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertTrue(errors.isEmpty(), errors::toString);
        // disposed is the panel's own flag, set when the tab closed during the second
        // confirmation.
        assertTrue(met.disposed);
        // The model holds specified average, set once; the late first answer does not change it
        // further.
        assertEquals(PrecipMethodType.SPECIFIED_AVERAGE, project.getMetProxy("Storm").acquire().getPrecipMethodType());
    }

    /** "No" to the Change Precip Methods question keeps the model's method, also when another node is selected meanwhile. */
    @Test
    void precipitationChangeAnsweredNoKeepsTheMethod() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Kept", work.resolve("Kept").toString(), "");
        project.createNewBasin("Basin", "", false);
        project.createNewMet("Storm", "", false);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Basin");
        final TreePath basin = tree.getSelectionPath();
        select(tree, "Storm");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        final List<Throwable> errors = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        try {
            SwingUtilities.invokeLater(() -> {
                met.precipCombo.setSelectedItem(PrecipMethodType.SPECIFIED_AVERAGE.getDisplayName());
                SwingUtilities.invokeLater(() -> tree.setSelectionPath(basin));
            });
            final List<java.awt.Window> answered = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                waitUntil(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof javax.swing.JDialog
                        && w.isShowing() && !answered.contains(w)).reduce((a, b) -> b).map(answered::add).orElse(false));
                // Each dialog is answered No with a queued click, the later one first as in the
                // test above.
                SwingUtilities.invokeLater(find((Container) answered.get(i), javax.swing.AbstractButton.class).stream()
                        .filter(b -> "No".equals(b.getText())).findFirst().orElseThrow()::doClick);
            }
            waitUntil(() -> answered.stream().noneMatch(java.awt.Window::isShowing));
            edt(() -> { });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertTrue(errors.isEmpty(), errors::toString);
        // The model keeps NONE_PRECIP, the method a new met model starts with here, after both
        // answers of No.
        assertEquals(PrecipMethodType.NONE_PRECIP, project.getMetProxy("Storm").acquire().getPrecipMethodType());
    }

    /**
     * A method chosen on the met model's tab shows at once: its node under the model in the
     * explorer and, as it takes values for each subbasin, the model's Basins tab.
     */
    @Test
    void methodChosenShowsItsNodeAndBasinsTabAtOnce() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Chosen", work.resolve("Chosen").toString(), "");
        project.createNewMet("Storm", "", false);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        final JTabbedPane tabs = frame.getExplorer().getTabs();
        // The Basins tab is looked up by its localized title.
        final String basins = Messages.getText("MetBasins_NN");
        // indexOfTab returns -1 while the tab is absent: a model with no method yet has no Basins
        // tab.
        edt(() -> assertEquals(-1, tabs.indexOfTab(basins)));
        SwingUtilities.invokeLater(() -> met.precipCombo.setSelectedItem(PrecipMethodType.STANDARD_PROJECT.getDisplayName()));
        answerConfirm("Yes");
        // Both conditions in one wait: the Basins tab exists past index 0, and Storm's first child
        // node carries the standard project storm's display name.
        waitUntil(() -> tabs.indexOfTab(basins) > 0 && child(tree, "Storm") != null && PrecipMethodType.STANDARD_PROJECT.getDisplayName()
                .equals(((ProjectListTreeNode) child(tree, "Storm").getLastPathComponent()).getName()));
    }

    /** Interpolated Humidity chosen on the met model's tab: its node opens the interpolation tab, whose method is saved. */
    @Test
    void interpolatedHumidityNodeOpensItsTab() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Humid", work.resolve("Humid").toString(), "");
        project.createNewMet("Air", "", false);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Air");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        final String humidity = hms.model.met.gage.DewPointMethodType.INTERPOLATED_HUMIDITY.getDisplayName();
        // The dew point combo is the first JComboBox on the tab whose model contains the humidity
        // method's name; the cast needs a DefaultComboBoxModel.
        final javax.swing.JComboBox<?> dewPoint = find(met, javax.swing.JComboBox.class).stream()
                .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(humidity) >= 0).findFirst().orElseThrow();
        SwingUtilities.invokeLater(() -> dewPoint.setSelectedItem(humidity));
        answerConfirm("Yes");
        select(tree, humidity);
        // The humidity node opens a MeteorologyPanel, the interpolation tab.
        final BasePanel tab = waitForPanel(MeteorologyPanel.class);
        // The tab's first JComboBox takes the InterpolationMethod value itself, and the file check
        // expects its enum name.
        edt(() -> find(tab, javax.swing.JComboBox.class).get(0).setSelectedItem(hms.interpolation.InterpolationMethod.INVERSE_DISTANCE));
        save();
        final String file = Files.readString(work.resolve("Humid/Air.met"));
        assertTrue(file.contains("     Interpolation Method: INVERSE_DISTANCE\n"), file);
    }

    /**
     * The interpolation tab's gage table, which turns off its Fill only, offers its popup on a right-click: Copy
     * enabled, Fill not.
     */
    @Test
    void interpolationGageTablePopupKeepsCopyWithFillOff() throws Exception {
        final Project project = Hms.hmsEngine().createProject("GagePopup", work.resolve("GagePopup").toString(), "");
        project.createNewMet("Air", "", false);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Air");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        final String humidity = hms.model.met.gage.DewPointMethodType.INTERPOLATED_HUMIDITY.getDisplayName();
        final javax.swing.JComboBox<?> dewPoint = find(met, javax.swing.JComboBox.class).stream()
                .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(humidity) >= 0).findFirst().orElseThrow();
        SwingUtilities.invokeLater(() -> dewPoint.setSelectedItem(humidity));
        answerConfirm("Yes");
        select(tree, humidity);
        // The first InterpolationTable on the interpolation tab is the gage table.
        final InterpolationTable gages = find(waitForPanel(MeteorologyPanel.class), InterpolationTable.class).get(0);
        waitUntil(gages::isShowing);
        edt(() -> {
            // A cell is selected before the right-click, so the popup's items have a selection to
            // act on.
            gages.changeSelection(0, 1, false, false);
            // A synthetic MOUSE_CLICKED with button 3 and popupTrigger true at (5, 5), dispatched
            // straight to the table on the event thread.
            gages.dispatchEvent(new java.awt.event.MouseEvent(gages, java.awt.event.MouseEvent.MOUSE_CLICKED, 0,
                    java.awt.event.InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
        });
        final List<JMenuItem> items = new ArrayList<>();
        // Each poll clears the list and collects the showing Copy item and the items whose text
        // starts with Fill, from every window; the wait ends at exactly two.
        waitUntil(() -> {
            items.clear();
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                find(w, JMenuItem.class).stream().filter(i -> i.isShowing() && (i.getText().equals(Messages.getText("HmsTable_Copy"))
                        || i.getText().startsWith(Messages.getText("HmsTable_Fill")))).forEach(items::add);
            }
            return items.size() == 2;
        });
        edt(() -> {
            // The first item collected is checked as Copy and must be on; the second, Fill, must
            // be off.
            assertTrue(items.get(0).isEnabled(), items.get(0).getText());
            assertFalse(items.get(1).isEnabled(), items.get(1).getText());
            // The popup holding the items is hidden, so it does not stay open for later tests.
            items.get(0).getParent().setVisible(false);
        });
    }

    /** Components > Create Component > the item: the new component's name typed and the dialog's create button pressed. */
    private static void create(String itemKey, String name, String createText) throws Exception {
        // menu queues the item's action, so the naming dialog is awaited as a window holding a
        // NameField.
        menu(Messages.getText("MainFrame_Menu_Components"), Messages.getText("MainFrame_Menu_CreateComponent"),
                Messages.getString(itemKey));
        final java.awt.Window dialog = waitForWindow(hms.gui.dsspath.NameField.class);
        edt(() -> find((Container) dialog, hms.gui.dsspath.NameField.class).get(0).setText(name));
        // The create button is found by the text passed in, since the two creation dialogs label
        // it with different messages.
        edt(find((Container) dialog, javax.swing.AbstractButton.class).stream()
                .filter(b -> createText.equals(b.getText())).findFirst().orElseThrow()::doClick);
    }

    /** The path of the first child of the named node. */
    private static TreePath child(JTree tree, String name) {
        // Breadth first from the root, the first node with the name and at least one child gives
        // its first child's path. A node with the name but no children is passed over, and null
        // means none was found, which callers inside waitUntil read as not there yet.
        final Enumeration<?> nodes = ((ProjectListTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            final ProjectListTreeNode node = (ProjectListTreeNode) nodes.nextElement();
            if (name.equals(node.getName()) && node.getChildCount() > 0) {
                return new TreePath(((ProjectListTreeNode) node.getChildAt(0)).getPath());
            }
        }
        return null;
    }

    /** The gage temperature and gage humidity nodes of a met model open their subbasin tables, whose gages chosen are applied. */
    @Test
    void gageTemperatureAndHumidityTablesApply() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Gaged", work.resolve("Gaged").toString(), "");
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        hms.model.data.DataStore.getGageData().createGage("Air", "", hms.model.data.gage.GageType.TEMPERATURE_GAGE);
        hms.model.data.DataStore.getGageData().createGage("Wet", "", hms.model.data.gage.GageType.HUMIDITY);
        final hms.model.met.MetModel storm = project.createNewMet("Storm", "", true).acquire();
        // Basin is marked used by the met model, which gives the gage tables their Sub-1 row; the
        // project is not saved.
        storm.setBasinUsed("Basin", true);
        storm.setAirTemperatureType(hms.model.met.temperature.AirTemperatureType.GAGE_TEMPERATURE);
        storm.setDewPointType(hms.model.met.gage.DewPointMethodType.GAGE_HUMIDITY);

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        // The gage temperature node is found by its localized name.
        select(tree, Messages.getText("GageAirTemperature_Name"));
        // The panel is waited for as a LapseMethodPanel and cast to MetGagePanel3 for its table.
        final MetGagePanel3 temperature = (MetGagePanel3) waitForPanel(LapseMethodPanel.class);
        edt(() -> {
            assertEquals("Sub-1", temperature.table.getValueAt(0, 0));
            temperature.table.setValueAt("Air", 0, 1);
        });
        select(tree, Messages.getText("GageHumidity_Name"));
        // Selecting the humidity node must dispose the temperature panel first. Being a
        // MetGagePanel3 too, it would otherwise be what the next waitForPanel(MetGagePanel3)
        // returns.
        waitUntil(() -> temperature.disposed);
        final MetGagePanel3 humidity = (MetGagePanel3) waitForPanel(MetGagePanel3.class);
        edt(() -> {
            assertEquals("Sub-1", humidity.table.getValueAt(0, 0));
            humidity.table.setValueAt("Wet", 0, 1);
        });
        // Leaving the humidity tab for Storm is what the assertions rely on to have the chosen
        // gage applied to the model.
        select(tree, "Storm");
        // Both gage names are read straight from Sub-1's model objects.
        assertEquals("Air", storm.getSubbasin("Sub-1").getAirTemperature().getParameterString());
        assertEquals("Wet", storm.getSubbasin("Sub-1").getDewPoint().getHumidityGageName());
    }

    /** The gage pressure node of a met model opens its subbasin table of pressure gages, whose gage chosen is applied. */
    @Test
    void gagePressureTableApplies() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Pressed", work.resolve("Pressed").toString(), "");
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        hms.model.data.DataStore.getGageData().createGage("Baro", "", hms.model.data.gage.GageType.AIR_PRESSURE);
        final hms.model.met.MetModel storm = project.createNewMet("Storm", "", true).acquire();
        storm.setBasinUsed("Basin", true);
        // GAGE_PRESSURE on the model makes the gage pressure node appear under Storm.
        storm.setPressureMethod(hms.model.met.pressure.PressureMethod.GAGE_PRESSURE);

        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        select(tree, Messages.getText("GageAtmosphericPressure_Name"));
        final MetGagePanel3 pressure = (MetGagePanel3) waitForPanel(MetGagePanel3.class);
        edt(() -> {
            assertEquals("Sub-1", pressure.table.getValueAt(0, 0));
            // Baro, the one pressure gage created, goes into column 1 of Sub-1's row.
            pressure.table.setValueAt("Baro", 0, 1);
        });
        // Selecting Storm leaves the pressure tab, after which the gage name must be on the model.
        select(tree, "Storm");
        assertEquals("Baro", ((hms.model.met.pressure.GagePressureMethod) storm.getSubbasin("Sub-1").getPressureComponent()).getGageName());
    }

    /**
     * Interpolated precipitation chosen on the met model's tab after MetSim, and set up on its own tab (inverse
     * distance squared from two gages), computes on two subbasins of one 2 km structured cell each, side by side in
     * Albers: Sub-1's cell (11, 20) is 4 km from G1 and 2 km from G2, which holds twice G1, so it takes
     * (G1 / 16 + 2 G1 / 4) / (1 / 16 + 1 / 4) = 1.8 G1.
     */
    @Test
    void interpolatedPrecipitationComputesOnGridCells() throws Exception {
        // G1's values are 0, 0, 5, 20, 10, 0, 0 mm, and G2 receives twice each.
        final Project project = gridCellProject("Interp", "PRECIP-INC", hms.model.data.gage.GageType.PRECIP_GAGE, "MM",
                new double[] {0, 0, 5, 20, 10, 0, 0});
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        // MetSim is chosen first and then Interpolated, each with its own confirmation answered
        // Yes, so the interpolated method replaces MetSim.
        for (PrecipMethodType type : new PrecipMethodType[] {PrecipMethodType.METSIM_PRECIP, PrecipMethodType.INTERPOLATED}) {
            SwingUtilities.invokeLater(() -> met.precipCombo.setSelectedItem(type.getDisplayName()));
            answerConfirm("Yes");
        }
        select(tree, PrecipMethodType.INTERPOLATED.getDisplayName());
        // interpolateFromGages sets inverse distance squared from G1 and G2 on the tab and saves.
        interpolateFromGages(tree);

        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        final double[] precip = stored(project.getRunManager().getRun("Run 1").getDssFileName(), "PRECIP-INC");
        // The six stored hours are 1.8 times G1's values from its second one on: 0, 5, 20, 10, 0,
        // 0 become 0, 9, 36, 18, 0, 0.
        org.junit.jupiter.api.Assertions.assertArrayEquals(new double[] {0, 9, 36, 18, 0, 0}, precip, 1e-3);
    }

    /** Interpolated air temperature chosen on the met model's tab computes on the same cells: Sub-1 takes 1.8 G1. */
    @Test
    void interpolatedTemperatureComputesOnGridCells() throws Exception {
        final Project project = gridCellProject("InterpTemp", "TEMPERATURE", hms.model.data.gage.GageType.TEMPERATURE_GAGE,
                "DEG C", constant(7, 5));
        // Dry is a zero precipitation gage in the same folder; both subbasins read precipitation
        // from it.
        gage(work.resolve("InterpTemp"), "Dry", "PRECIP-INC", hms.model.data.gage.GageType.PRECIP_GAGE, "MM", new double[7]);
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        SwingUtilities.invokeLater(() -> met.precipCombo.setSelectedItem(PrecipMethodType.SPECIFIED_AVERAGE.getDisplayName()));
        answerConfirm("Yes");
        // met.met is the panel's model; the gage names are set on it directly, not through a tab.
        for (int i = 1; i <= 2; i++) {
            ((hms.model.met.gridded.SpecifiedAveragePrecip) met.met.getSubbasin("Sub-" + i).getPrecipitation()).setGageName("Dry");
        }
        final String name = Messages.getText("InterpolatedAirTemperature_Name");
        // The temperature combo is the first dsspath ComboBox whose model contains the
        // interpolated temperature's name; setting it is queued because a confirmation follows.
        SwingUtilities.invokeLater(() -> find(met, hms.gui.dsspath.ComboBox.class).stream()
                .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(name) >= 0)
                .findFirst().orElseThrow().setSelectedItem(name));
        answerConfirm("Yes");
        select(tree, name);
        interpolateFromGages(tree);

        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        // Every one of the six stored hours must be 9 within 1e-3.
        org.junit.jupiter.api.Assertions.assertArrayEquals(constant(6, 9),
                stored(project.getRunManager().getRun("Run 1").getDssFileName(), "TEMPERATURE-AIR"), 1e-3);
    }

    /**
     * Interpolated evapotranspiration chosen on the met model's tab and set up on its own tab computes on two
     * subbasins given by latitude and longitude: Sub-1 is 0.04 degree of longitude from G1 and 0.02 from G2, which
     * holds twice G1, so its ET of each hour is 1.8 G1 of that hour (as above).
     */
    @Test
    void interpolatedEvapotranspirationComputesFromTwoGages() throws Exception {
        final Path dir = work.resolve("InterpEt");
        final Project project = Hms.hmsEngine().createProject("InterpEt", dir.toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        for (int i = 1; i <= 2; i++) {
            final hms.model.basin.Subbasin sub = (hms.model.basin.Subbasin) basin.createElement("Sub-" + i, ElementType.SUBBASIN);
            sub.setArea("4");
            sub.getLatitude().setDegrees(40.0);
            // Sub-1 stands at longitude -100.00 and Sub-2 at -100.01, both at latitude 40.
            sub.getLongitude().setDegrees(-100.0 - 0.01 * (i - 1));
            sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
            sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
            sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        }
        proxy.release();
        for (int g = 1; g <= 2; g++) {
            // Gage Gg holds 0, g, 2g, g, g, 0, 0 mm, so G2's values are twice G1's.
            gage(dir, "G" + g, "ET", hms.model.data.gage.GageType.ET_GAGE, "MM", new double[] {0, g, 2 * g, g, g, 0, 0});
            final hms.model.data.gage.DataEntry gage = hms.model.data.DataStore.getGageData().getSeries("G" + g, hms.model.data.gage.GageType.ET_GAGE);
            // The window start receives the latitude 40 and the window end the longitude. G1 at
            // -100.04 is 0.04 degree from Sub-1, and G2 at -99.98 is 0.02.
            gage.getWindowStart().setDegrees(40.0);
            gage.getWindowEnd().setDegrees(g == 1 ? -100.04 : -99.98);
        }
        // Dry has 49 zero values, more than the six-hour run needs.
        gage(dir, "Dry", "PRECIP-INC", hms.model.data.gage.GageType.PRECIP_GAGE, "MM", new double[49]);
        // The met model marks Basin as used and is left otherwise bare; interpolatedEtFromGages
        // chooses its methods in the editor.
        project.createNewMet("Storm", "", true).acquire().setBasinUsed("Basin", true);
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new hec.heclib.util.HecTime("01Jan2020", "00:00"));
        day.setEndTime(new hec.heclib.util.HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Storm", "Day"));
        assertEquals(0, project.saveAll());

        interpolatedEtFromGages();

        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        // 1.8 times G1's values from its second one, 1, 2, 1, 1, 0, 0, gives 1.8, 3.6, 1.8, 1.8,
        // 0, 0, within 1e-5.
        org.junit.jupiter.api.Assertions.assertArrayEquals(new double[] {1.8, 3.6, 1.8, 1.8, 0, 0},
                stored(project.getRunManager().getRun("Run 1").getDssFileName(), "ET-REFERENCE"), 1e-5);
        // no canopy: the potential ET is the hour's reference ET, summed over the hour's substeps
        org.junit.jupiter.api.Assertions.assertArrayEquals(new double[] {1.8, 3.6, 1.8, 1.8, 0, 0},
                stored(project.getRunManager().getRun("Run 1").getDssFileName(), "ET-POTENTIAL"), 1e-5);
    }

    /** Interpolated evapotranspiration computes on the same cells: Sub-1's ET of each hour takes 1.8 G1. */
    @Test
    void interpolatedEvapotranspirationComputesOnGridCells() throws Exception {
        // The same IDW numbers on grid cells: G1 is 0, 1, 2, 1, 1, 0, 0 mm and G2 twice that.
        final Project project = gridCellProject("InterpEtGrid", "ET", hms.model.data.gage.GageType.ET_GAGE, "MM",
                new double[] {0, 1, 2, 1, 1, 0, 0});
        // The zero gage Dry is added to this project's folder for the precipitation.
        gage(work.resolve("InterpEtGrid"), "Dry", "PRECIP-INC", hms.model.data.gage.GageType.PRECIP_GAGE, "MM", new double[7]);
        interpolatedEtFromGages();

        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        org.junit.jupiter.api.Assertions.assertArrayEquals(new double[] {1.8, 3.6, 1.8, 1.8, 0, 0},
                stored(project.getRunManager().getRun("Run 1").getDssFileName(), "ET-REFERENCE"), 1e-5);
    }

    /** Storm's precipitation from gage Dry and its ET interpolated from G1 and G2, chosen in the met editor. */
    private static void interpolatedEtFromGages() throws Exception {
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        // Precipitation is chosen first and the gage names set on the model, then the ET method,
        // each change answered Yes.
        SwingUtilities.invokeLater(() -> met.precipCombo.setSelectedItem(PrecipMethodType.SPECIFIED_AVERAGE.getDisplayName()));
        answerConfirm("Yes");
        for (int i = 1; i <= 2; i++) {
            ((hms.model.met.gridded.SpecifiedAveragePrecip) met.met.getSubbasin("Sub-" + i).getPrecipitation()).setGageName("Dry");
        }
        SwingUtilities.invokeLater(() -> met.evapotransCombo.setSelectedItem(EtType.INTERPOLATED_ET.getDisplayName()));
        answerConfirm("Yes");
        // The interpolated ET node is found by its localized name; the interpolation tab it opens
        // is filled by interpolateFromGages.
        select(tree, Messages.getText("InterpolatedEt_Name"));
        interpolateFromGages(tree);
    }

    /**
     * MetSim air temperature chosen on the met model's tab, its daily minimum and maximum grids (31 Dec to 3 Jan:
     * -2 to 4 and 8 to 14 C) and a 15:00 time of maximum set on its own tab, read back when the project is opened
     * again, compute every hour of the run: the Akima spline through the previous day's maximum (8 C, a day before and
     * at 15:00 the day before), the day's minimum at sunrise (0 C; the subbasins have no latitude, so sunrise is taken
     * at midnight), the day's maximum at 15:00 (10 C) and the next day's minimum at the next sunrise and a day after (2
     * C), at each hour's start.
     */
    @Test
    void metSimTemperatureComputesFromTheDailyGrids() throws Exception {
        // Gages G1 and G2 hold 5 C and 10 C and Dry no precipitation; the expected temperatures
        // come from the grids below.
        final Project project = gridCellProject("MetSimTemp", "TEMPERATURE", hms.model.data.gage.GageType.TEMPERATURE_GAGE,
                "DEG C", constant(7, 5));
        final Path dir = work.resolve("MetSimTemp");
        gage(dir, "Dry", "PRECIP-INC", hms.model.data.gage.GageType.PRECIP_GAGE, "MM", new double[49]);
        for (String name : new String[] {"TMin", "TMax"}) {
            // Each grid's pathname has the upper-cased name as its F part: TMIN or TMAX.
            final String pathname = "/SHG/BASIN/TEMPERATURE/*/*/" + name.toUpperCase() + "/";
            // Both grids are written as period-average records into the same temp.dss.
            final hms.model.met.interpolation.GriddedDssWriter writer = new hms.model.met.interpolation.GriddedDssWriter(
                    hec.heclib.dss.DssDataType.PER_AVER, dir.resolve("temp.dss").toString(), pathname);
            writer.open(new hms.interpolation.GridPointsBuilder().setGrid(hms.grid.GridDefinition.builder().setOriginX(20000)
                    .setOriginY(40000).setCellWidth(2000).setCellHeight(2000).setColumns(2).setRows(1)
                    .setCrs(hms.geo.GeometryUtil.albersCrs()).build()).build(), "DEG C", 3);
            // The daily value is the base plus 2 × (day - 2). TMin is -2, 0, 2, 4 and TMax 8, 10,
            // 12, 14 from 1 to 4 Jan, with the same value in both cells.
            for (int day = 1; day <= 4; day++) {
                final float[] values = new float[2];
                java.util.Arrays.fill(values, (name.equals("TMin") ? 0 : 10) + 2 * (day - 2));
                // %02d gives 01Jan2020 to 04Jan2020, one record time for each day.
                writer.write(values, day, 1440, new hec.heclib.util.HecTime(String.format("%02dJan2020", day), "00:00"));
            }
            writer.close();
            // A temperature grid set is created under the same name and awaited before its entry
            // is pointed at the file and pathname.
            hms.util.EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.TEMP_GRIDSETS, name, "")).get();
            final hms.model.data.grid.CropGrid grid = hms.model.data.DataStore.getGridData().getGrid(name,
                    hms.model.data.grid.DataType.TEMPERATURE);
            grid.setWindowFromCode(dir.resolve("temp.dss").toString());
            grid.setWindowFromLabel(pathname);
        }
        final JTree tree = frame.getExplorer().getProjectTree();
        select(tree, "Storm");
        final MetEditPanel met = (MetEditPanel) waitForPanel(MetEditPanel.class);
        SwingUtilities.invokeLater(() -> met.precipCombo.setSelectedItem(PrecipMethodType.SPECIFIED_AVERAGE.getDisplayName()));
        answerConfirm("Yes");
        for (int i = 1; i <= 2; i++) {
            ((hms.model.met.gridded.SpecifiedAveragePrecip) met.met.getSubbasin("Sub-" + i).getPrecipitation()).setGageName("Dry");
        }
        final String name = Messages.getText("MetSimAirTemperature_Name");
        SwingUtilities.invokeLater(() -> find(met, hms.gui.dsspath.ComboBox.class).stream()
                .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(name) >= 0)
                .findFirst().orElseThrow().setSelectedItem(name));
        answerConfirm("Yes");
        select(tree, name);
        final BasePanel metSim = waitForPanel(hms.gui.g.meteorology.ParameterPanel.class);
        edt(() -> {
            final List<hms.gui.choice.GridOptionsComboBox> grids = find(metSim, hms.gui.choice.GridOptionsComboBox.class);
            // On the MetSim temperature tab, the first grid combo takes TMin and the second TMax.
            grids.get(0).setSelectedName("TMin");
            grids.get(1).setSelectedName("TMax");
        });
        select(tree, "Basin");
        save();
        // with the time of maximum blank, the method's check stops the run
        final List<String> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The observer collects every error text reported during the compute that is expected to
        // fail; releaseReferences in the finally detaches it.
        final hms.ErrorObserver observer = new hms.ErrorObserver() {
            @Override
            public void observeError(String message) {
                errors.add(message);
            }
        };
        try {
            // With the time of maximum blank, the compute must return false.
            assertFalse(project.getRunManager().computeRunUnspecified("Run 1", true));
        } finally {
            observer.releaseReferences();
        }
        // At least one error text must start with ERROR 24380; the message lists all the errors
        // collected.
        assertTrue(errors.stream().anyMatch(e -> e.startsWith("ERROR 24380")), errors::toString);
        select(tree, name);
        final BasePanel timeOfMax = waitForPanel(hms.gui.g.meteorology.ParameterPanel.class);
        // 900 minutes is 15:00, the time of maximum, typed into the first value field of the tab.
        edt(() -> commit(find(timeOfMax, ValueField.class).get(0), "900"));
        select(tree, "Basin");
        save();

        // opened again, the .met file's time of maximum is read back
        Hms.hmsEngine().closeProject();
        // The project is opened again from MetSimTemp.hms, so the time of maximum computed with is
        // the one read from the .met file.
        final Project opened = Hms.hmsEngine().openProject(dir.resolve("MetSimTemp.hms").toFile(), new java.util.HashMap<>());
        assertTrue(opened.getRunManager().computeRunUnspecified("Run 1", true));
        final org.apache.commons.math3.analysis.UnivariateFunction spline = new org.apache.commons.math3.analysis.interpolation
                .AkimaSplineInterpolator().interpolate(new double[] {-1440, -540, 0, 900, 1440, 2880}, new double[] {8, 8, 0, 10, 2, 2});
        // The spline is sampled at 0, 60, ... 300 minutes, the start of each of the run's six
        // hours.
        final double[] hours = java.util.stream.IntStream.range(0, 6).mapToDouble(h -> spline.value(60 * h)).toArray();
        org.junit.jupiter.api.Assertions.assertArrayEquals(hours, stored(opened.getRunManager().getRun("Run 1").getDssFileName(), "TEMPERATURE-AIR"), 1e-3);
        // computed again, the day before the run is still the grids' (the first compute's series hold only the run's days)
        assertTrue(opened.getRunManager().computeRunUnspecified("Run 1", true));
        org.junit.jupiter.api.Assertions.assertArrayEquals(hours, stored(opened.getRunManager().getRun("Run 1").getDssFileName(), "TEMPERATURE-AIR"), 1e-3);
        // over two days computed again, the next day's minimum is still the grids' (not the first compute's record of it)
        opened.openControl("Day").setEndTime(new hec.heclib.util.HecTime("03Jan2020", "00:00"));
        opened.saveControl();
        assertTrue(opened.getRunManager().computeRunUnspecified("Run 1", true));
        final double[] first = stored(opened.getRunManager().getRun("Run 1").getDssFileName(), "TEMPERATURE-AIR");
        // The first six hours of the longer run must still match the spline.
        org.junit.jupiter.api.Assertions.assertArrayEquals(hours, java.util.Arrays.copyOf(first, 6), 1e-3);
        assertTrue(opened.getRunManager().computeRunUnspecified("Run 1", true));
        // A further compute of the longer run must repeat its first result value for value.
        org.junit.jupiter.api.Assertions.assertArrayEquals(first, stored(opened.getRunManager().getRun("Run 1").getDssFileName(), "TEMPERATURE-AIR"), 1e-3);
    }

    /** On the interpolation tab shown: inverse distance squared from gages G1 and G2, then File > Save. */
    private static void interpolateFromGages(JTree tree) throws Exception {
        // The interpolation tab shown is the first MeteorologyPanel among the explorer tabs.
        final MeteorologyPanel interpolation = (MeteorologyPanel) waitForPanel(MeteorologyPanel.class);
        edt(() -> {
            // The tab's first dsspath ComboBox takes the interpolation method.
            find(interpolation, hms.gui.dsspath.ComboBox.class).get(0).setSelectedItem(
                    hms.interpolation.InterpolationMethod.INVERSE_DISTANCE_SQUARED);
            final InterpolationTable gages = find(interpolation, InterpolationTable.class).get(0);
            // Rows 0 and 1 of the gage table take G1 and G2 in column 0 and 50 in column 1.
            for (int row = 0; row < 2; row++) {
                gages.setValueAt("G" + (row + 1), row, 0);
                gages.setValueAt("50", row, 1);
            }
        });
        // Basin is selected before File > Save, as the tests do before computing a run.
        select(tree, "Basin");
        save();
    }

    /**
     * A project of two subbasins of one 2 km structured cell each, side by side in Albers, gages G1 (the values
     * given) 4 km west of Sub-1's cell and G2 (twice G1) 2 km east of it, a met model Storm and a run of six hours.
     */
    private static Project gridCellProject(String name, String cPart, hms.model.data.gage.GageType type, String units,
            double[] values) throws Exception {
        // Every file the project uses, gages.dss included, lies in work/<name>.
        final Path dir = work.resolve(name);
        final Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        // The GDAL drivers are registered before the SQLite driver is looked up by name.
        org.gdal.ogr.ogr.RegisterAll();
        // The subbasin polygons are written to the SQLite file that BasinFileLocator gives for
        // this basin.
        final org.gdal.ogr.DataSource ds = org.gdal.ogr.ogr.GetDriverByName("SQLite")
                .CreateDataSource(hms.geo.BasinFileLocator.getDataSourceFile(basin).toString());
        final org.gdal.osr.SpatialReference albers = new org.gdal.osr.SpatialReference();
        // EPSG 5070 is the NAD83 Conus Albers projection, in metres.
        albers.ImportFromEPSG(5070);
        final org.gdal.ogr.Layer layer = ds.CreateLayer("subbasin2d", albers, org.gdal.ogr.ogr.wkbPolygon);
        layer.CreateField(new org.gdal.ogr.FieldDefn("name", org.gdal.ogr.ogr.OFTString));
        for (int i = 1; i <= 2; i++) {
            final org.gdal.ogr.Feature feature = new org.gdal.ogr.Feature(layer.GetLayerDefn());
            feature.SetField("name", "Sub-" + i);
            // x = 24100 - 2000i puts Sub-1 at x 22100 to 23900 and Sub-2 at 20100 to 21900, both
            // at y 40100 to 41900. Each is a 1.8 km square inside one 2 km cell, Sub-1 in the cell
            // from 22000 to 24000.
            final int x = 24100 - 2000 * i;
            feature.SetGeometry(org.gdal.ogr.Geometry.CreateFromWkt(
                    String.format("POLYGON ((%d 40100,%d 40100,%d 41900,%d 41900,%d 40100))", x, x + 1800, x + 1800, x, x)));
            layer.CreateFeature(feature);
        }
        // ds.delete() closes the data source, which writes the features to the file before the
        // basin reads it.
        ds.delete();
        // The basin's coordinate system is the same Albers WKT as the layer's.
        basin.getSpatialProperties().setCoordinateSystem(albers.ExportToWkt());
        for (int i = 1; i <= 2; i++) {
            final hms.model.basin.Subbasin sub = (hms.model.basin.Subbasin) basin.createElement("Sub-" + i, ElementType.SUBBASIN);
            sub.setArea("4");
            sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
            sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
            sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
            // Each subbasin receives the default structured discretization, which divides it into
            // the 2 km cells.
            sub.setDiscretization(hms.model.basin.discretization.Discretization.createDefault(sub,
                    hms.model.basin.discretization.DiscretizationType.STRUCTURED));
        }
        // refreshSubbasinGrid comes after the file is closed and every subbasin is discretized.
        basin.refreshSubbasinGrid();
        proxy.release();
        final org.gdal.osr.SpatialReference wgs = new org.gdal.osr.SpatialReference();
        wgs.ImportFromEPSG(4326);
        // Traditional GIS order makes TransformPoint return longitude first and latitude second,
        // which is how at[0] and at[1] are used below.
        wgs.SetAxisMappingStrategy(org.gdal.osr.osrConstants.OAMS_TRADITIONAL_GIS_ORDER);
        final org.gdal.osr.CoordinateTransformation lonLat = org.gdal.osr.CoordinateTransformation.CreateCoordinateTransformation(albers, wgs);
        for (int g = 1; g <= 2; g++) {
            // scale is a final copy of g for the lambda that scales the values: G1 gets them as
            // given and G2 twice.
            final int scale = g;
            gage(dir, "G" + g, cPart, type, units, java.util.Arrays.stream(values).map(v -> scale * v).toArray());
            // G1 is placed at (19000, 41000) and G2 at (25000, 41000). Sub-1's cell centre (23000,
            // 41000) is thus 4 km from G1 and 2 km from G2.
            final double[] at = lonLat.TransformPoint(g == 1 ? 19000 : 25000, 41000);
            final hms.model.data.gage.DataEntry gage = hms.model.data.DataStore.getGageData().getSeries("G" + g, type);
            // The window start takes the latitude and the window end the longitude, as in the ET
            // test's gages.
            gage.getWindowStart().setDegrees(at[1]);
            gage.getWindowEnd().setDegrees(at[0]);
        }
        // The met model Storm marks Basin as used and has no methods yet; each test chooses them
        // in the editor.
        project.createNewMet("Storm", "", true).acquire().setBasinUsed("Basin", true);
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new hec.heclib.util.HecTime("01Jan2020", "00:00"));
        day.setEndTime(new hec.heclib.util.HecTime("01Jan2020", "06:00"));
        day.setInterval(60);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Storm", "Day"));
        // The project is saved before the tests open it in the GUI.
        assertEquals(0, project.saveAll());
        return project;
    }

    /**
     * Returns count copies of value; count must not be negative.
     */
    private static double[] constant(int count, double value) {
        final double[] values = new double[count];
        java.util.Arrays.fill(values, value);
        return values;
    }

    /** A gage with hourly values from 00:00 on 1 Jan 2020, its record in gages.dss. */
    private static void gage(Path dir, String name, String cPart, hms.model.data.gage.GageType type, String units, double[] values) {
        final hec.io.TimeSeriesContainer series = new hec.io.TimeSeriesContainer();
        // The pathname has an empty A part, the gage name as B, the given C part, 01JAN2020 as D,
        // 1HOUR as E and GAGE as F.
        series.fullName = "//" + name + "/" + cPart + "/01JAN2020/1HOUR/GAGE/";
        series.values = values;
        series.numberValues = values.length;
        series.interval = 60;
        series.units = units;
        // Precipitation and ET records are period-cumulative, temperature period-average, and
        // every other gage type instantaneous.
        series.type = type == hms.model.data.gage.GageType.PRECIP_GAGE || type == hms.model.data.gage.GageType.ET_GAGE ? "PER-CUM"
                : type == hms.model.data.gage.GageType.TEMPERATURE_GAGE ? "PER-AVER" : "INST-VAL";
        // The record starts at 01 Jan 2020 00:00, given in minutes.
        series.startTime = new hec.heclib.util.HecTime("01Jan2020", "00:00").getMinutes();
        // All gages of a project share one gages.dss in its folder, and each write must return 0.
        assertEquals(0, new hec.heclib.dss.HecTimeSeries(dir.resolve("gages.dss").toString()).write(series));
        // The gage is then created in the shared store and pointed at that file and pathname as an
        // external DSS entry.
        final hms.model.data.gage.DataEntry gage = hms.model.data.DataStore.getGageData().createGage(name, "", type);
        gage.setPathPart(hms.model.data.entry.EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dir.resolve("gages.dss").toString());
        gage.setRelativePath(series.fullName);
    }

    /** The values of the subbasin's stored record whose C part starts with the given text. */
    private static double[] stored(String dss, String cPart) {
        // Sub-1's record is the first catalog pathname that, upper-cased, starts with //SUB-1/
        // followed by the C part and a slash, so the C part must match whole.
        final String path = java.util.Arrays.stream(hec.heclib.dss.HecDss.open(dss).getCatalog(false, "*"))
                .filter(p -> p.toUpperCase().startsWith("//SUB-1/" + cPart + "/"))
                .findFirst().orElseThrow(() -> new AssertionError(cPart + " in " + java.util.Arrays.toString(hec.heclib.dss.HecDss.open(dss).getCatalog(false, "*"))));
        final hec.io.TimeSeriesContainer series = new hec.io.TimeSeriesContainer();
        series.fullName = path;
        // read must return 0, and the record's values are returned as stored.
        assertEquals(0, new hec.heclib.dss.HecTimeSeries(dss).read(series, false));
        return series.values;
    }

    /** The window (other than the main one) that shows a component of the type. */
    private static java.awt.Window waitForWindow(Class<? extends Component> type) throws Exception {
        // One-element array so the lambda run on the event thread can hand the window back.
        final java.awt.Window[] found = new java.awt.Window[1];
        waitUntil(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                // The main frame is skipped, and the first showing window in getWindows order that
                // holds a component of the type is returned.
                if (w != frame && w.isShowing() && !find(w, type).isEmpty()) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void menu(String... path) throws Exception {
        Component[] items = null;
        // The top menu is matched by its text; if two matched, the last would be used.
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            if (path[0].equals(frame.getJMenuBar().getMenu(i).getText())) {
                items = frame.getJMenuBar().getMenu(i).getMenuComponents();
            }
        }
        for (int p = 1; p < path.length; p++) {
            JMenuItem found = null;
            // JMenu extends JMenuItem, so a submenu passes this test as well; the last item with
            // matching text wins.
            for (Component c : items) {
                if (c instanceof JMenuItem && path[p].equals(((JMenuItem) c).getText())) {
                    found = (JMenuItem) c;
                }
            }
            if (found == null) {
                throw new AssertionError("no menu item " + path[p]);
            }
            // A submenu becomes the next level to search, while any other item ends the walk with
            // its action run.
            if (found instanceof JMenu) {
                items = ((JMenu) found).getMenuComponents();
            } else {
                final JMenuItem item = found;
                // The item's Action is called directly and queued with invokeLater: this skips the
                // enabled check, and the test thread is not blocked when the action opens a modal
                // dialog.
                SwingUtilities.invokeLater(() -> item.getAction().actionPerformed(
                        new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getText())));
            }
        }
    }

    /** Answers the confirmation the program asks, if it asks (the program setting may turn it off). */
    private static void answerConfirm(String answer) throws Exception {
        // Up to 20 tries 100 ms apart, about two seconds; if no confirmation shows by then, the
        // method returns without answering.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                // A confirmation is a showing JDialog that holds a JOptionPane.
                if (w instanceof javax.swing.JDialog && w.isShowing()
                        && !find((Container) w, javax.swing.JOptionPane.class).isEmpty()) {
                    // The button whose text equals the answer is clicked through invokeLater,
                    // since the modal dialog's click may not return at once.
                    final javax.swing.AbstractButton button = find((Container) w, javax.swing.AbstractButton.class).stream()
                            .filter(b -> answer.equals(b.getText())).findFirst().orElseThrow();
                    SwingUtilities.invokeLater(button::doClick);
                    // the change answered shows in the explorer before the test goes on
                    waitUntil(() -> !w.isShowing());
                    // The empty call lets the event thread run whatever closing the dialog queued
                    // before the test goes on.
                    edt(() -> { });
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
            // Labels are compared with startsWith, so a label with a unit or suffix after its
            // message text still matches.
            if (c instanceof javax.swing.JLabel && ((javax.swing.JLabel) c).getText() != null
                    && ((javax.swing.JLabel) c).getText().startsWith(label)) {
                seen = true;
            } else if (seen && c instanceof ValueField) {
                return (ValueField) c;
            }
        }
        // The error names both the key and the text looked for.
        throw new AssertionError("no field for " + labelKey + " (" + label + ")");
    }

    /** Types the text and fires the focus loss a user's leaving the field gives. */
    private static void commit(ValueField field, String text) {
        // A disabled or hidden field fails here rather than taking text that no user could type.
        assertTrue(field.isEnabled() && field.isShowing(), "field can be typed into");
        field.setText(text);
        // postActionEvent fires the field's action listeners, as Enter would, before the focus
        // loss.
        field.postActionEvent();
        // The synthetic FOCUS_LOST stands for leaving the field; both events are fired so the
        // value is stored by whichever the field acts on.
        field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
    }

    private static void save() throws Exception {
        final String file = Messages.getText("MainFrame_Menu_File");
        final String save = Messages.getText("MainFrame_Menu_Save");
        // File > Save is found by the localized texts of the menu and the item.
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
        // Reached when the File menu or its Save item is missing.
        throw new AssertionError("no File > Save");
    }

    private static void select(JTree tree, String name) throws Exception {
        final TreePath[] path = new TreePath[1];
        // Waits until a node with the name exists, taking the first in breadth-first order from
        // the root.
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
        // The selection is set on the event thread, which triggers the explorer to open the node's
        // tabs.
        edt(() -> tree.setSelectionPath(path[0]));
        // Five rounds of 100 ms sleep and an empty edt call, about half a second, give the panels
        // that the selection builds time to appear.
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
                // A tab holding a scroll pane is compared by its viewport's view, so panels
                // wrapped in scrolling are found too.
                final Component view = c instanceof JScrollPane ? ((JScrollPane) c).getViewport().getView() : c;
                if (type.isInstance(view)) {
                    // Searches the tabs in order; the first match is selected and returned.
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
        // invokeAndWait blocks until r has run on the event thread; an exception or failed
        // assertion inside r comes back wrapped in an InvocationTargetException and fails the
        // test.
        SwingUtilities.invokeAndWait(r);
    }

    static void waitUntil(BooleanSupplier condition) throws Exception {
        // Up to 200 tries 50 ms apart, about ten seconds plus the checks, before the
        // AssertionError.
        for (int i = 0; i < 200; i++) {
            final boolean[] ok = new boolean[1];
            // The condition is evaluated on the event thread, so it may read Swing components
            // directly.
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first search of root's children with each parent before its own children; root itself
     * is never included in the result.
     */
    static <T> List<T> find(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            // Every child that is a Container is searched as well, matching or not, so nested
            // matches are found too.
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
