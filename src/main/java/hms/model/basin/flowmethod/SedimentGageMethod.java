/*
 * Turns a sediment load gage into per-step sediment inflow for a source basin. routeFlow checks
 * the gage and the context method before a run, and onStart clears the count of undefined
 * readings. routeSediment reads one load per step, splits it with GradeLoadDistributor and writes
 * the split into the sediment table and the basin's inflow set. refreshData then warns about
 * undefined readings. The gage name is kept with a BasinMethodListener on the resolved entry, and
 * name changes invalidate the basin and reach SedimentGageObserver instances.
 */
package hms.model.basin.flowmethod;

import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.SedimentMethod;
import hms.model.basin.SourceBasin;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.GradeLoadDistributor;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class SedimentGageMethod extends BasinMethod
{
  private String gageName;
  /**
   * Watches the resolved sediment load entry. It is null when no name is set or when nothing
   * matched.
   */
  private BasinMethodListener sedimentSeries;
  /**
   * Undefined readings replaced by zero since onStart; refreshData reports them.
   */
  private int undefinedCount;

  public SedimentGageMethod(SourceBasin basin)
  {
    super(basin);

    this.gageName = "";
    this.sedimentSeries = null;
  }

  public SedimentGageMethod(SedimentGageMethod source, SourceBasin basin)
  {
    super(source, basin);

    this.gageName = source.gageName;
    this.sedimentSeries = null;

    // A listener for this copy is built from the source's watched entry or from a registry lookup,
    // and is never shared.
    if ((this.gageName != null) && (this.gageName.length() > 0))
    {
      DataEntry entry = source.resolveSedimentGage(true);
      if (entry != null) {
        this.sedimentSeries = new BasinMethodListener(this, entry);
      }
    }
  }

  @Override
  public void dispose()
  {
    // Detached before the base dispose, so entry events stop reaching this method.
    if (this.sedimentSeries != null)
    {
      this.sedimentSeries.detach();
      this.sedimentSeries = null;
    }

    super.dispose();
  }

  /**
   * Uses the watched entry if a listener exists. The NullPointerException from a null listener
   * leads to a registry search by name, but only when lookup is true.
   */
  private DataEntry resolveSedimentGage(boolean lookup)
  {
    DataEntry entry = null;
    try
    {
      entry = this.sedimentSeries.getOwner2();
    } catch (NullPointerException npe) {
      if (lookup) {
        entry = ProjectDataRegistry.getGageData().findGageEntry(this.gageName, 
          GageType.SEDIMENT_LOAD);
      }
    }
    return entry;
  }

  @Override
  public SedimentMethod getMethodType()
  {
    return SedimentMethod.GAGE_SEDIMENT;
  }

  @Override
  public synchronized void setStep(int step)
  {
  }

  @Override
  public int routeFlow(MessageLog log)
  {
    int errCnt = 0;

    if ((getGageName() == null) || (getGageName().length() == 0))
    {
      errCnt++;

      Object[] tokens = { getBasin().getName() };
      getBasin()
        .report(43840, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    else
    {
      DataEntry entry = resolveSedimentGage(true);
      if (entry == null)
      {
        errCnt++;

        Object[] tokens = { getGageName(), getBasin().getName() };
        getBasin()
          .report(43841, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      else
      {
        // A positive getIndex on the entry is reported once and added in full to the error count.
        int gageErrs = entry.getIndex();
        if (gageErrs > 0)
        {
          Object[] tokens = { getBasin().getName() };
          getBasin()
            .report(43844, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

          errCnt += gageErrs;
        }
      }
    }

    // The context method is checked even when the gage check failed, so one call reports both sets
    // of errors.
    int methodErrs = getContext().routeFlow(log);
    if (methodErrs > 0)
    {
      Object[] tokens = { getBasin().getName() };
      getBasin().report(43843, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

      errCnt += methodErrs;
    }

    return errCnt;
  }

  @Override
  public void onStart()
  {
    this.undefinedCount = 0;
  }

  @Override
  public int routeSediment(TimeStep step)
  {
    // The entry is resolved on every step; a failure is reported and returns -1.
    DataEntry entry = resolveSedimentGage(true);
    if (entry == null)
    {
      Object[] tokens = { getBasin().getName(), this.gageName };
      ErrorProcessor.notifyError(43842, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

      return -1;
    }

    DivertedSedimentSeries series = getSedimentTable();
    // No sediment table means there is nothing to fill, and this is not treated as an error.
    if (series == null) {
      return 0;
    }
    doubleContainer load = new doubleContainer();
    GageTimeSeriesSource source = entry.getView();
    source.readValues(
      step.getTime(), step.getEndTime(), 
      2, 2, load);
    // An undefined reading becomes zero load and is counted for the warning in refreshData.
    if (load.value == -3.4028234663852886E+38D)
    {
      this.undefinedCount += 1;
      load.value = 0.0D;
    }

    ValueArray distribution = new ValueArray(getBasinInfo());

    GradeLoadDistributor.distributeLoad(load.value, getContext(), 
      getBasinInfo(), 
      distribution);

    series.assign(step, distribution);

    // The inflow set may be absent; the table assignment above happens either way.
    InflowSeriesSet inSeries = getBasin().getSedimentVolumeSeriesSafe();
    if (inSeries != null) {
      inSeries.assign(step, distribution);
    }

    return 0;
  }

  @Override
  public void refreshData()
  {
    // Both the warning and the base refresh depend on a sediment table existing.
    if (getSedimentTable() != null)
    {
      if (this.undefinedCount > 0)
      {
        Object[] tokens = { Integer.valueOf(this.undefinedCount), 
          getGageName(), 
          getBasin().getName() };
        ErrorProcessor.notifyError(43845, tokens, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }

      super.refreshData();
    }
  }

  /**
   * Consumes SedimentGage lines and stops at EndSedimentMethod, marking each handled line used,
   * then hands the same list to the context method.
   */
  @Override
  public void readRecords(List<ParsedLine> lines)
  {
    int size = lines.size();
    for (int i = 0; i < size; i++)
    {
      ParsedLine pl = lines.get(i);
      if (pl.used) continue;
      if (pl.key.equalsIgnoreCase("SedimentGage"))
      {
        pl.used = true;
        setGageName(pl.value);
      }
      else if (pl.key.equalsIgnoreCase("EndSedimentMethod"))
      {
        pl.used = true;
        break;
      }
    }

    getContext().readProperties(lines);
  }

  @Override
  public synchronized void writeSummary(PrintWriter pw)
  {
    super.writeSummary(pw);

    pw.println("     Sediment Gage: " + this.gageName);

    getContext().writeSummary(pw);

    pw.println("     End Sediment Method:");
  }

  /** The sediment gage name, in the form the sediment panel reads it once set up. */
  public String finishSetup()
  {
    return getGageName();
  }

  public String getGageName()
  {
    return this.gageName;
  }

  /**
   * Takes no lock, unlike the flow method's version. A collator-equal name changes nothing.
   * Otherwise the old listener is detached, a new one is attached if the registry has a matching
   * sediment load gage, and observers are notified. Both paths return 0.
   */
  public int setGageName(String gageName)
  {
    if (DataUtil.getCollator().compare(this.gageName, gageName) != 0)
    {
      this.gageName = gageName;
      if (this.sedimentSeries != null)
      {
        this.sedimentSeries.detach();
        this.sedimentSeries = null;
      }

      if ((this.gageName != null) && (this.gageName.length() > 0))
      {
        DataEntry entry = ProjectDataRegistry.getGageData()
          .findGageEntry(this.gageName, GageType.SEDIMENT_LOAD);
        if (entry != null)
        {
          this.sedimentSeries = new BasinMethodListener(this, entry);
        }
      }

      notifyGageChanged();

      return 0;
    }
    return 0;
  }

  /**
   * Copies only the gage name, and only from a method of the same type.
   */
  @Override
  public synchronized void linkMethod(BasinMethod method)
  {
    if ((method == null) || 
      (!method.getMethodType().equals(getMethodType()))) {
      return;
    }
    SedimentGageMethod surce = (SedimentGageMethod)method;
    setGageName(surce.getGageName());
  }

  @Override
  public void applyData(DataSource2 src)
  {
    super.applyData(src);

    if ((this.gageName != null) && (this.gageName.length() > 0))
    {
      GageReference reference;
      try
      {
        // Lookup is off, so the reference carries an entry only when one is already watched.
        DataEntry entry = resolveSedimentGage(false);
        if (entry != null) {
          reference = new GageReference(
            src, this.gageName, GageType.SEDIMENT_LOAD, entry);
        } else {
          reference = new GageReference(
            src, this.gageName, GageType.SEDIMENT_LOAD);
        }
      } catch (NullPointerException npe) {
        reference = new GageReference(
          src, this.gageName, GageType.SEDIMENT_LOAD);
      }
      src.addItem(reference);
    }
  }

  @Override
  public int computeValue(String oldValue, String newValue, GageType type)
  {
    int count = super.computeValue(oldValue, newValue, type);
    // A sediment load reference that matches the current name under the collator is renamed and
    // counted as one.
    if ((type.equals(GageType.SEDIMENT_LOAD)) && 
      (DataUtil.getCollator().equals(oldValue, getGageName())))
    {
      setGageName(newValue);
      count++;
    }

    return count;
  }

  @Override
  public int computeValueFor(String oldValue, GageType type)
  {
    int count = super.computeValueFor(oldValue, type);
    // Removing a matching sediment load reference clears the name and counts as one.
    if ((type.equals(GageType.SEDIMENT_LOAD)) && 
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

    // Listeners are copied under their monitor and called outside it; only SedimentGageObserver
    // instances receive the new name.
    List<SedimentGageObserver> copy = null;
    synchronized (this.listeners) {
      copy = new ArrayList(this.listeners);
    }
    copy.stream()
      .filter(SedimentGageObserver.class::isInstance)
      .map(SedimentGageObserver.class::cast)
      .forEach(o -> o.onGageChanged(this.gageName));
  }
}
