/*
 * Edits the initial state of the gridded hybrid snow model. The user chooses between default
 * initial values and named grids, and five grid rows (snow water equivalent, liquid water, albedo,
 * antecedent temperature index, heat deficit) are shown and saved only in grids mode. Each load
 * method copies one value from the model into its control, and GridHybridListener's callbacks call
 * the same load methods. getComponents builds the visible rows from the current combo selection,
 * and applyValues writes the flag and, in grids mode, the five grid names back to the model before
 * the superclass applies its own values.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.snow.EnergyBudgetHelper;
import hms.model.basin.snow.SnowListener;
import hms.model.basin.snow.SnowModel2;
import hms.model.data.DataFormats;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Panel for editing the initial values of the gridded hybrid snow model.
 */
public class GridHybridPanel extends GridHybridPanel2 {

  /**
   * Built by a field initializer, which runs after the superclass constructor returns and before
   * initComponents, so the listener exists before any control of this class.
   */
  private final SnowListener basinListener = createModel();

  private FormLabel initialValuesLabel;
  private ComboBox<String> initialValuesCombo;

  private FormLabel sweLabel;
  private GridOptionsComboBox sweSelector;
  private GridChooserButton sweChooser;

  private FormLabel liquidLabel2;
  private GridOptionsComboBox liquidSelector;
  private GridChooserButton liquidChooser;

  private FormLabel albedoLabel;
  private GridOptionsComboBox albedoSelector;
  private GridChooserButton albedoChooser;

  private FormLabel atiLabel;
  private GridOptionsComboBox atiSelector;
  private GridChooserButton atiChooser;

  private FormLabel heatDeficitLabel;
  private GridOptionsComboBox heatDeficitSelector;
  private GridChooserButton heatDeficitChooser;

  /**
   * The combo holds these localized strings, and the mode is recovered by comparing against
   * initialDefaultsValue, so the two texts must differ; if they matched, a grids selection would
   * read back as defaults.
   */
  public static final String initialGridsValue = Messages.get("GridHybrid_InitialValues_Grids");
  public static final String initialDefaultsValue = Messages.get("GridHybrid_InitialValues_Defaults");

  public GridHybridPanel(SnowModel2 basin) {
    super(basin);
    initComponents();
  }

  private SnowListener createModel() {
    return new GridHybridListener(this, basin);
  }

  @Override
  public void dispose() {
    // Each Optional wrapper skips a field that is still null; the listener is detached first, then
    // the five selectors are disposed, and the superclass runs last.
    Optional.ofNullable(basinListener).ifPresent(EnergyBudgetHelper::detach);
    Optional.ofNullable(sweSelector).ifPresent(GridOptionsComboBox::dispose);
    Optional.ofNullable(liquidSelector).ifPresent(GridOptionsComboBox::dispose);
    Optional.ofNullable(albedoSelector).ifPresent(GridOptionsComboBox::dispose);
    Optional.ofNullable(atiSelector).ifPresent(GridOptionsComboBox::dispose);
    Optional.ofNullable(heatDeficitSelector).ifPresent(GridOptionsComboBox::dispose);
    super.dispose();
  }

  // *****************************************************************************
  // *                                 GUI                                       *
  // *****************************************************************************

  private void initComponents() {
    // Each init method fills its control from the model as it is built, so the panel opens showing
    // the model's current state.
    initInitialValues();
    initSwe();
    initLiquid();
    initAlbedo();
    initAti();
    initHeatDeficit();
  }

  private void initInitialValues() {
    initialValuesLabel = new FormLabel(Messages.get("GridHybrid_InitialValues_L"));
    initialValuesLabel.setToolTipText(Messages.get("GridHybrid_InitialValues_TT"));
    initialValuesCombo = new ComboBox<>(DataFormats.DateFormat.getFormat());
    // The model's flag is loaded before the action listener is attached, so this setup step does
    // not reach fireRefresh through that listener; later selections do, and getComponents depends
    // on this selection through isDefaults.
    loadInitialValuesCombo();
    initialValuesCombo.addActionListener(event -> fireRefresh());
  }

  private void initSwe() {
    sweLabel = new FormLabel(Messages.get("GridHybrid_InitSwe_L"), true);
    sweLabel.setToolTipText(Messages.get("GridHybrid_InitSwe_TT"));
    sweSelector = new GridOptionsComboBox(DataType.SNOW_WATER_EQUIVALENT);
    // loadSwe dereferences sweSelector, so it must follow the construction above; the chooser
    // button is then given the already loaded selector.
    loadSwe();
    sweChooser = new GridChooserButton(sweSelector);
    sweChooser.setToolTipText(Messages.get("GridHybrid_InitSweChooser_TT"));
  }

  private void initLiquid() {
    liquidLabel2 = new FormLabel(Messages.get("GridHybrid_InitLiquid_L"), true);
    liquidLabel2.setToolTipText(Messages.get("GridHybrid_InitLiquid_TT"));
    liquidSelector = new GridOptionsComboBox(DataType.LIQUID_WATER_CONTENT);
    loadLiquid();
    liquidChooser = new GridChooserButton(liquidSelector);
    liquidChooser.setToolTipText(Messages.get("GridHybrid_InitLiquidChooser_TT"));
  }

  private void initAlbedo() {
    albedoLabel = new FormLabel(Messages.get("GridHybrid_InitAlbedo_L"), true);
    albedoLabel.setToolTipText(Messages.get("GridHybrid_InitAlbedo_TT"));
    albedoSelector = new GridOptionsComboBox(DataType.ALBEDO);
    loadAlbedo();
    albedoChooser = new GridChooserButton(albedoSelector);
    albedoChooser.setToolTipText(Messages.get("GridHybrid_InitAlbedoChooser_TT"));
  }

  private void initAti() {
    atiLabel = new FormLabel(Messages.get("GridHybrid_InitAti_L"), true);
    atiLabel.setToolTipText(Messages.get("GridHybrid_InitAti_TT"));
    atiSelector = new GridOptionsComboBox(DataType.TEMPERATURE);
    loadAti();
    atiChooser = new GridChooserButton(atiSelector);
    atiChooser.setToolTipText(Messages.get("GridHybrid_InitAtiChooser_TT"));
  }

  private void initHeatDeficit() {
    heatDeficitLabel = new FormLabel(Messages.get("GridHybrid_InitHeatDeficit_L"), true);
    heatDeficitLabel.setToolTipText(Messages.get("GridHybrid_InitHeatDeficit_TT"));
    heatDeficitSelector = new GridOptionsComboBox(DataType.COLD_CONTENT);
    loadHeatDeficit();
    heatDeficitChooser = new GridChooserButton(heatDeficitSelector);
    heatDeficitChooser.setToolTipText(Messages.get("GridHybrid_InitHeatDeficitChooser_TT"));
  }

  // *****************************************************************************
  // *                                Load                                       *
  // *****************************************************************************

  final void loadInitialValuesCombo() {
    // The list is rebuilt on every call, defaults first and grids second; setItems runs before
    // setSelected so the chosen string is among the items. Example: isUseDefaultInitialValues()
    // false selects initialGridsValue.
    List<String> list = new ArrayList<>();
    list.add(initialDefaultsValue);
    list.add(initialGridsValue);
    initialValuesCombo.setItems(list);
    String selected = basin.isUseDefaultInitialValues() ? initialDefaultsValue : initialGridsValue;
    initialValuesCombo.setSelected(selected);
  }

  final void loadSwe() {
    // The name is passed to the selector exactly as the model returns it; this class does not
    // interpret it.
    String gridName = basin.getSnowWaterEquivalentGridName();
    sweSelector.setGridName(gridName);
  }

  final void loadLiquid() {
    String gridName = basin.getLiquidWaterGridName();
    liquidSelector.setGridName(gridName);
  }

  final void loadAlbedo() {
    String gridName = basin.getAlbedoGridName();
    albedoSelector.setGridName(gridName);
  }

  final void loadAti() {
    String gridName = basin.getAntecedentTemperatureIndexGridName();
    atiSelector.setGridName(gridName);
  }

  final void loadHeatDeficit() {
    String gridName = basin.getHeatDeficitGridName();
    heatDeficitSelector.setGridName(gridName);
  }

  // *****************************************************************************
  // *                            Component Editors                              *
  // *****************************************************************************

  @Override
  public Component[] getComponents() {
    // Rows are flattened into one array of three components each: the initial-values row, then the
    // five grid rows unless defaults is selected, then the superclass's components. Example: with
    // grids selected this panel contributes 3 + 5 × 3 = 18 components ahead of the superclass's;
    // with defaults it contributes 3.
    List<Component> list = new ArrayList<>();
    list.addAll(List.of(initialValuesRow()));
    list.addAll(List.of(modeRows()));
    list.addAll(List.of(super.getComponents()));
    return list.toArray(Component[]::new);
  }

  private Component[] initialValuesRow() {
    // The filler takes the third slot where the grid rows put a chooser button, keeping every row
    // at three entries.
    return new Component[] { initialValuesLabel, initialValuesCombo, TableLayout.filler() };
  }

  private Component[] modeRows() {
    // In defaults mode the grid rows are left out, but their controls are not cleared, so their
    // values reappear when grids is selected again.
    if(isDefaults()) return new Component[0];

    // place the fields in a list
    List<Component> list = new ArrayList<>();
    list.addAll(List.of(sweRow()));
    list.addAll(List.of(liquidRow()));
    list.addAll(List.of(albedoRow()));
    list.addAll(List.of(atiRow()));
    list.addAll(List.of(heatDeficitRow()));
    return list.toArray(Component[]::new);
  }

  private Component[] sweRow() {
    return new Component[] { sweLabel, sweSelector, sweChooser };
  }

  private Component[] liquidRow() {
    return new Component[] { liquidLabel2, liquidSelector, liquidChooser };
  }

  private Component[] albedoRow() {
    return new Component[] { albedoLabel, albedoSelector, albedoChooser };
  }

  private Component[] atiRow() {
    return new Component[] { atiLabel, atiSelector, atiChooser };
  }

  private Component[] heatDeficitRow() {
    return new Component[] { heatDeficitLabel, heatDeficitSelector, heatDeficitChooser };
  }

  // *****************************************************************************
  // *                                Save                                       *
  // *****************************************************************************

  @Override
  public void applyValues() {
    // The flag is written first; each grid step then returns early in defaults mode, so the model
    // keeps its previous grid names rather than having them overwritten.
    applyUseDefaults();
    applySwe();
    applyLiquid();
    applyAlbedo();
    applyAti();
    applyHeatDeficit();
    super.applyValues();
  }

  private void applyUseDefaults() {
    basin.setUseDefaultInitialValues(isDefaults());
  }

  private void applySwe() {
    if(isDefaults()) return;
    String value = sweSelector.getGridName();
    // A null grid name from the selector is stored as an empty string, never as null; the other
    // four grid setters map null the same way.
    basin.setSnowWaterEquivalentGridName(value == null ? "" : value);
  }

  private void applyLiquid() {
    if(isDefaults()) return;
    String value = liquidSelector.getGridName();
    basin.setLiquidWaterGridName(value == null ? "" : value);
  }

  private void applyAlbedo() {
    if(isDefaults()) return;
    String value = albedoSelector.getGridName();
    basin.setAlbedoGridName(value == null ? "" : value);
  }

  private void applyAti() {
    if(isDefaults()) return;
    String value = atiSelector.getGridName();
    basin.setAntecedentTemperatureIndexGridName(value == null ? "" : value);
  }

  private void applyHeatDeficit() {
    if(isDefaults()) return;
    String value = heatDeficitSelector.getGridName();
    basin.setHeatDeficitGridName(value == null ? "" : value);
  }

  // *****************************************************************************
  // *                                Utility                                    *
  // *****************************************************************************

  private boolean isDefaults() {
    // equals is called on the constant, so a null selection yields false and counts as grids mode.
    return initialDefaultsValue.equals(initialValuesCombo.getSelected());
  }

}
