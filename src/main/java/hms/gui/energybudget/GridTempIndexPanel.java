/*
 * Edits the initial state of the gridded temperature-index snow model for five quantities: snow
 * water equivalent, cold content, liquid water, cold-content ATI and melt-rate ATI. Each quantity
 * has a mode chooser plus a grid row and a constant-value row, and only the row matching the
 * chosen mode is shown by getComponents and written by applyValues. The refresh methods copy one
 * model value into one control; they run once while the controls are built and again from
 * GridTempIndexListener's callbacks. dispose releases the listener and the five grid selectors
 * before the superclass's own cleanup.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.WeightingComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.snow.GriddedTempIndexListenerBase;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.basin.snow.InitialValueMode;
import hms.model.data.DataFormats;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Panel for editing the initial state of the gridded temperature index snow model.
 */
public class GridTempIndexPanel extends TempIndexBase {

  /**
   * Kept with its concrete type so the gridded temperature-index getters and setters can be called
   * directly; it is the same object passed to the superclass.
   */
  private final GriddedTemperatureIndexSnow basin;
  /**
   * Created in the constructor after basin is assigned, because createBasinListener passes basin
   * to the listener; released in dispose.
   */
  private final GriddedTempIndexListenerBase basinListener;

  // Row 1: snow water content initial type
  private FormLabel sweTypeLabel;
  /**
   * The Row numbers in these field comments count every possible row; getComponents shows at most
   * two per quantity, the type row and either the grid row or the constant row.
   */
  private WeightingComboBox sweTypeChooser;
  // Row 2: snow water content grid name
  private FormLabel sweGridLabel;
  private GridOptionsComboBox sweGridSelector;
  private GridChooserButton sweGridChooser;
  // Row 3: snow water content constant
  private FormLabel sweConstantLabel;
  private ValueField sweConstantField;

  // Row 4: cold content initial type
  private FormLabel ccTypeLabel;
  private WeightingComboBox ccTypeChooser;
  // Row 5: cold content grid name
  private FormLabel ccGridLabel;
  private GridOptionsComboBox ccGridSelector;
  private GridChooserButton ccGridChooser;
  // Row 6: cold content constant
  private FormLabel ccConstantLabel;
  private ValueField ccConstantField;

  // Row 7: liquid water initial type
  private FormLabel lwTypeLabel;
  private WeightingComboBox lwTypeChooser;
  // Row 8: liquid water grid name
  private FormLabel lwGridLabel;
  private GridOptionsComboBox lwGridSelector;
  private GridChooserButton lwGridChooser;
  // Row 9: liquid water constant
  private FormLabel lwConstantLabel;
  private ValueField lwConstantField;

  // Row 10: cold content ATI initial type
  private FormLabel ccAtiTypeLabel;
  private WeightingComboBox ccAtiTypeChooser;
  // Row 11: cold content ATI grid name
  private FormLabel ccAtiGridLabel;
  private GridOptionsComboBox ccAtiGridSelector;
  private GridChooserButton ccAtiGridChooser;
  // Row 12: cold content ATI constant
  private FormLabel ccAtiConstantLabel;
  private ValueField ccAtiConstantField;

  // Row 13: melt rate ATI initial type
  private FormLabel meltAtiTypeLabel;
  private WeightingComboBox meltAtiTypeChooser;
  // Row 14: melt rate ATI grid name
  private FormLabel meltGridLabel;
  private GridOptionsComboBox meltGridSelector;
  private GridChooserButton meltGridChooser;
  // Row 15: melt rate ATI constant
  private FormLabel meltAtiConstantLabel;
  private ValueField meltAtiConstantField;

  // *****************************************************************
  // *                            Ctor/Init                          *
  // *****************************************************************

  public GridTempIndexPanel(GriddedTemperatureIndexSnow basin) {
    super(basin);
    // Assigned after super returns, since a field cannot be set before the superclass constructor;
    // the listener and the controls built next both read it.
    this.basin = basin;
    this.basinListener = createBasinListener();
    initControls();
  }

  private GriddedTempIndexListenerBase createBasinListener() {
    // Passing this panel lets the listener's callbacks reach the refresh methods below.
    return new GridTempIndexListener(this, basin);
  }

  @Override
  public void dispose() {
    // Plain null checks skip anything not yet assigned; the listener goes first, then the five
    // grid selectors, and the superclass's dispose runs last.
    if(basinListener != null) basinListener.dispose();
    if(sweGridSelector != null) sweGridSelector.dispose();
    if(ccGridSelector != null) ccGridSelector.dispose();
    if(lwGridSelector != null) lwGridSelector.dispose();
    if(ccAtiGridSelector != null) ccAtiGridSelector.dispose();
    if(meltGridSelector != null) meltGridSelector.dispose();
    super.dispose();
  }

  private void initControls() {
    // Controls are created by kind (all type rows, then grid rows, then constant rows), which
    // differs from display order set by getComponents; no init method reads another row's
    // controls, so this order has no effect on the result.
    initSweTypeRow();
    initCcTypeRow();
    initLwTypeRow();
    initCcAtiTypeRow();
    initMeltAtiTypeRow();
    initSweGridRow();
    initCcGridRow();
    initLwGridRow();
    initCcAtiGridRow();
    initMeltGridRow();
    initSweConstantRow();
    initCcConstantRow();
    initLwConstantRow();
    initCcAtiConstantRow();
    initMeltAtiConstantRow();
  }

  private void initSweTypeRow() {
    sweTypeLabel = new FormLabel(Messages.get("GridTempIndex_InitSweType_L"), true);
    sweTypeLabel.setToolTipText(Messages.get("GridTempIndex_InitSweType_TT"));
    sweTypeChooser = new WeightingComboBox();
    refreshSweType();
    // The action listener is added after refreshSweType sets the initial mode, so that setup step
    // does not reach fireRefresh through it; later choices do, and getComponents picks the grid or
    // constant row from this chooser.
    sweTypeChooser.addActionListener(event -> fireRefresh());
  }

  private void initSweGridRow() {
    sweGridLabel = new FormLabel(Messages.get("GridTempIndex_InitSweGrid_L"), true);
    sweGridLabel.setToolTipText(Messages.get("GridTempIndex_InitSweGrid_TT"));
    sweGridSelector = new GridOptionsComboBox(DataType.SNOW_WATER_EQUIVALENT);
    // The selector is built before refreshSweGrid, which writes into it, and before the chooser
    // button that is given it.
    refreshSweGrid();
    sweGridChooser = new GridChooserButton(sweGridSelector);
    sweGridChooser.setToolTipText(Messages.get("GridTempIndex_InitSweChooser_TT"));
  }

  private void initSweConstantRow() {
    sweConstantLabel = new FormLabel(Messages.get("GridTempIndex_InitSwe_Constant_L"), true);
    sweConstantLabel.setToolTipText(Messages.get("GridTempIndex_InitSwe_Constant_TT"));
    sweConstantField = new ValueField(DataFormats.DateTextFilter.getFilter());
    // refreshSweConstant also sets the label's units text, so the label must already exist here.
    refreshSweConstant();
  }

  private void initCcTypeRow() {
    ccTypeLabel = new FormLabel(Messages.get("GridTempIndex_InitCcType_L"), true);
    ccTypeLabel.setToolTipText(Messages.get("GridTempIndex_InitCcType_TT"));
    ccTypeChooser = new WeightingComboBox();
    refreshCcType();
    ccTypeChooser.addActionListener(event -> fireRefresh());
  }

  private void initCcGridRow() {
    ccGridLabel = new FormLabel(Messages.get("GridTempIndex_InitCcGrid_L"), true);
    ccGridLabel.setToolTipText(Messages.get("GridTempIndex_InitCcGrid_TT"));
    ccGridSelector = new GridOptionsComboBox(DataType.COLD_CONTENT);
    refreshCcGrid();
    ccGridChooser = new GridChooserButton(ccGridSelector);
    ccGridChooser.setToolTipText(Messages.get("GridTempIndex_InitCcChooser_TT"));
  }

  private void initCcConstantRow() {
    ccConstantLabel = new FormLabel(Messages.get("GridTempIndex_InitCc_Constant_L"), true);
    ccConstantLabel.setToolTipText(Messages.get("GridTempIndex_InitCc_Constant_TT"));
    ccConstantField = new ValueField(DataFormats.DateTextFilter.getFilter());
    refreshCcConstant();
  }

  private void initLwTypeRow() {
    lwTypeLabel = new FormLabel(Messages.get("GridTempIndex_InitLwType_L"), true);
    lwTypeLabel.setToolTipText(Messages.get("GridTempIndex_InitLwType_TT"));
    lwTypeChooser = new WeightingComboBox();
    refreshLwType();
    lwTypeChooser.addActionListener(event -> fireRefresh());
  }

  private void initLwGridRow() {
    lwGridLabel = new FormLabel(Messages.get("GridTempIndex_InitLwGrid_L"), true);
    lwGridLabel.setToolTipText(Messages.get("GridTempIndex_InitLwGrid_TT"));
    lwGridSelector = new GridOptionsComboBox(DataType.LIQUID_WATER_CONTENT);
    refreshLwGrid();
    lwGridChooser = new GridChooserButton(lwGridSelector);
    lwGridChooser.setToolTipText(Messages.get("GridTempIndex_InitLwChooser_TT"));
  }

  private void initLwConstantRow() {
    lwConstantLabel = new FormLabel(Messages.get("GridTempIndex_InitLw_Constant_L"), true);
    lwConstantLabel.setToolTipText(Messages.get("GridTempIndex_InitLw_Constant_TT"));
    lwConstantField = new ValueField(DataFormats.DateTextFilter.getFilter());
    refreshLwConstant();
  }

  private void initCcAtiTypeRow() {
    ccAtiTypeLabel = new FormLabel(Messages.get("GridTempIndex_InitCcAtiType_L"), true);
    ccAtiTypeLabel.setToolTipText(Messages.get("GridTempIndex_InitCcAtiType_TT"));
    ccAtiTypeChooser = new WeightingComboBox();
    refreshCcAtiType();
    ccAtiTypeChooser.addActionListener(event -> fireRefresh());
  }

  private void initCcAtiGridRow() {
    ccAtiGridLabel = new FormLabel(Messages.get("GridTempIndex_InitCcAtiGrid_L"), true);
    ccAtiGridLabel.setToolTipText(Messages.get("GridTempIndex_InitCcAtiGrid_TT"));
    // Cold-content ATI grids are offered from their own data type, COLD_CONTENT_ATI, separate from
    // the COLD_CONTENT grids of the cold content row.
    ccAtiGridSelector = new GridOptionsComboBox(DataType.COLD_CONTENT_ATI);
    refreshCcAtiGrid();
    ccAtiGridChooser = new GridChooserButton(ccAtiGridSelector);
    ccAtiGridChooser.setToolTipText(Messages.get("GridTempIndex_initCcAtiChooser_TT"));
  }

  private void initCcAtiConstantRow() {
    ccAtiConstantLabel = new FormLabel(Messages.get("GridTempIndex_InitCcAti_Constant_L"), true);
    ccAtiConstantLabel.setToolTipText(Messages.get("GridTempIndex_InitCcAti_Constant_TT"));
    ccAtiConstantField = new ValueField(DataFormats.DateTextFilter.getFilter());
    refreshCcAtiConstant();
  }

  private void initMeltAtiTypeRow() {
    meltAtiTypeLabel = new FormLabel(Messages.get("GridTempIndex_InitMeltAtiType_L"), true);
    meltAtiTypeLabel.setToolTipText(Messages.get("GridTempIndex_InitMeltAtiType_TT"));
    meltAtiTypeChooser = new WeightingComboBox();
    refreshMeltAtiType();
    meltAtiTypeChooser.addActionListener(event -> fireRefresh());
  }

  private void initMeltGridRow() {
    meltGridLabel = new FormLabel(Messages.get("GridTempIndex_InitMeltGrid_L"), true);
    meltGridLabel.setToolTipText(Messages.get("GridTempIndex_InitMeltGrid_TT"));
    meltGridSelector = new GridOptionsComboBox(DataType.MELT_RATE_ATI);
    refreshMeltGrid();
    meltGridChooser = new GridChooserButton(meltGridSelector);
    meltGridChooser.setToolTipText(Messages.get("GridTempIndex_InitMeltChooser_TT"));
  }

  private void initMeltAtiConstantRow() {
    meltAtiConstantLabel = new FormLabel(Messages.get("GridTempIndex_InitMeltAti_Constant_L"), true);
    meltAtiConstantLabel.setToolTipText(Messages.get("GridTempIndex_InitMeltAti_Constant_TT"));
    meltAtiConstantField = new ValueField(DataFormats.DateTextFilter.getFilter());
    refreshMeltAtiConstant();
  }

  // *****************************************************************
  // *                           Load Methods                        *
  // *****************************************************************

  final void refreshSweType() {
    // The mode's display string is read unconditionally, so the model must return a non-null mode;
    // the chooser is selected by that text, not by the enum value.
    InitialValueMode mode = basin.getSweStateType();
    sweTypeChooser.setDisplayString(mode.getDisplayString());
  }

  final void refreshCcType() {
    InitialValueMode mode = basin.getCcStateType();
    ccTypeChooser.setDisplayString(mode.getDisplayString());
  }

  final void refreshLwType() {
    InitialValueMode mode = basin.getLiquidStateType();
    lwTypeChooser.setDisplayString(mode.getDisplayString());
  }

  final void refreshCcAtiType() {
    InitialValueMode mode = basin.getCcAtiStateType();
    ccAtiTypeChooser.setDisplayString(mode.getDisplayString());
  }

  final void refreshMeltAtiType() {
    InitialValueMode mode = basin.getMeltAtiStateType();
    meltAtiTypeChooser.setDisplayString(mode.getDisplayString());
  }

  final void refreshSweGrid() {
    // The grid name is copied as returned; the selector keeps it even while constant mode hides
    // the grid row.
    String gridName = basin.getSweGridName();
    sweGridSelector.setGridName(gridName);
  }

  final void refreshCcGrid() {
    // Called at setup and by the listener's onCcGridChanged; the name that event carries is not
    // used, it is read again here.
    String gridName = basin.getCcGridName();
    ccGridSelector.setGridName(gridName);
  }

  final void refreshLwGrid() {
    String gridName = basin.getLiquidGridName();
    lwGridSelector.setGridName(gridName);
  }

  final void refreshCcAtiGrid() {
    String gridName = basin.getCcAtiGridName();
    ccAtiGridSelector.setGridName(gridName);
  }

  final void refreshMeltGrid() {
    String gridName = basin.getMeltAtiGridName();
    // refreshMeltGrid reads getMeltAtiGridName; applyValues writes the same setting through
    // saveMeltGrid.
    meltGridSelector.setGridName(gridName);
  }

  final void refreshSweConstant() {
    // A null value shows as empty text in both places: the label's units come from getText and the
    // field shows toString. Example: if getSweValue returns null, both setUnits and setDisplayText
    // receive "".
    ParameterValue value = basin.getSweValue();
    String text = Optional.ofNullable(value).map(ParameterValue::getText).orElse("");
    String display = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    sweConstantLabel.setUnits(text);
    sweConstantField.setDisplayText(display);
  }

  final void refreshCcConstant() {
    ParameterValue value = basin.getCcValue();
    String text = Optional.ofNullable(value).map(ParameterValue::getText).orElse("");
    String display = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    // Units and field text both come from the one value read above, so they cannot reflect
    // different model reads.
    ccConstantLabel.setUnits(text);
    ccConstantField.setDisplayText(display);
  }

  final void refreshLwConstant() {
    // getLiquidValue feeds the liquid water constant row; a null value leaves both the units and
    // the field empty.
    ParameterValue value = basin.getLiquidValue();
    String text = Optional.ofNullable(value).map(ParameterValue::getText).orElse("");
    String display = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    lwConstantLabel.setUnits(text);
    lwConstantField.setDisplayText(display);
  }

  final void refreshCcAtiConstant() {
    ParameterValue value = basin.getCcAtiValue();
    String text = Optional.ofNullable(value).map(ParameterValue::getText).orElse("");
    String display = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    ccAtiConstantLabel.setUnits(text);
    ccAtiConstantField.setDisplayText(display);
  }

  final void refreshMeltAtiConstant() {
    ParameterValue value = basin.getMeltAtiValue();
    String text = Optional.ofNullable(value).map(ParameterValue::getText).orElse("");
    String display = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    meltAtiConstantLabel.setUnits(text);
    meltAtiConstantField.setDisplayText(display);
  }

  // *****************************************************************
  // *                         Component Editors                     *
  // *****************************************************************

  @Override
  public Component[] getComponents() {
    // Builds a flat list in groups of three: for each quantity in the order snow water, cold
    // content, liquid water, cold-content ATI, melt-rate ATI, the type row, then the grid row for
    // INITIAL_GRID or the constant row for CONSTANT_VALUE; the superclass's components come last.
    List<Component> list = new ArrayList<>();
    list.addAll(List.of(sweTypeRowComponents()));

    // The mode comes from the chooser, not from the model, so an unsaved choice already changes
    // which rows are shown.
    InitialValueMode sweMode = sweTypeChooser.selectedWeighting();
    // The switch has no default, so any other mode adds only the type row; a null selection would
    // make the switch throw NullPointerException.
    switch(sweMode) {
      case INITIAL_GRID: {
        list.addAll(List.of(sweGridRowComponents()));
        break;
      }
      case CONSTANT_VALUE: {
        list.addAll(List.of(sweConstantRowComponents()));
        break;
      }
    }

    // Each quantity's rows stay together, so switching one mode shifts only the rows below it.
    list.addAll(List.of(ccTypeRowComponents()));

    InitialValueMode ccMode = ccTypeChooser.selectedWeighting();
    switch(ccMode) {
      case INITIAL_GRID: {
        list.addAll(List.of(ccGridRowComponents()));
        break;
      }
      case CONSTANT_VALUE: {
        list.addAll(List.of(ccConstantRowComponents()));
        break;
      }
    }

    list.addAll(List.of(lwTypeRowComponents()));

    InitialValueMode lwMode = lwTypeChooser.selectedWeighting();
    switch(lwMode) {
      case INITIAL_GRID: {
        list.addAll(List.of(lwGridRowComponents()));
        break;
      }
      case CONSTANT_VALUE: {
        list.addAll(List.of(lwConstantRowComponents()));
        break;
      }
    }

    list.addAll(List.of(ccAtiTypeRowComponents()));

    InitialValueMode ccAtiMode = ccAtiTypeChooser.selectedWeighting();
    switch(ccAtiMode) {
      case INITIAL_GRID: {
        list.addAll(List.of(ccAtiGridRowComponents()));
        break;
      }
      case CONSTANT_VALUE: {
        list.addAll(List.of(ccAtiConstantRowComponents()));
        break;
      }
    }

    list.addAll(List.of(meltAtiTypeRowComponents()));

    InitialValueMode meltAtiMode = meltAtiTypeChooser.selectedWeighting();
    switch(meltAtiMode) {
      case INITIAL_GRID: {
        list.addAll(List.of(meltGridRowComponents()));
        break;
      }
      case CONSTANT_VALUE: {
        list.addAll(List.of(meltAtiConstantRowComponents()));
        break;
      }
    }

    // Example: snow water on INITIAL_GRID, cold content on CONSTANT_VALUE and the other three on
    // neither gives 3 + 3 + 3 + 3 + 3 + 3 + 3 = 21 components before the superclass's.
    list.addAll(List.of(super.getComponents()));
    return list.toArray(Component[]::new);
  }

  private Component[] sweTypeRowComponents() {
    // The filler takes the third slot where grid rows have a chooser button, so every row has
    // exactly three entries.
    return new Component[] { sweTypeLabel, sweTypeChooser, TableLayout.filler() };
  }

  private Component[] sweGridRowComponents() {
    return new Component[] { sweGridLabel, sweGridSelector, sweGridChooser };
  }

  private Component[] sweConstantRowComponents() {
    // Constant rows also end with a filler, since they have no chooser button.
    return new Component[] { sweConstantLabel, sweConstantField, TableLayout.filler() };
  }

  private Component[] ccTypeRowComponents() {
    return new Component[] { ccTypeLabel, ccTypeChooser, TableLayout.filler() };
  }

  private Component[] ccGridRowComponents() {
    return new Component[] { ccGridLabel, ccGridSelector, ccGridChooser };
  }

  private Component[] ccConstantRowComponents() {
    return new Component[] { ccConstantLabel, ccConstantField, TableLayout.filler() };
  }

  private Component[] lwTypeRowComponents() {
    return new Component[] { lwTypeLabel, lwTypeChooser, TableLayout.filler() };
  }

  private Component[] lwGridRowComponents() {
    return new Component[] { lwGridLabel, lwGridSelector, lwGridChooser };
  }

  private Component[] lwConstantRowComponents() {
    return new Component[] { lwConstantLabel, lwConstantField, TableLayout.filler() };
  }

  private Component[] ccAtiTypeRowComponents() {
    return new Component[] { ccAtiTypeLabel, ccAtiTypeChooser, TableLayout.filler() };
  }

  private Component[] ccAtiGridRowComponents() {
    return new Component[] { ccAtiGridLabel, ccAtiGridSelector, ccAtiGridChooser };
  }

  private Component[] ccAtiConstantRowComponents() {
    return new Component[] { ccAtiConstantLabel, ccAtiConstantField, TableLayout.filler() };
  }

  private Component[] meltAtiTypeRowComponents() {
    return new Component[] { meltAtiTypeLabel, meltAtiTypeChooser, TableLayout.filler() };
  }

  private Component[] meltGridRowComponents() {
    return new Component[] { meltGridLabel, meltGridSelector, meltGridChooser };
  }

  private Component[] meltAtiConstantRowComponents() {
    // Every row builder returns a fresh array on each call, so getComponents can copy its entries
    // into a new list each time.
    return new Component[] { meltAtiConstantLabel, meltAtiConstantField, TableLayout.filler() };
  }

  // *****************************************************************
  // *                            Save Methods                       *
  // *****************************************************************

  @Override
  public void applyValues() {
    // For each quantity the mode is written to the model first, the chooser is reset to the mode's
    // display string, and only the value matching that mode is saved; the other mode's value stays
    // as it was in the model.
    InitialValueMode sweMode = sweTypeChooser.selectedWeighting();
    basin.setSweStateType(sweMode);
    // Re-selecting by display text keeps the chooser's shown entry in step with the mode just
    // stored.
    sweTypeChooser.setDisplayString(sweMode.getDisplayString());
    // No default branch: a mode other than INITIAL_GRID or CONSTANT_VALUE stores the mode alone
    // and saves neither a grid name nor a constant.
    switch(sweMode) {
      case INITIAL_GRID: {
        saveSweGrid();
        break;
      }
      case CONSTANT_VALUE: {
        saveSweConstant();
        break;
      }
    }

    // Quantities are written one at a time, so if a setter throws, the quantities above it are
    // already stored and those below are not.
    InitialValueMode ccMode = ccTypeChooser.selectedWeighting();
    basin.setCcStateType(ccMode);
    ccTypeChooser.setDisplayString(ccMode.getDisplayString());
    switch(ccMode) {
      case INITIAL_GRID: {
        saveCcGrid();
        break;
      }
      case CONSTANT_VALUE: {
        saveCcConstant();
        break;
      }
    }

    InitialValueMode lwMode = lwTypeChooser.selectedWeighting();
    basin.setLiquidStateType(lwMode);
    lwTypeChooser.setDisplayString(lwMode.getDisplayString());
    switch(lwMode) {
      case INITIAL_GRID: {
        saveLwGrid();
        break;
      }
      case CONSTANT_VALUE: {
        saveLwConstant();
        break;
      }
    }

    InitialValueMode ccAtiMode = ccAtiTypeChooser.selectedWeighting();
    basin.setCcAtiStateType(ccAtiMode);
    ccAtiTypeChooser.setDisplayString(ccAtiMode.getDisplayString());
    switch(ccAtiMode) {
      case INITIAL_GRID: {
        saveCcAtiGrid();
        break;
      }
      case CONSTANT_VALUE: {
        saveCcAtiConstant();
        break;
      }
    }

    InitialValueMode meltAtiMode = meltAtiTypeChooser.selectedWeighting();
    basin.setMeltAtiStateType(meltAtiMode);
    meltAtiTypeChooser.setDisplayString(meltAtiMode.getDisplayString());
    switch(meltAtiMode) {
      case INITIAL_GRID: {
        saveMeltGrid();
        break;
      }
      case CONSTANT_VALUE: {
        saveMeltAtiConstant();
        break;
      }
    }

    // The superclass applies its own values only after all five quantities are stored here.
    super.applyValues();
  }

  private void saveSweGrid() {
    String gridName = sweGridSelector.getGridName();
    // A null grid name is stored as an empty string; all five grid savers map null the same way.
    basin.setSweGridName(gridName == null ? "" : gridName);
  }

  private void saveSweConstant() {
    // The raw field text is handed to the model unparsed; this panel does no validation, so
    // converting the text is left to setSweValueFromText.
    String text = sweConstantField.getText();
    basin.setSweValueFromText(text);
  }

  private void saveCcGrid() {
    String gridName = ccGridSelector.getGridName();
    basin.setCcGridName(gridName == null ? "" : gridName);
  }

  private void saveCcConstant() {
    String text = ccConstantField.getText();
    basin.setCcValueFromText(text);
  }

  private void saveLwGrid() {
    String gridName = lwGridSelector.getGridName();
    basin.setLiquidGridName(gridName == null ? "" : gridName);
  }

  private void saveLwConstant() {
    String text = lwConstantField.getText();
    basin.setLiquidValueFromText(text);
  }

  private void saveCcAtiGrid() {
    String gridName = ccAtiGridSelector.getGridName();
    basin.setCcAtiGridName(gridName == null ? "" : gridName);
  }

  private void saveCcAtiConstant() {
    String text = ccAtiConstantField.getText();
    basin.setCcAtiValueFromText(text);
  }

  private void saveMeltGrid() {
    String gridName = meltGridSelector.getGridName();
    // The melt-rate ATI grid is stored through setMeltAtiGridName, the setting refreshMeltGrid
    // reads back.
    basin.setMeltAtiGridName(gridName == null ? "" : gridName);
  }

  private void saveMeltAtiConstant() {
    String text = meltAtiConstantField.getText();
    // Like the other constant savers, this passes the text as typed, even when it is empty.
    basin.setMeltAtiValueFromText(text);
  }

}
