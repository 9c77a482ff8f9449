/*
 * Configures a gridded energy-budget snow method by parsing keyed lines and by building one
 * snowmelt element per subbasin. setData runs the superclass parser first, then reads the lines it
 * left unused, then hands the list to parameterSet. Grid-name keys are not kept here: they are
 * written into the met model's temperature, humidity, pressure and wind components. The time
 * shift, vapor pressure type, terrain name and default-initial-values flag are stored on this
 * object. All of these setters are synchronized on the instance.
 */
package hms.model.met.energybudget;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class GriddedEnergyBudget extends EnergyBudgetSnowController {
  /** The logger. */
  private static Logger logger = Logger.getLogger(GriddedEnergyBudget.class.getName());
  /**
   * Starts true and changes only through the UseDefaultInitialValues key; getParameterSet returns
   * it.
   */
  private boolean useDefaultInitialValues = true;
  /**
   * Defaults to dew point and is replaced only when a VaporPressureType line is parsed.
   */
  private HumidityMeasureType vaporPressureType = HumidityMeasureType.DEW_POINT;
  /**
   * Each of these names starts as an empty string, and the package-level getters below return them
   * as stored.
   */
  private String airTemperatureGridName = "";
  private String dewPointGridName = "";
  private String humidityGridName = "";
  private String atmosphericPressureGridName = "";
  private String windSpeedGridName = "";
  private String cloudGridName = "";
  private String radiationGridName = "";
  private String terrainName = "";
  /**
   * Whole-number shift parsed from the GridTimeShift key; it stays 0 if that key is missing or
   * cannot be parsed.
   */
  private int timeShift = 0;

  /**
   * Constructor
   * @param metModel met model component
   */
  public GriddedEnergyBudget(MetModel metModel) {
    super(metModel);
  }

  @Override
  public SnowMethod getType() { return SnowMethod.GRIDDED_ENERGY_BUDGET; }
  @Override
  public boolean isGridded() { return true; }
  @Override
  public boolean isAvailable() {
    // Reports the method as unavailable, whatever the settings are.
    return false;
  }

  /**
   * @param subbasinMet associated subbasin
   * @return snowmelt element with specified id and subbasin
   */
  @Override
  public synchronized SnowmeltElement createElement(SubbasinMet subbasinMet) {
      // Any exception from the element constructor is reported as error 22118 with the subbasin
      // name, and null is returned, so callers must check for null.
      try {
          return new GriddedEnergyBudgetSnow(getUnitSystem(), subbasinMet, this);
      } catch (Exception ex) {
          Object[] ePAry = {subbasinMet.getName()};
          ErrorProcessor.notifyError(22118, ePAry, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          return null;
      }
  }

  /**
   * @param fromElement source element
   * @param subbasinMet  associated subbasin
   * @return snowmelt element with specified id and subbasin
   */
  @Override
  public synchronized SnowmeltElement createElementFrom(SnowmeltElement fromElement, SubbasinMet subbasinMet) {
    try {
      // A fromElement of any other element type throws on this cast, and the catch below reports
      // it the same way as a failed construction.
      GriddedEnergyBudgetSnow girddedEnergyBudgetSnow = new GriddedEnergyBudgetSnow((GriddedEnergyBudgetSnow)fromElement, subbasinMet, this);
      girddedEnergyBudgetSnow.setName(subbasinMet.getName());
      return girddedEnergyBudgetSnow;
    } catch (Exception ex) {
      Object[] ePAry = {subbasinMet.getName()};
      ErrorProcessor.notifyError(22118, ePAry, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return null;
    }
  }

  private synchronized void setDefaults(int timeShift) {
    // Returns early when the value is unchanged; "5" stores 5, and a second "5" changes nothing.
    if (this.timeShift == timeShift) return;
    this.timeShift = timeShift;
  }

  private synchronized void setTimeShiftFromString(String gridTimeShift) {
    int i;
    try {
      // A value such as "abc" or "1.5" fails to parse; it is logged as SEVERE and the previous
      // shift is kept.
      i = Integer.parseInt(gridTimeShift);
      setDefaults(i);
    } catch (NumberFormatException e) {
      logger.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void loadInto(DataSource2 dataSource) throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }


  /**
   * Read GridTimeShift, AirTemperatureGridName, DewPointGridName, HumidityGridName, AtmosphericPressureGridName,
   * WindSpeedGridName, UseDefaultInitialValues, VaporPressureType, TerrainName
   * @param list - parsed snow data
   */
  @Override
  public void setData(List<ParsedLine> list) {
    // Notifications stay off while the lines are read, so the settings change together and are not
    // announced one at a time.
    setNotificationsEnabled(false);
    // The superclass parses first and marks the lines it consumes as used, so the loop below sees
    // only the leftovers.
    super.setData(list);
    for(ParsedLine pl: list) {
      if (pl.used) continue;
      String key = pl.key;
      // Keys match in any letter case. Each recognised line is marked used so later consumers can
      // skip it.
      if (key.compareToIgnoreCase("GridTimeShift") == 0) {
        setTimeShiftFromString(pl.value);
        pl.used = true;
      } else if (key.equalsIgnoreCase("AirTemperatureGridName")) {
          setAirTemperatureGrid(pl.value);
          pl.used = true;
      } else if (key.equalsIgnoreCase("DewPointGridName")) {
          // Dew point and humidity keys both set the humidity component's grid name, so whichever
          // comes later in the list decides it.
          setDewPointGrid(pl.value);
          pl.used = true;
      } else if (key.equalsIgnoreCase("HumidityGridName")) {
        setHumidityGrid(pl.value);
        pl.used = true;
      } else if (key.equalsIgnoreCase("AtmosphericPressureGridName")) {
          setAtmosphericPressureGrid(pl.value);
          pl.used = true;
      } else if (key.equalsIgnoreCase("WindSpeedGridName")) {
        setWindSpeedGrid(pl.value);
        pl.used = true;
      } else if (key.equalsIgnoreCase("UseDefaultInitialValues")) {
        // Only "yes", in any case, turns the flag on; "no", "true" or any other text turns it off.
        setUseDefaultInitialValues(pl.value.equalsIgnoreCase("yes"));
        pl.used = true;
      } else if (key.compareToIgnoreCase("VaporPressureType") == 0) {
        setVaporPressureType(HumidityMeasureType.fromString(pl.value));
        pl.used = true;
      } else if (key.equalsIgnoreCase("TerrainName")) {
        setTerrainName(pl.value);
        pl.used = true;
      }
    }
    // Runs after this class has marked its own keys, and receives the whole list including those
    // used lines.
    parameterSet.applyLines(list);
    setNotificationsEnabled(true);
  } // end of setData

  /**
   * Package-level accessor that returns the default-initial-values flag.
   */
  synchronized boolean getParameterSet() {
      return useDefaultInitialValues;
  }

  private synchronized void setUseDefaultInitialValues(boolean parameterSet) {
      if(useDefaultInitialValues==parameterSet) return;
      useDefaultInitialValues=parameterSet;
  }

  private void setVaporPressureType(HumidityMeasureType newVaporPressureType) {
    // The current value is never null at first, so a null argument fails the equals check and is
    // stored.
    if (vaporPressureType.equals(newVaporPressureType)) {
      return;
    }
    vaporPressureType = newVaporPressureType;
  }

  private synchronized void setAirTemperatureGrid(String newAirTemperatureGridName) {
      // Writes straight into the met model's temperature component, so the name is shared with
      // anything else that reads that component.
      getModel().getTemperatureComponent().setGridName(newAirTemperatureGridName);
  }
  private synchronized void setDewPointGrid(String newDewPointGridName) {
      getModel().getHumidityComponent().setGridName(newDewPointGridName);
  }
  private synchronized void setHumidityGrid(String newHumidityGridName) {
      getModel().getHumidityComponent().setGridName(newHumidityGridName);
  }
  private synchronized void setAtmosphericPressureGrid(String newAtmosphericPressureGridName) {
      getModel().getPressureComponent().setGridName(newAtmosphericPressureGridName);
  }
  private synchronized void setWindSpeedGrid(String newWindSpeedGridName) {
      getModel().getWindComponent().setGridName(newWindSpeedGridName);
  }
  synchronized String getAirTemperatureGridName() {
    return airTemperatureGridName;
  }
  synchronized String getDewPointGridName() {
    return dewPointGridName;
  }
  synchronized String getHumidityGridName() {
    return humidityGridName;
  }
  synchronized String getAtmosphericPressureGridName() {
    return atmosphericPressureGridName;
  }
  synchronized String getWindSpeedGridName() {
    return windSpeedGridName;
  }
  synchronized String getCloudGridName() {
    return cloudGridName;
  }
  synchronized String getRadiationGridName() {
    return radiationGridName;
  }

  synchronized String getTerrainName() {
    return terrainName;
  }

  /** The elevation grid of the gridded snow is the one of the terrain data the method names. */
  synchronized String getElevationGridName() {
    return terrainName;
  }

  private synchronized void setTerrainName(String newTerrainName) {
    // The new name is skipped only when both names are non-null and the name comparator finds them
    // equal; a null on either side is always stored.
    if (terrainName == null || newTerrainName == null || DataUtil.getNameComparator().compare(terrainName, newTerrainName) != 0) {
      terrainName = newTerrainName;
    }
  }

} // end of GriddedEnergyBudget
