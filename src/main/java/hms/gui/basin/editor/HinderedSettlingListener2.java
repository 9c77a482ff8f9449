package hms.gui.basin.editor;

import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.ErosionMethodBase;

/**
 * Listens for hindered settling events.
 *
 * @see HinderedSettlingListener2
 */
class HinderedSettlingListener2
    extends SedimentListener {
  /**
   * The panel.
   */
  final HinderedSettlingPanel2 panel;

  /**
   * Constructs the listener.
   *
   * @param panel the panel
   * @param basin the basin
   */
  HinderedSettlingListener2(HinderedSettlingPanel2 panel, SedimentBasin basin) {
    // The base class is given the basin whose hindered settling events it receives.
    super(basin);
    this.panel = panel;
  }

  /**
   * Hindered settling changed.
   *
   * @param settling the settling
   */
  @Override
  public void onHinderedSettlingChanged(ErosionMethodBase settling) {
    // The argument is ignored; the selection is read again from the basin.
    panel.updateVelocityInput();
  }
}
