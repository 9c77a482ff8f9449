/*
 * Watches one weighted-gages method. When its use-indexing flag changes, it asks the explorer to
 * remove the met entry named by the watched component. After detach the null explorer makes the
 * call fail, and the event is dropped.
 */
package hms.gui.explorer;

import hms.model.met.gridded.WeightedGagesListener;
import hms.model.met.gridded.WeightedGagesMethod;

class EnabledStateListener extends WeightedGagesListener {

  private ExplorerPanel explorer;

  EnabledStateListener(WeightedGagesMethod method, ExplorerPanel explorer) {
    super(method);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void onUseIndexingChanged(boolean oldState) {
    try{
      // The old state is not consulted, so every change, in either direction, triggers the
      // removal.
      this.explorer.invokeMetRemoval(super.getComponentName());
    } catch (NullPointerException e){

    }
  }
}
