package hms.gui.forecast;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModelAdapter;

/**
 * Monitors the presence or absence of the observed basin element.
 */
class BasinElementListener extends BasinModelAdapter {
	private UnselectParametersDialog activeDialog;
	final UnselectParametersDialog dialog;

	/**
	 * @param model The basin model to inspect.
	 */

	public BasinElementListener(UnselectParametersDialog dialog, UnselectParametersDialog relativeDialog,
			BasinModel2 model) {
		super(model);
		this.dialog = dialog;
		this.activeDialog = relativeDialog;
	}

	/*
	 * @see hms.model.basin.BasinModelAdapter#disconnect()
	 */
	@Override
	public void disconnect() {

		super.disconnect();
		// After disconnect the handler finds no dialog and does nothing.
		this.activeDialog = null;
	}

	/*
	 * @see hms.model.basin.BasinModelAdapter#onBasinRemoved(hms.model
	 * .basin.BasinElement)
	 */
	@Override
	public void onBasinRemoved(BasinElement2 obj) {

		try {
			// Only removal of the observed element closes the dialog, and not while it is pending.
			// The NullPointerException arises once the disposer has cleared the element or
			// disconnect has cleared the dialog; the event is then ignored.
			if (this.dialog.element.equals(obj) && !obj.isPending()) {
				this.activeDialog.scheduleClose();
			}
		} catch (NullPointerException ex) {
		}
	}
}
