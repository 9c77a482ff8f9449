package hms.model.basin.sediment;

import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterTypes;
import hms.ParameterValue;
import hms.model.data.DataStore;
import hms.model.data.ProjectDataRegistry;
import hms.model.basin.routing.SubreachCalculator;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * The ReachParameterList class contains the necessary data to implement
 * the linear reservoir sediment method.
 *
 */
public class ReachParameterList extends SedimentRouter {
  /** Receive messages from this logger. */
  private static final Logger logger = Logger.getLogger(ReachParameterList.class.getName());

  /** An array of parameters holding the retention time for each class of sediment. */
  ParameterValue[] retentionTimes;

  /** The sediment mass stored in the reach as a function of the particle. */
  ValueArray[] storages;

  /** The incremental flow downstream as a function of a particle. */
  ValueArray[] flows;

  /**
   * Constructs a list of reach parameters related to a depositions point.
   *
   * @param point The depositions point.
   */
  public ReachParameterList(DepositionContext point) {
    super(point);
    int decimals = DataStore.getSettings().getDecimalSeparatorMode();
    // Per-class arrays are indexed by GrainType ordinal, so only the first classCount constants
    // get a retention time and the last constant has no slot.
    int classCount = GrainType.values().length - 1;
    retentionTimes = new ParameterValue[classCount];
    for (int j = 0; j < classCount; j++) {
      retentionTimes[j] = new ParameterValue(ParameterTypes.RETENTION_TIME, decimals);
    }
  }

  /**
   * Duplicates a list of reach parameters.
   *
   * @param list the list of parameters to be duplicated.
   * @param point    the depostion point where list is to be copied.
   */
  public ReachParameterList(ReachParameterList list, DepositionContext point) {
    super(point);
    int length = list.retentionTimes.length;
    retentionTimes = new ParameterValue[length];
    // Each ParameterValue is copied, so a value set through one list does not show in the other.
    for (int j = 0; j < length; j++) {
      retentionTimes[j] = new ParameterValue(list.retentionTimes[j]);
    }
  }

  /**
   * Gets the sediment routing method this implements.
   *
   * @return the enumerated method.
   */
  @Override
  public SedimentMethod getMethod() {
    return SedimentMethod.LINEAR_RESERVOIR;
  }

  /**
   * Does nothing.
   *
   * @param dT The interval in minutes.
   */
  @Override
  public void setTimeStep(int dT) {
  }

  /**
   * Checks for errors associated with the reach parameters.
   *
   * @return The number of errors found.
   */
  @Override
  public int getParameterCount() {
    int errorCount = 0;
      /* Store the class labels somewhere convenient. */
    GrainSize[] grainClass = getElement().getGrains();
    // text[1] stays fixed for every report; text[0] is refilled with the grain label before each
    // one.
    Object[] text = new Object[2]; // class label, reach name
    text[1] = getBasin().getReach().getName();

    /* Make sure the appropriate parameters are defined for each sediment class. */
    boolean[] defined = new boolean[retentionTimes.length];
    Arrays.fill(defined, false);
    // Several grain sizes can share a grain type; defined ensures each type is checked and
    // reported at most once.
    for (int j = 0; j < grainClass.length; j++) {
      GrainType grainType = grainClass[j].getGrainType();
      int index = grainType.ordinal();
      if (!defined[index]) {
        text[0] = grainType.localizedDisplayName();
        if (!retentionTimes[index].isDefined()) {
          getBasinData().reportError(43800, text, ErrorLevel.ERROR,
              ErrorDestination.DISPLAYLIST);
          errorCount++;
        } else if (retentionTimes[index].validate() != 0) {
          getBasinData().reportError(43801, text, ErrorLevel.ERROR,
              ErrorDestination.DISPLAYLIST);
          errorCount++;
        }
        // Marked after either outcome, so a failing type is not reported again for a later grain
        // size of the same type.
        defined[index] = true;
      }
    }
    return errorCount;
  }

  /**
   * Attach the sediment state data to the retention model.
   *
   * @param stateCount  The state count.
   * @param storageData The sediment accumulator.
   */
  @Override
  public void attachElement(int stateCount, SedimentState storageData) {
    // One storage and one flow array per state. Storage starts from the accumulator's bed flux and
    // flow from its deposition flux.
    storages = new ValueArray[stateCount];
    flows = new ValueArray[stateCount];
    for (int i = 0; i < stateCount; i++) {
      storages[i] = new ValueArray(getElement());
      storages[i].copyFrom(storageData.getBedFlux(i));
      flows[i] = new ValueArray(getElement());
      flows[i].copyFrom(storageData.getDepositionFlux(i));
    }
  }

  /**
   * Routes sediment through the linear reservoir sediment method.
   * If there is positive inflow, the outflow is interpolated between
   * the inflow and the mass in storage using the retention factor.
   *
   * @param stateIndex The state index.
   * @param dT         The interval duration in seconds.
   * @param inflow     The input mass to be transported.
   * @param outflow    The output mass.
   * @return Zero.
   */
  @Override
  public int route(int stateIndex, double dT, ValueArray inflow, ValueArray outflow) {
    // Determine the effective storage at the beginning of the time step.
    ValueArray vStorage = storages[stateIndex];
    ValueArray vFlux = flows[stateIndex];
    double sIn, sStore, sMass;
    int classCount = inflow.getClassCount();
    for (int i = 0; i < classCount; i++) {
      sStore = vStorage.getClassMass(i);
      sIn = inflow.getClassMass(i);
      if (sIn > 0.0) {
        double sNetIn = Math.max(0.0, sIn);
        double factor = retentionFactor(i, dT);
        // With factor 0.5, inflow 10 and storage 4, the interpolated mass is 0.5*10 + 0.5*4 = 7.
        sMass = factor * sNetIn + (1.0 - factor) * sStore;
      } else {
        sMass = 0.0;
      }
      // Output is the mean of the interpolated and stored mass, never above this step's inflow.
      // For the example, min(0.5*(7+4), 10) = 5.5.
      sMass = Math.min(0.5 * (sMass + sStore), sIn);
      // The new storage makes the step's mean storage equal the output: 2*5.5 - 4 = 7. It is
      // clamped at zero.
      double sOut = Math.max(0.0, 2.0 * sMass - sStore);
      outflow.setMass(i, sMass);
      vStorage.setMass(i, sOut);
      sOut = Math.max(0.0, sIn + vFlux.getClassMass(i) - sMass);
      // The caller's inflow is overwritten in place with the carried-over mass.
      inflow.setMass(i, sOut);
    }
    // Kept as the flux read for this state on the next call.
    flows[stateIndex].copyFrom(inflow);
    return 0;
  }

  /**
   * Compute the factor for interpolating between stored mass
   * and input mass in computing output mass.
   * The factor is a function of the mean residence time in the reach.
   *
   * @param aliasIndex The index of the alias class.
   * @param dT   The time step in seconds.
   * @return The interpolating factor.
   */
  private double retentionFactor(int aliasIndex, double dT) {
    // The retention time is scaled by the subreach share of the reach length.
    // The retention time is stored in hours,
    // so it is converted to seconds in this method.
    int index = getElement().getGrain(aliasIndex).getGrainType().ordinal();
    SubreachCalculator subreach = getBasin().getSubreachCalculator();
    double hydroWeight = subreach.getSubreachLength() / subreach.getLength();
    // Hours are converted to seconds and scaled by the subreach share of reach length. For 2 h,
    // weight 0.5 and dT 3600: 3600 + 1800 = 5400, giving a factor of 0.667. A zero retention time
    // gives a factor of 2.
    double denominator = retentionTimes[index].doubleValue() * hydroWeight * 3600.0 + 0.5 * dT;
    return dT / denominator;
  }

  @Override
  public void printSummary(PrintWriter writer) {
    super.printSummary(writer);
    for (int i = 0; i < retentionTimes.length; i++) {
      writer.println("     Sediment Retention Time: " + retentionTimes[i].format(2));
    }
    writer.println("     End Sediment Router: " + getMethod());
  }

  @Override
  public void loadProperties(List<ParsedLine> propertyList) {
    int recordCount = propertyList.size();
    int index = 0;
    ParameterValue temp = new ParameterValue();
    HecDoubleArray times = new HecDoubleArray(retentionTimes.length);
    for (int i = 0; i < recordCount; i++) {
      ParsedLine record = propertyList.get(i);
      // Records already consumed are skipped. The n-th SedimentRetentionTime record fills class n,
      // and EndSedimentRouter ends the scan.
      if (record.used) continue;
      if (record.key.equalsIgnoreCase("SedimentRetentionTime")) {
        record.used = true;
        temp.parse(record.value, 2);
        times.set(index, temp.getValue());
        index++;
      } else if (record.key.equalsIgnoreCase("EndSedimentRouter")) {
        record.used = true;
        break;
      }
    }
    setRetentionTimes(times);
  }

  /**
   * Identifies the retention time parameter for a sediment class index.
   *
   * @param index The class index.
   */
  public synchronized ParameterValue getRetentionTime(int index) {
    ParameterValue parameter = null;
    int length = retentionTimes.length - 1;
    // An out-of-range index returns null instead of throwing. Otherwise the caller gets a copy.
    if (index >= 0 && index <= length) {
      parameter = new ParameterValue(retentionTimes[index]);
    }
    return parameter;
  }

  /**
   * Sets the retention time for a sediment class index.
   *
   * @param index the class index.
   * @param text  the new value.
   */
  public synchronized int setRetentionTime(int index, String text) {
    int code = 0;
    // Text equal to the current value, ignoring case, skips parsing and notification.
    if (retentionTimes[index].toString().compareToIgnoreCase(text) != 0) {
      int unit = ProjectDataRegistry.getSettings().getUnitSystem();
      code = retentionTimes[index].parse(text, unit);
      propagateRetentionTime(index);
    }
    return code;
  }

  /**
   * Sets an array of retention times.
   *
   * @param times The new values.
   */
  public synchronized int setRetentionTimes(HecDoubleArray times) {
    int code;

    boolean unchanged = true;
    // Only the overlapping prefix is compared and set; extra entries on either side are ignored.
    int min = Math.min(retentionTimes.length, times.numberElements());
    for (int i = 0; i < min; i++) {
      if (!retentionTimes[i].getValue().equals(times.element(i))) {
        unchanged = false;
        break;
      }
    }

    // Nothing changed, so listeners are not notified.
    if (unchanged) {
      code = 0;
    } else {
      code = 0;
      // Stops at the first failing set. Earlier classes keep their new values, listeners are still
      // notified, and the failing code is returned.
      for (int i = 0; i < min; i++) {
        code = retentionTimes[i].setValue(times.element(i));
        if (code != 0) break;
      }
      propagateRetentionTimes();
    }

    return code;
  }

  /**
   * Sends the new value to all listeners.
   *
   * @param index The class index of the changed retention time.
   */
  private void propagateRetentionTime(int index) {
    basin.getReach().markModified();
    List<?> classListeners = copyListeners();
    classListeners.stream().filter(ReachSelectionEvent.class::isInstance)
    .map(ReachSelectionEvent.class::cast)
    .forEach(listener -> listener.setRetentionTime(index, new ParameterValue(retentionTimes[index])));
  }

  /**
   * Sends the new values to all listeners.
   */
  private void propagateRetentionTimes() {
    basin.getReach().markModified();
    List<?> classListeners = copyListeners();
    ParameterValue[] times = new ParameterValue[retentionTimes.length];
    // Listeners receive a new array, but its elements are the live ParameterValue objects.
    // propagateRetentionTime sends a fresh copy instead.
    System.arraycopy(retentionTimes, 0, times, 0, times.length);
    classListeners.stream().filter(ReachSelectionEvent.class::isInstance)
    .map(ReachSelectionEvent.class::cast)
    .forEach(listener -> listener.setRetentionTimes(times));
  }

  /** Sets a retention time from text, as the element editor names it. */
  public int setRetention(int index, String text) {
    return setRetentionTime(index, text);
  }
}
