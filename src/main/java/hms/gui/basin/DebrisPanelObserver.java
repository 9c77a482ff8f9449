/*
 * Forwards debris-flow model change callbacks to the panel's refresh methods, one callback per
 * field. Each callback ignores the value it is passed; the refresh method re-reads the model
 * itself.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;
import hms.ParameterValue;
import hms.model.basin.sediment.UsgsLongTermDebrisFlow;

import java.util.logging.Level;

class DebrisPanelObserver
  extends hms.model.basin.sediment.BurnParamObserver
{
  private DebrisFlowPanel panel;

  public DebrisPanelObserver(DebrisFlowPanel paramDebrisFlowPanel, UsgsLongTermDebrisFlow paramUsgsLongTermDebrisFlow)
  {
    super(paramUsgsLongTermDebrisFlow);
    this.panel = paramDebrisFlowPanel;
  }
  
  /**
   * After this the panel reference is null, so a late callback throws a NullPointerException that
   * the handler logs at SEVERE.
   */
  @Override
  public void detach() {
    super.detach();
    this.panel = null;
  }
  
  @Override
  public void onReliefChanged(ParameterValue paramParameterValue)
  {
    try {
      this.panel.refreshRelief();
    } catch (NullPointerException e) {
      DebrisFlowPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
  
  @Override
  public void onBurnDateChanged(HecTime paramHecTime)
  {
    try {
      this.panel.refreshBurnDate();
    } catch (NullPointerException e) {
      DebrisFlowPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
  
  @Override
  public void onTotalBurnAreaChanged(ParameterValue paramParameterValue)
  {
    try {
      this.panel.refreshBurnArea();
    } catch (NullPointerException e) {
      DebrisFlowPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
  
  @Override
  public void onFlowRateThresholdChanged(ParameterValue paramParameterValue)
  {
    try {
      this.panel.refreshFlowThreshold();
    } catch (NullPointerException e) {
      DebrisFlowPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
  
  /**
   * Wired to the concentration exponent field.
   */
  @Override
  public void onValue(ParameterValue paramParameterValue) 
  {
    try {
      this.panel.refreshConcExponent();
    } catch (NullPointerException e) {
      DebrisFlowPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
}
