/*
 * Relays change notifications from an EnergyBudgetLossRate model to a LossParametersPanel. Each of
 * the nine overridden callbacks ignores the value it receives and calls one panel refresh method,
 * which reads the current value back from the model. For example, writeStep refreshes the initial
 * content field and finishStep refreshes the initial deficit field.
 */
package hms.gui.loss.editor;

import hms.ParameterValue;
import hms.model.basin.loss.CapillarityMethod;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.GreenAmptReporter;
import hms.model.basin.loss.InitialVariable;

/**
 * Listener to treat model events.
 */
class LossParametersListener extends GreenAmptReporter {

  /**
   * The panel refreshed by every callback. It is set once in the constructor.
   */
  final LossParametersPanel panel;

  /**
   * Create a new listener for valid events.
   *
   * @param panel panel to refresh
   * @param model model for listening
   */
  LossParametersListener(LossParametersPanel panel, EnergyBudgetLossRate model) {
    // The model goes to the superclass. The panel's detach calls the unregister method this
    // listener inherits.
    super(model);
    this.panel = panel;
  }

  @Override
  public void setVariable(InitialVariable value) {
    panel.refreshCanopyMethod();
  }

  @Override
  public void writeStep(ParameterValue content) {
    panel.refreshInitialContent();
  }

  @Override
  public void readStep(ParameterValue content) {
    panel.refreshSatContent();
  }

  @Override
  public void finishStep(ParameterValue deficit) {
    panel.refreshInitialDeficit();
  }

  @Override
  public void setCapillarityMethod(CapillarityMethod value) {
    panel.refreshCapillarity();
  }

  @Override
  public void resetStep(ParameterValue suction) {
    panel.refreshWetting();
  }

  @Override
  public void applyStep(ParameterValue sorptivity) {
    panel.refreshSorptivity();
  }

  @Override
  public void computeStep(ParameterValue conductivity) {
    panel.refreshConductivity();
  }

  @Override
  public void updateStep(ParameterValue percentImpervious) {
    panel.refreshImpervious();
  }

}
