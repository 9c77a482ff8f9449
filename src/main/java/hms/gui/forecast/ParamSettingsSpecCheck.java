/*
 * Decides on the event thread whether the parameter settings dialog still fits the reported
 * compute specification. It closes the dialog without a prompt when the spec is null, is not a
 * forecast, or names a different run.
 */
package hms.gui.forecast;

import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

class ParamSettingsSpecCheck implements Runnable {
  final ComputeSpecification spec;
  final ParamSettingsSpecListener listener;

  ParamSettingsSpecCheck(ParamSettingsSpecListener listener, ComputeSpecification spec) {
    super();
    this.listener = listener;
    this.spec = spec;
  }

  @Override
  public void run() {
    try {
      if (spec == null) {
        listener.dialog.close(false);
      }
      else if (!spec.getType().equals(ComputeType.FORECAST)) {
        listener.dialog.close(false);
      }
      else if (DataUtil.getCollator().compare(spec.getName(), listener.owner.getModel().getRunName()) != 0) {
        listener.dialog.close(false);
      }
    }
    catch (NullPointerException ignored) {
      // After unregister, listener.dialog is null, so a check queued earlier ends here instead of
      // closing the dialog again.
      ;
    }
  }
}
