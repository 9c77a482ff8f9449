/*
 * Maps six SnowListener callbacks onto GridHybridPanel's load methods. Each override ignores its
 * argument and calls the panel method that reads the current value back from the model.
 */
package hms.gui.energybudget;

import hms.model.basin.snow.SnowListener;
import hms.model.basin.snow.SnowModel2;

class GridHybridListener extends SnowListener {

  final GridHybridPanel hybridPanel;

  GridHybridListener(GridHybridPanel panel, SnowModel2 basin) {
    super(basin);
    hybridPanel = panel;
  }

  // *****************************************************************************
  // *                            State-handling methods                         *
  // *****************************************************************************

  @Override
  public void onUseDefaultsChanged(boolean useDefaults) {
    // The flag passed in is not forwarded; loadInitialValuesCombo reads isUseDefaultInitialValues
    // from the model and rebuilds the two-item list.
    hybridPanel.loadInitialValuesCombo();
  }

  @Override
  public void onSweGridChanged(String gridName) {
    hybridPanel.loadSwe();
  }

  @Override
  public void onLiquidGridChanged(String gridName) {
    hybridPanel.loadLiquid();
  }

  @Override
  public void onAlbedoGridChanged(String gridName) {
    hybridPanel.loadAlbedo();
  }

  @Override
  public void onAtiGridChanged(String gridName) {
    hybridPanel.loadAti();
  }

  @Override
  public void onHeatDeficitGridChanged(String gridName) {
    hybridPanel.loadHeatDeficit();
  }

}
