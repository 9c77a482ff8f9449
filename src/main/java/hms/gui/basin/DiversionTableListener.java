package hms.gui.basin;

import hms.model.basin.diverter.EndDiverterHandler;
import hms.model.basin.diverter.InflowDiversionDiverter;

/**
 * Passes an inflow diversion diverter's table name changes to its editor panel until detached.
 */
class DiversionTableListener extends EndDiverterHandler {

  private DiversionPanel2 panel;
  final DiversionPanel2 owner;

  public DiversionTableListener(DiversionPanel2 owner, DiversionPanel2 panel, InflowDiversionDiverter diverter) {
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
  public void onNameChanged(String tableName) {
    try {
      panel.reload();
    }
    catch (NullPointerException npe) {
    }
  }
}
