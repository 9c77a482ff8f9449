/*
 * Relays value changes from an EmergencyDebrisFlow to its SubbasinRow, converting each
 * ParameterValue to text and calling the matching row setter, which in turn fires that row's
 * property change.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.sediment.DebrisFlowObserver;
import hms.model.basin.sediment.EmergencyDebrisFlow;

class BasinValueListener extends DebrisFlowObserver
{
  final SubbasinRow owner;

  BasinValueListener(SubbasinRow owner, EmergencyDebrisFlow source)
  {
    super(source);
    this.owner = owner;
  }

  @Override
  public void onFlowRateThresholdChanged(ParameterValue eventValue)
  {
    owner.setFlowRateThreshold(eventValue.toString());
  }

  @Override
  public void onReliefChanged(ParameterValue eventValue)
  {
    owner.setWatershedRelief(eventValue.toString());
  }

  @Override
  public void onTotalBurnAreaChanged(ParameterValue eventValue)
  {
    owner.setTotalBurnArea(eventValue.toString());
  }

  @Override
  public void onValue(ParameterValue eventValue)
  {
    // The generic value callback is routed to the concentration exponent column.
    owner.setConcentrationExponent(eventValue.toString());
  }

}
