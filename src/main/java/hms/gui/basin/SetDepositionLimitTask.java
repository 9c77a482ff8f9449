/*
 * Runnable that shows a deposition limit in the panel's combo, setting the selected item and the
 * original value to the same localized text. FALL_VELOCITY selects the
 * HVR_DepositionLimit_EffDepth text and NONE the HVR_DepositionLimit_None text. Any other limit
 * leaves the combo unchanged, and a null limit throws NullPointerException.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.sediment.DepositionLimit;

class SetDepositionLimitTask implements Runnable
{

  final DepositionLimit limit;

  final DepositionPanel owner;

  SetDepositionLimitTask(DepositionPanel depositionPanel,
      DepositionLimit limit)
  {
    this.owner = depositionPanel;
    this.limit = limit;
  }

  @Override
  public void run()
  {
    if (limit.equals(DepositionLimit.FALL_VELOCITY)) {
      owner.depositionLimitCombo.setSelectedItem(
          Messages.getText("HVR_DepositionLimit_EffDepth"));
      owner.depositionLimitCombo.setOriginalValue(
          Messages.getText("HVR_DepositionLimit_EffDepth"));
    } else if (limit.equals(DepositionLimit.NONE)) {
      owner.depositionLimitCombo.setSelectedItem(
          Messages.getText("HVR_DepositionLimit_None"));
      owner.depositionLimitCombo.setOriginalValue(
          Messages.getText("HVR_DepositionLimit_None"));
    }
  }
}
