package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.SnowBandParameter;

/**
 * Pushes each new index precipitation value into the owning snow row as text.
 */
class TypeChangeListener extends SnowBandParameter
{
  final SnowMeltEditor owner;

  TypeChangeListener(SnowMeltEditor owner, BandedTemperatureIndexSnow tiSnow1)
  {
    super(tiSnow1);
    this.owner = owner;
  }

  @Override
  public void setIndexPrecipData(ParameterValue eventValue)
  {
    owner.setIndexPrecip(eventValue.toString());
  }
}
