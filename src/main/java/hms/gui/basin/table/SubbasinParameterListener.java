/*
 * Passes each parameter change reported for the erosion object to the matching
 * SubbasinParameterModel setter, converting the value with toString. This keeps the model's
 * strings and property events in step with edits made elsewhere.
 */
package hms.gui.basin.table;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.DispersionMethod;

class SubbasinParameterListener extends hms.model.basin.sediment.ParameterListener {

  final SubbasinParameterModel model;

  SubbasinParameterListener(SubbasinParameterModel model, AbstractErosion subbasin) {
    super(subbasin);
    this.model = model;
  }

  @Override
  public void setFlowRateValue(ParameterValue nv) {
    model.setFlowRateThreshold(nv.toString());
  }

  @Override
  public void setTranspositionValue(ParameterValue nv) {
    model.setTranspositionFactor(nv.toString());
  }

  @Override
  public void setReliefRatioValue(ParameterValue pv) {
    model.setReliefRatio(pv.toString());
  }

  @Override
  public void setFireFactorValue(ParameterValue pv) {
    model.setFireFactor(pv.toString());
  }

  /**
   * The model's setFireFactorType also calls setBurnDate and setBurnPercent with empty strings for
   * USER_SPECIFIED, and setFireFactor with an empty string for PAK_LEE.
   */
  @Override
  public void setFireFactorTypeValue(DispersionMethod fft) {
    model.setFireFactorType(fft.toString());
  }

  @Override
  public void setBurnDateValue(HecTime bd) {
    model.setBurnDate(bd.toString());
  }

  @Override
  public void setBurnPercentValue(ParameterValue bp) {
    model.setBurnPercent(bp.toString());
  }

  /**
   * The general value callback is routed to the concentration exponent.
   */
  @Override
  public void onValue(ParameterValue nv) {
    model.setConcentrationExponent(nv.toString());

  }

}
