/*
 * Loads a Gamma preset into the uncertainty panel. The first two strings go to the minimum and
 * maximum fields paramField1 and paramField2. The simple distribution box is switched to Gamma,
 * and that label is stored as its original value. The last three strings fill gammaField1,
 * gammaAlphaField and gammaBetaField in that order, the shift, alpha and beta rows of the layout.
 */
package hms.gui.basin;

import hms.Messages;

class GammaPresetApplier implements Runnable {

  final String firstValue;
  final String secondValue;
  final String thirdValue;
  final String fourthValue;
  final String fifthValue;
  final UncertaintyParmPanel owner;
  GammaPresetApplier(UncertaintyParmPanel owner, String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue) {
   this.owner = owner;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.thirdValue = thirdValue;
    this.fourthValue = fourthValue;
    this.fifthValue = fifthValue;
 }

  @Override
  public void run() {
    this.owner.paramField1.setValue(this.firstValue);
    this.owner.paramField2.setValue(this.secondValue);
    this.owner.distributionBox2.setSelectedItem(Messages.getText("UncertaintyParm_Simple_Gamma"));
    this.owner.distributionBox2.setOriginalValue(Messages.getText("UncertaintyParm_Simple_Gamma"));
    this.owner.gammaField1.setValue(this.thirdValue);
    this.owner.gammaAlphaField.setValue(this.fourthValue);
    this.owner.gammaBetaField.setValue(this.fifthValue);
 }
}
