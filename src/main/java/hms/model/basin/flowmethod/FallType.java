package hms.model.basin.flowmethod;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Watches the gradation curve of a sediment method: a change of the curve data makes the
 * method's basin compute again.
 */
class FallType extends GradationCurveObserver {
  private BasinMethod method;
  final BasinMethod owner;

  FallType(BasinMethod owner, BasinMethod method, GradationCurve curve) {
    super(curve);
    this.owner = owner;
    this.method = method;
  }

  public void dispose() {
    detach();
    this.method = null;
  }

  @Override
  public void onCurveChanged() {
    if (this.method != null) {
      this.method.resetBasin();
    }
  }
}
