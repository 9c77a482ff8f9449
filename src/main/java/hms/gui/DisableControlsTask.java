/*
 * Turns off eight controls of the owning import dialog: the file and location fields and browse
 * buttons, the description, import and cancel buttons, and the units combo. EnableControlsTask
 * turns the same set back on.
 */
package hms.gui;

class DisableControlsTask implements Runnable {

	final Hec1ImportDialog owner;

	DisableControlsTask(Hec1ImportDialog ownref) { owner = ownref; }

	@Override
	public void run() {
    owner.fileField.setEnabled(false);
    owner.fileBrowseButton.setEnabled(false);
    owner.descriptionButton.setEnabled(false);
    owner.importButton.setEnabled(false);
    owner.cancelButton.setEnabled(false);
    owner.unitsCombo.setEnabled(false);
    owner.locationField.setEnabled(false);
    owner.locationBrowseButton.setEnabled(false);
	}
}
