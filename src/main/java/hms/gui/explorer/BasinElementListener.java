/*
 * Keeps the explorer in step with one reservoir. Reservoir changes and refreshes schedule a met
 * update, and a newly set sediment method schedules a sediment update, each keyed by basin model
 * name and element name. After detach the explorer field is null, so later events throw inside the
 * try blocks and are dropped without notice.
 */
package hms.gui.explorer;

import hms.model.basin.BasinElement2;
import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.SedimentMethod2;

class BasinElementListener extends StructureListenerAdapter {

  private ExplorerPanel explorer;

  BasinElementListener(ExplorerPanel explorer, Reservoir reservoir) {
    super(reservoir);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    // Clearing the reference is what makes events delivered after detach fail on the null explorer
    // and be swallowed by the handlers' catch blocks.
    this.explorer = null;
  }

  protected String getElementName() {
    return super.getElement().getElementName();
  }

  protected String getBasinName() {
    return ((Reservoir) super.getElement()).getModel().name();
  }

  @Override
  public void onReservoirChanged(ReservoirEvent event) {
    try {
      BasinElement2 element = (BasinElement2) super.getElement();
      // Both names are read when the event arrives, so a renamed basin or element is scheduled
      // under its current names.
      this.explorer.scheduleMetUpdate(element.getModel().name(), element.getElementName());
    } catch (NullPointerException e) {
    }
  }

  /**
   * A sediment method set on the reservoir (not a change of its values) rebuilds its nodes and its
   * sediment tab.
   */
  @Override
  public void onSedimentMethod(SedimentMethod2 method) {
    try {
      this.explorer.scheduleSedimentUpdate(getBasinName(), getElementName());
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onRefresh() {
    try {
      BasinElement2 element = (BasinElement2) super.getElement();
      this.explorer.scheduleMetUpdate(element.getModel().name(), element.getElementName());
    } catch (NullPointerException e) {
    }
  }
}
