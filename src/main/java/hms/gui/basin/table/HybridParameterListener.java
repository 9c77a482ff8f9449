/*
 * Mirrors changes to the snow model's five initial grid names and its default-initialization flag
 * into a HybridParameterSet, using the set's setters so the set's own listeners are notified.
 */
package hms.gui.basin.table;

import hms.model.basin.snow.SnowListener;
import hms.model.basin.snow.SnowModel2;

class HybridParameterListener extends SnowListener {

  final HybridParameterSet owner;
  HybridParameterListener(HybridParameterSet owner, SnowModel2 model) {
    super( model );
    this.owner = owner;
  }

  @Override
  public void onAlbedoGridChanged(String name) {
    owner.setInitialAlbedoGrid( name );
  }

  @Override
  public void onLiquidGridChanged(String name) {
    owner.setInitialLiquidGrid( name );
  }

  @Override
  public void onAtiGridChanged(String name) {
    owner.setInitialAtiGrid( name );
  }

  @Override
  public void onHeatDeficitGridChanged(String name) {
    owner.setInitialHeatDeficitGrid( name );
  }

  @Override
  public void onSweGridChanged(String name) {
    owner.setInitialSweGrid( name );
  }

  @Override
  public void onDefaultChanged(boolean useDefault) {
    // Maps the boolean back to one of the two display strings the set stores; choosing defaults
    // also makes setInitialization clear all five grid selections.
    owner.setInitialization( useDefault ? HybridParameterSet.DEFAULT_INITIAL_VALUES : HybridParameterSet.GRID_INITIAL_VALUES);
  }
}
