package hms.gui.forecast;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

/**
 * Closes the panel when its basin closes. After detach, owner2 is null and the event is ignored.
 */
class BasinLifecycleListener2 extends BasinAdapter {

	@SuppressWarnings("unused")
	final ZoneConfigPanel owner;
	private ZoneConfigPanel owner2;

	/**
	 * Constructor.
	 *
	 * @param owner2 Zone configuration panel
	 * @param basin Watershed model which will be selected.
	 */
	public BasinLifecycleListener2(ZoneConfigPanel owner, ZoneConfigPanel owner2, BasinModel3 basin) {
		super(basin);
		this.owner = owner;
		this.owner2 = owner2;
	}

	/**
	 * This method detaches this listener from the watershed model.
	 */
	@Override
	public void unregister() {
		super.unregister();
		owner2 = null;
	}

	/**
	 * This method closes the zone configuration panel.
	 */
	@Override
	public void onRunEnded() {
		try {
			owner2.scheduleClose();
		} catch (NullPointerException ignored) {
		}
	}

} // end BasinLifecycleListener2 class
