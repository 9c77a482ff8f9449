/*
 * Holds the shared state of a basin's sediment method: the basin, a gradation curve built from the
 * basin's grade scale or copied from another method, a FallType built over that curve, and a list
 * of MethodRegistration objects that add themselves when constructed. Subclasses supply stepping,
 * flow and sediment routing, linking and record reading, while the base forwards paired-data
 * renames and deletions to the gradation curve and, in refreshData, pushes the basin's unit system
 * to its sediment series. dispose releases every registration, then disposes the fall type and the
 * curve and drops the basin, after which no method that goes through getBasin can be used.
 */
package hms.model.basin.flowmethod;

import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.SedimentMethod;
import hms.model.basin.SourceBasin;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.SedimentInflowSeries;
import hms.model.data.PairedDataType;
import hms.model.data.DataSource2;
import hms.model.data.HmsTimeSeries;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BasinMethod {

  private SourceBasin basin;
  private GradationCurve gradationCurve;
  private FallType fallType;
  /**
   * Guarded by synchronizing on the list itself; entries arrive through addListener, which each
   * MethodRegistration calls from its constructor.
   */
  final List<MethodRegistration> listeners;

  public BasinMethod(SourceBasin b) {
    this.basin = b;
    // The curve must exist before the fall type, because the fall type is constructed over it.
    this.gradationCurve = new GradationCurve(b, this.basin.getGradeScale());
    this.fallType = new FallType(this, this, this.gradationCurve);
    this.listeners = new ArrayList<>();
  }

  public BasinMethod(BasinMethod other, SourceBasin b) {
    this.basin = b;
    // The curve is copied from the other method but bound to the new basin b; registrations are
    // not copied, so the new method starts with none.
    this.gradationCurve = new GradationCurve(b, other.gradationCurve);
    this.fallType = new FallType(this, this, this.gradationCurve);
    this.listeners = new ArrayList<>();
  }

  /**
   * Takes over the gradation curve of the other method, rebound to this method's basin, as the
   * copy constructor does, and the other method's own values (linkMethod). Registrations are kept.
   */
  public synchronized void copyFrom(BasinMethod other) {
    // The old fall type is disposed before the curve it was built on, and the new one is made only
    // after the new curve exists, matching the order used by dispose; linkMethod runs last so
    // subclass values are copied onto the rebuilt base state.
    if (this.fallType != null) {
      this.fallType.dispose();
    }
    if (this.gradationCurve != null) {
      this.gradationCurve.dispose();
    }
    this.gradationCurve = new GradationCurve(this.basin, other.gradationCurve);
    this.fallType = new FallType(this, this, this.gradationCurve);
    linkMethod(other);
  }

  public void addListener(MethodRegistration listener) {
    synchronized (this.listeners) {
      this.listeners.add(listener);
    }
  }

  public void removeListener(MethodRegistration listener) {
    synchronized (this.listeners) {
      this.listeners.remove(listener);
    }
  }

  public void dispose() {

    // Releases run over a copy because each MethodRegistration.release calls removeListener, which
    // would change the list being iterated; the lock on the list is reentrant, so that nested call
    // does not block.
    if (this.listeners != null && this.listeners.size() > 0) {
      synchronized (this.listeners) {
        ArrayList<MethodRegistration> itemsToRemove = new ArrayList<>(this.listeners);
        Iterator<MethodRegistration> it = itemsToRemove.iterator();

        while (it.hasNext()) {
          MethodRegistration lis = it.next();
          lis.release();
        }
        // Empties the list even if a release did not remove its entry.
        this.listeners.clear();
        itemsToRemove = null;
      }
    }

    // The fall type is disposed before the curve it depends on.
    if (this.fallType != null) {
      this.fallType.dispose();
      this.fallType = null;
    }

    if (this.gradationCurve != null) {
      this.gradationCurve.dispose();
      this.gradationCurve = null;
    }
    this.basin = null;

  }

  /**
   * writeSummary prints this value, so a subclass that does not override it reports UNSPECIFIED.
   */
  public SedimentMethod getMethodType() {
    return SedimentMethod.UNSPECIFIED;
  }

  public SourceBasin getBasin() {
    return this.basin;
  }

  public abstract void setStep(int time);

  public abstract int routeFlow(MessageLog messageLog);

  public abstract int routeSediment(TimeStep timeStep);

  public abstract void linkMethod(BasinMethod method);

  /**
   * Nothing is registered when the curve is null, which is the case after dispose.
   */
  public void applyData(DataSource2 source) {
    if (getContext() != null) {
      getContext().registerTable(source);
    }
  }

  protected void resetBasin() {
    // BasinMethodListener calls this when its data entry is renamed, moved or reset.
    getBasin().invalidate();
  }

  public GradationCurve getContext() {
    return this.gradationCurve;
  }

  /** The gradation curve of the method, in the form the editors use. */
  public GradationCurve getGradeCurve() {
    return getContext();
  }

  public GradeScale2 getBasinInfo() {
    return getBasin().getGradeScale();
  }

  public DivertedSedimentSeries getSedimentTable() {
    return getBasin().getSedimentSeriesSafe();
  }

  public List<HmsTimeSeries> getTimeSeries() {
    // A new empty list on each call; the base method has no time series.
    return new ArrayList<>();
  }

  public void onStart() {
  }

  public void setRange(LocalDateTime startTime, LocalDateTime endTime, int numberOfEvents) {
  }

  public abstract void readRecords(List<ParsedLine> entries);

  public synchronized void writeSummary(PrintWriter writer) {
    // Only the header line; subclasses call this first and then append their own records and end
    // line.
    writer.println("     Sediment Method: " + getMethodType());
  }

  public int computeValue(String oldname, String newname, GageType type) {
    return 0;
  }

  public int computeValueFor(String name, GageType type) {
    return 0;
  }

  public int sumValues(String oldname, String newname, PairedDataType type) {
    int count = 0;

    if (getContext() != null) {
      // The count is whatever the curve reports for the rename; with no curve, as after dispose,
      // the result is 0.
      count = count + getContext().onTableRenamed(oldname, newname, type);
    }
    return count;
  }

  public int sumValuesFor(String name, PairedDataType type) {
    int count = 0;

    if (getContext() != null) {
      // Same pattern as sumValues, for a deleted table: the curve's count, or 0 when there is no
      // curve.
      count = count + getContext().onTableDeleted(name, type);
    }

    return count;
  }

  public void applyText(String oldName, String newName, String newPath) {
  }

  private void finishSetup() {
    finalizeBasin();
  }

  /**
   * Protected so a subclass can replace the reset done when setup is finished.
   */
  protected void finalizeBasin() {
    getBasin().reset();
  }

  /**
   * At the run's end, publishes the basin's unit system to each sediment series and refreshes
   * them (the bulk flow is recomputed from the volume), as a junction does with its own. A series
   * that is null is skipped.
   */
  public void refreshData() {

    // Each series is looked up through the basin, so this must run before dispose clears it.
    DivertedSedimentSeries table = this.getSedimentTable();
    if (table != null) {
      table.setInterval(getBasin().getUnitSystem());
    }

    InflowSeriesSet InSeries = this.getBasin().getSedimentVolumeSeriesSafe();
    if (InSeries != null) {
      InSeries.setInterval(getBasin().getUnitSystem());
    }

    SedimentInflowSeries series = getBasin().getInflowSeriesSafe();
    if (series != null) {
      series.setInterval(getBasin().getUnitSystem());
    }

  }
}
