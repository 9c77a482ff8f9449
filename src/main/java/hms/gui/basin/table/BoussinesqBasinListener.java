/*
 * Relays recession-model edits into a BoussinesqParams row. Most callbacks turn the incoming
 * ParameterValue into a string and pass it to one of the owner's setters. The start and finish
 * callbacks instead read a mode flag from the basin context and pass the matching label. Either
 * way, the owner's setter fires its property event.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.recession.ModelContext;
import hms.model.basin.recession.RecessionModelEditor;

class BoussinesqBasinListener extends RecessionModelEditor {

  final ModelContext basin;
  final BoussinesqParams owner;

  /**
   * The model context goes to the superclass, and basin is kept for the two mode lookups.
   * BoussinesqParams passes the same context for both.
   */
  BoussinesqBasinListener(BoussinesqParams owner, ModelContext model, ModelContext basin) {
    super(model);

    this.owner = owner;
    this.basin = basin;
  }

  @Override
  public void onEditFinished() {
    // Recomputes the initial-type label from the basin's current flow-ratio flag. Because
    // setInitialType overwrites the field, a type chosen in the table and not yet written by
    // dispose is replaced by the model's label.
    String initialType = basin.usesFlowRatio() ? BoussinesqParams.INITIAL_TYPE_DIS_PER_AREA : BoussinesqParams.INITIAL_TYPE_DIS;
    owner.setInitialType(initialType);
  }

  @Override
  public void onInitialFlowRatioEdited(ParameterValue value) {
    owner.setInitialDischarge(value.toString());
  }

  @Override
  public void onThresholdFlowEdited(ParameterValue value) {
    owner.setInitialDischargePerArea(value.toString());
  }

  @Override
  public void onEditStarted() {
    // The threshold label is likewise recomputed from the basin's ratio-mode flag and overwrites
    // the row's current choice.
    String thresholdType = basin.isThresholdRatioMode() ? BoussinesqParams.THRESHOLD_RATIO : BoussinesqParams.THRESHOLD_FLOW;
    owner.setThresholdType(thresholdType);
  }

  @Override
  public void onThresholdFlowToPeakEdited(ParameterValue value) {
    owner.setFlow(value.toString());
  }

  @Override
  public void onInitialBaseflowEdited(ParameterValue value) {
    owner.setRatio(value.toString());
  }

  @Override
  public void onRecessionFactorEdited(ParameterValue value) {
    owner.setLength(value.toString());
  }

  @Override
  public void onPeakFlowEdited(ParameterValue value) {
    owner.setConductivity(value.toString());
  }

  @Override
  public void onInitialFlowEdited(ParameterValue value) {
    owner.setPorosity(value.toString());
  }
}
