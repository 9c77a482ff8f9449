/*
 * Base listener for changes to the adjustment map. Its callbacks do nothing, so subclasses
 * override only the events they need.
 */
package hms.model.blend;

import hec.heclib.util.HecTime;

import hms.ParameterValue;

public class SoilMoistureListener
{
  public void onAdjustmentSet(HecTime dt, ParameterValue pv)
  {
  }

  public void onAdjustmentRemoved(HecTime dt) {
  }
}
