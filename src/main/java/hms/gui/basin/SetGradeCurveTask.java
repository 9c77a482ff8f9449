/*
 * Runnable that selects a grade curve by name in the panel's combo and records it as the original
 * value, skipped once the panel is disposed. A null or empty name, or a name that leaves nothing
 * selected, selects the HFD_InitGradeCurve_None text and records that as the original value
 * instead.
 */
package hms.gui.basin;

import hms.Messages;

class SetGradeCurveTask implements Runnable
{

  final String value;

  final DepositionPanel owner;

  SetGradeCurveTask(DepositionPanel depositionPanel, String value)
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
      owner.initGradeCurveCombo.setSelectedItem(value);
      owner.initGradeCurveCombo.setOriginalValue(value);
      if (owner.initGradeCurveCombo.getSelectedItem() == null) {
        owner.initGradeCurveCombo.setSelectedItem(
            Messages.getText("HFD_InitGradeCurve_None"));
        owner.initGradeCurveCombo.setOriginalValue(
            Messages.getText("HFD_InitGradeCurve_None"));
      }
    } else {
      owner.initGradeCurveCombo.setSelectedItem(
          Messages.getText("HFD_InitGradeCurve_None"));
      owner.initGradeCurveCombo.setOriginalValue(
          Messages.getText("HFD_InitGradeCurve_None"));
    }
  }
}
