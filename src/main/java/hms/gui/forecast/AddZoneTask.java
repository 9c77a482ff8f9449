package hms.gui.forecast;

import javax.swing.DefaultListModel;

import hms.model.data.DataUtil;

/**
 * This class adds a new zone configuration to the zone list in the zone
 * configuration editor.
 */
class AddZoneTask implements Runnable {

	final String zoneName;
	final ZoneConfigDialog owner;

	/**
	 * @param owner Zone configuration dialog.
	 * @param zoneName Name of new zone.
	 */
	AddZoneTask(ZoneConfigDialog owner, String zoneName) {
		this.owner = owner;
		this.zoneName = zoneName;
	}

	@Override
	public void run() {
		DefaultListModel model = (DefaultListModel) owner.zoneList.getModel();
		int size = model.getSize();
		// Special cases for list size 0 or 1
		if (size == 0) {
			model.addElement(zoneName);
			return;
		} else if (size == 1) {
			String zoneString = (String) model.get(0);
			if (DataUtil.getCollator().compare(zoneString, zoneName) < 0)
				model.add(1, zoneName);
			else
				model.add(0, zoneName);
			return;
		}
		// Insert in proper position to keep list alphabetized
		boolean added = false;
		for (int i = 0; i < size; i++) {
			String zoneString = (String) model.get(i);
			// An equal name is not placed before its match, so a duplicate goes after it; the list
			// may then contain the same name twice.
			if (DataUtil.getCollator().compare(zoneString, zoneName) > 0) {
				model.add(i, zoneName);
				added = true;
				break;
			}
		}
		// Add to end of list as necessary
		if (!added) model.addElement(zoneName);
	}
}
