/*
 * Builds and runs the editor rows for a gridded deficit and constant loss model. It covers four
 * parameters, and each has a type combo, a grid chooser with a chart button, a scale ratio field
 * and a specified-values editor. The constructor creates a LossGridListener and then every
 * control, and each build step fills its control from the model through a refresh method that the
 * listener also calls on model changes. getComponents assembles rows from the current type
 * selections, applyValues writes the controls back to the model, and detach hands off to the
 * listener.
 */
package hms.gui.loss.editor;

import hms.Hms;
import hms.ParameterValue;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.gui.basin.element.ValuesEditor;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.AquiferComboBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel3;
import hms.model.basin.GridType;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.loss.GriddedDeficitListener;
import hms.model.data.DataFormats;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.util.NumberUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A panel to edit the deficit and constant rate method.
 */
public class LossGridPanel extends LossRateComponents {

  // model
  private final GriddedDeficitConstant model;

  /**
   * Listener that keeps the controls in step with the model. It is created in the constructor and
   * passed its detach call from this panel's detach.
   */
  private final GriddedDeficitListener modelListener;

  // initial deficit
  /**
   * Initial deficit type label.
   **/
  private FormLabel initialDeficitTypeLabel;

  /**
   * Initial deficit type selection.
   **/
  private AquiferComboBox initialDeficitTypeCombo;

  /**
   * Initial deficit grid label.
   **/
  private FormLabel initialDeficitGridLabel;
  /**
   * Initial deficit grid selection.
   **/
  private GridOptionsComboBox initialDeficitGrid;

  /**
   * Button launcher for initial deficit grid chart.
   **/
  private GridChooserButton initialDeficitChart;

  /**
   * Initial deficit scale factor label.
   **/
  private FormLabel initialDeficitRatioLabel;

  /**
   * Edit box for initial deficit scale factor.
   **/
  private ValueField initialDeficitRatioField;

  /**
   * Initial deficit specified values.
   **/
  private ValuesEditor initialDeficitValuesPanel;

  // maximum deficit
  /**
   * Maximum deficit type label.
   **/
  private FormLabel maxDeficitTypeLabel;

  /**
   * Maximum deficit type selection.
   **/
  private AquiferComboBox maxDeficitTypeCombo;

  /**
   * Maximum deficit grid label.
   **/
  private FormLabel maxDeficitGridLabel;
  /**
   * Maximum deficit grid selection.
   **/
  private GridOptionsComboBox maxDeficitGrid;

  /**
   * Button launcher for Maximum deficit grid chart.
   **/
  private GridChooserButton maxDeficitChart;

  /**
   * Maximum deficit scale factor label.
   **/
  private FormLabel maxDeficitRatioLabel;

  /**
   * Edit box for Maximum deficit scale factor.
   **/
  private ValueField maxDeficitRatioField;

  /**
   * Maximum deficit specified values.
   **/
  private ValuesEditor maxDeficitValuesPanel;

  // constant rate
  /**
   * Constant rate type label.
   **/
  private FormLabel constantRateTypeLabel;

  /**
   * constant rate type selection.
   **/
  private AquiferComboBox constantRateTypeCombo;

  /**
   * constant rate grid label.
   **/
  private FormLabel constantRateGridLabel;
  /**
   * constant rate grid selection.
   **/
  private GridOptionsComboBox constantRateGrid;

  /**
   * Button launcher for constant rate grid chart.
   **/
  private GridChooserButton constantRateChart;

  /**
   * constant rate scale factor label.
   **/
  private FormLabel constantRateRatioLabel;

  /**
   * Edit box for constant rate scale factor.
   **/
  private ValueField constantRateRatioField;

  /**
   * Constant rate specified values.
   **/
  private ValuesEditor constantRateValuesPanel;

  // impervious percent
  /**
   * Impervious percent type label.
   **/
  private FormLabel imperviousTypeLabel;

  /**
   * Impervious percent type selection.
   **/
  private AquiferComboBox imperviousTypeCombo;

  /**
   * Impervious percent grid label.
   **/
  private FormLabel imperviousGridLabel;
  /**
   * Impervious percent grid selection.
   **/
  private GridOptionsComboBox imperviousGrid;

  /**
   * Button launcher for impervious percent grid chart.
   **/
  private GridChooserButton imperviousChart;

  /**
   * Impervious percent scale factor label.
   **/
  private FormLabel imperviousRatioLabel;

  /**
   * Edit box for impervious percent scale factor.
   **/
  private ValueField imperviousRatioField;

  /**
   * Impervious percent specified values.
   **/
  private ValuesEditor imperviousValuesPanel;

  /**
   * Create a new panel for a deficit and constant rate parameter model.
   *
   * @param model deficit and constant rate model
   */
  public LossGridPanel(GriddedDeficitConstant model) {
    // The model is stored first because createModel passes it to the listener. The controls are
    // only built afterwards, and the refresh methods the listener calls rely on them existing, so
    // initComponents must have completed.
    this.model = model;
    this.modelListener = createModel();
    initComponents();
  }

  /**
   * Returns the listener that routes model events to this panel's refresh methods.
   */
  private GriddedDeficitListener createModel() {
    return new LossGridListener(this, model);
  }

  @Override
  public void detach() {
    // Delegates to the detach method the listener inherits.
    if (modelListener != null) {
      modelListener.detach();
    }
  }

  /**
   * Initialize all of the components needed for the panel.
   */
  private void initComponents() {
    // For each parameter the order is type, grid, ratio, then values. Each build and refresh
    // touches only its own parameter's fields, so the four groups do not depend on one another.
    // The type combos must exist before getComponents runs, because it reads them.
    buildInitialDeficitTypeControls();
    buildInitialDeficitGridControls();
    buildInitialDeficitRatioControls();
    buildInitialDeficitValuesControls();

    buildMaxDeficitTypeControls();
    buildMaxDeficitGridControls();
    buildMaxDeficitRatioControls();
    buildMaxDeficitValuesControls();

    buildConstantRateTypeControls();
    buildConstantRateGridControls();
    buildConstantRateRatioControls();
    buildConstantRateValuesControls();

    buildImperviousTypeControls();
    buildImperviousGridControls();
    buildImperviousRatioControls();
    buildImperviousValuesControls();
  }

  private void buildInitialDeficitTypeControls() {
    initialDeficitTypeLabel = new FormLabel(Messages.getText("LGD_InitialDeficit_Type_L"), true);
    initialDeficitTypeLabel.setToolTipText(Messages.getText("LGD_InitialDeficit_Type_TT"));

    initialDeficitTypeCombo = new AquiferComboBox();
    refreshInitialDeficitType();
    // The action listener is added after the first refresh, so the selection made while filling
    // the combo from the model does not reach fireRefresh. Later changes do reach it, because a
    // new type changes which body row getComponents returns.
    initialDeficitTypeCombo.addActionListener(evt -> fireRefresh());
  }

  private void buildInitialDeficitGridControls() {
    initialDeficitGridLabel = new FormLabel(Messages.getText("LGD_InitialDeficit_Grid_L"), true);
    initialDeficitGridLabel.setToolTipText(Messages.getText("LGD_InitialDeficit_Grid_TT"));

    // Both deficit grid combos offer DataType.MOISTURE_DEFICIT grids. The constant rate combo
    // offers PERCOLATION_RATE and the impervious combo offers IMPERVIOUS_AREA.
    initialDeficitGrid = new GridOptionsComboBox(DataType.MOISTURE_DEFICIT);
    refreshInitialDeficitGrid();
    // The chart button is built from the combo, so the combo must be created first.
    initialDeficitChart = new GridChooserButton(initialDeficitGrid);
  }

  private void buildInitialDeficitRatioControls() {
    initialDeficitRatioLabel = new FormLabel(Messages.getText("LGD_InitialDeficit_Ratio_L"), true);
    initialDeficitRatioLabel.setToolTipText(Messages.getText("LGD_InitialDeficit_Ratio_TT"));

    // Every ratio field in this panel is sized from DataFormats.minimalBlock.
    initialDeficitRatioField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshInitialDeficitRatio();
  }

  private void buildInitialDeficitValuesControls() {
    // Values editors are built from message keys. Each one gets the basin's spatial file path and
    // an action that applies all edits and opens the basin editor.
    initialDeficitValuesPanel = createValuesPanel("LGD_InitialDeficit_Values_L", "LGD_InitialDeficit_Values_TT");
  }

  private void buildMaxDeficitTypeControls() {
    maxDeficitTypeLabel = new FormLabel(Messages.getText("LGD_MaximumDeficit_Type_L"), true);
    maxDeficitTypeLabel.setToolTipText(Messages.getText("LGD_MaximumDeficit_Type_TT"));

    maxDeficitTypeCombo = new AquiferComboBox();
    refreshMaxDeficitType();
    // Added after the first refresh for the same reason as on the initial deficit combo.
    maxDeficitTypeCombo.addActionListener(evt -> fireRefresh());
  }

  private void buildMaxDeficitGridControls() {
    maxDeficitGridLabel = new FormLabel(Messages.getText("LGD_MaximumDeficit_Grid_L"), true);
    maxDeficitGridLabel.setToolTipText(Messages.getText("LGD_MaximumDeficit_Grid_TT"));

    maxDeficitGrid = new GridOptionsComboBox(DataType.MOISTURE_DEFICIT);
    refreshMaxDeficitGrid();
    maxDeficitChart = new GridChooserButton(maxDeficitGrid);
  }

  private void buildMaxDeficitRatioControls() {
    maxDeficitRatioLabel = new FormLabel(Messages.getText("LGD_MaximumDeficit_Ratio_L"), true);
    maxDeficitRatioLabel.setToolTipText(Messages.getText("LGD_MaximumDeficit_Ratio_TT"));

    maxDeficitRatioField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshMaxDeficitRatio();
  }

  private void buildMaxDeficitValuesControls() {
    maxDeficitValuesPanel = createValuesPanel("LGD_MaximumDeficit_Values_L", "LGD_MaximumDeficit_Values_TT");
  }

  private void buildConstantRateTypeControls() {
    constantRateTypeLabel = new FormLabel(Messages.getText("LGD_ConstantRate_Type_L"), true);
    constantRateTypeLabel.setToolTipText(Messages.getText("LGD_ConstantRate_Type_TT"));

    constantRateTypeCombo = new AquiferComboBox();
    refreshConstantRateType();
    // Added after the first refresh for the same reason as on the initial deficit combo.
    constantRateTypeCombo.addActionListener(evt -> fireRefresh());
  }

  private void buildConstantRateGridControls() {
    constantRateGridLabel = new FormLabel(Messages.getText("LGD_ConstantRate_Grid_L"), true);
    constantRateGridLabel.setToolTipText(Messages.getText("LGD_ConstantRate_Grid_TT"));

    constantRateGrid = new GridOptionsComboBox(DataType.PERCOLATION_RATE);
    refreshConstantRateGrid();
    constantRateChart = new GridChooserButton(constantRateGrid);
  }

  private void buildConstantRateRatioControls() {
    constantRateRatioLabel = new FormLabel(Messages.getText("LGD_ConstantRate_Ratio_L"), true);
    constantRateRatioLabel.setToolTipText(Messages.getText("LGD_ConstantRate_Ratio_TT"));

    constantRateRatioField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshConstantRateRatio();
  }

  private void buildConstantRateValuesControls() {
    constantRateValuesPanel = createValuesPanel("LGD_ConstantRate_Values_L", "LGD_ConstantRate_Values_TT");
  }

  private void buildImperviousTypeControls() {
    imperviousTypeLabel = new FormLabel(Messages.getText("LGD_PercentImpervious_Type_L"), true);
    imperviousTypeLabel.setToolTipText(Messages.getText("LGD_PercentImpervious_Type_TT"));

    imperviousTypeCombo = new AquiferComboBox();
    refreshImperviousType();
    // Added after the first refresh for the same reason as on the initial deficit combo.
    imperviousTypeCombo.addActionListener(evt -> fireRefresh());
  }

  private void buildImperviousGridControls() {
    imperviousGridLabel = new FormLabel(Messages.getText("LGD_PercentImpervious_Grid_L"), true);
    imperviousGridLabel.setToolTipText(Messages.getText("LGD_PercentImpervious_Grid_TT"));

    imperviousGrid = new GridOptionsComboBox(DataType.IMPERVIOUS_AREA);
    refreshImperviousGrid();
    imperviousChart = new GridChooserButton(imperviousGrid);
  }

  private void buildImperviousRatioControls() {
    imperviousRatioLabel = new FormLabel(Messages.getText("LGD_PercentImpervious_Ratio_L"), true);
    imperviousRatioLabel.setToolTipText(Messages.getText("LGD_PercentImpervious_Ratio_TT"));

    imperviousRatioField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshImperviousRatio();
  }

  private void buildImperviousValuesControls() {
    imperviousValuesPanel = createValuesPanel("LGD_PercentImpervious_Values_L", "LGD_PercentImpervious_Values_TT");
  }

  /**
   * Refresh the initial deficit type.
   */
  final void refreshInitialDeficitType() {
    // The model's type is pushed into the combo. From then on getComponents and applyValues read
    // the type from the combo, not the model.
    GridType type = model.getInitialDeficitType();
    initialDeficitTypeCombo.select(type);
  }

  /**
   * Refresh the initial deficit grid.
   */
  final void refreshInitialDeficitGrid() {
    String grid = model.getInitialDeficitGrid();
    // The model's grid is selected in the combo by its name.
    initialDeficitGrid.selectItem(grid);
  }

  /**
   * Refresh the initial deficit scale factor.
   */
  final void refreshInitialDeficitRatio() {
    // A null scale becomes an empty string so that normalizeNumberString never receives null.
    // Otherwise the ParameterValue's toString text is normalized before display.
    String normalized = Optional.ofNullable(model.getInitialDeficitScale())
        .map(ParameterValue::toString)
        .orElse("");

    normalized = NumberUtils.normalizeNumberString(normalized);
    initialDeficitRatioField.setDisplayText(normalized);
  }

  /**
   * Refresh the maximum deficit type.
   */
  final void refreshMaxDeficitType() {
    GridType type = model.getMaximumDeficitType();
    maxDeficitTypeCombo.select(type);
  }

  /**
   * Refresh the maximum deficit grid.
   */
  final void refreshMaxDeficitGrid() {
    String grid = model.getMaximumDeficitGrid();
    maxDeficitGrid.selectItem(grid);
  }

  /**
   * Refresh the maximum deficit scale factor.
   */
  final void refreshMaxDeficitRatio() {
    // Same null-to-empty handling and normalization as refreshInitialDeficitRatio.
    String normalized = Optional.ofNullable(model.getMaximumDeficitScale())
        .map(ParameterValue::toString)
        .orElse("");

    normalized = NumberUtils.normalizeNumberString(normalized);
    maxDeficitRatioField.setDisplayText(normalized);
  }

  /**
   * Refresh the constant rate type.
   */
  final void refreshConstantRateType() {
    // The constant rate controls are backed by the model's percolation rate properties.
    GridType type = model.getPercolationRateType();
    constantRateTypeCombo.select(type);
  }

  /**
   * Refresh the constant rate grid.
   */
  final void refreshConstantRateGrid() {
    String grid = model.getPercolationRateGrid();
    constantRateGrid.selectItem(grid);
  }

  /**
   * Refresh the percolation scale factor.
   */
  final void refreshConstantRateRatio() {
    // Same null-to-empty handling and normalization as refreshInitialDeficitRatio, here on the
    // percolation rate scale.
    String normalized = Optional.ofNullable(model.getPercolationRateScale())
        .map(ParameterValue::toString)
        .orElse("");

    normalized = NumberUtils.normalizeNumberString(normalized);
    constantRateRatioField.setDisplayText(normalized);
  }

  /**
   * Refresh the impervious area type.
   */
  final void refreshImperviousType() {
    GridType type = model.getPercentImperviousType();
    imperviousTypeCombo.select(type);
  }

  /**
   * Refresh the impervious area grid.
   */
  final void refreshImperviousGrid() {
    // The impervious controls read the model's impervious area grid and scale, and its percent
    // impervious type.
    String grid = model.getImperviousAreaGrid();
    imperviousGrid.selectItem(grid);
  }

  /**
   * Refresh the impervious area grid scale factor.
   */
  final void refreshImperviousRatio() {
    // Same null-to-empty handling and normalization as refreshInitialDeficitRatio.
    String normalized = Optional.ofNullable(model.getImperviousAreaScale())
        .map(ParameterValue::toString)
        .orElse("");

    normalized = NumberUtils.normalizeNumberString(normalized);
    imperviousRatioField.setDisplayText(normalized);
  }

  @Override
  public Component[] getComponents() {
    // Rows are built fresh on every call from the current combo selections, so the result changes
    // after a type change. Each parameter adds a three-component type row, a body row and a
    // three-component ratio row. For example, with all four types set to STATE_GRID the array
    // holds 4 × (3 + 3 + 3) = 36 components.
    List<Component> rows = new ArrayList<>();

    rows.addAll(List.of(initialDeficitTypeRow()));
    rows.addAll(List.of(initialDeficitBodyRow()));
    rows.addAll(List.of(initialDeficitRatioRow()));

    rows.addAll(List.of(maxDeficitTypeRow()));
    rows.addAll(List.of(maxDeficitBodyRow()));
    rows.addAll(List.of(maxDeficitRatioRow()));

    rows.addAll(List.of(constantRateTypeRow()));
    rows.addAll(List.of(constantRateBodyRow()));
    rows.addAll(List.of(constantRateRatioRow()));

    rows.addAll(List.of(imperviousTypeRow()));
    rows.addAll(List.of(imperviousBodyRow()));
    rows.addAll(List.of(imperviousRatioRow()));

    return rows.toArray(Component[]::new);
  }

  private Component[] initialDeficitTypeRow() {
    // The spacer fills the third slot, which the grid row gives to the chart button.
    return new Component[]{
        initialDeficitTypeLabel,
        initialDeficitTypeCombo,
        /* gap */ TableLayout.createSpacer()
    };
  }

  private Component[] initialDeficitBodyRow() {
    // selectedGridType must not return null here, because a switch on a null enum throws
    // NullPointerException.
    GridType type = initialDeficitTypeCombo.selectedGridType();

    // SPECIFIED_VALUES shows the values editor's components, and STATE_GRID shows the grid label,
    // combo and chart button. Any other type adds nothing, leaving only the type and ratio rows
    // for this parameter.
    return switch (type) {
      case SPECIFIED_VALUES -> initialDeficitValuesRow();
      case STATE_GRID -> initialDeficitGridRow();
      default -> new Component[]{};
    };
  }

  private Component[] initialDeficitGridRow() {
    return new Component[]{
        initialDeficitGridLabel,
        initialDeficitGrid,
        initialDeficitChart
    };
  }

  private Component[] initialDeficitValuesRow() {
    // The values editor supplies its own components, so their count depends on ValuesEditor rather
    // than being the fixed three of the other rows.
    return initialDeficitValuesPanel.getComponents();
  }

  private Component[] initialDeficitRatioRow() {
    // The ratio row is always included, whatever type is selected.
    return new Component[]{
        initialDeficitRatioLabel,
        initialDeficitRatioField,
        TableLayout.createSpacer()
    };
  }

  private Component[] maxDeficitTypeRow() {
    return new Component[]{
        maxDeficitTypeLabel,
        maxDeficitTypeCombo,
        /* gap */ TableLayout.createSpacer()
    };
  }

  private Component[] maxDeficitBodyRow() {
    GridType type = maxDeficitTypeCombo.selectedGridType();

    // Same type-to-row choice as initialDeficitBodyRow.
    return switch (type) {
      case SPECIFIED_VALUES -> maxDeficitValuesRow();
      case STATE_GRID -> maxDeficitGridRow();
      default -> new Component[]{};
    };
  }

  private Component[] maxDeficitGridRow() {
    return new Component[]{
        maxDeficitGridLabel,
        maxDeficitGrid,
        maxDeficitChart
    };
  }

  private Component[] maxDeficitValuesRow() {
    return maxDeficitValuesPanel.getComponents();
  }

  private Component[] maxDeficitRatioRow() {
    return new Component[]{
        maxDeficitRatioLabel,
        maxDeficitRatioField,
        TableLayout.createSpacer()
    };
  }

  private Component[] constantRateTypeRow() {
    return new Component[]{
        constantRateTypeLabel,
        constantRateTypeCombo,
        /* gap */ TableLayout.createSpacer()
    };
  }

  private Component[] constantRateBodyRow() {
    GridType type = constantRateTypeCombo.selectedGridType();

    // Same type-to-row choice as initialDeficitBodyRow.
    return switch (type) {
      case SPECIFIED_VALUES -> constantRateValuesRow();
      case STATE_GRID -> constantRateGridRow();
      default -> new Component[]{};
    };
  }

  private Component[] constantRateGridRow() {
    return new Component[]{
        constantRateGridLabel,
        constantRateGrid,
        constantRateChart
    };
  }

  private Component[] constantRateValuesRow() {
        return constantRateValuesPanel.getComponents();
    }

  private Component[] constantRateRatioRow() {
    return new Component[]{
        constantRateRatioLabel,
        constantRateRatioField,
        TableLayout.createSpacer()
    };
  }

  private Component[] imperviousTypeRow() {
    return new Component[]{
        imperviousTypeLabel,
        imperviousTypeCombo,
        /* gap */ TableLayout.createSpacer()
    };
  }

  private Component[] imperviousBodyRow() {
    GridType type = imperviousTypeCombo.selectedGridType();

    // Same type-to-row choice as initialDeficitBodyRow.
    return switch (type) {
      case SPECIFIED_VALUES -> imperviousValuesRow();
      case STATE_GRID -> imperviousGridRow();
      default -> new Component[]{};
    };
  }

  private Component[] imperviousGridRow() {
    return new Component[]{
        imperviousGridLabel,
        imperviousGrid,
        imperviousChart
    };
  }

  private Component[] imperviousValuesRow() {
        return imperviousValuesPanel.getComponents();
    }

  private Component[] imperviousRatioRow() {
    return new Component[]{
        imperviousRatioLabel,
        imperviousRatioField,
        TableLayout.createSpacer()
    };
  }

  @Override
  public void applyValues() {
    // Each parameter writes its type first and then its ratio. Grid names are written only from
    // inside the type step, and the specified-values editors are not read here at all.
    applyInitialDeficitType();
    applyInitialDeficitRatio();

    applyMaxDeficitType();
    applyMaxDeficitRatio();

    applyConstantRateType();
    applyConstantRateRatio();

    applyImperviousType();
    applyImperviousRatio();
  }

  private void applyInitialDeficitType() {
    // The type reaches the model before the grid. The grid name is sent only for STATE_GRID, so a
    // grid picked while another type is selected is not written.
    GridType type = initialDeficitTypeCombo.selectedGridType();
    model.setInitialDeficitType(type);

    if (type == GridType.STATE_GRID) {
      applyInitialDeficitGrid();
    }
  }

  private void applyInitialDeficitGrid() {
    String grid = initialDeficitGrid.selectedGridName();
    // A missing selection is stored as an empty string rather than null.
    grid = (grid != null) ? grid : "";
    model.setInitialDeficitGrid(grid);
  }

  private void applyInitialDeficitRatio() {
    // The field text is passed as is, and parsing it is left to setInitialDeficitParam.
    String text = initialDeficitRatioField.getText();
    model.setInitialDeficitParam(text);
  }

  private void applyMaxDeficitType() {
    GridType type = maxDeficitTypeCombo.selectedGridType();
    // Same STATE_GRID rule as applyInitialDeficitType.
    model.setMaximumDeficitType(type);

    if (type == GridType.STATE_GRID) {
      applyMaxDeficitGrid();
    }
  }

  private void applyMaxDeficitGrid() {
    String grid = maxDeficitGrid.selectedGridName();
    // A missing selection becomes an empty string, as for the initial deficit grid.
    grid = (grid != null) ? grid : "";
    model.setMaximumDeficitGrid(grid);
  }

  private void applyMaxDeficitRatio() {
    String text = maxDeficitRatioField.getText();
    model.setMaximumDeficitParam(text);
  }

  private void applyConstantRateType() {
    GridType type = constantRateTypeCombo.selectedGridType();
    // Same STATE_GRID rule as applyInitialDeficitType, writing the percolation rate properties.
    model.setPercolationRateType(type);

    if (type == GridType.STATE_GRID) {
      applyConstantRateGrid();
    }
  }

  private void applyConstantRateGrid() {
    String grid = constantRateGrid.selectedGridName();
    grid = (grid != null) ? grid : "";
    model.setPercolationRateGrid(grid);
  }

  private void applyConstantRateRatio() {
    String text = constantRateRatioField.getText();
    model.setPercolationRateParam(text);
  }

  private void applyImperviousType() {
    GridType type = imperviousTypeCombo.selectedGridType();
    // Same STATE_GRID rule as applyInitialDeficitType, writing the percent impervious type and the
    // impervious area grid.
    model.setPercentImperviousType(type);

    if (type == GridType.STATE_GRID) {
      applyImperviousGrid();
    }
  }

  private void applyImperviousGrid() {
    String grid = imperviousGrid.selectedGridName();
    grid = (grid != null) ? grid : "";
    model.setImperviousAreaGrid(grid);
  }

  private void applyImperviousRatio() {
    String text = imperviousRatioField.getText();
    // The impervious ratio text is passed unparsed to setImperviousAreaParam.
    model.setImperviousAreaParam(text);
  }

  /**
   * Create the controls to edit specified values.
   *
   * @param labelKey   language key for panel label
   * @param tooltipKey language key for help text
   * @return new panel for editing values
   **/
  private ValuesEditor createValuesPanel(String labelKey, String tooltipKey) {
    // Label and tooltip come from the given message keys. The spatial file path is read once, when
    // the editor is built, not on each click.
    return ValuesEditor.builder()
        .withLabel(Messages.getText(labelKey))
        .withTooltip(Messages.getText(tooltipKey))
        .withValue(spatialFilePath())
        .withAction(createValuesListener())
        .build();
  }

  /**
   * Create a listener to display the specified values dialog.
   *
   * @return new listener
   **/
  private ActionListener createValuesListener() {
    return evt -> {
      // Edits from every control are written to the model first, so the model matches the panel
      // before the editor opens. The basin record is fetched at click time and passed with the
      // model's type.
      applyValues();
      BasinModel3 basin = DataStore.getBasinRecord();
      Hms.hmsDialogManager().showEditorAt(basin, model.getType(), 1);
    };
  }

  private String spatialFilePath() {
    // toString is called directly on the located file, so getSpatialFile must return a non-null
    // value when the panel is built.
    var file = BasinFileLocator.getSpatialFile(DataStore.getBasinRecord());
    return file.toString();
  }

}
