package hms.gui.forecast;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.gui.actions2.MainWindowDriver;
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
import hms.model.project.ElementType;
import hms.task.ForecastCreateTask;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The forecast windows of the main window's compute menu: the wizard makes an alternative from the
 * user's choices, the manager copies, renames and deletes it, the automatic wizard opens from the
 * manager, and the parameter settings dialog adjusts a zone's parameter; all is written and read back.
 */
class ForecastWindowsTest {

    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-fcst");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    @Test
    void wizardMakesTheAlternativeFromTheChoices() throws Exception {
        final Project project = project("Wiz");
        click("MainFrame_Menu_Compute", "CO_CreateForecastAlt_L");
        final JDialog wizard = dialog(Messages.getText("ForeWizNameTitle"));
        final JTextField name = find(wizard, JTextField.class).get(0);
        edt(() -> name.setText("Fc1"));
        press(wizard, Messages.getText("ForeWizNext"));
        press(wizard, Messages.getText("ForeWizNext"));
        press(wizard, Messages.getText("ForeWizNext"));
        waitUntil(() -> wizard.getTitle().equals(Messages.getText("ForeWizMiscTitle")));
        final List<JComboBox> combos = find(wizard, JComboBox.class);
        assertEquals(List.of(Messages.getText("ForeWiz_LossConfig_None"), "Soils"), items(combos.get(1)));
        assertEquals(List.of(Messages.getText("ForeWiz_RoutingConfig_None"), "Reaches"), items(combos.get(4)));
        edt(() -> {
            combos.get(0).setSelectedItem(Messages.getText("ForecastAlt_1hr"));
            combos.get(1).setSelectedItem("Soils");
            combos.get(4).setSelectedItem("Reaches");
        });
        press(wizard, Messages.getText("ForeWizFinish"));
        waitUntil(() -> project.getForecastManager().getForecast("Fc1") != null);
        final Forecast forecast = project.getForecastManager().getForecast("Fc1");
        assertEquals("Basin", forecast.getBasinName());
        assertEquals("Met", forecast.getMetName());
        assertEquals(60, forecast.getInterval());
        assertEquals("Soils", forecast.getLossConfigName());
        assertEquals("Reaches", forecast.getRoutingConfigName());
        assertEquals("", forecast.getTransformConfigName());

        assertEquals(0, project.saveAll());
        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(Path.of(project.projectDirectory(), "Wiz.hms").toFile(), new HashMap<>());
        final Forecast read = opened.getForecastManager().getForecast("Fc1");
        assertEquals(60, read.getInterval());
        assertEquals("Soils", read.getLossConfigName());
        assertEquals("Reaches", read.getRoutingConfigName());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void managerCopiesRenamesAndDeletes() throws Exception {
        final Project project = project("Mgr");
        final ForecastCreateTask create = new ForecastCreateTask("Fc1");
        create.setName("Basin");
        create.setDescription("Met");
        assertEquals(0, create.call());
        click("MainFrame_Menu_Compute", "CO_ForecastAltMgr_L");
        final JDialog manager = dialog(Messages.getText("ForeMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        select(list, "Fc1");
        press(manager, Messages.getText("ForeMD_Copy"));
        accept(manager, "Fc2");
        waitUntil(() -> project.getForecastManager().getForecast("Fc2") != null && list.getModel().getSize() == 2);
        assertEquals("Basin", project.getForecastManager().getForecast("Fc2").getBasinName());

        select(list, "Fc2");
        press(manager, Messages.getText("ForeMD_Rename"));
        accept(manager, "Fc3");
        waitUntil(() -> project.getForecastManager().getForecast("Fc3") != null
                && project.getForecastManager().getForecast("Fc2") == null && shown(list).contains("Fc3"));

        select(list, "Fc1");
        press(manager, Messages.getText("ForeMD_Delete"));
        answer(project.name(), JOptionPane.CANCEL_OPTION);
        press(manager, Messages.getText("ForeMD_Delete"));
        answer(project.name(), JOptionPane.OK_OPTION);
        waitUntil(() -> project.getForecastManager().getForecast("Fc1") == null && list.getModel().getSize() == 1);

        assertEquals(0, project.saveAll());
        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(Path.of(project.projectDirectory(), "Mgr.hms").toFile(), new HashMap<>());
        assertEquals(List.of("Fc3"), opened.getForecastManager().getAlternatives().stream().map(Forecast::getName).collect(Collectors.toList()));
        // the manager closed with the project; opened again it lists the project read back
        waitUntil(() -> !manager.isShowing());
        click("MainFrame_Menu_Compute", "CO_ForecastAltMgr_L");
        final JList<?> reopened = find(dialog(Messages.getText("ForeMD_Title")), JList.class).get(0);
        waitUntil(() -> shown(reopened).equals(List.of("Fc3")));
        final ForecastCreateTask another = new ForecastCreateTask("Fc4");
        another.setName("Basin");
        assertEquals(0, another.call());
        waitUntil(() -> shown(reopened).equals(List.of("Fc3", "Fc4")));
        assertEquals("Met", opened.getForecastManager().getForecast("Fc3").getMetName());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void parameterSettingsReachTheForecast() throws Exception {
        final Project project = project("Par");
        final ForecastCreateTask create = new ForecastCreateTask("Fc1");
        create.setName("Basin");
        create.setDescription("Met");
        create.setSourceId("Soils");
        assertEquals(0, create.call());
        final Forecast forecast = project.getForecastManager().getForecast("Fc1");
        ProjectDataRegistry.setComputeSpec(forecast, ForecastWindowsTest.class);
        waitUntil(() -> item("MainFrame_Menu_Compute", "CO_ForecastSliderSettings_L").isEnabled());
        click("MainFrame_Menu_Compute", "CO_ForecastSliderSettings_L");
        final JDialog settings = dialog(Messages.getText("Forecast_ParamSettings_Title"));
        final JTable zones = find(settings, JTable.class).get(0);
        waitUntil(() -> zones.getRowCount() == 1);
        edt(() -> zones.getModel().setValueAt("*1.5", 0, 2));
        press(settings, Messages.getText("ForeCombined_Apply_L"));
        final ModelParameter param = forecast.getParameters(LossMethod.INITIAL_CONSTANT).get(0);
        waitUntil(() -> forecast.getZoneAdjustment("Upper", param) != null);
        assertEquals(AdjustmentType.FACTOR, forecast.getZoneAdjustment("Upper", param).getAdjustmentType());
        // closing with an edit not applied asks whether to apply it
        edt(() -> zones.getModel().setValueAt("+2", 0, 2));
        press(settings, Messages.getText("ForeCombined_Close_L"));
        answer(forecast.getRunName(), JOptionPane.YES_OPTION);
        waitUntil(() -> !settings.isShowing());
        assertEquals(AdjustmentType.INCREMENT, forecast.getZoneAdjustment("Upper", param).getAdjustmentType());

        assertEquals(0, project.saveAll());
        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(Path.of(project.projectDirectory(), "Par.hms").toFile(), new HashMap<>());
        final Forecast read = opened.getForecastManager().getForecast("Fc1");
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
        waitUntil(() -> item("MainFrame_Menu_Compute", "CO_ForecastBlending_L").isEnabled());
        assertFalse(item("MainFrame_Menu_Compute", "CO_ForecastReservoirs_L").isEnabled());
        final List<Window> editors = new ArrayList<>();
        for (String key : List.of("CO_ForecastSliderSettings_L", "CO_ForecastBlending_L")) {
            final List<Window> before = showing();
            click("MainFrame_Menu_Compute", key);
            waitUntil(() -> showing().size() > before.size());
            editors.addAll(showing().stream().filter(w -> !before.contains(w)).collect(Collectors.toList()));
        }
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
        select(lists.get(0), "Upper");
        waitUntil(() -> lists.get(1).getModel().getSize() == 2);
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
        edt(() -> Hms.hmsDialogManager().showCombinedAdjustmentEditor(null, forecast));
        final JDialog editor = dialog(Messages.getText("ForeCombined_Menu") + " [Fc1]");
        final JTabbedPane tabs = find(editor, JTabbedPane.class).get(0);
        final ParamEditorPanel loss = find(editor, ParamEditorPanel.class).get(0);
        assertEquals(4, tabs.getTabCount());
        assertEquals(LossMethod.INITIAL_CONSTANT, loss.getParamType());
        assertEquals(0, find(editor, InitialReachOutflowPanel.class).get(0).table.getRowCount());
        edt(() -> assertSame(loss, tabs.getSelectedComponent()));
        edt(() -> loss.zoneTable.getModel().setValueAt("*1.5", 0, 2));
        press(editor, Messages.getText("ForeCombined_Apply_L"));
        final ModelParameter param = forecast.getParameters(LossMethod.INITIAL_CONSTANT).get(0);
        waitUntil(() -> forecast.getZoneAdjustment("Upper", param) != null);
        assertEquals(AdjustmentType.FACTOR, forecast.getZoneAdjustment("Upper", param).getAdjustmentType());
        // the method's table still counts its edits after Apply, so Close asks again
        press(editor, Messages.getText("ForeCombined_Close_L"));
        answer(forecast.getName(), JOptionPane.NO_OPTION);
        waitUntil(() -> !editor.isShowing());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    private static List<Window> showing() {
        return Arrays.stream(Window.getWindows()).filter(Window::isShowing).collect(Collectors.toList());
    }

    /** An automatic forecast's name (its download time) also names its met model: deleting it offers to delete that too. */
    @Test
    void deletingAnAutomaticForecastAlsoDeletesItsMet() throws Exception {
        final Project project = project("AutoDel");
        project.createNewMet("05Mar2024_1430", "", false);
        final ForecastCreateTask create = new ForecastCreateTask("05Mar2024_1430");
        create.setName("Basin");
        create.setDescription("05Mar2024_1430");
        assertEquals(0, create.call());
        click("MainFrame_Menu_Compute", "CO_ForecastAltMgr_L");
        final JDialog manager = dialog(Messages.getText("ForeMD_Title"));
        select(find(manager, JList.class).get(0), "05Mar2024_1430");
        press(manager, Messages.getText("ForeMD_Delete"));
        answer(project.name(), JOptionPane.OK_OPTION);
        answer(Messages.getText("PE2_Popup_ForecastAlt_Delete"), JOptionPane.YES_OPTION);
        waitUntil(() -> project.getForecastManager().getForecast("05Mar2024_1430") == null
                && !project.getMetNameList().contains("05Mar2024_1430"));
        assertTrue(project.getMetNameList().contains("Met"));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The basin step's extent check reads geometries through GDAL, which this machine lacks. */
    @Test
    void automaticWizardOpensFromTheManager() throws Exception {
        project("Auto");
        click("MainFrame_Menu_Compute", "CO_ForecastAltMgr_L");
        final JDialog manager = dialog(Messages.getText("ForeMD_Title"));
        press(manager, Messages.getText("ForeMD_Auto"));
        final JDialog wizard = dialog(Messages.getText("AutoForecastWizNameTitle"));
        assertTrue(find(wizard, JTextField.class).get(0).getText().matches("\\d{2}\\w{3}\\d{4}_\\d{4}"));
        press(wizard, Messages.getText("AutoForecastWizNext"));
        waitUntil(() -> wizard.getTitle().equals(Messages.getText("AutoForecastWizBasinTitle")));
        final JTable basins = find(wizard, JTable.class).get(0);
        assertEquals("Basin", basins.getValueAt(basins.getSelectedRow(), 0));
        press(wizard, Messages.getText("AutoForecastWizCancel"));
        waitUntil(() -> !wizard.isShowing());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    private static void answer(String title, int option) throws Exception {
        final JDialog confirm = dialog(title);
        edt(() -> find(confirm, JOptionPane.class).get(0).setValue(option));
        waitUntil(() -> !confirm.isShowing());
    }

    private static void accept(JDialog owner, String name) throws Exception {
        final JDialog[] opened = new JDialog[1];
        waitUntil(() -> {
            for (Window w : owner.getOwnedWindows()) {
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

    private static List<Object> items(JComboBox<?> combo) {
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        return items;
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

    /** A project with a basin of a subbasin and a reach, and a met model. */
    private static Project project(String name) throws Exception {
        createProject(work, name, "");
        final Project project = Hms.hmsEngine().project();
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        final ZoneConfiguration soils = new ZoneConfiguration("Soils", ElementType.SUBBASIN, basin);
        soils.createElement("Upper", "").addElement("Sub-1");
        basin.addZoneConfiguration(soils);
        basin.addZoneConfiguration(new ZoneConfiguration("Reaches", ElementType.REACH, basin));
        proxy.release();
        proxy.release();
        project.createNewMet("Met", "", true);
        return project;
    }
}
