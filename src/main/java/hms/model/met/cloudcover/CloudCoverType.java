/*
 * Lists the cloud cover methods. Each constant pairs a fixed text, which toString returns and
 * CloudCoverRecord writes after "Begin Cloud Cover:", with a message key that getDisplayName
 * resolves through Messages.
 */
package hms.model.met.cloudcover;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;

/**
 * The different cloud cover methods.
 *
 */
public enum CloudCoverType implements ModelMethod
{
  GRIDDED_CLOUD_COVER("Gridded Cloud Cover", "GriddedCloudCover_Name"),
  LAYERED_CLOUD_COVER("Layered Cloud Cover", "LayeredCloudCover_Name"),
  NO_ClOUD_COVER("None", "NoCloudCover_Name"),
  SPECIFIED_CLOUD_COVER("Specified Cloud Cover", "SpecifiedCloudCover_Name"),
  UNDEFINED_CLOUD_COVER("Undefined", "Undefined");

  private String _string;
  private String _displayStringKey;

  CloudCoverType(String name, String key)
  {
    _string = name;
    _displayStringKey = key;
  }

  @Override
  public String toString()
  {
    return _string;
  }

  @Override
  public String getDisplayName()
  {
    return Messages.getText(_displayStringKey);
  }
  
  /**
   * Every constant, None and Undefined included, reports the cloud cover category.
   */
  @Override
  public MethodCategory getCategory()
  {
    return MethodCategory.CLOUD_COVER;
  }
}
