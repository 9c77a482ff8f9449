/*
 * Tells the panel to rebuild its grade-curve list when diameter-percent paired data is added,
 * removed or renamed in the project container. Events for other paired-data types are ignored.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataType;

import java.util.logging.Level;

class PairedTablePanelListener extends hms.model.data.PairedDataListener
{
  protected DebrisFlowPanel panel;

  public PairedTablePanelListener(DebrisFlowPanel paramDebrisFlowPanel, hms.model.data.PairedDataContainer2 paramPairedDataContainer2)
  {
    super(paramPairedDataContainer2);
    this.panel = paramDebrisFlowPanel;
  }
  
  /**
   * Serves as this listener's release step: after the superclass refresh the panel is cleared, and
   * later events only log a NullPointerException.
   */
  @Override
  public void refresh() {
    super.refresh();
    this.panel = null;
  }
  
  @Override
  public void onPairedDataAdded(PairedData paramPairedData) {
    try {
      if (paramPairedData.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
        this.panel.populateGradeCurvesLater();
      }
    } catch (NullPointerException e) {
      DebrisFlowPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
  
  @Override
  public void onPairedDataRemoved(PairedData paramPairedData) {
    try {
      if (paramPairedData.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
        this.panel.populateGradeCurvesLater();
      }
    } catch (NullPointerException e) {
      DebrisFlowPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
  
  /**
   * A rename rebuilds the whole list, so the combo shows the new name in sorted position.
   */
  @Override
  public void onPairedDataRenamed(String paramString, PairedData paramPairedData) {
    try {
      if (paramPairedData.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
        this.panel.populateGradeCurvesLater();
      }
    } catch (NullPointerException e) {
      DebrisFlowPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
}
