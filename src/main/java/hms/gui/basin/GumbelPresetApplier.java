/*
 * Loads a Gumbel preset into the uncertainty panel. The first two strings set the minimum and
 * maximum fields. The simple distribution box is switched to Gumbel, and that label is stored as
 * its original value. The last two strings fill the Gumbel xi and alpha fields in that order.
 */
package hms.gui.basin;

import hms.Messages;

class GumbelPresetApplier implements Runnable {

  final String firstValue;
  final String secondValue;
  final String thirdValue;
  final String fourthValue;
  final UncertaintyParmPanel owner;
  GumbelPresetApplier(UncertaintyParmPanel owner, String firstValue, String secondValue, String thirdValue, String fourthValue) {
   this.owner = owner;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.thirdValue = thirdValue;
    this.fourthValue = fourthValue;
 }

  @Override
  public void run() {
    this.owner.paramField1.setValue(this.firstValue);
    this.owner.paramField2.setValue(this.secondValue);
    this.owner.distributionBox2.setSelectedItem(Messages.getText("UncertaintyParm_Simple_Gumbel"));
    this.owner.distributionBox2.setOriginalValue(Messages.getText("UncertaintyParm_Simple_Gumbel"));
    this.owner.gumbelField1.setValue(this.thirdValue);
    this.owner.gumbelAlphaField.setValue(this.fourthValue);
 }

}
