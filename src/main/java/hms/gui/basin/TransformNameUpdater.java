/*
 * Keeps the editor's transform combo box matching a transform method captured at construction.
 * After checking that the editor is not disposed, it maps the method to a localized name, selects
 * it only when the box shows another string, and sets it as the box's original value. Eight
 * methods have their own names; all others use TNN_Name.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.transform.TransformMethod;

class TransformNameUpdater implements Runnable {
	final BasinEditor owner;
	final TransformMethod transformType;

	TransformNameUpdater(final BasinEditor owner_, final TransformMethod transformRateType_) {
		this.owner = owner_;
		this.transformType = transformRateType_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}

		// The current selection is read once; for example, with KINEMATIC_WAVE and a box already
		// showing the TKW_Name text, no selection is made and only the original value is updated.
		String val = (String) owner.transformBox.getSelectedItem();
		if (transformType.equals(TransformMethod.CLARK)) {
			if (!val.equals(Messages.getText("TCL_Name"))) {
				owner.transformBox.setSelectedItem(Messages.getText("TCL_Name"));
			}
			owner.transformBox.setOriginalValue(Messages.getText("TCL_Name"));
		} else if (transformType.equals(TransformMethod.SNYDER)) {
			if (!val.equals(Messages.getText("TSN_Name"))) {
				owner.transformBox.setSelectedItem(Messages.getText("TSN_Name"));
			}
			owner.transformBox.setOriginalValue(Messages.getText("TSN_Name"));
		} else if (transformType.equals(TransformMethod.SCS_TRANSFORM)) {
			if (!val.equals(Messages.getText("TSC_Name"))) {
				owner.transformBox.setSelectedItem(Messages.getText("TSC_Name"));				
			}
			owner.transformBox.setOriginalValue(Messages.getText("TSC_Name"));
		} else if (transformType.equals(TransformMethod.TABULAR_TRANSFORM)) {
			if (!val.equals(Messages.getText("TUH_Name"))) {
				owner.transformBox.setSelectedItem(Messages.getText("TUH_Name"));					
			}
			owner.transformBox.setOriginalValue(Messages.getText("TUH_Name"));						
		} else if (transformType.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
			if (!val.equals(Messages.getText("TSG_Name"))) {
				owner.transformBox.setSelectedItem(Messages.getText("TSG_Name"));									
			}
			owner.transformBox.setOriginalValue(Messages.getText("TSG_Name"));						
		} else if (transformType.equals(TransformMethod.KINEMATIC_WAVE)) {
			if (!val.equals(Messages.getText("TKW_Name"))) {
				owner.transformBox.setSelectedItem(Messages.getText("TKW_Name"));					
			}
			owner.transformBox.setOriginalValue(Messages.getText("TKW_Name"));						
		} else if (transformType.equals(TransformMethod.MOD_CLARK)) {
			if (!val.equals(Messages.getText("TMO_Name"))) {
				owner.transformBox.setSelectedItem(Messages.getText("TMO_Name"));								
			}
			owner.transformBox.setOriginalValue(Messages.getText("TMO_Name"));
		}  else if (transformType.equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
			if (!val.equals(Messages.getText("TDW_Name"))) {
				owner.transformBox.setSelectedItem(Messages.getText("TDW_Name"));								
			}
			owner.transformBox.setOriginalValue(Messages.getText("TDW_Name"));
		} else {
			if (!val.equals(Messages.getText("TNN_Name"))) {
				owner.transformBox.setSelectedItem(Messages.getText("TNN_Name"));				
			}
			owner.transformBox.setOriginalValue(Messages.getText("TNN_Name"));
		}
	}
}
