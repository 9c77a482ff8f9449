/*
 * Builds the form for a reservoir whose outflow comes from a gage. The form holds the shared route
 * rows from ReservoirEditor2, then rows for the outflow gage, maximum release and storage
 * capacity. Each field is loaded from the SpecifiedOutflowRoute during construction. A
 * GageReleaseListener calls the same update methods again when the route reports a change. Edits
 * stay in the widgets until apply writes them to the route. isModified is true when the nested
 * editor or any of the three fields says it is modified.
 */
package hms.gui.reservoir;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.choice.GageComboBox;
import hms.gui.button.GageChooserButton;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.reservoir.ReservoirDataAdapter;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.data.DataFormats;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a Reservoir with Specified release.
 */
public class GageReleaseEditor extends ElementEditor {

  private final SpecifiedOutflowRoute releaseElement; // route element
  /**
   * Created in the constructor, before initComponents, and holds this editor; on route events it
   * calls updateFlowGage, updateMaxRelease or updateMaxCapacity.
   */
  private final ReservoirDataAdapter releaseListener;
  private ReservoirEditor2 flowEditor;
  private FormLabel flowGageLabel;
  private GageComboBox flowGageField;
  private GageChooserButton flowGagePanel;
  private FormLabel maxReleaseLabel;
  private ValueField maxReleaseField;
  private FormLabel maxCapacityLabel;
  private ValueField maxCapacityField;

  /**
   * Constructs a GageReleaseEditor for the given Reservoir element with defined Route.
   *
   * @param releaseElement the specified release route to show data from.
   */
  public GageReleaseEditor(SpecifiedOutflowRoute releaseElement) {
    this.releaseElement = releaseElement;
    releaseListener = createReleaseListener();
    // Must run after releaseElement is assigned, because every init step loads its starting value
    // from the route.
    initComponents();
  }

  private ReservoirDataAdapter createReleaseListener() {
    return new GageReleaseListener(this, releaseElement);
  }

  @Override
  public void refresh() {
    flowEditor.refresh();
    releaseListener.detach();
  }

  private void initComponents() {
    flowEditor = new ReservoirEditor2(releaseElement);
    // Each init step creates its label and field before calling its update method, because the
    // update writes into both of them.
    initFlowGage();
    initMaxRelease();
    initMaxCapacity();
  }

  private void initFlowGage() {
    flowGageLabel = new FormLabel(Messages.getText("ElementReservoir_Specified_FlowGage_L"), true);
    flowGageLabel.setToolTipText(Messages.getText("ElementReservoir_Specified_FlowGage_TT"));
    // Only flow gages are offered. updateFlowGage then selects the route's current gage, and the
    // chooser button is built around this same combo box.
    flowGageField = new GageComboBox(GageType.FLOW_GAGE);
    updateFlowGage();
    flowGagePanel = new GageChooserButton(flowGageField);
  }

  private void initMaxRelease() {
    maxReleaseLabel = new FormLabel(Messages.getText("ElementReservoir_MaxRelease_L"), true);
    maxReleaseLabel.setToolTipText(Messages.getText("ElementReservoir_MaxRelease_TT"));
    // The width comes from the size of DataFormats.minimalBlock, the same width as the capacity
    // field.
    maxReleaseField = new ValueField(DataFormats.minimalBlock.getSize());
    updateMaxRelease();
  }

  private void initMaxCapacity() {
    maxCapacityLabel = new FormLabel(Messages.getText("ElementReservoir_MaxCapacity_L"), true);
    maxCapacityLabel.setToolTipText(Messages.getText("ElementReservoir_MaxCapacity_TT"));
    maxCapacityField = new ValueField(DataFormats.minimalBlock.getSize());
    updateMaxCapacity();
  }

  //--- Observer updates from Reservoir

  final void updateFlowGage() {
    String gageName = releaseElement.getOutflowGageName();
    flowGageField.setSelection(gageName);
  }

  //--- Observer updates from ReservoirRoute

  final void updateMaxRelease() {
    ParameterValue maxRelease = releaseElement.getAllowableDischarge();
    // The label's required marker follows whether the route's maximum release is defined; the
    // field shows the value's text form in either case.
    maxReleaseLabel.setRequired(maxRelease.isDefined());
    maxReleaseField.resetText(maxRelease.toString());
  }

  final void updateMaxCapacity() {
    ParameterValue maxCapacity = releaseElement.getStorageCapacity();
    maxCapacityLabel.setRequired(maxCapacity.isDefined());
    maxCapacityField.resetText(maxCapacity.toString());
  }

  /**
   * Every group passed to getComponents has exactly three entries: a label, a field, and a chooser
   * button or spacer.
   */
  private Component[] flowGageComponents() {
    return new Component[]{flowGageLabel, flowGageField, flowGagePanel};
  }

  private Component[] maxReleaseComponents() {
    return new Component[]{maxReleaseLabel, maxReleaseField, TableLayout.spacer()};
  }

  private Component[] maxCapacityComponents() {
    return new Component[]{maxCapacityLabel, maxCapacityField, TableLayout.spacer()};
  }

  /**
   * Returns an array of components suitable for adding to an assigning panel.
   */
  @Override
  public Component[] getComponents() {
    // A raw list is used to join the arrays, so toArray with a generator returns Object[] and
    // needs the cast. Nested route rows come first, then gage, maximum release and capacity.
    List list = new ArrayList();
    list.addAll(List.of(flowEditor.getComponents()));
    list.addAll(List.of(flowGageComponents()));
    list.addAll(List.of(maxReleaseComponents()));
    list.addAll(List.of(maxCapacityComponents()));
    return (Component[]) list.toArray(n -> new Component[n]);
  }

  /**
   * Returns whether any changes have been made since construction or last apply().
   */
  @Override
  public boolean isModified() {
    // All four flags are computed before they are combined, so each isModified call is made even
    // when an earlier one is already true.
    boolean releaseModified = flowEditor.isModified();
    boolean flowGageModified = flowGageField.isModified();
    boolean maxReleaseModified = maxReleaseField.isModified();
    boolean maxCapacityModified = maxCapacityField.isModified();
    return releaseModified || flowGageModified || maxReleaseModified || maxCapacityModified;
  }

  /**
   * Copies all Panel components changes into this Reservoir.
   */
  @Override
  public void apply() {
    // All three values are read before any setter runs. A route event that resets a field through
    // GageReleaseListener during apply therefore cannot replace an edit that has not yet been
    // written.
    String gageName = flowGageField.getSelection();
    String maxRelease = maxReleaseField.getText();
    String maxCapacity = maxCapacityField.getText();
    flowEditor.apply();
    applyFlowGage(gageName);
    applyMaxRelease(maxRelease);
    applyMaxCapacity(maxCapacity);
  }

  private void applyFlowGage(String gageName) {
    // A cleared gage selection arrives as null and is stored as an empty name.
    releaseElement.setOutflowGageName(gageName == null ? "" : gageName);
  }

  private void applyMaxRelease(String value) {
    // The field text is passed on as typed; no parsing happens in this editor.
    releaseElement.setAllowableDischarge(value);
  }

  private void applyMaxCapacity(String value) {
    releaseElement.setStorageCapacity(value);
  }
}
