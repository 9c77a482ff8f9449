package hms.model.project;

import hec.heclib.util.HecTime;

/**
 * Base off which to hang MVC interactions that observe an AnalysisRunner. When detached from the
 * AnalysisRunner, no more events will be notified.
 */
public class AnalysisObserverBase {
  /**
   * Instrumentation observed.
   */
  private AnalysisRunner progress;


  /**
   * Creates a new AnalysisObserverBase.
   * 
   * @param p AnalysisRunner being observed
   */
  public AnalysisObserverBase(final AnalysisRunner p) {
    // Registers on construction. A null runner throws NullPointerException when the listener is
    // added.
    this.progress = p;
    this.progress.addListener(this);
  }


  /**
   * Detaches this from notification events by the AnalysisRunner.
   */
  public void detach() {
    // A second detach does nothing, because progress is already null.
    if (progress != null) {
      progress.removeListener(this);
      progress = null;
    }
  }


  /**
   * Signals that the AnalysisRunner has been finished (as a work unit).
   */
  public void finish() {
    // Valid only before detach. Afterwards progress is null and this throws NullPointerException.
    progress.finish();
  }


  /**
   * Indicates a reset of the counts.
   */
  public void onReset() {
  }


  /**
   * Indicates a completed cycle.
   */
  public void onTick() {
  }


  /**
   * Public model percentage updated.
   * 
   * @param p percent
   */
  public void onPercent(final int p) {
  }


  /**
   * Second percentage updated.
   * 
   * @param p percent
   */
  public void onSecondPercent(final int p) {
  }


  /**
   * Model completed.
   * 
   * @param state completed state
   */
  public void onComplete(final boolean state) {
  }


  /**
   * Second indicator completed.
   * 
   * @param state completed state
   */
  public void onSecondComplete(final boolean state) {
  }


  /**
   * The analysis is complete.
   */
  public void onFinished() {
  }


  /**
   * Model internal time updated.
   * 
   * @param h next time
   */
  public void onCurrentTime(final HecTime h) {
  }


  /**
   * Model internal start time updated.
   * 
   * @param h next time
   */
  public void onStartTime(final HecTime h) {
  }


  /**
   * Model internal ending time updated.
   * 
   * @param h next time
   */
  public void onEndTime(final HecTime h) {
  }


  /**
   * The name of the analysis changed.
   * 
   * @param name the new name
   */
  public void onNameChanged(final String name) {
  }


  /**
   * The description of the analysis changed.
   * 
   * @param desc the new description
   */
  public void onDescriptionChanged(final String desc) {
  }
}
