/*
 * Copies the debris model's fire-factor type into its panel's type combo as both the selected item
 * and the original value, so the combo does not count as modified. It runs later on the event
 * thread and stops if the panel is already disposed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.sediment.DispersionMethod;

class FireFactorSync implements Runnable {
  final FireParamsPanel owner;
  
  FireFactorSync(FireParamsPanel panel) {
    this.owner = panel;
  }
  
	public void run() {
	    if(this.owner.disposed) {
	    	return;
	    }
	    // A type that is neither of these two leaves the combo as it is.
	    if (this.owner.basinElement.getFireFactorType().equals(DispersionMethod.USER_SPECIFIED)) {
	    	this.owner.fireFactorTypeCombo.setSelectedItem(Messages.getString("EMSDPM_FireFactor_US_value"));
	    	this.owner.fireFactorTypeCombo.setOriginalValue(Messages.getString("EMSDPM_FireFactor_US_value"));
	    } else if (this.owner.basinElement.getFireFactorType().equals(DispersionMethod.PAK_LEE)) {
	    	this.owner.fireFactorTypeCombo.setSelectedItem(Messages.getString("EMSDPM_FireFactor_Pak&Lee"));
	    	this.owner.fireFactorTypeCombo.setOriginalValue(Messages.getString("EMSDPM_FireFactor_Pak&Lee"));
	    }
	} 
}
