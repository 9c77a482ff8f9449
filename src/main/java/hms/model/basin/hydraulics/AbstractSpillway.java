package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.Parameters;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for spillways that may contain gates.
 */
public abstract class AbstractSpillway extends BasinElement {

  /**
   * Gates are kept in one-based order: a gate's index N lives at list position N-1, and every
   * public accessor takes the one-based value.
   */
  private static final Logger LOGGER = Logger.getLogger(AbstractSpillway.class.getName());
  protected List<SpillwayGate> gates;
  protected ParameterValue crestLength;
  protected ParameterValue crestElevation;

  /**
   * @param parentReservoir The reservoir that owns this spillway.
   */
  public AbstractSpillway(Reservoir parentReservoir) {
    super(parentReservoir);
    gates = new ArrayList<>();
    crestLength = new ParameterValue(Parameters.CREST_LENGTH, basin.getUnitSystem());
    crestElevation = new ParameterValue(Parameters.CREST_ELEVATION, basin.getUnitSystem());
  }

  /**
   * @param sourceSpillway  The spillway to copy from.
   * @param parentReservoir The reservoir that owns this spillway.
   */
  public AbstractSpillway(AbstractSpillway sourceSpillway, Reservoir parentReservoir) {
    super(sourceSpillway, parentReservoir);
    gates = new ArrayList<>();

    // The crest values are copied rather than shared, so editing the copy never changes the source
    // spillway.
    crestLength = new ParameterValue(sourceSpillway.crestLength);
    crestElevation = new ParameterValue(sourceSpillway.crestElevation);

    if (sourceSpillway.gates.size() > 0) {
      int len = sourceSpillway.gates.size();
      int i;
      SpillwayGate g, clone;

      for (i = 0; i < len; ++i) {
        g = sourceSpillway.gates.get(i);
        // copyGate returns null for a type that is neither radial nor sluice, and the null is
        // still added, so the copy keeps the source's gate count and positions.
        clone = copyGate(g);
        gates.add(clone);
      }
    }
  }

  /**
   * Releases the resources associated with this object.
   */
  @Override
  public void dispose() {
    int count = gates.size();
    int i;

    // Listeners are released before the list is cleared, so that disposed gates stop receiving
    // notifications from their observers.
    for (i = 0; i < count; ++i) {
      gates.get(i).releaseListeners();
    }
    gates.clear();
    super.dispose();
  }

  /**
   * Gets the Element that owns this structure.
   *
   * @return The Reservoir that owns this object.
   */
  public Reservoir getBasin() {
    return (Reservoir) basin;
  }

  /**
   * Sets the spillway's crest length.
   *
   * @param value The value of the crest length.
   * @return 0 if the value is unchanged; otherwise the result of setting the value.
   */
  public int setCrestLength(String value) {
    // The lock is released before listeners are notified, so a listener that calls back into this
    // spillway never runs while the lock is held.
    lock.lock();
    boolean fire = false;
    try {
      // A string that matches the current text, ignoring case, counts as no change: nothing is
      // stored and no event fires.
      if (crestLength.toString().compareToIgnoreCase(value) == 0) {
        return (0);
      }
      // fire is set before setValue runs, so the change notice is sent even when setValue reports
      // a failure.
      fire = true;
      int unitType = ProjectDataRegistry.getSettings().getUnitSystem();
      return (crestLength.setValue(value, unitType));
    } finally {
      lock.unlock();
      if (fire) {
        notifyLengthChanged();
      }
    }
  }

  /**
   * Sets the crest length of the spillway.
   *
   * @param value The value of the crest length.
   * @return 0 if the value is unchanged; otherwise the result of setting the value.
   */
  public int setCrestLength(HecDouble value) {
    lock.lock();
    boolean fire = false;
    try {
      // Equality is tested on the stored HecDouble, so the same number held in another unit, or in
      // another object that is not equal, is treated as a change.
      if (crestLength.getValue().equals(value)) {
        return (0);
      }
      fire = true;
      return (crestLength.setValue(value));
    } finally {
      lock.unlock();
      if (fire) {
        notifyLengthChanged();
      }
    }
  }

  /**
   * Sets the spillway's crest elevation.
   *
   * @param value The value of the crest elevation.
   * @return 0 if the value is unchanged; otherwise the result of setting the value.
   */
  public int setCrestElevation(String value) {
    boolean fire = false;
    lock.lock();
    try {
      if (crestElevation.toString().compareToIgnoreCase(value) == 0) {
        return (0);
      }
      fire = true;
      int unitType = ProjectDataRegistry.getSettings().getUnitSystem();
      return (crestElevation.setValue(value, unitType));
    } finally {
      lock.unlock();
      if (fire) {
        notifyElevationChanged();
      }
    }
  }

  /**
   * Sets the crest elevation of the spillway.
   *
   * @param value The value of the crest elevation.
   * @return 0 if the value is unchanged; otherwise the result of setting the value.
   */
  public int setCrestElevation(HecDouble value) {
    boolean fire = false;
    lock.lock();
    try {
      if (crestElevation.getValue().equals(value)) {
        return (0);
      }
      fire = true;
      return (crestElevation.setValue(value));
    } finally {
      lock.unlock();
      if (fire) {
        notifyElevationChanged();
      }
    }
  }

  /**
   * Adds a gate to the spillway. The new gate is placed at the end of the gate list. The default
   * control for the new gate is FIXED_OPENING.
   *
   * @param type The type of gate to add.
   * @return The newly added gate, or null if the gate was not added to the list.
   */
  protected SpillwayGate addGate(GateType type) {
    lock.lock();
    try {
      // Position count + 1 is one past the last gate, so the lookup in insertGate misses and the
      // new gate is appended at the end.
      return (insertGate(type, getGateCount() + 1));
    } finally {
      lock.unlock();
    }
  }

  /**
   * Returns the number of gates for the spillway.
   *
   * @return The number of gates for the spillway.
   */
  public int getGateCount() {
    lock.lock();
    try {
      return (gates.size());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Inserts a gate at the specified index. The new gate's default control is FIXED_OPENING.
   *
   * @param type  The type of gate to add.
   * @param index A one-based index. If the index references an existing gate of the same type, that
   *              gate is returned; if it references a gate of another type, the existing gate is
   *              replaced with the new gate.
   * @return The gate at the index, or null if the type is neither a radial nor a sluice gate.
   */
  public SpillwayGate insertGate(GateType type, int index) {
    SpillwayGate gateOut = null;
    SpillwayGate gateIn = null;
    SpillwayGate rc = null;
    boolean replaced = false;
    boolean added = false;
    boolean removed = false;

    lock.lock();
    try {
      // An index past the end raises IndexOutOfBoundsException, which means "no gate here" and
      // leads to an insert. An index below 1 fails the same way at lookup and then throws again
      // from add.
      try {
        rc = gates.get(index - 1);
        if ((rc != null) && rc.getType().equals(type)) {
          gateOut = rc;
          return (gateOut);
        }
      } catch (IndexOutOfBoundsException ex) {
        rc = null;
      }
      // A gate of another type is taken out first, so the new gate goes into its slot and the list
      // keeps its length.
      if (null != rc) {
        replaced = true;
        gates.remove(index - 1);
      }

      if (type.equals(GateType.RADIAL)) {
        gateIn = new RadialGate(this);
      } else if (type.equals(GateType.SLUICE)) {
        gateIn = new SluiceGate(this);
      }

      // An unsupported type still removes the old gate, so the list gets shorter and the call
      // returns null. Listeners see this as a removal, not a replacement.
      if (null == gateIn) {
        if (replaced) {
          removed = true;
          replaced = false;
          rc.releaseListeners();
        }
        return (gateOut);
      }

      // The index is stored on the gate before it is added, because equals and hashCode depend on
      // it.
      gateIn.index = index;
      gates.add(index - 1, gateIn);
      if (replaced) {
        rc.releaseListeners();
      } else {
        added = true;
      }
      gateIn.changeControlType(GateControlMethod.FIXED_OPENING);
      gateOut = gateIn;
      return (gateOut);
    } finally {
      lock.unlock();
      // Exactly one of removed, added or replaced is true on any path that changes the list. An
      // early return on a same-type match fires nothing.
      if (removed) {
        notifyGateRemoved(rc);
      }
      if (added) {
        notifyGateAdded(gateIn);
      }
      if (replaced) {
        notifyGateModified(gateIn);
      }
    }
  }

  private SpillwayGate copyGate(SpillwayGate sourceGate) {
    SpillwayGate rc = null;

    if (sourceGate.getType().equals(GateType.RADIAL)) {
      rc = new RadialGate((RadialGate) sourceGate, this);
    } else if (sourceGate.getType().equals(GateType.SLUICE)) {
      rc = new SluiceGate((SluiceGate) sourceGate, this);
    }
    return (rc);
  }

  /**
   * Removes a gate from the list. If the index is greater than the number of gates, the request is
   * ignored.
   *
   * @param idx An index value relative to 1 (not 0).
   */
  public void removeGate(int idx) {
    boolean removed = false;
    SpillwayGate rc = null;
    lock.lock();
    try {
      // A one-based idx of 0 or less is not checked here: remove(idx - 1) then throws before any
      // notification is sent.
      if (idx <= gates.size()) {
        rc = gates.remove(idx - 1);
        rc.releaseListeners();
        removed = true;
      }
    } finally {
      lock.unlock();
      if (removed) {
        notifyGateRemoved(rc);
      }
    }
  }

  /**
   * Returns the gate at the specified index.
   *
   * @param idx A one-based index of the gate to get.
   * @return A gate, or null if the index is out of range.
   */
  public SpillwayGate getGate(int idx) {
    lock.lock();
    try {
      if ((idx > gates.size()) || (idx < 1)) {
        return (null);
      }
      return (gates.get(idx - 1));
    } finally {
      lock.unlock();
    }
  }

  /**
   * Sets the names of the time series used by this spillway and its gates.
   *
   * @param aPart The A part of the name.
   * @param bPart The B part of the name.
   * @param fPart The F part of the name.
   */
  @Override
  public void writeOutput(String aPart, String bPart, String fPart) {

    super.writeOutput(aPart, bPart, fPart);
    int len = getGateCount();
    SpillwayGate g;
    int i;

    for (i = 0; i < len; ++i) {
      // getGate takes and releases the lock on every call, so the loop is not atomic with respect
      // to a gate being added or removed at the same time.
      g = getGate(i + 1);
      g.onTextUpdate(aPart, bPart, fPart);
    }
  }

  /**
   * Sets the beginning and ending time for the series used by this spillway and its gates.
   *
   * @param first      The time of the first time step in the series.
   * @param last       The time of the last time step in the series.
   * @param computeMod The compute interval of the series.
   */
  @Override
  public void writeRange(LocalDateTime first, LocalDateTime last, int computeMod) {

    super.writeRange(first, last, computeMod);
    int len = getGateCount();
    SpillwayGate g;
    int i;

    for (i = 0; i < len; ++i) {
      g = getGate(i + 1);
      g.onTimeWindowChanged(first, last, computeMod);
    }
  }

  /**
   * Update the computed values of this spillway and its gates.
   */
  @Override
  public void update() {
    super.update();
    // These loops read the gate list directly without the lock. A gate added or removed on another
    // thread during the loop can throw ConcurrentModificationException.
    for (SpillwayGate g : gates) {
      g.update();
    }
  }

  /**
   * Resets this spillway and its gates for the given time step.
   *
   * @param currentTime        The current time step.
   * @param preserveAccounting Passed on to the superclass and to each gate.
   */
  @Override
  public void resetFlow(TimeStep currentTime, boolean preserveAccounting) {
    super.resetFlow(currentTime, preserveAccounting);
    for (SpillwayGate g : gates) {
      g.setOperation(currentTime, preserveAccounting);
    }
  }

  @Override
  public void clearData() {
    super.clearData();
    for (SpillwayGate g : gates) {
      g.refreshControl();
    }
  }

  /**
   * Gets the time series used by this spillway and its gates.
   *
   * @return A list of series (may be empty).
   */
  @Override
  public List<HmsTimeSeries> getSeriesList() {
    List<HmsTimeSeries> list = super.getSeriesList();
    int len = getGateCount();
    SpillwayGate g;
    int i;

    for (i = 0; i < len; ++i) {
      g = getGate(i + 1);
      list.addAll(g.getTimeSeries());
    }
    return (list);
  }

  /**
   * Computes the flow through the spillway, summed over its gates or, without gates, as a free
   * flow over the crest.
   *
   * @param flow The input value.
   * @return The computed flow rate, or -3.4028234663852886E38 if the input value is invalid.
   */
  @Override
  public double getFlowForStage(double flow) {
    double q;
    SpillwayGate gate;
    int i;
    int len;

    // The sentinel means "no value". It is passed through unchanged instead of being used in a
    // calculation.
    if (flow == -3.4028234663852886E38) {
      return (-3.4028234663852886E38);
    }
    // With gates, the flow is the sum of each gate's discharge. Without gates, the whole crest is
    // treated as free flow.
    if (gates.size() > 0) {
      q = 0.0;
      len = gates.size();
      for (i = 0; i < len; ++i) {
        gate = gates.get(i);
        q += gate.computeDischarge(flow);
      }
    } else {
      q = computeFreeFlow(flow);
    }

    // The raw flow is stored first. Only a positive flow is then refined by computeValue, whose
    // result replaces it, so a flow of zero or less stays as computed.
    setFlowRate(q);
    if (q > 0.0) {
      doubleContainer rc = new doubleContainer();
      rc.value = q;
      computeValue(flow, rc);
      setFlowRate(rc.value);
    }
    return (getFlowRate());
  }

  protected abstract double computeFreeFlow(double headwater);

  protected abstract double computeSubmergedFlow(double headwater);

  /**
   * Computes a submerged flow for a given tailwater value.
   *
   * @param stage The tailwater value.
   * @return The discharge that will pass through the spillway, or -3.4028234663852886E38 if the
   * value is invalid.
   */
  @Override
  protected double getStageForFlow(double stage) {
    double flow;

    if (stage == -3.4028234663852886E38) {
      return (-3.4028234663852886E38);
    }

    SpillwayGate g;
    int i;
    int len;

    flow = 0.0;
    if (gates.size() > 0) {
      len = gates.size();
      for (i = 0; i < len; ++i) {
        g = gates.get(i);
        // Each gate is evaluated with the spillway's current stage as headwater and the argument
        // as tailwater.
        flow += g.computeDischargeAt(getStage(), stage);
      }
    } else {
      flow = computeSubmergedFlow(stage);
    }

    return (flow);
  }

  /**
   * Sets the unit system.
   *
   * @param unitSet Represents the unit system. The value is not validated.
   */
  @Override
  public synchronized void onStatusChange(int unitSet) {
    int i, len;

    super.onStatusChange(unitSet);
    crestLength.setUnitSystem(unitSet);
    crestElevation.setUnitSystem(unitSet);

    len = gates.size();
    for (i = 0; i < len; ++i) {
      gates.get(i).setUnitSystem(unitSet);
    }
  }

  /**
   * Gets the spillway's crest length.
   *
   * @return A copy of the crest length.
   */
  public ParameterValue getCrestLength() {
    lock.lock();
    try {
      return (new ParameterValue(crestLength));
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the spillway's crest elevation.
   *
   * @return A copy of the crest elevation.
   */
  public ParameterValue getCrestElevation() {
    lock.lock();
    try {
      return (new ParameterValue(crestElevation));
    } finally {
      lock.unlock();
    }
  }

  /**
   * Return this basin element's structure type
   */
  @Override
  public StructureType getStructureType() {
    return (StructureType.UNDEFINED_SPILLWAY);
  }

  /**
   * Check the configuration of the parameters for the element.
   *
   * @return The number of errors (0) if the values are properly configured. Positive values
   * (> 0) indicate that elements of the configuration have errors.
   */
  @Override
  public int getParameterCount() {

    int errorCount = 0;
    Object[] params = new Object[2];

    params[0] = Integer.toString(getStructureNumber());
    params[1] = getBasinElement().getName();

    if (!getCrestLength().isDefined()) {
      getBasinElement().postMessage(42200, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    } else if (getCrestLength().validate() != 0) {
      getBasinElement().postMessage(42201, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }

    if (!getCrestElevation().isDefined()) {
      getBasinElement().postMessage(42202, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    } else if (getCrestElevation().validate() != 0) {
      getBasinElement().postMessage(42203, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    } else {
      try {
        ControlledOutflowRoute rr = (ControlledOutflowRoute) ((Reservoir) getBasinElement()).getRouteElement();
        // Argument 2 is passed unchanged to both getMinimumElevation and getMaximumElevation. The
        // sentinel return means no bound is available, and that check is skipped.
        double max = rr.getMinimumElevation(2);

        if (max != -3.4028234663852886E38) {
          if (getCrestElevation().getSiValue().value() < max) {
            getBasinElement().postMessage(42206, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
          }
        }

        max = rr.getMaximumElevation(2);
        if (max != -3.4028234663852886E38) {
          if (max < getCrestElevation().getSiValue().value()) {
            getBasinElement().postMessage(42205, params, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
            ++errorCount;
          }
        }
      } catch (ClassCastException ex) {
        LOGGER.log(Level.WARNING, ex, ex::getMessage);
      }
    }

    int count = getGateCount();
    SpillwayGate g;
    double total = 0.0;
    int i = 0;

    for (i = 0; i < count; ++i) {
      g = gates.get(i);
      errorCount += g.validateGate();

      // Only gates with both width and count defined add to the total. For example, widths 10 and
      // 5 with counts 2 and 1 give 25, which must be within 1e-5 of the crest length.
      if ((g.getGateWidth().isDefined()) && (g.getNumberGates().isDefined())) {
        total += g.getGateWidth().getDouble() * g.getNumberGates().getDouble();
      }
    }

    // The total width of all gates must match the crest length.
    if (total > 0.0) {
      if (Math.abs(total - getCrestLength().getDouble()) > 1.0e-5) {
        getBasinElement().postMessage(42204, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++errorCount;
      }
    }

    return (errorCount);
  }

  /**
   * Copies the values from an existing object into this object.
   *
   * @param newElement The object to copy from. If the object is not a spillway, the request is
   *                   ignored.
   */
  @Override
  public synchronized void copyFrom(BasinElement newElement) {
    if (!(newElement instanceof AbstractSpillway)) {
      return;
    }

    super.copyFrom(newElement);
    AbstractSpillway e = (AbstractSpillway) newElement;
    int i;

    setCrestLength(e.getCrestLength().getValue());
    setCrestElevation(e.getCrestElevation().getValue());

    // First the gate count is matched to the source, adding placeholder sluice gates if needed.
    // Then each slot is replaced or kept by type through insertGate, and its values are copied
    // over.
    if (getGateCount() > e.getGateCount()) {
      int l = getGateCount() - e.getGateCount();
      for (i = 0; i < l; ++i) {
        removeGate(getGateCount());
      }
    } else if (getGateCount() < e.getGateCount()) {
      int l = e.getGateCount() - getGateCount();
      for (i = 0; i < l; ++i) {
        insertGate(GateType.SLUICE, getGateCount() + 1);
      }
    }

    for (i = 1; i <= e.getGateCount(); ++i) {
      // If the source gate's type is unsupported, insertGate returns null and this call throws
      // NullPointerException.
      insertGate(e.getGate(i).getType(), i).copyFrom(e.getGate(i));
    }
  }

  /**
   * Writes a summary of this spillway and its gates.
   */
  @Override
  public synchronized void writeDetails(PrintWriter newCr) {
    newCr.println();
    newCr.println("     Spillway: " + getStructureType().toString());
    newCr.println("     Spillway Outlet: " + (isDiversion() ? "Auxiliary" : "Main"));
    newCr.println("     Spillway Crest Length: " + crestLength.format(2));
    newCr.println("     Spillway Crest Elevation: "
                      + crestElevation.format(2));

    int len = gates.size();
    SpillwayGate g;
    int i;

    for (i = 0; i < len; ++i) {
      g = gates.get(i);
      g.writeSummary(newCr);
    }
  }

  /**
   * Read data values from the specified text lines.
   *
   * @param newLines A list of {@code hms.util.ParsedLine} objects to read through. This method is
   *                 responsible for marking the individual lines to indicate they have been
   *                 handled.
   */
  @Override
  public void readDetails(List<ParsedLine> newLines) {
    int i;
    int len;
    ParsedLine pl;
    SpillwayGate sg;
    ParameterValue pv;

    pv = new ParameterValue();
    len = newLines.size();
    for (i = 0; i < len; ++i) {
      pl = newLines.get(i);
      if (pl.used) {
        continue;
      }

      if (pl.key.equalsIgnoreCase("SpillwayOutlet")) {
        // Any value other than "Auxiliary", ignoring case, marks the outlet as the main one.
        setDiversion(pl.value.equalsIgnoreCase("Auxiliary"));
        pl.used = true;
      } else if (pl.key.compareToIgnoreCase("spillwaycrestlength") == 0) {
        // Unit system 2 is passed unchanged to setValue, so parsing does not follow the model's
        // current unit setting.
        pv.setValue(pl.value, 2);
        setCrestLength(pv.getValue());
        pl.used = true;
      } else if (pl.key.compareToIgnoreCase("spillwaycrestelevation") == 0) {
        pv.setValue(pl.value, 2);
        setCrestElevation(pv.getValue());
        pl.used = true;
      } else if (pl.key.equalsIgnoreCase("SpillwayGate")) {
        pl.used = true;
        // The gate reads its own properties starting from the first unused line. An unknown type
        // gives UNSPECIFIED, addGate returns null, and the gate's lines are left unused for this
        // loop to process.
        sg = this.addGate(GateType.fromString(pl.value));
        if (null != sg) {
          sg.readProperties(newLines);
        }
      } else if (pl.key.compareToIgnoreCase("end") == 0) {
        pl.used = true;
      }
    }
  }

  /**
   * Gets the elevation of the crest.
   *
   * @return The crest elevation.
   */
  @Override
  public double getBottomElevation() {
    return (crestElevation.getSiValue().value());
  }

  // --- Listener methods --- //

  /**
   * Fires the notification of crest elevation change.
   */
  protected void notifyElevationChanged() {
    notifyChanged();

    List<?> list;
    // A snapshot of the listener list is taken under its monitor, so listeners can register or
    // unregister during dispatch without a concurrent-modification failure.
    synchronized (listeners) {
      list = new ArrayList<>(listeners);
    }
    // Each listener gets its own copy, so a listener cannot change the spillway's value through
    // it.
    final ParameterValue copy = new ParameterValue(crestElevation);
    list.stream()
        .filter(SpillwayListener.class::isInstance)
        .map(SpillwayListener.class::cast)
        .forEach(listener -> listener.onCrestElevationChanged(copy));
  }

  /**
   * Fires the notification of crest length change.
   */
  protected void notifyLengthChanged() {
    notifyChanged();

    List<?> list;

    synchronized (listeners) {
      list = new ArrayList<>(listeners);
    }

    final ParameterValue copy = new ParameterValue(crestLength);

    list.stream()
        .filter(SpillwayListener.class::isInstance)
        .map(SpillwayListener.class::cast)
        .forEach(listener -> listener.onCrestLengthChanged(copy));
  }

  /**
   * Fires the notification that a gate's values were changed.
   */
  protected void notifyGateUpdated(final SpillwayGate g) {
    notifyChanged();

    List<?> list;

    synchronized (listeners) {
      list = new ArrayList<>(listeners);
    }

    list.stream()
        .filter(SpillwayListener.class::isInstance)
        .map(SpillwayListener.class::cast)
        .forEach(listener -> listener.onGateUpdated(g));
  }

  /**
   * Fires the notification that a gate was added.
   */
  protected void notifyGateAdded(final SpillwayGate g) {
    notifyChanged();

    List<?> list;

    synchronized (listeners) {
      list = new ArrayList<>(listeners);
    }

    list.stream()
        .filter(SpillwayListener.class::isInstance)
        .map(SpillwayListener.class::cast)
        .forEach(listener -> listener.onGateAdded(g));
    // Adding or removing a gate changes the structure's flow relation, so the reservoir routing is
    // asked to rebuild it. A replacement in place does not trigger this.
    if (basin instanceof Reservoir) {
      Reservoir rc = (Reservoir) basin;
      Object elt = rc.getRouteElement();
      if (elt instanceof ControlledOutflowRoute) {
        ControlledOutflowRoute rr = (ControlledOutflowRoute) elt;
        rr.registerRoute(this);
      }
    }
  }

  protected void notifyGateRemoved(final SpillwayGate g) {
    notifyChanged();

    List<?> list;
    synchronized (listeners) {
      list = new ArrayList<>(listeners);
    }

    list.stream()
        .filter(SpillwayListener.class::isInstance)
        .map(SpillwayListener.class::cast)
        .forEach(listener -> listener.onGateRemoved(g));
    if (basin instanceof Reservoir) {
      Reservoir rc = (Reservoir) basin;
      Object elt = rc.getRouteElement();
      if (elt instanceof ControlledOutflowRoute) {
        ControlledOutflowRoute rr = (ControlledOutflowRoute) elt;
        rr.registerRoute(this);
      }
    }
  }

  protected void notifyGateModified(final SpillwayGate g) {
    notifyChanged();

    List<?> list;
    synchronized (listeners) {
      list = new ArrayList<>(listeners);
    }

    list.stream()
        .filter(SpillwayListener.class::isInstance)
        .map(SpillwayListener.class::cast)
        .forEach(listener -> listener.onGateModified(g));
  }

}
