/*
 * Holds one component's dew point series and serves dew point and humidity values from it. Values
 * come from the series when the component's element is basin-defined or the series is loaded;
 * otherwise they are asked of the model's humidity method and stored back into the series. Basin
 * callbacks are forwarded to an averager that resetData creates, which sums area-weighted basin
 * values and writes their average into the same series. resetData must run before resetState or
 * any basin or dew point callback, since until then the averager field is null.
 */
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

public class GageDewPoint extends AbstractGageMet {
  
  private GageUpdateListener averager;
  

  public GageDewPoint(MetComponent owner, int index) {
    super(owner, index);
  }
  
  /**
   * Copy constructor.
   * 
   * @param original the gage to copy
   * @param owner the component that owns this copy
   */
  public GageDewPoint(MetComponent2 original, MetComponent owner) {
    super(original, owner);
  }

  @Override
  public DewPointMethodType getGageType() {
    return DewPointMethodType.GRID_DEW_POINT;
  }
  
  @Override
  public HumidityMeasureType getMetType() {
    return HumidityMeasureType.DEW_POINT;
  }

  @Override
  public void applySettings() {
    getDewPointSeries().setOutputUnitSystem(getUnitSystem());
    getDewPointSeries().applyOutputUnitSystem(getStation().getMetModel().getProject().getUnitSystem());
  }

  /**
   * Not supported; the series is filled by the owning method.
   * @param project
   */
  @Override
  public void loadSeries(Project2 project) {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public double getDewPointAt(TimeStep time) {
    MetComponent owner = getOwner();
    Element2 element = owner.getHydrologicModel();
    SimulationTimeSeries gage = getDewPointSeries();
    // Either condition makes the series the source of the value. Otherwise the value computed by
    // the model's humidity method is written into the series at this step before being returned.
    if (element.isBasinDefined() || isLoaded()) {
      return gage.getValueAfter(time);
    } else {
      // -- ask the model's humidity method for the value
      double measurement = owner.getMetModel().getHumidityMethod().computeHumidity(
          element, time);
      gage.setValueAfter(time, measurement);
      return measurement;
    }
  }


  @Override
  public double getHumidityAt(TimeStep time) {
    MetComponent owner = getOwner();
    double dewPoint = getDewPointAt(time);
    // Relative humidity is derived from this step's dew point and the owning component's air
    // temperature at the same step.
    return DewPointMath.relativeHumidity(dewPoint, 
        owner.getTemperature().getAirTemperature(time));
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

  @Override
  public void addSeriesData(String part2, String part4, String part6) {
    // -- set the record path with the dew point parameter part
    getDewPointSeries().setLocation(part2, part4, 
        DataUtil.getDewPointPart(), part6);
  }

  /**
   * Sets the time window of the series.
   */
  @Override
  public void fillSeries(LocalDateTime start, LocalDateTime end,
      int interval) {
    getDewPointSeries().setTimeWindow(start, end, interval);
  }

  @Override
  public void setIndex(int offset) {
    getDewPointSeries().applyOutputUnitSystem(offset);
  }

  @Override
  public List<HmsTimeSeries> getTimeSeries(String project) {
    List<HmsTimeSeries> series = new ArrayList<HmsTimeSeries>();
    // Only a non-null series is added, so the returned list has zero or one entry.
    HmsTimeSeries gage = getDewPointSeries().getSeries();
    if (gage != null) {
      series.add(gage);
    }
    return series;
  }
  
  /**
   * Returns the data types used by this component.
   */
  @Override
  public List<SeriesType> getDataTypes() {
    List<SeriesType> types = new ArrayList<SeriesType>();
    types.add(SeriesType.fromKind(SeriesKind.DEW_POINT_TEMPERATURE));
    return types;
  }

  @Override
  public void resetData() {
    // Each call builds a fresh averager, dropping any sums gathered before. resetState only zeroes
    // the sums of the current one.
    averager = new DewPointWeightedAverager(this);
  }

  @Override
  public void resetState() {
    averager.onClear();
  }

  @Override
  public void onBasinChanged(BasinQuantities quantities) {
    averager.onBasinAdded(quantities);
  }

  @Override
  public void onDewPointChanged(TimeStep time) {
    averager.onUnitAdded(time);
   }

  @Override
  public void onBasinUpdated(BasinQuantities quantities) {
    // Adds this basin's value, weighted by its area, to the averager's running sums.
    averager.onBasinRemoved(quantities);
  }

  @Override
  public void onHumidityChanged(TimeStep time) {
    // Stores weightedSum / weightSum at this step. For areas 2 and 3 with values 10 and 20, that
    // is (20 + 60) / 5 = 16. With no basin added since the last clear, it is 0 / 0, which gives
    // NaN.
    averager.onUnitRemoved(time);
  }
}
