package hms.model.project;

import hec.heclib.util.HecTime;

import java.util.ArrayList;
import java.util.List;

/**
 * An AnalysisRunner records the progress of an analysis and reports it to its listeners.
 */
public class AnalysisRunner {
  /**
   * Associated Computation.
   */
  private Project2 computation = null;
  /**
   * This single instance is reused and overwritten by every setCurrentTime call. Listeners are
   * handed this same instance.
   */
  private HecTime currentTime = new HecTime();

  /**
   * Number of indicators tracked.
   */
  private int slotCount;
  private String name;
  private String description;
  private int[] totals;
  private int[] counts;

  /**
   * Objects listening to updates from this Analysis's AnalysisRunner.
   */
  private final List<AnalysisObserverBase> listeners;


  /**
   * Creates a new AnalysisRunner.
   * 
   * @param count number of indicators for the AnalysisRunner to manage
   */
  public AnalysisRunner(final int count) {
    // Clamps the slot count to 1..2, e.g. 0 becomes 1 and 5 becomes 2. Methods that use index 1
    // (the second indicator) need a count of 2.
    slotCount = Math.max(1, count);
    slotCount = Math.min(2, slotCount);
    name = "";
    description = "";
    totals = new int[slotCount];
    counts = new int[slotCount];
    listeners = new ArrayList<>();
  }


  /**
   * Releases references to all helpers and collaborations.
   */
  public void dispose() {
    // Detaching calls removeListener, which changes the list. Iterating a snapshot keeps that from
    // breaking this loop.
    for (AnalysisObserverBase listener : snapshotListeners()) {
      listener.detach();
    }
    synchronized (listeners) {
      listeners.clear();
    }

    computation = null;
  }


  /**
   * Registers an object to be notified of updates.
   * 
   * @param l progress listener
   */
  public void addListener(final AnalysisObserverBase l) {
    synchronized (listeners) {
      listeners.add(l);
    }
  }


  /**
   * Detaches an object to stop being notified of updates.
   * 
   * @param l progress listener
   */
  public void removeListener(final AnalysisObserverBase l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }


  /**
   * Collaborates a computation with his progress tracking.
   * <ol>
   * <li>WARNING - This does not register the AnalysisRunner as an listener of the computation. It
   * just sets a reference to the object.</li>
   * <li>Initializes the current time to be that of the computation.</li>
   * </ol>
   * 
   * @param c Associated Computation
   */
  public void setComputation(final Project2 c) {
    // Allow junking by setting to null.
    computation = c;
    // Only the time is taken from the computation. With null, the current time resets to an
    // undefined HecTime.
    if (computation != null) {
      setCurrentTime(computation.getCurrentTime());
    } else {
      setCurrentTime(new HecTime());
    }
  }


  /**
   * Obtains the Project associated with the AnalysisRunner's summary data.
   * 
   * @return Associated Computation.
   */
  public Project2 getComputation() {
    return computation;
  }


  /**
   * Returns a new instance of the current time of the computation, or an undefined time if there
   * is no computation.
   * 
   * @return copy of the computation's current time
   */
  private HecTime currentTimeCopy() {
    // A fresh instance each call, so the caller never holds the project's own HecTime.
    HecTime time = new HecTime();
    Project2 project = getComputation();
    if (project != null) {
      time.set(project.getCurrentTime());
    }
    return time;
  }


  public void setCurrentTime(final HecTime time) {
    // Store a ref to the "state" rather than pass along the passed in reference.
    currentTime.set(time);
    // Listeners get the runner's shared currentTime, not the caller's argument, and a later call
    // overwrites it in place.
    notifyCurrentTime(currentTime);
  }


  public void setStartTime(final HecTime time) {
    notifyStartTime(time);
  }


  public void setEndTime(final HecTime time) {
    notifyEndTime(time);
  }


  /**
   * Finishes the analysis: notifies the computation, if any, and then all listeners.
   */
  public void finish() {
    // The computation is told before any listener hears onFinished.
    if (computation != null) {
      computation.requestNote();
    }
    notifyFinished();
  }


  public void setTotalSteps(final int t) {
    setFirstTotal(t);
  }

  public void setStatus(final String n) {
    setName(n);
  }

  public void setSuccessful(final boolean isComplete) {
    setComplete(isComplete);
  }

  public void complete(final boolean isComplete) {
    setComplete(isComplete);
  }

  public void setMessage(final String n) {
    setName(n);
  }

  /** One more step of the first count done. */
  public void tick() {
    incrementFirstCount();
  }

  public void setFirstTotal(final int t) {
    // The total is stored first so the 0 % reported by clearFirst applies to the new total.
    totals[0] = t;
    // A new total restarts the first count.
    clearFirst();
  }


  public void setSecondTotal(final int t) {
    totals[1] = t;
    // A new total restarts the second count.
    clearSecond();
  }


  public void setName(final String n) {
    name = n;
    notifyName(name);
  }


  public void setDescription(final String d) {
    description = d;
    notifyDescription(description);
  }


  public void incrementFirstCount() {
    counts[0]++;
    // Integer percent, truncated: 3 of a total of 8 gives 300 / 8 = 37.
    notifyPercent(percentOf(counts[0], totals[0]));
  }


  public int getFirstCount() {
    return counts[0];
  }


  public void incrementSecondCount() {
    addSecondCount(1);
  }


  public void addSecondCount(final int c) {
    // Listeners get onSecondPercent, then onPercent(0), because every change to the second count
    // restarts the first.
    counts[1] += c;
    notifySecondPercent(percentOf(counts[1], totals[1]));

    // Restart the first count.
    clearFirst();
  }


  public void setSecondCount(final int c) {
    counts[1] = c;
    notifySecondPercent(percentOf(counts[1], totals[1]));

    // Restart the first count.
    clearFirst();
  }


  /**
   * Flags that a reset for a segment in an iterative analysis has occurred.
   */
  public void resetFirstCount() {
    notifyReset();
    clearFirst();
  }


  /**
   * Alerts that a cycle has completed. Internally processed as a reset for the Second indicator.
   */
  public void resetSecondCount() {
    notifyTick();
    clearSecond();
  }


  public void setComplete(final boolean isComplete) {
    // With false, no percent is sent; only onComplete(false) goes out.
    if (isComplete) {
      notifyPercent(100);
    }
    notifyComplete(isComplete);
  }


  public void setSecondComplete(final boolean isComplete) {
    // With true, the order is second 100 %, then first 100 % with onComplete(true), then
    // onSecondComplete. With false, only onSecondComplete(false) is sent.
    if (isComplete) {
      notifySecondPercent(100);
      setComplete(isComplete);
    }
    notifySecondComplete(isComplete);
  }


  public void setFirstCount(final int count) {
    counts[0] = count;
    // Also refreshes the current time from the computation, or to undefined when there is none,
    // before reporting the percent.
    setCurrentTime(currentTimeCopy());
    notifyPercent(percentOf(counts[0], totals[0]));
  }


  /**
   * The analysis begins: listeners get the computation's time window (when there is one) and
   * both counts start from zero.
   */
  public void start() {
    Project2 project = getComputation();
    if (project != null) {
      setStartTime(project.getStartTime());
      setEndTime(project.getEndTime());
    }
    clearSecond();
  }


  /**
   * Starts the analysis, or tells the listeners it stopped running.
   */
  public void setRunning(final boolean running) {
    if (running) {
      start();
    } else {
      notifyFinished();
    }
  }


  /**
   * Return state to its "fresh" form
   */
  public void restart() {
    clearFirst();
    setCurrentTime(currentTimeCopy());
  }


  private void clearFirst() {
    counts[0] = 0;
    // Default to 0 % of the (re)new(ed) work.
    notifyPercent(0);
  }


  private void clearSecond() {
    // Clearing the second count also clears the first, so listeners see onSecondPercent(0) and
    // then onPercent(0).
    counts[1] = 0;
    // Default to 0 % of the (re)new(ed) work.
    notifySecondPercent(0);

    // Restart the first count.
    clearFirst();
  }


  private int percentOf(final int v, final int range) {
    int out = 0;

    // A total of zero or less reports 0 instead of dividing by zero. Results are clamped to
    // 0..100, so 12 of 10 gives 100. For v above 21,474,836, 100 * v wraps before the clamp.
    if (range > 0) {
      out = 100 * v / range;
      out = Math.max(0, out);
      out = Math.min(100, out);
    }

    return out;
  }


  /**
   * Obtains a COPY of this analysis's listeners.
   * 
   * @return the list at the time of calling
   */
  public List<AnalysisObserverBase> snapshotListeners() {
    List<AnalysisObserverBase> out;
    synchronized (listeners) {
      // The copy is taken under the lock so that callbacks run without it and may add or remove
      // listeners.
      out = new ArrayList<>(listeners);
    }
    return out;
  }


  public void addListeners(List<AnalysisObserverBase> toAdd) {
    synchronized (listeners) {
      // Duplicates are not filtered, so a listener added twice receives every event twice.
      listeners.addAll(toAdd);
    }
  }


  /**
   * Report the name.
   * 
   * @param n name
   */
  private void notifyName(final String n) {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onNameChanged(n);
    }
  }


  /**
   * Report the description.
   * 
   * @param d description
   */
  private void notifyDescription(final String d) {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onDescriptionChanged(d);
    }
  }


  /**
   * Reports segment count reset.
   */
  private void notifyReset() {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onReset();
    }
  }


  /**
   * Reports cycle completion.
   */
  private void notifyTick() {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onTick();
    }
  }


  /**
   * Reports completion.
   * 
   * @param state completed state
   */
  private void notifyComplete(final boolean state) {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onComplete(state);
    }
  }


  /**
   * Reports completion of the second indicator.
   * 
   * @param state completed state
   */
  private void notifySecondComplete(final boolean state) {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onSecondComplete(state);
    }
  }


  /**
   * Reports finishing.
   */
  private void notifyFinished() {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onFinished();
    }
  }


  /**
   * Reports the computed percent.
   * 
   * @param p percent
   */
  private void notifyPercent(final int p) {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onPercent(p);
    }
  }


  /**
   * Reports the computed percent of the second indicator.
   * 
   * @param p percent
   */
  private void notifySecondPercent(final int p) {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onSecondPercent(p);
    }
  }


  /**
   * Reports the current time.
   * 
   * @param h hec time
   */
  private void notifyCurrentTime(final HecTime h) {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onCurrentTime(h);
    }
  }


  /**
   * Reports the start time.
   * 
   * @param h hec time
   */
  private void notifyStartTime(final HecTime h) {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onStartTime(h);
    }
  }


  /**
   * Reports the end time.
   * 
   * @param h hec time
   */
  private void notifyEndTime(final HecTime h) {
    for (AnalysisObserverBase l : snapshotListeners()) {
      l.onEndTime(h);
    }
  }
}
