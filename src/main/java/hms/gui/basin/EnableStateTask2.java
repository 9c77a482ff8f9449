/*
 * Runnable that repeats the enable and disable logic of setFieldsEnabled on the editor's fields.
 * The flag chooses the branch, and each branch touches only the fields of whichever dam top model
 * is currently set.
 */
package hms.gui.basin;

class EnableStateTask2 implements Runnable {
	/**
	 * True selects the enable branch, false the disable branch.
	 */
	final boolean enabled;
	final DamTopEditor editor;

	EnableStateTask2(DamTopEditor container, boolean enabled) {
		this.editor = container;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		if (this.enabled) {
			this.editor.methodCombo.setEnabled(true);

			if (this.editor.levelDamTop != null) {
				this.editor.levelDirectionCombo.setEnabled(true);
				this.editor.crestField.setEnabled(true);
				this.editor.lengthField.setEnabled(true);
				this.editor.coefField.setEnabled(true);
			}

			if (this.editor.nonLevelDamTop != null) {
				this.editor.nonLevelDirectionCombo.setEnabled(true);
				this.editor.xsectCombo.setEnabled(true);
				this.editor.nonLevelCoefField.setEnabled(true);


				// Index 0 is the none entry, so the combo and chooser stay enabled only when at
				// least one table is listed, overriding the enable just above.
				if (this.editor.xsectCombo.getModel().getSize() > 1) {
					this.editor.xsectCombo.setEnabled(true);
					this.editor.xsectButton.setEnabled(true);
				} else {
					this.editor.xsectCombo.setEnabled(false);
					this.editor.xsectButton.setEnabled(false);
				}
			}

		} else {
			this.editor.methodCombo.setEnabled(false);

			if (this.editor.levelDamTop != null) {
				this.editor.levelDirectionCombo.setEnabled(false);
				this.editor.crestField.setEnabled(false);
				this.editor.lengthField.setEnabled(false);
				this.editor.coefField.setEnabled(false);
			}

			if (this.editor.nonLevelDamTop != null) {
				this.editor.nonLevelDirectionCombo.setEnabled(false);
				this.editor.xsectCombo.setEnabled(false);
				this.editor.nonLevelCoefField.setEnabled(false);
				this.editor.xsectCombo.setEnabled(false);
				this.editor.xsectButton.setEnabled(false);
			}
		}
	}
}
