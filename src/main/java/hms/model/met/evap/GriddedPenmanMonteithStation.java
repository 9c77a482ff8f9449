/*
 * A per-subbasin Penman-Monteith station created by GriddedPenmanMonteithMethod, which supplies
 * the albedo and humidity type. onProjectChanged fills the series with one value per project step
 * from the model's temperature, humidity, radiation, pressure and wind methods. applyParameters
 * pushes one step's inputs into each member basin's GriddedPenmanMonteithEvap, and computeForUnit
 * then averages those basins' results by weight. initListeners installs a BasinWeightedAverager
 * bound to this station.
 */
package hms.model.met.evap;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.met.Atmosphere;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponentType;
import hms.model.met.MetGageType;
import hms.model.met.MetParameters;
import hms.model.met.PhaseType;
import hms.model.met.SubbasinMet;
import hms.model.met.gage.AbstractGageMet;
import hms.model.met.gage.ElementBase;
import hms.model.met.pressure.AtmosphericPressureMethod2;
import hms.model.met.radiation.longwave.AbstractLongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveRadiationMethod;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.met.windspeed.AbstractWindSpeedController;
import hms.model.met.windspeed.WindSpeedControllerBase;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GriddedPenmanMonteithStation extends EtMethod {
  /**
   * Assigned only in the constructors; albedo and humidity type are read from it on each run.
   */
  private GriddedPenmanMonteithMethod owner;

  public GriddedPenmanMonteithStation(int timestep,
                                      SubbasinMet subbasin,
                                      GriddedPenmanMonteithMethod owner) {
    super(timestep, subbasin);
    this.owner = owner;
  }

  public GriddedPenmanMonteithStation(GriddedPenmanMonteithStation other,
                                      SubbasinMet newParent,
                                      GriddedPenmanMonteithMethod owner) {
    super(other, newParent);
    this.owner = owner;
  }

  @Override
  public EtType getType() {
    return EtType.GRIDDED_PENMAN_MONTEITH;
  }

  @Override
  public Set<MetGageType> getSourceMethods() {
    // An empty set means no gage methods are reported as sources for this station.
    return Collections.emptySet();
  }

  @Override
  public MetComponentType getCategory() {
    return MetComponentType.GRIDDED_PENMAN_MONTEITH_EVAPOTRANSPIRATION;
  }

  @Override
  public int validate() {
    return 0;
  }

  @Override
  @Deprecated
  public int computeLegacy() {
    return 0;
  }

  @Override
  public void onProjectChanged(Project2 project) {
    TemperatureTimeSeriesMethod tm = getMetModel().getAirTemperature();
    ShortwaveRadiationMethod shortwaveMethod =
        getMetModel().getShortwaveRadiation();
    AbstractLongwaveMethod longwaveMethod =
        getMetModel().getLongwaveRadiation();
    AtmosphericPressureMethod2 ap = getMetModel().getAtmosphericPressure();
    AbstractGageMet gm = getMetModel().getDewPoint();

    WindSpeedControllerBase wm = getMetModel().getWindSpeed();
    // The humidity type is read once, so every step of this run uses the same branch of the switch
    // below.
    HumidityMeasureType nMeasure = owner.getChildMets();

    MetParameters parameters = new MetParameters();
    parameters.setHumidityType(nMeasure);
    double dValue = tm.getLapseRateValue();
    parameters.setPrecipitationMax(dValue);
    dValue = wm.getDefaultValue();
    parameters.setTemperatureMax(dValue);
    ParameterValue pvAlbedo = owner.getReferenceAlbedo();
    // An invalid albedo leaves the default albedo of MetParameters in place.
    if (pvAlbedo.isValid()) {
      double albedo = pvAlbedo.getUnitType().value();
      parameters.setAlbedo(albedo);
    }
    LocalDateTime end = project.getEndTime().getLocalDateTime();

    // Steps start at the first project step and continue while a step's date-time is before the
    // end, so a step starting exactly at the end time is left out.
    TimeStep duration = TimeStep.first(project);
    for (; duration.getDateTime().isBefore(end); duration = duration.next()) {
      parameters.setModel(duration);
      dValue = tm.getMinimumTemperature(duration);
      parameters.setPrecipitationMin(dValue);
      dValue = tm.getMaximumTemperature(duration);
      parameters.setPressure(dValue);
      dValue = tm.getAverageTemperature(duration);
      parameters.setCloudCover(dValue);
      switch (nMeasure) {
        case DEW_POINT:
          dValue = gm.getDewPointAt(duration);
          parameters.setEvaporationMin(dValue);
          break;

        case RELATIVE_HUMIDITY:
          dValue = gm.getHumidityAt(duration);
          parameters.setRadiationMin(dValue);
          break;
        default:
          // No action
          break;
      }
      dValue = shortwaveMethod.getShortwaveAt(duration);
      parameters.setLatitude(dValue);
      dValue = longwaveMethod.getRadiation(duration);
      parameters.setWindHeight(dValue);
      dValue = ap.valueAt(duration);
      // An undefined pressure falls back to the same constant that computeEt uses.
      if (FileUtil.isDefinedValue(dValue)) {
        parameters.setElevation(dValue);
      } else {
        parameters.setElevation(101.325);
      }
      dValue = wm.valueAt(duration);
      parameters.setTemperatureMin(dValue);

      double dEt = PenmanMonteithCalc.computePenmanMonteith(parameters);
      getSeriesSource().setUnitValue(duration, dEt);
    }

    // The buffer is refreshed once, after every step has been stored.
    getSeriesSource().refreshBuffer();
  }

  @Override
  public int computeForUnit(TimeStep duration) {
    int nResult = 0;
    List<BasinBase> subbasins = getSubbasins();
    GriddedPenmanMonteithEvap method;
    double dSum = 0.0;
    double dWeight;
    double dTotal = 0.0;
    double dValue;
    for (BasinBase bb : subbasins) {
      method = (GriddedPenmanMonteithEvap) bb.getEvapMethod();
      method.computeEvap(duration);
      dWeight = bb.getWeight();
      dValue = method.getValue();
      dSum += dValue * dWeight;
      dTotal += dWeight;
    }
    if (dTotal > 0.0) {
      dSum = dSum / dTotal;
    } // else store 0 evaporation
    setUnitValue(duration, dSum);
    return nResult;
  }

  @Override
  public void onUnitChanged(TimeStep duration) {

  }

  @Override
  public void readProperties(List<ParsedLine> lines) {

  }

  /**
   * For one step, sets up each member basin's evaporation object from the settings and the owner's
   * humidity type. A basin with no evap method is given one through configureEvap first. Inputs
   * equal to the sentinel compared below, infinite or NaN are not stored but counted per kind: air
   * temperature, dew point, relative humidity and wind.
   */
  public int applyParameters(MethodSettings settings) {
    int nResult = 0;
    double dDefaultPressure = 101.325;
    TimeStep duration = settings.getTimeWindow();
    HumidityMeasureType nHumidity = owner.getChildMets();
    int errorCount[] = new int[4];

    AirTemperatureMethod source = settings.getSource();
    ElementBase dm = settings.getRadiation();
    AbstractWindSpeedController wm = settings.getWind();
    double dValue;

    for (BasinBase bb : getSubbasins()) {
      GriddedPenmanMonteithEvap evapMethod;
      evapMethod = (GriddedPenmanMonteithEvap) bb.getEvapMethod();
      if (evapMethod == null) {
        bb.configureEvap(this);
        evapMethod = (GriddedPenmanMonteithEvap) bb.getEvapMethod();
      }
      Element2 elem = bb.getElement();
      evapMethod.setLongitude(dDefaultPressure);
      evapMethod.setAlbedo(settings.getValue());

      double dAirTemperature = source.getValue(elem, duration);
      if (dAirTemperature == -3.4028234663852886E38
          || Double.isInfinite(dAirTemperature)
          || Double.isNaN(dAirTemperature)) {
        ++errorCount[0];
      } else {
        evapMethod.setWindSpeed(dAirTemperature);
      }
      evapMethod.setParameters(nHumidity);

      switch (nHumidity) {
        // Dew point is turned into humidity with the air temperature and default pressure, and is
        // stored only when both inputs are usable. A bad air temperature alone was already counted
        // in errorCount[0], so it is not counted again here.
        case DEW_POINT:
          dValue = dm.computeHumidity(elem, duration);
          if (dValue == -3.4028234663852886E38 || Double.isInfinite(dValue)
              || Double.isNaN(dValue)) {
            ++errorCount[1];
          } else if (dAirTemperature != -3.4028234663852886E38
              && !Double.isInfinite(dAirTemperature)
              && !Double.isNaN(dAirTemperature)) {
            dValue = Atmosphere.humidityFromDewPoint(dAirTemperature,
                dValue, dDefaultPressure, PhaseType.WATER);
            evapMethod.setHumidityPct(dValue);
          }
          break;

        case RELATIVE_HUMIDITY:
          dValue = dm.computeRate(elem, duration);
          if (dValue == -3.4028234663852886E38 || Double.isInfinite(dValue)
              || Double.isNaN(dValue)) {
            ++errorCount[2];
          } else {
            evapMethod.setHumidityPct(dValue);
          }
          break;

        default:
          // no action
          break;
      }

      dValue = wm.getValue(elem, duration);
      // The element's default value is read first but stored only together with a usable wind
      // value.
      double dLatitude = wm.getDefaultValue(elem);
      if (dValue == -3.4028234663852886E38 || Double.isInfinite(dValue)
          || Double.isNaN(dValue)) {
        ++errorCount[3];
      } else {
        evapMethod.setElevation(dValue);
        evapMethod.setLatitude(dLatitude);
      }
    } // for basin

    // Each input kind gets one report, not one per basin. For example, 3 of 10 basins missing air
    // temperature give one error with counts 3 and 10. Any nonzero count makes the result -1.
    if (errorCount[0] > 0) {
      Object[] params = new Object[4];
      params[0] = Integer.toString(errorCount[0]);
      params[1] = Integer.toString(getSubbasins().size());
      params[2] = getMethodName();
      params[3] = duration.getDateString();
      ErrorProcessor.notifyError(22680, params, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      nResult = -1;
    }
    if (errorCount[1] > 0) {
      Object[] params = new Object[4];
      params[0] = Integer.toString(errorCount[1]);
      params[1] = Integer.toString(getSubbasins().size());
      params[2] = getMethodName();
      params[3] = duration.getDateString();
      ErrorProcessor.notifyError(22681, params, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      nResult = -1;
    }
    if (errorCount[2] > 0) {
      Object[] params = new Object[4];
      params[0] = Integer.toString(errorCount[2]);
      params[1] = Integer.toString(getSubbasins().size());
      params[2] = getMethodName();
      params[3] = duration.getDateString();
      ErrorProcessor.notifyError(22682, params, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      nResult = -1;
    }
    if (errorCount[3] > 0) {
      Object[] params = new Object[4];
      params[0] = Integer.toString(errorCount[3]);
      params[1] = Integer.toString(getSubbasins().size());
      params[2] = getMethodName();
      params[3] = duration.getDateString();
      ErrorProcessor.notifyError(22683, params, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      nResult = -1;
    }
    return nResult;
  }

  @Override
  public void initListeners() {
    // The averager writes leakage averages into this station's series source.
    listeners = new BasinWeightedAverager(this);
  }
}
