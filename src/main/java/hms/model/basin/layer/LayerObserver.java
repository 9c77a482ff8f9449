/*
 * Serves as a base observer that adds itself to a BasinLayers in its constructor and removes
 * itself on release; every event method is empty, so subclasses override only the events they
 * need, and after the first release the owner is null, so a second release does nothing.
 */
package hms.model.basin.layer;

import java.util.logging.Logger;

public class LayerObserver {

  private static final Logger LOGGER = Logger.getLogger(LayerObserver.class.getName());

  protected BasinLayers owner;

  public LayerObserver(BasinLayers foundation) {
    this.owner = foundation;
    this.owner.addListener(this);
  }

  public void release() {
    if (this.owner != null) {
      this.owner.removeListener(this);
    }
    this.owner = null;
  }

  public void onAdded(ElementGroup currentLayer, int indexPosition) {
  }

  public void onRemoved(ElementGroup base) {
  }

  public void onMoved(ElementGroup base) {
  }

  public void onRefresh(ElementGroup base) {
  }

  public void onShown(ElementGroup base) {
  }

  public void onHidden(ElementGroup base) {
  }

  public void onUpdate(ElementGroup base) {
  }

}
