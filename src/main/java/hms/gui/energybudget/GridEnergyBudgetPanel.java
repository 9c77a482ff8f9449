package hms.gui.energybudget;

import hms.Messages;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.snow.GriddedEnergyBudgetSnow;
import hms.model.basin.snow.NullSnowCell;
import hms.model.basin.snow.EnergyBudgetHelper;
import hms.model.data.DataFormats;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The panel for displaying grid model snow pack energy budget methods.
 */
public class GridEnergyBudgetPanel extends EnergyBudgetPanel {

    // Components for the initial pack values option.
    private FormLabel initialValuesLabel;
    private ComboBox<String> initialValuesChooser;

    // Components for the SWE grid.
    private FormLabel sweGridLabel;
    private GridOptionsComboBox sweGridField;
    private GridChooserButton sweGridChooser;

    // Components for the surface temperature grid.
    private FormLabel surfaceTempGridLabel;
    private GridOptionsComboBox surfaceTempGridField;
    private GridChooserButton surfaceTempGridChooser;

    // Components for the pack temperature grid.
    private FormLabel packTempGridLabel;
    private GridOptionsComboBox packTempGridField;
    private GridChooserButton packTempGridChooser;

    // Components for the liquid water grid.
    private FormLabel liquidWaterGridLabel;
    private GridOptionsComboBox liquidWaterGridField;
    private GridChooserButton liquidWaterGridChooser;

    // Components for the albedo grid.
    private FormLabel albedoGridLabel;
    private GridOptionsComboBox albedoGridField;
    private GridChooserButton albedoGridChooser;

    // Components for the pack energy grid.
    private FormLabel packEnergyGridLabel;
    private GridOptionsComboBox packEnergyGridField;
    private GridChooserButton packEnergyGridChooser;

    // Components for the snow depth grid.
    private FormLabel snowDepthGridLabel;
    private GridOptionsComboBox snowDepthGridField;
    private GridChooserButton snowDepthGridChooser;

    /**
     * The name of the initial pack values option for loading values from grids.
     */
    public static final String GRIDS_OPTION = Messages.getString("GridEnergyBudget_InitialValues_Grids");
    /**
     * The name of the initial pack values option for using the default values.
     */
    public static final String DEFAULTS_OPTION = Messages.getString("GridEnergyBudget_InitialValues_Defaults");

    /**
     * The grid basin model for its energy budget methods.
     */
    private final GriddedEnergyBudgetSnow basinConfig;
    /**
     * The listener for the basin model events.
     */
    private final NullSnowCell gridModel;

    /**
     * Creates the energy budget panel with the default components.
     *
     * @param basinConfig the basin model for its energy budget methods.
     */
    public GridEnergyBudgetPanel(GriddedEnergyBudgetSnow basinConfig) {
        super(basinConfig);
        this.basinConfig = basinConfig;
        // By the time this runs, super() has already created and attached the base listener. The
        // grid listener is a second listener on the same model.
        this.gridModel = createBudgetProcess();
        // Runs this class's private initComponents after the base panel has finished its own.
        initComponents();
    }

    /**
     * Creates the listener for the basin model events.
     *
     * @return a listener for the basin model events.
     */
    private NullSnowCell createBudgetProcess() {
        return new GridModelListener(this, basinConfig);
    }

    /**
     * Detaches the grid model listener, disposes the grid choosers and then the super panel's resources.
     */
    @Override
    public void dispose() {
        // The grid listener is detached and the grid fields are disposed before super.dispose().
        // This way the base listener and the pattern chooser are released last.
        Optional.ofNullable(gridModel).ifPresent(EnergyBudgetHelper::detach);
        // The GridChooserButton instances are not disposed here, only the combo boxes they wrap.
        Optional.ofNullable(sweGridField).ifPresent(GridOptionsComboBox::dispose);
        Optional.ofNullable(surfaceTempGridField).ifPresent(GridOptionsComboBox::dispose);
        Optional.ofNullable(packTempGridField).ifPresent(GridOptionsComboBox::dispose);
        Optional.ofNullable(liquidWaterGridField).ifPresent(GridOptionsComboBox::dispose);
        Optional.ofNullable(albedoGridField).ifPresent(GridOptionsComboBox::dispose);
        Optional.ofNullable(packEnergyGridField).ifPresent(GridOptionsComboBox::dispose);
        Optional.ofNullable(snowDepthGridField).ifPresent(GridOptionsComboBox::dispose);
        super.dispose();
    }

    /**
     * Initializes the GUI components.
     */
    private void initComponents() {
        initInitialValues();
        initSweGrid();
        initSurfaceTempGrid();
        initPackTempGrid();
        initLiquidWaterGrid();
        initAlbedoGrid();
        initPackEnergyGrid();
        initSnowDepthGrid();
    }

    /**
     * Initializes the components for selecting the initial pack values option.
     */
    private void initInitialValues() {
        initialValuesLabel = new FormLabel(Messages.getString("GridEnergyBudget_InitialValues_L"));
        initialValuesLabel.setToolTipText(Messages.getString("GridEnergyBudget_InitialValues_TT"));
        initialValuesChooser = new ComboBox<>(DataFormats.TEXT.getFormat());
        loadInitialValues();
        // A change of option calls fireRefresh, so the grid rows are shown or hidden. The listener
        // is added after the initial load, so loading does not trigger a refresh.
        initialValuesChooser.addActionListener(event -> fireRefresh());
    }

    /**
     * Initializes the components for selecting the SWE grid.
     */
    private void initSweGrid() {
        sweGridLabel = new FormLabel(Messages.getString("GridEnergyBudget_SweGrid_L"), true);
        sweGridLabel.setToolTipText(Messages.getString("GridEnergyBudget_SweGrid_TT"));
        // Each combo box is tied to a DataType, so it only offers grids of that type. Pack and
        // surface temperature both use TEMPERATURE.
        sweGridField = new GridOptionsComboBox(DataType.SNOW_WATER_EQUIVALENT);
        loadSweGrid();
        // The chooser button wraps the combo box after the box has been loaded with the saved
        // name.
        sweGridChooser = new GridChooserButton(sweGridField);
        sweGridChooser.setToolTipText(Messages.getString("GridEnergyBudget_SweGridChooser_TT"));
    }

    /**
     * Initializes the components for selecting the surface temperature grid.
     */
    private void initSurfaceTempGrid() {
        surfaceTempGridLabel = new FormLabel(Messages.getString("GridEnergyBudget_SurfaceTempGrid_L"), true);
        surfaceTempGridLabel.setToolTipText(Messages.getString("GridEnergyBudget_SurfaceTempGrid_TT"));
        surfaceTempGridField = new GridOptionsComboBox(DataType.TEMPERATURE);
        loadSurfaceTempGrid();
        surfaceTempGridChooser = new GridChooserButton(surfaceTempGridField);
        surfaceTempGridChooser.setToolTipText(Messages.getString("GridEnergyBudget_SurfaceTempGridChooser_TT"));
    }

    /**
     * Initializes the components for selecting the pack temperature grid.
     */
    private void initPackTempGrid() {
        packTempGridLabel = new FormLabel(Messages.getString("GridEnergyBudget_PackTempGrid_L"), true);
        packTempGridLabel.setToolTipText(Messages.getString("GridEnergyBudget_PackTempGrid_TT"));
        packTempGridField = new GridOptionsComboBox(DataType.TEMPERATURE);
        loadPackTempGrid();
        packTempGridChooser = new GridChooserButton(packTempGridField);
        packTempGridChooser.setToolTipText(Messages.getString("GridEnergyBudget_PackTempGridChooser_TT"));
    }

    /**
     * Initializes the components for selecting the liquid water grid.
     */
    private void initLiquidWaterGrid() {
        liquidWaterGridLabel = new FormLabel(Messages.getString("GridEnergyBudget_LiquidWaterGrid_L"), true);
        liquidWaterGridLabel.setToolTipText(Messages.getString("GridEnergyBudget_LiquidWaterGrid_TT"));
        liquidWaterGridField = new GridOptionsComboBox(DataType.LIQUID_WATER_CONTENT);
        loadLiquidWaterGrid();
        liquidWaterGridChooser = new GridChooserButton(liquidWaterGridField);
        liquidWaterGridChooser.setToolTipText(Messages.getString("GridEnergyBudget_LiquidWaterGridChooser_TT"));
    }

    /**
     * Initializes the components for selecting the albedo grid.
     */
    private void initAlbedoGrid() {
        albedoGridLabel = new FormLabel(Messages.getString("GridEnergyBudget_AlbedoGrid_L"), true);
        albedoGridLabel.setToolTipText(Messages.getString("GridEnergyBudget_AlbedoGrid_TT"));
        albedoGridField = new GridOptionsComboBox(DataType.ALBEDO);
        loadAlbedoGrid();
        albedoGridChooser = new GridChooserButton(albedoGridField);
        albedoGridChooser.setToolTipText(Messages.getString("GridEnergyBudget_AlbedoGridChooser_TT"));
    }

    /**
     * Initializes the components for selecting the pack energy grid.
     */
    private void initPackEnergyGrid() {
        packEnergyGridLabel = new FormLabel(Messages.getString("GridEnergyBudget_PackEnergyGrid_L"), true);
        packEnergyGridLabel.setToolTipText(Messages.getString("GridEnergyBudget_PackEnergyGrid_TT"));
        packEnergyGridField = new GridOptionsComboBox(DataType.ENERGY);
        loadPackEnergyGrid();
        packEnergyGridChooser = new GridChooserButton(packEnergyGridField);
        packEnergyGridChooser.setToolTipText(Messages.getString("GridEnergyBudget_PackEnergyGridChooser_TT"));
    }

    /**
     * Initializes the components for selecting the snow depth grid.
     */
    private void initSnowDepthGrid() {
        snowDepthGridLabel = new FormLabel(Messages.getString("GridEnergyBudget_SnowDepthGrid_L"), true);
        snowDepthGridLabel.setToolTipText(Messages.getString("GridEnergyBudget_SnowDepthGrid_TT"));
        snowDepthGridField = new GridOptionsComboBox(DataType.SNOW_DEPTH);
        loadSnowDepthGrid();
        snowDepthGridChooser = new GridChooserButton(snowDepthGridField);
        snowDepthGridChooser.setToolTipText(Messages.getString("GridEnergyBudget_SnowDepthGridChooser_TT"));
    }

    /**
     * Loads the initial pack values option from the basin model parameters.
     */
    final void loadInitialValues() {
        // The item list is rebuilt on every load, so reloading from a model event replaces the
        // choices rather than adding to them.
        List<String> list = new ArrayList<>();
        list.add(DEFAULTS_OPTION);
        list.add(GRIDS_OPTION);

        initialValuesChooser.setItems(list);
        // The model holds a boolean. The option strings are localized messages and are used only
        // in this panel.
        String selection = basinConfig.isUseDefaultInitialValues() ? DEFAULTS_OPTION : GRIDS_OPTION;
        initialValuesChooser.setSelection(selection);
    }

    /**
     * Loads the SWE grid name from the grid basin model parameters.
     */
    final void loadSweGrid() {
        // These loaders are package-private so GridModelListener can call them. They are final so
        // a subclass cannot change what a model event reloads.
        String text = basinConfig.getSnowWaterEquivalentGridName();
        sweGridField.setSelectedName(text);
    }

    /**
     * Loads the surface temperature grid name from the grid basin model parameters.
     */
    final void loadSurfaceTempGrid() {
        String text = basinConfig.getSurfaceTemperatureGridName();
        surfaceTempGridField.setSelectedName(text);
    }

    /**
     * Loads the pack temperature grid name from the grid basin model parameters.
     */
    final void loadPackTempGrid() {
        String text = basinConfig.getSnowPackTemperatureGridName();
        packTempGridField.setSelectedName(text);
    }

    /**
     * Loads the liquid water grid name from the grid basin model parameters.
     */
    final void loadLiquidWaterGrid() {
        String text = basinConfig.getLiquidWaterGridName();
        liquidWaterGridField.setSelectedName(text);
    }

    /**
     * Loads the albedo grid name from the grid basin model parameters.
     */
    final void loadAlbedoGrid() {
        String text = basinConfig.getSurfaceAlbedoGridName();
        albedoGridField.setSelectedName(text);
    }

    /**
     * Loads the pack energy grid name from the grid basin model parameters.
     */
    final void loadPackEnergyGrid() {
        String text = basinConfig.getSnowPackEnergyGridName();
        packEnergyGridField.setSelectedName(text);
    }

    /**
     * Loads the snow depth grid name from the grid basin model parameters.
     */
    final void loadSnowDepthGrid() {
        String text = basinConfig.getSnowPackDepthGridName();
        snowDepthGridField.setSelectedName(text);
    }

    /**
     * Gets the panel's components for displaying the pack energy budgets from this panel and the super panel.
     *
     * @return the panel's pack energy budget components.
     */
    @Override
    public Component[] getComponents() {
        // The grid rows come first, ahead of every row of the base panel.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(initialValuesComponents()));
        list.addAll(List.of(gridComponents()));
        list.addAll(List.of(super.getComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the components for the initial energy budget values.
     *
     * @return the initial energy budget values components.
     */
    private Component[] initialValuesComponents() {
        return new Component[] {initialValuesLabel, initialValuesChooser, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for selected energy budget grids.
     *
     * @return the energy budget grid components, or none when the default values are selected.
     */
    private Component[] gridComponents() {
        // When defaults are selected, the grid rows are left out of the form entirely. The combo
        // boxes still hold their selections.
        if (isDefaultsSelected()) {
            return new Component[0];
        }
        // Every grid row follows the same three-column pattern: a label, the combo box, and its
        // chooser button.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(sweGridComponents()));
        list.addAll(List.of(surfaceTempGridComponents()));
        list.addAll(List.of(packTempGridComponents()));
        list.addAll(List.of(liquidWaterGridComponents()));
        list.addAll(List.of(albedoGridComponents()));
        list.addAll(List.of(packEnergyGridComponents()));
        list.addAll(List.of(snowDepthGridComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the components for the SWE grid.
     *
     * @return the SWE grid components.
     */
    private Component[] sweGridComponents() {
        return new Component[] {sweGridLabel, sweGridField, sweGridChooser};
    }

    /**
     * Gets the components for the surface temperature grid.
     *
     * @return the surface temperature grid components.
     */
    private Component[] surfaceTempGridComponents() {
        return new Component[] {surfaceTempGridLabel, surfaceTempGridField, surfaceTempGridChooser};
    }

    /**
     * Gets the components for the pack temperature grid.
     *
     * @return the pack temperature grid components.
     */
    private Component[] packTempGridComponents() {
        return new Component[] {packTempGridLabel, packTempGridField, packTempGridChooser};
    }

    /**
     * Gets the components for the liquid water grid.
     *
     * @return the liquid water grid components.
     */
    private Component[] liquidWaterGridComponents() {
        return new Component[] {liquidWaterGridLabel, liquidWaterGridField, liquidWaterGridChooser};
    }

    /**
     * Gets the components for the albedo grid.
     *
     * @return the albedo grid components.
     */
    private Component[] albedoGridComponents() {
        return new Component[] {albedoGridLabel, albedoGridField, albedoGridChooser};
    }

    /**
     * Gets the components for the energy grid.
     *
     * @return the energy grid components.
     */
    private Component[] packEnergyGridComponents() {
        return new Component[] {packEnergyGridLabel, packEnergyGridField, packEnergyGridChooser};
    }

    /**
     * Gets the components for the snow depth grid.
     *
     * @return the snow depth grid components.
     */
    private Component[] snowDepthGridComponents() {
        return new Component[] {snowDepthGridLabel, snowDepthGridField, snowDepthGridChooser};
    }

    /**
     * Applies the panel's values to the basin model.
     */
    @Override
    public void applyValues() {
        // The option is applied first. Every grid step below checks the same chooser state, and
        // the base panel's values are applied last.
        applyInitialValues();
        applySweGrid();
        applySurfaceTempGrid();
        applyPackTempGrid();
        applyLiquidWaterGrid();
        applyAlbedoGrid();
        applyPackEnergyGrid();
        applySnowDepthGrid();
        super.applyValues();
    }

    /**
     * Applies the initial energy budget values option to the basin model parameters.
     */
    private void applyInitialValues() {
        basinConfig.setUseDefaultInitialValues(isDefaultsSelected());
    }

    /**
     * Applies the SWE grid name to the grid basin model parameters.
     */
    private void applySweGrid() {
        // With defaults selected, the stored grid names are kept rather than cleared, so switching
        // back to grids restores them.
        if (isDefaultsSelected()) {
            return;
        }
        String name = sweGridField.getSelectedName();
        // An empty selection is stored as an empty name, never as null. The other grid setters
        // follow the same rule.
        basinConfig.setSnowWaterEquivalentGridName((name == null) ? "" : name);
    }

    /**
     * Applies the surface temperature grid name to the grid parameters.
     */
    private void applySurfaceTempGrid() {
        if (isDefaultsSelected()) {
            return;
        }
        String name = surfaceTempGridField.getSelectedName();
        basinConfig.setSurfaceTemperatureGridName(name == null ? "" : name);
    }

    /**
     * Applies the pack temperature grid name to the basin model parameters.
     */
    private void applyPackTempGrid() {
        if (isDefaultsSelected()) {
            return;
        }
        String name = packTempGridField.getSelectedName();
        basinConfig.setSnowPackTemperatureGridName(name == null ? "" : name);
    }

    /**
     * Applies the liquid water grid name to the grid model parameters.
     */
    private void applyLiquidWaterGrid() {
        if (isDefaultsSelected()) {
            return;
        }
        String name = liquidWaterGridField.getSelectedName();
        basinConfig.setLiquidWaterGridName(name == null ? "" : name);
    }

    /**
     * Applies the albedo grid name to the grid model parameters.
     */
    private void applyAlbedoGrid() {
        if (isDefaultsSelected()) {
            return;
        }
        String name = albedoGridField.getSelectedName();
        basinConfig.setSurfaceAlbedoGridName(name == null ? "" : name);
    }

    /**
     * Applies the energy grid name to the basin model parameters.
     */
    private void applyPackEnergyGrid() {
        if (isDefaultsSelected()) {
            return;
        }
        String name = packEnergyGridField.getSelectedName();
        basinConfig.setSnowPackEnergyGridName(name == null ? "" : name);
    }

    /**
     * Applies the snow depth grid name to the grid model parameters.
     */
    private void applySnowDepthGrid() {
        if (isDefaultsSelected()) {
            return;
        }
        String name = snowDepthGridField.getSelectedName();
        basinConfig.setSnowPackDepthGridName(name == null ? "" : name);
    }

    /**
     * Gets the flag to show or hide the grid components based on the initial values option.
     *
     * @return true for selecting the default values or false for loading values from grids.
     */
    private boolean isDefaultsSelected() {
        // Compares against the localized option text. Any selection other than the defaults text,
        // including null, counts as grids.
        return DEFAULTS_OPTION.equals(initialValuesChooser.getSelection());
    }
}
