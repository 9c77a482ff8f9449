/*
 * Drives the main window's forecast dialogs end to end on a real display. Each test builds a fresh
 * project through project(), acts through menu clicks, button presses and Swing edits run on the
 * event thread, then checks the Forecast model, the files written and often the project closed and
 * opened again. The helpers below the tests find windows and components, answer option panes and
 * accept rename prompts, so the tests only script the user's steps. The automatic wizard test also
 * builds a gridded netCDF file with GDAL and serves it from a local subset server, whose address
 * it passes through a system property. All tests share one temporary folder and the main window
 * opened once for the class.
 */
package hms.gui.forecast;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.gui.actions2.MainWindowDriver;
import hms.gui.basin.ForecastAltPanel;
import hms.gui.dsspath.ValueField;
import hms.model.ModelParameter;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.loss.LossMethod;
import hms.model.blend.AdjustmentType;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;
import hms.model.gridforecast.ForecastDataSource;
import hms.model.gridforecast.GfsDataSource;
import hms.model.gridforecast.GriddedVariable;
import hms.model.gridforecast.HrrrDataSource;
import hms.model.gridforecast.NamDataSource;
import hms.model.gridforecast.RtmaDataSource;
import hms.model.project.ElementType;
import hms.task.ForecastCreateTask;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.MultiDimTranslateOptions;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Envelope;

import thredds.server.ncss.NetcdfSubsetServer;

/**
 * The forecast windows of the main window's compute menu: the wizard makes an alternative from the
 * user's choices, the manager copies, renames and deletes it, the automatic wizard opens from the
 * manager, and the parameter settings dialog adjusts a zone's parameter; all is written and read back.
 */
class ForecastWindowsTest {

    /**
     * Temporary folder made once in start(). Every project of the class is created under it, and
     * grid() writes its VRT and netCDF files there too. Each test passes its own project name, so
     * their folders do not collide.
     */
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        // Without a display the Swing windows cannot be shown, so the whole class is skipped
        // rather than failed. The assumption comes before the driver starts, so nothing is opened
        // on a headless machine.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-fcst");
    }

    @AfterAll
    static void stop() {
        // Closes down the main window that start() opened for the whole class, once every test has
        // run.
        MainWindowDriver.stop();
    }

    /**
     * Drives the New Forecast wizard from its name page through three Next presses to its last
     * page, where combo boxes pick the interval and the loss and routing configurations. The
     * alternative made must hold those choices in memory, and again after the project is saved,
     * closed and opened.
     */
    @Test
    void wizardMakesTheAlternativeFromTheChoices() throws Exception {
        final Project project = project("Wiz");
        click("MainFrame_Menu_Compute", "CO_CreateForecastAlt_L");
        final JDialog wizard = dialog(Messages.getText("ForeWizNameTitle"));
        // The first text field of the name page takes the alternative's name. It is set on the
        // event thread, as are all Swing edits in this class.
        final JTextField name = find(wizard, JTextField.class).get(0);
        edt(() -> name.setText("Fc1"));
        // Three Next presses pass the pages between the name page and the miscellaneous page. The
        // wait on the title below, not the presses, confirms that the wizard got there.
        press(wizard, Messages.getText("ForeWizNext"));
        press(wizard, Messages.getText("ForeWizNext"));
        press(wizard, Messages.getText("ForeWizNext"));
        waitUntil(() -> wizard.getTitle().equals(Messages.getText("ForeWizMiscTitle")));
        // Combo boxes come in layout order: index 0 is the interval, 1 the loss zone
        // configurations and 4 the routing zone configurations, as the expected lists below show.
        // The others keep their defaults.
        final List<JComboBox> combos = find(wizard, JComboBox.class);
        // Each list offers the wizard's none entry and then the one matching configuration of the
        // basin built in project(): Soils holds subbasins and Reaches holds reaches.
        assertEquals(List.of(Messages.getText("ForeWiz_LossConfig_None"), "Soils"), items(combos.get(1)));
        assertEquals(List.of(Messages.getText("ForeWiz_RoutingConfig_None"), "Reaches"), items(combos.get(4)));
        edt(() -> {
            combos.get(0).setSelectedItem(Messages.getText("ForecastAlt_1hr"));
            combos.get(1).setSelectedItem("Soils");
            combos.get(4).setSelectedItem("Reaches");
        });
        press(wizard, Messages.getText("ForeWizFinish"));
        // Finish completes later than the press, so the test polls the forecast manager until the
        // name is registered before reading the forecast.
        waitUntil(() -> project.getForecastManager().getForecast("Fc1") != null);
        final Forecast forecast = project.getForecastManager().getForecast("Fc1");
        assertEquals("Basin", forecast.getBasinName());
        assertEquals("Met", forecast.getMetName());
        // Choosing the one-hour entry stores 60, so the interval is kept in minutes: 1 hour × 60 =
        // 60.
        assertEquals(60, forecast.getInterval());
        assertEquals("Soils", forecast.getLossConfigName());
        assertEquals("Reaches", forecast.getRoutingConfigName());
        // No transform configuration was picked, so its name reads as the empty string rather than
        // null.
        assertEquals("", forecast.getTransformConfigName());

        // saveAll must return 0. The project is then closed and opened again from its .hms file,
        // to prove that the interval and both configuration names survive the round trip.
        assertEquals(0, project.saveAll());
        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(Path.of(project.projectDirectory(), "Wiz.hms").toFile(), new HashMap<>());
        final Forecast read = opened.getForecastManager().getForecast("Fc1");
        assertEquals(60, read.getInterval());
        assertEquals("Soils", read.getLossConfigName());
        assertEquals("Reaches", read.getRoutingConfigName());
        // errors is the driver's shared list. Every test ends by asserting it is empty, with its
        // contents as the failure message.
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Tests the Forecast Manager's Copy, Rename and Delete, each answered through its prompt. A
     * save, close and reopen then checks the files left on disk, and checks that a manager opened
     * again follows changes made after the reopen.
     */
    @Test
    void managerCopiesRenamesAndDeletes() throws Exception {
        final Project project = project("Mgr");
        // The alternative is made directly with ForecastCreateTask rather than the wizard. setName
        // and setDescription take the basin and met model names, as the later getBasinName and
        // getMetName checks show, and call() must return 0.
        final ForecastCreateTask create = new ForecastCreateTask("Fc1");
        create.setName("Basin");
        create.setDescription("Met");
        assertEquals(0, create.call());
        click("MainFrame_Menu_Compute", "CO_ForecastAltMgr_L");
        final JDialog manager = dialog(Messages.getText("ForeMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        select(list, "Fc1");
        press(manager, Messages.getText("ForeMD_Copy"));
        // accept types Fc2 into the name prompt that Copy opens over the manager and presses the
        // prompt's default button.
        accept(manager, "Fc2");
        // Both the model and the manager's list must show the copy before going on, because
        // select() finds entries by their index in the list.
        waitUntil(() -> project.getForecastManager().getForecast("Fc2") != null && list.getModel().getSize() == 2);
        assertEquals("Basin", project.getForecastManager().getForecast("Fc2").getBasinName());
        // saved before the rename, so Fc2 has its files under the old name
        assertEquals(0, project.saveAll());

        select(list, "Fc2");
        press(manager, Messages.getText("ForeMD_Rename"));
        accept(manager, "Fc3");
        // The rename counts as done only when the new name exists, the old one is gone and the
        // list shows Fc3.
        waitUntil(() -> project.getForecastManager().getForecast("Fc3") != null
                && project.getForecastManager().getForecast("Fc2") == null && shown(list).contains("Fc3"));

        select(list, "Fc1");
        press(manager, Messages.getText("ForeMD_Delete"));
        // The first Delete is cancelled, so Fc1 must survive it, and the second is confirmed. Both
        // confirmation dialogs carry the project's name as their title.
        answer(project.name(), JOptionPane.CANCEL_OPTION);
        press(manager, Messages.getText("ForeMD_Delete"));
        answer(project.name(), JOptionPane.OK_OPTION);
        // A list of size 1 means only Fc3 remains once Fc1 is gone.
        waitUntil(() -> project.getForecastManager().getForecast("Fc1") == null && list.getModel().getSize() == 1);

        assertEquals(0, project.saveAll());
        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(Path.of(project.projectDirectory(), "Mgr.hms").toFile(), new HashMap<>());
        // After reopening, only Fc3 is read back. The copy's Fc2 file under the forecast folder
        // must be gone, and the DSS output must be named after the new name in the project folder.
        assertEquals(List.of("Fc3"), opened.getForecastManager().getAlternatives().stream().map(Forecast::getName).collect(Collectors.toList()));
        assertFalse(Files.exists(Path.of(opened.projectDirectory(), "forecast", "Fc2.forecast")));
        assertEquals(Path.of(opened.projectDirectory(), "Fc3.dss").toString(), opened.getForecastManager().getForecast("Fc3").getDssFileName());
        // the manager closed with the project; opened again it lists the project read back
        waitUntil(() -> !manager.isShowing());
        // The manager is opened again on the reopened project, and its list starts with Fc3 alone.
        click("MainFrame_Menu_Compute", "CO_ForecastAltMgr_L");
        final JList<?> reopened = find(dialog(Messages.getText("ForeMD_Title")), JList.class).get(0);
        waitUntil(() -> shown(reopened).equals(List.of("Fc3")));
        // An alternative added by a task while the manager is showing must appear in its list
        // without the manager being reopened. This one has no met model set.
        final ForecastCreateTask another = new ForecastCreateTask("Fc4");
        another.setName("Basin");
        assertEquals(0, another.call());
        waitUntil(() -> shown(reopened).equals(List.of("Fc3", "Fc4")));
        // Fc3's met name, copied from Fc1, must survive the copy, the rename and the reopen.
        assertEquals("Met", opened.getForecastManager().getForecast("Fc3").getMetName());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Forecast Manager > Rename of an alternative to its name in capitals renames it, as a run's rename does: listed and saved under the new name. */
    @Test
    void managerRenameToTheNameInCapitalsRenamesTheAlternative() throws Exception {
        final Project project = project("Capitals");
        final ForecastCreateTask create = new ForecastCreateTask("Fc1");
        create.setName("Basin");
        assertEquals(0, create.call());
        click("MainFrame_Menu_Compute", "CO_ForecastAltMgr_L");
        // Fc1 and FC1 differ only in case, yet the rename must go through. Success is seen in the
        // explorer's tree at index 1, the Compute tree.
        rename(dialog(Messages.getText("ForeMD_Title")), Messages.getText("ForeMD_Rename"), "Fc1", "FC1");
        waitUntil(() -> path(frame.getExplorer().getTree(1), "FC1") != null);
        assertEquals(0, project.saveAll());
        Hms.hmsEngine().closeProject();
        // Reading the project back must give only the capitalized name, with no leftover entry for
        // Fc1.
        final Project opened = Hms.hmsEngine().openProject(Path.of(project.projectDirectory(), "Capitals.hms").toFile(), new HashMap<>());
        assertEquals(List.of("FC1"), opened.getForecastManager().getAlternatives().stream().map(Forecast::getName).collect(Collectors.toList()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The manager's Edit opens the editor of the alternative selected, not the one opened before for another. */
    @Test
    void managerEditOpensTheSelectedAlternative() throws Exception {
        project("Edits");
        // Two alternatives on the same basin, so that the second Edit has a different target from
        // the first.
        for (String name : List.of("Fc1", "Fc2")) {
            final ForecastCreateTask create = new ForecastCreateTask(name);
            create.setName("Basin");
            assertEquals(0, create.call());
        }
        click("MainFrame_Menu_Compute", "CO_ForecastAltMgr_L");
        final JDialog manager = dialog(Messages.getText("ForeMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        select(list, "Fc1");
        press(manager, Messages.getText("ForeMD_Edit"));
        // An editor counts as opened when a showing Frame's title contains the alternative's name.
        waitUntil(() -> showing().stream().anyMatch(w -> w instanceof java.awt.Frame && ((java.awt.Frame) w).getTitle().contains("Fc1")));
        // Fc2 is selected while Fc1's editor is still open. Edit must then show an editor for Fc2
        // rather than bring Fc1's forward.
        select(list, "Fc2");
        press(manager, Messages.getText("ForeMD_Edit"));
        waitUntil(() -> showing().stream().anyMatch(w -> w instanceof java.awt.Frame && ((java.awt.Frame) w).getTitle().contains("Fc2")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Tests the parameter settings dialog from the Compute menu. A factor is applied with Apply,
     * then an increment is applied through the prompt that Close raises, and the increment is read
     * back after reopening.
     */
    @Test
    void parameterSettingsReachTheForecast() throws Exception {
        final Project project = project("Par");
        final ForecastCreateTask create = new ForecastCreateTask("Fc1");
        create.setName("Basin");
        create.setDescription("Met");
        // setSourceId takes the Soils loss zone configuration. The Upper zone that the settings
        // table shows is Soils' only zone.
        create.setSourceId("Soils");
        assertEquals(0, create.call());
        final Forecast forecast = project.getForecastManager().getForecast("Fc1");
        // Making the forecast the current compute is what the forecast items of the Compute menu
        // wait on. The next line polls until the settings item turns on.
        ProjectDataRegistry.setComputeSpec(forecast, ForecastWindowsTest.class);
        waitUntil(() -> item("MainFrame_Menu_Compute", "CO_ForecastSliderSettings_L").isEnabled());
        click("MainFrame_Menu_Compute", "CO_ForecastSliderSettings_L");
        final JDialog settings = dialog(Messages.getText("Forecast_ParamSettings_Title"));
        final JTable zones = find(settings, JTable.class).get(0);
        // One row, for Upper, the only zone in Soils.
        waitUntil(() -> zones.getRowCount() == 1);
        // Column 2 takes the adjustment as text. A leading * is read as a factor, as the FACTOR
        // check below shows; here the factor is 1.5.
        edt(() -> zones.getModel().setValueAt("*1.5", 0, 2));
        press(settings, Messages.getText("ForeCombined_Apply_L"));
        // The row's adjustment is stored under the first parameter of the initial and constant
        // loss method.
        final ModelParameter param = forecast.getParameters(LossMethod.INITIAL_CONSTANT).get(0);
        waitUntil(() -> forecast.getZoneAdjustment("Upper", param) != null);
        assertEquals(AdjustmentType.FACTOR, forecast.getZoneAdjustment("Upper", param).getAdjustmentType());
        // closing with an edit not applied asks whether to apply it
        edt(() -> zones.getModel().setValueAt("+2", 0, 2));
        press(settings, Messages.getText("ForeCombined_Close_L"));
        // Yes on the prompt titled with the run name applies the pending +2 before the dialog
        // closes. A leading + is read as an increment.
        answer(forecast.getRunName(), JOptionPane.YES_OPTION);
        waitUntil(() -> !settings.isShowing());
        assertEquals(AdjustmentType.INCREMENT, forecast.getZoneAdjustment("Upper", param).getAdjustmentType());

        assertEquals(0, project.saveAll());
        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(Path.of(project.projectDirectory(), "Par.hms").toFile(), new HashMap<>());
        final Forecast read = opened.getForecastManager().getForecast("Fc1");
        // The reopened forecast holds the increment type and its amount, with +2 read back as 2.0.
        assertEquals(AdjustmentType.INCREMENT, read.getZoneAdjustment("Upper", param).getAdjustmentType());
        assertEquals(2.0, read.getZoneAdjustment("Upper", param).getAdjustment().doubleValue(), 1e-9);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * The compute menu's forecast editors follow the current forecast (one with a loss zone
     * configuration and no reservoir: settings and blending); each opens its dialog.
     */
    @Test
    void forecastMenuOpensTheEditorsOfTheCurrentForecast() throws Exception {
        final Project project = project("Menu");
        final ForecastCreateTask create = new ForecastCreateTask("Fc1");
        create.setName("Basin");
        create.setDescription("Met");
        create.setSourceId("Soils");
        assertEquals(0, create.call());
        ProjectDataRegistry.setComputeSpec(project.getForecastManager().getForecast("Fc1"), ForecastWindowsTest.class);
        // Blending turns on once the forecast is current. Reservoirs stays off, because the basin
        // from project() has no reservoir.
        waitUntil(() -> item("MainFrame_Menu_Compute", "CO_ForecastBlending_L").isEnabled());
        assertFalse(item("MainFrame_Menu_Compute", "CO_ForecastReservoirs_L").isEnabled());
        final List<Window> editors = new ArrayList<>();
        // For each item the windows showing before the click are noted. Any window showing
        // afterwards that was not among them is taken as the editor the click opened.
        for (String key : List.of("CO_ForecastSliderSettings_L", "CO_ForecastBlending_L")) {
            final List<Window> before = showing();
            click("MainFrame_Menu_Compute", key);
            waitUntil(() -> showing().size() > before.size());
            editors.addAll(showing().stream().filter(w -> !before.contains(w)).collect(Collectors.toList()));
        }
        // The opened editors are disposed on the event thread, so later tests start without them.
        edt(() -> editors.forEach(Window::dispose));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Slider adjust opens the configure parameters dialog, one tab per method, with only a loss zone configuration. */
    @Test
    void sliderAdjustOpensTheConfigureParametersDialog() throws Exception {
        final Project project = project("Slide");
        final ForecastCreateTask create = new ForecastCreateTask("Fc1");
        create.setName("Basin");
        create.setDescription("Met");
        create.setSourceId("Soils");
        assertEquals(0, create.call());
        ProjectDataRegistry.setComputeSpec(project.getForecastManager().getForecast("Fc1"), ForecastWindowsTest.class);
        waitUntil(() -> item("MainFrame_Menu_Compute", "CO_ForecastSliderAdjust_L").isEnabled());
        click("MainFrame_Menu_Compute", "CO_ForecastSliderAdjust_L");
        final JDialog configure = dialog(Messages.getText("Forecast_UnselectParameters_Title"));
        // Exactly one panel, because the forecast's only zone configuration is Soils and its one
        // method gets one tab.
        assertEquals(1, find(configure, UnselectParametersPanel.class).size());
        press(configure, Messages.getText("Forecast_UnselectParameters_CloseButton"));
        waitUntil(() -> !configure.isShowing());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The select dialog offers every loss parameter of the zone (initial loss and constant rate). */
    @Test
    void selectParametersOffersEachLossParameterOfTheZone() throws Exception {
        final Project project = project("Sel");
        final ForecastCreateTask create = new ForecastCreateTask("Fc1");
        create.setName("Basin");
        create.setDescription("Met");
        create.setSourceId("Soils");
        assertEquals(0, create.call());
        ProjectDataRegistry.setComputeSpec(project.getForecastManager().getForecast("Fc1"), ForecastWindowsTest.class);
        waitUntil(() -> item("MainFrame_Menu_Compute", "CO_ForecastSliderAdjust_L").isEnabled());
        click("MainFrame_Menu_Compute", "CO_ForecastSliderAdjust_L");
        final JDialog configure = dialog(Messages.getText("Forecast_UnselectParameters_Title"));
        press(configure, Messages.getText("Forecast_UnselectParameters_SelectButton"));
        final JDialog select = dialog(Messages.getText("Forecast_SelectParameters_Title"));
        final List<JList> lists = find(select, JList.class);
        // The first list holds the zones. Picking Upper fills the second list with that zone's
        // loss parameters, and the wait expects two of them.
        select(lists.get(0), "Upper");
        waitUntil(() -> lists.get(1).getModel().getSize() == 2);
        // The select dialog was opened from the configure dialog, so the dialogs close in reverse
        // order, the select dialog first.
        press(select, Messages.getText("Forecast_SelectParameters_CloseButton"));
        waitUntil(() -> !select.isShowing());
        press(configure, Messages.getText("Forecast_UnselectParameters_CloseButton"));
        waitUntil(() -> !configure.isShowing());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * The combined editor: the initial baseflow, reach outflow (empty without a routing zone
     * configuration) and reservoir tabs, and a tab for the loss method of the forecast's loss zone
     * configuration, on which it opens; a zone adjustment typed there reaches the forecast on Apply.
     */
    @Test
    void combinedEditorHasATabPerMethodAndAppliesItsAdjustments() throws Exception {
        final Project project = project("Comb");
        final ForecastCreateTask create = new ForecastCreateTask("Fc1");
        create.setName("Basin");
        create.setDescription("Met");
        create.setSourceId("Soils");
        assertEquals(0, create.call());
        final Forecast forecast = project.getForecastManager().getForecast("Fc1");
        // The combined editor is opened directly through the dialog manager with no parent. Its
        // title is the menu text with the forecast's name in brackets.
        edt(() -> Hms.hmsDialogManager().showCombinedAdjustmentEditor(null, forecast));
        final JDialog editor = dialog(Messages.getText("ForeCombined_Menu") + " [Fc1]");
        final JTabbedPane tabs = find(editor, JTabbedPane.class).get(0);
        final ParamEditorPanel loss = find(editor, ParamEditorPanel.class).get(0);
        assertEquals(4, tabs.getTabCount());
        assertEquals(LossMethod.INITIAL_CONSTANT, loss.getParamType());
        assertEquals(0, find(editor, InitialReachOutflowPanel.class).get(0).table.getRowCount());
        // The selected tab is read on the event thread, like all Swing state in these tests.
        edt(() -> assertSame(loss, tabs.getSelectedComponent()));
        // zoneTable is reached as a field of the panel. Row 0 is the Upper zone and column 2 its
        // adjustment, as in the settings dialog.
        edt(() -> loss.zoneTable.getModel().setValueAt("*1.5", 0, 2));
        press(editor, Messages.getText("ForeCombined_Apply_L"));
        final ModelParameter param = forecast.getParameters(LossMethod.INITIAL_CONSTANT).get(0);
        waitUntil(() -> forecast.getZoneAdjustment("Upper", param) != null);
        assertEquals(AdjustmentType.FACTOR, forecast.getZoneAdjustment("Upper", param).getAdjustmentType());
        // the method's table still counts its edits after Apply, so Close asks again
        press(editor, Messages.getText("ForeCombined_Close_L"));
        // No closes the editor without applying again, and the factor applied earlier stays on the
        // forecast. This prompt is titled with the forecast's name, not its run name.
        answer(forecast.getName(), JOptionPane.NO_OPTION);
        waitUntil(() -> !editor.isShowing());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Zone Configuration Manager > Rename of the forecast's loss zone configuration: saved, the forecast names
     * the new configuration and keeps its zone adjustment.
     */
    @Test
    void zoneConfigurationRenameKeepsTheForecastsConfiguration() throws Exception {
        final Project made = project("ZoneRen");
        final ForecastCreateTask create = new ForecastCreateTask("Fc");
        create.setName("Basin");
        create.setDescription("Met");
        create.setSourceId("Soils");
        assertEquals(0, create.call());
        final ModelParameter param = made.getForecastManager().getForecast("Fc").getParameters(LossMethod.INITIAL_CONSTANT).get(0);
        // The adjustment is set straight on the model before saving, so the rename below must
        // carry it over.
        made.getForecastManager().getForecast("Fc").setZoneAdjustment("Upper", param, AdjustmentType.FACTOR, new hec.heclib.util.HecDouble(1.5));
        // saved and opened again, as after a restart: the forecast read from its file holds no basin model
        assertEquals(0, made.saveAll());
        Hms.hmsEngine().closeProject();
        final Project project = Hms.hmsEngine().openProject(Path.of(made.projectDirectory(), "ZoneRen.hms").toFile(), new HashMap<>());
        final Forecast forecast = project.getForecastManager().getForecast("Fc");
        final JTree components = frame.getExplorer().getProjectTree();
        waitUntil(() -> path(components, "Basin") != null);
        // Selecting Basin in the components tree makes it the basin that the Zone Configuration
        // Manager works on. The registry's basin record must be set before the menu is used.
        edt(() -> components.setSelectionPath(path(components, "Basin")));
        waitUntil(() -> ProjectDataRegistry.getBasinRecord() != null);
        click("MainFrame_Menu_Components", "PM_ZoneConfigMgr_L");
        final JDialog manager = dialog(Messages.getString("ZoneConfigMD_Title"));
        rename(manager, Messages.getString("ZoneConfigMD_Rename"), "Soils", "SoilsR");
        // The manager is closed through its ManagedWindow closeWindow, on the event thread.
        edt(((hms.gui.base.ManagedWindow) manager)::closeWindow);
        click("MainFrame_Menu_File", "FI_Save_L");
        // The empty edt task is used as a barrier, so the checks below follow the work that the
        // Save click queued on the event thread.
        edt(() -> { });
        // The forecast object was read from its file with no basin model loaded. It must still
        // name SoilsR, and its saved file must say so.
        assertEquals("SoilsR", forecast.getLossConfigName());
        assertTrue(read(Path.of(forecast.getFilePath())).contains("Loss Rate Zone Configuration Name: SoilsR"));
        assertEquals(AdjustmentType.FACTOR, forecast.getZoneAdjustment("Upper", param).getAdjustmentType());
        // renamed again with the forecast's editor open: the editor offers and selects the new name, and saving keeps it
        final JComboBox<?> losses = box(editor("Fc"), "SoilsR");
        click("MainFrame_Menu_Components", "PM_ZoneConfigMgr_L");
        final JDialog again = dialog(Messages.getString("ZoneConfigMD_Title"));
        rename(again, Messages.getString("ZoneConfigMD_Rename"), "SoilsR", "SoilsS");
        edt(((hms.gui.base.ManagedWindow) again)::closeWindow);
        // The open editor must swap the entry in place: SoilsS selected and SoilsR no longer
        // offered.
        waitUntil(() -> "SoilsS".equals(losses.getSelectedItem()) && !items(losses).contains("SoilsR"));
        click("MainFrame_Menu_File", "FI_Save_L");
        edt(() -> { });
        assertEquals("SoilsS", forecast.getLossConfigName());
        assertTrue(read(Path.of(forecast.getFilePath())).contains("Loss Rate Zone Configuration Name: SoilsS"));
        assertEquals(AdjustmentType.FACTOR, forecast.getZoneAdjustment("Upper", param).getAdjustmentType());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The initial reach outflow tab shows a reach's estimated flow with Program Settings' flow digits. */
    @Test
    void initialReachOutflowShowsTheFlowDigitsOfProgramSettings() throws Exception {
        click("MainFrame_Menu_Tools", "MainFrame_Menu_ProgramSettings");
        final JDialog settings = dialog(Messages.getText("ToolsSetting_Title"));
        // The flow digits spinner is found through its label, the one whose text is the setting's
        // label text, and that label's getLabelFor. The spinner is set to 3 digits.
        edt(() -> ((JSpinner) find(settings, javax.swing.JLabel.class).stream()
                .filter(l -> Messages.getText("ToolsSetting_FlowDigits_L").equals(l.getText())).findFirst().get()
                .getLabelFor()).setValue(3));
        press(settings, Messages.getText("ToolsSetting_OK"));
        waitUntil(() -> !settings.isShowing());
        // The empty task lets the settings applied by OK settle before the project and its editor
        // are built.
        edt(() -> { });
        // The try block restores the digit count in finally even when an assertion fails, because
        // program settings outlive this test.
        try {
            final Project project = project("Outflow");
            final BasinModel3 proxy = project.getBasinProxy("Basin");
            final BasinModel2 basin = proxy.acquireModel();
            // Reach-1 is switched from no routing to Lag, with a specified outflow as its initial
            // condition, and put into a new Lower zone of Reaches. That gives the outflow tab a
            // reach to show.
            final hms.model.basin.routing.LagRoute lag = (hms.model.basin.routing.LagRoute)
                    ((BasinModel) basin.getElement("Reach-1")).setRouteMethod(RouteMethod.LAG);
            lag.setInitialVariable(hms.model.basin.routing.VariableType.SPECIFIED_OUTFLOW);
            basin.getZoneConfiguration("Reaches").createElement("Lower", "").addElement("Reach-1");
            proxy.release();
            final ForecastCreateTask create = new ForecastCreateTask("Fc1");
            create.setName("Basin");
            create.setDescription("Met");
            // setDataFile takes Reaches here. With it, the outflow table shows the one Reach-1 row
            // the wait below expects.
            create.setDataFile("Reaches");
            assertEquals(0, create.call());
            final Forecast forecast = project.getForecastManager().getForecast("Fc1");
            forecast.getReachModel("Reach-1").setFlowGageName("Q1");
            // The reach's estimate is set as text with four decimals, one more than the three
            // digits to be shown.
            forecast.getReachModel("Reach-1").setDefaultValue("12.3456");
            edt(() -> Hms.hmsDialogManager().showCombinedAdjustmentEditor(null, forecast));
            final JDialog editor = dialog(Messages.getText("ForeCombined_Menu") + " [Fc1]");
            final InitialReachOutflowPanel outflow = find(editor, InitialReachOutflowPanel.class).get(0);
            waitUntil(() -> outflow.table.getRowCount() == 1);
            // Column 8 shows the estimate rounded to the chosen 3 flow digits: 12.3456 becomes
            // 12.346.
            edt(() -> assertEquals("12.346", String.valueOf(outflow.table.getModel().getValueAt(0, 8))));
            press(editor, Messages.getText("ForeCombined_Close_L"));
            answer(forecast.getName(), JOptionPane.NO_OPTION);
            waitUntil(() -> !editor.isShowing());
            assertTrue(errors.isEmpty(), errors::toString);
        } finally {
            // 1 is written back whatever happens above, so later tests see that digit count rather
            // than this test's 3.
            Hms.hmsEngine().programSettings().setFlowDigits(1);
        }
    }

    /** Applied unedited, a reach's final flow, shown rounded, is not stored: it keeps following the estimate. */
    @Test
    void initialReachOutflowAppliedUneditedStoresNoFinalFlow() throws Exception {
        final Project project = project("Unedited");
        final BasinModel3 proxy = project.getBasinProxy("Basin");
        final BasinModel2 basin = proxy.acquireModel();
        final hms.model.basin.routing.LagRoute lag = (hms.model.basin.routing.LagRoute)
                ((BasinModel) basin.getElement("Reach-1")).setRouteMethod(RouteMethod.LAG);
        lag.setInitialVariable(hms.model.basin.routing.VariableType.SPECIFIED_OUTFLOW);
        basin.getZoneConfiguration("Reaches").createElement("Lower", "").addElement("Reach-1");
        proxy.release();
        final ForecastCreateTask create = new ForecastCreateTask("Fc1");
        create.setName("Basin");
        create.setDescription("Met");
        create.setDataFile("Reaches");
        assertEquals(0, create.call());
        final Forecast forecast = project.getForecastManager().getForecast("Fc1");
        forecast.getReachModel("Reach-1").setFlowGageName("Q1");
        forecast.getReachModel("Reach-1").setDefaultValue("12.3456");
        edt(() -> Hms.hmsDialogManager().showCombinedAdjustmentEditor(null, forecast));
        final JDialog editor = dialog(Messages.getText("ForeCombined_Menu") + " [Fc1]");
        final InitialReachOutflowPanel outflow = find(editor, InitialReachOutflowPanel.class).get(0);
        waitUntil(() -> outflow.table.getRowCount() == 1);
        // Apply is pressed without any cell being edited.
        press(editor, Messages.getText("ForeCombined_Apply_L"));
        edt(() -> { });
        // The adjusted value must stay empty although the table showed the rounded estimate. The
        // supplier builds the failure message only if the check fails.
        assertFalse(forecast.getReachModel("Reach-1").getAdjustedValue().hasValue(),
                () -> forecast.getReachModel("Reach-1").getAdjustedValue().toString());
        // The editor is closed through its own closeDialog(false) on the event thread, not through
        // the Close button and its prompt.
        edt(() -> ((ForecastCombinedDialog) editor).closeDialog(false));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A description typed in the forecast's editor in the explorer is its description: the
     * .forecast file holds no variant of it, and the compute list offers none beside the forecast's own.
     */
    @Test
    void descriptionTypedInTheEditorMakesNoVariant() throws Exception {
        final Project project = project("Desc");
        final ForecastCreateTask create = new ForecastCreateTask("Fc");
        create.setName("Basin");
        create.setDescription("Met");
        assertEquals(0, create.call());
        final Forecast forecast = project.getForecastManager().getForecast("Fc");
        final JTree computes = frame.getExplorer().getTree(1);
        // The description field is the first ValueField of Fc's editor in the explorer.
        final ValueField description = find(editor("Fc"), ValueField.class).get(0);
        edt(() -> description.setText("blend test"));
        // Selecting row 0 of the Compute tree leaves the editor, and the wait below shows that the
        // typed description reaches the forecast by then.
        edt(() -> computes.setSelectionRow(0));
        waitUntil(() -> "blend test".equals(forecast.getDescription()));
        assertEquals(0, project.saveAll());
        // After the save, the .forecast file must hold no Simulation Variant line carrying that
        // text.
        assertFalse(read(Path.of(forecast.getFilePath())).contains("Simulation Variant: blend test"));
        // The main window's current compute combo is found by its tooltip. None of its items may
        // mention the description.
        final JComboBox<?> list = find(frame.getContentPane(), JComboBox.class).stream()
                .filter(c -> Messages.getMessage("MainFrame_CurrentCompute_TT").equals(c.getToolTipText())).findFirst().get();
        edt(() -> {
            for (int i = 0; i < list.getItemCount(); i++) {
                assertFalse(String.valueOf(list.getItemAt(i)).contains("blend test"), String.valueOf(list.getItemAt(i)));
            }
        });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** An alternative renamed in place in the explorer, its editor open, names the new name's DSS file after leaving the editor. */
    @Test
    void renameWithTheEditorOpenNamesTheNewDssFile() throws Exception {
        final Project project = project("Open");
        final ForecastCreateTask create = new ForecastCreateTask("Fc");
        create.setName("Basin");
        assertEquals(0, create.call());
        final Forecast forecast = project.getForecastManager().getForecast("Fc");
        final JTree computes = frame.getExplorer().getTree(1);
        final ForecastAltPanel editor = editor("Fc");
        // Editing starts on Fc's node in the Compute tree. The cell editor's text field takes the
        // new name, and stopEditing commits it.
        edt(() -> computes.startEditingAtPath(path(computes, "Fc")));
        waitUntil(computes::isEditing);
        edt(() -> {
            find(computes, JTextField.class).get(0).setText("FcA");
            computes.stopEditing();
        });
        // Both the model and the tree must show FcA before the editor's fields are checked.
        waitUntil(() -> "FcA".equals(forecast.getName()) && path(computes, "FcA") != null);
        // the editor's Output field shows the new name's DSS file before the editor is left
        waitUntil(() -> find(editor, ValueField.class).stream().anyMatch(field -> field.getText().endsWith("FcA.dss")));
        // The editor is left by selecting the first row, and the empty edt task then waits for
        // that selection to be handled.
        edt(() -> computes.setSelectionRow(0));
        edt(() -> { });
        // The DSS file follows the new name and sits in the project folder.
        assertEquals(Path.of(project.projectDirectory(), "FcA.dss").toString(), forecast.getDssFileName());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Spatial results turned on in the editor of an alternative, nothing else changed: the editor reports the change
     * to be saved, as the Forecast Editor asks on its close.
     */
    @Test
    void spatialResultsChosenAloneNeedSaving() throws Exception {
        project("Spatial");
        final ForecastCreateTask create = new ForecastCreateTask("Fc");
        create.setName("Basin");
        assertEquals(0, create.call());
        final ForecastAltPanel editor = editor("Fc");
        // The spatial results combo is found as the one offering the Yes entry. It can be disabled
        // at first, hence the wait.
        final JComboBox<?> spatial = box(editor, Messages.getText("Run_SpatialResults_Yes"));
        waitUntil(spatial::isEnabled);
        // With nothing changed the editor reports nothing to save. Once only Yes is picked, it
        // must report a change.
        edt(() -> assertFalse(editor.needsSave(hms.NodeType.FORECAST_ALTERNATIVE)));
        edt(() -> spatial.setSelectedItem(Messages.getText("Run_SpatialResults_Yes")));
        edt(() -> assertTrue(editor.needsSave(hms.NodeType.FORECAST_ALTERNATIVE)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Basin Model Manager > Rename of the basin of an alternative whose editor is open: saved, the alternative keeps the
     * renamed basin; another basin renamed while picked (not applied) in the editor: the editor offers its new name,
     * keeps the alternative's basin, and the new name chosen is applied. The same for the met models (Met Model Manager).
     */
    @Test
    void basinRenameWithTheEditorOpenKeepsTheBasin() throws Exception {
        // besideOtherModels gives forecast Fc on Basin and Met, plus a spare basin Other and a
        // spare met Dry.
        final Forecast forecast = besideOtherModels("BasinRen");
        final ForecastAltPanel editor = editor("Fc");
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        rename(manager, Messages.getText("BMMD_Rename"), "Basin", "BasinR");
        // The basin combo is found through Other, which only that combo lists.
        final JComboBox<?> basins = box(editor, "Other");
        // After Basin is renamed, the open editor must select BasinR, the alternative's basin
        // under its new name.
        waitUntil(() -> "BasinR".equals(basins.getSelectedItem()));
        // Other is picked in the editor but not applied, then renamed. The editor must list OtherR
        // yet select BasinR again, the basin the alternative holds.
        edt(() -> basins.setSelectedItem("Other"));
        rename(manager, Messages.getText("BMMD_Rename"), "Other", "OtherR");
        waitUntil(() -> items(basins).contains("OtherR") && "BasinR".equals(basins.getSelectedItem()));
        // The manager is closed as the window system would close it, by a WINDOW_CLOSING event
        // dispatched on the event thread.
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        final JComboBox<?> metBox = box(editor, "Dry");
        click("MainFrame_Menu_Components", "CM_Meteorology");
        final JDialog mets = dialog(Messages.getText("MMMD_Title"));
        rename(mets, Messages.getText("MMMD_Rename"), "Met", "Rain");
        rename(mets, Messages.getText("MMMD_Rename"), "Dry", "DryR");
        edt(() -> mets.dispatchEvent(new java.awt.event.WindowEvent(mets, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // After both met renames the met list must read none, DryR, Rain, with Rain selected as
        // the alternative's met.
        waitUntil(() -> items(metBox).equals(List.of(Messages.getText("ForecastAlt_Met_None"), "DryR", "Rain")) && "Rain".equals(metBox.getSelectedItem()));
        // Saving writes the renamed basin and met into the forecast's file.
        click("MainFrame_Menu_File", "FI_Save_L");
        edt(() -> { });
        assertEquals("BasinR", forecast.getBasinName());
        assertTrue(read(Path.of(forecast.getFilePath())).contains("Basin Model Name: BasinR"));
        assertEquals("Rain", forecast.getMetName());
        assertTrue(read(Path.of(forecast.getFilePath())).contains("Met Model Name: Rain"));
        // OtherR is now picked and saved, so a name chosen in the editor after a rename must be
        // applied.
        edt(() -> basins.setSelectedItem("OtherR"));
        click("MainFrame_Menu_File", "FI_Save_L");
        edt(() -> { });
        assertEquals("OtherR", forecast.getBasinName());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Basin and Met Model Manager > Delete of a basin and a met the editor's lists show picked (not applied): the lists
     * drop them and select the alternative's basin and met again, which File > Save keeps.
     */
    @Test
    void basinAndMetDeletesWithTheEditorOpenKeepTheBasinAndMet() throws Exception {
        final Forecast forecast = besideOtherModels("BasinDel");
        final Project project = Hms.hmsEngine().project();
        final ForecastAltPanel editor = editor("Fc");
        final JComboBox<?> basins = box(editor, "Other");
        final JComboBox<?> metBox = box(editor, "Dry");
        // Other and Dry are picked in the editor but not applied, and each is then deleted in its
        // manager.
        edt(() -> basins.setSelectedItem("Other"));
        edt(() -> metBox.setSelectedItem("Dry"));
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        select(find(manager, JList.class).get(0), "Other");
        press(manager, Messages.getText("BMMD_Delete"));
        // Each delete asks for confirmation in a dialog titled with the project's name. OK goes
        // ahead, and the wait checks that the proxy is gone.
        answer(project.name(), JOptionPane.OK_OPTION);
        waitUntil(() -> project.getBasinProxy("Other") == null);
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        click("MainFrame_Menu_Components", "CM_Meteorology");
        final JDialog mets = dialog(Messages.getText("MMMD_Title"));
        select(find(mets, JList.class).get(0), "Dry");
        press(mets, Messages.getText("MMMD_Delete"));
        answer(project.name(), JOptionPane.OK_OPTION);
        waitUntil(() -> project.getMetProxy("Dry") == null);
        edt(() -> mets.dispatchEvent(new java.awt.event.WindowEvent(mets, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // Both lists must shrink to the none entry plus the remaining model, and fall back to the
        // alternative's Basin and Met.
        waitUntil(() -> items(basins).equals(List.of(Messages.getText("ForecastAlt_Basin_None"), "Basin")) && "Basin".equals(basins.getSelectedItem())
                && items(metBox).equals(List.of(Messages.getText("ForecastAlt_Met_None"), "Met")) && "Met".equals(metBox.getSelectedItem()));
        click("MainFrame_Menu_File", "FI_Save_L");
        edt(() -> { });
        assertEquals("Basin", forecast.getBasinName());
        assertEquals("Met", forecast.getMetName());
        assertTrue(read(Path.of(forecast.getFilePath())).contains("Basin Model Name: Basin"));
        assertTrue(read(Path.of(forecast.getFilePath())).contains("Met Model Name: Met"));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Returns every window the toolkit knows of that is showing, whatever its owner. The tests
     * compare two such lists to find the windows a click opened.
     */
    private static List<Window> showing() {
        return Arrays.stream(Window.getWindows()).filter(Window::isShowing).collect(Collectors.toList());
    }

    /** An automatic forecast's name (its download time) also names its met model: deleting it offers to delete that too. */
    @Test
    void deletingAnAutomaticForecastAlsoDeletesItsMet() throws Exception {
        final Project project = project("AutoDel");
        // The met is made first under the name the forecast gets. It is also the forecast's met,
        // through setDescription.
        project.createNewMet("05Mar2024_1430", "", false);
        final ForecastCreateTask create = new ForecastCreateTask("05Mar2024_1430");
        create.setName("Basin");
        create.setDescription("05Mar2024_1430");
        assertEquals(0, create.call());
        click("MainFrame_Menu_Compute", "CO_ForecastAltMgr_L");
        final JDialog manager = dialog(Messages.getText("ForeMD_Title"));
        select(find(manager, JList.class).get(0), "05Mar2024_1430");
        press(manager, Messages.getText("ForeMD_Delete"));
        // Two prompts follow Delete: the confirmation titled with the project's name, then one
        // titled with the explorer's delete label about the met. Yes to both removes both.
        answer(project.name(), JOptionPane.OK_OPTION);
        answer(Messages.getText("PE2_Popup_ForecastAlt_Delete"), JOptionPane.YES_OPTION);
        waitUntil(() -> project.getForecastManager().getForecast("05Mar2024_1430") == null
                && !project.getMetNameList().contains("05Mar2024_1430"));
        // Only the met sharing the forecast's name goes; the Met model from project() stays.
        assertTrue(project.getMetNameList().contains("Met"));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * The automatic wizard on a basin with a coordinate system downloads each chosen product, over the
     * basin's longitude-latitude box and the product's hours, from the subset server into the project's
     * data folder, then closes.
     */
    @Test
    void automaticWizardDownloadsTheChosenProducts() throws Exception {
        final Project project = project("Auto");
        final BasinModel3 proxy = project.getBasinProxy("Basin");
        final BasinModel2 basin = proxy.acquireModel();
        // The basin gets the UTM_15N projected coordinate system before its subbasin geometry is
        // written.
        basin.getSpatialProperties().setCoordinateSystem(UTM_15N);
        // The basin's geometry is opened through OGR, and a square polygon named Sub-1, 2000 m a
        // side in that system, is added to the subbasin2d layer.
        final DataSource layers = BasinFileLocator.openDataSource(basin, true);
        final Layer subbasins = layers.GetLayer("subbasin2d");
        final Feature feature = new Feature(subbasins.GetLayerDefn());
        feature.SetField("name", "Sub-1");
        feature.SetGeometry(ogr.CreateGeometryFromWkt(
                "MULTIPOLYGON (((500000 4900000,502000 4900000,502000 4902000,500000 4902000,500000 4900000)))"));
        subbasins.CreateFeature(feature);
        // The native feature and data source are released before the basin's envelope is read.
        feature.delete();
        layers.delete();
        final Envelope box = basin.getSpatialProperties().getFullEnvelope();
        proxy.release();
        // The local subset server serves the grid made around the box. What start() returns is
        // stored in the property the forecast data sources read for their server, and both are
        // undone in finally.
        final NetcdfSubsetServer server = new NetcdfSubsetServer(grid(box));
        System.setProperty(ForecastDataSource.SERVER_PROPERTY, server.start());
        try {
            click("MainFrame_Menu_Compute", "CO_ForecastAltMgr_L");
            final JDialog manager = dialog(Messages.getText("ForeMD_Title"));
            press(manager, Messages.getText("ForeMD_Auto"));
            final JDialog wizard = dialog(Messages.getText("AutoForecastWizNameTitle"));
            final String name = find(wizard, JTextField.class).get(0).getText();
            // The wizard proposes a name of two digits, three word characters, four digits, an
            // underscore and four digits. That name also names the data folder and the files
            // checked below.
            assertTrue(name.matches("\\d{2}\\w{3}\\d{4}_\\d{4}"), name);
            press(wizard, Messages.getText("AutoForecastWizNext"));
            waitUntil(() -> wizard.getTitle().equals(Messages.getText("AutoForecastWizBasinTitle")));
            final JTable basins = find(wizard, JTable.class).get(0);
            // The basin page preselects Basin, the project's only basin.
            assertEquals("Basin", basins.getValueAt(basins.getSelectedRow(), 0));
            press(wizard, Messages.getText("AutoForecastWizNext"));
            // the subbasin has no discretization, no canopy and an event loss method: both warnings taken
            answer(Messages.getText("AutoForecastWizInvalid"), JOptionPane.YES_OPTION);
            answer(Messages.getText("AutoForecastWizWarning"), JOptionPane.YES_OPTION);
            waitUntil(() -> wizard.getTitle().equals(Messages.getText("AutoForecastWizLookBackTitle")));
            final List<JCheckBox> sources = find(wizard, JCheckBox.class);
            // Every product box must be enabled. On this page the first box is clicked and the
            // first spinner set to 1; on the next page the second box is clicked.
            assertTrue(sources.stream().allMatch(JCheckBox::isEnabled));
            edt(() -> {
                sources.get(0).doClick();
                find(wizard, JSpinner.class).get(0).setValue(1);
            });
            press(wizard, Messages.getText("AutoForecastWizNext"));
            waitUntil(() -> wizard.getTitle().equals(Messages.getText("AutoForecastWizForecastTitle")));
            edt(() -> sources.get(1).doClick());
            press(wizard, Messages.getText("AutoForecastWizNext"));
            waitUntil(() -> !wizard.isShowing());
            // Downloads land under data/<name> in the project, as <name>_<product>.nc.
            final Path data = Path.of(project.projectDirectory(), "data", name);
            // Each file must be cut to the box and hold the given count of hourly bands.
            assertCropped(data.resolve(name + "_RTMA.nc"), RtmaDataSource.getInstance(), box, 25);
            assertCropped(data.resolve(name + "_HRRR.nc"), HrrrDataSource.getInstance(), box, 19);
            // Exactly two files, so no other product was downloaded.
            assertEquals(2, Files.list(data).count());
        } finally {
            // The property is cleared before the server stops, so later code finds no address for
            // a stopped server.
            System.clearProperty(ForecastDataSource.SERVER_PROPERTY);
            server.stop();
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Well-known text of a transverse Mercator projection in metres with a false easting of
     * 500000; the test polygon's eastings start at that value.
     */
    private static final String UTM_15N = "PROJCS[\"NAD83 / UTM zone 15N\",GEOGCS[\"NAD83\",DATUM[\"North_American_Datum_1983\","
            + "SPHEROID[\"GRS 1980\",6378137,298.257222101]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",0],PARAMETER[\"central_meridian\",-93],"
            + "PARAMETER[\"scale_factor\",0.9996],PARAMETER[\"false_easting\",500000],PARAMETER[\"false_northing\",0],UNIT[\"metre\",1]]";

    /**
     * A NetCDF grid of every product's variables, 0.005 degrees a cell around the box, hourly from 30
     * hours before to 30 hours after this hour, written through GDAL from a multidimensional VRT.
     */
    private static Path grid(Envelope box) throws Exception {
        // Whole hours since the Unix epoch, rounded down. The time axis starts 30 hours earlier
        // and has 61 steps: 30 + 1 + 30.
        final long hour = Instant.now().getEpochSecond() / 3600;
        // Latitude and longitude start 0.1 degrees below the box's centre and have 40 steps of
        // 0.005, so they span 0.195 degrees. A centre x of 10.0, for example, gives longitudes
        // from 9.9 to 10.095, and a box narrower than that falls inside.
        final StringBuilder vrt = new StringBuilder("<VRTDataset><Group name=\"/\">")
                .append("<Dimension name=\"time\" type=\"TEMPORAL\" indexingVariable=\"time\" size=\"61\"/>")
                .append("<Dimension name=\"lat\" type=\"HORIZONTAL_Y\" indexingVariable=\"lat\" size=\"40\"/>")
                .append("<Dimension name=\"lon\" type=\"HORIZONTAL_X\" indexingVariable=\"lon\" size=\"40\"/>")
                .append("<Array name=\"time\"><DataType>Float64</DataType><DimensionRef ref=\"time\"/>")
                .append("<RegularlySpacedValues start=\"").append(hour - 30).append("\" increment=\"1\"/>")
                .append("<Attribute name=\"units\"><DataType>String</DataType><Value>hours since 1970-01-01 00:00:00</Value></Attribute></Array>")
                .append("<Array name=\"lat\"><DataType>Float64</DataType><DimensionRef ref=\"lat\"/>")
                .append("<RegularlySpacedValues start=\"").append(box.centre().y - 0.1).append("\" increment=\"0.005\"/></Array>")
                .append("<Array name=\"lon\"><DataType>Float64</DataType><DimensionRef ref=\"lon\"/>")
                .append("<RegularlySpacedValues start=\"").append(box.centre().x - 0.1).append("\" increment=\"0.005\"/></Array>");
        // A TreeSet merges the variable names the four products share, so each array is written
        // once, in sorted order.
        final Set<String> variables = new TreeSet<>();
        for (ForecastDataSource source : List.of(RtmaDataSource.getInstance(), HrrrDataSource.getInstance(),
                NamDataSource.getInstance(), GfsDataSource.getInstance())) {
            // Every gridded variable is requested, so each product contributes all of its names.
            variables.addAll(source.getVariableNames(EnumSet.allOf(GriddedVariable.class)));
        }
        for (String variable : variables) {
            // Each variable is a Float32 array over time, lat and lon, constant 1 everywhere. Only
            // its shape and coordinates matter to the checks.
            vrt.append("<Array name=\"").append(variable).append("\"><DataType>Float32</DataType>")
                    .append("<DimensionRef ref=\"time\"/><DimensionRef ref=\"lat\"/><DimensionRef ref=\"lon\"/>")
                    .append("<ConstantValue>1</ConstantValue></Array>");
        }
        // The VRT text, with its closing tags appended, is written to grid.vrt and opened as a
        // multidimensional raster.
        final Path description = Files.writeString(work.resolve("grid.vrt"), vrt.append("</Group></VRTDataset>"));
        final Dataset source = gdal.OpenEx(description.toString(), gdalconst.OF_MULTIDIM_RASTER);
        final Path grid = work.resolve("grid.nc");
        // MultiDimTranslate converts the VRT to netCDF with the FORMAT=NC creation option. The
        // returned dataset is released at once, so the file is complete before the server reads
        // it.
        gdal.MultiDimTranslate(grid.toString(), new Dataset[] {source},
                new MultiDimTranslateOptions(new Vector<>(List.of("-of", "netCDF", "-co", "FORMAT=NC")))).delete();
        // The source dataset is released after the translation.
        source.delete();
        return grid;
    }

    /** Each of the product's variables, its cell centres those of the grid inside the box, over the hours. */
    private static void assertCropped(Path file, ForecastDataSource product, Envelope box, int hours) {
        for (String variable : product.getVariableNames(EnumSet.allOf(GriddedVariable.class))) {
            // Each variable is opened as its own subdataset through GDAL's NETCDF:"file":variable
            // form. A null result means that variable is missing from the download.
            final Dataset subset = gdal.Open("NETCDF:\"" + file + "\":" + variable);
            assertTrue(subset != null, file + ":" + variable);
            final double[] cells = subset.GetGeoTransform();
            // X runs east: the first cell centre is the origin plus half the cell width, and the
            // step is the cell width.
            assertInside(box.getMinX(), box.getMaxX(), cells[0] + cells[1] / 2, cells[1], subset.GetRasterXSize());
            // Y: the geotransform's origin is the top edge and its row step is negative, so the
            // southernmost centre is origin + step × (rows − 0.5), checked south to north with the
            // positive step. With top 45.1, step −0.005 and 4 rows, that gives 45.0825.
            assertInside(box.getMinY(), box.getMaxY(), cells[3] + cells[5] * (subset.GetRasterYSize() - 0.5), -cells[5],
                    subset.GetRasterYSize());
            // One band per hour, so the band count is the number of hours downloaded.
            assertEquals(hours, subset.GetRasterCount(), file + ":" + variable);
            subset.delete();
        }
    }

    /** The count cells from first on lie between min and max, and the cells either side of them do not. */
    private static void assertInside(double min, double max, double first, double step, int count) {
        // Centre of the last cell. For example, first 10.0025, step 0.005 and count 4 give
        // 10.0175.
        final double last = first + (count - 1) * step;
        // The first and last centres must lie inside the box, with 1e-9 slack for rounding, while
        // the centre one step beyond either end must not. With min 10.0 and max 10.02 the example
        // passes: 9.9975 is below min and 10.0225 above max.
        assertTrue(first >= min - 1e-9 && first - step < min && last <= max + 1e-9 && last + step > max,
                first + ".." + last + " in " + min + ".." + max);
    }

    private static void answer(String title, int option) throws Exception {
        // The option pane's dialog is found by its title.
        final JDialog confirm = dialog(title);
        // Setting the pane's value does what pressing its button would. A dialog from
        // JOptionPane.createDialog hides once the value changes, which the wait confirms.
        edt(() -> find(confirm, JOptionPane.class).get(0).setValue(option));
        waitUntil(() -> !confirm.isShowing());
    }

    private static void accept(JDialog owner, String name) throws Exception {
        // A one-element array lets the lambda passed to waitUntil record the dialog it finds,
        // since captured locals must be effectively final.
        final JDialog[] opened = new JDialog[1];
        waitUntil(() -> {
            // Any showing JDialog owned by the manager counts; if several are showing, the last in
            // the owned list wins.
            for (Window w : owner.getOwnedWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    opened[0] = (JDialog) w;
                }
            }
            return opened[0] != null;
        });
        // The first text field of the prompt takes the name.
        final JTextField field = find(opened[0], JTextField.class).get(0);
        edt(() -> field.setText(name));
        // The prompt's default button confirms it, as Enter would.
        edt(() -> opened[0].getRootPane().getDefaultButton().doClick());
    }

    /** The alternative selected in the Compute tab: its editor shown in the explorer. */
    private static ForecastAltPanel editor(String name) throws Exception {
        final JTree computes = frame.getExplorer().getTree(1);
        // Waits for the node to appear in the Compute tree, then selects it so the explorer shows
        // its editor.
        waitUntil(() -> path(computes, name) != null);
        edt(() -> computes.setSelectionPath(path(computes, name)));
        // The editor is the first ForecastAltPanel found under the explorer once one appears.
        waitUntil(() -> !find(frame.getExplorer(), ForecastAltPanel.class).isEmpty());
        return find(frame.getExplorer(), ForecastAltPanel.class).get(0);
    }

    /** The editor's box that lists this item. */
    private static JComboBox<?> box(ForecastAltPanel editor, String item) {
        // Combos are told apart by an item only one of them lists. get() throws if no combo lists
        // the item, which fails the test.
        return find(editor, JComboBox.class).stream().filter(box -> items(box).contains(item)).findFirst().get();
    }

    /** The entry of the manager's list renamed through its Rename button, and listed under its new name. */
    private static void rename(JDialog manager, String button, String from, String to) throws Exception {
        // The manager's first list holds its entries. The final wait confirms the rename through
        // that list rather than through the model.
        final JList<?> list = find(manager, JList.class).get(0);
        select(list, from);
        press(manager, button);
        accept(manager, to);
        waitUntil(() -> shown(list).contains(to));
    }

    /**
     * Items are read in index order, including any none entry, so they compare directly with the
     * expected lists.
     */
    private static List<Object> items(JComboBox<?> combo) {
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        return items;
    }

    /**
     * Entries are rendered through String.valueOf, so model objects compare by their string form.
     */
    private static List<String> shown(JList<?> list) {
        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            shown.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return shown;
    }

    private static void select(JList<?> list, String name) throws Exception {
        // The entry can arrive late, so the wait comes first. The index is looked up again on the
        // event thread, where the selection is made.
        waitUntil(() -> shown(list).contains(name));
        edt(() -> list.setSelectedIndex(shown(list).indexOf(name)));
    }

    /** A project with a basin of a subbasin and a reach, and a met model. */
    private static Project project(String name) throws Exception {
        // createProject makes the project under work with the given name, and the engine's current
        // project is then read back as the new one.
        createProject(work, name, "");
        final Project project = Hms.hmsEngine().project();
        // The basin holds Reach-1 with no routing and Sub-1 with initial and constant loss, giving
        // the forecast dialogs one reach and one subbasin.
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        // Soils is a subbasin zone configuration whose one zone, Upper, holds Sub-1. Reaches is a
        // reach zone configuration with no zones until a test adds one.
        final ZoneConfiguration soils = new ZoneConfiguration("Soils", ElementType.SUBBASIN, basin);
        soils.createElement("Upper", "").addElement("Sub-1");
        basin.addZoneConfiguration(soils);
        basin.addZoneConfiguration(new ZoneConfiguration("Reaches", ElementType.REACH, basin));
        proxy.release();
        proxy.release();
        // The met model is named Met, the name the tests pass through setDescription.
        project.createNewMet("Met", "", true);
        return project;
    }

    /** Project of the given name with forecast Fc on Basin and Met, and another basin Other and met Dry. */
    private static Forecast besideOtherModels(String name) throws Exception {
        final Project project = project(name);
        // Other is a second basin with no elements, released at once; Dry is a second met.
        project.createNewBasin("Other", "", true).release();
        project.createNewMet("Dry", "", false);
        // Fc is made on Basin and Met only, so Other and Dry are free for the editor's lists to
        // offer.
        final ForecastCreateTask create = new ForecastCreateTask("Fc");
        create.setName("Basin");
        create.setDescription("Met");
        assertEquals(0, create.call());
        return project.getForecastManager().getForecast("Fc");
    }
}
