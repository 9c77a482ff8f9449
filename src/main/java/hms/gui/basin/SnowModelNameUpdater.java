/*
 * Synchronizes the editor's canopy combo box with a canopy method captured at construction: the
 * simple, gridded simple and dynamic methods map to CSM_Name, CSG_Name and CDY_Name, and any other
 * value to CNN_Name. The selection changes only when it differs, and the name always becomes the
 * box's original value; a disposed editor is left alone.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.canopy.CanopyMethod;

class SnowModelNameUpdater implements Runnable {
	final BasinEditor owner;
	final CanopyMethod modelType;

	SnowModelNameUpdater(final BasinEditor owner_, final CanopyMethod modelType_) {
		this.owner = owner_;
		this.modelType = modelType_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}
			
		// val is compared with String.equals, so the comparison depends on the box holding the
		// same localized strings that Messages returns.
		String val = (String) owner.canopyBox.getSelectedItem();
		if (modelType.equals(CanopyMethod.SIMPLE)) {
			if (!val.equals(Messages.getText("CSM_Name"))) {
				owner.canopyBox.setSelectedItem(Messages.getText("CSM_Name"));
			}
			owner.canopyBox.setOriginalValue(Messages.getText("CSM_Name"));
		} else if (modelType.equals(CanopyMethod.GRIDDED_SIMPLE)) {
			if (!val.equals(Messages.getText("CSG_Name"))) {
				owner.canopyBox.setSelectedItem(Messages.getText("CSG_Name"));
			}
			owner.canopyBox.setOriginalValue(Messages.getText("CSG_Name"));
		} else if (modelType.equals(CanopyMethod.DYNAMIC)) {
			if (!val.equals(Messages.getText("CDY_Name"))) {
				owner.canopyBox.setSelectedItem(Messages.getText("CDY_Name"));
			}
			owner.canopyBox.setOriginalValue(Messages.getText("CDY_Name"));
		} else {
			if (!val.equals(Messages.getText("CNN_Name"))) {
				owner.canopyBox.setSelectedItem(Messages.getText("CNN_Name"));
			}
			owner.canopyBox.setOriginalValue(Messages.getText("CNN_Name"));
		}
	}
}
