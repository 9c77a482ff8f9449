package hms.gui;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

/**
 * Asks the target editor to update each time a run starts, until the listener is unregistered.
 */
class BasinUpdateListener extends BasinAdapter {

	private ElementEditor target;
	final ElementEditor owner;

	/**
	 * Constructor.
	 *
	 * @param target The editor to be updated
	 */
	public BasinUpdateListener(final ElementEditor owner, final ElementEditor target, final BasinModel3 basin) {
		super(basin);
		this.owner = owner;
		this.target = target;
	}// end constructor

	/**
	 * Called when we detach from the BasinModel
	 */
	@Override
	public void unregister() {
		super.unregister();
		target = null;
	}// end method: unregister()

	/**
	 * Asks the target editor to close.
	 */
	@Override
	public void onRunStarted() {
		try {
			// After unregister target is null, and the catch turns this into a no-op. A
			// NullPointerException from inside closeLater is swallowed as well.
			target.closeLater();
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onRunStarted()
}// end class: BasinUpdateListener
