/*
 * Runnable that shows the temperature method in the panel's combo, storing the same text as the
 * original value. true selects the HVR_TempMethod_Gage text and false the HVR_TempMethod_Average
 * text. It runs whether or not the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;

class SetTempMethodTask implements Runnable
{

  final boolean useGage;

  final DepositionPanel owner;

  SetTempMethodTask(DepositionPanel depositionPanel, boolean gage)
  {
    this.owner = depositionPanel;
    this.useGage = gage;
  }

  @Override
  public void run()
  {
    if (useGage) {
      owner.tempMethodCombo.setSelectedItem(
          Messages.getText("HVR_TempMethod_Gage"));
      owner.tempMethodCombo.setOriginalValue(
          Messages.getText("HVR_TempMethod_Gage"));
    } else {
      owner.tempMethodCombo.setSelectedItem(
          Messages.getText("HVR_TempMethod_Average"));
      owner.tempMethodCombo.setOriginalValue(
          Messages.getText("HVR_TempMethod_Average"));
    }
  }
}
