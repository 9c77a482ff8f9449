package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

/**
 * Task for inserting a new basin name into the basin list, keeping the list sorted.
 */
class BasinNameInserter implements Runnable {
	final String basinName;
	final ForecastManagerWindow view;


	/**
	 * Sole constructor.
	 * @param listWindow Window which contains the list.
	 * @param name Non-blank basin name.
	 */
	BasinNameInserter(ForecastManagerWindow listWindow, String name) {
		view = listWindow;
		basinName = name;
	}


	/** Execute this task. */
	@Override
	public void run() {
		DefaultListModel model = (DefaultListModel) view.forecastList.getModel();
		int size = model.getSize();
		// Inserts while keeping ascending collator order. For [A, C] plus B, the first item
		// greater than B is C at index 1, so B goes to index 1.
		if (size == 0) {
			model.addElement(basinName);
		}
		else if (size == 1) {
			String item = (String) model.get(0);
			if (DataUtil.getCollator().compare(item, basinName) < 0) {
				// With one item, a name equal to it goes in front of it.
				model.add(1, basinName);
			}
			else {
				model.add(0, basinName);
			}
		}
		else {
			boolean inserted = false;
			for (int i = 0; i < size; i++) {
				String item = (String) model.get(i);
				if (DataUtil.getCollator().compare(item, basinName) > 0) {
					model.add(i, basinName);
					inserted = true;
					break;
				}
			}

			// No item compared greater, so the name belongs at the end. Equal names always land
			// after the existing ones.
			if (!inserted) {
				model.addElement(basinName);
			}
		}
	}
}
