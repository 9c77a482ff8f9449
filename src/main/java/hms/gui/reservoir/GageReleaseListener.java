package hms.gui.reservoir;

import hms.ParameterValue;
import hms.model.basin.reservoir.ReservoirDataAdapter;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;

/**
 * Listens for reservoir release events from the specified outflow route and updates the editor.
 */
class GageReleaseListener extends ReservoirDataAdapter {

  final GageReleaseEditor editor;

  /**
   * Constructs a GageReleaseListener and hooks up with the release route.
   *
   * @param editor the GageReleaseEditor panel to update.
   * @param releaseElement the reservoir specified release element.
   */
  GageReleaseListener(GageReleaseEditor editor, SpecifiedOutflowRoute releaseElement) {
    // The superclass hooks this listener to the release route.
    super(releaseElement);
    this.editor = editor;
  }

  @Override
  public void onGageChanged(String gageName) {
    editor.updateFlowGage();
  }

  @Override
  public void onMaxReleaseChanged(ParameterValue value) {
    editor.updateMaxRelease();
  }

  @Override
  public void onMaxCapacityChanged(ParameterValue value) {
    editor.updateMaxCapacity();
  }
}
