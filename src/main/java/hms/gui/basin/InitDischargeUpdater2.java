/*
 * Sets the panel's initial-discharge combo on run, unless the panel is disposed. SPECIFIED_OUTFLOW
 * picks the specified-discharge label; every other mode picks the discharge-equals-inflow label.
 * The choice is stored as both the selection and the original value.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.routing.VariableType;

class InitDischargeUpdater2 implements Runnable {
  final VariableType dischargeMode;
  final StraddleStaggerPanel panel;

  InitDischargeUpdater2(StraddleStaggerPanel panel, VariableType dischargeMode) {
    this.panel = panel;
    this.dischargeMode = dischargeMode;
  }

  @Override
  public void run() {
    if (panel.disposed) {
      return;
    }
    // dischargeMode must be non-null, since equals is called on it.
    if (dischargeMode.equals((VariableType.SPECIFIED_OUTFLOW))) {
      panel.initDischargeCombo.setSelectedItem(Messages.getText("HSS_Init_SpecifiedDischarge"));
      panel.initDischargeCombo.setOriginalValue(Messages.getText("HSS_Init_SpecifiedDischarge"));
    } else {
      panel.initDischargeCombo.setSelectedItem(Messages.getText("HSS_Init_DischargeEqualInflow"));
      panel.initDischargeCombo.setOriginalValue(Messages.getText("HSS_Init_DischargeEqualInflow"));
    }
  }
}
