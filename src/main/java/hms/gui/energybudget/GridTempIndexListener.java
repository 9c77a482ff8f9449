/*
 * Maps each callback of GriddedTempIndexListenerBase onto the matching refresh method of
 * GridTempIndexPanel. There are five callbacks for the initial-value mode, five for the constant
 * value and five for the grid name, one of each for snow water, cold content, liquid water,
 * cold-content ATI and melt-rate ATI. Every override ignores its argument and calls the panel
 * method that reads the current value again from the model.
 */
package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.GriddedTempIndexListenerBase;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.basin.snow.InitialValueMode;

class GridTempIndexListener extends GriddedTempIndexListenerBase {

  final GridTempIndexPanel tempIndexPanel;

  GridTempIndexListener(GridTempIndexPanel panel, GriddedTemperatureIndexSnow basin) {
    super(basin);
    tempIndexPanel = panel;
  }

  @Override
  public void onSweTypeChanged(InitialValueMode mode) {
    // The mode passed in is unused; refreshSweType reads it again from the same model object the
    // panel holds.
    tempIndexPanel.refreshSweType();
  }

  @Override
  public void onCcTypeChanged(InitialValueMode mode) {
    tempIndexPanel.refreshCcType();
  }

  @Override
  public void onLwTypeChanged(InitialValueMode mode) {
    tempIndexPanel.refreshLwType();
  }

  @Override
  public void onCcAtiTypeChanged(InitialValueMode mode) {
    tempIndexPanel.refreshCcAtiType();
  }

  @Override
  public void onMeltAtiTypeChanged(InitialValueMode mode) {
    tempIndexPanel.refreshMeltAtiType();
  }

  @Override
  public void onSweValueChanged(ParameterValue value) {
    tempIndexPanel.refreshSweConstant();
  }

  @Override
  public void onCcValueChanged(ParameterValue value) {
    tempIndexPanel.refreshCcConstant();
  }

  @Override
  public void onLwValueChanged(ParameterValue value) {
    tempIndexPanel.refreshLwConstant();
  }

  @Override
  public void onCcAtiValueChanged(ParameterValue value) {
    tempIndexPanel.refreshCcAtiConstant();
  }

  @Override
  public void onMeltAtiValueChanged(ParameterValue value) {
    tempIndexPanel.refreshMeltAtiConstant();
  }

  @Override
  public void onSweGridChanged(String gridName) {
    tempIndexPanel.refreshSweGrid();
  }

  @Override
  public void onCcGridChanged(String gridName) {
    tempIndexPanel.refreshCcGrid();
  }

  @Override
  public void onLwGridChanged(String gridName) {
    tempIndexPanel.refreshLwGrid();
  }

  @Override
  public void onCcAtiGridChanged(String gridName) {
    tempIndexPanel.refreshCcAtiGrid();
  }

  @Override
  public void onMeltAtiGridChanged(String gridName) {
    // refreshMeltGrid is the panel's refresh for the melt-rate ATI grid name.
    tempIndexPanel.refreshMeltGrid();
  }

}
