package hms.gui.forecast;

import hms.model.blend.ElementBase;
import hms.model.blend.Forecast;
import hms.model.blend.NoOpRunListener;

/**
 * Refreshes the panel's tables when an element with an override is added, changed or removed.
 */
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
    // Events arriving after this hit a null panel; the catches below drop them.
    panel= null;
  }

	@Override
  public void onZoneAdded(ElementBase node) {
    // Add and remove need both the zone flag and isFixed. Update needs only the flag.
    if (!node.getNoZoneAdjustment()) return;
    if (!node.isFixed()) return;
    try {
      panel.refreshZoneTable();
    }
    catch (NullPointerException npe) {
      ;
    }
  }

	@Override
  public void onZoneUpdated(ElementBase node) {
    if (!node.getNoZoneAdjustment()) return;
    try {
      panel.refreshZoneTable();
    }
    catch (NullPointerException npe) {
      ;
    }
  }

	@Override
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

	@Override
  public void onParamAdded(ElementBase node) {
    // Same rules as the zone events, using isOverrideZoneAdjustment, and refreshing the parameter
    // table.
    if (!node.isOverrideZoneAdjustment()) return;
    if (!node.isFixed()) return;
    try {
      panel.refreshParameterTable();
    }
    catch (NullPointerException npe) {
      ;
    }
  }

	@Override
  public void onParamUpdated(ElementBase node) {
    if (!node.isOverrideZoneAdjustment()) return;
    try {
      panel.refreshParameterTable();
    }
    catch (NullPointerException npe) {
      ;
    }
  }

	@Override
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
}
