package hms.gui.forecast;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ZoneConfiguration;

/**
 * Keeps the dialog's title and zone list in step with the basin model. Only owner2 is used, and it
 * is cleared on detach.
 */
class BasinZonesListener extends BasinListenerAdapter3 {

	@SuppressWarnings("unused")
	final ZoneConfigDialog owner;
	private ZoneConfigDialog owner2;

	/**
	 * Constructor.
	 *
	 * @param owner2 Zone configuration editor
	 * @param model Watershed model which will be selected.
	 */
	public BasinZonesListener(ZoneConfigDialog owner, ZoneConfigDialog owner2, BasinModel2 model) {
		super(model);
		this.owner = owner;
		this.owner2 = owner2;
	}

	/**
	 * This method detaches this listener from the watershed model which had been
	 * selected.
	 */
	@Override
	public void detach() {
		super.detach();
		// After detach, owner2 is null; the caught NullPointerException in each handler then makes
		// late events do nothing.
		owner2 = null;
	}

	/**
	 * This method updates the dialog title when the title of the watershed model
	 * changes.
	 */
	@Override
	public void onTitleChanged(String newTitle) {
		try {
			owner2.updateTitle();
		} catch (NullPointerException npe) {

		}
	}

	/**
	 * This method adds the name of a new zone configuration to the zone list.
	 *
	 * @param zone
	 *            The added zone configuration.
	 */
	@Override
	public void onZoneConfigurationAdded(ZoneConfiguration zone) {
		try {
			owner2.addZoneToList(zone.getName());
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onZoneConfigurationRenamed(String oldName, String newName) {
		try {
			// A rename is applied as a remove followed by an insert, so the list stays sorted
			// under the new name. Both updates are queued in this order.
			owner2.removeZoneFromList(oldName);
			owner2.addZoneToList(newName);
		} catch (NullPointerException npe) {
		}
	}

	/**
	 * This method removes the name of a zone configuration from the zone list.
	 */
	@Override
	public void onZoneConfigurationRemoved(ZoneConfiguration zone) {
		try {
			owner2.removeZoneFromList(zone.getName());
		} catch (NullPointerException npe) {
		}
	}

} // end BasinZonesListener class
