package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.SnowBandParameter;

/**
 * Pushes each new band parameter value into the owning table's type as text.
 */
class TypeChangeListener extends SnowBandParameter
{
  final TemperatureIndexTable owner;

  TypeChangeListener(TemperatureIndexTable owner, BandedTemperatureIndexSnow tiSnow1)
  {
    super(tiSnow1);
    this.owner = owner;
  }

  @Override
  public void onValueChanged(ParameterValue eventValue)
  {
    owner.setType(eventValue.toString());
  }
}
