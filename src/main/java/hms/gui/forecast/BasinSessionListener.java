package hms.gui.forecast;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

/**
 * Forces this dialog to close on notification from the basin model record.
 */
class BasinSessionListener extends BasinAdapter {
	private UnselectParametersDialog activeDialog;
	final UnselectParametersDialog dialog;

	/**
	 * @param basin The basin client registers with.
	 */

	BasinSessionListener(UnselectParametersDialog dialog, UnselectParametersDialog relativeDialog, BasinModel3 basin) {
		super(basin);
		this.dialog = dialog;
		this.activeDialog = relativeDialog;
	}

	/*
	 * @see hms.model.basin.BasinAdapter#unregister()
	 */
	@Override
	public void unregister() {

		super.unregister();
		// Clearing the dialog makes later notifications fall into the ignored NullPointerException
		// case.
		this.activeDialog = null;
	}

	/*
	 * @see hms.model.basin.BasinAdapter#onRunStarted()
	 */
	@Override
	public void onRunStarted() {

		try {
			// Starting a run always closes the dialog. After unregister activeDialog is null, and
			// the resulting exception is ignored.
			this.activeDialog.scheduleClose(); // Close via invokeLater()
		} catch (NullPointerException ex) {
		}
	}
}
