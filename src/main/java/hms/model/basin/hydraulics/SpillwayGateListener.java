package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * A listener for processing notifications of changes in spillway gate values.
 */
public class SpillwayGateListener extends GateControlListener {

  /**
   * Constructs a new listener that will receive notification of changes in a spillway gate.
   *
   * @param observed The {@code SpillwayGate} to observe.
   */
  public SpillwayGateListener(SpillwayGate observed) {
    // Every handler here has an empty body. Subclasses override only the events they need.
    super(observed);
  }

  /**
   * Handle the notification that a property of an SpillwayGate object has changed.
   *
   * @param newValue The new gate width.
   */
  public void onGateWidthChanged(ParameterValue newValue) {
  }

  /**
   * Handle the notification that a property of an SpillwayGate object has changed.
   *
   * @param newValue The new number of gates.
   */
  public void onNumberGatesChanged(ParameterValue newValue) {
  }

  /**
   * Handle the notification that the gate coefficient has changed.
   *
   * @param newValue The new gate coefficient.
   */
  public void onGateCoefficientChanged(ParameterValue newValue) {
  }

  /**
   * Handle the notification that the orifice coefficient has changed.
   *
   * @param newValue The new orifice coefficient.
   */
  public void onOrificeCoefficientChanged(ParameterValue newValue) {
  }

  /** A spillway gate's value is its gate coefficient. */
  @Override
  public void onValueChanged(ParameterValue pv) {
    onGateCoefficientChanged(pv);
  }

  /** A spillway gate's target is its orifice coefficient. */
  @Override
  public void onTargetChanged(ParameterValue pv) {
    onOrificeCoefficientChanged(pv);
  }
}
