package hms.model.met.gage;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * Computes the area-weighted average of the basins' values
 * and stores it in the owner's humidity series.
 */
public class GridHumidityAverager extends GageUpdateListener {
  
  /**
   * The averaged value is written into this component's humidity series.
   */
  final GridHumidity owner;
  
  private double weightSum, weightedSum;
  


  protected GridHumidityAverager(GridHumidity owner) {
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
    weightedSum += basin.getBaseflowOut() * area;
  }

  /**
   * Stores the weighted average at the given time.
   */
  @Override
  void onUnitRemoved(TimeStep time) {
    // For example, areas 1 and 3 with values 4 and 8 give (4 + 24) / 4 = 7. With no basins since
    // onClear this is 0 / 0, which is NaN.
    double value = ((weightedSum) / weightSum);
    owner.getHumiditySeries().setValueAfter(time, value);
  }

}
