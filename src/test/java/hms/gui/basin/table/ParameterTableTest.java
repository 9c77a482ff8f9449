/*
 * Drives the running desktop interface from end to end. Each test builds a project and basin
 * through the engine, saves it, selects the basin in the explorer tree and opens one method's
 * table from the Parameters menu. It then types into cells as a user would, presses Apply, and
 * checks the element's model, an open element tab, or the .basin text that File > Save writes. The
 * interface is launched once for the whole class and shared through the static frame and work
 * directory, so every test uses its own project name under work. The helpers at the end find
 * menus, buttons, rows, columns and windows by their displayed text and run all Swing access on
 * the event thread; they poll, because menu actions are queued with invokeLater and the tables
 * open later.
 */
package hms.gui.basin.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.geo.GeometryUtil;
import hms.gui.actions2.MainFrame;
import hms.gui.basin2.BasinDialog;
import hms.gui.explorer.ProjectListTreeNode;
import hms.model.MethodCategory;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinModel;
import hms.model.basin.GridType;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.Subbasin;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.discretization.FileDiscretizationBuilder;
import hms.model.basin.loss.DeficitParameter;
import hms.db.ParameterSet;
import hms.model.basin.loss.BasinParameter;
import hms.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.GriddedSoilMoistureAccount;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.ScsLossParameter;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Parameters menu of the main window: the table of one method across the basin's subbasins. A
 * value typed into a subbasin's cell reaches that subbasin and the .basin file on File > Save.
 */
class ParameterTableTest {

    /**
     * Main window returned after launchInterface succeeds; every menu walk, tab search and
     * explorer lookup starts from it, so tests share one window and one explorer.
     */
    private static MainFrame frame;
    /**
     * Temporary root for all projects; each test resolves its own subfolder, so the files it reads
     * back are work/<name>/Basin.basin and never clash with another test's files.
     */
    private static Path work;

    /**
     * Runs once before any test: the display check comes first, then the home directory, then the
     * engine, then the interface, whose window the tests need.
     */
    @BeforeAll
    static void start() throws Exception {
        // Without a display the whole class is skipped as an assumption failure rather than
        // failing, since every test opens real windows.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points user.home at a fresh temporary directory before the engine and interface start,
        // so anything they keep under the home directory begins empty and is written outside the
        // real home.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        // Launching must report true; otherwise hmsFrame below would give no usable window and
        // every test would fail on its first menu lookup.
        assertTrue(Hms.launchInterface(true));
        frame = Hms.hmsFrame();
        work = Files.createTempDirectory("hms-tables");
    }

    /**
     * Closes the interface before the engine, the reverse of the order in which they were started.
     */
    @AfterAll
    static void stop() {
        Hms.shutdownInterface();
        Hms.shutdownEngine();
    }

    @Test
    void initialConstantTableWritesEachSubbasinsValues() throws Exception {
        // Every project here is built the same way: create it under work, create the basin,
        // acquire its model, change it, release the proxy, and require saveAll to return 0 before
        // the explorer is touched.
        final Project project = Hms.hmsEngine().createProject("Table", work.resolve("Table").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        // Both subbasins get the same loss method, so the table opened below lists both and each
        // row is found by name.
        for (String name : new String[] {"Sub-1", "Sub-2"}) {
            ((Subbasin) basin.createElement(name, ElementType.SUBBASIN)).setLossMethod(LossMethod.INITIAL_CONSTANT);
        }
        proxy.release();
        assertEquals(0, project.saveAll());

        // Selecting the basin in the project tree makes it the basin that the Parameters menu acts
        // on; menu only queues the action, so waitFor then polls for the table window.
        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.LOSS_RATE.getDisplayName(),
                LossMethod.INITIAL_CONSTANT.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        final JTable cells = find(table.getContentPane(), JTable.class).get(0);
        // The row is looked up by the name in column 0, so the test does not depend on the order
        // in which the subbasins are listed.
        final int row = row(cells, "Sub-2");
        // Columns are found by the start of the header text, read from the same message keys the
        // interface uses, so headers with extra text after the key still match.
        final int impervious = column(cells, Messages.getText("Global_InitialConstant_Impervious"));
        // All four edits run in one event-thread task, so no table event can slip in between them.
        edt(() -> {
            type(cells, row, column(cells, Messages.getText("Global_InitialConstant_Initial_SI")), "25");
            type(cells, row, column(cells, Messages.getText("Global_InitialConstant_Constant_SI")), "4");
            type(cells, row, impervious, "20");
            // A percentage above 100 for Sub-1; the assertion further down expects the saved Sub-1
            // block to hold neither this value nor any initial loss.
            type(cells, row(cells, "Sub-1"), impervious, "150");
        });
        // Apply passes the typed values to the model, and the File > Save menu action then writes
        // the .basin file that is read back.
        press(table, Messages.getText("Global_Apply"));
        save();
        final String file = Files.readString(work.resolve("Table/Basin.basin"));
        // Takes the text from the "Subbasin: Sub-1" header up to the first "End:" after it, so
        // each string covers only that subbasin's block; if the header were missing, indexOf would
        // return -1 and substring would throw.
        final String sub1 = file.substring(file.indexOf("Subbasin: Sub-1"), file.indexOf("End:", file.indexOf("Subbasin: Sub-1")));
        final String sub2 = file.substring(file.indexOf("Subbasin: Sub-2"), file.indexOf("End:", file.indexOf("Subbasin: Sub-2")));
        // Checks exact lines with their five-space indent and their order: impervious area, then
        // initial loss, then constant rate, as the file writer lays them out.
        assertTrue(sub2.contains("Percent Impervious Area: 20\n     Initial Loss: 25\n     Constant Loss Rate: 4\n"), sub2);
        assertFalse(sub1.contains("Initial Loss") || sub1.contains("Percent Impervious Area: 150"), "Sub-1 kept; 150 % refused: " + sub1);

        // the table's element and zone configuration filters follow the basin model
        final javax.swing.JComboBox<?> filterBy = (javax.swing.JComboBox<?>) find(table.getContentPane(), BasinFilterPanel.class).get(0).getComponent(1);
        edt(() -> filterBy.setSelectedItem(Messages.getText("BasinElementFilter")));
        final hms.gui.choice.BasinFilterComboBox elements = find(table.getContentPane(), hms.gui.choice.BasinFilterComboBox.class).get(0);
        edt(() -> filterBy.setSelectedItem(Messages.getText("ZoneFilter")));
        final hms.gui.choice.BasinZoneCombo zones = find(table.getContentPane(), hms.gui.choice.BasinZoneCombo.class).get(0);
        // The proxy is acquired a second time for live edits while the table is open; it is
        // released at the end of the test.
        final BasinModel2 open = proxy.acquireModel();
        // Each model change runs on the event thread, as the interface's own changes do, so the
        // table's listeners handle them in order with the later assertions.
        edt(() -> open.createElement("Sub-3", ElementType.SUBBASIN));
        edt(() -> open.removeElement(open.getElement("Sub-1")));
        edt(() -> open.addZoneConfiguration(new hms.model.basin.ZoneConfiguration("Soils", ElementType.SUBBASIN, open)));
        edt(() -> open.renameZoneConfiguration("Soils", "Land"));
        edt(() -> {
            // Index 0 of each combo is skipped because the names start at index 1. The element
            // list must now be Sub-2 then Sub-3, with the removed Sub-1 gone and the new Sub-3
            // added, and the zone list must show the renamed "Land" rather than "Soils".
            assertEquals(List.of("Sub-2", "Sub-3"), items(elements).subList(1, 3));
            assertEquals(List.of("Land"), items(zones).subList(1, 2));
        });
        proxy.release();
    }

    /** The SCS Curve Number, Deficit and Constant and Green and Ampt tables' values, typed and applied with the subbasin's tab open, reach the basin file. */
    @Test
    void scsAndDeficitConstantTablesWriteEachSubbasinsValues() throws Exception {
        // Three subbasins, each on a different loss method, so each table below handles only the
        // subbasin set up for its method.
        final Project project = Hms.hmsEngine().createProject("Loss", work.resolve("Loss").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        ((Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN)).setLossMethod(LossMethod.SCS_LOSS);
        ((Subbasin) basin.createElement("Sub-2", ElementType.SUBBASIN)).setLossMethod(LossMethod.DEFICIT_CONSTANT);
        ((Subbasin) basin.createElement("Sub-3", ElementType.SUBBASIN)).setLossMethod(LossMethod.GREEN_AMPT);
        proxy.release();
        assertEquals(0, project.saveAll());

        // The basin is selected first and then Sub-1, so that subbasin's tab is open while its
        // table is applied, as the test's description calls for.
        select(frame.getExplorer().getProjectTree(), "Basin");
        select(frame.getExplorer().getProjectTree(), "Sub-1");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.LOSS_RATE.getDisplayName(), LossMethod.SCS_LOSS.getDisplayName());
        final ElementEditorFrame scs = waitFor(ElementEditorFrame.class);
        final JTable scsCells = find(scs.getContentPane(), JTable.class).get(0);
        edt(() -> {
            type(scsCells, row(scsCells, "Sub-1"), column(scsCells, Messages.getText("Global_SCSCN_Initial_SI")), "5");
            type(scsCells, row(scsCells, "Sub-1"), column(scsCells, Messages.getText("Global_SCSCN_CurveNumber")), "75");
        });
        press(scs, Messages.getText("Global_Apply"));
        // Each table is disposed before the next menu action, because waitFor returns the first
        // showing ElementEditorFrame and would otherwise find this one again.
        edt(scs::dispose);
        select(frame.getExplorer().getProjectTree(), "Sub-2");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.LOSS_RATE.getDisplayName(), LossMethod.DEFICIT_CONSTANT.getDisplayName());
        final ElementEditorFrame deficit = waitFor(ElementEditorFrame.class);
        final JTable cells = find(deficit.getContentPane(), JTable.class).get(0);
        edt(() -> {
            // The deficit table is typed into at row 0 directly, instead of by a looked-up name as
            // in the SCS table above.
            type(cells, 0, column(cells, Messages.getText("Global_DeficitConstant_Initial_SI")), "10");
            type(cells, 0, column(cells, Messages.getText("Global_DeficitConstant_Maximum_SI")), "40");
            type(cells, 0, column(cells, Messages.getText("Global_DeficitConstant_Constant_SI")), "2");
        });
        press(deficit, Messages.getText("Global_Apply"));
        edt(deficit::dispose);
        // a new Green and Ampt loss shows its initial type as its tab does, content, and keeps the contents typed
        select(frame.getExplorer().getProjectTree(), "Sub-3");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.LOSS_RATE.getDisplayName(), LossMethod.GREEN_AMPT.getDisplayName());
        final ElementEditorFrame ampt = waitFor(ElementEditorFrame.class);
        final JTable amptCells = find(ampt.getContentPane(), JTable.class).get(0);
        edt(() -> {
            // Before anything is typed, the Green and Ampt table's initial-type cell must already
            // hold the water-content display name.
            assertEquals(hms.model.basin.loss.InitialVariable.WATER_CONTENT.getDisplayName(),
                    amptCells.getValueAt(0, column(amptCells, Messages.getText("Global_GreenAmpt_InitialType"))));
            type(amptCells, 0, column(amptCells, Messages.getText("Global_GreenAmpt_InitialContent")), "0.2");
            // The cell must read back as the exact string typed, not turned into a number, right
            // after its editor stops.
            assertEquals("0.2", amptCells.getValueAt(0, column(amptCells, Messages.getText("Global_GreenAmpt_InitialContent"))));
        });
        press(ampt, Messages.getText("Global_Apply"));
        edt(ampt::dispose);
        save();
        final String file = Files.readString(work.resolve("Loss/Basin.basin"));
        // These checks search the whole file rather than one subbasin's block, and each expects
        // the lines in the order and indent the file writer uses.
        assertTrue(file.contains("     Curve Number: 75\n     Initial Abstraction: 5\n"), file);
        assertTrue(file.contains("     Initial Deficit: 10\n     Maximum Deficit: 40\n     Percolation Rate: 2\n"), file);
        assertTrue(file.contains("     Initial Content: 0.2\n"), file);
    }

    @Test
    void griddedScsTableKeepsEachCellsCurveNumberInTheBasinDataSource() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Cells", work.resolve("Cells").toString(), "");
        // Hand-written cell file: a parameter-order header, then a block for Sub-1 with two
        // GridCell lines whose four values follow Xcoord Ycoord TravelLength Area. This gives
        // exactly two cells, (10, 20) and (11, 20), and the cell page is picked out below as the
        // table with two rows.
        final Path cells = Files.writeString(work.resolve("Cells/cells.mod"),
                "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n\nSubbasin: Sub-1\n"
                + "     GridCell: 10 20 0.00 18.0\n     GridCell: 11 20 0.00 18.0\nEnd:\n");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // The subbasin is split into cells from that file's path, which must come before the
        // gridded loss so the method has cells to hold values for.
        sub.setDiscretization(new FileDiscretizationBuilder().path(cells.toString()).build());
        // setLossMethod returns the new loss object, kept here so its curve-number source can be
        // set right away.
        final GriddedScsLoss loss = (GriddedScsLoss) sub.setLossMethod(LossMethod.GRIDDED_SCS_LOSS);
        // Switches the curve number to values specified per cell, so the numbers typed in the cell
        // table become the method's records.
        loss.setCurveNumberInitialType(GridType.SPECIFIED_VALUES);
        // The basin's data source, which GDAL's OGR creates: the values typed in for the cells are kept in it.
        BasinFileLocator.createDataSource(basin, GeometryUtil.albersCrs()).delete();
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.LOSS_RATE.getDisplayName(),
                LossMethod.GRIDDED_SCS_LOSS.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        // the second page lists the subbasin's cells
        final JTable grid = find(table.getContentPane(), JTable.class).stream().filter(t -> t.getRowCount() == 2)
                .findFirst().orElseThrow(() -> new AssertionError("no cell table"));
        edt(() -> {
            // The curve number column is addressed by position 3 in the cell table, not by its
            // header.
            type(grid, 0, 3, "70");
            type(grid, 1, 3, "95");
        });
        press(table, Messages.getText("Global_Apply"));
        // Polls until both cell records exist; loss() reads the subbasin through the project's
        // basin proxy on each poll, so it always sees the current model.
        waitUntil(() -> ((GriddedScsLoss) loss()).getCurveNumberRecords().length == 2);
        // The values are compared as a set of doubles, so the order of the two records does not
        // matter and the typed "70" and "95" must come back as 70.0 and 95.0.
        assertEquals(Set.of(70.0, 95.0), Arrays.stream(((GriddedScsLoss) loss()).getCurveNumberRecords())
                .map(r -> r.getValue(ScsLossParameter.CURVE_NUMBER)).collect(Collectors.toSet()));
        edt(table::dispose);
    }

    @Test
    void griddedDeficitGreenAmptAndSoilMoistureTablesKeepEachCellsValues() throws Exception {
        // Each call passes a project name, the method, a setup that switches one parameter to
        // specified cell values, that parameter's column position in the cell table, a supplier of
        // the method's cell records, and the descriptor to read from each record.
        typeIntoCells("Deficit", LossMethod.GRIDDED_DEFICIT_CONSTANT,
                sub -> ((GriddedDeficitConstant) sub.getLossRate()).setInitialDeficitType(GridType.SPECIFIED_VALUES),
                3, () -> ((GriddedDeficitConstant) loss()).getStateGrids(), DeficitParameter.INITIAL_DEFICIT);
        // For Green and Ampt the records are computed from the states, and the wetting-front
        // suction is the column at position 6.
        typeIntoCells("Ampt", LossMethod.GRIDDED_GREEN_AMPT, sub -> ((GriddedGreenAmptLoss) sub.getLossRate())
                .setStateType(GreenAmptParameter.WETTING_FRONT_SUCTION, GridType.SPECIFIED_VALUES),
                6, () -> ((GriddedGreenAmptLoss) loss()).computeStates(), GreenAmptParameter.WETTING_FRONT_SUCTION);
        // Soil moisture accounting records come from computeGridResults, with soil storage
        // capacity at column position 4.
        typeIntoCells("Sma", LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT,
                sub -> ((GriddedSoilMoistureAccount) sub.getLossRate()).setSoilStorageCapacityState(GridType.SPECIFIED_VALUES),
                4, () -> ((GriddedSoilMoistureAccount) loss()).computeGridResults(), BasinParameter.SOIL_STORAGE_CAPACITY);
    }

    /** A soil storage capacity of 0.0001 typed into the gridded soil moisture table shows as 0.0001 when the table is opened again. */
    @Test
    void griddedSoilMoistureTableShowsASmallValueAsTyped() throws Exception {
        // Builds the two-cell soil moisture project with storage capacity set to specified values,
        // and opens its table.
        final ElementEditorFrame table = cellTable("SmaSmall", LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT,
                sub -> ((GriddedSoilMoistureAccount) sub.getLossRate()).setSoilStorageCapacityState(GridType.SPECIFIED_VALUES));
        final JTable grid = find(table.getContentPane(), JTable.class).stream().filter(t -> t.getRowCount() == 2)
                .findFirst().orElseThrow(() -> new AssertionError("no cell table"));
        edt(() -> {
            // 0.0001 goes into one cell and 30 into the other at column position 4, the soil
            // storage capacity column also used by typeIntoCells.
            type(grid, 0, 4, "0.0001");
            type(grid, 1, 4, "30");
        });
        press(table, Messages.getText("Global_Apply"));
        // Waits until the records hold exactly 0.0001 and 30.0, so the reopened table below reads
        // values that have already been stored.
        waitUntil(() -> Arrays.stream(((GriddedSoilMoistureAccount) loss()).computeGridResults())
                .map(r -> r.getValue(BasinParameter.SOIL_STORAGE_CAPACITY)).collect(Collectors.toSet()).equals(Set.of(0.0001, 30.0)));
        edt(table::dispose);
        // The basin is still selected, so the same menu path reopens a fresh table built from the
        // stored records.
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.LOSS_RATE.getDisplayName(),
                LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT.getDisplayName());
        final ElementEditorFrame again = waitFor(ElementEditorFrame.class);
        final JTable cells = find(again.getContentPane(), JTable.class).stream().filter(t -> t.getRowCount() == 2)
                .findFirst().orElseThrow(() -> new AssertionError("no cell table"));
        // The displayed text is compared, not the number: Java's Double.toString gives "1.0E-4"
        // for 0.0001, and this test expects the cell to show "0.0001" next to "30.0".
        edt(() -> assertEquals(Set.of("0.0001", "30.0"), Set.of(String.valueOf(cells.getValueAt(0, 4)), String.valueOf(cells.getValueAt(1, 4)))));
        edt(again::dispose);
    }

    /**
     * The gridded method's table (see cellTable): 10 and 30 typed into the column of the parameter for the two cells
     * reach the method's cell records on Apply.
     */
    private static void typeIntoCells(String name, LossMethod method, java.util.function.Consumer<Subbasin> setup, int column,
            java.util.function.Supplier<ParameterSet[]> records, hms.model.Descriptor parameter) throws Exception {
        // cellTable creates the project and opens the method's table; only the column and the
        // record reader differ between callers.
        final ElementEditorFrame table = cellTable(name, method, setup);
        final JTable grid = find(table.getContentPane(), JTable.class).stream().filter(t -> t.getRowCount() == 2)
                .findFirst().orElseThrow(() -> new AssertionError("no cell table"));
        edt(() -> {
            // The first cell gets 10 and the second gets 30; the comparison below is a set, so it
            // does not matter which record ends up with which value.
            type(grid, 0, column, "10");
            type(grid, 1, column, "30");
        });
        press(table, Messages.getText("Global_Apply"));
        // The records supplier is called inside waitUntil, so it runs on the event thread on every
        // poll until the set equals {10.0, 30.0} or about ten seconds pass.
        waitUntil(() -> Arrays.stream(records.get()).map(r -> r.getValue(parameter)).collect(Collectors.toSet())
                .equals(Set.of(10.0, 30.0)));
        edt(table::dispose);
    }

    /** The loss method of Sub-1 of the project's basin. */
    private static Object loss() {
        // project() is the engine's current project, which is the last one created, so each
        // gridded test reads its own Sub-1.
        final BasinModel3 proxy = Hms.hmsEngine().project().getBasinProxy("Basin");
        // The acquire is paired with the release in finally, so the proxy is released even when
        // the lookup or cast throws; callers cast the returned object to their gridded loss type.
        try {
            return ((Subbasin) proxy.acquireModel().findElementByName("Sub-1")).getLossRate();
        } finally {
            proxy.release();
        }
    }

    /**
     * A basin of Sub-1 on two cells with the gridded method given (set up by the caller) and its data source, which
     * GDAL's OGR creates; the method's table opened from the Parameters menu.
     */
    private static ElementEditorFrame cellTable(String name, LossMethod method, java.util.function.Consumer<Subbasin> setup)
            throws Exception {
        // Same construction as the gridded SCS test, with the method and its parameter setup
        // supplied by the caller.
        final Project project = Hms.hmsEngine().createProject(name, work.resolve(name).toString(), "");
        // The file lists exactly two cells for Sub-1, which every caller relies on when it picks
        // the cell page as the table with two rows.
        final Path cells = Files.writeString(work.resolve(name + "/cells.mod"),
                "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n\nSubbasin: Sub-1\n"
                + "     GridCell: 10 20 0.00 18.0\n     GridCell: 11 20 0.00 18.0\nEnd:\n");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // Discretization must come before setLossMethod so the gridded method has cells, and setup
        // runs after it because setup reads sub.getLossRate().
        sub.setDiscretization(new FileDiscretizationBuilder().path(cells.toString()).build());
        sub.setLossMethod(method);
        setup.accept(sub);
        BasinFileLocator.createDataSource(basin, GeometryUtil.albersCrs()).delete();
        proxy.release();
        assertEquals(0, project.saveAll());
        // The basin is selected only after saveAll succeeds, so the explorer shows a saved
        // project.
        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.LOSS_RATE.getDisplayName(), method.getDisplayName());
        // Returns once the table window is showing, so callers can search its content pane for the
        // cell page at once.
        return waitFor(ElementEditorFrame.class);
    }

    @Test
    void dynamicCanopyAndSurfaceTablesWriteEachSubbasinsValues() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Canopy", work.resolve("Canopy").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        // Both subbasins use the dynamic canopy and dynamic surface methods, so both are listed in
        // each of the two tables opened below.
        for (String name : new String[] {"Sub-1", "Sub-2"}) {
            final Subbasin sub = (Subbasin) basin.createElement(name, ElementType.SUBBASIN);
            sub.setCanopyMethod(CanopyMethod.DYNAMIC);
            sub.setSurfaceMethod(SurfaceMethod.DYNAMIC);
        }
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.CANOPY.getDisplayName(), CanopyMethod.DYNAMIC.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        final JTable cells = find(table.getContentPane(), JTable.class).get(0);
        final int row = row(cells, "Sub-2");
        final int initial = column(cells, Messages.getText("Global_DynamicCanopy_InitialCanopy"));
        edt(() -> {
            type(cells, row, initial, "20");
            type(cells, row, column(cells, Messages.getText("Global_DynamicCanopy_CanopyStore_SI")), "4");
            // The uptake cell is set with setValueAt using the option's display text, instead of
            // through a text editor as type does.
            cells.setValueAt(Messages.getText("Global_DynamicCanopy_Uptake_Simple"), row, column(cells, Messages.getText("Global_DynamicCanopy_Uptake")));
            // 150 is typed as Sub-1's initial canopy percent; the check on Sub-1's block further
            // down expects it to be absent from the file.
            type(cells, row(cells, "Sub-1"), initial, "150");
        });
        press(table, Messages.getText("Global_Apply"));
        // The canopy table is disposed before the surface table opens, so waitFor finds the new
        // window; the basin stays selected, so no new select is needed.
        edt(table::dispose);
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.SURFACE.getDisplayName(), SurfaceMethod.DYNAMIC.getDisplayName());
        final ElementEditorFrame surface = waitFor(ElementEditorFrame.class);
        final JTable rows = find(surface.getContentPane(), JTable.class).get(0);
        edt(() -> {
            type(rows, row(rows, "Sub-2"), column(rows, Messages.getText("Global_DynamicSurface_InitialSurface")), "30");
            type(rows, row(rows, "Sub-2"), column(rows, Messages.getText("Global_DynamicSurface_SurfaceStore_SI")), "6");
        });
        press(surface, Messages.getText("Global_Apply"));
        save();
        final String file = Files.readString(work.resolve("Canopy/Basin.basin"));
        final String sub1 = file.substring(file.indexOf("Subbasin: Sub-1"), file.indexOf("End:", file.indexOf("Subbasin: Sub-1")));
        // Expects the uptake method line directly before the initial canopy percent line, with the
        // simple option's file text.
        assertTrue(file.contains("Plant Uptake Method: Simple\n     Initial Canopy Storage Percent: 20\n"), file);
        assertTrue(file.contains("Interception Capacity: 4\n"), file);
        // Sub-1's block must carry an empty crop coefficient gage line and no storage percent of
        // 150.
        assertTrue(sub1.contains("Crop Coefficient Gage Name: \n") && !sub1.contains("Storage Percent: 150"), "no gage; 150 % refused: " + sub1);
        assertTrue(file.contains("Surface: Dynamic\n     Initial Surface Storage Percent: 30\n     Surface Storage Capacity: 6\n"), file);
    }

    @Test
    void lagAndKTableWritesEachReachsValues() throws Exception {
        final Project project = Hms.hmsEngine().createProject("LagK", work.resolve("LagK").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        // Two reaches on Lag and K; the routing method is set through the element cast to
        // BasinModel.
        for (String name : new String[] {"Reach-1", "Reach-2"}) {
            ((BasinModel) basin.createElement(name, ElementType.REACH)).setRouteMethod(RouteMethod.LAG_AND_K);
        }
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.CHANNEL_ROUTE.getDisplayName(), RouteMethod.LAG_AND_K.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        final JTable cells = find(table.getContentPane(), JTable.class).get(0);
        final int row = row(cells, "Reach-2");
        final int k = column(cells, Messages.getText("Global_LagK_KMethod_Constant"));
        edt(() -> {
            type(cells, row, column(cells, Messages.getText("Global_LagK_LagMethod_Constant")), "30");
            type(cells, row, k, "2");
            // A negative K for Reach-1; the file checked below must not contain "K: -2".
            type(cells, row(cells, "Reach-1"), k, "-2");
        });
        press(table, Messages.getText("Global_Apply"));
        save();
        final String file = Files.readString(work.resolve("LagK/Basin.basin"));
        // The expected block is the route name, the default initial variable, then Lag and K, in
        // this order with the five-space indent.
        assertTrue(file.contains("Route: Lag & K\n     Initial Variable: Combined Inflow\n     Lag: 30\n     K: 2\n"), file);
        assertFalse(file.contains("K: -2"), "K -2 refused: " + file);
    }

    /** Each routing table's Initial Type, Specified Outflow picked from its list with a discharge and applied, is the reach's. */
    @Test
    void routingTablesInitialTypePickedIsTheReachs() throws Exception {
        // Eight routing methods, one reach per method, with each reach named after its method's
        // enum name.
        final RouteMethod[] routes = {RouteMethod.KINEMATIC_WAVE_ROUTE, RouteMethod.MUSKINGUM_CUNGE, RouteMethod.MODIFIED_PULS,
                RouteMethod.LAG_AND_K, RouteMethod.MUSKINGUM, RouteMethod.STRADDLE_STAGGER, RouteMethod.LAG, RouteMethod.NORMAL_DEPTH};
        final Project project = Hms.hmsEngine().createProject("RouteInit", work.resolve("RouteInit").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        for (RouteMethod route : routes) {
            ((BasinModel) basin.createElement(route.name(), ElementType.REACH)).setRouteMethod(route);
        }
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        for (RouteMethod route : routes) {
            menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.CHANNEL_ROUTE.getDisplayName(), route.getDisplayName());
            final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
            final JTable cells = find(table.getContentPane(), JTable.class).get(0);
            edt(() -> {
                // Column 1 holds the initial type; editCellAt must return true so that its
                // combo-box editor exists to pick from.
                assertTrue(cells.editCellAt(0, 1));
                // picking from the list ends the edit
                ((javax.swing.JComboBox<?>) cells.getEditorComponent()).setSelectedIndex(1);
                // The discharge for the chosen initial type goes into column 2.
                type(cells, 0, 2, "5");
            });
            press(table, Messages.getText("Global_Apply"));
            // Close after Apply, so the next loop pass's waitFor finds that method's own table.
            press(table, Messages.getText("Global_Close"));
        }
        save();
        final String file = Files.readString(work.resolve("RouteInit/Basin.basin"));
        // Splitting on the line gives one more piece than there are matches when text follows the
        // last one: 8 matches, followed by more file text, split into 9 pieces. So length minus
        // one must equal the 8 methods.
        assertEquals(routes.length, file.split("     Initial Variable: Specified Outflow\n").length - 1, file);
    }

    /** The Muskingum table's K, applied with the reach's routing tab open, shows on the tab and is saved, not the tab's old value. */
    @Test
    void muskingumTableValueShowsOnTheOpenRoutingTab() throws Exception {
        // Each of these tests passes a project name, the element to select, a setup that creates
        // it with the method, the method, a header message key, the value to type and the tab's
        // panel class.
        final String file = applyWithTabOpen("MuskTab", "Reach-1", basin -> ((BasinModel) basin.createElement("Reach-1", ElementType.REACH))
                .setRouteMethod(RouteMethod.MUSKINGUM), RouteMethod.MUSKINGUM, "Global_Muskingum_K", "3", hms.gui.basin.MuskingumPanel.class);
        assertTrue(file.contains("     Muskingum K: 3\n"), file);
    }

    /** The Snyder table's lag, applied with the subbasin's transform tab open, shows on the tab and is saved. */
    @Test
    void snyderTableValueShowsOnTheOpenTransformTab() throws Exception {
        final String file = applyWithTabOpen("SnyderTab", "Sub-1", basin -> ((Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN))
                .setTransformMethod(TransformMethod.SNYDER), TransformMethod.SNYDER, "Global_Snyder_LagTime", "5", hms.gui.basin.SnyderPanel.class);
        assertTrue(file.contains("     Snyder Tp: 5\n"), file);
    }

    /** The soil moisture accounting table's initial soil storage, applied with the subbasin's loss tab open, shows on the tab and is saved. */
    @Test
    void soilMoistureTableValueShowsOnTheOpenLossTab() throws Exception {
        final String file = applyWithTabOpen("SmaTab", "Sub-1", basin -> ((Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN))
                .setLossMethod(LossMethod.SOIL_MOISTURE_ACCOUNT), LossMethod.SOIL_MOISTURE_ACCOUNT, "Global_Sma_InitialSoil", "30",
                hms.gui.basin.SoilMoisturePanel.class);
        assertTrue(file.contains("     Initial Soil Storage Percent: 30\n"), file);
    }

    /** The Lag table's lag, applied with the reach's routing tab open, shows on the tab and is saved. */
    @Test
    void lagTableValueShowsOnTheOpenRoutingTab() throws Exception {
        final String file = applyWithTabOpen("LagTab", "Reach-1", basin -> ((BasinModel) basin.createElement("Reach-1", ElementType.REACH))
                .setRouteMethod(RouteMethod.LAG), RouteMethod.LAG, "Global_Lag_Lag", "30", hms.gui.basin.LagPanel.class);
        assertTrue(file.contains("     Lag: 30\n"), file);
    }

    /** The Lag and K table's constant K, applied with the reach's routing tab open, shows on the tab and is saved. */
    @Test
    void lagAndKTableValueShowsOnTheOpenRoutingTab() throws Exception {
        final String file = applyWithTabOpen("LagKTab", "Reach-1", basin -> ((BasinModel) basin.createElement("Reach-1", ElementType.REACH))
                .setRouteMethod(RouteMethod.LAG_AND_K), RouteMethod.LAG_AND_K, "Global_LagK_KMethod_Constant", "2", hms.gui.basin.LagAndKPanel.class);
        assertTrue(file.contains("     K: 2\n"), file);
    }

    /** The Straddle Stagger table's lag, applied with the reach's routing tab open, shows on the tab and is saved. */
    @Test
    void straddleStaggerTableValueShowsOnTheOpenRoutingTab() throws Exception {
        final String file = applyWithTabOpen("StraddleTab", "Reach-1", basin -> ((BasinModel) basin.createElement("Reach-1", ElementType.REACH))
                .setRouteMethod(RouteMethod.STRADDLE_STAGGER), RouteMethod.STRADDLE_STAGGER, "Global_StraddleStagger_Lag", "60",
                hms.gui.basin.StraddleStaggerPanel.class);
        assertTrue(file.contains("     Lag: 60\n"), file);
    }

    /** The deficit and constant table's initial deficit, applied with the subbasin's loss tab open, shows on the tab and is saved. */
    @Test
    void deficitConstantTableValueShowsOnTheOpenLossTab() throws Exception {
        final String file = applyWithTabOpen("DeficitTab", "Sub-1", basin -> ((Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN))
                .setLossMethod(LossMethod.DEFICIT_CONSTANT), LossMethod.DEFICIT_CONSTANT, "Global_DeficitConstant_Initial_SI", "12",
                hms.gui.basin.DeficitConstantPanel.class);
        assertTrue(file.contains("     Initial Deficit: 12\n"), file);
    }

    /** The S-Graph table's lag, applied with the subbasin's transform tab open, shows on the tab and is saved. */
    @Test
    void sGraphTableValueShowsOnTheOpenTransformTab() throws Exception {
        final String file = applyWithTabOpen("SGraphTab", "Sub-1", basin -> ((Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN))
                .setTransformMethod(TransformMethod.S_GRAPH_TRANSFORM), TransformMethod.S_GRAPH_TRANSFORM, "Global_SGraph_Lag", "4",
                hms.gui.basin.SGraphPanel.class);
        assertTrue(file.contains("     Lag: 4\n"), file);
    }

    /** The S-Graph table's chooser on a percent table that is then deleted falls back to the none entry. */
    @Test
    void sGraphTableChooserFallsBackToNoneWhenItsTableIsDeleted() throws Exception {
        final Project project = Hms.hmsEngine().createProject("SGraphCurve", work.resolve("SGraphCurve").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        ((Subbasin) proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN)).setTransformMethod(TransformMethod.S_GRAPH_TRANSFORM);
        proxy.release();
        // The percent table "Curve" is added to the project's paired data before saving, so the
        // chooser lists it.
        final hms.model.data.PairedDataContainer2 tables = hms.model.data.ProjectDataRegistry.getPairedDataContainer();
        tables.addPairedData("Curve", hms.model.data.PairedDataType.PERCENT_TABLE);
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), TransformMethod.S_GRAPH_TRANSFORM.getCategory().getDisplayName(),
                TransformMethod.S_GRAPH_TRANSFORM.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        final JTable cells = find(table.getContentPane(), JTable.class).get(0);
        // The chooser is taken from the column's ComponentCellEditor rather than from an active
        // cell edit, so it can be driven without starting an edit.
        final hms.gui.choice.PercentTableChooser chooser = (hms.gui.choice.PercentTableChooser) ((hms.gui.table.editor.ComponentCellEditor) cells
                .getColumnModel().getColumn(column(cells, Messages.getText("Global_SGraph_Table"))).getCellEditor()).getEditorComponent();
        edt(() -> chooser.setSelectedItem("Curve"));
        // Removing the table must return 0, and it runs on the event thread so the chooser's
        // listeners react before the next check.
        edt(() -> assertEquals(0, tables.remove("Curve", hms.model.data.PairedDataType.PERCENT_TABLE)));
        // With its table gone, the chooser's selection must be the NO_SELECTION entry, not the
        // removed name.
        edt(() -> assertEquals(hms.gui.dsspath.ComboBox.NO_SELECTION, chooser.getSelectedItem()));
        press(table, Messages.getText("Global_Close"));
    }

    /** A number past a spinner cell's limit, pasted into the cell, is refused and the cell keeps its count. */
    @Test
    void numberPastTheLimitPastedIntoASpinnerCellIsRefused() throws Exception {
        edt(() -> {
            // A table built on its own, with no project: one column "Count" holding one
            // IntRangeValue made from 1, 1 and 99, with a JSpinner as the cell editor.
            final hms.gui.table.editor.ConfigurableTable cells = new hms.gui.table.editor.ConfigurableTable(new hms.gui.table.editor.CachedTableModel(
                    new Object[][] {{new hms.gui.table.editor.IntRangeValue(1, 1, 99)}}, new Object[] {"Count"}));
            cells.getColumnModel().getColumn(0).setCellEditor(new hms.gui.table.editor.ComponentCellEditor(new javax.swing.JSpinner()));
            // Selecting the cell first gives pasteFrom a target cell for the clipboard text.
            cells.changeSelection(0, 0, false, false);
            cells.pasteFrom(new java.awt.datatransfer.StringSelection("500"));
            // After "500" is pasted, the cell must still read "1".
            assertEquals("1", cells.getValueAt(0, 0).toString());
        });
    }

    /** The kinematic wave routing table's Manning's n, applied with the reach's routing tab open, shows on the tab and is saved. */
    @Test
    void kinematicWaveTableValueShowsOnTheOpenRoutingTab() throws Exception {
        final String file = applyWithTabOpen("KWaveTab", "Reach-1", basin -> ((BasinModel) basin.createElement("Reach-1", ElementType.REACH))
                .setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE), RouteMethod.KINEMATIC_WAVE_ROUTE, "Global_KWave_ManningsN", "0.035",
                hms.gui.basin.KinematicWavePanel.class);
        assertTrue(file.contains("     Mannings n: 0.035\n"), file);
    }

    /** The kinematic wave transform table's plane roughness, applied with the subbasin's plane tab open, shows on the tab and is saved. */
    @Test
    void kinematicWaveTransformTableValueShowsOnTheOpenPlaneTab() throws Exception {
        final String file = applyWithTabOpen("KWaveTransformTab", "Sub-1", basin -> ((Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN))
                .setTransformMethod(TransformMethod.KINEMATIC_WAVE), TransformMethod.KINEMATIC_WAVE, "Global_KWaveTransform_Roughness", "0.25",
                hms.gui.basin.KinematicPlanePanel.class);
        assertTrue(file.contains("Plane 1 Roughness: 0.25\n"), file);
    }

    /** The User-Specified UH table applied on a subbasin with no unit hydrograph chosen leaves it with no table name, not the "none" label. */
    @Test
    void unitHydrographTableKeepsAnUnchosenTableEmpty() throws Exception {
        final Project project = Hms.hmsEngine().createProject("UserUh", work.resolve("UserUh").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        ((Subbasin) proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN)).setTransformMethod(TransformMethod.TABULAR_TRANSFORM);
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), TransformMethod.TABULAR_TRANSFORM.getCategory().getDisplayName(),
                TransformMethod.TABULAR_TRANSFORM.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        press(table, Messages.getText("Global_Apply"));
        press(table, Messages.getText("Global_Close"));
        final Subbasin sub = (Subbasin) proxy.acquireModel().getElement("Sub-1");
        assertEquals("", ((hms.model.basin.transform.TabularTransform) sub.getTransform()).getUnitHydrographName());
        proxy.release();
    }

    /**
     * A project of one element set up by the caller, the element's tab open: the value typed into the column of the
     * method's Parameters table and applied shows on the tab of the class given; the basin file as File > Save writes it.
     */
    private static String applyWithTabOpen(String name, String element, java.util.function.Consumer<BasinModel2> setup,
            hms.model.ModelMethod method, String column, String value, Class<? extends Container> panel) throws Exception {
        final Project project = Hms.hmsEngine().createProject(name, work.resolve(name).toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        setup.accept(proxy.acquireModel());
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        select(frame.getExplorer().getProjectTree(), element);
        menu(Messages.getText("MainFrame_Menu_Parameters"), method.getCategory().getDisplayName(), method.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        final JTable cells = find(table.getContentPane(), JTable.class).get(0);
        edt(() -> type(cells, 0, column(cells, Messages.getText(column)), value));
        press(table, Messages.getText("Global_Apply"));
        press(table, Messages.getText("Global_Close"));
        // Looks up the first panel of the given class anywhere in the main window; it is the tab
        // opened by selecting the element above.
        final Container tab = find(frame.getContentPane(), panel).get(0);
        // Polls until any text field on the tab shows the typed string exactly, which is proof
        // that the tab took the applied value rather than keeping its old one.
        waitUntil(() -> find(tab, javax.swing.text.JTextComponent.class).stream().anyMatch(f -> value.equals(f.getText())));
        // Saves only after the tab shows the value, so the file reflects the value the tab now
        // holds.
        save();
        return Files.readString(work.resolve(name + "/Basin.basin"));
    }

    @Test
    void fischerTableOpensOnABasinRoutingSedimentFromItsFile() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Fischer", work.resolve("Fischer").toString(), "");
        // the explorer closes the previous project's tabs first (a basin tab lets go of its basin by
        // name, in the project open then)
        edt(() -> { });
        // not kept open, so the basin is read from the file changed below when it is selected
        final BasinModel3 proxy = project.createNewBasin("Basin", "", false);
        ((BasinModel) proxy.acquireModel().createElement("Reach-1", ElementType.REACH)).setRouteMethod(RouteMethod.LAG);
        proxy.release();
        assertEquals(0, project.saveAll());
        final Path file = work.resolve("Fischer/Basin.basin");
        // Sediment routing is turned on by text replacement of the basin's enable line in the
        // saved file.
        final String text = Files.readString(file).replace("Enable Sediment Routing: No", "Enable Sediment Routing: Yes");
        // Finds the first "End:" after the reach header, and the two sediment lines are inserted
        // right before it, inside the reach's block with the file's five-space indent.
        final int reach = text.indexOf("End:", text.indexOf("Reach: Reach-1"));
        Files.writeString(file, text.substring(0, reach) + "     Route Sediment: Yes\n     Sediment Route Method: Fischer\n" + text.substring(reach));

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), SedimentMethod.FISCHER.getCategory().getDisplayName(), SedimentMethod.FISCHER.getDisplayName());
        final BasinDialog table = waitFor(BasinDialog.class);
        edt(() -> {
            // row throws if Reach-1 is not listed, so this step is the check that the table read
            // the reach's sediment method from the edited file.
            row(find(table.getContentPane(), JTable.class).get(0), "Reach-1");
            table.dispose();
        });
        final javax.swing.JTabbedPane tabs = frame.getExplorer().getTabs();
        // A sediment tab must appear in the explorer's tabs after the table is shown.
        waitUntil(() -> tabs.indexOfTab(Messages.getText("BasinSed_NN")) != -1);
        Hms.hmsEngine().closeProject();
        // indexOfTab returns -1 for a missing title, so the sum is -2 only when both the sediment
        // tab and the basin model tab are gone after the project closes.
        waitUntil(() -> tabs.indexOfTab(Messages.getText("BasinSed_NN")) + tabs.indexOfTab(Messages.getText("Basin_Model_NN")) == -2);
    }

    /** The Fischer table shown for a computation point with no Fischer reach above it shows no rows, and does not fail. */
    @Test
    void fischerTableShowsAComputationPointWithNoReach() throws Exception {
        final Project project = Hms.hmsEngine().createProject("FischerCp", work.resolve("FischerCp").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        // A junction marked as a computation point, with no reach above it.
        proxy.acquireModel().createElement("Junction-1", ElementType.JUNCTION).setComputationPoint(true);
        // The combo entry is the show-computation-point label, a space, then the junction's name.
        final String point = Messages.getString("Global_Selection_Show_CompPoint") + " Junction-1";
        edt(() -> {
            // The panel is built directly from the project and the proxy, with an empty list and
            // false, instead of being opened from the menu.
            final hms.gui.basin2.FischerReachPanel table = new hms.gui.basin2.FischerReachPanel(project, proxy, List.of(), false);
            find(table, javax.swing.JComboBox.class).stream()
                    .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(point) >= 0).findFirst().get().setSelectedItem(point);
            // Choosing the point must leave the first table empty, with no exception thrown on the
            // event thread.
            assertEquals(0, find(table, JTable.class).get(0).getRowCount());
        });
        proxy.release();
    }

    @Test
    void offeredItemsOpenTheirTables() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Offered", work.resolve("Offered").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        ((Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN)).setTransformMethod(TransformMethod.KINEMATIC_WAVE);
        final RouteMethod[] routes = {RouteMethod.NORMAL_DEPTH, RouteMethod.KINEMATIC_WAVE_ROUTE, RouteMethod.LAG, RouteMethod.LAG_AND_K,
                RouteMethod.MODIFIED_PULS, RouteMethod.MUSKINGUM, RouteMethod.MUSKINGUM_CUNGE, RouteMethod.STRADDLE_STAGGER};
        // Reaches start with no route and are saved that way; they get the listed methods only
        // after the basin is selected, through the open model.
        for (int i = 0; i < routes.length; i++) {
            ((BasinModel) basin.createElement("Reach-" + (i + 1), ElementType.REACH)).setRouteMethod(RouteMethod.ROUTE_NONE);
        }
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        // the methods changed as the Change Methods dialog does: each new route is fresh (normal depth has no channel yet)
        final BasinModel2 open = proxy.acquireModel();
        for (int i = 0; i < routes.length; i++) {
            ((BasinModel) open.getElement("Reach-" + (i + 1))).setRouteMethod(routes[i]);
        }
        // Each of these method categories' Parameters submenus is walked, and every item that has
        // an action is opened in turn.
        for (MethodCategory category : new MethodCategory[] {MethodCategory.CANOPY, MethodCategory.SURFACE, MethodCategory.LOSS_RATE, MethodCategory.TRANSFORM, MethodCategory.BASEFLOW, MethodCategory.SNOW, MethodCategory.CHANNEL_ROUTE, MethodCategory.EROSION}) {
            for (Component c : submenu(Messages.getText("MainFrame_Menu_Parameters"), category.getDisplayName()).getMenuComponents()) {
                // Separators and items without an action are skipped; the action is invoked
                // directly on the event thread, and waitFor then polls for the table.
                if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null) {
                    final JMenuItem item = (JMenuItem) c;
                    edt(() -> item.getAction().actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getText())));
                    final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
                    edt(() -> {
                        // Each channel-route table must show exactly one row, since each of the
                        // eight reaches has a different method; other categories are not held to a
                        // row count.
                        assertTrue(category != MethodCategory.CHANNEL_ROUTE || find(table.getContentPane(), JTable.class).get(0).getRowCount() == 1, item.getText());
                        for (JTable cells : find(table.getContentPane(), JTable.class)) {
                            for (int r = 0; r < cells.getRowCount(); r++) {
                                for (int col = 0; col < cells.getColumnCount(); col++) {
                                    // Every cell is read and the value thrown away, so a value
                                    // getter that throws fails the test through edt.
                                    cells.getValueAt(r, col);
                                }
                            }
                        }
                        // Disposed inside the same task, so the next item's waitFor does not find
                        // this window.
                        table.dispose();
                    });
                }
            }
        }
        proxy.release();
    }

    /** The kinematic wave table's Routing Steps cell of a new subbasin, blank while unset, spun up once: Apply gives the plane that count. */
    @Test
    void kinematicWaveTableSpinsAnUnsetRoutingStepsCount() throws Exception {
        final Project project = Hms.hmsEngine().createProject("KWave", work.resolve("KWave").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        ((Subbasin) proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN)).setTransformMethod(TransformMethod.KINEMATIC_WAVE);
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.TRANSFORM.getDisplayName(), TransformMethod.KINEMATIC_WAVE.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        // The kinematic wave table is found as a RoutingTab, which column accepts as a JTable.
        final JTable cells = find(table.getContentPane(), RoutingTab.class).get(0);
        final int steps = column(cells, Messages.getText("Global_KWaveTransform_RoutingSteps"));
        edt(() -> {
            // The Routing Steps cell must open an editor, which is a spinner while the value is
            // unset.
            assertTrue(cells.editCellAt(0, steps));
            final javax.swing.JSpinner spinner = (javax.swing.JSpinner) cells.getEditorComponent();
            // One step up from the blank cell; the file check below expects six steps after this
            // single step.
            spinner.setValue(spinner.getNextValue());
            // stopCellEditing must return true, or the spinner's value would not reach the table
            // before Apply.
            assertTrue(cells.getCellEditor().stopCellEditing());
        });
        press(table, Messages.getText("Global_Apply"));
        save();
        final String file = Files.readString(work.resolve("KWave/Basin.basin"));
        assertTrue(file.contains("Plane 1 Number of Steps: 6\n"), file);
        press(table, Messages.getText("Global_Close"));
    }


    /** The recession table's values, applied with the subbasin's baseflow tab open, show on the tab and reach the basin file. */
    @Test
    void recessionTableValuesShowOnTheOpenBaseflowTab() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Recession", work.resolve("Recession").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        ((Subbasin) proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN)).setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.RECESSION);
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        // Sub-1 is selected after the basin, so its baseflow tab is open when Apply runs.
        select(frame.getExplorer().getProjectTree(), "Sub-1");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.BASEFLOW.getDisplayName(), hms.model.basin.recession.BaseflowMethod.RECESSION.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        final JTable cells = find(table.getContentPane(), JTable.class).get(0);
        edt(() -> {
            // The initial baseflow is at column position 3 and the recession factor at position 4,
            // going by the file lines checked below.
            type(cells, 0, 3, "37");
            type(cells, 0, 4, "0.5");
        });
        press(table, Messages.getText("Global_Apply"));
        edt(table::dispose);
        final hms.gui.basin.RecessionPanel tab = find(frame.getContentPane(), hms.gui.basin.RecessionPanel.class).get(0);
        // The tab's first text field must come to show 37, the initial baseflow typed into the
        // table.
        waitUntil(() -> "37".equals(find(tab, javax.swing.text.JTextComponent.class).get(0).getText()));
        save();
        final String file = Files.readString(work.resolve("Recession/Basin.basin"));
        // In the file, the recession factor line comes before the initial baseflow line.
        assertTrue(file.contains("     Recession Factor: 0.5\n     Initial Baseflow: 37\n"), file);
    }


    /** The nonlinear Boussinesq table's values, applied with the subbasin's baseflow tab open, show on the tab. */
    @Test
    void boussinesqTableValuesShowOnTheOpenBaseflowTab() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Boussinesq", work.resolve("Boussinesq").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        ((Subbasin) proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN)).setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.NL_BOUSSINESQ);
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        select(frame.getExplorer().getProjectTree(), "Sub-1");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.BASEFLOW.getDisplayName(), hms.model.basin.recession.BaseflowMethod.NL_BOUSSINESQ.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        final JTable cells = find(table.getContentPane(), JTable.class).get(0);
        // The value goes into column position 7 of the Boussinesq table; the tab check accepts any
        // of its text fields showing "120".
        edt(() -> type(cells, 0, 7, "120"));
        press(table, Messages.getText("Global_Apply"));
        edt(table::dispose);
        final hms.gui.basin.BoussinesqPanel tab = find(frame.getContentPane(), hms.gui.basin.BoussinesqPanel.class).get(0);
        waitUntil(() -> find(tab, javax.swing.text.JTextComponent.class).stream().anyMatch(f -> "120".equals(f.getText())));
    }

    /** The linear reservoir table's routing coefficient and fraction, typed into a layer, reach the basin file on Apply. */
    @Test
    void linearReservoirTableKeepsTheCoefficientTyped() throws Exception {
        // linearReservoirTable leaves the table window open, and waitFor below finds that same
        // window to press Apply.
        final JTable cells = linearReservoirTable("LinRes");
        edt(() -> {
            type(cells, 0, column(cells, Messages.getText("Global_LinRes_Fraction1")), "0.6");
            type(cells, 0, column(cells, Messages.getText("Global_LinRes_Coefficient1")), "5");
        });
        press(waitFor(ElementEditorFrame.class), Messages.getText("Global_Apply"));
        save();
        final String file = Files.readString(work.resolve("LinRes/Basin.basin"));
        // Fraction and coefficient go to layer one, so they must show up on the file's GW-1 lines.
        assertTrue(file.contains("GW-1 Baseflow Fraction: 0.6\n") && file.contains("GW-1 Routing Coefficient: 5\n"), file);
    }

    /** The linear reservoir table's layers spinner set from two layers to one: Apply gives the subbasin one layer. */
    @Test
    void linearReservoirTableTakesOneLayerFewer() throws Exception {
        final JTable cells = linearReservoirTable("LinResLayers");
        edt(() -> {
            // Column 1 holds the layers spinner; setting it from two to one must be accepted when
            // editing stops.
            assertTrue(cells.editCellAt(0, 1));
            ((javax.swing.JSpinner) cells.getEditorComponent()).setValue(1);
            assertTrue(cells.getCellEditor().stopCellEditing());
        });
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        // Apply runs on another thread with a 30-second limit, so if it never returns the test
        // fails instead of hanging the run.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> press(table, Messages.getText("Global_Apply")));
        final BasinModel3 proxy = Hms.hmsEngine().project().getBasinProxy("Basin");
        // The layer count is read back from the model through a fresh proxy acquire, paired with
        // the release below.
        assertEquals(1, ((hms.model.basin.recession.LinearReservoirMethod) ((Subbasin) proxy.acquireModel()
                .findElementByName("Sub-1")).getBaseflow()).getNumberOfLayers());
        proxy.release();
        edt(table::dispose);
    }

    /** A project of Sub-1 on the linear reservoir baseflow (two layers), its Parameters > Baseflow table open. */
    private static JTable linearReservoirTable(String name) throws Exception {
        final Project project = Hms.hmsEngine().createProject(name, work.resolve(name).toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        ((Subbasin) proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN)).setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.LINEAR_RESERVOIR);
        proxy.release();
        assertEquals(0, project.saveAll());
        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.BASEFLOW.getDisplayName(), hms.model.basin.recession.BaseflowMethod.LINEAR_RESERVOIR.getDisplayName());
        // Returns the first table of the showing window; callers use waitFor again when they need
        // the window itself.
        return find(waitFor(ElementEditorFrame.class).getContentPane(), JTable.class).get(0);
    }

    /** The SCS curve number table's value, applied with the subbasin's loss tab open, shows on the tab. */
    @Test
    void scsTableValueShowsOnTheOpenLossTab() throws Exception {
        final Project project = Hms.hmsEngine().createProject("ScsTab", work.resolve("ScsTab").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        ((Subbasin) proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN)).setLossMethod(LossMethod.SCS_LOSS);
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        // Selecting Sub-1 opens its loss tab, which is searched for after Close.
        select(frame.getExplorer().getProjectTree(), "Sub-1");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.LOSS_RATE.getDisplayName(), LossMethod.SCS_LOSS.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        final JTable cells = find(table.getContentPane(), JTable.class).get(0);
        edt(() -> type(cells, 0, column(cells, Messages.getText("Global_SCSCN_CurveNumber")), "75"));
        press(table, Messages.getText("Global_Apply"));
        press(table, Messages.getText("Global_Close"));
        final hms.gui.basin.ScsLossPanel tab = find(frame.getContentPane(), hms.gui.basin.ScsLossPanel.class).get(0);
        // Polls until some text field of the loss tab shows "75".
        waitUntil(() -> find(tab, javax.swing.text.JTextComponent.class).stream().anyMatch(f -> "75".equals(f.getText())));
    }

    /** A loss/gain table (hms.gui.basin2) open beside the basin map closes when the project closes off the event thread, as exit closes it. */
    @Test
    void lossGainTableClosesWithTheProjectOffTheEventThread() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Closing", work.resolve("Closing").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        ((BasinModel) proxy.acquireModel().createElement("Reach-1", ElementType.REACH)).createLoss(BasinFlag.CONSTANT);
        proxy.release();

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.CHANNEL_LOSS_GAIN.getDisplayName(), BasinFlag.CONSTANT.getDisplayName());
        final BasinDialog table = waitFor(BasinDialog.class);
        // closeProject runs on the test thread, not the event thread, and must finish within 30
        // seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Hms.hmsEngine().closeProject());
        // The table window must then stop showing.
        waitUntil(() -> !table.isShowing());
    }

    /** The kinematic wave table of a subbasin whose channel is circular, applied, keeps the channel circular and names no cross section. */
    @Test
    void kinematicWaveChannelTableKeepsACircularChannel() throws Exception {
        final Project project = Hms.hmsEngine().createProject("KWaveCircle", work.resolve("KWaveCircle").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final Subbasin sub = (Subbasin) proxy.acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
        ((hms.model.basin.transform.KinematicWave) sub.getTransform()).getSegment(3).setShape(hms.model.basin.ChannelShape.CIRCULAR);
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.TRANSFORM.getDisplayName(), TransformMethod.KINEMATIC_WAVE.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        // Apply runs with no edits, and the file must still say Circular and name no cross
        // section.
        press(table, Messages.getText("Global_Apply"));
        save();
        final String file = Files.readString(work.resolve("KWaveCircle/Basin.basin"));
        assertTrue(file.contains("     Channel Shape: Circular\n") && !file.contains("Cross Section:"), file);
        press(table, Messages.getText("Global_Close"));
    }

    /** The gridded SCS cell table of a subbasin named with brackets: the curve numbers typed for its cells reach its records on Apply. */
    @Test
    void griddedScsTableKeepsTheCellsOfABracketedSubbasin() throws Exception {
        final Project project = Hms.hmsEngine().createProject("Brackets", work.resolve("Brackets").toString(), "");
        final Path cells = Files.writeString(work.resolve("Brackets/cells.mod"),
                "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n\nSubbasin: Sub (1)\n"
                + "     GridCell: 10 20 0.00 18.0\n     GridCell: 11 20 0.00 18.0\nEnd:\n");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub (1)", ElementType.SUBBASIN);
        sub.setDiscretization(new FileDiscretizationBuilder().path(cells.toString()).build());
        ((GriddedScsLoss) sub.setLossMethod(LossMethod.GRIDDED_SCS_LOSS)).setCurveNumberInitialType(GridType.SPECIFIED_VALUES);
        BasinFileLocator.createDataSource(basin, GeometryUtil.albersCrs()).delete();
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.LOSS_RATE.getDisplayName(),
                LossMethod.GRIDDED_SCS_LOSS.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        final JTable grid = find(table.getContentPane(), JTable.class).stream().filter(t -> t.getRowCount() == 2)
                .findFirst().orElseThrow(() -> new AssertionError("no cell table"));
        edt(() -> {
            type(grid, 0, 3, "70");
            type(grid, 1, 3, "95");
        });
        press(table, Messages.getText("Global_Apply"));
        // Reads the loss through the held subbasin reference, since loss() looks up the name Sub-1
        // and this subbasin is named Sub (1).
        waitUntil(() -> Arrays.stream(((GriddedScsLoss) sub.getLossRate()).getCurveNumberRecords())
                .map(r -> r.getValue(ScsLossParameter.CURVE_NUMBER)).collect(Collectors.toSet()).equals(Set.of(70.0, 95.0)));
        edt(table::dispose);
    }

    /** A lag table renamed with the Lag and K table open: the reach that uses it, listed after a constant-lag reach, shows the new name. */
    @Test
    void lagAndKTableFollowsARenamedLagTable() throws Exception {
        final Project project = Hms.hmsEngine().createProject("LagKRename", work.resolve("LagKRename").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        ((BasinModel) basin.createElement("Reach-1", ElementType.REACH)).setRouteMethod(RouteMethod.LAG_AND_K);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-2", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.LAG_AND_K);
        // "Lags" is created as an inflow-lag paired data table, so Reach-2 can point its lag at it
        // by name.
        hms.model.data.DataStore.getPairedDataContainer().createPairedData("Lags", "", hms.model.data.PairedDataType.INFLOW_LAG_TABLE);
        final hms.model.basin.routing.LagAndKRoute route = (hms.model.basin.routing.LagAndKRoute) reach.getRouting();
        // Reach-2 switches from a constant lag to the table, while Reach-1 keeps a constant lag
        // and is listed before it.
        route.setLagConstant(false);
        route.setLagFunction("Lags");
        proxy.release();
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.CHANNEL_ROUTE.getDisplayName(), RouteMethod.LAG_AND_K.getDisplayName());
        final ElementEditorFrame table = waitFor(ElementEditorFrame.class);
        final JTable cells = find(table.getContentPane(), JTable.class).get(0);
        // The rename runs on the event thread while the Lag and K table is open.
        edt(() -> hms.model.data.DataStore.getPairedDataContainer().renameTable("Lags", "Delays", hms.model.data.PairedDataType.INFLOW_LAG_TABLE));
        // Column 5 is read from the table model by model index, not view index; Reach-2's cell
        // must now hold the new name.
        edt(() -> assertEquals("Delays", cells.getModel().getValueAt(row(cells, "Reach-2"), 5)));
        edt(table::dispose);
    }

    /**
     * Scans the top-level menus for the one with the given text and returns its first direct child
     * submenu with the given name; throws AssertionError if there is none.
     */
    private static JMenu submenu(String menu, String name) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            if (menu.equals(frame.getJMenuBar().getMenu(i).getText())) {
                for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
                    if (c instanceof JMenu && name.equals(((JMenu) c).getText())) {
                        return (JMenu) c;
                    }
                }
            }
        }
        throw new AssertionError("no menu " + name);
    }

    /**
     * Copies every item in order, including index 0, which callers skip.
     */
    private static List<String> items(javax.swing.JComboBox<String> box) {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++) {
            items.add(box.getItemAt(i));
        }
        return items;
    }

    /**
     * Returns the first column whose header starts with the given text, so a header that adds text
     * after the key still matches, and an earlier header sharing that start would win.
     */
    private static int column(JTable table, String header) {
        for (int c = 0; c < table.getColumnCount(); c++) {
            if (table.getColumnName(c).startsWith(header)) {
                return c;
            }
        }
        throw new AssertionError("no column " + header);
    }

    /**
     * Compares String.valueOf of column 0, so a null cell reads as "null"; the first matching row
     * is returned, or AssertionError is thrown.
     */
    private static int row(JTable table, String name) {
        for (int r = 0; r < table.getRowCount(); r++) {
            if (name.equals(String.valueOf(table.getValueAt(r, 0)))) {
                return r;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Types into the cell as a user does: start the cell's editor, set its text, stop editing. */
    private static void type(JTable table, int row, int column, String text) {
        // editCellAt returns false when the cell cannot be edited, which fails here with "cell
        // editable".
        assertTrue(table.editCellAt(row, column), "cell editable");
        ((javax.swing.text.JTextComponent) table.getEditorComponent()).setText(text);
        // stopCellEditing must return true, so the editor takes the text. Values that the tests
        // expect to be refused, such as 150 percent, pass this check, and their refusal is checked
        // only in the saved file.
        assertTrue(table.getCellEditor().stopCellEditing());
    }

    /**
     * path[0] is a top-level menu's text, and each later entry is looked up by text in the current
     * level; when several items match, the last one is used.
     */
    private static void menu(String... path) throws Exception {
        Component[] items = null;
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            if (path[0].equals(frame.getJMenuBar().getMenu(i).getText())) {
                items = frame.getJMenuBar().getMenu(i).getMenuComponents();
            }
        }
        for (int p = 1; p < path.length; p++) {
            JMenuItem found = null;
            for (Component c : items) {
                if (c instanceof JMenuItem && path[p].equals(((JMenuItem) c).getText())) {
                    found = (JMenuItem) c;
                }
            }
            if (found == null) {
                throw new AssertionError("no menu item " + path[p]);
            }
            // A submenu makes its children the next level to search; a plain item has its action
            // queued with invokeLater, so this returns before any table opens and callers must
            // then call waitFor.
            if (found instanceof JMenu) {
                items = ((JMenu) found).getMenuComponents();
            } else {
                final JMenuItem item = found;
                SwingUtilities.invokeLater(() -> item.getAction().actionPerformed(
                        new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getText())));
            }
        }
    }

    /**
     * Finds File > Save by its displayed text and calls the item's first action listener through
     * invokeAndWait, so that listener has returned before callers read the file.
     */
    private static void save() throws Exception {
        final String file = Messages.getText("MainFrame_Menu_File");
        final String save = Messages.getText("MainFrame_Menu_Save");
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            if (file.equals(frame.getJMenuBar().getMenu(i).getText())) {
                for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
                    if (c instanceof JMenuItem && save.equals(((JMenuItem) c).getText())) {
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
     * Searches the whole container tree for the first button with exactly this text and clicks it
     * on the event thread, so its action has run when press returns.
     */
    private static void press(Container root, String text) throws Exception {
        final AbstractButton button = find(root, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().orElseThrow(() -> new AssertionError(text));
        edt(button::doClick);
    }

    /**
     * Returns the first showing window of the type, in Window.getWindows order. The list carries
     * the result out of the lambda, and waitUntil gives up after about ten seconds.
     */
    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
        final List<T> found = new ArrayList<>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.add(type.cast(w));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /**
     * Searches the project tree breadth-first from its root for a node with this name, polling
     * until the explorer has added it; with duplicate names, the shallowest node found first is
     * used.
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
        // After selecting, five rounds of a 100 ms sleep followed by an empty event-thread task
        // give about half a second for work queued by the selection to run.
        edt(() -> tree.setSelectionPath(path[0]));
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            edt(() -> { });
        }
    }

    /**
     * Runs on the event thread and waits; an exception or failed assertion in r comes back wrapped
     * in InvocationTargetException, so it still fails the test. It must be called from outside the
     * event thread.
     */
    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Evaluates the condition on the event thread up to 200 times with 50 ms sleeps in between,
     * about ten seconds in all, and then throws "timed out"; the one-element array carries the
     * result out of the task.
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
     * Walks child components depth-first in pre-order, so get(0) is the first match in that order;
     * only getComponents children are visited, and separate windows are found through waitFor
     * instead.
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
