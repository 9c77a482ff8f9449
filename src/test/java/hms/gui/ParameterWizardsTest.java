/*
 * Drives the wizards of the Parameters menu through the running main window and checks what each
 * writes into the project. Most tests build a project and basin elements through the engine, write
 * small inputs with writeLayer, writeTable or Files.writeString, open the wizard from the menu and
 * step it with Next. They then press Apply in the parameter table window the wizard fills and wait
 * for the element's values to change. The static helpers at the end find those windows, pick files
 * in choosers and write OGR layers. All tests share one temporary directory and the errors
 * collection, which must be empty when each test ends.
 */
package hms.gui;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.gui.basin.table.ElementEditorFrame;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ChannelShape;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.InitialVariable;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.routing.BasinElement;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.MuskingumRoute;
import hms.model.basin.routing.NormalDepthRoute;
import hms.model.basin.routing.RectangularChannel;
import hms.model.basin.routing.TrapezoidSection;
import hms.model.project.ElementType;
import hms.gui.actions2.MainWindowDriver;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The parameter wizards of the Parameters menu, run on small inputs.
 */
class ParameterWizardsTest {

    /**
     * Temporary directory shared by every test. Each test uses its own project name and input
     * paths, because writeLayer opens an existing file for update instead of replacing it.
     */
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        // Skips every test, rather than failing it, on a machine without a display, because the
        // wizards are real Swing windows.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // The main window is started once for the whole class and closed by stop() after the last
        // test.
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-wizards");
    }

    @BeforeEach
    void clearErrors() {
        // errors is shared by all tests through the static import. Clearing it here makes each
        // test's closing assertion report only what went wrong during that test.
        errors.clear();
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /**
     * Imports a table holding two quartiles and ticks only the second. The first Next reads the
     * file, the next two pass the quartile and storage steps, and the wizard is done once its
     * Restart button shows.
     */
    @Test
    void temporalPatternWizardImportsOnlyTheChosenQuartile() throws Exception {
        createProject(work, "Patterns", "");
        // Each quartile block has a marker line, then a header of hours and percent columns, then
        // cumulative rows. The second quartile's 10% column runs 0, 50, 100 at hours 0, 6, 24.
        final Path csv = Files.writeString(work.resolve("sw_3_24h.csv"), String.join("\n",
                "Temporal distributions Southwest Region 3", "Cumulative percentages for 24-hour duration",
                "FIRST-QUARTILE", "hours,90%,10%", "0,0,0", "12,40,70", "24,100,100",
                "SECOND-QUARTILE", "hours,90%,10%", "0,0,0", "6,20,50", "24,100,100"));
        // click opens the wizard from the Parameters menu item with that message key; the dialog
        // is then found by its translated title.
        click("MainFrame_Menu_Parameters", "A14TemporalPatternImporter_Title");
        final JDialog dialog = dialog(Messages.get("A14TemporalPatternImporter_Title"));
        // The file step's first text field takes the path directly, with no chooser involved.
        edt(() -> find(dialog, JTextField.class).get(0).setText(csv.toString()));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        // Only the second-quartile box is ticked, so only its tables should be imported.
        edt(() -> find(dialog, JCheckBox.class).stream()
                .filter(b -> Messages.get("A14TemporalPatternImporter_Q2_L").equals(b.getText())).findFirst().get().setSelected(true));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        waitUntil(() -> find(dialog, JButton.class).stream()
                .anyMatch(b -> Messages.get("A14TemporalPatternImporter_Restart").equals(b.getText())));

        // The table name joins region, duration, quartile and column. If no such table exists,
        // findData leaves null here and the next line throws.
        final DataObserver table = (DataObserver) ProjectDataRegistry.getPairedDataContainer()
                .findData("SW_R3_24H_Q2_10%", PairedDataType.PERCENT_TABLE);
        // X values are time as a percent of the duration. Hour 6 of 24 becomes 25, so the rows at
        // hours 0, 6, 24 give 0, 25, 100.
        assertArrayEquals(new double[] { 0, 25, 100 }, table.toPairedValues(table.getUnitSystem()).getXArray(), 1e-9);
        // The first quartile was not ticked, so its 10% table must not exist.
        assertNull(ProjectDataRegistry.getPairedDataContainer().findData("SW_R3_24H_Q1_10%", PairedDataType.PERCENT_TABLE));
        edt(dialog::dispose);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Picks the project's own file as storage, goes back to the file step and forward again, and
     * checks that the choice survives the round trip.
     */
    @Test
    void temporalPatternWizardKeepsTheProjectFileChosenBeforeGoingBack() throws Exception {
        createProject(work, "PatternsInside", "");
        final Path csv = Files.writeString(Files.createDirectories(work.resolve("inside")).resolve("sw_3_24h.csv"), String.join("\n",
                "Temporal distributions Southwest Region 3", "Cumulative percentages for 24-hour duration",
                "FIRST-QUARTILE", "hours,90%,10%", "0,0,0", "12,40,70", "24,100,100",
                "SECOND-QUARTILE", "hours,90%,10%", "0,0,0", "6,20,50", "24,100,100"));
        click("MainFrame_Menu_Parameters", "A14TemporalPatternImporter_Title");
        final JDialog dialog = dialog(Messages.get("A14TemporalPatternImporter_Title"));
        edt(() -> find(dialog, JTextField.class).get(0).setText(csv.toString()));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        edt(() -> find(dialog, JCheckBox.class).stream()
                .filter(b -> Messages.get("A14TemporalPatternImporter_Q2_L").equals(b.getText())).findFirst().get().setSelected(true));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        // the project's own file, then back to the file step and on again
        edt(() -> find(dialog, JRadioButton.class).stream()
                .filter(b -> Messages.get("A14TemporalPatternImporter_Internal_L").equals(b.getText())).findFirst().get().doClick());
        // Two Backs return from the storage step through the quartile step to the file step. The
        // next two Nexts come back to storage, and the third runs the import.
        press(dialog, Messages.get("A14TemporalPatternImporter_Back"));
        press(dialog, Messages.get("A14TemporalPatternImporter_Back"));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        waitUntil(() -> find(dialog, JButton.class).stream()
                .anyMatch(b -> Messages.get("A14TemporalPatternImporter_Restart").equals(b.getText())));

        final DataObserver table = (DataObserver) ProjectDataRegistry.getPairedDataContainer()
                .findData("SW_R3_24H_Q2_10%", PairedDataType.PERCENT_TABLE);
        edt(dialog::dispose);
        // The radio choice made before going back must still hold, so the table is not marked as
        // kept in an external DSS file.
        assertFalse(table.isUseExternalDss());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Sets the Muskingum K, X and step count of one reach from the matching shapefile attributes.
     */
    @Test
    void muskingumWizardSetsReachParametersFromShapefile() throws Exception {
        createProject(work, "Muskingum", "");
        // createNewBasin returns a proxy. The model is acquired for editing and released once the
        // reach exists and its route method is set.
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Routes", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.MUSKINGUM);
        proxy.release();
        final Path shp = work.resolve("reaches.shp");
        // ID matches the reach name, while the Other row matches no element. Field types come from
        // the first row: reals for K and X, an integer for the step count.
        writeLayer(shp, ogr.wkbLineString, new String[] {"ID", "K_hrs", "X", "NSTPS"},
                new Object[][] {{"Reach-1", 2.5, 0.3, 4}, {"Other", 1.0, 0.1, 1}},
                "LINESTRING (0 0,100 0)", "LINESTRING (0 10,100 10)");

        click("MainFrame_Menu_Parameters", "MaricopaMuskingumWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaMuskingumWiz_Title"));
        // The first Next leaves the opening step, whose table lists the basins; the shapefile is
        // chosen on the step after it.
        press(dialog, Messages.get("MaricopaMuskingumWiz_Next"));
        choose(find(dialog, FileBrowseButton.class).get(0), shp);
        // The wizard fills its field combos after reading the shapefile. Waiting for K_hrs in the
        // second combo keeps Next from being pressed before the file's fields are known.
        waitUntil(() -> "K_hrs".equals(find(dialog, JComboBox.class).get(1).getSelectedItem()));
        press(dialog, Messages.get("MaricopaMuskingumWiz_Next"));
        // The values fill the reaches' Muskingum parameter table, which applies them.
        press(table(), Messages.get("Global_Apply"));
        // Apply finishes after the press returns, so K is polled until it reads 2.5 and the route
        // is read again afterwards.
        waitUntil(() -> ((MuskingumRoute) reach.getRoute()).getK().value() == 2.5);
        final MuskingumRoute route = (MuskingumRoute) reach.getRoute();
        // X 0.3 and the step count 4 come from the same shapefile row as K.
        assertEquals(0.3, route.getX().value(), 1e-9);
        assertEquals(4, route.getStepsData().value(), 1e-9);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The basin table sorted by name, descending: the wizard fills the basin highlighted, not the one in its row unsorted. */
    @Test
    void muskingumWizardFillsTheBasinChosenInTheSortedTable() throws Exception {
        createProject(work, "MuskingumSorted", "");
        // Two basins, Alpha and Beta, each hold a Muskingum reach named Reach-1. The reach name
        // alone cannot tell them apart, so only the basin chosen decides which reach gets the
        // values.
        final BasinModel[] reaches = new BasinModel[2];
        final String[] names = {"Alpha", "Beta"};
        for (int i = 0; i < names.length; i++) {
            final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin(names[i], "", true);
            final BasinModel2 basin = proxy.acquireModel();
            reaches[i] = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
            reaches[i].setRouteMethod(RouteMethod.MUSKINGUM);
            proxy.release();
        }
        final Path shp = work.resolve("sorted.shp");
        writeLayer(shp, ogr.wkbLineString, new String[] {"ID", "K_hrs", "X", "NSTPS"},
                new Object[][] {{"Reach-1", 2.5, 0.3, 4}}, "LINESTRING (0 0,100 0)");

        click("MainFrame_Menu_Parameters", "MaricopaMuskingumWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaMuskingumWiz_Title"));
        final javax.swing.JTable basins = find(dialog, javax.swing.JTable.class).get(0);
        // Toggling the sort on the name column twice gives ascending, then descending order. That
        // puts Beta in view row 0 while it stays model row 1, and selecting view row 0 then
        // chooses Beta.
        edt(() -> {
            basins.getRowSorter().toggleSortOrder(0);
            basins.getRowSorter().toggleSortOrder(0);
            basins.setRowSelectionInterval(0, 0);
            // Checked inside the same event-thread task, so the assertion sees the sorted view
            // before anything else runs.
            assertEquals("Beta", basins.getValueAt(0, 0));
        });
        press(dialog, Messages.get("MaricopaMuskingumWiz_Next"));
        choose(find(dialog, FileBrowseButton.class).get(0), shp);
        waitUntil(() -> "K_hrs".equals(find(dialog, JComboBox.class).get(1).getSelectedItem()));
        press(dialog, Messages.get("MaricopaMuskingumWiz_Next"));
        press(table(), Messages.get("Global_Apply"));
        // reaches[1] is Beta's reach. Alpha's reach, model row 0, must keep a K other than 2.5.
        waitUntil(() -> ((MuskingumRoute) reaches[1].getRoute()).getK().value() == 2.5);
        assertTrue(((MuskingumRoute) reaches[0].getRoute()).getK().value() != 2.5);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Builds a Muskingum-Cunge channel, with Manning's n and width from the shapefile and the
     * length from reach statistics in the basin's own data source.
     */
    @Test
    void muskingumCungeWizardSetsChannelFromShapefileAndReachStatistics() throws Exception {
        createProject(work, "Cunge", "");
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Channels", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.MUSKINGUM_CUNGE);
        proxy.release();
        // The reach characteristics the program computes are kept in the basin's data source.
        writeTable(BasinFileLocator.locate(proxy).toPath(), "reach_statistics",
                new String[] {"reach_name", "reach_length", "reach_relief", "reach_sinuosity", "reach_slope", "length_units"},
                new Object[][] {{"Reach-1", 5280.0, 10.0, 1.1, 0.002, "ft"}});
        final Path shp = work.resolve("channels.shp");
        // The line geometry is 1600 units long while the statistics say 5280, so the asserted
        // length shows which source the wizard used.
        writeLayer(shp, ogr.wkbLineString, new String[] {"ID", "MAN", "WIDTH"},
                new Object[][] {{"Reach-1", 0.035, 20.0}}, "LINESTRING (0 0,1600 0)");

        click("MainFrame_Menu_Parameters", "MaricopaMuskCungeWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaMuskCungeWiz_Title"));
        press(dialog, Messages.get("MaricopaMuskCungeWiz_Next"));
        choose(find(dialog, FileBrowseButton.class).get(0), shp);
        // The shape combo is told apart from the field combos by its six items and its first item,
        // circle.
        final JComboBox<?> shape = find(dialog, JComboBox.class).stream()
                .filter(c -> c.getItemCount() == 6 && Messages.get("Global_MCunge_Circle").equals(c.getItemAt(0)))
                .findFirst().get();
        // The test waits for the combo to become enabled before changing the shape.
        waitUntil(shape::isEnabled);
        edt(() -> shape.setSelectedItem(Messages.get("Global_MCunge_Rectangle")));
        press(dialog, Messages.get("MaricopaMuskCungeWiz_Next"));
        // After two Nexts from the file step, the wizard has filled the parameter table that
        // table() finds.
        press(dialog, Messages.get("MaricopaMuskCungeWiz_Next"));
        press(table(), Messages.get("Global_Apply"));
        waitUntil(() -> ((MuskingumCungeRoute) reach.getRoute()).getChannel() instanceof RectangularChannel);
        final BasinElement channel = ((MuskingumCungeRoute) reach.getRoute()).getChannel();
        // 5280 is the reach_length of the statistics row, not the 1600-unit line.
        assertEquals(5280, channel.getLength().value(), 1e-6);
        // Manning's n 0.035 is the MAN attribute of the shapefile row.
        assertEquals(0.035, channel.getManningsN().value(), 1e-9);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Builds a trapezoid normal-depth channel from the shapefile's attributes and the reach
     * statistics.
     */
    @Test
    void normalDepthWizardSetsTrapezoidFromShapefileAndReachStatistics() throws Exception {
        createProject(work, "Depth", "");
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Depths", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.NORMAL_DEPTH);
        proxy.release();
        writeTable(BasinFileLocator.locate(proxy).toPath(), "reach_statistics",
                new String[] {"reach_name", "reach_length", "reach_relief", "reach_sinuosity", "reach_slope", "length_units"},
                new Object[][] {{"Reach-1", 2640.0, 4.0, 1.0, 0.0015, "ft"}});
        final Path shp = work.resolve("depths.shp");
        // Z carries the side slope. The line is 800 units long against a statistics length of
        // 2640.
        writeLayer(shp, ogr.wkbLineString, new String[] {"ID", "MAN", "WIDTH", "Z"},
                new Object[][] {{"Reach-1", 0.04, 12.0, 2.0}}, "LINESTRING (0 0,800 0)");

        click("MainFrame_Menu_Parameters", "MaricopaNDepthWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaNDepthWiz_Title"));
        press(dialog, Messages.get("MaricopaNDepthWiz_Next"));
        choose(find(dialog, FileBrowseButton.class).get(0), shp);
        // Unlike the Muskingum-Cunge case, the first item alone, circle, picks out the shape
        // combo.
        final JComboBox<?> shape = find(dialog, JComboBox.class).stream()
                .filter(c -> Messages.get("Global_NormalDepth_Circle").equals(c.getItemAt(0)))
                .findFirst().get();
        waitUntil(shape::isEnabled);
        edt(() -> shape.setSelectedItem(Messages.get("Global_NormalDepth_Trapezoid")));
        press(dialog, Messages.get("MaricopaNDepthWiz_Next"));
        press(dialog, Messages.get("MaricopaNDepthWiz_Next"));
        press(table(), Messages.get("Global_Apply"));
        waitUntil(() -> ((NormalDepthRoute) reach.getRoute()).getChannel() instanceof TrapezoidSection);
        final TrapezoidSection channel = (TrapezoidSection) ((NormalDepthRoute) reach.getRoute()).getChannel();
        // 2640 comes from reach_statistics; the 800-unit line is not used for the length.
        assertEquals(2640, channel.getLength().value(), 1e-6);
        // The side slope of 2.0 is the shapefile's Z attribute.
        assertEquals(2.0, channel.getSideSlopeQuantity().value(), 1e-9);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Computes Green and Ampt loss and simple canopy parameters from overlaid land use and soils
     * polygons plus three lookup tables.
     */
    @Test
    void greenAmptWizardSetsLossAndCanopyFromLandUseAndSoils() throws Exception {
        createProject(work, "GreenAmpt", "");
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Soils", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setLossMethod(LossMethod.GREEN_AMPT);
        sub.setCanopyMethod(CanopyMethod.SIMPLE);
        proxy.release();
        // One 1000 by 1000 square serves as subbasin, land use and soils polygon, so the subbasin
        // lies wholly in one land use class and one soil class.
        final String square = "POLYGON ((0 0,1000 0,1000 1000,0 1000,0 0))";
        // The subbasin outline goes into the basin's data source as layer subbasin2d, keyed by the
        // name field.
        writeLayer(BasinFileLocator.locate(proxy).toPath(), "subbasin2d", ogr.wkbPolygon, new String[] {"name"},
                new Object[][] {{"Sub-1"}}, square);
        final Path landUse = work.resolve("landuse.shp");
        writeLayer(landUse, ogr.wkbPolygon, new String[] {"LUCODE"}, new Object[][] {{"R1"}}, square);
        // Land use R1 carries IA 0.25, the canopy storage asserted later, and D_theta_description
        // NORMAL, which goes with the Dtheta_normal column of the xksat table.
        final Path landUseTable = Files.writeString(work.resolve("landuse.csv"), String.join("\n",
                "LUCODE,IA,RTIMP_landuse,vegcoverPercent,D_theta_description", "R1,0.25,10,55,NORMAL"));
        final Path soils = work.resolve("soils.shp");
        writeLayer(soils, ogr.wkbPolygon, new String[] {"SOIL_LID"}, new Object[][] {{"S7"}}, square);
        final Path soilsTable = Files.writeString(work.resolve("soils.csv"), String.join("\n",
                "SOIL_LID,RockoutPercent,XKSAT,EffectivePercent", "S7,20,1.0,50"));
        // Lookup rows by xksat. At 1.0 the normal moisture deficit is 0.30 and PSIF is 4.0, the
        // values asserted for Sub-1.
        final Path ksat = Files.writeString(work.resolve("ksat.csv"), String.join("\n",
                "xksat,Dtheta_normal,Dtheta_wet,Dtheta_dry,PSIF", "1.0,0.30,0.20,0.40,4.0", "1.005,0.31,0.21,0.41,4.1"));

        click("MainFrame_Menu_Parameters", "MaricopaGreenAmptWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaGreenAmptWiz_Title"));
        press(dialog, Messages.get("MaricopaGreenAmptWiz_Next"));
        // Browse buttons are taken in order: land use shapes, land use table, soils shapes, soils
        // table, xksat table.
        final List<FileBrowseButton> browse = find(dialog, FileBrowseButton.class);
        final Path[] inputs = {landUse, landUseTable, soils, soilsTable, ksat};
        for (int i = 0; i < inputs.length; i++) {
            choose(browse.get(i), inputs[i]);
            final int n = i;
            // Waiting for the path to show in a text field confirms one pick has landed before the
            // next browse button is clicked. Otherwise choose could find the previous chooser
            // still showing.
            waitUntil(() -> find(dialog, JTextField.class).stream().anyMatch(f -> f.getText().equals(inputs[n].toString())));
        }
        // Three Nexts from the file step run the wizard.
        for (int step = 1; step < 4; step++) {
            press(dialog, Messages.get("MaricopaGreenAmptWiz_Next"));
        }
        // Both the canopy and the loss parameter tables are filled; each applies its own.
        final List<Window> tables = tables(2);
        // Each of the two windows gets Apply, so the order tables() finds them in does not matter.
        for (Window table : tables) {
            press(table, Messages.get("Global_Apply"));
        }
        final EnergyBudgetLossRate loss = (EnergyBudgetLossRate) sub.getLossRate();
        // 1.5 differs from the XKSAT of 1.0 in the soils table, so the conductivity set is not
        // that attribute taken as is. Polling covers the time Apply takes.
        waitUntil(() -> loss.getHydraulicConductivity().value() == 1.5);
        assertEquals(0.30, loss.getMoistureDeficit().value(), 1e-9);
        assertEquals(4.0, loss.getWettingFrontSuction().value(), 1e-9);
        assertEquals(20, loss.getPercentImpervious().value(), 1e-9);
        // The loss starts from a moisture deficit, the variable whose value the wizard just set.
        assertEquals(InitialVariable.MOISTURE_DEFICIT, loss.getInitialVariable());
        // Storage 0.25 is the IA of land use R1, applied through the canopy table.
        waitUntil(() -> ((SimpleCanopy) sub.getCanopy()).getStorageCapacityCopy().value() == 0.25);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The Green and Ampt wizard of a project with no basin model: Next says a basin must be selected. */
    @Test
    void greenAmptWizardWithNoBasinSaysSoOnNext() throws Exception {
        createProject(work, "NoBasin", "");
        click("MainFrame_Menu_Parameters", "MaricopaGreenAmptWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaGreenAmptWiz_Title"));
        press(dialog, Messages.get("MaricopaGreenAmptWiz_Next"));
        // The error box is found by its exact title and closed with OK; the wizard dialog stays
        // open behind it.
        press(dialog("Error: No Basin Selected"), "OK");
        // Cancel must close the wizard, and the wait confirms it is gone before the error check.
        press(dialog, Messages.get("MaricopaGreenAmptWiz_Cancel"));
        waitUntil(() -> !dialog.isShowing());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Two subbasins, one of which has a soil whose xksat falls outside the lookup table. Only the
     * other subbasin may be filled.
     */
    @Test
    void greenAmptWizardLeavesASubbasinWhoseXksatIsOutsideTheLookupTable() throws Exception {
        createProject(work, "GreenAmptOut", "");
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("SoilsOut", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final Subbasin out = (Subbasin) basin.createElement("Sub-2", ElementType.SUBBASIN);
        for (Subbasin s : List.of(sub, out)) {
            s.setLossMethod(LossMethod.GREEN_AMPT);
            s.setCanopyMethod(CanopyMethod.SIMPLE);
        }
        ((EnergyBudgetLossRate) out.getLossRate()).setMoistureDeficit(0.25);
        proxy.release();
        // Two squares 1000 units apart give Sub-1 soil S7 and Sub-2 soil S9, with no overlap
        // between them.
        final String[] squares = {"POLYGON ((0 0,1000 0,1000 1000,0 1000,0 0))",
            "POLYGON ((2000 0,3000 0,3000 1000,2000 1000,2000 0))"};
        writeLayer(BasinFileLocator.locate(proxy).toPath(), "subbasin2d", ogr.wkbPolygon, new String[] {"name"},
                new Object[][] {{"Sub-1"}, {"Sub-2"}}, squares);
        final Path landUse = work.resolve("landuse2.shp");
        // Both land use polygons are R1, so the subbasins differ only by soil.
        writeLayer(landUse, ogr.wkbPolygon, new String[] {"LUCODE"}, new Object[][] {{"R1"}, {"R1"}}, squares);
        final Path landUseTable = Files.writeString(work.resolve("landuse2.csv"), String.join("\n",
                "LUCODE,IA,RTIMP_landuse,vegcoverPercent,D_theta_description", "R1,0.25,10,55,NORMAL"));
        final Path soils = work.resolve("soils2.shp");
        writeLayer(soils, ogr.wkbPolygon, new String[] {"SOIL_LID"}, new Object[][] {{"S7"}, {"S9"}}, squares);
        // the xksat of S9, 3.0, lies outside the lookup table
        final Path soilsTable = Files.writeString(work.resolve("soils2.csv"), String.join("\n",
                "SOIL_LID,RockoutPercent,XKSAT,EffectivePercent", "S7,20,1.0,50", "S9,20,3.0,50"));
        final Path ksat = Files.writeString(work.resolve("ksat2.csv"), String.join("\n",
                "xksat,Dtheta_normal,Dtheta_wet,Dtheta_dry,PSIF", "1.0,0.30,0.20,0.40,4.0", "1.005,0.31,0.21,0.41,4.1"));

        click("MainFrame_Menu_Parameters", "MaricopaGreenAmptWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaGreenAmptWiz_Title"));
        press(dialog, Messages.get("MaricopaGreenAmptWiz_Next"));
        final List<FileBrowseButton> browse = find(dialog, FileBrowseButton.class);
        final Path[] inputs = {landUse, landUseTable, soils, soilsTable, ksat};
        for (int i = 0; i < inputs.length; i++) {
            choose(browse.get(i), inputs[i]);
            final int n = i;
            waitUntil(() -> find(dialog, JTextField.class).stream().anyMatch(f -> f.getText().equals(inputs[n].toString())));
        }
        for (int step = 1; step < 4; step++) {
            press(dialog, Messages.get("MaricopaGreenAmptWiz_Next"));
        }
        // Two windows are still expected, canopy and loss, since Sub-1 fills both.
        for (Window table : tables(2)) {
            press(table, Messages.get("Global_Apply"));
        }
        final EnergyBudgetLossRate loss = (EnergyBudgetLossRate) sub.getLossRate();
        // Sub-1 gets the same values as in the single-subbasin test.
        waitUntil(() -> loss.getHydraulicConductivity().value() == 1.5);
        assertEquals(0.30, loss.getMoistureDeficit().value(), 1e-9);
        // Sub-2 gets no row: its moisture deficit stays as it was
        assertEquals(0.25, ((EnergyBudgetLossRate) out.getLossRate()).getMoistureDeficit().value(), 1e-9);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Sets the S-graph lag parameters from subbasin statistics and a land use roughness table.
     */
    @Test
    void sGraphWizardSetsLagParametersFromLandUseAndSubbasinStatistics() throws Exception {
        createProject(work, "SGraph", "");
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Lags", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setTransformMethod(TransformMethod.S_GRAPH_TRANSFORM);
        ((SGraphTransform) sub.getTransform()).setLagMethod(SGraphLagMethod.MARICOPA);
        proxy.release();
        final Path data = BasinFileLocator.locate(proxy).toPath();
        final String square = "POLYGON ((0 0,1000 0,1000 1000,0 1000,0 0))";
        writeLayer(data, "subbasin2d", ogr.wkbPolygon, new String[] {"name"}, new Object[][] {{"Sub-1"}}, square);
        // Lengths are in feet: longest 10560, centroidal 5280. The slope 0.01 is a ratio.
        writeTable(data, "subbasin_statistics",
                new String[] {"subbasin_name", "longest_length", "longest_slope", "centroidal_length", "length_units"},
                new Object[][] {{"Sub-1", 10560.0, 0.01, 5280.0, "ft"}});
        final Path landUse = work.resolve("lagland.shp");
        writeLayer(landUse, ogr.wkbPolygon, new String[] {"LUCODE"}, new Object[][] {{"R1"}}, square);
        // Roughness Kn per land use code; Sub-1 lies wholly in R1.
        final Path table = Files.writeString(work.resolve("lagland.csv"), String.join("\n", "LUCODE,Kn", "R1,0.05"));

        click("MainFrame_Menu_Parameters", "MaricopaSGraphWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaSGraphWiz_Title"));
        press(dialog, Messages.get("MaricopaSGraphWiz_Next"));
        final List<FileBrowseButton> browse = find(dialog, FileBrowseButton.class);
        choose(browse.get(0), landUse);
        waitUntil(() -> find(dialog, JTextField.class).stream().anyMatch(f -> f.getText().equals(landUse.toString())));
        // The second browse button takes the roughness table.
        choose(browse.get(1), table);
        waitUntil(() -> find(dialog, JTextField.class).stream().anyMatch(f -> f.getText().equals(table.toString())));
        press(dialog, Messages.get("MaricopaSGraphWiz_Next"));
        press(dialog, Messages.get("MaricopaSGraphWiz_Next"));
        press(table(), Messages.get("Global_Apply"));
        final SGraphTransform graph = (SGraphTransform) sub.getTransform();
        // Feet become miles: 10560 / 5280 = 2 for the stream length and 5280 / 5280 = 1 for the
        // centroidal length.
        waitUntil(() -> graph.getStreamLength().value() == 2);
        assertEquals(1, graph.getCentroidLength().value(), 1e-9);
        // The slope ratio becomes feet per mile: 0.01 × 5280 = 52.8.
        assertEquals(52.8, graph.getStreamSlope().value(), 1e-9);
        // 1.2 differs from the Kn of 0.05 in the table, so the roughness set is not the table's
        // value taken as is.
        assertEquals(1.2, graph.getRoughness().value(), 1e-9);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Sets the Maricopa Clark flowpath length, flowpath slope and resistance coefficient Kb from
     * subbasin statistics and two land use tables.
     */
    @Test
    void maricopaClarkWizardSetsFlowpathAndKbFromLandUse() throws Exception {
        createProject(work, "Clark", "");
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Flowpaths", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // An area of 1 is what the Kb check below counts as 640 acres.
        sub.setArea("1");
        sub.setTransformMethod(TransformMethod.CLARK);
        ((ClarkTransform) sub.getTransform()).setClarkMethod(ClarkMethodType.MARICOPA_COUNTY);
        proxy.release();
        final Path data = BasinFileLocator.locate(proxy).toPath();
        final String square = "POLYGON ((0 0,1000 0,1000 1000,0 1000,0 0))";
        writeLayer(data, "subbasin2d", ogr.wkbPolygon, new String[] {"name"}, new Object[][] {{"Sub-1"}}, square);
        writeTable(data, "subbasin_statistics", new String[] {"subbasin_name", "longest_length", "longest_slope", "length_units"},
                new Object[][] {{"Sub-1", 10560.0, 0.01, "ft"}});
        final Path landUse = work.resolve("kbland.shp");
        writeLayer(landUse, ogr.wkbPolygon, new String[] {"LUCODE"}, new Object[][] {{"R1"}}, square);
        // Land use R1 maps to Kb class A. In kb.csv that class has slope m 0.1 and intercept b
        // 0.02.
        final Path table = Files.writeString(work.resolve("kbland.csv"), String.join("\n", "LUCODE,Kb_description", "R1,A"));
        final Path kb = Files.writeString(work.resolve("kb.csv"), String.join("\n", "Kb_description,m,b", "A,0.1,0.02"));

        click("MainFrame_Menu_Parameters", "MaricopaClarkWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaClarkWiz_Title"));
        press(dialog, Messages.get("MaricopaClarkWiz_Next"));
        final List<FileBrowseButton> browse = find(dialog, FileBrowseButton.class);
        final Path[] inputs = {landUse, table, kb};
        for (int i = 0; i < inputs.length; i++) {
            choose(browse.get(i), inputs[i]);
            final int n = i;
            waitUntil(() -> find(dialog, JTextField.class).stream().anyMatch(f -> f.getText().equals(inputs[n].toString())));
        }
        press(dialog, Messages.get("MaricopaClarkWiz_Next"));
        press(dialog, Messages.get("MaricopaClarkWiz_Next"));
        press(table(), Messages.get("Global_Apply"));
        final ClarkTransform clark = (ClarkTransform) sub.getTransform();
        // 10560 ft is 2 miles, the same conversion as the S-graph length.
        waitUntil(() -> clark.getFlowpathLength().value() == 2);
        // 0.01 × 5280 = 52.8 feet per mile.
        assertEquals(52.8, clark.getFlowpathSlope().value(), 1e-9);
        // Kb = m log10(area in acres) + b
        assertEquals(0.1 * Math.log10(640) + 0.02, clark.getResistanceCoefficient().value(), 1e-5);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Sets a trapezoid kinematic wave channel from shapefile attributes, with the length taken
     * from reach statistics.
     */
    @Test
    void kinematicWaveWizardSetsChannelFromShapefileAndReachStatistics() throws Exception {
        createProject(work, "KWave", "");
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Waves", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE);
        proxy.release();
        writeTable(BasinFileLocator.locate(proxy).toPath(), "reach_statistics",
                new String[] {"reach_name", "reach_length", "reach_relief", "reach_sinuosity", "reach_slope", "length_units"},
                new Object[][] {{"Reach-1", 3000.0, 6.0, 1.0, 0.002, "ft"}});
        final Path shp = work.resolve("waves.shp");
        // MAN, WIDTH and Z give Manning's n, bottom width and side slope. The 900-unit line stands
        // against a statistics length of 3000.
        writeLayer(shp, ogr.wkbLineString, new String[] {"ID", "MAN", "WIDTH", "Z"},
                new Object[][] {{"Reach-1", 0.045, 15.0, 1.5}}, "LINESTRING (0 0,900 0)");

        click("MainFrame_Menu_Parameters", "MaricopaKWaveWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaKWaveWiz_Title"));
        press(dialog, Messages.get("MaricopaKWaveWiz_Next"));
        choose(find(dialog, FileBrowseButton.class).get(0), shp);
        final JComboBox<?> shape = find(dialog, JComboBox.class).stream()
                .filter(c -> Messages.get("Global_KWave_Circle").equals(c.getItemAt(0)))
                .findFirst().get();
        waitUntil(shape::isEnabled);
        // Trapezoid has to be picked explicitly, since the combo's first item is circle.
        edt(() -> shape.setSelectedItem(Messages.get("Global_KWave_Trapezoid")));
        press(dialog, Messages.get("MaricopaKWaveWiz_Next"));
        press(dialog, Messages.get("MaricopaKWaveWiz_Next"));
        press(table(), Messages.get("Global_Apply"));
        final KWaveOwner route = (KWaveOwner) reach.getRoute();
        // Apply is done once the shape reads TRAPEZOID; the ranges are checked after that.
        waitUntil(() -> route.getShape() == ChannelShape.TRAPEZOID);
        // 3000 comes from reach_statistics, not from the 900-unit line.
        assertEquals(3000, route.getLengthRange().value(), 1e-6);
        assertEquals(0.045, route.getManningsRange().value(), 1e-9);
        // Width 15 and side slope 1.5 are the WIDTH and Z attributes.
        assertEquals(15, route.getWidthRange().value(), 1e-9);
        assertEquals(1.5, route.getSideSlopeRange().value(), 1e-9);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Elevations from a shapefile lacking the default elevation fields: Next asks for them and the wizard stays. */
    @Test
    void kinematicWaveWizardAsksForElevationFieldsTheShapefileLacks() throws Exception {
        createProject(work, "KWaveProfile", "");
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Profiles", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE);
        proxy.release();
        final Path data = BasinFileLocator.locate(proxy).toPath();
        writeTable(data, "reach_statistics",
                new String[] {"reach_name", "reach_length", "reach_relief", "reach_sinuosity", "reach_slope", "length_units"},
                new Object[][] {{"Reach-1", 3000.0, 6.0, 1.0, 0.002, "ft"}});
        // Unlike the trapezoid test, the reach line is also written into the basin's data source
        // as layer reach2d, keyed by name.
        writeLayer(data, "reach2d", ogr.wkbLineString, new String[] {"name"}, new Object[][] {{"Reach-1"}}, "LINESTRING (0 0,900 0)");
        final Path shp = work.resolve("profiles.shp");
        // The shapefile has only ID, MAN, WIDTH and Z, and no elevation field among them.
        writeLayer(shp, ogr.wkbLineString, new String[] {"ID", "MAN", "WIDTH", "Z"},
                new Object[][] {{"Reach-1", 0.045, 15.0, 1.5}}, "LINESTRING (0 0,900 0)");

        click("MainFrame_Menu_Parameters", "MaricopaKWaveWiz_Title");
        final JDialog dialog = dialog(Messages.get("MaricopaKWaveWiz_Title"));
        press(dialog, Messages.get("MaricopaKWaveWiz_Next"));
        choose(find(dialog, FileBrowseButton.class).get(0), shp);
        final JComboBox<?> shape = find(dialog, JComboBox.class).stream()
                .filter(c -> Messages.get("Global_KWave_Circle").equals(c.getItemAt(0)))
                .findFirst().get();
        waitUntil(shape::isEnabled);
        // The shape is left at its first item, and this Next leads to the step with the elevation
        // check box.
        press(dialog, Messages.get("MaricopaKWaveWiz_Next"));
        final JCheckBox defaults = find(dialog, JCheckBox.class).stream()
                .filter(b -> Messages.get("MaricopaKWaveWiz_CheckBox_L").equals(b.getText())).findFirst().get();
        // doClick fires the box's action listeners, as a user's click would.
        edt(defaults::doClick);
        press(dialog, Messages.get("MaricopaKWaveWiz_Next"));
        final JDialog refused = dialog("Error: Missing Field");
        // Setting the option pane's value to OK answers the message box; the dialog that holds the
        // pane closes once the value changes.
        edt(() -> find(refused, javax.swing.JOptionPane.class).get(0).setValue(javax.swing.JOptionPane.OK_OPTION));
        waitUntil(() -> !refused.isShowing());
        // Next must still be enabled, checked on the event thread: the wizard stayed on its step
        // instead of going on or closing.
        edt(() -> assertTrue(find(dialog, JButton.class).stream()
                .anyMatch(b -> Messages.get("MaricopaKWaveWiz_Next").equals(b.getText()) && b.isEnabled())));
        edt(dialog::dispose);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The parameter table window a wizard fills. */
    static Window table() throws Exception {
        // A one-slot array lets the lambda hand the window out. The first showing
        // ElementEditorFrame in Window.getWindows() order is returned, so with several open the
        // pick follows that order.
        final Window[] found = new Window[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof ElementEditorFrame) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The parameter table windows a wizard fills, once count of them show. */
    static List<Window> tables(int count) throws Exception {
        final List<Window> found = new ArrayList<>();
        waitUntil(() -> {
            // The list is cleared on every poll so it holds only windows showing at that moment.
            // The wait ends only when exactly count are open, not more.
            found.clear();
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof ElementEditorFrame) {
                    found.add(w);
                }
            }
            return found.size() == count;
        });
        return found;
    }

    /** Clicks the browse button and picks the file in the chooser it opens. */
    static void choose(JButton open, Path file) throws Exception {
        // The click is posted with invokeLater and not awaited. A chooser shown as a modal dialog
        // keeps doClick from returning until it closes, and the test must find and answer that
        // chooser meanwhile.
        SwingUtilities.invokeLater(open::doClick);
        final JFileChooser[] chooser = new JFileChooser[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                // The first showing JDialog that contains a JFileChooser is taken, so any other
                // chooser dialog left showing would be picked just as well.
                if (w.isShowing() && w instanceof JDialog && !find((JDialog) w, JFileChooser.class).isEmpty()) {
                    chooser[0] = find((JDialog) w, JFileChooser.class).get(0);
                    return true;
                }
            }
            return false;
        });
        edt(() -> {
            // Selecting and approving on the event thread closes the chooser with the approve
            // result, as its Open button would.
            chooser[0].setSelectedFile(file.toFile());
            chooser[0].approveSelection();
        });
    }

    /** Writes a table without geometry into an SQLite file through OGR (made when missing). */
    static void writeTable(Path file, String name, String[] fields, Object[][] rows) {
        // wkbNone makes writeLayer create the layer with no spatial reference, and the empty wkt
        // list leaves every feature without geometry.
        writeLayer(file, name, ogr.wkbNone, fields, rows);
    }

    static void writeLayer(Path file, int geometryType, String[] fields, Object[][] rows, String... wkt) {
        // The layer is named after the file with everything from the first dot removed, so
        // reaches.shp gives reaches.
        writeLayer(file, file.getFileName().toString().replaceAll("\\..*", ""), geometryType, fields, rows, wkt);
    }

    /** Writes a vector layer through OGR (a shapefile or, for .sqlite, an SQLite table), one feature a row. */
    static void writeLayer(Path file, String name, int geometryType, String[] fields, Object[][] rows, String... wkt) {
        // Registers the GDAL and OGR drivers so the driver named below can be looked up.
        gdal.AllRegister();
        // The driver only matters for a new file; ogr.Open picks whichever driver recognizes an
        // existing one.
        final String driverName = file.toString().endsWith(".sqlite") ? "SQLite" : "ESRI Shapefile";
        // An existing file is opened in update mode (1), so the new layer is added beside the
        // layers already there, as in the basin's data source.
        final DataSource ds = Files.exists(file) ? ogr.Open(file.toString(), 1)
                : ogr.GetDriverByName(driverName).CreateDataSource(file.toString());
        final SpatialReference srs = new SpatialReference();
        // Every geometry layer gets the same fixed EPSG reference system.
        srs.ImportFromEPSG(26915);
        final Layer layer = geometryType == ogr.wkbNone ? ds.CreateLayer(name, null, geometryType)
                : ds.CreateLayer(name, srs, geometryType);
        // Field types come from row 0 only: an Integer gives an integer field, a Double a real
        // field, anything else text. rows therefore needs at least one entry.
        for (int i = 0; i < fields.length; i++) {
            final Object v = rows[0][i];
            layer.CreateField(new FieldDefn(fields[i], v instanceof Integer ? ogr.OFTInteger
                    : v instanceof Double ? ogr.OFTReal : ogr.OFTString));
        }
        for (int r = 0; r < rows.length; r++) {
            final Feature f = new Feature(layer.GetLayerDefn());
            for (int i = 0; i < fields.length; i++) {
                // Each value goes through the SetField overload for its type. Other objects are
                // stored through String.valueOf, so a null becomes the text null.
                final Object v = rows[r][i];
                if (v instanceof Integer) {
                    f.SetField(fields[i], (Integer) v);
                } else if (v instanceof Double) {
                    f.SetField(fields[i], (Double) v);
                } else {
                    f.SetField(fields[i], String.valueOf(v));
                }
            }
            // wkt[r] goes with rows[r]. Rows past the end of the wkt list get no geometry, which
            // is how writeTable writes plain rows.
            if (r < wkt.length) {
                f.SetGeometry(Geometry.CreateFromWkt(wkt[r]));
            }
            layer.CreateFeature(f);
            // delete frees the native feature after CreateFeature has stored it in the layer.
            f.delete();
        }
        // Deleting the data source closes it and flushes the written layer, which must happen
        // before the wizard reads the file.
        ds.delete();
    }
}
