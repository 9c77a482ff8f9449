/*
 * Builds a form for the temperature-index snow parameters of a BandedSnowBase model and moves
 * values both ways between the model and the editors. Construction first creates a loader from the
 * model's TemperatureIndexParameters, then creates each label and editor and fills it from the
 * model through a populate method. getComponents lays the editors out as rows of three cells. For
 * the wet melt, dry melt and ground melt sections it adds only the detail row that matches the
 * method currently chosen. applyValues reads every editor back into the model; each detail writer
 * acts only when its method is selected, and it clears the slots of the other options. release
 * closes the loader and calls release or refresh on the pattern and table editors.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.choice.BasinSubtypeBox;
import hms.gui.choice.DischargeComboBox;
import hms.gui.choice.ModelTypeComboBox;
import hms.gui.choice.PatternValueChooser;
import hms.gui.choice.PercentTableEditor;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.button.PairedDataPatternChooserButton;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.snow.BandedSnowBase;
import hms.model.basin.snow.GroundMeltMethod;
import hms.model.basin.snow.ParameterListener;
import hms.model.basin.snow.ParameterName;
import hms.model.basin.snow.SnowMethodType;
import hms.model.basin.snow.TemperatureIndexParameters;
import hms.model.basin.snow.WetMeltMethod;
import hms.model.data.PairedDataType;
import hms.model.data.DataFormats.DateTextFilter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TempIndexBase extends ModelPanelBase {
  /**
   * The snow model read by every populate method and written by every apply method. The
   * constructor dereferences it in createLoader, so it is non-null by the time any editor is built
   * or filled.
   */
  private final BandedSnowBase model;
  /**
   * Built from this panel and the model's TemperatureIndexParameters before any editor exists, and
   * closed first in release.
   */
  private final ParameterListener loader;
  /**
   * Each parameter has a FormLabel and an editor. Labels of numeric fields also show the units of
   * the model value, and pattern and function editors are paired with a chooser button built
   * around them.
   */
  private FormLabel rainTempLabel;
  private ValueField rainTempInput;
  private FormLabel baseTempLabel;
  private ValueField baseTempInput;
  private FormLabel dryRateLabel;
  private ValueField dryRateInput;
  private FormLabel wetMeltMethodLabel;
  private BasinSubtypeBox wetMeltMethodChooser;
  private FormLabel wetRateLabel;
  private ValueField wetRateInput;
  private FormLabel wetMeltPatternLabel;
  private PatternValueChooser wetMeltPattern;
  private PairedDataPatternChooserButton wetMeltPatternChooser;
  private FormLabel dryLimitLabel;
  private ValueField dryLimitInput;
  private FormLabel dryMeltMethodLabel;
  private ModelTypeComboBox dryMeltMethodChooser;
  private FormLabel dryMeltLabel;
  private ValueField dryMeltInput;
  private FormLabel dryMeltPatternLabel;
  private PatternValueChooser dryMeltPattern;
  private PairedDataPatternChooserButton dryMeltPatternChooser;
  private FormLabel atiMeltFuncLabel;
  private PercentTableEditor atiMeltFunc;
  private PairedDataChooserButton atiMeltFuncChooser;
  private FormLabel snowLimitLabel;
  private ValueField snowLimitInput;
  private FormLabel ccFuncLabel;
  private PercentTableEditor ccFunc;
  private PairedDataChooserButton ccFuncChooser;
  private FormLabel ccAtiLabel;
  private ValueField ccAtiInput;
  private FormLabel liquidLabel;
  private ValueField liquidInput;
  private FormLabel groundMethodLabel;
  private DischargeComboBox groundMethodChooser;
  private FormLabel groundMeltLabel;
  private ValueField groundMeltInput;
  private FormLabel groundPatternLabel;
  private PatternValueChooser groundPattern;
  private PairedDataPatternChooserButton groundPatternChooser;

  /**
   * Order matters here: the model must be stored before createLoader reads it, and buildComponents
   * runs last because every init method fills its editor from the model.
   */
  public TempIndexBase(BandedSnowBase model) {
    this.model = model;
    loader = createLoader();
    buildComponents();
  }

  /**
   * The loader receives this panel while its component fields are still null, since
   * buildComponents has not run yet.
   */
  private ParameterListener createLoader() {
    return new TempIndexLoader(this, model.getTemperatureIndexParameters());
  }

  /**
   * Closes the loader, calls release on the three pattern choosers and calls refresh on the two
   * percent table editors, skipping any field that is null.
   */
  @Override
  public void release() {
    if (loader != null) loader.close();
    if (wetMeltPattern != null) wetMeltPattern.release();
    if (dryMeltPattern != null) dryMeltPattern.release();
    if (atiMeltFunc != null) atiMeltFunc.refresh();
    if (ccFunc != null) ccFunc.refresh();
    if (groundPattern != null) groundPattern.release();
  }

  /**
   * Each init builds its label, gives it a tooltip from Messages, builds the editor and fills it,
   * so the editors hold the model's values as soon as the constructor returns. The call order here
   * does not decide layout, which getComponents builds separately.
   */
  private void buildComponents() {
    initRainTemp();
    initBaseTemp();
    initDryRate();
    initWetMeltMethod();
    initWetRate();
    initWetMeltPattern();
    initDryLimit();
    initDryMeltMethod();
    initDryMelt();
    initDryMeltPattern();
    initAtiMeltFunc();
    initSnowLimit();
    initCcFunc();
    initCcAti();
    initLiquid();
    initGroundMethod();
    initGroundMelt();
    initGroundPattern();
  }

  /**
   * populateRainTemp sets both the label's units and the field's text, so both must exist before
   * that call.
   */
  private void initRainTemp() {
    rainTempLabel = new FormLabel(Messages.getText("TempIndex_RainTemp_L"), true);
    rainTempLabel.setToolTipText(Messages.getText("TempIndex_RainTemp_TT"));
    rainTempInput = new ValueField(DateTextFilter.INSTANCE.create());
    populateRainTemp();
  }

  /**
   * Same steps as initRainTemp, filled by populateBaseTemp.
   */
  private void initBaseTemp() {
    baseTempLabel = new FormLabel(Messages.getText("TempIndex_BaseTemp_L"), true);
    baseTempLabel.setToolTipText(Messages.getText("TempIndex_BaseTemp_TT"));
    baseTempInput = new ValueField(DateTextFilter.INSTANCE.create());
    populateBaseTemp();
  }

  /**
   * Filled by populateDryRate, which sets text only, so setUnits is never called on this label.
   */
  private void initDryRate() {
    dryRateLabel = new FormLabel(Messages.getText("TempIndex_DryRate_L"));
    dryRateLabel.setToolTipText(Messages.getText("TempIndex_DryRate_TT"));
    dryRateInput = new ValueField(DateTextFilter.INSTANCE.create());
    populateDryRate();
  }

  /**
   * The action listener is attached after populateWetMeltMethod has made the initial selection, so
   * that selection happens before this listener exists. Later changes to the chooser call
   * fireRefresh.
   */
  private void initWetMeltMethod() {
    wetMeltMethodLabel = new FormLabel(Messages.getText("TempIndex_WetMeltMethod_L"));
    wetMeltMethodLabel.setToolTipText(Messages.getText("TempIndex_WetMeltMethod_TT"));
    wetMeltMethodChooser = new BasinSubtypeBox();
    populateWetMeltMethod();
    wetMeltMethodChooser.addActionListener(event -> fireRefresh());
  }

  /**
   * wetMeltRows shows this row only when the wet melt method is FIXED_VALUE.
   */
  private void initWetRate() {
    wetRateLabel = new FormLabel(Messages.getText("TempIndex_WetRate_L"), true);
    wetRateLabel.setToolTipText(Messages.getText("TempIndex_WetRate_TT"));
    wetRateInput = new ValueField(DateTextFilter.INSTANCE.create());
    populateWetRate();
  }

  /**
   * The chooser is filled by populateWetMeltPattern before the PairedDataPatternChooserButton is
   * built around it. Its row appears only for ANNUAL_PATTERN.
   */
  private void initWetMeltPattern() {
    wetMeltPatternLabel = new FormLabel(Messages.getText("TempIndex_WetMeltPattern_L"), true);
    wetMeltPatternLabel.setToolTipText(Messages.getText("TempIndex_WetMeltPattern_TT"));
    wetMeltPattern = new PatternValueChooser(ParameterName.WET_MELT_RATE);
    populateWetMeltPattern();
    wetMeltPatternChooser = new PairedDataPatternChooserButton(wetMeltPattern);
    wetMeltPatternChooser.setToolTipText(Messages.getText("TempIndex_WetMeltPattern_Chooser_TT"));
  }

  /**
   * Filled by populateDryLimit; this row is always shown.
   */
  private void initDryLimit() {
    dryLimitLabel = new FormLabel(Messages.getText("TempIndex_DryLimit_L"));
    dryLimitLabel.setToolTipText(Messages.getText("TempIndex_DryLimit_TT"));
    dryLimitInput = new ValueField(DateTextFilter.INSTANCE.create());
    populateDryLimit();
  }

  /**
   * As with the wet melt chooser, the listener is added after the initial selection, so the
   * selection made during construction happens before it exists.
   */
  private void initDryMeltMethod() {
    dryMeltMethodLabel = new FormLabel(Messages.getText("TempIndex_DryMeltMethod_L"));
    dryMeltMethodLabel.setToolTipText(Messages.getText("TempIndex_DryMeltMethod_TT"));
    dryMeltMethodChooser = new ModelTypeComboBox();
    populateDryMeltMethod();
    dryMeltMethodChooser.addActionListener(event -> fireRefresh());
  }

  /**
   * Shown only when the dry melt method is FIXED_VALUE.
   */
  private void initDryMelt() {
    dryMeltLabel = new FormLabel(Messages.getText("TempIndex_DryMelt_L"), true);
    dryMeltLabel.setToolTipText(Messages.getText("TempIndex_DryMelt_TT"));
    dryMeltInput = new ValueField(DateTextFilter.INSTANCE.create());
    populateDryMelt();
  }

  /**
   * Shown only when the dry melt method is ANNUAL_PATTERN. The pattern name comes from
   * TemperatureIndexParameters rather than from the model directly.
   */
  private void initDryMeltPattern() {
    dryMeltPatternLabel = new FormLabel(Messages.getText("TempIndex_DryMeltPttn_L"), true);
    dryMeltPatternLabel.setToolTipText(Messages.getText("TempIndex_DryMeltPttn_TT"));
    dryMeltPattern = new PatternValueChooser(ParameterName.DRY_MELT_RATE);
    populateDryMeltPattern();
    dryMeltPatternChooser = new PairedDataPatternChooserButton(dryMeltPattern);
    dryMeltPatternChooser.setToolTipText(Messages.getText("TempIndex_DryMeltPttn_Chooser_TT"));
  }

  /**
   * The table editor is tied to PairedDataType.ATI_MELTRATE and is shown only when the dry melt
   * method is ATI_FUNCTION.
   */
  private void initAtiMeltFunc() {
    atiMeltFuncLabel = new FormLabel(Messages.getText("TempIndex_AtiMeltFunc_L"), true);
    atiMeltFuncLabel.setToolTipText(Messages.getText("TempIndex_AtiMeltFunc_TT"));
    atiMeltFunc = new PercentTableEditor(PairedDataType.ATI_MELTRATE);
    populateAtiMeltFunc();
    atiMeltFuncChooser = new PairedDataChooserButton(atiMeltFunc);
    atiMeltFuncChooser.setToolTipText(Messages.getText("TempIndex_AtiMeltFunc_Chooser_TT"));
  }

  /**
   * Always shown; populateSnowLimit fills it with value and units.
   */
  private void initSnowLimit() {
    snowLimitLabel = new FormLabel(Messages.getText("TempIndex_SnowLimit_L"));
    snowLimitLabel.setToolTipText(Messages.getText("TempIndex_SnowLimit_TT"));
    snowLimitInput = new ValueField(DateTextFilter.INSTANCE.create());
    populateSnowLimit();
  }

  /**
   * Unlike the ATI melt editor, this one uses PairedDataType.ATI_COLDRATE and its row is always
   * shown. applyCcFunc writes it with no method check.
   */
  private void initCcFunc() {
    ccFuncLabel = new FormLabel(Messages.getText("TempIndex_CcFunc_L"));
    ccFuncLabel.setToolTipText(Messages.getText("TempIndex_CcFunc_TT"));
    ccFunc = new PercentTableEditor(PairedDataType.ATI_COLDRATE);
    populateCcFunc();
    ccFuncChooser = new PairedDataChooserButton(ccFunc);
    ccFuncChooser.setToolTipText(Messages.getText("TempIndex_CcFunc_Chooser_TT"));
  }

  /**
   * Filled by populateCcAti, which sets text only, so this label never receives units.
   */
  private void initCcAti() {
    ccAtiLabel = new FormLabel(Messages.getText("TempIndex_CcAti_L"));
    ccAtiLabel.setToolTipText(Messages.getText("TempIndex_CcAti_TT"));
    ccAtiInput = new ValueField(DateTextFilter.INSTANCE.create());
    populateCcAti();
  }

  /**
   * Always shown; populateLiquid fills it with value and units.
   */
  private void initLiquid() {
    liquidLabel = new FormLabel(Messages.getText("TempIndex_Liquid_L"));
    liquidLabel.setToolTipText(Messages.getText("TempIndex_Liquid_TT"));
    liquidInput = new ValueField(DateTextFilter.INSTANCE.create());
    populateLiquid();
  }

  /**
   * The listener comes after populateGroundMethod's initial selection, matching the wet and dry
   * melt choosers.
   */
  private void initGroundMethod() {
    groundMethodLabel = new FormLabel(Messages.getText("TempIndex_GroundMethod_L"));
    groundMethodLabel.setToolTipText(Messages.getText("TempIndex_GroundMethod_TT"));
    groundMethodChooser = new DischargeComboBox();
    populateGroundMethod();
    groundMethodChooser.addActionListener(event -> fireRefresh());
  }

  /**
   * Shown only when the ground melt method is FIXED_VALUE.
   */
  private void initGroundMelt() {
    groundMeltLabel = new FormLabel(Messages.getText("TempIndex_GroundMelt_L"));
    groundMeltLabel.setToolTipText(Messages.getText("TempIndex_GroundMelt_TT"));
    groundMeltInput = new ValueField(DateTextFilter.INSTANCE.create());
    populateGroundMelt();
  }

  /**
   * Shown only when the ground melt method is ANNUAL_PATTERN.
   */
  private void initGroundPattern() {
    groundPatternLabel = new FormLabel(Messages.getText("TempIndex_GroundPattern_L"), true);
    groundPatternLabel.setToolTipText(Messages.getText("TempIndex_GroundPattern_TT"));
    groundPattern = new PatternValueChooser(ParameterName.GROUND_MELT_RATE);
    populateGroundPattern();
    groundPatternChooser = new PairedDataPatternChooserButton(groundPattern);
    groundPatternChooser.setToolTipText(Messages.getText("TempIndex_GroundPattern_Chooser_TT"));
  }

  /**
   * Package-private like the other populate methods, so code elsewhere in this package can refill
   * one field. A missing model or a null value gives empty units and empty text. Otherwise the
   * units come from getUnits and the text from toString of the value returned by getSweCheck.
   */
  void populateRainTemp() {
    ParameterValue value = Optional.ofNullable(model).map(BandedSnowBase::getSweCheck).orElse(null);
    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    rainTempLabel.setUnits(name);
    rainTempInput.resetText(text);
  }

  /**
   * Same null handling as populateRainTemp, reading getSnowDepthCheck.
   */
  void populateBaseTemp() {
    ParameterValue value = Optional.ofNullable(model).map(BandedSnowBase::getSnowDepthCheck).orElse(null);
    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    baseTempLabel.setUnits(name);
    baseTempInput.resetText(text);
  }

  /**
   * The Optional chain turns a null model or a null value into empty text; units are not read.
   */
  void populateDryRate() {
    String text = Optional.ofNullable(model).map(BandedSnowBase::getDensityCheck).map(ParameterValue::toString).orElse("");
    dryRateInput.resetText(text);
  }

  /**
   * The model is read directly, with no Optional guard, because the constructor has already
   * dereferenced it. Selection goes by display name, so a model holding ANNUAL_PATTERN selects the
   * entry named ANNUAL_PATTERN.getDisplayName().
   */
  void populateWetMeltMethod() {
    WetMeltMethod type = model.getMeltPatternType();
    // An unset method falls back to a fixed value
    String key = (type == null || type == WetMeltMethod.UNDEFINED) ? WetMeltMethod.FIXED_VALUE.getDisplayName() : type.getDisplayName();
    wetMeltMethodChooser.selectByName(key);
  }

  /**
   * The value from getFixedCheck fills the fixed wet rate field and its label units; null gives
   * empty strings for both.
   */
  void populateWetRate() {
    ParameterValue value = Optional.ofNullable(model).map(BandedSnowBase::getFixedCheck).orElse(null);
    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    wetRateLabel.setUnits(name);
    wetRateInput.resetText(text);
  }

  /**
   * An absent model or a null name becomes an empty name passed to setSelectedName.
   */
  void populateWetMeltPattern() {
    String name = Optional.ofNullable(model).map(BandedSnowBase::getFixedValueName).orElse("");
    wetMeltPattern.setSelectedName(name);
  }

  /**
   * getInitialCheck supplies text and units, with the same empty-string fallback.
   */
  void populateDryLimit() {
    ParameterValue value = Optional.ofNullable(model).map(BandedSnowBase::getInitialCheck).orElse(null);
    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    dryLimitLabel.setUnits(name);
    dryLimitInput.resetText(text);
  }

  /**
   * Same direct model read as populateWetMeltMethod; selection is by display name.
   */
  void populateDryMeltMethod() {
    SnowMethodType type = model.getPatternType();
    // An unset method falls back to the ATI function
    String key = (type == null || type == SnowMethodType.UNDEFINED) ? SnowMethodType.ATI_FUNCTION.getDisplayName() : type.getDisplayName();
    dryMeltMethodChooser.selectByName(key);
  }

  /**
   * Reads getFixedCheck2 for the fixed dry melt field and its units.
   */
  void populateDryMelt() {
    ParameterValue value = Optional.ofNullable(model).map(BandedSnowBase::getFixedCheck2).orElse(null);
    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    dryMeltLabel.setUnits(name);
    dryMeltInput.resetText(text);
  }

  /**
   * A null model or null parameters both yield an empty pattern name.
   */
  void populateDryMeltPattern() {
    String name = Optional.ofNullable(model).map(BandedSnowBase::getTemperatureIndexParameters).map(TemperatureIndexParameters::getDryMeltRatePatternName).orElse("");
    dryMeltPattern.setSelectedName(name);
  }

  /**
   * Passes the name from getMeltRateName to the ATI melt table editor, or empty text when there is
   * none.
   */
  void populateAtiMeltFunc() {
    String name = Optional.ofNullable(model).map(BandedSnowBase::getMeltRateName).orElse("");
    atiMeltFunc.setValue(name);
  }

  /**
   * getMeltCheck supplies text and units.
   */
  void populateSnowLimit() {
    ParameterValue value = Optional.ofNullable(model).map(BandedSnowBase::getMeltCheck).orElse(null);
    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    snowLimitLabel.setUnits(name);
    snowLimitInput.resetText(text);
  }

  /**
   * The name comes from getColdContentName and is empty when absent.
   */
  void populateCcFunc() {
    String name = Optional.ofNullable(model).map(BandedSnowBase::getColdContentName).orElse("");
    ccFunc.setValue(name);
  }

  /**
   * Text only, from getTempCheck.
   */
  void populateCcAti() {
    String text = Optional.ofNullable(model).map(BandedSnowBase::getTempCheck).map(ParameterValue::toString).orElse("");
    ccAtiInput.resetText(text);
  }

  /**
   * getLiquidCheck supplies text and units.
   */
  void populateLiquid() {
    ParameterValue value = Optional.ofNullable(model).map(BandedSnowBase::getLiquidCheck).orElse(null);
    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    liquidLabel.setUnits(name);
    liquidInput.resetText(text);
  }

  /**
   * getMeltCount supplies an integer key that fromIntegerKey maps to the enum. A null result takes
   * the same fallback as UNDEFINED.
   */
  void populateGroundMethod() {
    GroundMeltMethod type = GroundMeltMethod.fromIntegerKey(model.getMeltCount());
    // An unset method falls back to a fixed value
    String key = (type == null || type == GroundMeltMethod.UNDEFINED) ? GroundMeltMethod.FIXED_VALUE.getDisplayName() : type.getDisplayName();
    groundMethodChooser.selectByName(key);
  }

  /**
   * getSnowCheck supplies text and units.
   */
  void populateGroundMelt() {
    ParameterValue value = Optional.ofNullable(model).map(BandedSnowBase::getSnowCheck).orElse(null);
    String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
    String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");
    groundMeltLabel.setUnits(name);
    groundMeltInput.resetText(text);
  }

  /**
   * The name comes from getSnowDepthName.
   */
  void populateGroundPattern() {
    String name = Optional.ofNullable(model).map(BandedSnowBase::getSnowDepthName).orElse("");
    groundPattern.setSelectedName(name);
  }

  /**
   * Flattens every row into one array of cells. Each row helper returns exactly three cells, so
   * the length is three times the row count. Eleven rows always appear, and each of the three
   * method sections adds at most one, giving 33 to 42 cells. For example, wet FIXED_VALUE, dry
   * ATI_FUNCTION and ground ANNUAL_PATTERN give 14 rows and 42 cells. Selections are read on each
   * call, so the layout follows the current choices.
   */
  @Override
  public Component[] getComponents() {
    List<Component> list = new ArrayList<>();
    list.addAll(List.of(rainTempRow()));
    list.addAll(List.of(baseTempRow()));
    list.addAll(List.of(dryRateRow()));
    list.addAll(List.of(wetMeltRows()));
    list.addAll(List.of(dryLimitRow()));
    list.addAll(List.of(dryMeltRows()));
    list.addAll(List.of(snowLimitRow()));
    list.addAll(List.of(ccFuncRow()));
    list.addAll(List.of(ccAtiRow()));
    list.addAll(List.of(liquidRow()));
    list.addAll(List.of(groundRows()));
    return list.toArray(size -> new Component[size]);
  }

  /**
   * Rows with a plain value field fill the third cell with TableLayout.emptyCell so every row
   * keeps three cells.
   */
  private Component[] rainTempRow() {
    return new Component[]{rainTempLabel, rainTempInput, TableLayout.emptyCell()};
  }

  private Component[] baseTempRow() {
    return new Component[]{baseTempLabel, baseTempInput, TableLayout.emptyCell()};
  }

  private Component[] dryRateRow() {
    return new Component[]{dryRateLabel, dryRateInput, TableLayout.emptyCell()};
  }

  // The method row is followed by the row that fits the selected method
  private Component[] wetMeltRows() {
    // With FIXED_VALUE the result is six cells, the method row plus the rate row. ANNUAL_PATTERN
    // also gives six, ending with the pattern chooser button. Any other selection leaves only the
    // three method cells.
    List<Component> list = new ArrayList<>(List.of(wetMeltMethodRow()));
    WetMeltMethod selection = wetMeltMethodChooser.getSelectedType();
    if (selection == WetMeltMethod.FIXED_VALUE) list.addAll(List.of(wetRateRow()));
    if (selection == WetMeltMethod.ANNUAL_PATTERN) list.addAll(List.of(wetMeltPatternRow()));
    return list.toArray(size -> new Component[size]);
  }

  private Component[] wetMeltMethodRow() {
    return new Component[]{wetMeltMethodLabel, wetMeltMethodChooser, TableLayout.emptyCell()};
  }

  private Component[] wetRateRow() {
    return new Component[]{wetRateLabel, wetRateInput, TableLayout.emptyCell()};
  }

  /**
   * Pattern rows put the chooser button in the third cell instead of an empty cell.
   */
  private Component[] wetMeltPatternRow() {
    return new Component[]{wetMeltPatternLabel, wetMeltPattern, wetMeltPatternChooser};
  }

  private Component[] dryLimitRow() {
    return new Component[]{dryLimitLabel, dryLimitInput, TableLayout.emptyCell()};
  }

  /**
   * The selection is compared with three values: FIXED_VALUE adds the fixed value row,
   * ANNUAL_PATTERN the pattern row and ATI_FUNCTION the ATI melt function row. Any other value
   * adds none.
   */
  private Component[] dryMeltRows() {
    List<Component> list = new ArrayList<>(List.of(dryMeltMethodRow()));
    SnowMethodType selection = dryMeltMethodChooser.selectedModelType();
    if (selection == SnowMethodType.FIXED_VALUE) list.addAll(List.of(dryMeltRow()));
    if (selection == SnowMethodType.ANNUAL_PATTERN) list.addAll(List.of(dryMeltPatternRow()));
    if (selection == SnowMethodType.ATI_FUNCTION) list.addAll(List.of(atiMeltRow()));
    return list.toArray(size -> new Component[size]);
  }

  private Component[] dryMeltMethodRow() {
    return new Component[]{dryMeltMethodLabel, dryMeltMethodChooser, TableLayout.emptyCell()};
  }

  private Component[] dryMeltRow() {
    return new Component[]{dryMeltLabel, dryMeltInput, TableLayout.emptyCell()};
  }

  private Component[] dryMeltPatternRow() {
    return new Component[]{dryMeltPatternLabel, dryMeltPattern, dryMeltPatternChooser};
  }

  /**
   * This row appears only through dryMeltRows, while the cold content row from ccFuncRow is always
   * laid out.
   */
  private Component[] atiMeltRow() {
    return new Component[]{atiMeltFuncLabel, atiMeltFunc, atiMeltFuncChooser};
  }

  private Component[] snowLimitRow() {
    return new Component[]{snowLimitLabel, snowLimitInput, TableLayout.emptyCell()};
  }

  private Component[] ccFuncRow() {
    return new Component[]{ccFuncLabel, ccFunc, ccFuncChooser};
  }

  private Component[] ccAtiRow() {
    return new Component[]{ccAtiLabel, ccAtiInput, TableLayout.emptyCell()};
  }

  private Component[] liquidRow() {
    return new Component[]{liquidLabel, liquidInput, TableLayout.emptyCell()};
  }

  /**
   * Same shape as wetMeltRows, keyed on selectedGroundMeltMethod.
   */
  private Component[] groundRows() {
    List<Component> list = new ArrayList<>(List.of(groundMethodRow()));
    GroundMeltMethod selection = groundMethodChooser.selectedGroundMeltMethod();
    if (selection == GroundMeltMethod.FIXED_VALUE) list.addAll(List.of(groundMeltRow()));
    if (selection == GroundMeltMethod.ANNUAL_PATTERN) list.addAll(List.of(groundPatternRow()));
    return list.toArray(size -> new Component[size]);
  }

  private Component[] groundMethodRow() {
    return new Component[]{groundMethodLabel, groundMethodChooser, TableLayout.emptyCell()};
  }

  private Component[] groundMeltRow() {
    return new Component[]{groundMeltLabel, groundMeltInput, TableLayout.emptyCell()};
  }

  private Component[] groundPatternRow() {
    return new Component[]{groundPatternLabel, groundPattern, groundPatternChooser};
  }

  /**
   * Each method setter runs before its detail writers. The detail writers test the chooser, not
   * the model, so in each section only the writer matching the current selection does anything.
   * Fields outside the three sections are written unconditionally, and a null model makes every
   * write a no-op through Optional.
   */
  @Override
  public void applyValues() {
    applyRainTemp();
    applyBaseTemp();
    applyDryRate();
    applyWetMeltMethod();
    applyWetRate();
    applyWetMeltPattern();
    applyDryLimit();
    applyDryMeltMethod();
    applyDryMelt();
    applyDryMeltPattern();
    applyAtiMeltFunc();
    applySnowLimit();
    applyCcFunc();
    applyCcAti();
    applyLiquid();
    applyGroundMethod();
    applyGroundMelt();
    applyGroundPattern();
  }

  /**
   * The text goes to lookupPatternIndex unchanged.
   */
  private void applyRainTemp() {
    String text = rainTempInput.getText();
    Optional.ofNullable(model).ifPresent(m->m.lookupPatternIndex(text));
  }

  /**
   * The text goes unchanged to lookupParameterIndex.
   */
  private void applyBaseTemp() {
    String text = baseTempInput.getText();
    Optional.ofNullable(model).ifPresent(m->m.lookupParameterIndex(text));
  }

  /**
   * The text goes unchanged to getMeltRateIndex; the return value is not used.
   */
  private void applyDryRate() {
    String text = dryRateInput.getText();
    Optional.ofNullable(model).ifPresent(m->m.getMeltRateIndex(text));
  }

  /**
   * The selection is passed to setMeltPatternType whatever its value, including one that no detail
   * row matches.
   */
  private void applyWetMeltMethod() {
    WetMeltMethod selection = wetMeltMethodChooser.getSelectedType();
    Optional.ofNullable(model).ifPresent(m->m.setMeltPatternType(selection));
  }

  // Only the selected method's value is stored; the alternative is cleared
  private void applyWetRate() {
    // Example: with FIXED_VALUE and text "2.5", getMeltIndex receives "2.5" and setDensityName
    // receives an empty name. With ANNUAL_PATTERN this method returns at once, and
    // applyWetMeltPattern does the reverse.
    WetMeltMethod selection = wetMeltMethodChooser.getSelectedType();
    if (selection != WetMeltMethod.FIXED_VALUE) return;
    String text = wetRateInput.getText();
    Optional.ofNullable(model).ifPresent(m->m.getMeltIndex(text));
    Optional.ofNullable(model).ifPresent(m->m.setDensityName(""));
  }

  private void applyWetMeltPattern() {
    WetMeltMethod selection = wetMeltMethodChooser.getSelectedType();
    if (selection != WetMeltMethod.ANNUAL_PATTERN) return;
    // A chooser with no selection gives a null name, which is written as an empty name.
    String name = wetMeltPattern.getSelectedName();
    Optional.ofNullable(model).ifPresent(m->m.getMeltIndex(""));
    Optional.ofNullable(model).ifPresent(m->m.setDensityName(name == null ? "" : name));
  }

  /**
   * The text goes unchanged to lookupAnnualIndex.
   */
  private void applyDryLimit() {
    String text = dryLimitInput.getText();
    Optional.ofNullable(model).ifPresent(m->m.lookupAnnualIndex(text));
  }

  /**
   * The selected type is passed to indexOfMode on every apply; its result is not used.
   */
  private void applyDryMeltMethod() {
    SnowMethodType selection = dryMeltMethodChooser.selectedModelType();
    Optional.ofNullable(model).ifPresent(m->m.indexOfMode(selection));
  }

  /**
   * Dry melt has three options, each owning one slot: the fixed text, the name passed to
   * setSnowTempName, or the name passed to setMeltRateName. Whichever branch matches the selection
   * fills its own slot and empties the other two.
   */
  private void applyDryMelt() {
    // Example: FIXED_VALUE with text "0.8" sends "0.8" to getFixedValueIndex and empty names to
    // setSnowTempName and setMeltRateName.
    SnowMethodType selection = dryMeltMethodChooser.selectedModelType();
    if (selection != SnowMethodType.FIXED_VALUE) return;
    String text = dryMeltInput.getText();
    Optional.ofNullable(model).ifPresent(m->m.getFixedValueIndex(text));
    Optional.ofNullable(model).ifPresent(m->m.setSnowTempName(""));
    Optional.ofNullable(model).ifPresent(m->m.setMeltRateName(""));
  }

  private void applyDryMeltPattern() {
    SnowMethodType selection = dryMeltMethodChooser.selectedModelType();
    if (selection != SnowMethodType.ANNUAL_PATTERN) return;
    // The pattern name takes the setSnowTempName slot, and the fixed text and the melt rate name
    // are emptied.
    String name = dryMeltPattern.getSelectedName();
    Optional.ofNullable(model).ifPresent(m->m.getFixedValueIndex(""));
    Optional.ofNullable(model).ifPresent(m->m.setSnowTempName(name == null ? "" : name));
    Optional.ofNullable(model).ifPresent(m->m.setMeltRateName(""));
  }

  private void applyAtiMeltFunc() {
    SnowMethodType selection = dryMeltMethodChooser.selectedModelType();
    if (selection != SnowMethodType.ATI_FUNCTION) return;
    String name = atiMeltFunc.getValue();
    // The ATI branch keeps only the function name given to setMeltRateName. A null value becomes an
    // empty name.
    Optional.ofNullable(model).ifPresent(m->m.getFixedValueIndex(""));
    Optional.ofNullable(model).ifPresent(m->m.setSnowTempName(""));
    Optional.ofNullable(model).ifPresent(m->m.setMeltRateName(name == null ? "" : name));
  }

  /**
   * The text goes unchanged to getColdIndex.
   */
  private void applySnowLimit() {
    String text = snowLimitInput.getText();
    Optional.ofNullable(model).ifPresent(m->m.getColdIndex(text));
  }

  /**
   * Written on every apply with no method check. A null table value becomes an empty name passed
   * to setSweName.
   */
  private void applyCcFunc() {
    String name = ccFunc.getValue();
    Optional.ofNullable(model).ifPresent(m->m.setSweName(name == null ? "" : name));
  }

  /**
   * The text goes unchanged to getDensityIndex.
   */
  private void applyCcAti() {
    String text = ccAtiInput.getText();
    Optional.ofNullable(model).ifPresent(m->m.getDensityIndex(text));
  }

  /**
   * The text goes unchanged to getCoverageIndex.
   */
  private void applyLiquid() {
    String text = liquidInput.getText();
    Optional.ofNullable(model).ifPresent(m->m.getCoverageIndex(text));
  }

  /**
   * Unlike the wet and dry method setters, this one writes through TemperatureIndexParameters, so
   * null parameters skip the write, as a null model does.
   */
  private void applyGroundMethod() {
    GroundMeltMethod selection = groundMethodChooser.selectedGroundMeltMethod();
    Optional.ofNullable(model).map(BandedSnowBase::getTemperatureIndexParameters).ifPresent(p->p.setGroundMeltMethod(selection));
  }

  /**
   * FIXED_VALUE sends the text to getLiquidIndex and clears the name given to setCoverageName.
   * applyGroundPattern does the reverse for ANNUAL_PATTERN.
   */
  private void applyGroundMelt() {
    GroundMeltMethod selection = groundMethodChooser.selectedGroundMeltMethod();
    if (selection != GroundMeltMethod.FIXED_VALUE) return;
    String text = groundMeltInput.getText();
    Optional.ofNullable(model).ifPresent(m->m.getLiquidIndex(text));
    Optional.ofNullable(model).ifPresent(m->m.setCoverageName(""));
  }

  private void applyGroundPattern() {
    GroundMeltMethod selection = groundMethodChooser.selectedGroundMeltMethod();
    if (selection != GroundMeltMethod.ANNUAL_PATTERN) return;
    // A null pattern name is written as an empty name, while getLiquidIndex receives empty text.
    String name = groundPattern.getSelectedName();
    Optional.ofNullable(model).ifPresent(m->m.getLiquidIndex(""));
    Optional.ofNullable(model).ifPresent(m->m.setCoverageName(name == null ? "" : name));
  }
}
