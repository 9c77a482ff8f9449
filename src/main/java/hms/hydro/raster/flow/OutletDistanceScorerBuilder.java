/*
 * Holds the feature list and flow paths for OutletDistanceScorer without checks. The list is kept
 * by reference, so the scorer's filtering edits it.
 */
package hms.hydro.raster.flow;

import java.util.List;

import app.grid.GridCell;

public class OutletDistanceScorerBuilder {
  List<GridCell> features;
  FlowPaths flowPaths;

  public OutletDistanceScorerBuilder setFeatures(List<GridCell> features) {
    this.features = features;
    return this;
  }

  public OutletDistanceScorerBuilder setFlowPaths(FlowPaths flowPaths) {
    this.flowPaths = flowPaths;
    return this;
  }

  public OutletDistanceScorer build() {
    return new OutletDistanceScorer(this);
  }

}
