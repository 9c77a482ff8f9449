/*
 * Runs on the event thread to close the unselect dialog whenever the reported specification is
 * missing or is not a forecast. It also closes it when the specification's name compares
 * different, by collator, from the dialog's run.
 */
package hms.gui.forecast;

import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

class UnselectSpecCheck implements Runnable {
  final ComputeSpecification spec;
  final UnselectSpecListener listener;

  UnselectSpecCheck(UnselectSpecListener listener, ComputeSpecification spec) {
    super();
    this.listener = listener;
    this.spec = spec;
  }

	@Override
  public void run() {
    try {
      if (spec == null) {
        listener.dialog.closeDialog();
      }
      else if (!spec.getType().equals(ComputeType.FORECAST)) {
        listener.dialog.closeDialog();
      }
      else if (DataUtil.getCollator().compare(spec.getName(), listener.owner.getModel().getRunName()) != 0) {
        listener.dialog.closeDialog();
      }
    }
    catch (NullPointerException ignored) {
      // listener.dialog is null after unregister, so late checks end here.
      ;
    }
  }
}
