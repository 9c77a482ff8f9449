package hms.model.met.gage;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * Computes the area-weighted average of the basins' values
 * and stores it in the owner's dew point series.
 */
public class DewPointWeightedAverager extends GageUpdateListener {
  
  /**
   * The averaged value is written into this component's dew point series.
   */
  final GageDewPoint owner;
  
  private double weightSum, weightedSum;
  

  protected DewPointWeightedAverager(GageDewPoint owner) {
    this.owner = owner;
  }

  @Override
  void onBasinAdded(BasinQuantities basin) {
    // do nothing
  }
  
  @Override
  void onUnitAdded(TimeStep time) {
    // do nothing
  }

  /**
   * Clears the accumulated weights and weighted values.
   */
  @Override
  void onClear() {
    weightSum = 0.0;
    weightedSum = 0.0;
  }

  /**
   * Adds the basin's value, weighted by its area.
   */
  @Override
  void onBasinRemoved(BasinQuantities basin) {
    double area = basin.getArea();
    weightSum += area;
    weightedSum += basin.getBaseflowIn() * area;
  }

  /**
   * Stores the weighted average at the given time.
   */
  @Override
  void onUnitRemoved(TimeStep time) {
    // For example, areas 2 and 3 with values 10 and 20 give (20 + 60) / 5 = 16. With no basins
    // since onClear this is 0 / 0, which is NaN.
    double value = ((weightedSum) / weightSum);
    owner.getDewPointSeries().setValueAfter(time, value);
  }

}
