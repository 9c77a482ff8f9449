/*
 * Builds an area-weighted mean of basin leakage for each time unit and writes it into the owning
 * station's series source. Each removed basin adds its area, and its leakage times that area, to
 * running sums. Removing the unit divides the two sums, and fireReset sets both back to zero.
 */
package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/** Accumulates an area-weighted average over the basins of a station. */
class BasinWeightedAverager extends EtListenerSet {
  private double unitDepth, totalArea;
  final GriddedPenmanMonteithStation owner;

  public BasinWeightedAverager(GriddedPenmanMonteithStation owner) {
    super();
    this.owner = owner;
  }

  @Override
  protected void onBasinAdded(BasinQuantities bc) {
    // No action needed.
  }

  @Override
  protected void onUnitAdded(TimeStep tw) {
    // No action needed.
  }

  @Override
  protected void fireReset() {
    unitDepth = totalArea = 0;
  }

  @Override
  protected void onBasinRemoved(BasinQuantities bc) {
    super.onBasinRemoved(bc);
    double area = bc.getArea();
    totalArea += area;
    unitDepth += bc.getLeakage() * area;
  }

  @Override
  protected void onUnitRemoved(TimeStep tw) {
    // Areas 2 and 3 with leakage 1 and 4 give (2 + 12) / 5 = 2.8.
    owner.getSeriesSource().setUnitValue(tw, unitDepth / totalArea);
  }
}
