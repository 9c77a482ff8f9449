/*
 * Copies each of eight hybrid snow-parameter value changes into the matching string field of a
 * HybridParameterSet, turning the value into text with toString so the set keeps the same text
 * form it reads in its constructor. Every update goes through the set's setter, which fires a
 * property change for the table.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.snow.HybridSnowListener;
import hms.model.basin.snow.HybridSnowParameters;

class HybridQuantityListener extends HybridSnowListener {

  final HybridParameterSet owner;

  HybridQuantityListener(HybridParameterSet owner, HybridSnowParameters parameters) {
    super( parameters );
    this.owner = owner;
  }

  @Override
  public void onRainThresholdTempChanged(ParameterValue pv) {
    owner.setRainThresholdTemperature( pv.toString() );
  }

  @Override
  public void onSnowThresholdTempChanged(ParameterValue pv) {
    owner.setSnowTemperature( pv.toString() );
  }

  @Override
  public void onBaseTemperatureChanged(ParameterValue pv) {
    owner.setBaseTemperature( pv.toString() );
  }

  @Override
  public void onMeltFactorChanged(ParameterValue pv) {
    owner.setMeltFactor( pv.toString() );
  }

  @Override
  public void onMaxNegativeMeltFactorChanged(ParameterValue pv) {
    owner.setMaxNegativeMeltFactor( pv.toString() );
  }

  @Override
  public void onAtiDecayFactorChanged(ParameterValue pv) {
    // The ATI decay factor is kept in the set's atiCoefficient field.
    owner.setAtiCoefficient( pv.toString() );
  }

  @Override
  public void onWindFunctionChanged(ParameterValue pv) {
    owner.setWindFunction( pv.toString() );
  }

  @Override
  public void onLiquidWaterCapacityChanged(ParameterValue pv) {
    // Liquid water capacity is kept in the set's waterCapacity field.
    owner.setWaterCapacity( pv.toString() );
  }
}
