/*
 * Turns a fixed set of the editor's input controls on or off together: the area field, the
 * discretization, snow, canopy, surface, loss, transform, baseflow and erosion boxes, and the six
 * latitude and longitude fields. The flag is fixed at construction, so each instance always
 * applies the same state.
 */
package hms.gui.basin;

class EnableControlsTask implements Runnable {
	final BasinEditor owner;
	final boolean enabled;

	EnableControlsTask(final BasinEditor owner_, final boolean enabled_) {
		this.owner = owner_;
		this.enabled = enabled_;
	}

	@Override
	public void run() {		
		// Both branches list the same fifteen controls; a control added to one branch must be
		// added to the other, or it stays stuck in one state.
		if (enabled) {
			owner.areaField.setEnabled(true);
			owner.discretizationBox.setEnabled(true);
			owner.snowBox.setEnabled(true);
	
			owner.canopyBox.setEnabled(true);
			owner.surfaceBox.setEnabled(true);
			owner.lossBox.setEnabled(true);			
			owner.transformBox.setEnabled(true);
			owner.baseflowBox.setEnabled(true);
			owner.erosionBox.setEnabled(true);

			owner.latDegField.setEnabled(true);
			owner.latMinField.setEnabled(true);
			owner.latSecField.setEnabled(true);
			owner.lonDegField.setEnabled(true);
			owner.lonMinField.setEnabled(true);
			owner.lonSecField.setEnabled(true);
		} else {
			owner.areaField.setEnabled(false);
			owner.discretizationBox.setEnabled(false);
			owner.snowBox.setEnabled(false);

			owner.canopyBox.setEnabled(false);
			owner.surfaceBox.setEnabled(false);
			owner.lossBox.setEnabled(false);
			owner.transformBox.setEnabled(false);
			owner.baseflowBox.setEnabled(false);
			owner.erosionBox.setEnabled(false);

			owner.latDegField.setEnabled(false);
			owner.latMinField.setEnabled(false);
			owner.latSecField.setEnabled(false);
			owner.lonDegField.setEnabled(false);
			owner.lonMinField.setEnabled(false);
			owner.lonSecField.setEnabled(false);
		}
	}
}
