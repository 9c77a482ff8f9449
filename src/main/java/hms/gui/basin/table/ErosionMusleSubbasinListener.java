/*
 * Copies MUSLE parameter changes from the model into the owning row. Each of the five callbacks
 * converts the new ParameterValue to a string and passes it to the matching setter, which fires
 * the row's property event. Concentration exponent and gradation curve have no callback here.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.sediment.MusleErosion;
import hms.model.basin.sediment.MusleParameterObserver;

class ErosionMusleSubbasinListener extends MusleParameterObserver {

  final ErosionMusleParams owner;

  ErosionMusleSubbasinListener(ErosionMusleParams owner, MusleErosion basin) {
    super(basin);

    this.owner = owner;
  }

  @Override
  public void onFlowRateThresholdChanged(ParameterValue flowRateThreshold) {
    owner.setFlowRateThreshold(flowRateThreshold.toString());
  }

  @Override
  public void onLengthSlopeChanged(ParameterValue lengthSlope) {
    // Length-slope changes feed the topographic field, and erosion-control changes further down
    // feed the practice field.
    owner.setTopographicFactor(lengthSlope.toString());
  }

  @Override
  public void onErodibilityChanged(ParameterValue erodibility) {
    owner.setErodibilityFactor(erodibility.toString());
  }

  @Override
  public void onCoverFactorChanged(ParameterValue coverFactor) {
    owner.setCoverManagementFactor(coverFactor.toString());
  }

  @Override
  public void onErosionControlChanged(ParameterValue erosionControl) {
    owner.setPracticeFactor(erosionControl.toString());
  }
}
