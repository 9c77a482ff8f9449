package hms.gui.forecast;

import javax.swing.DefaultListModel;

import hms.model.data.DataUtil;

/**
 * This class removes a zone configuration from the list of zone configurations
 * in the zone configuration editor.
 */
class RemoveZoneTask implements Runnable {

	final String zoneName;
	final ZoneConfigDialog owner;

	/**
	 * @param owner Zone configuration dialog.
	 * @param zoneName Name of the removed zone.
	 */
	RemoveZoneTask(ZoneConfigDialog owner, String zoneName) {
		this.owner = owner;
		this.zoneName = zoneName;
	}

	@Override
	public void run() {
		DefaultListModel model = (DefaultListModel) owner.zoneList.getModel();
		int size = model.getSize();
		for (int i = 0; i < size; i++) {
			String zoneString = (String) model.getElementAt(i);
			if (DataUtil.getCollator().equals(zoneString, zoneName)) {
				// Set selection to none
				owner.zoneList.clearSelection();
				model.remove(i);
				break;
			}
		}
	}
}
