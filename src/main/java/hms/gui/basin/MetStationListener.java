package hms.gui.basin;

import hms.model.met.evap.EtGageObserverBase;
import hms.model.met.evap.SpecifiedEt;

/**
 * Listen to MetGagesPanel gage name changes
 */
class MetStationListener extends EtGageObserverBase
{
  private MetEtGagesPanel panel;

  /**
   * Listen to Data Source.
   * @param ds SpecifiedEt to listen to.
   */
  public MetStationListener(MetEtGagesPanel owner, MetEtGagesPanel panel, SpecifiedEt ds)
  {
    super(ds);
    this.panel = panel;
  }

  /**
   * Unregister as an observer of the data source.
   */
  @Override
  public void detach() {
    super.detach();
    // After dispose the panel is null, so a late onGageChanged throws a NullPointerException that
    // its catch ignores.
    panel = null;
  }

  /**
   * Update gage name for specified gage.
   * @param gageName Name of gage to update.
   */
  @Override
  public void onGageChanged(String gageName) {
    try {
      // The row is picked by the data source's name, and the new gage name is written into it.
      panel.updateRowValue(getMethod().getSubbasinName(),gageName);
    }  
    catch(NullPointerException npe){} // Ignore.
  }
}
