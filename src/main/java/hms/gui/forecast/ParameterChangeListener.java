package hms.gui.forecast;

import hms.model.basin.BasinLink;
import hms.model.basin.CalibrationVariable;
import hms.model.basin.ComputationPoint;

/**
 * Refreshes the dialog's table when the calibration variables of the
 * observed computation point change.
 */
class ParameterChangeListener extends BasinLink {

	private UnselectParametersDialog activeDialog;
	final UnselectParametersDialog dialog;

	/**
	 * @param temporal The computation point to inspect.
	 */

	public ParameterChangeListener(UnselectParametersDialog dialog, UnselectParametersDialog relativeDialog,
			ComputationPoint temporal) {
		super(temporal);
		this.dialog = dialog;
		this.activeDialog = relativeDialog;
	}

	/*
	 * @see hms.model.basin.BasinLink#detach()
	 */
	@Override
	public void detach() {

		super.detach();
		// After detach both handlers hit a null dialog and do nothing.
		this.activeDialog = null;
	}

	/*
	 * @see hms.model.basin.BasinLink#onPrepare(hms.model.basin.
	 * CalibrationVariable, int)
	 */
	@Override
	public void onPrepare(CalibrationVariable var, int key) {

		try {
			// Preparing and computing a variable both trigger a full rebuild of the table. The
			// rebuild runs later on the event thread, not inside this notification.
			this.activeDialog.scheduleRefresh(key);
		} catch (NullPointerException ex) {
		}
	}

	/*
	 * @see hms.model.basin.BasinLink#onCompute(hms.model.basin.
	 * CalibrationVariable, int)
	 */
	@Override
	public void onCompute(CalibrationVariable var, int key) {

		try {
			this.activeDialog.scheduleRefresh(key);
		} catch (NullPointerException ex) {
		}
	}
}
