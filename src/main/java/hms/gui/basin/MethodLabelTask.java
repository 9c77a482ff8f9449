/*
 * Runnable that makes the reach panel's sediment method combo show the display text for a given
 * sediment method. Each listed method has its own message key. The selection changes only when the
 * combo shows other text, but the original value is always set to the target text, so that choice
 * becomes the new baseline.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.sediment.SedimentMethod;

class MethodLabelTask implements Runnable {
	final SedimentMethod method;
	final ElementReachPanel panel;

	MethodLabelTask(ElementReachPanel container, SedimentMethod method) {
		this.panel = container;
		this.method = method;
	}

	@Override
	public void run() {
		// A disposed panel is left untouched.
		if (this.panel.disposed) {
			return;
		}

		// The current text is read once and compared with the target text in each branch.
		String sediment = (String) this.panel.sedimentMethodBox.getSelectedItem();

		// UNSPECIFIED shares the HSN_Name text with the final branch, which catches any method not
		// listed here.
		if (this.method.equals(SedimentMethod.UNSPECIFIED)) {
			if (!sediment.equals(Messages.getText("HSN_Name"))) {
				this.panel.sedimentMethodBox.setSelectedItem(Messages.getText("HSN_Name"));
			}

			this.panel.sedimentMethodBox.setOriginalValue(Messages.getText("HSN_Name"));
		} else if (this.method.equals(SedimentMethod.FISCHER)) {
			if (!sediment.equals(Messages.getText("HFD_Name"))) {
				this.panel.sedimentMethodBox.setSelectedItem(Messages.getText("HFD_Name"));
			}

			this.panel.sedimentMethodBox.setOriginalValue(Messages.getText("HFD_Name"));
		} else if (this.method.equals(SedimentMethod.LINEAR_RESERVOIR)) {
			if (!sediment.equals(Messages.getText("HLR_Name"))) {
				this.panel.sedimentMethodBox.setSelectedItem(Messages.getText("HLR_Name"));
			}

			this.panel.sedimentMethodBox.setOriginalValue(Messages.getText("HLR_Name"));
		} else if (this.method.equals(SedimentMethod.MUSKINGUM)) {
			if (!sediment.equals(Messages.getText("HMR_Name"))) {
				this.panel.sedimentMethodBox.setSelectedItem(Messages.getText("HMR_Name"));
			}

			this.panel.sedimentMethodBox.setOriginalValue(Messages.getText("HMR_Name"));
		} else if (this.method.equals(SedimentMethod.SWAT)) {
			if (!sediment.equals(Messages.getText("HVR_Name"))) {
				this.panel.sedimentMethodBox.setSelectedItem(Messages.getText("HVR_Name"));
			}

			this.panel.sedimentMethodBox.setOriginalValue(Messages.getText("HVR_Name"));
		} else if (this.method.equals(SedimentMethod.NONE)) {
			if (!sediment.equals(Messages.getText("HUE_Name"))) {
				this.panel.sedimentMethodBox.setSelectedItem(Messages.getText("HUE_Name"));
			}

			this.panel.sedimentMethodBox.setOriginalValue(Messages.getText("HUE_Name"));
		} else {
			if (!sediment.equals(Messages.getText("HSN_Name"))) {
				this.panel.sedimentMethodBox.setSelectedItem(Messages.getText("HSN_Name"));
			}

			this.panel.sedimentMethodBox.setOriginalValue(Messages.getText("HSN_Name"));
		}
	}
}
