package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * A listener for processing notifications of changes in spillway values.
 */
public class SpillwayListener extends StructureObserver {

  /**
   * Constructor specifies the {@code AbstractSpillway} element to listen to.
   *
   * @param observed The spillway to observe.
   */
  public SpillwayListener(AbstractSpillway observed) {
    // Every handler has an empty body. Subclasses override only the spillway events they care
    // about.
    super(observed);
  }

  /**
   * Handle the notification that a property of a {@code AbstractSpillway} object has changed.
   *
   * @param newValue The new crest length.
   */
  public void onCrestLengthChanged(ParameterValue newValue) {
  }

  /**
   * Handle the notification that a property of a {@code AbstractSpillway} object has changed.
   *
   * @param newValue The new crest elevation.
   */
  public void onCrestElevationChanged(ParameterValue newValue) {
  }

  /**
   * Handle the notification that a property of a {@code AbstractSpillway} object has changed.
   *
   * @param newGate The gate that changed.
   */
  public void onGateUpdated(SpillwayGate newGate) {
  }

  /**
   * Handle the notification that a property of a {@code AbstractSpillway} object has changed.
   *
   * @param newGate The added gate.
   */
  public void onGateAdded(SpillwayGate newGate) {
  }

  /**
   * Handle the notification that a property of a {@code AbstractSpillway} object has changed.
   *
   * @param newGate The gate that was removed.
   */
  public void onGateRemoved(SpillwayGate newGate) {
  }

  /**
   * Handle the notification that a property of a {@code AbstractSpillway} object has changed.
   *
   * @param newGate The gate that was modified.
   */
  public void onGateModified(SpillwayGate newGate) {
  }
}
