/*
 * Drives the main window's File menu end to end through the static helpers of MainWindowDriver.
 * Each test creates or opens projects under one temporary folder, clicks menu items by their
 * message keys, fills the dialogs those items open, and then waits for the outcome: the engine's
 * current project, files on disk, or explorer components. The driver's window is started once for
 * the class and shared by every test, and each test replaces the current project by creating its
 * own. Most tests end by asserting that the driver's errors list is empty, so anything collected
 * there while the test ran fails that test.
 */
package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.Project;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The File menu of the main window, driven through its items and the dialogs they open.
 */
class FileMenuTest {

    /**
     * Parent folder of every project the tests create; it is made once in start. Every project
     * name used below is distinct, so their folders under it never collide. Project files are
     * found at work/Name/Name.hms.
     */
    private static Path work;

    /**
     * Uses an assumption rather than a failure when no display is present, so the class is skipped
     * instead of failing, since every test opens real Swing windows. Only after that check does it
     * start the driver's window and make the temporary folder.
     */
    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-projects");
    }

    /**
     * Closes the driver's window after all tests have run. Nothing here deletes the temporary
     * folder.
     */
    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /**
     * One project life cycle in which each step depends on the one before. Tahoe is made and
     * saved, then Reno is made, and Tahoe is reopened through File > Open. Tahoe is saved as
     * TahoeCopy, Reno is reopened from the recent list and renamed to Carson, and Carson is
     * deleted. Tahoe's own file is checked after Save As and again after the delete, to show that
     * neither step touched it.
     */
    @Test
    void newSaveOpenRecentSaveAsRenameDelete() throws Exception {
        // A basin and a met model are added before saving, so the saved .hms file has model
        // entries for the checks below to find.
        createProject(work, "Tahoe", "lake basin");
        Hms.hmsEngine().project().createNewBasin("Upper", "", false);
        Hms.hmsEngine().project().createNewMet("Storm", "", false);
        waitUntil(() -> item("MainFrame_Menu_File", "MainFrame_Menu_Save").isEnabled());
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        // The file's existence is awaited before it is read, because the save completes some time
        // after the click returns.
        final Path tahoe = work.resolve("Tahoe/Tahoe.hms");
        waitUntil(() -> Files.exists(tahoe));
        assertTrue(Files.readString(tahoe).contains("Description: lake basin"));
        assertTrue(Files.readString(tahoe).contains("Basin: Upper"));

        // Creating Reno replaces Tahoe as the open project, so the Open dialog below has a closed
        // project to reopen.
        createProject(work, "Reno", "");
        // the explorer's Project tab shows the new project, not the one before
        waitUntil(() -> find(MainWindowDriver.frame.getExplorer(), hms.gui.basin.TreeView.class).stream()
                .map(view -> find(view, javax.swing.JLabel.class).get(1).getText()).toList().equals(List.of("Reno")));
        // The row is chosen by comparing column 0 with "Tahoe", and the selection is made on the
        // event thread. If no row matches, nothing is selected and the wait for the name Tahoe
        // below is never met.
        click("MainFrame_Menu_File", "MainFrame_Menu_Open");
        JDialog dialog = dialog(Messages.getText("OpenPrj_Title"));
        final JTable table = find(dialog, JTable.class).get(0);
        edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("Tahoe".equals(table.getValueAt(row, 0))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
        press(dialog, Messages.getText("OpenPrj_Open"));
        // The open counts as finished once the engine's current project is named Tahoe. Its basin
        // list then holds only Upper, because Storm is a met model and not a basin.
        waitUntil(() -> "Tahoe".equals(Hms.hmsEngine().project().name()));
        assertEquals(List.of("Upper"), Hms.hmsEngine().project().getBasinNameList());
        // the opened project's compute list is ready at once, no explorer node chosen
        waitUntil(() -> MainWindowDriver.frame.getComputeCombo().isEnabled());

        // The Save As dialog must fit within the screen width. Its first text field takes the new
        // name.
        click("MainFrame_Menu_File", "MainFrame_Menu_SaveAs");
        dialog = dialog(Messages.getText("SaveAsPrj_Title"));
        fitsOnScreen(dialog);
        final List<JTextField> saveAs = find(dialog, JTextField.class);
        edt(() -> saveAs.get(0).setText("TahoeCopy"));
        press(dialog, Messages.getText("SaveAsPrj_Save"));
        // Upper must appear in TahoeCopy's file, and Tahoe.hms must still exist, which shows Save
        // As copies and leaves the source project in place.
        waitUntil(() -> "TahoeCopy".equals(Hms.hmsEngine().project().name()));
        assertTrue(Files.readString(work.resolve("TahoeCopy/TahoeCopy.hms")).contains("Basin: Upper"));
        assertTrue(Files.exists(tahoe));

        // The recent-projects menu is rebuilt on the event thread before its items are searched,
        // so Reno is among them; findFirst().get() throws if Reno is missing. The item's doClick
        // is queued on the event thread, and the test thread moves on to wait for the open.
        edt(MainWindowDriver.frame::refreshProjectsMenu);
        final JMenuItem recent = find(MainWindowDriver.frame.projectsMenu.getPopupMenu(), JMenuItem.class).stream()
                .filter(i -> i.getText().equals("Reno")).findFirst().get();
        SwingUtilities.invokeLater(recent::doClick);
        waitUntil(() -> "Reno".equals(Hms.hmsEngine().project().name()));

        // In the Rename dialog the third text field (index 2) takes the new name.
        click("MainFrame_Menu_File", "MainFrame_Menu_Rename");
        dialog = dialog(Messages.getText("RenamePrj_Title"));
        final List<JTextField> rename = find(dialog, JTextField.class);
        edt(() -> rename.get(2).setText("Carson"));
        press(dialog, Messages.getText("RenamePrj_Rename"));
        // The name change and the new file are awaited separately, because the engine may report
        // the new name before Carson/Carson.hms is on disk. Once it is, Reno.hms must be gone: the
        // rename moves the files rather than copying them.
        waitUntil(() -> "Carson".equals(Hms.hmsEngine().project().name()));
        waitUntil(() -> Files.exists(work.resolve("Carson/Carson.hms")));
        assertFalse(Files.exists(work.resolve("Reno/Reno.hms")));

        // In the Delete dialog the third radio button (index 2), held as all, is chosen before
        // Delete is pressed.
        click("MainFrame_Menu_File", "MainFrame_Menu_Delete");
        dialog = dialog(Messages.getText("DelPrj_Title"));
        final JRadioButton all = find(dialog, JRadioButton.class).get(2);
        edt(() -> all.setSelected(true));
        press(dialog, Messages.getText("DelPrj_Delete"));
        // After the delete the engine has no current project at all, rather than falling back to
        // another open one.
        waitUntil(() -> Hms.hmsEngine().project() == null);
        // no project open: its compute list is put away as at the start
        waitUntil(() -> !MainWindowDriver.frame.getComputeCombo().isEnabled());
        // Only Carson's file is gone. Tahoe, created earlier in the same folder tree, is
        // untouched.
        assertFalse(Files.exists(work.resolve("Carson/Carson.hms")));
        assertTrue(Files.exists(tahoe));
        // The errors::toString supplier builds the message text only when the assertion fails.
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Rename giving the project's own name and a new description keeps the project's files, and the project in File > Recent Projects. */
    @Test
    void renameToItsOwnNameKeepsItsFiles() throws Exception {
        // The project is saved directly through saveAll, whose result must be 0, so the model
        // files exist on disk before the rename.
        createProject(work, "Same", "");
        Hms.hmsEngine().project().createNewBasin("Upper", "", false);
        Hms.hmsEngine().project().createNewMet("Storm", "", false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        click("MainFrame_Menu_File", "MainFrame_Menu_Rename");
        final JDialog dialog = dialog(Messages.getText("RenamePrj_Title"));
        final List<JTextField> fields = find(dialog, JTextField.class);
        // The third field is given the project's current name and the fourth a new description, so
        // the rename changes the description alone.
        edt(() -> {
            fields.get(2).setText("Same");
            fields.get(3).setText("new words");
        });
        press(dialog, Messages.getText("RenamePrj_Rename"));
        // Both conditions must hold: the new description in the file and the frame's glass pane
        // hidden. Waiting on the file alone could let the checks below run while the pane is still
        // shown.
        waitUntil(() -> read(work.resolve("Same/Same.hms")).contains("Description: new words") && !Hms.hmsFrame().getGlassPane().isVisible());
        // The basin and met files must still exist, so a rename to the same name has not removed
        // the folder's contents.
        assertTrue(Files.exists(work.resolve("Same/Upper.basin")) && Files.exists(work.resolve("Same/Storm.met")));
        edt(MainWindowDriver.frame::refreshProjectsMenu);
        assertTrue(find(MainWindowDriver.frame.projectsMenu.getPopupMenu(), JMenuItem.class).stream().anyMatch(i -> i.getText().equals("Same")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Rename closes the map of the basin shown; choosing that basin in the explorer again opens its map. */
    @Test
    void renameThenChoosingTheBasinShownOpensItsMapAgain() throws Exception {
        createProject(work, "Mapped", "");
        // A junction is created so the basin has an element for its map. The model is acquired for
        // the edit and released after it.
        final hms.model.basin.BasinModel3 basin = Hms.hmsEngine().project().createNewBasin("Upper", "", false);
        basin.acquireModel().createElement("Outlet", hms.model.project.ElementType.JUNCTION, 501000, 4000000, 501000, 4000000);
        basin.release();
        final javax.swing.JTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        // The basin's tree node appears asynchronously, so the test waits for it before selecting
        // it. Selecting it must open the map panel, and the test waits until that panel is
        // showing.
        waitUntil(() -> path(tree, "Upper") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Upper")));
        waitUntil(() -> MainWindowDriver.frame.getMapPanel() != null && MainWindowDriver.frame.getMapPanel().isShowing());
        click("MainFrame_Menu_File", "MainFrame_Menu_Rename");
        final JDialog dialog = dialog(Messages.getText("RenamePrj_Title"));
        edt(() -> find(dialog, JTextField.class).get(2).setText("Remapped"));
        press(dialog, Messages.getText("RenamePrj_Rename"));
        // The wait needs the new name, the glass pane hidden and the map panel gone, all together,
        // before the basin is chosen again.
        waitUntil(() -> "Remapped".equals(Hms.hmsEngine().project().name()) && !Hms.hmsFrame().getGlassPane().isVisible()
                && MainWindowDriver.frame.getMapPanel() == null);
        // The empty edt call gives event-thread work that is already queued a turn before the node
        // is reselected.
        edt(() -> { });
        // Selecting the same basin node again must bring a map panel back, which shows the rename
        // did not leave the basin unable to open its map.
        edt(() -> tree.setSelectionPath(path(tree, "Upper")));
        waitUntil(() -> MainWindowDriver.frame.getMapPanel() != null && MainWindowDriver.frame.getMapPanel().isShowing());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Save As with Copy Data: a manual gage of the copy reads its values from the copy's own DSS file. */
    @Test
    void saveAsCopyDataPointsManualGagesAtTheCopysDssFile() throws Exception {
        createProject(work, "Ex", "");
        Hms.hmsEngine().project().createNewBasin("B", "", false);
        Hms.hmsEngine().project().createNewMet("M", "", false);
        // The task is submitted on the EventBus, and get() blocks until it finishes, so gage P1
        // exists when it is looked up on the next line.
        hms.util.EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.TS_PRECIP_GAGE, "P1", "")).get();
        final hms.model.data.gage.DataEntry gage = hms.model.data.DataStore.getGageData().getSeries("P1", hms.model.data.gage.GageType.PRECIP_GAGE);
        // The gage's time windows fill in later, so the first window is taken only after the list
        // is no longer empty.
        waitUntil(() -> !gage.getTimeWindows().isEmpty());
        final hms.model.data.variant.TimeWindow window = gage.getTimeWindows().get(0);
        // All 97 values are 1.5, so whatever index is read back later, it must be 1.5.
        final double[] values = new double[97];
        java.util.Arrays.fill(values, 1.5);
        hms.model.data.gage.DataEntryCopier.create(gage).writeValues(window, values, 1);
        // The project is saved with the written values before Save As, so the copy has data to
        // carry over.
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        waitUntil(() -> item("MainFrame_Menu_File", "MainFrame_Menu_SaveAs").isEnabled());
        click("MainFrame_Menu_File", "MainFrame_Menu_SaveAs");
        final JDialog dialog = dialog(Messages.getText("SaveAsPrj_Title"));
        // The first text field gets the name Ex2, and the first check box is ticked. The test's
        // description calls it Copy Data.
        edt(() -> {
            find(dialog, JTextField.class).get(0).setText("Ex2");
            find(dialog, javax.swing.JCheckBox.class).get(0).setSelected(true);
        });
        press(dialog, Messages.getText("SaveAsPrj_Save"));
        waitUntil(() -> "Ex2".equals(Hms.hmsEngine().project().name()));
        final hms.model.data.gage.DataEntry copied = hms.model.data.DataStore.getGageData().getSeries("P1", hms.model.data.gage.GageType.PRECIP_GAGE);
        // The copy's gage file must name Ex2.dss, meaning the gage points at the copy's own DSS
        // file and not at Ex.dss.
        assertTrue(Files.readString(work.resolve("Ex2/Ex2.gage")).contains("Ex2.dss"));
        // The series is fetched again after the switch, and element 1 is compared with 1.5 within
        // 1e-9.
        assertEquals(1.5, copied.getView().toContainer(window).getValues()[1], 1e-9);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Save As with Copy Data: a gage reading a DSS file outside the project reads the copy brought into the new project. */
    @Test
    void saveAsCopyDataPointsExternalGagesAtTheCopiedFile() throws Exception {
        createProject(work, "Outer", "");
        Hms.hmsEngine().project().createNewBasin("B", "", false);
        Hms.hmsEngine().project().createNewMet("M", "", false);
        // The DSS file sits in a folder beside the project folder, not inside it, so it counts as
        // external to the project.
        final Path dss = Files.createDirectories(work.resolve("outside")).resolve("rain.dss");
        // A three-value hourly series is built. An interval of 60 minutes matches the 1HOUR part
        // of the pathname. write returning 0 is taken as success.
        final hec.io.TimeSeriesContainer rain = new hec.io.TimeSeriesContainer();
        rain.fullName = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        rain.values = new double[] {1, 2, 3};
        rain.numberValues = 3;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new hec.heclib.util.HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new hec.heclib.dss.HecTimeSeries(dss.toString()).write(rain));
        final hms.model.data.gage.DataEntry gage = hms.model.data.DataStore.getGageData().createGage("G1", "", hms.model.data.gage.GageType.PRECIP_GAGE);
        // The gage is made to read the external file: the directory path holds the full file path,
        // and the relative path holds the record's pathname.
        gage.setPathPart(hms.model.data.entry.EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss.toString());
        gage.setRelativePath(rain.fullName);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        waitUntil(() -> item("MainFrame_Menu_File", "MainFrame_Menu_SaveAs").isEnabled());
        click("MainFrame_Menu_File", "MainFrame_Menu_SaveAs");
        final JDialog dialog = dialog(Messages.getText("SaveAsPrj_Title"));
        edt(() -> {
            find(dialog, JTextField.class).get(0).setText("Outer2");
            find(dialog, javax.swing.JCheckBox.class).get(0).setSelected(true);
        });
        press(dialog, Messages.getText("SaveAsPrj_Save"));
        waitUntil(() -> "Outer2".equals(Hms.hmsEngine().project().name()));
        // The empty edt call lets queued event-thread work run before the copied file is checked.
        edt(() -> { });
        // Save As with Copy Data must bring rain.dss into the Outer2 folder. The gage file must
        // then name it only as rain.dss, relative to the new project. On failure, the second
        // argument shows the file's content.
        assertTrue(Files.exists(work.resolve("Outer2/rain.dss")));
        assertTrue(read(work.resolve("Outer2/Outer2.gage")).contains("Filename: rain.dss"), read(work.resolve("Outer2/Outer2.gage")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A project reopened with a table reading a DSS file in its folder finds that file: no missing-file error. */
    @Test
    void reopenedProjectFindsItsExternalTablesDssFile() throws Exception {
        createProject(work, "Outflow", "");
        // Despite its name, outside.dss lies inside the Outflow project folder. The curve written
        // to it has two points: 0 to 0 and 100 to 50.
        final Path dss = work.resolve("Outflow/outside.dss");
        final hec.io.PairedDataContainer curve = new hec.io.PairedDataContainer();
        curve.fullName = "/A/RES1/STORAGE-FLOW/D/E/F/";
        curve.xOrdinates = new double[] {0, 100};
        curve.yOrdinates = new double[][] {{0, 50}};
        curve.xunits = "ACRE-FT";
        curve.yunits = "CFS";
        assertEquals(0, new hec.heclib.dss.HecPairedData(dss.toString()).write(curve));
        // The table is added, enabled, loaded from the DSS file, and read from the curve's
        // pathname before the project is saved, so the saved project refers to that record.
        final hms.model.data.PairedData table = hms.model.data.ProjectDataRegistry.getPairedDataContainer()
                .addData("RES1", "", hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
        table.setEnabled(true);
        table.loadData(dss.toString(), true, false);
        table.readFrom(curve.fullName, false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        // Creating Elsewhere closes Outflow, so that Outflow can then be reopened from the recent
        // list.
        createProject(work, "Elsewhere", "");
        final ProjectSplitPane pane = MainWindowDriver.frame.getMainFrameContent();
        // The message pane is cleared, so the checks below see only the messages written by the
        // reopen.
        edt(() -> pane.messagePane.setText(""));
        edt(MainWindowDriver.frame::refreshProjectsMenu);
        final JMenuItem recent = find(MainWindowDriver.frame.projectsMenu.getPopupMenu(), JMenuItem.class).stream()
                .filter(i -> i.getText().equals("Outflow")).findFirst().get();
        SwingUtilities.invokeLater(recent::doClick);
        // The wait requires both the name Outflow and message 10019 in the pane. Only then is the
        // pane read for 12462.
        waitUntil(() -> "Outflow".equals(Hms.hmsEngine().project().name()) && pane.messagePane.getText().contains("10019"));
        assertTrue(hms.model.data.ProjectDataRegistry.getPairedDataContainer().findData("RES1",
                hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE).isValid());
        // The pane's text is read on the event thread, and the whole text is shown if 12462 is
        // found.
        edt(() -> assertFalse(pane.messagePane.getText().contains("12462"), pane.messagePane.getText()));
    }

    /** File > Save As: the copy keeps the project's paired data tables (its data folder's paired data file is renamed with it). */
    @Test
    void saveAsKeepsThePairedDataTables() throws Exception {
        // Same setup as the reopen test, but in Curve's folder. Save As is used here without
        // ticking any check box.
        createProject(work, "Curve", "");
        Hms.hmsEngine().project().createNewBasin("B", "", false);
        Hms.hmsEngine().project().createNewMet("M", "", false);
        final Path dss = work.resolve("Curve/curve.dss");
        final hec.io.PairedDataContainer curve = new hec.io.PairedDataContainer();
        curve.fullName = "/A/RES1/STORAGE-FLOW/D/E/F/";
        curve.xOrdinates = new double[] {0, 100};
        curve.yOrdinates = new double[][] {{0, 50}};
        curve.xunits = "ACRE-FT";
        curve.yunits = "CFS";
        assertEquals(0, new hec.heclib.dss.HecPairedData(dss.toString()).write(curve));
        final hms.model.data.PairedData table = hms.model.data.ProjectDataRegistry.getPairedDataContainer()
                .addData("RES1", "", hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
        table.setEnabled(true);
        table.loadData(dss.toString(), true, false);
        table.readFrom(curve.fullName, false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        waitUntil(() -> item("MainFrame_Menu_File", "MainFrame_Menu_SaveAs").isEnabled());
        click("MainFrame_Menu_File", "MainFrame_Menu_SaveAs");
        final JDialog dialog = dialog(Messages.getText("SaveAsPrj_Title"));
        edt(() -> find(dialog, JTextField.class).get(0).setText("Curve2"));
        press(dialog, Messages.getText("SaveAsPrj_Save"));
        waitUntil(() -> "Curve2".equals(Hms.hmsEngine().project().name()));
        edt(() -> { });
        // The table is looked up again after the switch to Curve2. The null check comes first, so
        // a missing table fails the assertion instead of throwing.
        final hms.model.data.PairedData copied = hms.model.data.ProjectDataRegistry.getPairedDataContainer().findData("RES1",
                hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
        assertTrue(copied != null && copied.isValid());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void importsExportPropertiesAndReferences() throws Exception {
        // Donor is built directly through the engine, with a description on each model, and saved
        // so that its model files exist to import.
        final Project source = Hms.hmsEngine().createProject("Donor", work.resolve("Donor").toString(), "");
        source.createNewBasin("Valley", "valley basin", false);
        source.createNewMet("Rain", "rain met", false);
        source.createNewControl("Week", "one week", false);
        assertEquals(0, source.saveAll());
        final Path donor = work.resolve("Donor");

        createProject(work, "Sierra", "");
        // Each import is awaited by name before the next one starts, so the three imports never
        // overlap.
        importFile("FI_ImportBasin_L", donor.resolve("Valley.basin"));
        waitUntil(() -> Hms.hmsEngine().project().getBasinNameList().contains("Valley"));
        importFile("FI_ImportMet_L", donor.resolve("Rain.met"));
        waitUntil(() -> Hms.hmsEngine().project().getMetNameList().contains("Rain"));
        importFile("FI_ImportControl_L", donor.resolve("Week.control"));
        waitUntil(() -> Hms.hmsEngine().project().getControlNameList().contains("Week"));
        // A reference to Sierra is kept, so the Properties check further on reads this project's
        // description.
        final Project sierra = Hms.hmsEngine().project();
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        // The test waits until the last imported model, Control: Week, is in the file before
        // reading it. The earlier entries are then expected to be present too.
        waitUntil(() -> read(work.resolve("Sierra/Sierra.hms")).contains("Control: Week"));
        final String hms = Files.readString(work.resolve("Sierra/Sierra.hms"));
        assertTrue(hms.contains("Basin: Valley") && hms.contains("Precipitation: Rain") && hms.contains("Control: Week"), hms);
        // the imported models keep the descriptions their files give
        assertTrue(hms.contains("Description: valley basin") && hms.contains("Description: rain met"), hms);
        // The imported basin's file is copied into Sierra's own folder.
        assertTrue(Files.exists(work.resolve("Sierra/Valley.basin")));

        // The export target lies outside every project folder. The first text field of the export
        // dialog takes its path.
        click("MainFrame_Menu_File", "FI_ExportBasin_L");
        JDialog dialog = dialog(Messages.getText("ExportBasin_Title"));
        final Path exported = work.resolve("exported.basin");
        final JTextField file = find(dialog, JTextField.class).get(0);
        edt(() -> file.setText(exported.toString()));
        press(dialog, Messages.getText("ExportBasin_Export"));
        waitUntil(() -> Files.exists(exported));
        // The exported file begins with the basin's header line.
        assertTrue(Files.readString(exported).startsWith("Basin: Valley"));

        click("MainFrame_Menu_File", "MainFrame_Menu_Properties");
        dialog = dialog(Messages.getText("PrjProperties_Title"));
        fitsOnScreen(dialog);
        // In the Properties dialog the second text field (index 1) is the description. The test
        // checks both the project object and the file, so pressing OK writes the file without a
        // separate Save.
        final JTextField description = find(dialog, JTextField.class).get(1);
        edt(() -> description.setText("high sierra"));
        press(dialog, Messages.getText("PrjProperties_OK"));
        waitUntil(() -> "high sierra".equals(sierra.description()));
        waitUntil(() -> read(work.resolve("Sierra/Sierra.hms")).contains("Description: high sierra"));

        click("MainFrame_Menu_File", "FI_References_L");
        // The References window must hold at least one table.
        final Window references = window(Messages.getText("DataSourceViewTitle"));
        assertTrue(find(references, JTable.class).size() > 0);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Export > Basin Model writes the open basin model as it is, with the area typed in its subbasin's editor and not yet saved. */
    @Test
    void exportedBasinHoldsTheAreaTypedInItsEditor() throws Exception {
        createProject(work, "Yuba", "");
        final hms.model.basin.BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Basin", "", false);
        ((hms.model.basin.Subbasin) proxy.acquireModel().createElement("Sub-1", hms.model.project.ElementType.SUBBASIN)).setArea("10");
        proxy.release();
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        final javax.swing.JTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        // The basin node is selected first so that its subbasin node appears. Then the test waits
        // for a showing value field that starts with 10 (the formatted area).
        waitUntil(() -> path(tree, "Basin") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Basin")));
        waitUntil(() -> path(tree, "Sub-1") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Sub-1")));
        waitUntil(() -> find(MainWindowDriver.frame.getExplorer(), hms.gui.dsspath.ValueField.class).stream().anyMatch(f -> f.isShowing() && f.getText().startsWith("10")));
        // typed into the area field, the user goes straight to the menu: no Enter, no File > Save
        edt(() -> find(MainWindowDriver.frame.getExplorer(), hms.gui.dsspath.ValueField.class).stream()
                .filter(f -> f.getText().startsWith("10")).findFirst().get().setText("12.5"));
        // The menu is clicked straight after the typing. An export that read only the saved model
        // would write Area: 10 instead.
        click("MainFrame_Menu_File", "FI_ExportBasin_L");
        final JDialog dialog = dialog(Messages.getText("ExportBasin_Title"));
        final Path exported = work.resolve("yuba.basin");
        edt(() -> find(dialog, JTextField.class).get(0).setText(exported.toString()));
        press(dialog, Messages.getText("ExportBasin_Export"));
        // The test waits for the dialog to close before reading the exported file.
        waitUntil(() -> !dialog.isShowing());
        // The trailing newline in the match requires the value to be exactly 12.5; for example,
        // 12.50 would not match.
        assertTrue(Files.readString(exported).contains("Area: 12.5\n"), Files.readString(exported));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Import > Run of a project whose met model's name holds a space: the run's met file is found, the run imported. */
    @Test
    void importsARunOfAMetModelNamedWithASpace() throws Exception {
        // In the lender project, the basin, met, control and run names all contain spaces.
        // createRun must return true before the project is saved.
        final Project lender = Hms.hmsEngine().createProject("Lender", work.resolve("Lender").toString(), "");
        lender.createNewBasin("Basin 1", "", false);
        lender.createNewMet("Met 1", "", false);
        lender.createNewControl("Control 1", "", false);
        assertTrue(lender.getRunManager().createRun("Run 1", "", "Basin 1", "Met 1", "Control 1"));
        assertEquals(0, lender.saveAll());
        // The borrowing project gets a basin and a met model with the same names as the run's.
        createProject(work, "Borrower", "");
        Hms.hmsEngine().project().createNewBasin("Basin 1", "", false);
        Hms.hmsEngine().project().createNewMet("Met 1", "", false);
        importFile("FI_ImportRun_L", work.resolve("Lender/Lender.hms"));
        // In the run selection dialog, Import is pressed and the dialog's default choice is kept.
        press(dialog(Messages.getString("SimRunSelect_Title")), Messages.getString("SimRunSelect_Import"));
        waitUntil(() -> Hms.hmsEngine().project().getRunManager().getRun("Run 1") != null);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Import > Meteorologic Model with its data imported: the gage comes with the DSS record it reads. */
    @Test
    void importedMetModelsGageKeepsItsRecord() throws Exception {
        createProject(work, "Rainy", "");
        // The DSS file sits inside the Rainy folder, and gage G1 reads its record as an external
        // DSS entry.
        final Path dss = work.resolve("Rainy/rain.dss");
        final hec.io.TimeSeriesContainer rain = new hec.io.TimeSeriesContainer();
        rain.fullName = "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/";
        rain.values = new double[] {1, 2, 3};
        rain.numberValues = 3;
        rain.interval = 60;
        rain.units = "MM";
        rain.type = "PER-CUM";
        rain.startTime = new hec.heclib.util.HecTime("01Jan2020", "01:00").getMinutes();
        assertEquals(0, new hec.heclib.dss.HecTimeSeries(dss.toString()).write(rain));
        final hms.model.data.gage.DataEntry gage = hms.model.data.DataStore.getGageData().createGage("G1", "", hms.model.data.gage.GageType.PRECIP_GAGE);
        gage.setPathPart(hms.model.data.entry.EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss.toString());
        gage.setRelativePath(rain.fullName);
        // Wet uses the specified-average precipitation method, with station Sub-1 reading gage G1,
        // so the met model depends on the gage.
        final hms.model.met.MetProxy proxy = Hms.hmsEngine().project().createNewMet("Wet", "", true);
        final hms.model.met.MetModel met = proxy.acquire();
        met.setPrecipMethod(hms.model.met.gridded.PrecipMethodType.SPECIFIED_AVERAGE);
        ((hms.model.met.gridded.SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        // The model is loaded from Rainy's folder before it is released and before the project is
        // saved.
        proxy.loadFromPath(work.resolve("Rainy").toString());
        proxy.release();
        proxy.release();
        assertEquals(0, Hms.hmsEngine().project().saveAll());

        // Creating Dry makes it the project that receives the import of Wet.met from Rainy.
        createProject(work, "Dry", "");
        importFile("FI_ImportMet_L", work.resolve("Rainy/Wet.met"));
        // The two questions appear in this order: the choice first, then the localize question.
        // Each is answered Yes by setting the option pane's value.
        for (String title : List.of("MainFrame_MetImport_ChoiceTitle", "MainFrame_MetImport_LocalizeTitle")) {
            final JDialog ask = dialog(Messages.get(title));
            edt(() -> find(ask, javax.swing.JOptionPane.class).get(0).setValue(javax.swing.JOptionPane.YES_OPTION));
        }
        // the import ends on the event thread: the explorer shows the imported model's editor, reading the model, which
        // saves it and the project's gages again (its file names the other project); a save and read before would meet that write
        waitUntil(() -> !find(MainWindowDriver.frame.getExplorer(), hms.gui.basin.MetEditPanel.class).isEmpty());
        // This save runs only after the editor appears, as the comment above explains. It must
        // return 0.
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        // Dry's gage file must carry the record's pathname, so the gage came with the record it
        // reads. The file content is shown on failure.
        assertTrue(read(work.resolve("Dry/Dry.gage")).contains("Pathname: " + rain.fullName), read(work.resolve("Dry/Dry.gage")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Save applies the explorer's Project tab, which takes the description File > Properties gave. */
    @Test
    void propertiesDescriptionOutlastsTheNextSave() throws Exception {
        // Ruby starts with the description old text. The test waits for the Storm node, the last
        // model added, before selecting the project node.
        createProject(work, "Ruby", "old text");
        Hms.hmsEngine().project().createNewBasin("Upper", "", false);
        Hms.hmsEngine().project().createNewMet("Storm", "", false);
        final javax.swing.JTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        waitUntil(() -> path(tree, "Storm") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Ruby")));
        // Selecting the project node shows the Project tab (TreeView), which Save later applies.
        waitUntil(() -> !find(MainWindowDriver.frame.getExplorer(), hms.gui.basin.TreeView.class).isEmpty());
        click("MainFrame_Menu_File", "MainFrame_Menu_Properties");
        final JDialog dialog = dialog(Messages.getText("PrjProperties_Title"));
        final JTextField description = find(dialog, JTextField.class).get(1);
        edt(() -> description.setText("new text"));
        press(dialog, Messages.getText("PrjProperties_OK"));
        // Save is clicked only after the dialog has closed and the Save item is enabled.
        waitUntil(() -> !dialog.isShowing() && item("MainFrame_Menu_File", "MainFrame_Menu_Save").isEnabled());
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        // The empty edt call lets the save's event-thread work run before the file is read.
        // Reading old text would mean the tab overwrote the new description.
        edt(() -> { });
        assertTrue(read(work.resolve("Ruby/Ruby.hms")).contains("Description: new text"));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Open with a Basin tab shown: the tab lets go of its own project's basin, not the opened one's of that name. */
    @Test
    void openKeepsTheOpenedProjectsBasinOfTheTabsName() throws Exception {
        // Both projects have a basin named Basin. Ouray's is saved, and Telluride's is shown in an
        // editor tab before Ouray is opened.
        createProject(work, "Ouray", "");
        Hms.hmsEngine().project().createNewBasin("Basin", "", false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        createProject(work, "Telluride", "");
        Hms.hmsEngine().project().createNewBasin("Basin", "", false);
        final javax.swing.JTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        waitUntil(() -> path(tree, "Basin") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Basin")));
        waitUntil(() -> !find(MainWindowDriver.frame.getExplorer(), hms.gui.basin.BasinEditorPanel3.class).isEmpty());
        click("MainFrame_Menu_File", "MainFrame_Menu_Open");
        final JDialog dialog = dialog(Messages.getText("OpenPrj_Title"));
        final JTable table = find(dialog, JTable.class).get(0);
        edt(() -> java.util.stream.IntStream.range(0, table.getRowCount()).filter(row -> "Ouray".equals(table.getValueAt(row, 0)))
                .forEach(row -> table.setRowSelectionInterval(row, row)));
        press(dialog, Messages.getText("OpenPrj_Open"));
        // held (as a compute holds it) once the open is done, before the explorer puts the old tab away
        final hms.model.basin.BasinModel3[] held = new hms.model.basin.BasinModel3[1];
        SwingUtilities.invokeLater(() -> (held[0] = Hms.hmsEngine().project().getBasinProxy("Basin")).acquireModel());
        // The test waits until the basin is held and the old editor tab is gone. The held basin
        // must then still be open, and it is released here to pair with the acquire.
        waitUntil(() -> held[0] != null && find(MainWindowDriver.frame.getExplorer(), hms.gui.basin.BasinEditorPanel3.class).isEmpty());
        assertEquals("Ouray", Hms.hmsEngine().project().name());
        assertTrue(held[0].isOpen());
        held[0].release();
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > Open with a Meteorologic Model tab shown: the tab lets go of its own met model, not the opened one's of that name. */
    @Test
    void openKeepsTheOpenedProjectsMetModelOfTheTabsName() throws Exception {
        // Same setup as the basin test, for met models named Met in Aspen and Vail.
        createProject(work, "Aspen", "");
        Hms.hmsEngine().project().createNewMet("Met", "", false);
        assertEquals(0, Hms.hmsEngine().project().saveAll());
        createProject(work, "Vail", "");
        Hms.hmsEngine().project().createNewMet("Met", "", false);
        final javax.swing.JTree tree = MainWindowDriver.frame.getExplorer().getProjectTree();
        waitUntil(() -> path(tree, "Met") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Met")));
        waitUntil(() -> !find(MainWindowDriver.frame.getExplorer(), hms.gui.basin.MetEditPanel.class).isEmpty());
        click("MainFrame_Menu_File", "MainFrame_Menu_Open");
        final JDialog dialog = dialog(Messages.getText("OpenPrj_Title"));
        final JTable table = find(dialog, JTable.class).get(0);
        edt(() -> java.util.stream.IntStream.range(0, table.getRowCount()).filter(row -> "Aspen".equals(table.getValueAt(row, 0)))
                .forEach(row -> table.setRowSelectionInterval(row, row)));
        press(dialog, Messages.getText("OpenPrj_Open"));
        // held (as a compute holds it) once the open is done, before the explorer puts the old tab away
        final hms.model.met.MetProxy[] held = new hms.model.met.MetProxy[1];
        // Aspen's Met is acquired on the event thread after the open. isInUse must still be true
        // after the old tab is put away.
        SwingUtilities.invokeLater(() -> (held[0] = Hms.hmsEngine().project().getMetProxy("Met")).acquire());
        waitUntil(() -> held[0] != null && find(MainWindowDriver.frame.getExplorer(), hms.gui.basin.MetEditPanel.class).isEmpty());
        assertEquals("Aspen", Hms.hmsEngine().project().name());
        assertTrue(held[0].isInUse());
        held[0].release();
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The dialog lays out at its content's size, its buttons on the screen. */
    private static void fitsOnScreen(JDialog dialog) throws Exception {
        // The screen's usable width comes from the maximum window bounds. The dialog's width, read
        // on the event thread, must be strictly smaller, and the failure message gives the width
        // in pixels.
        final int screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width;
        edt(() -> assertTrue(dialog.getWidth() < screen, dialog.getWidth() + " px"));
    }

    /** File > New: the unit choice's two items read apart, and the one chosen becomes the default unit system. */
    @Test
    void newProjectTakesTheUnitSystemChosen() throws Exception {
        // Each row gives the project name, the message key of the unit item, and the expected
        // default unit system: SI 2, US 1. SI runs first and US second, so the setting has to
        // change each time.
        for (String[] choice : new String[][] { { "Metre", "NewPrj_DefaultUnits_SI", "2" }, { "Foot", "NewPrj_DefaultUnits_US", "1" } }) {
            click("MainFrame_Menu_File", "MainFrame_Menu_New");
            final JDialog dialog = dialog(Messages.getText("NewPrj_Title"));
            final List<JTextField> fields = find(dialog, JTextField.class);
            final javax.swing.JComboBox<?> units = find(dialog, javax.swing.JComboBox.class).get(0);
            edt(() -> {
                // The combo must hold exactly two items, and they must differ. The failure message
                // shows the first item.
                assertEquals(2, units.getItemCount());
                assertFalse(units.getItemAt(0).equals(units.getItemAt(1)), String.valueOf(units.getItemAt(0)));
                units.setSelectedItem(Messages.getText(choice[1]));
                fields.get(0).setText(choice[0]);
                fields.get(2).setText(work.toString());
            });
            press(dialog, Messages.getText("NewPrj_Create"));
            // The wait needs the new project's name and the matching default unit system. The
            // expected value is parsed from the row's string.
            waitUntil(() -> Hms.hmsEngine().project() != null && choice[0].equals(Hms.hmsEngine().project().name())
                    && Integer.parseInt(choice[2]) == Hms.hmsEngine().programSettings().getDefaultUnitSystem());
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void refusedInputsChangeNothing() throws Exception {
        // The Create button is found by its label. Its enabled state is checked on the event
        // thread after each edit: location alone leaves it off, adding a name turns it on,
        // clearing the location turns it off again, and restoring the location turns it back on.
        click("MainFrame_Menu_File", "MainFrame_Menu_New");
        final JDialog dialog = dialog(Messages.getText("NewPrj_Title"));
        final List<JTextField> fields = find(dialog, JTextField.class);
        final javax.swing.JButton create = find(dialog, javax.swing.JButton.class).stream()
                .filter(b -> Messages.getText("NewPrj_Create").equals(b.getText())).findFirst().get();
        edt(() -> fields.get(2).setText(work.toString()));
        edt(() -> assertFalse(create.isEnabled()));
        edt(() -> fields.get(0).setText("Truckee"));
        edt(() -> assertTrue(create.isEnabled()));
        edt(() -> fields.get(2).setText(""));
        edt(() -> assertFalse(create.isEnabled()));
        edt(() -> fields.get(2).setText(work.toString()));
        // With a name and a location, Create makes Truckee the current project.
        press(dialog, Messages.getText("NewPrj_Create"));
        waitUntil(() -> Hms.hmsEngine().project() != null && "Truckee".equals(Hms.hmsEngine().project().name()));

        final Project truckee = Hms.hmsEngine().project();
        // Truckee already has Valley with the description here first. A file for a basin of the
        // same name, with the description other, is written in a separate folder.
        truckee.createNewBasin("Valley", "here first", false);
        final Path donor = Files.createDirectories(work.resolve("elsewhere"));
        Files.writeString(donor.resolve("Valley.basin"), "Basin: Valley\n     Description: other\nEnd:\n");
        final ProjectSplitPane pane = MainWindowDriver.frame.getMainFrameContent();
        importFile("FI_ImportBasin_L", donor.resolve("Valley.basin"));
        // The import must write message 10141 and leave one Valley with its first description.
        waitUntil(() -> pane.messagePane.getText().contains("10141"));
        assertEquals(List.of("Valley"), truckee.getBasinNameList());
        assertEquals("here first", truckee.getBasinProxy("Valley").getDescriptionSync());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** File > New with a location of blanks: the location warning shows and no project is made. */
    @Test
    void blankLocationIsRefused() throws Exception {
        click("MainFrame_Menu_File", "MainFrame_Menu_New");
        final JDialog dialog = dialog(Messages.getText("NewPrj_Title"));
        final List<JTextField> fields = find(dialog, JTextField.class);
        final ProjectSplitPane pane = MainWindowDriver.frame.getMainFrameContent();
        // The pane is cleared and the fields filled in one event-thread task. The location is only
        // spaces.
        edt(() -> { pane.messagePane.setText(""); fields.get(0).setText("Blanks"); fields.get(2).setText("   "); });
        press(dialog, Messages.getText("NewPrj_Create"));
        // The location warning must appear in the pane while the dialog stays open. Cancel then
        // closes the dialog.
        waitUntil(() -> pane.messagePane.getText().contains(Messages.get("NewPrj_LocationMessage")));
        edt(() -> assertTrue(dialog.isShowing()));
        press(dialog, Messages.getText("NewPrj_Cancel"));
        // Path.of("Blanks") resolves against the working directory, where a project made from a
        // blank location would land.
        assertFalse(Files.exists(Path.of("Blanks")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void recentProjectOfANewerVersionIsNotOpened() throws Exception {
        // Future is created and then left for Present. Its file is awaited before being changed.
        createProject(work, "Future", "");
        final Path future = work.resolve("Future/Future.hms");
        createProject(work, "Present", "");
        waitUntil(() -> Files.exists(future));
        // replaceFirst changes only the first Version line; .* does not match a newline, so the
        // rest of the file stays.
        Files.writeString(future, Files.readString(future).replaceFirst("Version: .*", "Version: 99.0"));

        edt(MainWindowDriver.frame::refreshProjectsMenu);
        final JMenuItem recent = find(MainWindowDriver.frame.projectsMenu.getPopupMenu(), JMenuItem.class).stream()
                .filter(i -> i.getText().equals("Future")).findFirst().get();
        // The recent item is queued on the event thread, and the incompatible-project dialog is
        // answered OK.
        SwingUtilities.invokeLater(recent::doClick);
        final JDialog refused = dialog(Messages.getString("ProjectOpener_IncompatibleProjectTitle"));
        edt(() -> find(refused, javax.swing.JOptionPane.class).get(0).setValue(javax.swing.JOptionPane.OK_OPTION));
        // After the dialog closes, Present must still be the current project.
        waitUntil(() -> !refused.isShowing());
        assertEquals("Present", Hms.hmsEngine().project().name());
        assertTrue(errors.isEmpty(), errors::toString);
    }
}
