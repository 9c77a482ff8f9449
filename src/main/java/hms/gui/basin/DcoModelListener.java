package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hms.model.basin.diverter.ConstantDiverter;
import hms.model.basin.diverter.DiverterListener2;

/**
 * Passes a constant diverter's flow and pattern changes to its editor panel until detached.
 */
class DcoModelListener extends DiverterListener2 {

  private DcoPanel panel;
  final DcoPanel owner;

  public DcoModelListener(DcoPanel owner, DcoPanel panel, ConstantDiverter diverter) {
    super(diverter);
    this.owner = owner;
    this.panel = panel;
  }

  @Override
  public void detach() {
    super.detach();
    // Later events then hit the null panel and are dropped.
    panel = null;
  }

  @Override
  public void onFlowChanged(HecDouble flow) {
    try {
      panel.refreshConstantFlowLater();
    }
    catch (NullPointerException npe) {
    }
  }

  /** The pattern name of the diverter changed. */
  @Override
  public void onNameChanged(String newName) {
    try {
      panel.reload();
    }
    catch (NullPointerException npe) {
    }
  }
}
