/*
 * Keeps the hypothetical storm panel in step with a specified pattern method: a duration change
 * refreshes the duration editor, and a pattern name change reloads the pattern table.
 */
package hms.gui.hypothetical;

import hms.ParameterValue;
import hms.model.met.gridded.PatternChild;
import hms.model.met.gridded.SpecifiedPatternMethod;

class SpecifiedPatternListener extends PatternChild {

  final HypotheticalMetPanel panel;

  SpecifiedPatternListener(
      HypotheticalMetPanel panel, SpecifiedPatternMethod method) {
    super(method);
    this.panel = panel;
  }

  @Override
  public void onDurationChanged(ParameterValue parameter) {
    panel._inputPanel.updateDuration();
  }

  @Override
  public void onPatternNameChanged(String name) {
    panel.updatePatternTable();
  }
}
