/*
 * Relays change notifications from a GriddedDeficitConstant model to a LossGridPanel. Its twelve
 * callbacks cover four parameters: initial deficit, maximum deficit, constant rate and impervious.
 * For each parameter there is one callback for the type, one for the grid and one for the scale
 * ratio. Each callback ignores the value it receives and asks the panel to read that property back
 * from the model.
 */
package hms.gui.loss.editor;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.loss.GriddedDeficitListener;

/**
 * This class listens for model refresh events, specifically from the grid loss
 * rate model.
 */
class LossGridListener extends GriddedDeficitListener {

  /**
   * The panel whose refresh methods are called. It is set once in the constructor and never
   * replaced.
   */
  final LossGridPanel panel;

  /**
   * Create a listener to the deficit and constant rate method.
   *
   * @param panel   panel to refresh
   * @param model the model to listen to
   */
  LossGridListener(LossGridPanel panel, GriddedDeficitConstant model) {
    // The model goes to the superclass. The panel's detach later calls the detach method this
    // listener inherits.
    super(model);
    this.panel = panel;
  }

  @Override
  public void onInitialDeficitTypeChanged(GridType current) {
    panel.refreshInitialDeficitType();
  }

  @Override
  public void onInitialDeficitGridChanged(String current) {
    panel.refreshInitialDeficitGrid();
  }

  @Override
  public void onInitialDeficitRatioChanged(ParameterValue current) {
    panel.refreshInitialDeficitRatio();
  }

  @Override
  public void onMaxDeficitTypeChanged(GridType current) {
    panel.refreshMaxDeficitType();
  }

  @Override
  public void onMaxDeficitGridChanged(String current) {
    panel.refreshMaxDeficitGrid();
  }

  @Override
  public void onMaxDeficitRatioChanged(ParameterValue current) {
    panel.refreshMaxDeficitRatio();
  }

  @Override
  public void onConstantRateTypeChanged(GridType current) {
    panel.refreshConstantRateType();
  }

  @Override
  public void onConstantRateGridChanged(String current) {
    panel.refreshConstantRateGrid();
  }

  @Override
  public void onConstantRateRatioChanged(ParameterValue current) {
    panel.refreshConstantRateRatio();
  }

  @Override
  public void onImperviousTypeChanged(GridType current) {
    panel.refreshImperviousType();
  }

  @Override
  public void onImperviousGridChanged(String current) {
    panel.refreshImperviousGrid();
  }

  @Override
  public void onImperviousRatioChanged(ParameterValue current) {
    panel.refreshImperviousRatio();
  }

}
