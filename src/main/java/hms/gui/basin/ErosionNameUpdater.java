/*
 * Synchronizes the editor's erosion combo box with an erosion method captured at construction.
 * Running the task does nothing once the editor is disposed; otherwise it finds the branch for the
 * method, selects the matching localized name only when the current selection differs, and sets
 * that name as the box's original value. Nine methods have their own branch; anything else gets
 * ENN_Name.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.sediment.ErosionMethodType;

class ErosionNameUpdater implements Runnable {
	final BasinEditor owner;
	final ErosionMethodType erosionType;

	ErosionNameUpdater(final BasinEditor owner_, final ErosionMethodType erosionRateType_) {		
		this.owner = owner_;
		this.erosionType = erosionRateType_;
	}

	@Override
	public void run() {
		// A task that runs after the editor is disposed returns here, leaving the erosion box
		// untouched.
		if (owner.disposed) {
			return;
		}

		// The current selection is read once and compared by String equality against each
		// localized name, e.g. for MUSLE the box is only changed if it does not already show the
		// EMU_Name text.
		String val = (String) owner.erosionBox.getSelectedItem();
		if (erosionType.equals(ErosionMethodType.BUILD_UP_WASH_OFF)) {
			if (!val.equals(Messages.getText("EBW_Name"))) {
				owner.erosionBox.setSelectedItem(Messages.getText("EBW_Name"));					
			}
			// Setting the original value in every branch, whether or not the selection changed,
			// makes the model's method the box's reference value.
			owner.erosionBox.setOriginalValue(Messages.getText("EBW_Name"));						
		} else if (erosionType.equals(ErosionMethodType.MUSLE)) {
			if (!val.equals(Messages.getText("EMU_Name"))) {
				owner.erosionBox.setSelectedItem(Messages.getText("EMU_Name"));										
			}
			owner.erosionBox.setOriginalValue(Messages.getText("EMU_Name"));
		} else if (erosionType.equals(ErosionMethodType.TWO_D_RHEM)) {
			if (!val.equals(Messages.getText("E2DRHEM_Name"))) {
				owner.erosionBox.setSelectedItem(Messages.getText("E2DRHEM_Name"));										
			}
			owner.erosionBox.setOriginalValue(Messages.getText("E2DRHEM_Name"));						
		} else if (erosionType.equals(ErosionMethodType.TWO_D_ST)) {
			if (!val.equals(Messages.getText("ETST_Name"))) {
				owner.erosionBox.setSelectedItem(Messages.getText("ETST_Name"));															
			}
			owner.erosionBox.setOriginalValue(Messages.getText("ETST_Name"));
		} else if (erosionType.equals(ErosionMethodType.LA_DEBRIS_FLOW)) {
			if (!val.equals(Messages.getText("ELA_Name"))) {
				owner.erosionBox.setSelectedItem(Messages.getText("ELA_Name"));																			
			}
			owner.erosionBox.setOriginalValue(Messages.getText("ELA_Name"));
		} else if (erosionType.equals(ErosionMethodType.LA_DEBRIS_FLOW_2T5)) {
			if (!val.equals(Messages.getText("ELA2T5_Name"))) {
				owner.erosionBox.setSelectedItem(Messages.getText("ELA2T5_Name"));																										
			}
			owner.erosionBox.setOriginalValue(Messages.getText("ELA2T5_Name"));
		} else if (erosionType.equals(ErosionMethodType.MSDPM)) {
			if (!val.equals(Messages.getText("EMSDPM_Name"))) {
				owner.erosionBox.setSelectedItem(Messages.getText("EMSDPM_Name"));																															
			}
			owner.erosionBox.setOriginalValue(Messages.getText("EMSDPM_Name"));	
		} else if (erosionType.equals(ErosionMethodType.USGS_LONG_TERM)) {
			if (!val.equals(Messages.getText("EUSGS_LT_Name"))) {
				owner.erosionBox.setSelectedItem(Messages.getText("EUSGS_LT_Name"));																															
			}
			owner.erosionBox.setOriginalValue(Messages.getText("EUSGS_LT_Name"));	
		} else if (erosionType.equals(ErosionMethodType.USGS_EMERGENCY_ASSESSMENT)) {
			if (!val.equals(Messages.getText("EUSGS_EA_Name"))) {
				owner.erosionBox.setSelectedItem(Messages.getText("EUSGS_EA_Name"));																															
			}
			owner.erosionBox.setOriginalValue(Messages.getText("EUSGS_EA_Name"));			
		} else {
			if (!val.equals(Messages.getText("ENN_Name"))) {
				owner.erosionBox.setSelectedItem(Messages.getText("ENN_Name"));															
			}
			owner.erosionBox.setOriginalValue(Messages.getText("ENN_Name"));
		}
	}
}
