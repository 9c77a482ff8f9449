/*
 * Turns forecast element events into table refreshes for one unselect panel. An element whose
 * getNoZoneAdjustment is true refreshes the zone table, and one whose isOverrideZoneAdjustment is
 * true refreshes the parameter table. Additions and removals also require isFixed; updates do not.
 */
package hms.gui.forecast;

import hms.model.blend.ElementBase;
import hms.model.blend.Forecast;
import hms.model.blend.NoOpRunListener;

class UnselectModelListener extends NoOpRunListener {
  private UnselectParametersPanel panel;
  final UnselectParametersPanel owner;

  public UnselectModelListener(UnselectParametersPanel owner, UnselectParametersPanel dialog, Forecast simulation) {
    super(simulation);
    this.owner = owner;
    this.panel = dialog;
  }

	@Override
  public void detach() {
    super.detach();
    // With panel cleared, events that still arrive throw inside the handlers, and the catch blocks
    // ignore them.
    panel= null;
  }

  public void onZoneAdded(ElementBase node) {
    // Skipped for elements that are not fixed. refreshZoneTable only queues work, so the catch
    // covers the detached case.
    if (!node.getNoZoneAdjustment()) return;
    if (!node.isFixed()) return;
    try {
      panel.refreshZoneTable();
    }
    catch (NullPointerException npe) {
      ;
    }
  }

  public void onZoneUpdated(ElementBase node) {
    if (!node.getNoZoneAdjustment()) return;
    try {
      panel.refreshZoneTable();
    }
    catch (NullPointerException npe) {
      ;
    }
  }

  public void onZoneRemoved(ElementBase node) {
    if (!node.getNoZoneAdjustment()) return;
    if (!node.isFixed()) return;
    try {
      panel.refreshZoneTable();
    }
    catch (NullPointerException npe) {
      ;
    }
  }

  public void onParamAdded(ElementBase node) {
    // Same gate as the zone handlers but keyed on isOverrideZoneAdjustment, so an element with
    // both flags refreshes both tables.
    if (!node.isOverrideZoneAdjustment()) return;
    if (!node.isFixed()) return;
    try {
      panel.refreshParameterTable();
    }
    catch (NullPointerException npe) {
      ;
    }
  }

  public void onParamUpdated(ElementBase node) {
    // There is no isFixed test on update, unlike add and remove.
    if (!node.isOverrideZoneAdjustment()) return;
    try {
      panel.refreshParameterTable();
    }
    catch (NullPointerException npe) {
      ;
    }
  }

  public void onParamRemoved(ElementBase node) {
    if (!node.isOverrideZoneAdjustment()) return;
    if (!node.isFixed()) return;
    try {
      panel.refreshParameterTable();
    }
    catch (NullPointerException npe) {
      ;
    }
  }

  // The forecast sends one event for zone and parameter records alike; each handler checks the
  // record's own flag.
  @Override
  public void onElementAdded(ElementBase node) {
    onZoneAdded(node);
    onParamAdded(node);
  }

  @Override
  public void onElementUpdated(ElementBase node) {
    onZoneUpdated(node);
    onParamUpdated(node);
  }

  @Override
  public void onElementRemoved(ElementBase node) {
    onZoneRemoved(node);
    onParamRemoved(node);
  }
}
