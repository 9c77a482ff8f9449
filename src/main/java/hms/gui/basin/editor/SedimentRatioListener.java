package hms.gui.basin.editor;

import hms.ParameterValue;
import hms.model.basin.sediment.SdrPotential;
import hms.model.basin.sediment.SedimentDeliveryListener;

/**
 * Listens for grade ratio events.
 *
 * @see SedimentDeliveryListener
 */
class SedimentRatioListener
    extends SedimentDeliveryListener {
  /**
   * Owner panel.
   */
  final SedimentRatioPanel owner;

  /**
   * Constructs the listener.
   *
   * @param owner the panel
   * @param basin the basin
   */
  SedimentRatioListener(SedimentRatioPanel owner, SdrPotential basin) {
    // The base class is given the basin so it can receive that basin's ratio events.
    super(basin);
    this.owner = owner;
  }

  /**
   * Grade ratio changed.
   *
   * @param ratio the ratio
   */
  @Override
  public void onClayRatioChanged(ParameterValue ratio) {
    // The passed ratio is not used: the panel reads the clay value back from the basin instead,
    // and every callback below follows the same rule for its own grain.
    owner.updateClay();
  }

  /**
   * Grade ratio changed.
   *
   * @param ratio the ratio
   */
  @Override
  public void onSiltRatioChanged(ParameterValue ratio) {
    owner.updateSilt();
  }

  /**
   * Grade ratio changed.
   *
   * @param ratio the ratio
   */
  @Override
  public void onSandRatioChanged(ParameterValue ratio) {
    owner.updateSand();
  }

  /**
   * Grade ratio changed.
   *
   * @param ratio the ratio
   */
  @Override
  public void onGravelRatioChanged(ParameterValue ratio) {
    owner.updateGravel();
  }

  /**
   * Grade ratio changed.
   *
   * @param ratio the ratio
   */
  @Override
  public void onCobbleRatioChanged(ParameterValue ratio) {
    owner.updateCobble();
  }

  /**
   * Grade ratio changed.
   *
   * @param ratio the ratio
   */
  @Override
  public void onBoulderRatioChanged(ParameterValue ratio) {
    owner.updateBoulder();
  }
}
