/*
 * Runnable that shows an erosion limit in the panel's combo, setting the selected item and the
 * original value to the same localized text. CHARACTERISTIC_LENGTH selects the
 * HVR_ErosionLimit_LDRatio text and NONE the HVR_ErosionLimit_None text. Any other limit leaves
 * the combo unchanged, and a null limit throws NullPointerException.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.sediment.ErosionLimit;

class SetErosionLimitTask implements Runnable
{

  final ErosionLimit limit;

  final DepositionPanel owner;

  SetErosionLimitTask(DepositionPanel depositionPanel, ErosionLimit limit)
  {
    this.owner = depositionPanel;
    this.limit = limit;
  }

  @Override
  public void run()
  {
    if (limit.equals(ErosionLimit.CHARACTERISTIC_LENGTH)) {
      owner.erosionLimitCombo.setSelectedItem(
          Messages.getText("HVR_ErosionLimit_LDRatio"));
      owner.erosionLimitCombo.setOriginalValue(
          Messages.getText("HVR_ErosionLimit_LDRatio"));
    } else if (limit.equals(ErosionLimit.NONE)) {
      owner.erosionLimitCombo.setSelectedItem(
          Messages.getText("HVR_ErosionLimit_None"));
      owner.erosionLimitCombo.setOriginalValue(
          Messages.getText("HVR_ErosionLimit_None"));
    }
  }
}
