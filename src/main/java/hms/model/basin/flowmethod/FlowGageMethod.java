/*
 * Supplies a source basin's inflow from a flow gage time series, one value per simulation step,
 * and scales each value by the inherited flow ratio and factor. The gage name is resolved to a
 * registry entry that a FlowSeriesListener watches, and the entry's view is cached in series until
 * reset. A run can read step by step through computeFlow, or it can call prepare once to read the
 * rest of the day into values and then call applyFlow per step. A missing reading either stops the
 * run or becomes zero, and finish reports how many missing and negative readings were counted.
 */
package hms.model.basin.flowmethod;

import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.SourceBasin;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.project.Project2;
import hms.util.DateFormatter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The gage may have gaps, so the
 * FlowGageMethod class must handle missing values.
 * 
 *
 */
public class FlowGageMethod extends FlowMethod
{
  private String gageName;
  /**
   * Cached view of the gage data. It is null until getSeries first resolves it, and null again
   * after reset.
   */
  private GageTimeSeriesSource series;
  /**
   * When false, a missing gage reading throws ModelException2. When true, the reading is replaced
   * by zero.
   */
  private boolean missingAllowed;
  /**
   * Values read by prepare from its start time up to the next midnight, indexed by applyFlow.
   */
  private double[] values;
  /**
   * Minute of day of the prepare start time; applyFlow subtracts it to turn a step time into an
   * array index.
   */
  private int startOffset;
  /**
   * Watches the resolved gage entry. It is null when no name is set or when no matching flow gage
   * was found.
   */
  private FlowSeriesListener gageListener;

  /**
   * Missing readings replaced by zero in applyFlow since the last reset; finish reports them.
   */
  private int missingCount;

  /**
   * Negative readings seen since the last reset. They are still used and are only counted for the
   * warning in finish.
   */
  private int negativeCount;

  public FlowGageMethod(SourceBasin basin)
  {
    super(basin);

    this.gageName = "";
    this.missingAllowed = false;
    this.gageListener = null;
    this.series = null;
  }

  public FlowGageMethod(FlowGageMethod source, SourceBasin basin)
  {
    super(source, basin);

    this.gageName = source.gageName;
    this.missingAllowed = source.missingAllowed;
    this.gageListener = null;

    // The listener is rebuilt for this copy rather than shared, using the source's watched entry
    // or, failing that, a registry lookup by name.
    if ((this.gageName != null) && (this.gageName.length() > 0))
    {
      DataEntry entry = source.resolveGage(true);
      if (entry != null) {
        this.gageListener = new FlowSeriesListener(this, entry);
      }
    }

    // The copy starts with no cached view, so its first read resolves the gage again.
    this.series = null;
  }

  @Override
  public void dispose()
  {
    // The listener is detached before the base dispose drops the basin, so gage events stop
    // reaching this method.
    if (this.gageListener != null)
    {
      this.gageListener.detach();
      this.gageListener = null;
    }

    super.dispose();
  }

  /**
   * Prefers the entry already watched by gageListener. A null listener raises the caught
   * NullPointerException, and only then, when lookup is true, is the registry searched by name for
   * a flow gage. Returns null when neither step yields an entry.
   */
  private DataEntry resolveGage(boolean lookup)
  {
    DataEntry entry = null;
    try
    {
      entry = this.gageListener.getOwner2();
    } catch (NullPointerException npe) {
      if (lookup) {
        entry = ProjectDataRegistry.getGageData()
          .findGageEntry(this.gageName, GageType.FLOW_GAGE);
      }
    }

    return entry;
  }

  @Override
  public hms.model.basin.FlowMethod getType()
  {
    return hms.model.basin.FlowMethod.GAGE_FLOW;
  }

  @Override
  public int validate()
  {
    int errCnt = super.validate();

    // A null or empty name is one error and skips the lookup.
    if ((getGageName() == null) || (getGageName().length() == 0))
    {
      Object[] tokens = { getBasin().getName() };
      getBasin()
        .report(42175, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

      errCnt++;
    }
    else
    {
      DataEntry entry = resolveGage(true);
      if (entry == null)
      {
        Object[] tokens = { getGageName(), getBasin().getName(), getBasin().getElementType().name() };
        getBasin()
          .report(42164, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        errCnt++;
      }
      else
      {
        // The entry's getIndex value, when positive, is reported once and added in full to the
        // error count.
        int gageErrs = entry.getIndex();
        if (gageErrs > 0)
        {
          Object[] tokens = { getBasin().getName() };
          getBasin()
            .report(42174, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

          errCnt += gageErrs;
        }

      }

    }

    return errCnt;
  }

  @Override
  public synchronized void setCount(int count)
  {
    super.setCount(count);
  }

  @Override
  public void reset()
  {
    this.missingCount = 0;
    this.negativeCount = 0;

    // Clearing the cached view makes the next getSeries resolve the gage entry again.
    this.series = null;
  }

  /**
   * Resolves and caches the gage view on first use. A null view is reported and thrown as
   * ModelException2, which ends the caller's computation.
   */
  private GageTimeSeriesSource getSeries()
  {
    if (this.series == null) {
      this.series = resolveGage(true).getView();

      if (this.series == null)
      {
        Object[] tokens = { this.gageName, getBasin().getName(), getBasin().getElementType().name() };
        getBasin()
          .report(42164, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        throw new ModelException2(ErrorProcessor.getMessage(42164, tokens));
      }
    }

    return this.series;
  }

  @Override
  public double computeFlow(TimeStep step)
  {
    GageTimeSeriesSource series = getSeries();

    LocalDateTime end = step.getTime();
    // The reading covers the step interval ending at the step time; for example, a 15 minute step
    // at 10:00 reads 09:45 to 10:00.
    LocalDateTime start = end.minusMinutes(step.getInterval());

    doubleContainer flow = new doubleContainer();
    series.readValues(start, end, 2, 0, flow);

    double value = flow.value;
    // This sentinel value is treated as a missing reading. The same test appears in applyFlow and
    // computeRatingCoefficient.
    if (value == -3.4028234663852886E+38D)
    {
      if (!this.missingAllowed)
      {
        Object[] tokens = { this.gageName, getBasin().getName() };

        ErrorProcessor.notifyError(42169, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        throw new ModelException2(ErrorProcessor.getMessage(42169, tokens));
      }

      // When missing values are allowed, the reading becomes zero and a note is issued for this
      // step; missingCount is not raised on this path.
      value = 0.0D;

      Object[] tokens = { getBasin().getName() };

      ErrorProcessor.notifyError(42179, tokens, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    }
    else if (value < 0.0D)
    {
      this.negativeCount += 1;
    }

    // The raw value goes through the ratio and factor scaling, and getFlow then returns the scaled
    // result.
    setScaledFlow(value);

    return getFlow();
  }

  @Override
  public void prepare(TimeStep step)
  {
    int length = step.getInterval();
    LocalDateTime start = step.getTime();
    this.startOffset = DateFormatter.minutesOfDay(start);
    // Reads from the step time to the next midnight. For example, a 06:00 start gives startOffset
    // 360 and an end 1080 minutes later, so one call covers the remainder of that day.
    LocalDateTime end = start.plusMinutes(1440 - this.startOffset);

    doubleArrayContainer flow = new doubleArrayContainer();

    GageTimeSeriesSource series = getSeries();
    series.readValuesArray(start, end, length, 2, 0, flow);

    this.values = flow.array;
  }

  @Override
  public void applyFlow(TimeStep step)
  {
    // Index of this step in values. With startOffset 360 and a 60 minute interval, a step at
    // minute 420 gives (420 - 360) / 60 = 1. This relies on prepare having run for the same day
    // with the same interval.
    int pos = (step.getMinuteOfDay() - this.startOffset) / step.getInterval();
    double value = this.values[pos];

    if (value == -3.4028234663852886E+38D)
    {
      if (!this.missingAllowed)
      {
        Object[] tokens = { this.gageName, getBasin().getName() };

        ErrorProcessor.notifyError(42169, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        throw new ModelException2(ErrorProcessor.getMessage(42169, tokens));
      }

      value = 0.0D;
      this.missingCount += 1;
    }
    else if (value < 0.0D)
    {
      this.negativeCount += 1;
    }

    setScaledFlow(value);
  }

  @Override
  public void finish()
  {
    super.finish();

    // Counts are reported only when nonzero: a note for missing readings and a warning for
    // negative ones.
    if (this.missingCount > 0)
    {
      Object[] tokens = { String.valueOf(this.missingCount), getBasin().getName() };

      ErrorProcessor.notifyError(42166, tokens, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    }

    if (this.negativeCount > 0)
    {
      Object[] tokens = { String.valueOf(this.negativeCount), getBasin().getName() };

      ErrorProcessor.notifyError(42176, tokens, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
  }

  @Override
  public void readProperties(List<ParsedLine> lines)
  {
    // Skips lines already consumed, takes the FlowGage value as the gage name, and stops at
    // EndFlowMethod, marking each handled line used.
    for (ParsedLine pl : lines)
    {
      if (pl.used) continue;
      if (pl.key.equalsIgnoreCase("FlowGage"))
      {
        pl.used = true;
        setGageName(pl.value);
      }
      else if (pl.key.equalsIgnoreCase("EndFlowMethod"))
      {
        pl.used = true;
        return;
      }
    }
  }

  @Override
  public synchronized void writeSummary(PrintWriter pw)
  {
    super.writeSummary(pw);

    pw.println("     Flow Gage: " + this.gageName);

    pw.println("     End Flow Method:");
  }

  public String getGageName()
  {
    this.lock.lock();
    try {
      return this.gageName;
    } finally {
      this.lock.unlock();
    }
  }

  public int setGageName(String gageName)
  {
    boolean notify = false;

    this.lock.lock();
    try
    {
      // The collator decides equality, so a name that compares equal leaves the listener and the
      // observers untouched.
      if (DataUtil.getCollator().compare(this.gageName, gageName) != 0) {
        this.gageName = gageName;

        // The old listener is dropped before a new one is attached, so at most one entry is
        // watched at a time.
        if (this.gageListener != null)
        {
          this.gageListener.detach();
          this.gageListener = null;
        }

        if ((this.gageName != null) && (this.gageName.length() > 0))
        {
          DataEntry entry = ProjectDataRegistry.getGageData()
            .findGageEntry(this.gageName, GageType.FLOW_GAGE);
          if (entry != null) {
            this.gageListener = new FlowSeriesListener(this, entry);
          }

        }

        notify = true;

        return 0;
      }
    } finally {
      this.lock.unlock();

      // Notification runs after the lock is released, so observer callbacks and basin invalidation
      // do not run under the lock.
      if (notify) {
        notifyGageChanged();
      }
    }
    return 0;
  }

  public void setMissingAllowed(boolean missingAllowed)
  {
    boolean notify = false;

    this.lock.lock();
    try
    {
      if (this.missingAllowed == missingAllowed) {
        return;
      }
      this.missingAllowed = missingAllowed;
      notify = true;
    } finally {
      this.lock.unlock();

      // Only an actual change invalidates the basin, and only after unlock.
      if (notify)
        getBasin().invalidate();
    }
  }

  @Override
  public synchronized void copyFrom(FlowMethod method)
  {
    if (method == null) {
      return;
    }

    super.copyFrom(method);
    // The base class copies the flow ratio for any method type; the gage name is copied only
    // between methods of the same type.
    if (!method.getType().equals(getType())) {
      return;
    }

    FlowGageMethod surce = (FlowGageMethod)method;
    setGageName(surce.getGageName());
  }

  @Override
  public void linkDataSet(DataSource2 data)
  {
    super.linkDataSet(data);

    if ((this.gageName != null) && (this.gageName.length() > 0))
    {
      GageReference reference;
      try
      {
        // Lookup is off, so the reference carries an entry only when one is already watched;
        // otherwise it holds just the name and type.
        DataEntry entry = resolveGage(false);
        if (entry != null) {
          reference = new GageReference(
            data, this.gageName, GageType.FLOW_GAGE, entry);
        } else {
          reference = new GageReference(
            data, this.gageName, GageType.FLOW_GAGE);
        }
      } catch (NullPointerException npe) {
        reference = new GageReference(
          data, this.gageName, GageType.FLOW_GAGE);
      }
      data.addItem(reference);
    }
  }

  @Override
  public int countReferences(String oldValue, String newValue, GageType type)
  {
    int count = super.countReferences(oldValue, newValue, type);
    // A flow gage reference that matches the current name under the collator is renamed and
    // counted as one.
    if ((type.equals(GageType.FLOW_GAGE)) && 
      (DataUtil.getCollator().equals(oldValue, getGageName())))
    {
      setGageName(newValue);
      count++;
    }

    return count;
  }

  @Override
  public int countReferences(String oldValue, GageType type)
  {
    int count = super.countReferences(oldValue, type);
    // A matching flow gage reference is removed by clearing the name, and counted as one.
    if ((type.equals(GageType.FLOW_GAGE)) && 
      (DataUtil.getCollator().equals(oldValue, getGageName())))
    {
      setGageName("");
      count++;
    }

    return count;
  }

  private void notifyGageChanged()
  {
    getBasin().invalidate();

    // Observers are copied under their monitor and called outside it, so a callback can add or
    // remove observers without disturbing the loop. Only FlowGageObserver instances receive the
    // new name.
    List<FlowObserver> copy = null;
    synchronized (this.observers) {
      copy = new ArrayList<>(this.observers);
    }
    copy.stream()
      .filter(FlowGageObserver.class::isInstance)
      .map(FlowGageObserver.class::cast)
      .forEach(o -> o.onGageChanged(this.gageName));
  }

  @Override
  protected double computeRatingCoefficient(double drainageArea, double exponent) {
    double secondsPerMinute = 60.0D;
    double mm2m = 1000.0D;
    double km2tom2 = 1000000000.0D;
    Project2 prj = getProject();

    LocalDateTime start = prj.getStartTime().getLocalDateTime();
    LocalDateTime end = prj.getEndTime().getLocalDateTime();
    int interval = prj.getInterval();

    doubleArrayContainer flow = new doubleArrayContainer();

    getSeries()
      .readValuesArray(start, end, interval, 2, 0, flow);

    double[] series = flow.array;

    int n = series.length;

    // Any positive reading is enough to continue. A series that is entirely zero, negative or
    // missing, including an empty one, warns and returns NaN.
    boolean noFlow = true;
    for (double value : series) {
      if (value > 0.0D) {
        noFlow = false;
        break;
      }

    }

    if (noFlow)
    {
      Object[] tokens = { getBasin().getName() };
      getBasin().report(42180, tokens, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

      return (0.0D / 0.0D);
    }
    // Missing readings are zeroed only now, after the check above has already treated them as
    // non-positive.
    for (int i = 0; i < n; i++) {
      if (series[i] == -3.4028234663852886E+38D) {
        series[i] = 0.0D;
      }
    }
    // Trapezoidal sum of (flow times 1000) raised to exponent + 1, with the first and last points
    // halved. For flows 1, 2, 1 and exponent 0, sum = 0.5 × (1000 + 1000) + 2000 = 3000.
    double sum = 0.5D * (Math.pow(series[0] * mm2m, exponent + 1.0D) + 
      Math.pow(series[(n - 1)] * mm2m, exponent + 1.0D));

    for (int i = 1; i < n - 1; i++) {
      sum += Math.pow(series[i] * mm2m, exponent + 1.0D);
    }

    // The rating stays NaN unless the sum is positive; otherwise it is area times 1e9 divided by
    // sum times the interval in seconds. Continuing the example with a 60 minute interval and area
    // 1, rating = 1e9 / (3000 × 3600) ≈ 92.6.
    double rating = (0.0D / 0.0D);
    if (sum > 0.0D) {
      rating = drainageArea * km2tom2 / (sum * (interval * secondsPerMinute));
    }

    return rating;
  }
}
