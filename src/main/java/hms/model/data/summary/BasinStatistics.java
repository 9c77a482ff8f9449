/*
 * Keeps one summary tracker for each subbasin result: direct flow, baseflow, precipitation, loss,
 * excess, surface water, snow water, sediment, moisture deficit and air temperature, plus observed
 * SWE when the basin has it. These sit on top of the series kept by BasinSeriesSet. Callers feed
 * values through the add methods and pick each tracker's unit system through the set…Units
 * methods. summarize then appends StatisticMeasure entries to the list built by the superclass.
 * Unit system 2 selects metric labels and metric area conversions, and any other value selects the
 * English ones. Volumes and depths are not stored but derived at summarize time from tracker
 * totals and the subbasin area.
 */
package hms.model.data.summary;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.basin.Subbasin;

import java.util.ArrayList;
import java.util.List;

/**
 * Series set for a subbasin that adds basin specific summaries.
 * It aggregates values to extract max/min or totals.<p>
 *
 * @see BasinSeriesSet
 */
public class BasinStatistics
  extends BasinSeriesSet {
  /**
   * Flow trackers. summarize reads from each the minimum and maximum with their times, a volume
   * and an average, and turns the volume into a depth over the subbasin area.
   */
  private final DiversionStatistics directFlow;
  private final DiversionStatistics baseflow;
  /**
   * Depth trackers, read for a peak value, its time and a running sum. The sum gives the total
   * depth and, except for moisture deficit, a volume over the subbasin area.
   */
  private final PeakValueStatistics precipitation;
  private final PeakValueStatistics loss;
  private final PeakValueStatistics excess;
  private final PeakValueStatistics surfaceWater;
  /**
   * Read for its maximum, the time of that maximum and getRise, which summarize reports as the SWE
   * total.
   */
  private final AccumulatedRiseStatistics snowWater;
  /**
   * Concentration tracker. Only its count, average and maximum are read, and only by
   * sedimentMeasures.
   */
  private final ValueStatistics sediment;
  private final PeakValueStatistics moistureDeficit;
  /**
   * Keeps minimum and maximum temperature; each time is the start plus the index of the add call
   * that set it, times the interval.
   */
  private final ExtremeTracker airTemperature;
  /**
   * Stays null unless the basin reports observed SWE, which is why it cannot be final. summarize
   * skips it when null, while addObservedSwe and setObservedSweUnits need it to exist.
   */
  private AccumulatedRiseStatistics observedSwe;

  /**
   * Constructs a BasinStatistics.
   * @param[in] basin The basin that is associated with the series set.
   * @param[in] start The start time for the set. All series will have the same start time.
   * @param[in] intervalInMinutes The interval in minutes for the set. All series will have the
   * same interval.
   */
  public BasinStatistics(Subbasin basin, HecTime start, int intervalInMinutes) {
    // Every tracker gets the same start and interval as the series set, so a tracker time computed
    // as start plus index times interval lines up with the series.
    super(basin, start, intervalInMinutes);
    this.directFlow = new DiversionStatistics(start, intervalInMinutes);
    this.baseflow = new DiversionStatistics(start, intervalInMinutes);
    this.precipitation = new PeakValueStatistics(start, intervalInMinutes);
    this.loss = new PeakValueStatistics(start, intervalInMinutes);
    this.excess = new PeakValueStatistics(start, intervalInMinutes);
    this.surfaceWater = new PeakValueStatistics(start, intervalInMinutes);
    this.snowWater = new AccumulatedRiseStatistics(start, intervalInMinutes);
    this.sediment = new ValueStatistics(start, intervalInMinutes);
    this.moistureDeficit = new PeakValueStatistics(start, intervalInMinutes);
    this.airTemperature = new ExtremeTracker(start, intervalInMinutes);
    // This is the only assignment, so a basin without observed SWE keeps observedSwe null for the
    // life of this object.
    if (basin.hasObservedSwe()) {
      this.observedSwe = new AccumulatedRiseStatistics(start, intervalInMinutes);
    }
  }

  /**
   * Sets if the series are computed.
   * When set to false, all summary trackers except the observed SWE are reset.
   * @param[in] b Flag indicating if the series are to be computed.
   */
  @Override
  public void computeSeries(boolean b) {
    // The superclass flag is set first. The trackers are reset only on false, so turning
    // computation back on keeps whatever they already hold.
    super.computeSeries(b);
    // observedSwe is not reset here, so its values survive a false call. For ExtremeTracker, reset
    // puts every value back to NaN, so airTemperature reports isDefined false and summarize skips
    // it until new values arrive.
    if (!b) {
      directFlow.reset();
      baseflow.reset();
      precipitation.reset();
      loss.reset();
      excess.reset();
      surfaceWater.reset();
      snowWater.reset();
      sediment.reset();
      moistureDeficit.reset();
      airTemperature.reset();
    }
  }

  /**
   * Compiles any summary values for the series and populates the list of StatisticMeasure.
   * @return The list of StatisticMeasure.
   */
  @Override
  public List<StatisticMeasure> summarize() {
    // Superclass measures come first in the returned list, followed by the groups below in a fixed
    // order: direct flow, baseflow, precipitation, loss, excess, surface water, SWE, sediment,
    // moisture deficit, air temperature, observed SWE.
    List<StatisticMeasure> statistics = super.summarize();
    // Every volume and depth conversion below uses this subbasin's area.
    Subbasin subbasin = (Subbasin) this.getBasin();

    // Direct flow
    if (directFlow != null && directFlow.isDefined()) {
      // Unit system 2 means the flow tracker is labelled M3/S. Any other value is labelled CFS and
      // uses the English conversions in the else branch.
      if (directFlow.getUnitSystem() == 2) {
        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_MINIMUM,
                                            new HecDouble(directFlow.getMin()),
                                            "M3/S"));

        // Time measures carry empty units, which makes StatisticMeasure.convertUnits return
        // without touching them.
        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_MINIMUM_TIME,
                                            directFlow.getMinTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_MAXIMUM,
                                            new HecDouble(directFlow.getMax()),
                                            "M3/S"));

        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_MAXIMUM_TIME,
                                            directFlow.getMaxTime(), ""));

        // The volume is reported exactly as the tracker gives it, labelled M3, with no area
        // factor.
        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_VOLUME,
                                            new HecDouble(directFlow.
                                                getVolume()), "M3"));

        // Depth in mm is volume in M3 divided by area in km2 and then by 1000. For example, 1000
        // M3 over 1 km2 gives 1000 / 1 / 1000 = 1 mm, matching 1000 m3 spread over 1,000,000 m2.
        HecDouble volume = new HecDouble(directFlow.getVolume());
        volume.divide(subbasin.getArea().getSquareKilometers().value());
        // to mm
        volume.divide(1000.0);

        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_DEPTH,
                                            volume, "MM"));

        // The average is passed through in flow units; no area conversion applies to it.
        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_AVERAGE,
                                            new HecDouble(directFlow.
                                                getAverage()), "M3/S")
        );
      }

      else {
        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_MINIMUM,
                                            new HecDouble(directFlow.getMin()),
                                            "CFS"));

        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_MINIMUM_TIME,
                                            directFlow.getMinTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_MAXIMUM,
                                            new HecDouble(directFlow.getMax()),
                                            "CFS"));

        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_MAXIMUM_TIME,
                                            directFlow.getMaxTime(), ""));

        // Dividing by 43,560, the square feet in an acre, turns a volume in cubic feet into
        // acre-feet: 87,120 becomes 2 AC-FT.
        HecDouble dValue = new HecDouble(directFlow.getVolume());
        dValue.divide(43560.0);
        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_VOLUME,
                                            dValue, "AC-FT"));

        // The depth entry is added only when the area is defined; otherwise the English list has
        // no DIRECTFLOW_DEPTH measure.
        if (subbasin.getArea().isDefined()) {
          // Depth in inches is volume times 12 over the area in square feet, which is square miles
          // times 5280 squared. For example, 2,323,200 over 1 square mile gives 27,878,400 /
          // 27,878,400 = 1 IN.
          HecDouble volume = new HecDouble(directFlow.getVolume());
          volume.multiply(12.0);
          volume.divide(subbasin.getArea().getSquareMiles().value() * 5280.0 * 5280.0);

          statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_DEPTH,
              volume, "IN"));
        }

        statistics.add(new StatisticMeasure(StatisticType.DIRECTFLOW_AVERAGE,
                                            new HecDouble(directFlow.
                                                getAverage()), "CFS"));
      }
    }

    // Baseflow
    if (baseflow != null && baseflow.isDefined()) {
      // Baseflow follows the same steps and conversions as direct flow, with BASEFLOW measure
      // types.
      if (baseflow.getUnitSystem() == 2) {
        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_MINIMUM,
                                            new HecDouble(baseflow.getMin()),
                                            "M3/S"));

        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_MINIMUM_TIME,
                                            baseflow.getMinTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_MAXIMUM,
                                            new HecDouble(baseflow.getMax()),
                                            "M3/S"));

        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_MAXIMUM_TIME,
                                            baseflow.getMaxTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_VOLUME,
                                            new HecDouble(baseflow.getVolume()),
                                            "M3"));

        // Same mm depth formula as direct flow: volume over km2 over 1000.
        HecDouble volume = new HecDouble(baseflow.getVolume());
        volume.divide(subbasin.getArea().getSquareKilometers().value());
        // to mm
        volume.divide(1000.0);

        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_DEPTH,
                                            volume, "MM"));

        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_AVERAGE,
                                            new HecDouble(baseflow.
                                                getAverage()), "M3/S"));
      }

      else {
        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_MINIMUM,
                                            new HecDouble(baseflow.getMin()),
                                            "CFS"));

        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_MINIMUM_TIME,
                                            baseflow.getMinTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_MAXIMUM,
                                            new HecDouble(baseflow.getMax()),
                                            "CFS"));

        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_MAXIMUM_TIME,
                                            baseflow.getMaxTime(), ""));

        // Same acre-foot conversion as direct flow, cubic feet over 43,560.
        HecDouble dValue = new HecDouble(baseflow.getVolume());
        dValue.divide(43560.0);
        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_VOLUME,
                                            dValue, "AC-FT"));

        // As for direct flow, the English depth entry appears only when the area is defined.
        if (subbasin.getArea().isDefined()) {
          HecDouble volume = new HecDouble(baseflow.getVolume());
          volume.multiply(12.0);
          volume.divide(subbasin.getArea().getSquareMiles().value() * 5280.0 * 5280.0);

          statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_DEPTH,
              volume, "IN"));
        }

        statistics.add(new StatisticMeasure(StatisticType.BASEFLOW_AVERAGE,
                                            new HecDouble(baseflow.
                                                getAverage()), "CFS"));
      }
    }

    // Precipitation
    if (precipitation != null && precipitation.isDefined()) {
      // Precipitation is labelled MM under unit system 2 and IN otherwise. The reported total is
      // the tracker's getSum.
      if (precipitation.getUnitSystem() == 2) {
        statistics.add(new StatisticMeasure(StatisticType.PRECIPITATION_MAXIMUM,
                                            new HecDouble(precipitation.
                                                getPeakValue()), "MM"));

        statistics.add(new
                       StatisticMeasure(StatisticType.PRECIPITATION_MAXIMUM_TIME,
                                        precipitation.getPeakTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.PRECIPITATION_TOTAL,
                                            new HecDouble(precipitation.
                                                getSum()), "MM"));

        // Volume in M3 is depth in mm times 1000 times area in km2. For example, 2 mm over 3 km2
        // gives 2 * 1000 * 3 = 6000 M3, that is 0.002 m over 3,000,000 m2.
        HecDouble volume = new HecDouble(precipitation.getSum());

        // depth in mm over area in km2 to m3
        volume.multiply(1000.0);
        volume.multiply(subbasin.getArea().getSquareKilometers().value());

        statistics.add(new StatisticMeasure(StatisticType.PRECIPITATION_VOLUME,
                                            volume, "M3"));
      }

      else {
        // The English total is the same tracker sum that feeds the AC-FT volume below, labelled
        // IN.
        statistics.add(new StatisticMeasure(StatisticType.PRECIPITATION_MAXIMUM,
                                            new HecDouble(precipitation.
                                                getPeakValue()), "IN"));

        statistics.add(new
                       StatisticMeasure(StatisticType.PRECIPITATION_MAXIMUM_TIME,
                                        precipitation.getPeakTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.PRECIPITATION_TOTAL,
                                            new HecDouble(precipitation.
                                                getSum()), "IN"));

        // Acre-feet are depth in inches times square miles times 27,878,400 (5280 squared, square
        // feet per square mile), over 522,720 (12 inches times 43,560 square feet per acre). For
        // example, 1 IN over 1 square mile gives 27,878,400 / 522,720 = 53.33 AC-FT.
        HecDouble dValue = new HecDouble(precipitation.getSum());
        dValue.multiply(subbasin.getArea().getSquareMiles().value());
        dValue.multiply(2.78784E07);
        dValue.divide(522720.0);

        statistics.add(new StatisticMeasure(StatisticType.PRECIPITATION_VOLUME,
                                            dValue, "AC-FT"));

      }
    }

    // Loss
    if (loss != null && loss.isDefined()) {
      // Loss uses the same labels, totals and volume formulas as precipitation, with LOSS measure
      // types.
      if (loss.getUnitSystem() == 2) {
        statistics.add(new StatisticMeasure(StatisticType.LOSS_MAXIMUM,
                                            new HecDouble(loss.
                                                getPeakValue()), "MM"));

        statistics.add(new StatisticMeasure(StatisticType.LOSS_MAXIMUM_TIME,
                                            loss.getPeakTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.LOSS_TOTAL,
                                            new HecDouble(loss.getSum()),
                                            "MM"));

        // Multiplying by area before 1000 gives the same product as the precipitation order: 2 mm
        // over 3 km2 is 6000 M3 either way.
        HecDouble volume = new HecDouble(loss.getSum());
        // depth in mm over area in km2 to m3
        volume.multiply(subbasin.getArea().getSquareKilometers().value());
        volume.multiply(1000.0);

        statistics.add(new StatisticMeasure(StatisticType.LOSS_VOLUME,
                                            volume, "M3"));
      }

      else {
        statistics.add(new StatisticMeasure(StatisticType.LOSS_MAXIMUM,
                                            new HecDouble(loss.getPeakValue()),
                                            "IN"));

        statistics.add(new StatisticMeasure(StatisticType.LOSS_MAXIMUM_TIME,
                                            loss.getPeakTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.LOSS_TOTAL,
                                            new HecDouble(loss.getSum()), "IN"));

        // Same acre-foot formula as precipitation, applied to the loss sum.
        HecDouble dValue = new HecDouble(loss.getSum());
        dValue.multiply(subbasin.getArea().getSquareMiles().value());
        dValue.multiply(2.78784E07);
        dValue.divide(522720.0);

        statistics.add(new StatisticMeasure(StatisticType.LOSS_VOLUME,
                                            dValue, "AC-FT"));
      }
    }

    // Excess
    if (excess != null && excess.isDefined()) {
      // Excess mirrors loss, with EXCESS measure types.
      if (excess.getUnitSystem() == 2) {
        statistics.add(new StatisticMeasure(StatisticType.EXCESS_MAXIMUM,
                                            new HecDouble(excess.
                                                getPeakValue()), "MM"));

        statistics.add(new StatisticMeasure(StatisticType.EXCESS_MAXIMUM_TIME,
                                            excess.getPeakTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.EXCESS_TOTAL,
                                            new HecDouble(excess.getSum()),
                                            "MM"));

        HecDouble volume = new HecDouble(excess.getSum());
        // depth in mm over area in km2 to m3
        volume.multiply(subbasin.getArea().getSquareKilometers().value());
        volume.multiply(1000.0);

        statistics.add(new StatisticMeasure(StatisticType.EXCESS_VOLUME,
                                            volume, "M3"));
      }

      else {
        statistics.add(new StatisticMeasure(StatisticType.EXCESS_MAXIMUM,
                                            new HecDouble(excess.getPeakValue()),
                                            "IN"));

        statistics.add(new StatisticMeasure(StatisticType.EXCESS_MAXIMUM_TIME,
                                            excess.getPeakTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.EXCESS_TOTAL,
                                            new HecDouble(excess.getSum()),
                                            "IN"));

        HecDouble dValue = new HecDouble(excess.getSum());
        dValue.multiply(subbasin.getArea().getSquareMiles().value());
        dValue.multiply(2.78784E07);
        dValue.divide(522720.0);

        statistics.add(new StatisticMeasure(StatisticType.EXCESS_VOLUME,
                                            dValue, "AC-FT"));
      }
    }

    // Surface water
    if (surfaceWater != null && surfaceWater.isDefined()) {
      // Surface water is reported under the LWASS measure types, with the same labels and volume
      // formulas as precipitation.
      if (surfaceWater.getUnitSystem() == 2) {
        statistics.add(new StatisticMeasure(StatisticType.LWASS_MAXIMUM,
                                            new HecDouble(surfaceWater.
                                                getPeakValue()), "MM"));

        statistics.add(new StatisticMeasure(StatisticType.LWASS_MAXIMUM_TIME,
                                            surfaceWater.getPeakTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.LWASS_TOTAL,
                                            new HecDouble(surfaceWater.getSum()),
                                            "MM"));

        HecDouble volume = new HecDouble(surfaceWater.getSum());
        // depth in mm over area in km2 to m3
        volume.multiply(subbasin.getArea().getSquareKilometers().value());
        volume.multiply(1000.0);

        statistics.add(new StatisticMeasure(StatisticType.LWASS_VOLUME,
                                            volume, "M3"));
      }

      else {
        statistics.add(new StatisticMeasure(StatisticType.LWASS_MAXIMUM,
                                            new HecDouble(surfaceWater.
                                                getPeakValue()), "IN"));

        statistics.add(new StatisticMeasure(StatisticType.LWASS_MAXIMUM_TIME,
                                            surfaceWater.getPeakTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.LWASS_TOTAL,
                                            new HecDouble(surfaceWater.getSum()),
                                            "IN"));

        HecDouble dValue = new HecDouble(surfaceWater.getSum());
        dValue.multiply(subbasin.getArea().getSquareMiles().value());
        dValue.multiply(2.78784E07);
        dValue.divide(522720.0);

        statistics.add(new StatisticMeasure(StatisticType.LWASS_VOLUME,
                                            dValue, "AC-FT"));
      }
    }

    // SWE
    if (snowWater != null && snowWater.isDefined()) {
      // Snow water gets no volume; only its maximum, the maximum time and the rise are reported.
      if (snowWater.getUnitSystem() == 2) {
        statistics.add(new StatisticMeasure(StatisticType.SWE_MAXIMUM,
                                            new HecDouble(snowWater.getMax()),
                                            "MM"));

        statistics.add(new StatisticMeasure(StatisticType.SWE_MAXIMUM_TIME,
                                            snowWater.getMaxTime(), ""));

        // The SWE total is the tracker's getRise value, not a sum of the values added.
        statistics.add(new StatisticMeasure(StatisticType.SWE_TOTAL,
                                            new HecDouble(snowWater.getRise()),
                                            "MM"));

      }

      else {
        statistics.add(new StatisticMeasure(StatisticType.SWE_MAXIMUM,
                                            new HecDouble(snowWater.getMax()),
                                            "IN"));

        statistics.add(new StatisticMeasure(StatisticType.SWE_MAXIMUM_TIME,
                                            snowWater.getMaxTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.SWE_TOTAL,
                                            new HecDouble(snowWater.getRise()),
                                            "IN"));
      }
    }

    // Sediment
    statistics.addAll(sedimentMeasures());

    // Moisture deficit
    if (moistureDeficit != null && moistureDeficit.isDefined()) {
      // Moisture deficit reports peak, peak time and sum but no volume, so the subbasin area is
      // not used here.
      if (moistureDeficit.getUnitSystem() == 2) {
        statistics.add(new StatisticMeasure(StatisticType.MOISTURE_DEFICIT_MAXIMUM,
                                            new HecDouble(moistureDeficit.
                                                getPeakValue()), "MM"));

        statistics.add(new
                       StatisticMeasure(StatisticType.MOISTURE_DEFICIT_MAXIMUM_TIME,
                                        moistureDeficit.getPeakTime(), ""));

        // The total is the tracker's sum of the deficit depths added.
        statistics.add(new StatisticMeasure(StatisticType.MOISTURE_DEFICIT_TOTAL,
                                            new HecDouble(moistureDeficit.
                                                getSum()), "MM"));
      }

      else {
        statistics.add(new StatisticMeasure(StatisticType.MOISTURE_DEFICIT_MAXIMUM,
                                            new HecDouble(moistureDeficit.
                                                getPeakValue()), "IN"));

        statistics.add(new
                       StatisticMeasure(StatisticType.MOISTURE_DEFICIT_MAXIMUM_TIME,
                                        moistureDeficit.getPeakTime(), ""));

        statistics.add(new StatisticMeasure(StatisticType.MOISTURE_DEFICIT_TOTAL,
                                            new HecDouble(moistureDeficit.
                                                getSum()), "IN"));
      }
    }

    // Air Temperature
    if (airTemperature != null && airTemperature.isDefined()) {
      // Temperatures are labelled DEG C under unit system 2 and DEG F otherwise; the values
      // themselves are not converted here.
      if (airTemperature.getUnitSystem() == 2) {
        statistics.add(new StatisticMeasure(StatisticType.AIR_TEMP_MINIMUM,
                                            new HecDouble(airTemperature.
                                                getMinimum()), "DEG C"));
        // The time is start plus minimumIndex times interval. With a 06:00 start, a 60 minute
        // interval and the minimum set by the fourth add call (index 3), it is 09:00. Skipped NaN,
        // infinite or undefined-marker values still advance the index.
        statistics.add(new StatisticMeasure(StatisticType.AIR_TEMP_MINIMUM_TIME,
                                            airTemperature.getMinimumTime(),
                                            ""));
        statistics.add(new StatisticMeasure(StatisticType.AIR_TEMP_MAXIMUM,
                                            new HecDouble(airTemperature.
                                                getMaximum()), "DEG C"));
        statistics.add(new StatisticMeasure(StatisticType.AIR_TEMP_MAXIMUM_TIME,
                                            airTemperature.getMaximumTime(),
                                            ""));
      }

      else {
        statistics.add(new StatisticMeasure(StatisticType.AIR_TEMP_MINIMUM,
                                            new HecDouble(airTemperature.
                                                getMinimum()), "DEG F"));
        statistics.add(new StatisticMeasure(StatisticType.AIR_TEMP_MINIMUM_TIME,
                                            airTemperature.getMinimumTime(),
                                            ""));
        statistics.add(new StatisticMeasure(StatisticType.AIR_TEMP_MAXIMUM,
                                            new HecDouble(airTemperature.
                                                getMaximum()), "DEG F"));
        statistics.add(new StatisticMeasure(StatisticType.AIR_TEMP_MAXIMUM_TIME,
                                            airTemperature.getMaximumTime(),
                                            ""));
      }
    }

    // Observed SWE
    if (observedSwe != null && observedSwe.isDefined()) {
      // Reached only for basins built with observed SWE; the measures match the simulated SWE
      // group but use OBSERVED_SWE types.
      if (observedSwe.getUnitSystem() == 2) {
        statistics.add(new StatisticMeasure(StatisticType.OBSERVED_SWE_MAXIMUM,
                                            new HecDouble(observedSwe.getMax()),
                                            "MM"));

        statistics.add(new StatisticMeasure(StatisticType.
                                            OBSERVED_SWE_MAXIMUM_TIME,
                                            observedSwe.getMaxTime(),
                                            ""));

        // As for simulated SWE, the total is getRise, not a sum.
        statistics.add(new StatisticMeasure(StatisticType.OBSERVED_SWE_TOTAL,
                                            new HecDouble(observedSwe.getRise()),
                                            "MM"));
      }

      else {
        statistics.add(new StatisticMeasure(StatisticType.OBSERVED_SWE_MAXIMUM,
                                            new HecDouble(observedSwe.getMax()),
                                            "IN"));

        statistics.add(new StatisticMeasure(StatisticType.
                                            OBSERVED_SWE_MAXIMUM_TIME,
                                            observedSwe.getMaxTime(),
                                            ""));

        statistics.add(new StatisticMeasure(StatisticType.OBSERVED_SWE_TOTAL,
                                            new HecDouble(observedSwe.getRise()),
                                            "IN"));
      }
    }

    // The same list super.summarize returned, with the basin measures appended to it.
    return statistics;
  }

  /**
   * Returns an empty list when no sediment values were counted, so summarize can add its result
   * unconditionally.
   */
  private List<StatisticMeasure> sedimentMeasures() {
    List<StatisticMeasure> statistics = new ArrayList<StatisticMeasure>();
    // getCount, not isDefined, decides here. The sediment tracker's unit system is not consulted.
    if (sediment.getCount() > 0) {
      // The label is always MG/L, and StatisticMeasure.convertedUnits maps MG/L to itself.
      String units = "MG/L";

      statistics.add(new StatisticMeasure(StatisticType.
                                          SEDIMENT_CONCENTRATION_AVERAGE,
                                          new HecDouble(sediment.getAverage()),
                                          units
          ));

      statistics.add(new StatisticMeasure(StatisticType.
                                          SEDIMENT_CONCENTRATION_MAXIMUM,
                                          new HecDouble(sediment.getMax()),
                                          units
          ));
    }
    return statistics;
  }

  /**
   * Adds precipitation, loss and excess depths (inches or millimeters) for the current sample interval.
   * @param[in] precipitation precipitation depth.
   * @param[in] loss Loss depth.
   * @param[in] excess Excess precipitation depth.
   */
  public void addRainfallDepths(double precipitation,
                                double loss,
                                double excess) {
    // Each call adds one value to each of the three trackers, keeping them in step.
    this.precipitation.addValue(precipitation);
    this.loss.addValue(loss);
    this.excess.addValue(excess);
  }

  /**
   * Adds depth (inches or millimeters) to the surface water set.
   * @param[in] value Surface Water.
   */
  public void addSurfaceWater(double value) {
    this.surfaceWater.addValue(value);
  }

  /**
   * Adds depth (inches or millimeters) to the snow water set.
   * @param[in] value Snow Water.
   */
  public void addSnowWater(double value) {
    this.snowWater.addValue(value);
  }

  /**
   * Adds concentration value (mg/l) to the sediment set.
   * @param[in] value Sediment concentration.
   */
  public void addSediment(double value) {
    // The value goes to a plain value tracker whose average and maximum sedimentMeasures reports.
    sediment.addValue(value);
  }

  /**
   * Adds depth (inches or millimeters) to the moisture deficit set.
   * @param[in] value Moisture Deficit.
   */
  public void addMoistureDeficit(double value) {
    this.moistureDeficit.addValue(value);
  }

  /**
   * Adds value (Fahrenheit or Celsius) to the air temperature set.
   * @param[in] value Air temperature.
   */
  public void addAirTemperature(double value) {
    // ExtremeTracker ignores NaN, infinite values and its undefined marker, but still counts the
    // call as one interval.
    airTemperature.addValue(value);
  }

  /**
   * Adds value (cfs or cubic meters per second) to the direct_flow set.
   * @param[in] value Direct flow.
   */
  public void addDirectFlow(double value) {
    // The value goes to a flow tracker whose volume and average summarize reports alongside
    // minimum and maximum.
    this.directFlow.addValue(value);
  }

  /**
   * Adds value (cfs or cubic meters per second) to the base_flow set.
   * @param[in] value Base flow.
   */
  public void addBaseflow(double value) {
    this.baseflow.addValue(value);
  }

  /**
   * Adds values (inches or millimeters) to the observed swe set.
   * @param[in] value Observed swe.
   */
  public void addObservedSwe(double[] value) {
    // Takes a whole array in one call, unlike the other add methods. observedSwe is null for a
    // basin without observed SWE, so this call then throws NullPointerException.
    observedSwe.addValues(value);
  }

  /**
   * Sets the unit system for the direct flow statistics.
   * @param[in] unit The unit system.
   */
  public void setDirectFlowUnits(int unit) {
    // summarize reads this value: 2 selects metric labels and conversions, and any other value
    // selects English ones.
    directFlow.setUnitSystem(unit);
  }

  /**
   * Sets the unit system for the baseflow statistics.
   * @param[in] unit The unit system.
   */
  public void setBaseflowUnits(int unit) {
    baseflow.setUnitSystem(unit);
  }

  /**
   * Sets the unit system for the precipitation statistics.
   * @param[in] unit The unit system.
   */
  public void setPrecipitationUnits(int unit) {
    precipitation.setUnitSystem(unit);
  }

  /**
   * Sets the unit system for the loss statistics.
   * @param[in] unit The unit system.
   */
  public void setLossUnits(int unit) {
    loss.setUnitSystem(unit);
  }

  /**
   * Sets the unit system for the excess statistics.
   * @param[in] unit The unit system.
   */
  public void setExcessUnits(int unit) {
    excess.setUnitSystem(unit);
  }

  /**
   * Sets the unit system for the surface water statistics.
   * @param[in] unit The unit system.
   */
  public void setSurfaceWaterUnits(int unit) {
    surfaceWater.setUnitSystem(unit);
  }

  /**
   * Sets the unit system for the snow water statistics.
   * @param[in] unit The unit system.
   */
  public void setSnowWaterUnits(int unit) {
    snowWater.setUnitSystem(unit);
  }

  /**
   * Sets the unit system for the observed SWE statistics.
   * @param[in] unit The unit system.
   */
  public void setObservedSweUnits(int unit) {
    // Throws NullPointerException when the basin has no observed SWE, since observedSwe is then
    // null.
    observedSwe.setUnitSystem(unit);
  }

  /**
   * The sediment unit system is stored, but sedimentMeasures labels sediment MG/L regardless.
   */
  public void setSedimentUnits(int unit) {
    sediment.setUnitSystem(unit);
  }

  /**
   * Decides between MM and IN labels for moisture deficit in summarize.
   */
  public void setMoistureDeficitUnits(int unit) {
    moistureDeficit.setUnitSystem(unit);
  }

  /**
   * Sets the unit system for the air temperature statistics.
   * @param[in] unit The unit system.
   */
  public void setAirTemperatureUnits(int unit) {
    // ExtremeTracker starts with unit system 0, so without this call air temperature is labelled
    // DEG F.
    airTemperature.setUnitSystem(unit);
  }

}
