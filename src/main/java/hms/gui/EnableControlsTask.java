/*
 * Turns the same eight import-dialog controls that DisableControlsTask switches off back on. Only
 * after that does it clear the owner's running flag, so the flag goes false once the controls are
 * usable again.
 */
package hms.gui;

class EnableControlsTask implements Runnable {

	final Hec1ImportDialog owner;

	EnableControlsTask(Hec1ImportDialog ownref) { owner = ownref; }

	@Override
	public void run() {
    owner.fileField.setEnabled(true);
    owner.fileBrowseButton.setEnabled(true);
    owner.descriptionButton.setEnabled(true);
    owner.importButton.setEnabled(true);
    owner.cancelButton.setEnabled(true);
    owner.unitsCombo.setEnabled(true);
    owner.locationField.setEnabled(true);
	owner.locationBrowseButton.setEnabled(true);
    owner.running = false;
	}
}
