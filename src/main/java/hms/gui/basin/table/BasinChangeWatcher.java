/*
 * Rebuilds the owning table's rows and watchers through reapplySorter whenever the basin model
 * reports a named event or a stop.
 */
package hms.gui.basin.table;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinChangeWatcher extends BasinListenerAdapter3 {

  final AbstractGriddedTable owner;

  BasinChangeWatcher(AbstractGriddedTable owner, BasinModel2 basinModel) {
    super(basinModel);
    this.owner = owner;
  }

  @Override
  public void onNamedEvent(String key, String basinName) {
    this.owner.reapplySorter();
  }

  @Override
  public void onStop() {
    this.owner.reapplySorter();
  }
}
