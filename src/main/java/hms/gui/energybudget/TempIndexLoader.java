/*
 * Each callback queues one populate method of TempIndexBase with SwingUtilities.invokeLater, so
 * the row refresh runs later on the event thread, whichever thread fired the change. The arguments
 * (values, method enums, pattern or table names, the ground method code) are discarded, and the
 * owner reads the current state when the queued task runs. Several quick changes queue several
 * refreshes, and each reads the state at the time it runs.
 */
package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.ParameterListener;
import hms.model.basin.snow.SnowMethodType;
import hms.model.basin.snow.TemperatureIndexParameters;
import hms.model.basin.snow.WetMeltMethod;

import javax.swing.SwingUtilities;

/**
 * Sends each temperature index parameter event to the populator of the matching row of the
 * panel; the event value is ignored and the row rereads the model on the event thread.
 */
class TempIndexLoader extends ParameterListener {
  final TempIndexBase owner;

  /**
   * The parameters go to the superclass constructor, and owner is the panel whose populate methods
   * the callbacks queue.
   */
  TempIndexLoader(TempIndexBase owner, TemperatureIndexParameters parameters) {
    super(parameters);
    this.owner = owner;
  }

  @Override
  public void pxTemperatureChanged(ParameterValue value) {
    // The pxTemperature event refreshes the rain temperature row.
    SwingUtilities.invokeLater(owner::populateRainTemp);
  }

  @Override
  public void baseTemperatureChanged(ParameterValue value) {
    SwingUtilities.invokeLater(owner::populateBaseTemp);
  }

  /** The ATI-meltrate coefficient (no units). */
  @Override
  public void mrAtiDecayFactorChanged(ParameterValue value) {
    // This ATI meltrate coefficient refreshes the row populated by populateDryRate.
    SwingUtilities.invokeLater(owner::populateDryRate);
  }

  @Override
  public void wetMeltMethodChanged(WetMeltMethod method) {
    SwingUtilities.invokeLater(owner::populateWetMeltMethod);
  }

  @Override
  public void wetMeltRateChanged(ParameterValue value) {
    SwingUtilities.invokeLater(owner::populateWetRate);
  }

  @Override
  public void wetMeltPatternChanged(String patternName) {
    SwingUtilities.invokeLater(owner::populateWetMeltPattern);
  }

  /** The precipitation limit for dry melt. */
  @Override
  public void dryMeltPrecipLimitChanged(ParameterValue value) {
    SwingUtilities.invokeLater(owner::populateDryLimit);
  }

  @Override
  public void dryMeltRateMethodChanged(SnowMethodType method) {
    SwingUtilities.invokeLater(owner::populateDryMeltMethod);
  }

  @Override
  public void dryMeltRateChanged(ParameterValue value) {
    SwingUtilities.invokeLater(owner::populateDryMelt);
  }

  @Override
  public void dryMeltRatePatternChanged(String patternName) {
    SwingUtilities.invokeLater(owner::populateDryMeltPattern);
  }

  @Override
  public void mrAtiMeltRateChanged(String tableName) {
    // The melt rate table name refreshes the ATI melt function row.
    SwingUtilities.invokeLater(owner::populateAtiMeltFunc);
  }

  @Override
  public void ccAtiSnowLimitChanged(ParameterValue value) {
    SwingUtilities.invokeLater(owner::populateSnowLimit);
  }

  @Override
  public void mrAtiColdRateChanged(String tableName) {
    // Despite the mrAti prefix, this cold rate table event refreshes the cold content function row
    // through populateCcFunc.
    SwingUtilities.invokeLater(owner::populateCcFunc);
  }

  /** The ATI-coldrate coefficient (no units). */
  @Override
  public void ccAtiDecayFactorChanged(ParameterValue value) {
    SwingUtilities.invokeLater(owner::populateCcAti);
  }

  @Override
  public void liquidWaterCapacityChanged(ParameterValue value) {
    SwingUtilities.invokeLater(owner::populateLiquid);
  }

  @Override
  public void groundMeltMethodChanged(int methodCode) {
    // The int code is neither checked nor used here; any value triggers a reread of the ground
    // method row.
    SwingUtilities.invokeLater(owner::populateGroundMethod);
  }

  @Override
  public void groundMeltRateChanged(ParameterValue value) {
    SwingUtilities.invokeLater(owner::populateGroundMelt);
  }

  @Override
  public void groundMeltPatternChanged(String patternName) {
    SwingUtilities.invokeLater(owner::populateGroundPattern);
  }
}
