/*
 * Watches a gradation curve and, on a name change, calls updateGradeCurve(false) on the target
 * panel; after detach the null target's NullPointerException is caught.
 */
package hms.gui.basin;

class BasinStateListener extends hms.model.basin.sediment.GradationCurveObserver {

  protected BasinSedimentPanel target;
  final BasinSedimentPanel owner;

  public BasinStateListener(BasinSedimentPanel owner, BasinSedimentPanel target, hms.model.basin.sediment.GradationCurve curve) {
    super(curve);
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void detach() {
    super.detach();
    this.target = null;
  }

  @Override
  public void onCurveNameChanged(String name) {
    try {
      this.target.updateGradeCurve(false);
    }
    catch (NullPointerException npe) {
    }
  }

}
