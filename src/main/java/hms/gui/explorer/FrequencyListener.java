/*
 * Watches one Monte Carlo analysis. A parameter layer change appends an uncertainty parameter
 * node, and a type change removes the last one. Both use the compute's name rather than the
 * parameter passed in, and both are dropped silently after detach.
 */
package hms.gui.explorer;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.SimulationListenerAdapter;

class FrequencyListener extends SimulationListenerAdapter {

  private ExplorerPanel explorer;

  FrequencyListener(MonteCarloAnalysis analysis, ExplorerPanel explorer) {
    super(analysis);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void onLayerChanged(MonteCarloParameter parameter) {
    try {
      // The parameter argument is not used. Only the name of the watched compute reaches the
      // explorer.
      this.explorer.addUncertaintyParamNodeLater(getComputeName());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onTypeChanged(MonteCarloParameter parameter) {
    try {
      this.explorer.removeLastUncertaintyParamNodeLater(getComputeName());
    } catch (NullPointerException npe) {
    }
  }
}
