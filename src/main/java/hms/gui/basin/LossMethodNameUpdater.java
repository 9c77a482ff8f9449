/*
 * Brings the editor's loss combo box into line with a loss method captured when the task is built.
 * On run it returns at once if the editor is disposed; otherwise it picks the localized name for
 * the method, changes the selection only if the box shows a different string, and always records
 * that name as the box's original value. Thirteen methods have branches; every other value falls
 * to LNN_Name.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.loss.LossMethod;

class LossMethodNameUpdater implements Runnable {
	final BasinEditor owner;
	final LossMethod lossType;

	LossMethodNameUpdater(final BasinEditor owner_, final LossMethod lossRateType_) {
		this.owner = owner_;
		this.lossType = lossRateType_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}
			
		// The selection is read once before the branches; since setSelectedItem happens at most
		// once per run, the earlier value is never compared again.
		String val = (String) owner.lossBox.getSelectedItem();
		if (lossType.equals(LossMethod.INITIAL_CONSTANT)) {
			if (!val.equals(Messages.getText("LIC_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LIC_Name"));
			}
			// Setting the original value unconditionally means that, after this task, the box's
			// current and original values both match the model's method.
			owner.lossBox.setOriginalValue(Messages.getText("LIC_Name"));										
		} else if (lossType.equals(LossMethod.DEFICIT_CONSTANT)) {
			if (!val.equals(Messages.getText("LDC_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LDC_Name"));
			}
			owner.lossBox.setOriginalValue(Messages.getText("LDC_Name"));
		} else if (lossType.equals(LossMethod.LINEAR_DEFICIT_CONSTANT)) {
			if (!val.equals(Messages.getText("LLinearDC_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LLinearDC_Name"));
			}
			owner.lossBox.setOriginalValue(Messages.getText("LLinearDC_Name"));
		} else if (lossType.equals(LossMethod.EXPONENTIAL)) {
			if (!val.equals(Messages.getText("LEX_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LEX_Name"));
			}
			owner.lossBox.setOriginalValue(Messages.getText("LEX_Name"));
		} else if (lossType.equals(LossMethod.SCS_LOSS)) {
			if (!val.equals(Messages.getText("LSC_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LSC_Name"));						
			}
			owner.lossBox.setOriginalValue(Messages.getText("LSC_Name"));
		} else if (lossType.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
			if (!val.equals(Messages.getText("LSM_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LSM_Name"));							
			}
			owner.lossBox.setOriginalValue(Messages.getText("LSM_Name"));
		} else if (lossType.equals(LossMethod.GREEN_AMPT)) {
			if (!val.equals(Messages.getText("LAM_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LAM_Name"));							
			}
			owner.lossBox.setOriginalValue(Messages.getText("LAM_Name"));
		} else if (lossType.equals(LossMethod.LAYERED_GREEN_AMPT)) {
			if (!val.equals(Messages.getText("LGR_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LGR_Name"));							
			}
			owner.lossBox.setOriginalValue(Messages.getText("LGR_Name"));							
		} else if (lossType.equals(LossMethod.SMITH_PARLANGE)) {
			if (!val.equals(Messages.getText("SPG_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("SPG_Name"));					
			}
			owner.lossBox.setOriginalValue(Messages.getText("SPG_Name"));							
		} else if (lossType.equals(LossMethod.GRIDDED_SCS_LOSS)) {
			if (!val.equals(Messages.getText("LGS_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LGS_Name"));									
			}
			owner.lossBox.setOriginalValue(Messages.getText("LGS_Name"));							
		} else if (lossType.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
			if (!val.equals(Messages.getText("LGM_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LGM_Name"));									
			}
			owner.lossBox.setOriginalValue(Messages.getText("LGM_Name"));							
		} else if (lossType.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
			if (!val.equals(Messages.getText("LGD_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LGD_Name"));									
			}
			owner.lossBox.setOriginalValue(Messages.getText("LGD_Name"));
		} else if (lossType.equals(LossMethod.GRIDDED_GREEN_AMPT)) {
			if (!val.equals(Messages.getText("LAA_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LAA_Name"));									
			}
			owner.lossBox.setOriginalValue(Messages.getText("LAA_Name"));							
		} else {
			if (!val.equals(Messages.getText("LNN_Name"))) {
				owner.lossBox.setSelectedItem(Messages.getText("LNN_Name"));								
			}
			owner.lossBox.setOriginalValue(Messages.getText("LNN_Name"));						
		}
	}
}
