/*
 * Keeps the editor's baseflow combo box in step with a baseflow method value captured at
 * construction. When run, it maps the method to a localized display name, selects that name if the
 * box shows something else, and records it as the box's original value. A disposed editor is left
 * untouched. Methods not matched by a branch fall through to the BNN_Name entry.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.recession.BaseflowMethod;

class BaseflowNameUpdater implements Runnable {
	final BasinEditor owner;
	final BaseflowMethod baseflowType;

	BaseflowNameUpdater(final BasinEditor owner_, final BaseflowMethod baseflowRateType_) {		
		this.owner = owner_;
		this.baseflowType = baseflowRateType_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}

		// Display names are looked up through Messages at each comparison, so the box's entries
		// must be the same localized strings for the equality test to match.
		String val = (String) owner.baseflowBox.getSelectedItem();	
		if (baseflowType.equals(BaseflowMethod.BOUNDED_RECESSION)) {
			if (!val.equals(Messages.getText("BBO_Name"))) {
				owner.baseflowBox.setSelectedItem(Messages.getText("BBO_Name"));					
			}
			// The original value is set in every branch, even when the selection already matched,
			// so the box's baseline always follows the model's method.
			owner.baseflowBox.setOriginalValue(Messages.getText("BBO_Name"));						
		} else if (baseflowType.equals(BaseflowMethod.LINEAR_RESERVOIR)) {
			if (!val.equals(Messages.getText("BLR_Name"))) {
				owner.baseflowBox.setSelectedItem(Messages.getText("BLR_Name"));										
			}
			owner.baseflowBox.setOriginalValue(Messages.getText("BLR_Name"));
		} else if (baseflowType.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
			if (!val.equals(Messages.getText("BMLRI_Name"))) {
				owner.baseflowBox.setSelectedItem(Messages.getText("BMLRI_Name"));										
			}
			owner.baseflowBox.setOriginalValue(Messages.getText("BMLRI_Name"));						
		} else if (baseflowType.equals(BaseflowMethod.RECESSION)) {
			if (!val.equals(Messages.getText("BRE_Name"))) {
				owner.baseflowBox.setSelectedItem(Messages.getText("BRE_Name"));															
			}
			owner.baseflowBox.setOriginalValue(Messages.getText("BRE_Name"));
		} else if (baseflowType.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
			if (!val.equals(Messages.getText("BCM_Name"))) {
				owner.baseflowBox.setSelectedItem(Messages.getText("BCM_Name"));																			
			}
			owner.baseflowBox.setOriginalValue(Messages.getText("BCM_Name"));
		} else if (baseflowType.equals(BaseflowMethod.NL_BOUSSINESQ)) {
			if (!val.equals(Messages.getText("BLB_Name"))) {
				owner.baseflowBox.setSelectedItem(Messages.getText("BLB_Name"));																										
			}
			owner.baseflowBox.setOriginalValue(Messages.getText("BLB_Name"));
		} else {
			if (!val.equals(Messages.getText("BNN_Name"))) {
				owner.baseflowBox.setSelectedItem(Messages.getText("BNN_Name"));											
			}
			owner.baseflowBox.setOriginalValue(Messages.getText("BNN_Name"));
		}
	}
}
