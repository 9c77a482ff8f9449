package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.sediment.UsgsErosionListener;
import hms.model.basin.sediment.UsgsErosionMethod;

/**
 * Copies each erosion parameter change from the model into the owning row as text, firing the
 * row's property change.
 */
class BasinValueListener extends UsgsErosionListener
{
  final SubbasinRow owner;

  BasinValueListener(SubbasinRow owner, UsgsErosionMethod source)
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
  public void onWatershedReliefChanged(ParameterValue eventValue)
  {
    owner.setWatershedRelief(eventValue.toString());
  }

  @Override
  public void onTotalBurnAreaChanged(ParameterValue eventValue)
  {
    owner.setTotalBurnArea(eventValue.toString());
  }

  @Override
  public void onConcentrationExponentChanged(ParameterValue eventValue)
  {
    owner.setConcentrationExponent(eventValue.toString());
  }

}
