/*
 * Listener for BuildUpWashOff parameter changes in which every handler does nothing, so a subclass
 * overrides only the changes it cares about.
 */
package hms.model.basin.sediment;

import hms.ParameterValue;

public class SedimentAdapter extends ComponentListener2 {

  public SedimentAdapter(BuildUpWashOff owner) {
    super(owner);
  }

  /**
   * Each handler receives the new ParameterValue; none calls the superclass or alters the value.
   */
  public void onConcentrationExponentChanged(ParameterValue value) {

  }

  public void onCurbDensityChanged(ParameterValue value) {

  }

  public void onHalfBuildUpTimeChanged(ParameterValue value) {

  }

  public void onInitialTimeChanged(ParameterValue value) {

  }

  public void onMaximumSolidsChanged(ParameterValue value) {

  }

  public void onPercentOfDirectRunoffChanged(ParameterValue value) {

  }

  public void onSweepEfficiencyChanged(ParameterValue value) {

  }

  public void onSweepIntervalChanged(ParameterValue value) {

  }

  public void onSweepPortionChanged(ParameterValue value) {

  }

  public void onWashOffCoefficientChanged(ParameterValue value) {

  }
}
