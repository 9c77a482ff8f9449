/*
 * Keeps the hypothetical storm panel in step with an area-dependent pattern method: a changed
 * value refreshes the duration, and clearing rebuilds the area pattern table, then refreshes.
 */
package hms.gui.hypothetical;

import hms.ParameterValue;
import hms.model.met.gridded.DefaultPrecipMethod;
import hms.model.met.gridded.PatternMethod;

class AreaDependentMethodListener extends DefaultPrecipMethod {

  final HypotheticalMetPanel panel;

  AreaDependentMethodListener(HypotheticalMetPanel panel, PatternMethod method) {
    super(method);
    this.panel = panel;
  }

  @Override
  public void valueChanged(ParameterValue parameter) {
    panel._inputPanel.updateDuration();
  }

  @Override
  public void clear() {
    panel.updateAreaPatternTable();
    panel.fireRefresh();
  }
}
