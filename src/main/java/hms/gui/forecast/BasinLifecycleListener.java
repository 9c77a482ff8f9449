package hms.gui.forecast;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

/**
 * Closes the dialog when its basin is closed. After detach, owner2 is null and the event is
 * ignored.
 */
class BasinLifecycleListener extends BasinAdapter {

	@SuppressWarnings("unused")
	final ZoneConfigDialog owner;
	private ZoneConfigDialog owner2;

	/**
	 * Constructor.
	 *
	 * @param owner2 Zone configuration dialog
	 * @param basin
	 *            Watershed model which will be selected.
	 */
	public BasinLifecycleListener(ZoneConfigDialog owner, ZoneConfigDialog owner2, BasinModel3 basin) {
		super(basin);
		this.owner = owner;
		this.owner2 = owner2;
	}

	@Override
	public void unregister() {
		super.unregister();
		owner2 = null;
	}

	@Override
	public void onRunEnded() {
		// Close the configuration dialog
		try {
			owner2.closeWindow();
		} catch (NullPointerException npe) {
			/* nothing */}
	}

} // end BasinLifecycleListener class
