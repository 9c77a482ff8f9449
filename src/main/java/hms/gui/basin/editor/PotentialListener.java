package hms.gui.basin.editor;

import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.SedimentTransport;

/**
 * Listens for Potential events.
 */
class PotentialListener
    extends SedimentListener {
  /**
   * The panel.
   */
  final PotentialPanel owner;

  /**
   * Constructs the listener.
   *
   * @param owner the panel
   * @param basin the basin
   */
  PotentialListener(PotentialPanel owner, SedimentBasin basin) {
    // The base class is given the basin whose transport events it receives.
    super(basin);
    this.owner = owner;
  }

  /**
   * Transport potential changed.
   *
   * @param potential the potential
   */
  @Override
  public void onTransportPotentialChanged(SedimentTransport potential) {
    // The argument is ignored; the selection is read again from the basin.
    owner.updatePotentialInput();
  }
}
