/*
 * Hears compute-specification changes for a parameter settings dialog and queues a
 * ParamSettingsSpecCheck for each one on the event thread. The action argument is not used.
 */
package hms.gui.forecast;

import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;

import javax.swing.SwingUtilities;

class ParamSettingsSpecListener extends DataChangeListener {
  ParamSettingsDialog dialog;
  final ParamSettingsDialog owner;

  public ParamSettingsSpecListener(ParamSettingsDialog owner, ParamSettingsDialog dialog) {
    super();
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void unregister() {
    super.unregister();
    // Clearing the target turns checks that are still pending into no-ops.
    dialog= null;
  }

  @Override
  public void onComputeSpecification(ComputeSpecification spec, Class<?> action) {
    SwingUtilities.invokeLater(new ParamSettingsSpecCheck(this, spec));
  }
}
