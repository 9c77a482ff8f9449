package hms.map.layer.raster.animation;

import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;

/**
 * {@code AnimationSettingsFactory} is used to create {@link AnimationSettings} objects with
 * default values.
 */
public class AnimationSettingsFactory {
  
  /** The animation frame rate */
  private int frameRate = 24;
  /** The maximum value to use for all frames in animation */
  private double maxValue = 1;
  /** The minimum value to use for all frames in animation */
  private double minValue = 0;
  /** The variable of the animation */
  private SpatialVariable variableType = new SpatialVariable(SpatialVariableType.INC_PRECIP);
  /** The tile size */
  private int tileSize = 4;
  /** The cache limit for animation */
  private int cacheLimit = 250000000;
  
  /**
   * Returns a new {@link AnimationSettings} object with the states of the fields in the factory.
   *
   * @return the new object.
   */
  public AnimationSettings build() {
    // The same SpatialVariable instance is passed to every settings object built by this factory.
    return new AnimationSettings(frameRate, maxValue, minValue, variableType, tileSize, cacheLimit);
  }
}
