/*
 * Lists the kinds of meteorologic data a component can carry, and pairs each constant with the key
 * of its display string; the constructor sets that key once in a private field.
 */
package hms.model.met;

public enum MetComponentType2
{
  AIR_TEMPERATURE("MetData_AirTemperature"),
  ATMOSPHERIC_PRESSURE("MetData_AtmosphericPressure"),
  CLOUD_COVER("MetData_CloudCover"),
  DEW_POINT("MetData_DewPoint"),
  EVAPOTRANSPIRATION("MetData_Evapotranspiration"),
  LONGWAVE_RADIATION("MetData_LongwaveRadiation"),
  PRECIPITATION("MetData_Precipitation"),
  SHORTWAVE_RADIATION("MetData_SolarRadiation"),
  WIND_SPEED("MetData_WindSpeed"),
  UNDEFINED("MetData_Undefined");

  private String _displayStringKey;
  MetComponentType2(final String displayStringKey)
  {
    _displayStringKey = displayStringKey;
  }
}
