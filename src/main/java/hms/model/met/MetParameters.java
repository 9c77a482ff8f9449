package hms.model.met;

/**
 * Site values and ranges for met computations. Most numeric fields start at
 * -3.4028234663852886E38, which getAlbedo treats as "not set".
 */
public class MetParameters
{
  /**
   * Stays null until setModel is called.
   */
  private hms.model.TimeStep model = null;
  /**
   * Each range starts with both ends at the unset value. Setting only the min leaves the max
   * unset.
   */
  private final DoubleRange precipitationRange = new DoubleRange();
  private final DoubleRange evaporationRange = new DoubleRange();
  private final DoubleRange temperatureRange = new DoubleRange();
  private final DoubleRange radiationRange = new DoubleRange();
  private double elevation = -3.4028234663852886E38;
  private double latitude = -3.4028234663852886E38;
  private double longitude = -3.4028234663852886E38;
  private double windHeight = -3.4028234663852886E38;
  private double albedo = -3.4028234663852886E38;
  /**
   * Starts at 0.0, not at the unset value, so zero here cannot be told apart from unset.
   */
  private double snowCoverFraction;
  private double pressure = -3.4028234663852886E38;
  private double cloudCover = -3.4028234663852886E38;
  private double meanTemperature = -3.4028234663852886E38;
  /**
   * The precipitation depth of the step on a grid cell (BasinBase.setRainfallDepth).
   */
  private double precipitation = -3.4028234663852886E38;
  /**
   * Humidity is read as dew point unless another type is set.
   */
  private HumidityMeasureType humidityType = HumidityMeasureType.DEW_POINT;

  /**
   * Creates a new <code>MetParameters</code>.
   */
  public MetParameters()
  { // Do nothing for now.
  }

  /**
   * Gets the model.
   *
   * @return the model.
   */
  public hms.model.TimeStep getModel()
  {
    return model;
  }

  /**
   * Sets the model.
   *
   * @param model
   *          the model.
   */
  public void setModel(hms.model.TimeStep model)
  {
    this.model = model;
  }

  /**
   * Gets the minimum value for the precipitation range.
   *
   * @return the minimum value for the precipitation range.
   */
  public double getPrecipitationMin()
  {
    return precipitationRange.getMin();
  }

  /**
   * Sets the minimum value for the precipitation range.
   *
   * @param value
   *          the minimum value for the precipitation range.
   */
  public void setPrecipitationMin(double value)
  {
    precipitationRange.setMin(value);
  }

  /**
   * Sets the maximum value for the precipitation range.
   *
   * @param value
   *          the maximum value for the precipitation range.
   */
  public void setPrecipitationMax(double value)
  {
    precipitationRange.setMax(value);
  }

  /**
   * Gets the pressure value.
   *
   * @return the pressure.
   */
  public double getPressure()
  {
    return pressure;
  }

  /**
   * Sets the pressure value.
   *
   * @param pressure
   *          the pressure.
   */
  public void setPressure(double pressure)
  {
    this.pressure = pressure;
  }

  /**
   * Gets the cloud cover.
   *
   * @return the cloud cover.
   */
  public double getCloudCover()
  {
    return cloudCover;
  }

  /**
   * Sets the cloud cover.
   *
   * @param cloudCover
   *          the cloud cover.
   */
  public void setCloudCover(double cloudCover)
  {
    this.cloudCover = cloudCover;
  }

  /**
   * Gets the mean air temperature of the step.
   *
   * @return the mean air temperature.
   */
  public double getMeanTemperature()
  {
    return meanTemperature;
  }

  /**
   * Sets the mean air temperature of the step.
   *
   * @param meanTemperature
   *          the mean air temperature.
   */
  public void setMeanTemperature(double meanTemperature)
  {
    this.meanTemperature = meanTemperature;
  }

  /**
   * Gets the minimum evaporation value.
   *
   * @return the minimum evaporation value.
   */
  public double getEvaporationMin()
  {
    return evaporationRange.getMin();
  }

  /**
   * Sets the minimum evaporation value.
   *
   * @param value
   *          the minimum evaporation value.
   */
  public void setEvaporationMin(double value)
  {
    evaporationRange.setMin(value);
  }

  /**
   * Gets the humidity measure type.
   *
   * @return the humidity measure type.
   */
  public HumidityMeasureType getHumidityType()
  {
    return humidityType;
  }

  /**
   * Sets the humidity measure type.
   *
   * @param humidityType
   *          the humidity measure type.
   */
  public void setHumidityType(HumidityMeasureType humidityType)
  {
    this.humidityType = humidityType;
  }

  /**
   * Gets the current temperature range.
   *
   * @return the current temperature range.
   */
  public DoubleRange getTemperature()
  {
    // Returns the live range object, not a copy, so changes made through it alter these
    // parameters.
    return temperatureRange;
  }

  /**
   * Sets the minimum temperature.
   *
   * @param value
   *          the minimum temperature.
   */
  public void setTemperatureMin(double value)
  {
    temperatureRange.setMin(value);
  }

  /**
   * Sets the maximum temperature.
   *
   * @param value
   *          the maximum temperature.
   */
  public void setTemperatureMax(double value)
  {
    temperatureRange.setMax(value);
  }

  /**
   * Gets the shortwave radiation minimum value.
   *
   * @return the shortwave radiation minimum value.
   */
  public double getRadiationMin()
  {
    return radiationRange.getMin();
  }

  /**
   * Sets the shortwave radiation minimum value.
   *
   * @param value
   *          The shortwave radiation minimum value.
   */
  public void setRadiationMin(double value)
  {
    radiationRange.setMin(value);
  }

  /**
   * Gets the elevation.
   *
   * @return The elevation.
   */
  public double getElevation()
  {
    return elevation;
  }

  /**
   * Sets the elevation.
   *
   * @param elevation
   *          The elevation.
   */
  public void setElevation(double elevation)
  {
    this.elevation = elevation;
  }

  /**
   * Gets the snow cover fraction.
   *
   * @return The snow cover fraction.
   */
  public double getSnowCoverFraction()
  {
    return snowCoverFraction;
  }

  /**
   * Sets the latitude.
   *
   * @param latitude
   *          The latitude.
   */
  public void setLatitude(double latitude)
  {
    this.latitude = latitude;
  }

  /**
   * Gets the latitude.
   *
   * @return The latitude.
   */
  public double getLatitude()
  {
    return this.latitude;
  }

  /**
   * Sets the longitude.
   *
   * @param longitude
   *          The longitude.
   */
  public void setLongitude(double longitude)
  {
    this.longitude = longitude;
  }

  /**
   * Gets the longitude.
   *
   * @return The longitude.
   */
  public double getLongitude()
  {
    return this.longitude;
  }

  /**
   * Sets the height of the wind measurement.
   *
   * @param windHeight
   *          The height of the wind measurement.
   */
  public void setWindHeight(double windHeight)
  {
    this.windHeight = windHeight;
  }

  /**
   * Gets the height of the wind measurement.
   *
   * @return The height of the wind measurement.
   */
  public double getWindHeight()
  {
    return this.windHeight;
  }

  /**
   * Sets the albedo value.
   *
   * @param albedo
   *          The albedo value.
   */
  public void setAlbedo(double albedo)
  {
    this.albedo = albedo;
  }

  /**
   * Gets the albedo value, or 0.23 if none has been set.
   *
   * @return The albedo value.
   */
  public double getAlbedo()
  {
    // This exact comparison works only because the field is assigned this very literal. Any other
    // value, even a nearby one, is returned unchanged. An unset albedo yields 0.23.
    if (albedo == -3.4028234663852886E38) {
      return .23;
    }

    return this.albedo;
  }

  /**
   * Gets the air temperature of the step. The filler (MetComponent.fillValues) and
   * PenmanMonteithCalc keep it in the precipitation range minimum.
   *
   * @return the air temperature.
   */
  public double getAirTemperature()
  {
    return precipitationRange.getMin();
  }

  /**
   * Sets the air temperature of the step (the precipitation range minimum).
   *
   * @param value
   *          the air temperature.
   */
  public void setAirTemperature(double value)
  {
    precipitationRange.setMin(value);
  }

  /**
   * Gets the wind speed, kept in the temperature range minimum (MetComponent.fillValues).
   *
   * @return the wind speed.
   */
  public double getWindSpeed()
  {
    return temperatureRange.getMin();
  }

  /**
   * Gets the shortwave radiation, kept in the latitude slot (PenmanMonteithCalc).
   *
   * @return the shortwave radiation.
   */
  public double getSolarRadiation()
  {
    return latitude;
  }

  /**
   * Gets the longwave radiation, kept in the wind height slot (PenmanMonteithCalc).
   *
   * @return the longwave radiation.
   */
  public double getLongwaveRadiation()
  {
    return windHeight;
  }

  /**
   * Gets the air pressure, kept in the elevation slot (MetComponent.fillValues).
   *
   * @return the air pressure.
   */
  public double getAirPressure()
  {
    return elevation;
  }

  /**
   * Gets the precipitation depth of the step.
   *
   * @return the precipitation depth.
   */
  public double getPrecipitation()
  {
    return precipitation;
  }

  /**
   * Sets the precipitation depth of the step.
   *
   * @param precipitation
   *          the precipitation depth.
   */
  public void setPrecipitation(double precipitation)
  {
    this.precipitation = precipitation;
  }
}
