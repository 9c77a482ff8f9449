/*
 * Shows the given erosion limit in the sediment panel's box by its localized label and stores that
 * same label as the box's original value. Only the characteristic length and none limits are
 * handled; any other limit leaves the box as it was.
 */
package hms.gui.basin;

import hms.model.basin.sediment.ErosionLimit;
import hms.Messages;

class ErosionLimitUpdater implements Runnable {

  final ErosionLimit limitType;
  final BasinSedimentPanel panel;
  ErosionLimitUpdater(BasinSedimentPanel panel, ErosionLimit limitType) {
    this.panel = panel;
    this.limitType = limitType;
 }

  @Override
  public void run() {
    if(this.limitType.equals(ErosionLimit.CHARACTERISTIC_LENGTH)) {
      this.panel.erosionLimitBox.setSelectedItem(Messages.getText("HVR_ErosionLimit_LDRatio"));
      this.panel.erosionLimitBox.setOriginalValue(Messages.getText("HVR_ErosionLimit_LDRatio"));
    } else if(this.limitType.equals(ErosionLimit.NONE)) {
      this.panel.erosionLimitBox.setSelectedItem(Messages.getText("HVR_ErosionLimit_None"));
      this.panel.erosionLimitBox.setOriginalValue(Messages.getText("HVR_ErosionLimit_None"));
    }

 }
}
