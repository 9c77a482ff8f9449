/*
 * Relays each hypothetical storm model event to a matching update on HypotheticalMetPanel, its
 * duration panel or its spatial pattern panel. HypotheticalMetPanel creates one for its storm and
 * detaches it on dispose. Only a storm type change also fires a panel-wide refresh; every other
 * event updates a single component.
 */
package hms.gui.hypothetical;

import hms.ParameterValue;
import hms.model.met.gridded.DepthAreaMethodType;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.ModelListener;
import hms.model.met.gridded.StormType;

/**
 * A listener for changes in the hypothetical storm model. It links the model with the UI by
 * updating the panel's components when model elements change.
 */
class StormModelListener extends ModelListener {

  final HypotheticalMetPanel panel;

  StormModelListener(HypotheticalMetPanel panel, HypotheticalStorm model) {
    super(model);
    this.panel = panel;
  }

  @Override
  public void onMethodChange(StormType newValue) {
    // The panel's state, including its pattern method listener, is rebuilt before the refresh
    // fires, so the refresh sees components for the new storm type.
    panel.onStormTypeChanged();
    panel.fireRefresh();
  }

  @Override
  public void onClear() {
    panel._inputPanel.updateUniform();
  }

  @Override
  public void onReset() {
    panel._inputPanel.refreshDepthMethod();
  }

  @Override
  public void onUpdate() {
    panel._inputPanel.refreshDepthGrid();
  }

  @Override
  public void onRefresh() {
    panel._inputPanel.refreshDepthComputationPoint();
  }

  @Override
  public void onDepthChange(ParameterValue depth) {
    panel._inputPanel.refreshDepthValue();
  }

  @Override
  public void onParameterChange(DepthAreaMethodType parameter) {
    panel._inputPanel.updateAreaPanel();
  }

  @Override
  public void onDepthAdded(ParameterValue parameter) {
    panel._inputPanel.refreshAreaPanel();
  }

  @Override
  public void onClose() {
    panel._spatialPatternPanel.refreshSpatialPattern();
  }

  @Override
  public void onDispose() { panel._spatialPatternPanel.refreshGrid(); }
}
