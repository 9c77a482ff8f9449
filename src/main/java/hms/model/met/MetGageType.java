package hms.model.met;

/****
 * 
 * Types of meteorological gage data.
 * 
 ****/
public enum MetGageType
{
  AIR_TEMPERATURE("MetGage_AirTemperature"),
  ATMOSPHERIC_PRESSURE("MetGage_AtmosphericPressure"),
  DEW_POINT_TEMPERATURE("MetGage_DewPoint"),
  HUMIDITY("MetGage_Humidity"),
  WIND_SPEED("MetGage_WindSpeed"),
  UNDEFINED("MetGage_Undefined");

  /**
   * Assigned once per constant by the constructor. Every constant has a distinct key.
   */
  private String _displayStringKey;
  
  /****
   * 
   * @param displayStringKey The display string key.
   * 
   ****/
  MetGageType(final String displayStringKey)
  {
    _displayStringKey = displayStringKey;
  }
}
