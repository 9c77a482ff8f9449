package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ParameterValue;
import hms.model.basin.Subbasin;
import hms.model.data.HmsTimeSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an 'event' for the Sediment subbasin: a period in which the
 * values of the subbasin's second series exceed a threshold, together with
 * the rainfall statistics gathered from the precipitation series.
 */
public class SedimentEvent {
  HecTime startTime;
  HecTime endTime;
  double peak;  // peak value during the event
  double total;  // total precip for event
  double maxHourly;   // max hourly precipition
  double maxQuarterHour;  // max 15 minuted data
  double meanValue;
  double volume;

  public SedimentEvent(HecTime start, HecTime end, double peak,
                       double maxHourly,
                       double maxQuarter) {
    this.startTime = new HecTime(start);
    this.endTime = new HecTime(end);
    this.peak = peak;
    this.maxHourly = maxHourly;
    this.maxQuarterHour = maxQuarter;
  }

  /**
   * Finds the sediment events of a subbasin.
   * @param b Subbasin we want to extract sediment events for.
   * @param precipconcentraiton parameter whose limit value is the threshold of an event.
   * @return List of SedimentEvent objects.
   */
  static List<SedimentEvent> findEvents(Subbasin b, ParameterValue precipconcentraiton) {
    List<SedimentEvent> results = new ArrayList<SedimentEvent>();
    HmsTimeSeries precipSeries = b.getIncrementalPrecip().getTimeSeries();
    HmsTimeSeries precipConcentration =
            b.getOutflowSeries().getTimeSeries();
    // Either series being null gives an empty list, not an exception.
    if (precipSeries == null || precipConcentration == null) {
      return results;
    }
    TimeSeriesContainer tsc = new TimeSeriesContainer();
    precipSeries.read(tsc, false);
    double[] precipValues = tsc.getValues();
    int precipUnitSystem = HecDataConversion.getUnitSystem(tsc.getUnits());
    double f = 1.0;
    if (precipUnitSystem == 1) {
      f = 25.4;
    }

    TimeSeriesContainer ccTSC = new TimeSeriesContainer();
    precipConcentration.read(ccTSC, false);

    double[] concentrations = ccTSC.getValues();
    int concentrationUnitSystem = HecDataConversion.getUnitSystem(ccTSC.getUnits());
    double cf = 1.0;
    if (concentrationUnitSystem == 1) {
      // cubic feet to cubic metres
      cf = .0283168;
    }
    int interval = precipSeries.interval();
    double peak = 0;
    double eventSum = 0.0;
    int start = 0;
    int end = 0;
    boolean inEvent = false;
    double dryCriteria = precipconcentraiton.getSiValue().value();
    double bSum = 0;
    double maxBurst = 0;
    double maxBlock = 0;  // max 15 minute rainfall
    int bins = tsc.getNumberValues();
    for (int b_ = 1; b_ <= bins; b_++) {
      // count the total rainfall
      double val = precipValues[b_ - 1] * f;
      if (val > 0) {
        // see if this is our max hourly rainfall
        if (bSum > 0) {
          // Number of bins in an hour. For example, a 15-minute interval gives 4. The window is
          // summed only once enough bins exist.
          int maxHours = 60 / interval; // number of bins for an hour
          double h_ = 0.0;
          if (b_ >= maxHours) {
            for (int i_ = 0; i_ < maxHours; i_++) {
              h_ += precipValues[b_ - 1 - i_] * f;
            }
          }
          if (h_ > maxBurst) {
            maxBurst = h_;
          }
          // now check for 15 minute bursts
          int maxQuarter = 15/interval; // number of bins for 15 minutes
          h_ = 0.0;

          if (b_ >= maxQuarter) {
            for (int i_ = 0; i_ < maxQuarter; i_++) {
              h_ += precipValues[b_ - 1 - i_] * f;
            }
          }
          if (h_ > maxBlock) {
            maxBlock = h_;
          }

        } else {
          // The first wet bin after a reset clears the rain statistics, so they describe the
          // current rainfall run.
          bSum = 0.0;
          maxBurst = 0.0;
          maxBlock = 0.0;
        }
        bSum += val;
      }

      // now see if we are in an event
      double concentration = concentrations[b_ ] * cf;
      if (concentration > dryCriteria) {
        // The first bin sets the peak when the event starts; later bins update it because eventSum
        // is then above 0.
        if (eventSum > 0 && concentration > peak) {
          peak = concentration;
        }
        if (!inEvent) {
          start = b_ ;
          eventSum = 0.0;  // reset my event sums
          peak = concentration;
          inEvent = true;
        }
        end = b_ ;  // keep updating the end time bin
        eventSum += concentration;
      } else if (inEvent) {   // the event has ended
        // The start time is one interval before bin start - 1, measured from the precipitation
        // start.
        int s = precipSeries.startTime().value()- interval + (start-1) * interval;
        HecTime  dss11sTime = new HecTime(11);
        dss11sTime.set(s);

        // The end bin is clamped to the bin count before it is turned into a time.
        int tmp = Math.min(end + 1, bins);
        s = precipConcentration.startTime().value();

        s = s + tmp * interval;
        HecTime  dss11eTime = new HecTime(11);
        dss11eTime.set(s);

        // build our event package object
        SedimentEvent event = new SedimentEvent(dss11sTime, dss11eTime, peak, maxBurst, maxBlock);
        event.total = bSum;
        // Sum of rates times the interval in seconds. For example, a 5-minute interval multiplies
        // by 300.
        event.volume = eventSum * interval * 60;
        results.add(event);
        inEvent = false;
        eventSum = 0;
        bSum = 0.0;
      }

      // reset the rainfall sum when rain has stopped and the series has just dropped to zero
      if (val == 0.0 && concentrations[b_] == 0  && concentrations[b_-1] > 0) {
         bSum = 0.0;
      }
    }

    // if we ENDED without ending an event, then we should add it
    // at the end of the series.
    if (inEvent) {
      int s = precipSeries.startTime().value() - interval + (start - 1) * interval;
      HecTime dss11sTime = new HecTime(11);
      dss11sTime.set(s);
      int tmp = Math.min(end + 1, bins);
      s = precipConcentration.startTime().value();

      s = s + (tmp) * interval;
      HecTime dss11eTime = new HecTime(11);
      dss11eTime.set(s);

      // build our event package object
      SedimentEvent event = new SedimentEvent(dss11sTime, dss11eTime, peak, maxBurst, maxBlock);
      event.total = bSum;
      event.volume = eventSum * interval * 60;
      results.add(event);
    }

    return results;
  }
}
