/*
 * Builds an inflow series as a per-second rate made from a source volume set plus a base series.
 * getSeries creates the output series on first use. setInterval recomputes its values, refreshes
 * its buffer and passes the same value array to the results set, if one was given. The entry
 * points that assign or accumulate values do nothing or throw, and getCount reports 0.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;

import hms.model.TimeStep;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.summary.BasinSeriesSet;

public class SedimentInflowSeries extends SedimentInflowBase {
  private final InflowSeriesSet source;
  private final SimulationTimeSeries baseSeries;
  private BasinSeriesSet listener;

  public SedimentInflowSeries(InflowSeriesSet source, SimulationTimeSeries baseSeries, SeriesType st) {
    super(st);
    this.source = source;
    this.baseSeries = baseSeries;
    dataType = DssDataType.INST_VAL;
  }

  @Override
  public SimulationTimeSeries getSeries() {
    // Double-checked creation: the test outside the lock is the fast path, and the test inside it
    // keeps two threads from both creating the series.
    if (series != null) return series;

    synchronized (this) {
      if (series == null) {
        double f = UnitConversion.getFactor(120, 220);
        series = new SimulationTimeSeries(DssDataType.INST_VAL,
                                          2,
                                          new UnitConversion("M3/S", "CFS", f));
        // The series' F part is taken from the data path's text.
        series.setFPart(dataPath.getText());
      }
      return series;
    }
  }

  @Override
  public void setValues(double[] ves) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void accumulate(TimeStep timeStep, ValueArray valueArray) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  /**
   * Nothing to store: the bulk flow is built from the source volume set, which holds the step's
   * load, when its interval is set (recomputeSeries).
   */
  @Override
  public void assign(TimeStep timeStep, ValueArray valueArray) {
  }

  @Override
  public SimulationTimeSeries getSubSeries(int unitSystem) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void setInterval(int simInterval) {
    // getSeries must run before recomputeSeries, which writes through the series field directly
    // and needs it set.
    getSeries().setOutputUnitSystem(simInterval);
    recomputeSeries();
    getSeries().refreshBuffer();
  }

  @Override
  public int getCount() {
    return 0;
  }

  public void setListener(BasinSeriesSet l) {
    this.listener = l;
  }

  /** Sets the results set that receives the bulk flow, as the basin elements name it. */
  public void setResults(BasinSeriesSet l) {
    // Only one results set is kept; a later call replaces the earlier one.
    setListener(l);
  }

  private void recomputeSeries() {
    SimulationTimeSeries s2 = new SimulationTimeSeries(source.getSeries(), true);
    double cf;
    if (s2.getUnitSystem() == 2) {
      // Divides each step's value by the interval times 60; for a 15-minute interval, cf = 1/(15 *
      // 60) = 1/900.
      cf = 1.0 / (s2.getInterval() * 60.0);
    } else {
      // Otherwise, assume English units.
      cf =  HecDataConversion.conversionFactor(222, 220) / (s2.getInterval() * 60.0);
    }
    TimeStep ts = TimeStep.create(baseSeries.getStartTime(), baseSeries.getInterval());
    int n = baseSeries.getValueCount();
    double[] v = new double[n];
    // The first value is the base series alone. From the second value on, each adds the source
    // value times cf to the base value, both read after the current step, which then advances. An
    // empty base series throws at v[0].
    v[0] = baseSeries.getValueAt(ts);
    for (int i = 1; i < n; ++i) {
      v[i] = s2.getValueAfter(ts) * cf + baseSeries.getValueAfter(ts);
      ts = ts.next();
    }
    series.setUnitSystem(baseSeries.getUnitSystem());
    series.setValues(v);
    // The listener receives the same array the series was given.
    if (this.listener != null) {
      this.listener.setBulkFlow(v);
    }
  }
}
