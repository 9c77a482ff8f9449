/*
 * Passes compute-specification change notices to the unselect dialog by queuing an
 * UnselectSpecCheck on the event thread for every notice, whatever the action.
 */
package hms.gui.forecast;

import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;

import javax.swing.SwingUtilities;

class UnselectSpecListener extends DataChangeListener {
  UnselectParametersDialog2 dialog;
  final UnselectParametersDialog2 owner;

  public UnselectSpecListener(UnselectParametersDialog2 owner, UnselectParametersDialog2 dialog) {
    super();
    this.owner = owner;
    this.dialog = dialog;
  }

	@Override
  public void unregister() {
    super.unregister();
    // Pending checks then find no dialog and do nothing.
    dialog= null;
  }

  @Override
  public void onComputeSpecification(ComputeSpecification spec, Class<?> action) {
    SwingUtilities.invokeLater(new UnselectSpecCheck(this, spec));
  }
}
