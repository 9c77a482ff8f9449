package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;

import hms.model.basin.Subbasin;
import hms.model.data.TimeSeriesStatistics;

/**
 * Summary of a time series: start and end time, base and limit values
 * and their values scaled to millimeters for the unit system.
 */
public class TimeSeriesSummary {
  public HecTime startTime;
  public HecTime endTime;
  public double baseValue;
  public double scaledMax;
  public double limitValue;
  public double scaledLimit;
  public double maxValue;
  public int unitSystem;

  /**
   * The unit system is taken from the statistics' unit string. The scaled fields stay 0 unless the
   * Subbasin constructor is used.
   */
  public TimeSeriesSummary(TimeSeriesStatistics initialState) {
    this.startTime = new HecTime(initialState.getStartTime());
    this.endTime = new HecTime(initialState.getEndTime());
    this.baseValue = initialState.getBase();
    this.limitValue = initialState.getLimit();
    this.unitSystem = HecDataConversion.getUnitSystem(initialState.getUnits());
  }

  public TimeSeriesSummary(TimeSeriesStatistics initialState, Subbasin s) {

    this(initialState);
    // The factor takes this unit system's depth (IN 101, MM 201) to millimeters, the unit of the
    // wash-off coefficient (1/MM); MUSLE reads the unscaled peak and volume.
    double cf = HecDataConversion.conversionFactor(201, this.unitSystem * 100 + 1);
    // The highest 60 minutes' excess, the runoff per hour that wash-off takes, scaled by the factor for this unit system.
    double maxFlowSI = initialState.getMaximum(60);
    // -Float.MAX_VALUE marks a missing value and is passed on unscaled.
    if (maxFlowSI != -Float.MAX_VALUE) {
      this.scaledMax = maxFlowSI * cf;
    } else {    this.scaledMax = maxFlowSI = -Float.MAX_VALUE;
    }
    this.scaledLimit =  this.limitValue * cf;
  }
}
