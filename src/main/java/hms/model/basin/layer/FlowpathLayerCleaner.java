package hms.model.basin.layer;

import hms.Messages;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

import java.util.Objects;

/**
 * Watches the basin model. When the basin is renamed or stops, the four flowpath and centroid
 * layers are removed from the layer list.
 */
class FlowpathLayerCleaner extends BasinListenerAdapter3 {

  final BasinLayers owner;

  FlowpathLayerCleaner(BasinLayers basin, BasinModel2 watershed) {

    super(watershed);

    this.owner = basin;
  }

  /**
   * Handler method for name changed events.
   *
   * @param newName The new name
   */
  @Override
  public void onNameChanged(String newName) {
    // remove the flow path layer
    removeFlowpaths();
  }

  @Override
  public void onStop() {
    // remove the flow path layer
    removeFlowpaths();
  }

  /**
   * Removes the flowpath and centroid layers from the owner.
   */
  private void removeFlowpaths() {

    for (ElementGroup layer : this.owner.getLayers()) {

      // Layers are matched by their localized display name, so these layers must take their names
      // from the same message keys.
      if (Objects.equals(layer.getDisplayName(), Messages.getText("DisplayName_LongestFlowpath"))
        || Objects.equals(layer.getDisplayName(), Messages.getText("DisplayName_1085Flowpath"))
        || Objects.equals(layer.getDisplayName(), Messages.getText("DisplayName_CentroidalFlowpath"))
        || Objects.equals(layer.getDisplayName(), Messages.getText("DisplayName_Centroid"))) {

        this.owner.removeLayer(layer);
      }
    }
  }
}
