package hms.model.project;

import hec.heclib.util.HecTime;

import hms.model.ComputeLink;

import java.util.TimeZone;

/**
 * Base class for callbacks when a Modeling Control is alerted.
 */
public class ControlFileListener extends ComputeLink {
  /**
   * Creates a listener on the given control.
   * 
   * @param cfg control to listen to
   */
  public ControlFileListener(final Control cfg) {
    // Control delivers its time, interval and zone events only to observers of this type. All
    // callbacks do nothing by default.
    super(cfg);
  }


  /**
   * Implements the super's detach contract.
   */
  @Override
  public void detach() {
    // Adds nothing to the superclass behaviour; it only delegates.
    super.detach();
  }


  /**
   * The starting time of the modeling period has changed.
   * 
   * @param t start time.
   */
  public void onStartTime(final HecTime t) {
  }


  /**
   * The ending time of the modeling period has changed.
   * 
   * @param t ending time.
   */
  public void onEndTime(final HecTime t) {
  }


  /**
   * The number of minutes separating records has changed.
   * 
   * @param c minutes between records
   */
  public void onCountChanged(final int c) {
  }


  /**
   * The time zone has been changed.
   * 
   * @param zone new time zone
   */
  public void onTimeZone(final TimeZone zone) {
  }
}
