/*
 * Holds the model-wide gridded Penman-Monteith settings, which are a reference albedo and an
 * elevation grid name. The temperature, humidity and wind grid names are read from and written to
 * the parent met model's own methods. createMet and copyMet give each subbasin a
 * GriddedPenmanMonteithStation owned by this method, and evaluateBasins passes one MethodSettings
 * per step to each of those stations. Albedo and elevation-name changes mark the component
 * modified and are pushed to registered ParameterChangeListeners. The elevation grid is looked up
 * lazily and cached, and a GridDataListener on that grid clears the cache through notifyChanged.
 */
package hms.model.met.evap;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterIds;
import hms.ParameterValue;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.met.MetParameters;
import hms.model.met.SubbasinMet;
import hms.model.met.gage.ElementBase;
import hms.model.met.windspeed.AbstractWindSpeedController;
import hms.model.project.Project2;
import hms.util.ParsedLine;
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Penman-Monteith method for gridded evapotranspiration calculations.
 */
public class GriddedPenmanMonteithMethod extends EtMethod2 {
  /**
   * Used only to log listeners that fail the cast to ParameterChangeListener in the two notify
   * methods.
   */
  private static final Logger LOGGER =
      Logger.getLogger(GriddedPenmanMonteithMethod.class.getName());

  /** Albedo for reference vegetation. */
  private final ParameterValue referenceAlbedo;

  /** Name of elevation grid. */
  private String elevationGridName;

  /** Grid change listener for elevation grid. */
  private GridDataListener elevationGridListener;

  /** Current elevation grid. */
  private TimeStamp elevationGrid;

  /** Creates the method with default settings.
   *
   * @param parent Parent component.
   */
  public GriddedPenmanMonteithMethod(MetModel parent) {
    super(parent);
    // An empty name means no elevation grid, and writeSummary and addSeriesDefinitions skip empty
    // names.
    elevationGridName = "";
    elevationGridListener = null;
    referenceAlbedo = new ParameterValue(ParameterIds.REFERENCE_ALBEDO,
                                         parent.getUnitSystem());
    referenceAlbedo.setValue(new HecDouble(0.23, 2));
  }

  /** Copy constructor.
   *
   * @param other Instance to copy.
   * @param parent Parent component.
   */
  public GriddedPenmanMonteithMethod(GriddedPenmanMonteithMethod other,
                                     MetModel parent) {
    super(other, parent);
    elevationGridName = other.getElevationGridName();
    // The source's listener is not shared; a new one is attached below only when the elevation
    // grid resolves.
    elevationGridListener = null;
    TimeStamp ts;
    // The cache is still null in the new instance, so this queries the registry; false suppresses
    // the missing-grid error.
    ts = getElevationGrid(false);
    if (ts != null) {
      CropGrid g;
      String gridName = ts.getName();
      g = ProjectDataRegistry.getGridData().findGrid(gridName, ts.getType());
      elevationGridListener = new GridDataListener(this, g);
    }
    // A new ParameterValue is built from the source's albedo instead of sharing the source's
    // field.
    referenceAlbedo = new ParameterValue(other.referenceAlbedo);
  }

  @Override
  public void dispose() {
    super.dispose();
    // Detaching stops grid callbacks from reaching this method, and nulling the field makes a
    // second dispose skip this step.
    if (elevationGridListener != null) {
      elevationGridListener.detach();
      elevationGridListener = null;
    }
  }

  @Override
  public EtType getMethod() {
    return EtType.GRIDDED_PENMAN_MONTEITH;
  }

  @Override
  public boolean isPointBased() {
    return false;
  }

  @Override
  public boolean isGridded() {
    return true;
  }

  /**
   * The humidity type comes from the model's dew point method. setVaporPressureType below stores
   * nothing, so the type changes only through that method.
   */
  public HumidityMeasureType getChildMets() {
    return getModel().getDewPointMethod().getVariable();
  }

  public void setVaporPressureType(HumidityMeasureType nType) {
    // No action
  }

  /**
   * Callers get a separate ParameterValue object rather than the field itself.
   */
  public synchronized ParameterValue getReferenceAlbedo() {
    return new ParameterValue(referenceAlbedo);
  }

  /**
   * Text equal to the current value, ignoring case, returns 0 and fires no event. Otherwise the
   * text is parsed with the project's decimal separator mode. Listeners are notified whatever code
   * setText returns, so a rejected text still marks the method modified.
   */
  public synchronized int setReferenceAlbedoText(String newAlbedo) {
    if (referenceAlbedo.toString().equalsIgnoreCase(newAlbedo)) {
      return 0;
    }
    int nDigits = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
    int nResult = referenceAlbedo.setText(newAlbedo, nDigits);
    notifyReferenceAlbedoChanged();
    return nResult;
  }

  /**
   * An equal value returns 0 with no event, so readProperties reloading an unchanged albedo fires
   * nothing.
   */
  public synchronized int setReferenceAlbedo(HecDouble a) {
    if (referenceAlbedo.getValue().equals(a)) {
      return 0;
    }
    int nResult = referenceAlbedo.setValue(a);
    notifyReferenceAlbedoChanged();
    return nResult;
  }

  public synchronized String getElevationGridName() {
    return elevationGridName;
  }
  public synchronized void setElevationGridName(String name) {
    // Names are compared with the shared collator, so names the collator treats as equal count as
    // unchanged. A null on either side skips the check and always rebinds.
    if (elevationGridName != null && name != null) {
      if (DataUtil.getCollator().equals(elevationGridName, name)) {
        return;
      }
    }
    elevationGridName = name;
    // The old listener is detached before the lookup, so at most one grid listener exists at a
    // time.
    if (elevationGridListener != null) {
      elevationGridListener.detach();
      elevationGridListener = null;
    }
    CropGrid g;
    g = ProjectDataRegistry.getGridData().findGrid(elevationGridName,
        DataType.ELEVATION);
    // A listener is made only when the registry finds an ELEVATION grid of that name. Listeners
    // are notified in every case that reaches this point.
    if (g != null) {
      elevationGridListener = new GridDataListener(this, g);
    }
    notifyElevationGridChanged(elevationGridName);
  }

  /**
   * These getters and the deprecated setters only delegate, so a change made here is a change to
   * the model's own method.
   */
  public synchronized String getAirTemperatureGridName() {
    return getModel().getTemperatureMethod().getGridName();
  }
  @Deprecated
  public synchronized void setAirTemperatureGridName(String name) {
    getModel().getTemperatureMethod().setGridName(name);
  }

  @Deprecated
  public synchronized void setDewPointGridName(String name) {
    getModel().getDewPointMethod().setGridName(name);
  }

  public synchronized String getHumidityGridName() {
    return getModel().getDewPointMethod().getGridName();
  }
  /**
   * This writes the same dew point grid name as setDewPointGridName, so in readProperties
   * whichever of the two keys comes later wins.
   */
  @Deprecated
  public synchronized void setHumidityGridName(String name) {
    getModel().getDewPointMethod().setGridName(name);
  }

  public synchronized String getWindSpeedGridName() {
    return getModel().getWindMethod().getGridName();
  }
  @Deprecated
  public synchronized void setWindSpeedGridName(String name) {
    getModel().getWindMethod().setGridName(name);
  }

  @Override
  public int validateInputs(List<SubbasinMet> subbasins) {
    // An invalid albedo only warns and leaves the code unchanged. A valid albedo with a nonzero
    // error code reports an error and adds one to the code.
    int cumulativeWorstCode = super.validateInputs(subbasins);
    if (!referenceAlbedo.isValid()) {
      report(22666, new Object[] {}, ErrorLevel.WARNING,
          ErrorDestination.DISPLAYLIST);
    } else if (referenceAlbedo.getErrorCode() != 0) {
      report(22667, new Object[] {}, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      ++cumulativeWorstCode;
    }
    Project2 project = getProject();
    int nInterval = project.getInterval();
    // An interval above 60 (for example 120) warns with the interval as text, but the returned
    // code does not change.
    if (nInterval > 60) {
      Object[] params = new Object[1];
      params[0] = Integer.toString(nInterval);
      report(22665, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    return cumulativeWorstCode;
  }

  @Override
  public boolean isSpatial() {
    return true;
  }

  @Override
  public boolean needsGridData() {
    return true;
  }

  @Override
  public boolean hasGridOutput() {
    return true;
  }

  @Override
  public boolean needsBasinData() {
    return true;
  }

  @Override
  public void loadFromSource(List<? extends MetComponent> sources,
      String progressBarTitle) {
    Project2 project = getProject();
    HecTime durationEndTime = project.getExecutionTime();
    // When the execution time is defined and later than the latest time over all sources, nothing
    // is recomputed.
    if (durationEndTime.isDefined()
        && durationEndTime.greaterThan(getLatestTime(sources))) {
      return;
    }

    List<MetComponent> tempList = new ArrayList<>();
    for (MetComponent component : sources) {
      if (component instanceof SubbasinMet) {
        SubbasinMet sm = (SubbasinMet) component;
        // The one-element list is reused for each subbasin so its latest time is checked on its
        // own. Only subbasins whose latest time is not before the execution time rebuild their
        // series, or all of them when that time is undefined.
        tempList.clear();
        tempList.add(component);
        if (!durationEndTime.isDefined()
            || !durationEndTime.greaterThan(getLatestTime(tempList))) {
          EtMethod evapComponent = sm.getEvapotranspiration();
          evapComponent.onProjectChanged(project);
        }
      }
    } // for component
    Thread.yield();
  }

  /**
   * Fills a MetParameters from the model's temperature, radiation, pressure, humidity and wind
   * methods for one element and step, then passes it to PenmanMonteithCalc. Each value goes into
   * the same setter as in GriddedPenmanMonteithStation.onProjectChanged, so the two must change
   * together.
   */
  @Override
  protected double computeEt(Element2 elem, TimeStep duration) {
    MetModel met = getModel();
    MetParameters parameters = new MetParameters();
    parameters.setModel(duration);

    double value = met.temperatureValue(elem, duration);
    parameters.setPrecipitationMin(value);
    value = met.temperatureAlt(elem, duration);
    parameters.setPressure(value);
    value = met.temperatureExtra(elem, duration);
    parameters.setCloudCover(value);
    value = met.shortwaveValue(elem, duration);
    parameters.setLatitude(value);
    value = met.longwaveValue(elem, duration);
    parameters.setWindHeight(value);

    value = met.pressureValue(elem, duration);
    // An undefined pressure falls back to the same 101.325 constant the station uses.
    if (FileUtil.isDefinedValue(value)) {
      parameters.setElevation(value);
    } else {
      parameters.setElevation(101.325);
    }

    ElementBase dewPoint = met.getDewPointMethod();
    parameters.setHumidityType(dewPoint.getVariable());
    switch (dewPoint.getVariable()) {
      case DEW_POINT:
        value = dewPoint.computeHumidity(elem, duration);
        parameters.setEvaporationMin(value);
        break;

      case RELATIVE_HUMIDITY:
        value = dewPoint.computeRate(elem, duration);
        parameters.setRadiationMin(value);
        break;
      // This case writes the temperatureAlt result into the pressure slot again, and other
      // variables add no humidity input.
      case DAILY_MIN_TEMPERATURE:
        value = met.temperatureAlt(elem, duration);
        parameters.setPressure(value);
        break;

      default:
        break;
    }

    AbstractWindSpeedController wind = met.getWindMethod();
    value = wind.getValue(elem, duration);
    parameters.setTemperatureMin(value);
    value = wind.getDefaultValue(elem);
    parameters.setTemperatureMax(value);

    return PenmanMonteithCalc.computePenmanMonteith(parameters);
  }

  /**
   * Builds one MethodSettings for the step from the albedo's unit value and the model's
   * temperature, dew point and wind methods. Every subbasin's evapotranspiration must be a
   * GriddedPenmanMonteithStation, or the cast throws.
   */
  @Override
  public int evaluateBasins(List<Subbasin> subbasins, TimeStep duration) {
    int nResult = -1;
    MethodSettings settings = new MethodSettings();
    settings.setTimeWindow(duration);
    settings.setValue(referenceAlbedo.getUnitType().value());
    settings.setSource(getModel().getTemperatureMethod());
    settings.setHumidity(getModel().getDewPointMethod());
    settings.setWind(getModel().getWindMethod());

    GriddedPenmanMonteithStation method;
    for (Subbasin sb : subbasins) {
      SubbasinMet smet = sb.getMetComponent();
      method = (GriddedPenmanMonteithStation) smet.getEvapotranspiration();

      nResult = method.applyParameters(settings);
      // The first nonzero code stops the loop and is returned, and the later subbasins are not
      // touched for this step. An empty list returns 0.
      if (nResult != 0) {
        return nResult;
      }
    }
    return 0;
  }

  @Override
  public void readProperties(List<ParsedLine> lines) {
    // setDirty(false) before and setDirty(true) after bracket the loads done through the ordinary
    // setters.
    setDirty(false);
    super.readBaseProperties(lines);
    for (ParsedLine line : lines) {
      // Lines already consumed by readBaseProperties are skipped. Keys match ignoring case.
      if (line.used) {
        continue;
      }

      if (line.key.equalsIgnoreCase("ReferenceAlbedo")) {
        ParameterValue value = new ParameterValue();
        // Here the albedo text is parsed with mode 2, not the project's separator mode used by
        // setReferenceAlbedoText.
        value.setText(line.value, 2);
        setReferenceAlbedo(value.getValue());
        line.used = true;
      } else if (line.key.equalsIgnoreCase("AirTemperatureGridName")) {
        setAirTemperatureGridName(line.value);
        line.used = true;
      } else if (line.key.equalsIgnoreCase("DewPointGridName")) {
        setDewPointGridName(line.value);
        line.used = true;
      } else if (line.key.equalsIgnoreCase("HumidityGridName")) {
        setHumidityGridName(line.value);
        line.used = true;
      } else if (line.key.equalsIgnoreCase("ElevationGridName")) {
        setElevationGridName(line.value);
        line.used = true;
      } else if (line.key.equalsIgnoreCase("WindSpeedGridName")) {
        setWindSpeedGridName(line.value);
        line.used = true;
      } else if (line.key.compareToIgnoreCase("VaporPressureType") == 0) {
        setVaporPressureType(HumidityMeasureType.fromString(line.value));
        line.used = true;
      } else if (line.key.equalsIgnoreCase("End")) {
        line.used = true;
        break;
      }
    }
    setDirty(true);
  }

  @Override
  public int writeSummary(final PrintWriter out) {
    out.println();
    out.println("Evapotranspiration Method Parameters: "
        + getMethod().toString());
    writeParameters(out);

    out.println("     Reference Albedo: "
        + referenceAlbedo.formatValue(2));

    String gridName;
    gridName = getElevationGridName();
    if (gridName != null && gridName.length() > 0) {
      out.println("     Elevation Grid Name: " + gridName);
    }
    gridName = getAirTemperatureGridName();
    if (gridName != null && gridName.length() > 0) {
      out.println("     Air Temperature Grid Name: " + gridName);
    }
    gridName = getWindSpeedGridName();
    if (gridName != null && gridName.length() > 0) {
      out.println("     Wind Speed Grid Name: " + gridName);
    }

    out.println("End:");
    return super.writeSummary(out);
  }

  @Override
  public EtMethod createMet(SubbasinMet parent) {

    GriddedPenmanMonteithStation method;
    // The new station keeps this method as owner and reads its albedo and humidity type.
    method = new GriddedPenmanMonteithStation(getUnitSystem(), parent, this);
    method.setIndex(getUnitSystem());
    return method;
  }

  @Override
  public EtMethod copyMet(EtMethod source, SubbasinMet parent) {
    // The source must be a GriddedPenmanMonteithStation, or the cast throws. The copy is owned by
    // this method rather than by the source's owner.
    GriddedPenmanMonteithStation orig;
    orig = (GriddedPenmanMonteithStation) source;
    GriddedPenmanMonteithStation method;
    method = new GriddedPenmanMonteithStation(orig, parent, this);
    return method;
  }

  @Override
  public void addSeriesDefinitions(DataSource2 pdc) {
    String gridName;
    gridName = getElevationGridName();
    if (gridName != null && gridName.length() > 0) {
      pdc.addItem(new GageReference(pdc, gridName, DataType.ELEVATION));
    }
    gridName = getAirTemperatureGridName();
    if (gridName != null && gridName.length() > 0) {
      pdc.addItem(new GageReference(pdc, gridName, DataType.TEMPERATURE));
    }
    gridName = getHumidityGridName();
    if (gridName != null && gridName.length() > 0) {
      pdc.addItem(new GageReference(pdc, gridName, DataType.HUMIDITY));
    }
    gridName = getWindSpeedGridName();
    if (gridName != null && gridName.length() > 0) {
      pdc.addItem(new GageReference(pdc, gridName, DataType.WIND_SPEED));
    }
  }

  @Override
  public void attachData(DataSource2 pdc) {
    // Base data is attached first, then the grid references are added to the same source.
    super.attachData(pdc);
    addSeriesDefinitions(pdc);
  }

  @Override
  public int replaceDataCategories(String oldName,
                                   String newName,
                                   DataType category) {
    int count;
    // A collator match on the given category's current name renames it and adds 1 to the
    // superclass count. For example, a matching ELEVATION name returns the superclass count plus
    // 1, while a category with no match returns the superclass count.
    count = super.replaceDataCategories(oldName, newName, category);
    if (category.equals(DataType.ELEVATION)) {
      if (DataUtil.getCollator().equals(
          oldName, getElevationGridName())) {
        setElevationGridName(newName);
        ++count;
      }
    } else if (category.equals(DataType.TEMPERATURE)) {
      if (DataUtil.getCollator().equals(
          oldName, getAirTemperatureGridName())) {
        setAirTemperatureGridName(newName);
        ++count;
      }
    } else if (category.equals(DataType.HUMIDITY)) {
      if (DataUtil.getCollator().equals(
          oldName, getHumidityGridName())) {
        setHumidityGridName(newName);
        ++count;
      }
    } else if (category.equals(DataType.WIND_SPEED)) {
      if (DataUtil.getCollator().equals(
          oldName, getWindSpeedGridName())) {
        setWindSpeedGridName(newName);
        ++count;
      }
    }
    return count;
  }

  /**
   * Marks the method modified, then hands each listener a new ParameterValue built from the
   * albedo. A listener that is not a ParameterChangeListener throws ClassCastException, which is
   * logged at WARNING so the remaining listeners still receive the event.
   */
  private void notifyReferenceAlbedoChanged() {
    markModified();
    List current = getListeners();
    ParameterValue newValue = new ParameterValue(referenceAlbedo);
    Iterator iterator = current.iterator();
    while (iterator.hasNext()) {
      try {
        ((ParameterChangeListener) iterator.next()).onValueChanged(newValue);
      } catch (ClassCastException e) {
        LOGGER.log(Level.WARNING, e, () -> e.getMessage());
      }
    }
  }

  /**
   * Same pattern as the albedo notice, passing the new name, which may be null.
   */
  private void notifyElevationGridChanged(String newName) {
    markModified();
    List current = getListeners();
    Iterator iterator = current.iterator();
    while (iterator.hasNext()) {
      try {
        ((ParameterChangeListener) iterator.next()).onGridNameChanged(newName);
      } catch (ClassCastException e) {
        LOGGER.log(Level.WARNING, e, () -> e.getMessage());
      }
    }
  }

  /**
   * Returns the registry's grid info or null. When reportError is true, a missing grid raises
   * error 22650 with the type and name.
   */
  private TimeStamp lookupGrid(String gridName,
                               DataType type,
                               boolean reportError) {
    TimeStamp ref;
    ref = ProjectDataRegistry.getGridData().getGridInfo(gridName, type);
    if (ref == null) {
      if (reportError) {
        Object[] params = new Object[2];
        params[0] = type.toString();
        params[1] = gridName;
        ErrorProcessor.notifyError(22650, params, ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
      }
    }
    return ref;
  }

  /**
   * Called by the grid listener when the elevation grid changes; it is looked up again.
   */
  void notifyChanged() {
    elevationGrid = null;
  }

  /**
   * Only a non-null result stays cached, so while the grid is missing every call queries the
   * registry again.
   */
  private TimeStamp getElevationGrid(boolean bAddError) {
    if (elevationGrid == null) {
      String name = getElevationGridName();
      elevationGrid = lookupGrid(name, DataType.ELEVATION, bAddError);
    }
    return elevationGrid;
  }

}
