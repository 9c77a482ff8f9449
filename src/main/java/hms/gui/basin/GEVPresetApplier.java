/*
 * Loads a GEV preset into the uncertainty panel. The first two strings go to paramField1 and
 * paramField2, the minimum and maximum fields that UncertaintyLayoutRefresher places above every
 * simple distribution. The simple distribution box is switched to GEV, and that label is stored as
 * its original value. The last three strings fill the xi, alpha and kappa GEV fields in that
 * order.
 */
package hms.gui.basin;

import hms.Messages;

class GEVPresetApplier implements Runnable {

  final String firstValue;
  final String secondValue;
  final String thirdValue;
  final String fourthValue;
  final String fifthValue;
  final UncertaintyParmPanel owner;
  GEVPresetApplier(UncertaintyParmPanel owner, String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue) {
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
    this.owner.distributionBox2.setSelectedItem(Messages.getText("UncertaintyParm_Simple_GEV"));
    this.owner.distributionBox2.setOriginalValue(Messages.getText("UncertaintyParm_Simple_GEV"));
    this.owner.gevField1.setValue(this.thirdValue);
    this.owner.gevAlphaField.setValue(this.fourthValue);
    this.owner.gevField3.setValue(this.fifthValue);
 }

}
