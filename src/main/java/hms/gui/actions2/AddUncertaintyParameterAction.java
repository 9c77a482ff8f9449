/*
 * Menu action that, when the current compute is a Monte Carlo analysis, submits a validation task
 * for it by name through EventBus.submitSerial; in every other case it does nothing.
 */
package hms.gui.actions2;

import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.util.EventBus;
import hms.task.ValidateMonteCarloTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AddUncertaintyParameterAction extends AbstractAction {

  AddUncertaintyParameterAction() {
    super(Messages.getText("CO_UncertaintyAddParameter_L"));
  }

  @Override
  public void actionPerformed(ActionEvent actionevent) {
    ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
    // A null spec or any other compute type ends here, and the cast below relies on this check.
    if (spec != null && spec.getType().equals(ComputeType.MONTE_CARLO)) {
      MonteCarloAnalysis mc = (MonteCarloAnalysis) spec;
      EventBus.submitSerial(new ValidateMonteCarloTask(mc.getName()));
    }
  }
}
