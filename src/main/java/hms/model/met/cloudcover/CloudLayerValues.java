/*
 * Holds a primary value, a secondary value and a CloudType source for each of three cloud layers,
 * in three parallel arrays. The slot is CloudLayer.getIndex, so HIGH is slot 0, MIDDLE is 1 and
 * LOW is 2. The int getters take that raw index, and any index outside 0 to 2 throws
 * ArrayIndexOutOfBoundsException.
 */
package hms.model.met.cloudcover;

import hms.model.met.CloudType;

/**
 * Values for cloud layers, one each for layers Low, Middle, and High.
 *
 */
public class CloudLayerValues
{
  private double[] primaryValues;
  private double[] secondaryValues;
  private CloudType[] layerSources;
  
  public CloudLayerValues()
  {
    primaryValues = new double[3];
    secondaryValues = new double[3];
    // Until set, the sources are null and the values are 0.0.
    layerSources = new CloudType[3];
  }
  
  public double getPrimaryValue(int layerIndex)
  {
    return primaryValues[layerIndex];
  }
  
  public double getPrimaryValueForLayer(CloudLayer cloudLayer)
  {
    return primaryValues[cloudLayer.getIndex()];
  }
  
  public double getSecondaryValue(int layerIndex)
  {
    return secondaryValues[layerIndex];
  }
  
  public double getSecondaryValueForLayer(CloudLayer cloudLayer)
  {
    return secondaryValues[cloudLayer.getIndex()];
  }
  
  public CloudType getLayerSource(int layerIndex)
  {
    return layerSources[layerIndex];
  }
  
  public CloudType getLayerSourceForLayer(CloudLayer cloudLayer)
  {
    return layerSources[cloudLayer.getIndex()];
  }
  
  public void setPrimaryValue(CloudLayer cloudLayer, double value)
  {
    primaryValues[cloudLayer.getIndex()] = value;
  }
  
  public void setSecondaryValue(CloudLayer cloudLayer, double value)
  {
    secondaryValues[cloudLayer.getIndex()] = value;
  }
  
  public void setLayerSource(CloudLayer cloudLayer, CloudType cloudType)
  {
    layerSources[cloudLayer.getIndex()] = cloudType;
  }
  
  /**
   * Copies the three slots one by one into this object's own arrays, so later changes to the
   * argument's arrays do not reach this one; a null argument throws NullPointerException.
   */
  public void copyFrom(CloudLayerValues values)
  {
    for (int i = 0; i < 3; i++)
    {
      primaryValues[i] = values.getPrimaryValue(i);
      secondaryValues[i] = values.getSecondaryValue(i);
      layerSources[i] = values.getLayerSource(i);
    }
  }
}
