package hms.model.met.gage;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Default humidity component, using humidity grids.
 */
public class GridHumidity extends AbstractGageMet {

  /**
   * Created by resetData; the state and event methods need it to exist first.
   */
  private GageUpdateListener averager;

  /**
   * Constructs for a component.
   */
  public GridHumidity(MetComponent owner, int index) {
    super(owner, index);
  }
  
  /**
   * Copy constructor.
   * 
   * @param original the gage to copy
   * @param owner the component that owns this copy
   */
  public GridHumidity(MetComponent2 original, MetComponent owner) {
    super(original, owner);
  }


  @Override
  public DewPointMethodType getGageType() {
    return DewPointMethodType.GRID_HUMIDITY;
  }

  @Override
  public HumidityMeasureType getMetType() {
    return HumidityMeasureType.RELATIVE_HUMIDITY;
  }

  @Override
  public void applySettings() {
    getHumiditySeries().setOutputUnitSystem(getUnitSystem());
    getHumiditySeries().applyOutputUnitSystem(getStation().getMetModel().getProject().getUnitSystem());
  }
  
  /**
   * Not supported; the series is filled by the owning method.
   * @param project not used
   */
  @Override
  public void loadSeries(Project2 project) {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the dewPoint computed from the relative humidity.
   *
   * @param time the time step being computed.
   * @return the dew point.
   */
  @Override
  public double getDewPointAt(TimeStep time) {
    // Humidity is taken first, so the same model lookup and recording rules apply to the dew
    // point.
    double temps = getHumidityAt(time);
    MetComponent owner = getOwner();
    
    // -- return the dew point estimated from a temperature
    return DewPointMath.dewPointFromHumidity(temps, owner.getTemperature().getAirTemperature(time));
  }
  
  @Override
  public double getHumidityAt(TimeStep time) {
    MetComponent owner = getOwner();
    Element2 element = owner.getHydrologicModel();
    SimulationTimeSeries gage = getHumiditySeries();
    // Derived or overridden components read the stored series; the others ask the model's humidity
    // method.
    if (element.isBasinDefined() || isLoaded()) {
      return gage.getValueAfter(time);
    } else {
      // -- get the humidity from the model's humidity method
      double value = owner.getMetModel().getHumidityMethod()
          .computeRate(element, time);
      gage.setValueAfter(time, value);
      return value;
    }
  }

  @Override
  public double getMinimum() {
    return 0.0;
  }

  @Override
  public double getMaximum() {
    return 1.6;
  }

  @Override
  public void readInput(List<ParsedLine> parsed) {
    // nothing to do
  }

  @Override
  public int writeParameters(PrintWriter writer) {
    // nothing to do
    return 0;
  }

  /**
   * Only the parameter part is set here; the location, range and source come from the caller.
   */
  @Override
  public void addSeriesData(String location, String range, 
      String source) {
    // -- set the record path with the humidity parameter part
    getHumiditySeries().setLocation(
        location, range, DataUtil.getHumidityPart(), source);
  }

  /**
   * Sets the time window of the series.
   */
  @Override
  public void fillSeries(LocalDateTime start, LocalDateTime end,
      int interval) {
    getHumiditySeries().setTimeWindow(start, end, interval);
  }

  @Override
  public void setIndex(int offset) {
    getHumiditySeries().applyOutputUnitSystem(offset);
  }

  /**
   * Returns the humidity series, if there is one.
   * @param basinName ignored.
   */
  @Override
  public List<HmsTimeSeries> getTimeSeries(String basinName) {
    List<HmsTimeSeries> children = new ArrayList<HmsTimeSeries>();
    HmsTimeSeries series = getHumiditySeries().getSeries();
    if (series != null) {
      children.add(series);
    }
    return children;
  }
  
  /**
   * Returns the data types used by this component.
   */
  @Override
  public List<SeriesType> getDataTypes() {
    List<SeriesType> types = new ArrayList<SeriesType>();
    types.add(SeriesType.fromKind(SeriesKind.HUMIDITY));
    return types;
  }
  
  @Override
  public void resetData() {
    // A fresh averager is made on every reset of the data; earlier sums are lost.
    averager = new GridHumidityAverager(this);
  }

  @Override
  public void resetState() {
    averager.onClear();
  }


  @Override
  public void onBasinChanged(BasinQuantities quantities) {
    // Each basin and unit event is passed on to the averager under another name, for example basin
    // updates go to onBasinRemoved.
    averager.onBasinAdded(quantities);
  }

  @Override
  public void onDewPointChanged(TimeStep time) {
    averager.onUnitAdded(time);
  }

  @Override
  public void onBasinUpdated(BasinQuantities quantities) {
    averager.onBasinRemoved(quantities);
  }

  @Override
  public void onHumidityChanged(TimeStep time) {
    averager.onUnitRemoved(time);
  }
}
