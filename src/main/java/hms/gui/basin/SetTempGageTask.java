/*
 * Runnable that selects a temperature gage by name in the panel's combo and records it as the
 * original value, skipped once the panel is disposed. A null or empty name, or a name that leaves
 * nothing selected, selects the HVR_TempGage_None text and records that as the original value
 * instead.
 */
package hms.gui.basin;

import hms.Messages;

class SetTempGageTask implements Runnable
{

  final String value;

  final DepositionPanel owner;

  SetTempGageTask(DepositionPanel depositionPanel, String value)
  {
    this.owner = depositionPanel;
    this.value = value;
  }

  @Override
  public void run()
  {
    if (owner.disposed) {
      return;
    }
    if (value != null && value.length() > 0) {
      owner.tempGageCombo.setSelectedItem(value);
      owner.tempGageCombo.setOriginalValue(value);
      if (owner.tempGageCombo.getSelectedItem() == null) {
        owner.tempGageCombo.setSelectedItem(
            Messages.getText("HVR_TempGage_None"));
        owner.tempGageCombo.setOriginalValue(
            Messages.getText("HVR_TempGage_None"));
      }
    } else {
      owner.tempGageCombo.setSelectedItem(
          Messages.getText("HVR_TempGage_None"));
      owner.tempGageCombo.setOriginalValue(
          Messages.getText("HVR_TempGage_None"));
    }
  }
}
