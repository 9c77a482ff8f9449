/*
 * Runnable that enables or disables a fixed set of DepositionPanel controls, without checking
 * whether the panel is disposed. The set covers the dispersion and travel fields for clay, silt,
 * sand, gravel, cobble and boulder, and the erosion, deposition and temperature-method combos. It
 * also covers the temperature average, bed width, bed depth and active factor fields, plus the
 * grade-curve and temperature-gage combos with their buttons. Enabling is conditional for those
 * two combos, while disabling turns every listed control off.
 */
package hms.gui.basin;

class SetControlsEnabledTask2 implements Runnable
{

  final boolean enabled;

  final DepositionPanel owner;

  SetControlsEnabledTask2(DepositionPanel depositionPanel, boolean enable)
  {
    this.owner = depositionPanel;
    this.enabled = enable;
  }

  @Override
  public void run()
  {
    if (enabled) {
      owner.clayDispersionField.setEnabled(true);
      owner.clayTravelField.setEnabled(true);
      owner.siltDispersionField.setEnabled(true);
      owner.siltTravelField.setEnabled(true);
      owner.sandDispersionField.setEnabled(true);
      owner.sandTravelField.setEnabled(true);
      owner.gravelDispersionField.setEnabled(true);
      owner.gravelTravelField.setEnabled(true);
      owner.cobbleDispersionField.setEnabled(true);
      owner.cobbleTravelField.setEnabled(true);
      owner.boulderDispersionField.setEnabled(true);
      owner.boulderTravelField.setEnabled(true);
      // A size above 1 means at least one grade curve besides the none entry; with only none, the
      // combo and its button stay disabled even when enabling.
      if (owner.initGradeCurveCombo.getModel().getSize() > 1) {
        owner.initGradeCurveCombo.setEnabled(true);
        owner.initGradeCurveButton.setEnabled(true);
      } else {
        owner.initGradeCurveCombo.setEnabled(false);
        owner.initGradeCurveButton.setEnabled(false);
      }
      owner.erosionLimitCombo.setEnabled(true);
      owner.depositionLimitCombo.setEnabled(true);
      owner.tempMethodCombo.setEnabled(true);
      // Same rule for temperature gages: a model of size 1 holds only the none entry, so the combo
      // and its button stay disabled.
      if (owner.tempGageCombo.getModel().getSize() > 1) {
        owner.tempGageCombo.setEnabled(true);
        owner.tempGageButton.setEnabled(true);
      } else {
        owner.tempGageCombo.setEnabled(false);
        owner.tempGageButton.setEnabled(false);
      }
      owner.tempAverageField.setEnabled(true);
      owner.bedWidthField.setEnabled(true);
      owner.bedDepthField.setEnabled(true);
      owner.activeFactorField.setEnabled(true);
    } else {
      // Disabling ignores combo contents and turns off every control, including both buttons.
      owner.clayDispersionField.setEnabled(false);
      owner.clayTravelField.setEnabled(false);
      owner.siltDispersionField.setEnabled(false);
      owner.siltTravelField.setEnabled(false);
      owner.sandDispersionField.setEnabled(false);
      owner.sandTravelField.setEnabled(false);
      owner.gravelDispersionField.setEnabled(false);
      owner.gravelTravelField.setEnabled(false);
      owner.cobbleDispersionField.setEnabled(false);
      owner.cobbleTravelField.setEnabled(false);
      owner.boulderDispersionField.setEnabled(false);
      owner.boulderTravelField.setEnabled(false);
      owner.initGradeCurveCombo.setEnabled(false);
      owner.initGradeCurveButton.setEnabled(false);
      owner.erosionLimitCombo.setEnabled(false);
      owner.depositionLimitCombo.setEnabled(false);
      owner.tempMethodCombo.setEnabled(false);
      owner.tempGageCombo.setEnabled(false);
      owner.tempGageButton.setEnabled(false);
      owner.tempAverageField.setEnabled(false);
      owner.bedWidthField.setEnabled(false);
      owner.bedDepthField.setEnabled(false);
      owner.activeFactorField.setEnabled(false);
    }
  }
}
