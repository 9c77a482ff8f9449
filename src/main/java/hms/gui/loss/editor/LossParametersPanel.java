/*
 * Builds the editor rows for an EnergyBudgetLossRate loss model: a canopy method combo, content or
 * deficit fields, a capillarity combo, suction or sorptivity, conductivity and impervious fields.
 * The constructor creates a LossParametersListener and then every control, and each control is
 * filled from the model by a refresh method that the listener also calls on model changes. The two
 * combos decide which rows getComponents shows and which fields applyValues writes back. detach
 * unregisters the listener.
 */
package hms.gui.loss.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.choice.OutflowTypeList;
import hms.gui.choice.SedimentTypeList;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.loss.CapillarityMethod;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.GreenAmptReporter;
import hms.model.basin.loss.InitialMethod;
import hms.model.basin.loss.InitialVariable;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The panel to edit the loss method parameters.
 */
public class LossParametersPanel extends LossRateComponents {

  // model
  private final EnergyBudgetLossRate model;

  /**
   * Listener that calls this panel's refresh methods. It is unregistered by detach.
   */
  private final GreenAmptReporter modelListener;

  // canopy
  /**
   * Canopy storage method label.
   **/
  private FormLabel canopyMethodLabel;

  /**
   * Canopy storage method selection.
   **/
  private OutflowTypeList canopyMethodCombo;

  // initial content
  /**
   * Initial content label.
   **/
  private FormLabel initialContentLabel;

  /**
   * Edit box for initial content.
   **/
  private ValueField initialContentField;

  // max content
  /**
   * Maximum content label.
   **/
  private FormLabel satContentLabel;

  /**
   * Edit box for maximum content.
   **/
  private ValueField satContentField;

  // initial deficit
  /**
   * Initial deficit label.
   **/
  private FormLabel initialDeficitLabel;

  /**
   * Edit box for initial deficit.
   **/
  private ValueField initialDeficitField;

  // capillarity option
  /**
   * Capillarity option label.
   **/
  private FormLabel capillarityLabel;

  /**
   * Capillarity option selection.
   **/
  private SedimentTypeList capillarityCombo;

  // wetting front suction
  /**
   * Wetting front suction label.
   **/
  private FormLabel wettingLabel;

  /**
   * Edit box for wetting front suction.
   **/
  private ValueField wettingField;

  // soil sorptivity
  /**
   * Soil sorptivity label.
   **/
  private FormLabel sorptivityLabel;

  /**
   * Edit box for soil sorptivity.
   **/
  private ValueField sorptivityField;

  // average conductivity
  /**
   * Average conductivity label.
   **/
  private FormLabel conductivityLabel;

  /**
   * Edit box for average conductivity.
   **/
  private ValueField conductivityField;

  // impervious percent
  /**
   * Impervious percent label.
   **/
  private FormLabel imperviousLabel;

  /**
   * Edit box for impervious percent.
   **/
  private ValueField imperviousField;

  /**
   * Create a new panel for the loss method.
   *
   * @param model loss method model
   */
  public LossParametersPanel(EnergyBudgetLossRate model) {
    // The model is stored before createModel passes it to the listener. The controls, which the
    // refresh methods need, are built only afterwards.
    this.model = model;
    this.modelListener = createModel();
    initComponents();
  }

  private GreenAmptReporter createModel() {
    return new LossParametersListener(this, model);
  }

  @Override
  public void detach() {
    // Uses the unregister method the listener inherits.
    if (modelListener != null) {
      modelListener.unregister();
    }
  }

  /**
   * Initialize all of the components needed for the panel.
   */
  private void initComponents() {
    // Both combos are built here, before getComponents or applyValues can run, because both
    // methods read them to choose rows.
    buildCanopyMethodControls();
    buildInitialContentControls();
    buildSatContentControls();
    buildInitialDeficitControls();
    buildCapillarityControls();
    buildWettingControls();
    buildSorptivityControls();
    buildConductivityControls();
    buildImperviousControls();
  }

  private void buildCanopyMethodControls() {
    canopyMethodLabel = new FormLabel(Messages.getText("CSM_Canopy_Initial_Method_L"), true);
    canopyMethodLabel.setToolTipText(Messages.getText("CSM_Canopy_Initial_Method_TT"));

    canopyMethodCombo = new OutflowTypeList();
    refreshCanopyMethod();
    // The listener is added after the first refresh, so filling from the model does not reach
    // fireRefresh. A user change switches between the initial deficit row and the two content
    // rows.
    canopyMethodCombo.addActionListener(evt -> fireRefresh());
  }

  private void buildInitialContentControls() {
    initialContentLabel = new FormLabel(Messages.getText("LAM_InitialContent_L"), true);
    initialContentLabel.setToolTipText(Messages.getText("LAM_InitialContent_TT"));

    initialContentField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshInitialContent();
  }

  private void buildSatContentControls() {
    satContentLabel = new FormLabel(Messages.getText("LAM_SatContent_L"), true);
    satContentLabel.setToolTipText(Messages.getText("LAM_SatContent_TT"));

    satContentField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshSatContent();
  }

  private void buildInitialDeficitControls() {
    initialDeficitLabel = new FormLabel(Messages.getText("LAM_InitialDeficit_L"), true);
    initialDeficitLabel.setToolTipText(Messages.getText("LAM_InitialDeficit_TT"));

    initialDeficitField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshInitialDeficit();
  }

  private void buildCapillarityControls() {
    capillarityLabel = new FormLabel(Messages.getText("LAM_GreenAmptCapillarityParameterOption_L"), true);
    capillarityLabel.setToolTipText(Messages.getText("LAM_GreenAmptCapillarityParameterOption_TT"));

    capillarityCombo = new SedimentTypeList();
    refreshCapillarity();
    // Added after the first refresh, as with the canopy combo. A change switches between the
    // wetting row and the sorptivity row.
    capillarityCombo.addActionListener(evt -> fireRefresh());
  }

  private void buildWettingControls() {
    wettingLabel = new FormLabel(Messages.getText("LAM_Wetting_L"), true);
    wettingLabel.setToolTipText(Messages.getText("LAM_Wetting_TT"));

    wettingField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshWetting();
  }

  private void buildSorptivityControls() {
    sorptivityLabel = new FormLabel(Messages.getText("LAM_SoilSorptivity_L"), true);
    sorptivityLabel.setToolTipText(Messages.getText("LAM_SoilSorptivity_TT"));

    sorptivityField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshSorptivity();
  }

  private void buildConductivityControls() {
    conductivityLabel = new FormLabel(Messages.getText("LAM_Cond_L"), true);
    conductivityLabel.setToolTipText(Messages.getText("LAM_Cond_TT"));

    conductivityField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshConductivity();
  }

  private void buildImperviousControls() {
    imperviousLabel = new FormLabel(Messages.getText("LAM_Imperv_L"), true);
    imperviousLabel.setToolTipText(Messages.getText("LAM_Imperv_TT"));

    imperviousField = new ValueField(DataFormats.minimalBlock.getSize());
    refreshImpervious();
  }

  final void refreshCanopyMethod() {
    // The model holds an InitialVariable, which is mapped to an InitialMethod and selected by its
    // display string. applyCanopyMethod maps the selection back through getVariable.
    var displayedType = InitialMethod.fromVariable(model.getInitialVariable());

    var interactiveType = displayedType.getDisplayString();
    canopyMethodCombo.selectItem(interactiveType);
  }

  final void refreshInitialContent() {
    // A null value shows as an empty field. The text is displayed without number normalization.
    String text = Optional.ofNullable(model.getInitialContent())
        .map(ParameterValue::toString)
        .orElse("");

    initialContentField.setDisplayText(text);
  }

  final void refreshSatContent() {
    String text = Optional.ofNullable(model.getSaturatedContent())
        .map(ParameterValue::toString)
        .orElse("");

    satContentField.setDisplayText(text);
  }

  final void refreshInitialDeficit() {
    String text = Optional.ofNullable(model.getInitialDeficit())
        .map(ParameterValue::toString)
        .orElse("");

    initialDeficitField.setDisplayText(text);
  }

  final void refreshCapillarity() {
    // Selected by display name. The model must report a non-null capillarity method, because
    // getDisplayName is called on it directly.
    var displayedType = model.getCapillarityMethod();

    var interactiveType = displayedType.getDisplayName();
    capillarityCombo.selectItem(interactiveType);
  }

  final void refreshWetting() {
    // The units come from the same ParameterValue as the text, so the label and the field change
    // together, and a null value clears both.
    ParameterValue wetting = model.getWettingFrontSuction();

    String label = Optional.ofNullable(wetting)
        .map(ParameterValue::getUnitsLabel)
        .orElse("");

    String text = Optional.ofNullable(wetting)
        .map(ParameterValue::toString)
        .orElse("");

    wettingLabel.setUnitsLabel(label);
    wettingField.setDisplayText(text);

  }

  final void refreshSorptivity() {
    // Same units-and-text handling as refreshWetting.
    ParameterValue sorptivity = model.getSoilSorptivity();

    String label = Optional.ofNullable(sorptivity)
        .map(ParameterValue::getUnitsLabel)
        .orElse("");

    String text = Optional.ofNullable(sorptivity)
        .map(ParameterValue::toString)
        .orElse("");

    sorptivityLabel.setUnitsLabel(label);
    sorptivityField.setDisplayText(text);
  }

  final void refreshConductivity() {
    // Same units-and-text handling as refreshWetting.
    ParameterValue conductivity = model.getConductivity();

    String label = Optional.ofNullable(conductivity)
        .map(ParameterValue::getUnitsLabel)
        .orElse("");

    String text = Optional.ofNullable(conductivity)
        .map(ParameterValue::toString)
        .orElse("");

    conductivityLabel.setUnitsLabel(label);
    conductivityField.setDisplayText(text);
  }

  final void refreshImpervious() {
    // Same units-and-text handling as refreshWetting.
    ParameterValue impervious = model.getPercentImpervious();

    String label = Optional.ofNullable(impervious)
        .map(ParameterValue::getUnitsLabel)
        .orElse("");

    String text = Optional.ofNullable(impervious)
        .map(ParameterValue::toString)
        .orElse("");

    imperviousLabel.setUnitsLabel(label);
    imperviousField.setDisplayText(text);
  }

  @Override
  public Component[] getComponents() {
    // Rows are rebuilt on each call from the combo selections. Deficit mode shows one initial
    // deficit row in place of the initial and saturated content rows, and suction mode shows the
    // wetting row in place of sorptivity. For example, deficit and suction together give six rows
    // of three, 18 components, while content with sorptivity gives seven rows, 21 components.
    List<Component> rows = new ArrayList<>(List.of(
        canopyMethodRow()));

    if (isDeficitMode()) {
      rows.addAll(List.of(initialDeficitRow()));
    } else {
      rows.addAll(List.of(initialContentRow()));
      rows.addAll(List.of(satContentRow()));
    }

    rows.addAll(List.of(capillarityRow()));

    if (isSuctionMode()) {
      rows.addAll(List.of(wettingRow()));
    } else {
      rows.addAll(List.of(sorptivityRow()));
    }

    rows.addAll(List.of(conductivityRow()));
    rows.addAll(List.of(imperviousRow()));

    return rows.toArray(Component[]::new);
  }

  private Component[] canopyMethodRow() {
    return new Component[]{
        canopyMethodLabel,
        canopyMethodCombo,
        /* GAP */ TableLayout.createSpacer()
    };
  }

  private Component[] initialContentRow() {
    return new Component[]{
        initialContentLabel,
        initialContentField,
        /* GAP */ TableLayout.createSpacer()
    };
  }

  private Component[] satContentRow() {
    return new Component[]{
        satContentLabel,
        satContentField,
        /* GAP */ TableLayout.createSpacer()
    };
  }

  private Component[] initialDeficitRow() {
    return new Component[]{
        initialDeficitLabel,
        initialDeficitField,
        /* GAP */ TableLayout.createSpacer()
    };
  }

  private Component[] capillarityRow() {
    return new Component[]{
        capillarityLabel,
        capillarityCombo,
        /* GAP */ TableLayout.createSpacer()
    };
  }

  private Component[] wettingRow() {
    return new Component[]{
        wettingLabel,
        wettingField,
        /* GAP */ TableLayout.createSpacer()
    };
  }

  private Component[] sorptivityRow() {
    return new Component[]{
        sorptivityLabel,
        sorptivityField,
        /* GAP */ TableLayout.createSpacer()
    };
  }

  private Component[] conductivityRow() {
    return new Component[]{
        conductivityLabel,
        conductivityField,
        /* GAP */ TableLayout.createSpacer()
    };
  }

  private Component[] imperviousRow() {
    return new Component[]{
        imperviousLabel,
        imperviousField,
        /* GAP */ TableLayout.createSpacer()
    };
  }

  @Override
  public void applyValues() {
    // Both combos are applied before the fields they govern. Only the fields visible under the
    // current selections are written, and text in hidden fields is not sent to the model.
    applyCanopyMethod();

    if (isDeficitMode()) {
      applyInitialDeficit();
    } else {
      applyInitialContent();
      applySatContent();
    }

    applyCapillarity();

    if (isSuctionMode()) {
      applyWetting();
    } else {
      applySorptivity();
    }

    applyConductivity();

    applyImpervious();
  }

  private void applyCanopyMethod() {
    // selectedInitialMethod must be non-null, because getVariable is called on it directly.
    InitialMethod selected = canopyMethodCombo.selectedInitialMethod();
    InitialVariable value = selected.getVariable();
    model.setInitialVariable(value);
  }

  private void applyInitialContent() {
    String text = initialContentField.getText();
    // The field text is passed unparsed, and converting it is left to the model setter.
    model.setInitialContent(text);
  }

  private void applySatContent() {
    String text = satContentField.getText();
    model.setSaturatedContent(text);
  }

  private void applyInitialDeficit() {
    String text = initialDeficitField.getText();
    model.setInitialDeficit(text);
  }

  private void applyCapillarity() {
    CapillarityMethod selected = capillarityCombo.selectedCapillarityMethod();
    model.setCapillarityMethod(selected);
  }

  private void applyWetting() {
    String text = wettingField.getText();
    model.setWettingFrontSuction(text);
  }

  private void applyConductivity() {
    String text = conductivityField.getText();
    model.setConductivity(text);
  }

  private void applySorptivity() {
    String text = sorptivityField.getText();
    model.setSoilSorptivity(text);
  }

  private void applyImpervious() {
    String text = imperviousField.getText();
    model.setPercentImpervious(text);
  }

  private boolean isDeficitMode() {
    // The mode is read from the combo, not the model, so getComponents and applyValues follow a
    // selection that has not yet been applied.
    var selectedType = canopyMethodCombo.selectedInitialMethod();
    return selectedType == InitialMethod.DEFICIT;
  }

  private boolean isSuctionMode() {
    // Like isDeficitMode, this reads the combo rather than the model.
    var selectedType = capillarityCombo.selectedCapillarityMethod();
    return selectedType == CapillarityMethod.SUCTION;
  }

}
