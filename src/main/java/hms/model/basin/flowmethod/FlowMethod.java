/*
 * Base for a basin's flow methods. It holds the basin, a flow ratio, a scale factor, the latest
 * flow and a list of observers. A subclass computes a raw value per step and passes it to
 * setScaledFlow, which multiplies in the ratio and factor and stores the result for getFlow. The
 * ratio setters change the value under the lock, then invalidate the basin and tell each observer
 * after releasing it. The lock and observers fields are package-visible, so subclasses in this
 * package share them.
 */
package hms.model.basin.flowmethod;

import hec.heclib.util.HecDouble;

import hms.ParameterType;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.SourceBasin;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class FlowMethod
{
  private SourceBasin basin;

  private final ParameterValue flowRatio;
  /**
   * Extra multiplier set through setFactor. The sentinel value means unset, and setScaledFlow
   * skips it.
   */
  private double factor;

  private double flow;
  final List<FlowObserver> observers;

  /**
   * Guards flowRatio and subclass fields such as the gage name. It is reentrant, so a locked
   * method can call another locked method.
   */
  ReentrantLock lock = new ReentrantLock();

  public FlowMethod(SourceBasin basin)
  {
    this.basin = basin;

    int precision = this.basin.getPrecision();

    this.flowRatio = new ParameterValue(ParameterType.RATIO, precision);

    this.factor = -3.4028234663852886E+38D;

    this.observers = new ArrayList<>();
  }

  public FlowMethod(FlowMethod source, SourceBasin basin)
  {
    this.basin = basin;

    this.flowRatio = new ParameterValue(source.flowRatio);

    // The copy keeps the ratio but not the factor, the flow or the observers; its factor starts
    // unset.
    this.factor = -3.4028234663852886E+38D;

    this.observers = new ArrayList<>();
  }

  public void addObserver(FlowObserver observer)
  {
    synchronized (this.observers)
    {
      this.observers.add(observer);
    }
  }

  public void removeObserver(FlowObserver observer)
  {
    synchronized (this.observers)
    {
      this.observers.remove(observer);
    }
  }

  public void dispose()
  {
    if (this.observers != null && this.observers.size() > 0)
    {
      synchronized (this.observers)
      {
        // Observers are detached from a copy because detach calls removeObserver, which edits the
        // list; iterating the live list would fail. The monitor is reentrant, so that call from
        // the same thread does not block.
        List<FlowObserver> copy = new ArrayList<>(this.observers);
        for (FlowObserver o : copy) {
          o.detach();
        }
        this.observers.clear();

        copy = null;
      }
    }

    this.basin = null;
  }

  public hms.model.basin.FlowMethod getType()
  {
    return hms.model.basin.FlowMethod.UNSPECIFIED;
  }

  protected SourceBasin getBasin()
  {
    return this.basin;
  }

  protected Project2 getProject()
  {
    return getBasin().getRun();
  }

  public int validate()
  {
    int errCnt = 0;

    // A flow ratio that is set and has a nonzero getLength counts as one error.
    if ((getFlowRatio().isSet()) && (getFlowRatio().getLength() != 0))
    {
      Object[] tokens = { getBasin().getName() };
      getBasin()
        .report(42171, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

      errCnt++;
    }

    return errCnt;
  }

  public synchronized void setCount(int count)
  {
  }

  public abstract void reset();

  public abstract double computeFlow(TimeStep step);

  public abstract void applyFlow(TimeStep step);

  public void prepare(TimeStep step)
  {
  }

  /**
   * Multiplies the raw flow by the ratio when it is defined and by the factor when it is set. For
   * example, raw 10 with ratio 0.5 and factor 2 stores 10; with the factor unset it stores 5.
   * Values of 1 are skipped because they change nothing.
   */
  protected void setScaledFlow(double flow)
  {
    double scale = 1.0D;

    HecDouble ratio = getFlowRatio().getRatio();
    if ((ratio.isDefined()) && (ratio.value() != 1.0D)) {
      scale *= ratio.value();
    }

    double factor = getFactor();
    if ((factor != -3.4028234663852886E+38D) && (factor != 1.0D)) {
      scale *= factor;
    }

    flow *= scale;

    setFlow(flow);
  }

  public double getFlow()
  {
    return this.flow;
  }

  protected void setFlow(double flow)
  {
    this.flow = flow;
  }

  public void finish()
  {
  }

  public void readProperties(List<ParsedLine> lines)
  {
    ParameterValue mlt = new ParameterValue();

    int size = lines.size();
    for (int i = 0; i < size; i++)
    {
      ParsedLine pl = lines.get(i);
      if (!pl.used) {
        if (pl.key.equalsIgnoreCase("FlowRatio"))
        {
          pl.used = true;
          // A FlowRatio line also turns on the model's flow ratio setting before the value is
          // parsed.
          getBasin().getModel().setFlowRatioEnabled(true);

          mlt.parse(pl.value, 2);

          setRatio(mlt.getRatio());
        }
        else if (pl.key.equalsIgnoreCase("EndFlowMethod"))
        {
          // EndFlowMethod is left unmarked, so a subclass scanning the same lines can still
          // consume it.
          return;
        }
      }
    } 
  }
  /**
   * This method should be overriden by derived classed, but they must call this method 
   * first to set the common parameters for all methods.
   */
  public synchronized void writeSummary(PrintWriter pw)
  {
    pw.println("     Flow Method: " + getType());

    if (this.flowRatio.isSet())
    {
      pw.println("     Flow Ratio: " + this.flowRatio.format(2));
    }
  }

  /**
   * Returns a new ParameterValue built from the stored one under the lock, so each caller holds
   * its own object.
   */
  public ParameterValue getFlowRatio()
  {
    this.lock.lock();
    try
    {
      return new ParameterValue(this.flowRatio);
    } finally {
      this.lock.unlock();
    }
  }

  /** The flow ratio value. */
  public HecDouble getRatio()
  {
    return getFlowRatio().getRatio();
  }

  /**
   * Compares the stored ratio's text with the new string, ignoring case. Only a difference parses
   * the string with the project's decimal separator mode, returns the parse result and notifies
   * observers after unlock.
   */
  public int setRatioString(String ratio)
  {
    boolean notify = false;

    this.lock.lock();
    try
    {
      if (this.flowRatio.toString().compareToIgnoreCase(ratio) != 0) {
        notify = true;
        return this.flowRatio.parse(ratio, ProjectDataRegistry.getSettings()
          .getDecimalSeparatorMode());
      }
    } finally {
      this.lock.unlock();

      if (notify) {
        notifyObservers();
      }
    }
    return 0;
  }

  /**
   * Assigns only when the ratio differs and returns the result of assign; observers are notified
   * after the lock is released.
   */
  public int setRatio(HecDouble ratio)
  {
    boolean notify = false;

    this.lock.lock();
    try
    {
      if (!this.flowRatio.equals(ratio)) {
        notify = true;
        return this.flowRatio.assign(ratio);
      }
    } finally {
      this.lock.unlock();

      if (notify) {
        notifyObservers();
      }
    }
    return 0;
  }

  protected double getFactor()
  {
    return this.factor;
  }

  public void setFactor(double factor)
  {
    this.factor = factor;
  }

  public void linkDataSet(DataSource2 dataSet)
  {
  }

  /**
   * Called by listeners when their data changes; it refreshes the basin.
   */
  protected void notifyBasinChanged()
  {
    getBasin().refresh();
  }

  public synchronized void copyFrom(FlowMethod method)
  {
    if (method == null) {
      return;
    }

    setRatio(method.getFlowRatio().getRatio());
  }

  public int countReferences(String oldValue, String newValue, GageType type)
  {
    return 0;
  }

  public int countReferences(String oldValue, GageType type)
  {
    return 0;
  }

  public int countReferences(String oldValue, String newValue, PairedDataType type) {
    return 0;
  }

  public int countReferences(String oldValue, PairedDataType type) {
    return 0;
  }

  protected abstract double computeRatingCoefficient(double load, double exponent);

  /**
   * Invalidates the basin, then calls onRatioChanged on a snapshot of the observers taken under
   * their monitor, so callbacks can change the list.
   */
  private void notifyObservers()
  {
    getBasin().invalidate();

    List<FlowObserver> copy = null;
    synchronized (this.observers) {
      copy = new ArrayList<>(this.observers);
    }
    copy.stream()
      .filter(FlowObserver.class::isInstance)
      .map(FlowObserver.class::cast)
      .forEach(o -> o.onRatioChanged(this.flowRatio.getRatio()));
  }
}
